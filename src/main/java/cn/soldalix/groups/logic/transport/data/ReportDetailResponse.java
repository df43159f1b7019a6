/*
 * Carries a report reply in one of two shapes: a single table in reportData or several in
 * dataList, plus the report pages in records. A table is a list of titles plus rows. Each row
 * implements TableData.TableRow2, so a table view reads its texts through getCells and decides
 * whether it is clickable through isSelected. A page's params.queryType is the query that fetches
 * that page.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A report of a notice: its table (titles and rows), or the tables of several groups, and the
 * report pages it splits into.
 */
public class ReportDetailResponse extends BaseResp {

    private ReportDetailData reportData;
    private List<ReportDetailData> dataList;
    private List<RopeReportRecord> records;

    public ReportDetailData getReportData() {
        return reportData;
    }

    public List<ReportDetailData> getDataList() {
        return dataList;
    }

    public List<RopeReportRecord> getRecords() {
        return records;
    }

    /**
     * A report table: column titles and rows.
     */
    public static class ReportDetailData {
        private List<String> titles;
        private List<ReportDetailCell> rows;

        public List<String> getTitles() {
            return titles;
        }

        public List<ReportDetailCell> getRows() {
            return rows;
        }

        /**
         * One row: its cell values, whether it is a header row, the ids of the people it counts,
         * what opening it does (type "table" opens a sub-table with params), the tag passed on a
         * click, and a colour hint in customAction ("red", "yellow").
         */
        public static class ReportDetailCell implements TableData.TableRow2 {
            /**
             * Public, unlike the other row fields, and no method here reads it.
             */
            public String customAction;
            private List<String> values;
            private boolean header;
            private List<String> ids;
            private String type;
            /**
             * params and tag stay Gson JsonObject trees, so callers read keys from them without a
             * typed class.
             */
            private JsonObject params;
            private JsonObject tag;

            public List<String> getValues() {
                return values;
            }

            public boolean isHeader() {
                return header;
            }

            public List<String> getIds() {
                return ids;
            }

            public String getType() {
                return type;
            }

            public JsonObject getParams() {
                return params;
            }

            public JsonObject getTag() {
                return tag;
            }

            /** Clickable in a table: a row (not a header) that carries a tag or a type to open. */
            @Override
            public boolean isSelected() {
                // A header row is never clickable. For example, a non-header row with type "table"
                // and no tag gives true, and a non-header row with neither gives false.
                return !isHeader() && (getTag() != null || getType() != null);
            }

            /** The cell texts in column order. */
            @Override
            public List<String> getCells() {
                // A row without values yields an empty immutable list, so callers can loop without
                // a null check but must not add to the result.
                return values == null ? java.util.Collections.<String>emptyList() : values;
            }
        }
    }

    /**
     * One report page: its name and the query that fetches it.
     */
    public static class RopeReportRecord {
        private String name;
        private RopeReportParams params;

        public String getName() {
            return name;
        }

        public RopeReportParams getParams() {
            return params;
        }

        public static class RopeReportParams {
            public String queryType;
        }
    }
}
