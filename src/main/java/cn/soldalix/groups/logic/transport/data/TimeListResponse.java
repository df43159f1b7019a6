/*
 * Holds the periods of a business report under the reply key data, each period a name plus the
 * params that open its report. Callers reach them through getTimeData, getItems and getParams.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The periods a business report can be read for (request 10512): each item a period's full name
 * and the query params (start, end, time type) that open its report.
 */
public class TimeListResponse extends BaseResp {

    /**
     * Named data to match the reply key, but read through getTimeData.
     */
    private TimeListData data;

    public TimeListData getTimeData() {
        return data;
    }

    /** The list of periods. */
    public static class TimeListData {
        private List<TimeItem> items;

        public List<TimeItem> getItems() {
            return items;
        }

        /** One period: its shown name and the params that select it. */
        public static class TimeItem {
            public String fullName;
            /**
             * Public, and also readable through getParams; both paths give the same object.
             */
            public TimeParams params;

            public TimeParams getParams() {
                return params;
            }

            /** The query of a period, sent on to the report as JSON. */
            public static class TimeParams {
                private String startTime;
                private String endTime;
                /**
                 * Public, while startTime and endTime go through accessors; all three end up in
                 * the JSON sent on.
                 */
                public String timeType;

                public String getStartTime() {
                    return startTime;
                }

                public void setStartTime(String startTime) {
                    this.startTime = startTime;
                }

                public String getEndTime() {
                    return endTime;
                }

                public void setEndTime(String endTime) {
                    this.endTime = endTime;
                }
            }
        }
    }
}
