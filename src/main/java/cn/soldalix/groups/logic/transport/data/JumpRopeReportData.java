/*
 * Models report tabs as groups of templates, each naming one tab and holding the params its table
 * query uses.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The report tabs of an app (jump rope, attendance appeals, traffic): groups of report templates,
 * each template a tab with its name, id, type and the query params of its table.
 */
public class JumpRopeReportData extends BaseResp {

    /**
     * Null when the reply has no tabs; each group lists its own templates.
     */
    public List<ReportGroup> tabs;

    /** A group of report templates. */
    public static class ReportGroup {
        public List<ReportItem> templets;

        /** One report tab. */
        public static class ReportItem {
            public String id;
            public String name;
            public String templetType;
            /**
             * Uses the params type of ReportDetailResponse, so a tab and a report record hold
             * their query params in one shape.
             */
            public ReportDetailResponse.RopeReportRecord.RopeReportParams params;
        }
    }
}
