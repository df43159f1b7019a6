/*
 * Models a statistics response. A report arrives as a single sheet (table, data or sheet), as
 * several sheets (tables), or as tabs whose params describe the query behind each tab and its
 * children. A ReportSheet holds a title, header columns, rows and ranking items, and its rows
 * implement TableData.TableRow2 so a table view can read cells and a selected state from them.
 * ReportRank, ReportUser and ApproveRecord are further shapes in the same response family. Most
 * fields have getters only, and sheet and row params are kept as raw Gson JsonObject trees.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * 统计接口数据模型
 */
public class ReportData extends BaseResp {

    /**
     * table, data and sheet each hold a single ReportSheet under a different key; callers read
     * whichever one the response filled.
     */
    private ReportSheet table;
    private ReportSheet data;
    /**
     * Several sheets, for responses that return more than one table at once.
     */
    private List<ReportSheet> tables;
    private List<ReportTab> tabs;

    /**
     * Timestamp sent with the response, boxed so that an absent value stays null.
     */
    private Long ts;

    public List<ReportTab> getTabs() {
        return tabs;
    }

    public List<ReportSheet> getTables() {
        return tables;
    }

    public Long getTs() {
        return ts;
    }

    public ReportSheet getData() {
        return data;
    }

    public ReportSheet getTable() {
        return table;
    }

    /**
     * One tab of a report; params carries the query for the tab, and children holds sub-tabs with
     * their own params.
     */
    public static class ReportTab {

        private String name;
        private String value;
        private ReportTabParams params;
        /**
         * Public and unread here, so a view can mark the active tab directly.
         */
        public boolean isSelect;
        private List<ReportTabChild> children;

        public String getName() {
            return name;
        }

        public ReportTabParams getParams() {
            return params;
        }

        public List<ReportTabChild> getChildren() {
            return children;
        }

        /**
         * A sub-tab with a name, a value and params of the same shape as its parent tab.
         */
        public static class ReportTabChild {

            private String name;
            private ReportTabParams params;
            private String value;

            public String getName() {
                return name;
            }

            public ReportTabParams getParams() {
                return params;
            }
        }

        /**
         * Query settings behind a tab: group, type, time range (timeType, startDate, endDate),
         * message id, level, report type, and a url and title. setUrl is the only setter, so only
         * the url can be changed through methods.
         */
        public static class ReportTabParams {

            private String extension;
            public String groupId;
            public String type;
            public String timeType;
            public String startDate;
            public String endDate;
            public String msgId;
            private String queryType;
            public String level;
            private String reportType;
            private String url;
            private String title;
            public String noTempletReport;
            public String version;

            public String getQueryType() {
                return queryType;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getReportType() {
                return reportType;
            }

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getExtension() {
                return extension;
            }
        }
    }


    //成绩单的数据
    public static class ReportSheet {

        private String title;
        /**
         * Public titles list, separate from the private columns that getColumns returns.
         */
        public List<String> titles;
        private List<String> columns;
        private List<ReportSheetRow> datas;
        /**
         * Sheet-level params kept as a raw JsonObject, so they can be read without a fixed schema.
         */
        private JsonObject params;
        /**
         * Ranking entries, used when the sheet shows a ranking rather than rows.
         */
        private List<ReportRank> items;

        public List<ReportRank> getItems() {
            return items;
        }

        /** The sheet-level query values (dates, type ...); same as getParams. */
        public JsonObject getTables() {
            return params;
        }

        public JsonObject getParams() {
            return params;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getColumns() {
            return columns;
        }

        public List<ReportSheetRow> getDatas() {
            return datas;
        }

        /**
         * One table row. columns holds its cell texts, and clickAble, forward, url and params tell
         * a view whether and where a tap leads. isSummary and isSecondHead mark summary rows and
         * second header rows.
         */
        public static class ReportSheetRow implements TableData.TableRow2 {

            private boolean clickAble;
            private String forward;
            private JsonObject params;
            private List<String> columns;
            private String url;
            private boolean isSummary;
            private boolean isSecondHead;
            public String groupName;
            public String course;
            public String place;
            public String title;
            public String customAction;//自定义操作
            public String teacherNames;
            public String courseName;
            /**
             * Boxed Integer, so null can mean the praise state was not sent; praiseCount below is
             * boxed for the same reason.
             */
            public Integer isPraise;//是否点赞过
            /**
             * Selectable options attached to the row.
             */
            public List<SelectableParam> list;
            public Integer praiseCount;

            public void setParams(JsonObject params) {
                this.params = params;
            }

            public void setColumns(List<String> columns) {
                this.columns = columns;
            }

            public void setSecondHead(boolean secondHead) {
                isSecondHead = secondHead;
            }

            public boolean isSecondHead() {
                return isSecondHead;
            }

            public String getUrl() {
                return url;
            }

            public void setClickAble(boolean clickAble) {
                this.clickAble = clickAble;
            }

            public void setSummary(boolean summary) {
                isSummary = summary;
            }

            public boolean isSummary() {
                return isSummary;
            }

            public boolean isClickAble() {
                return clickAble;
            }

            public String getForward() {
                return forward;
            }

            public JsonObject getParams() {
                return params;
            }

            public List<String> getColumns() {
                return columns;
            }

            /**
             * Returns the same list object as getColumns, so a change through either one is seen
             * by both.
             */
            @Override
            public List<String> getCells() {
                return columns;
            }

            @Override
            public boolean isSelected() {
                return this.clickAble;
            }

            @Override
            public String toString() {
                // Prints only clickAble, forward, params, columns and isSummary; the other fields
                // do not appear.
                return "DatasBean{" +
                        "clickAble=" + clickAble +
                        ", forward='" + forward + '\'' +
                        ", params=" + params +
                        ", columns=" + columns +
                        ", isSummary=" + isSummary +
                        '}';
            }
        }
    }

    //排名的数据
    public static class ReportRank {

        /**
         * All ranking fields are strings, so rank and value arrive as text and are not parsed
         * here.
         */
        private String name;
        private String rank;
        private String value;
        private String title;
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        /**
         * Only title has a setter, so a caller can relabel an entry while the other fields keep
         * their received values.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public String getName() {
            return name;
        }

        public String getRank() {
            return rank;
        }

        public String getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Holds a list of users of the same type, which allows nesting, plus a url and a remark.
     */
    public static class ReportUser {

        public List<ReportUser> users;
        public String  url;
        public String remark;
    }

    /**
     * One approval entry with its approver and result code; record and records nest further
     * ApproveRecord objects of the same type.
     */
    public static class ApproveRecord {
        public Long id;
        public String reportId;
        public String userName;
        public String userAvatar;
        public String createTime;
        public Integer approveResult;
        public String userId;

        public ApproveRecord record;
        public List<ApproveRecord> records;
    }

    /**
     * A third single-sheet slot beside table and data, with its own getter.
     */
    private ReportData.ReportSheet sheet;

    public ReportData.ReportSheet getSheet() {
        return sheet;
    }
}
