/*
 * Response listing app summaries, each with display fields and a list of title/value pairs; all
 * fields are public and read directly, with no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AppSummaryResp extends BaseResp {

    public List<AppSummary> appSummarys;

    public static class AppSummary {

        public String appCategory;
        public Long id;
        public String name;
        public String type;
        public String backGroundColor;
        /**
         * Boxed, so it is null when the JSON omits it.
         */
        public Integer total;
        public String groupId;

        public List<SummaryItem> summarys;

        public static class SummaryItem {
            public String title;
            public String value;
        }
    }

}
