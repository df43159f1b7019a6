/*
 * Models a score report page: a title, a subject list, and a table of items that feed a sectioned
 * list adapter. Each ReportItem implements SectionAdapter2.SectionItem, so the adapter asks it for
 * a key, a value and a view type. ReportItemParams holds the query values for an item and can
 * serialize itself to JSON with the GsonUtil instance.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.adapter.SectionAdapter2;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 成绩报告单
 */
public class ReportPage extends BaseResp {

    private ReportTable table;
    private String title;
    /**
     * Subject names for the report; this class gives them no getter.
     */
    private List<String> subjects;

    public ReportTable getTable() {
        return table;
    }

    public static class ReportTable {

        private List<ReportItem> items;

        public List<ReportItem> getItems() {
            return items;
        }

        /**
         * One row of the report. type picks header or normal view, name is the key shown to the
         * adapter, and forward and params describe where a tap leads.
         */
        public static class ReportItem implements SectionAdapter2.SectionItem{

            private String type;
            private boolean clickAble;
            public String forward;
            public String name;
            private String value;
            public String fullName;
            public String description;
            private ReportItemParams params;


            /**
             * Ignores data and returns the item's name as the adapter key.
             */
            @Override
            public CharSequence getKey(Object data) {
                return name;
            }

            /**
             * Always returns null whatever data is passed; the value field is reachable only
             * through the no-argument getValue.
             */
            @Override
            public CharSequence getValue(Object data) {
                return null;
            }

            /**
             * Returns 1 only when type is non-empty and equals "section" in any case (for example
             * "Section" or "SECTION"); any other type, including null, gives 0.
             */
            @Override
            public int getViewType(Object data) {
                // "section" 类型的条目使用分组标题视图
                return !StringUtils.isEmpty(type) && StringUtils.isSameIgnoreCase(type, "section") ? 1 : 0;
            }

            public String getType() {
                return type;
            }

            public String getForward() {
                return forward;
            }

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            public ReportItemParams getParams() {
                return params;
            }

            /**
             * Query values for an item: user, group, message, parent and item ids, a status, a
             * date range with timeType and queryType, and a history flag. The setters let a caller
             * fill in a copy before it is sent back.
             */
            public static class ReportItemParams {
                private String userId;
                private String groupId;
                private String msgId;
                private String type;
                private String parentId;
                private String id;
                private String userName;
                private String status;
                /**
                 * Boxed Boolean, so it stays null when the response leaves it out.
                 */
                private Boolean hasHistory;
                private String startDate;
                private String endDate;
                public String timeType;
                private String queryType;
                /**
                 * Primitive int, so it reads 0 when never set.
                 */
                private int noTempletReport;
                private String extension;
                private String fromUserId;

                public String getId() {
                    return id;
                }

                public void setNoTempletReport(int noTempletReport) {
                    this.noTempletReport = noTempletReport;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

                public String getMsgId() {
                    return msgId;
                }

                public void setMsgId(String msgId) {
                    this.msgId = msgId;
                }

                public String getGroupId() {
                    return groupId;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getEndDate() {
                    return endDate;
                }

                public void setEndDate(String endDate) {
                    this.endDate = endDate;
                }

                public String getStartDate() {
                    return startDate;
                }

                public void setStartDate(String startDate) {
                    this.startDate = startDate;
                }

                public String getQueryType() {
                    return queryType;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                /**
                 * Serializes this object with the shared Gson instance; any exception is swallowed
                 * and null is returned, so callers must check for null.
                 */
                public String toJson() {
                    String result = null;
                    try {
                        result = GsonUtil.getGson().toJson(this);
                    } catch (Exception e) {
                    }
                    return result;
                }

                public void setUserName(String userName) {
                    this.userName = userName;
                }

                public String getParentId() {
                    return parentId;
                }
            }
        }
    }

}
