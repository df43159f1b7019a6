package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SummaryResp extends BaseResp {

    /**
     * Stays null when the response lacks the summarys key.
     */
    private List<Summary> summarys;

    public static class Summary {
        private String type;

        private String name;

        private String latestAppName;

        private Long msgId;

        /**
         * This is boxed, so it is null when the key is absent.
         */
        private Integer count;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getLatestAppName() {
            return latestAppName;
        }

        public Long getMsgId() {
            return msgId;
        }

        public Integer getCount() {
            return count;
        }

        /** The id of the summarised target; null for a summary of a category. */
        private Long id;
        /** The category the summary counts, when it has no target id. */
        private String category;
        /** A value shown as text in place of the count. */
        private String valueText;

        public Long getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public String getValueText() {
            return valueText;
        }
    }

    private List<AppSummary> appSummarys;

    /**
     * This is a non-static inner class, so direct construction needs an enclosing SummaryResp.
     */
    public class AppSummary {

        private List<Summary> datas;

        public List<Summary> getDatas() {
            return datas;
        }
    }

    public List<Summary> getSummarys() {
        return summarys;
    }

    public List<AppSummary> getAppSummarys() {
        return appSummarys;
    }

    private java.util.List<SummaryResp.Summary> summaries;

    public java.util.List<SummaryResp.Summary> getSummaries() {
        return summaries;
    }
}
