/*
 * Models a reply holding one table: a title, the column titles, and rows of report cells as nested
 * lists.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SchoolCourseResp extends BaseResp {
    public TableInfo table;

    public static class TableInfo {
        public String title;
        public List<String> titles;
        public List<List<ReportData.ReportSheet.ReportSheetRow>> datas;
    }
}
