/*
 * Nests a TrafficReportData that holds a TrafficSummary of the notice and a TrafficDetail of the
 * student's report, each read through getters only. Callers walk getReportData, then getSummary or
 * getDetail, checking for null at each step. Inside this file the nested TrafficReportData shadows
 * the top-level class of the same name in this package, so outside code must tell the two apart by
 * qualified name.
 */
package cn.soldalix.groups.logic.transport.data.vc.traffic;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * A student's travel report for a traffic notice: the notice summary and the reported detail.
 */
public class TrafficDetailResp extends BaseResp {

    private TrafficReportData reportData;

    public TrafficReportData getReportData() {
        return reportData;
    }

    public static class TrafficReportData {
        private TrafficSummary summary;
        private TrafficDetail detail;

        public TrafficSummary getSummary() {
            return summary;
        }

        public TrafficDetail getDetail() {
            return detail;
        }

        /**
         * The notice's name and the period it covers.
         */
        public static class TrafficSummary {
            private String name;
            /**
             * Dates are kept as text, and nothing here parses or orders them.
             */
            private String beginDate;
            private String endDate;

            public String getName() {
                return name;
            }

            public String getBeginDate() {
                return beginDate;
            }

            public String getEndDate() {
                return endDate;
            }
        }

        /**
         * What the student reported: station address, date, way of travel, shift, whether
         * pick-up is allowed, how many people come and when, and the confirmation status.
         */
        public static class TrafficDetail {
            private Long id;
            private String address;
            private String date;
            private String tool;
            private String shift;
            /**
             * A String flag compared as text, with no values defined here.
             */
            private String allowStatus;
            /**
             * A primitive int, so a response without a count reads as 0.
             */
            private int personCount;
            private String shiftDate;
            /**
             * A String, unlike the Integer status of the top-level TrafficReportData.
             */
            private String status;

            public Long getId() {
                return id;
            }

            public String getAddress() {
                return address;
            }

            public String getDate() {
                return date;
            }

            public String getTool() {
                return tool;
            }

            public String getShift() {
                return shift;
            }

            public String getAllowStatus() {
                return allowStatus;
            }

            public int getPersonCount() {
                return personCount;
            }

            public String getShiftDate() {
                return shiftDate;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
