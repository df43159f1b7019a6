/*
 * Shows a group report as a table in a SpreadSheet view. setReportData wraps each report row in a
 * RowItem and builds a TableData from the rows and the column titles. It then binds the table with
 * one binder for the headers and one for the cells. The sheet's clicks come back through
 * onItemClick7, which unwraps the row and passes the report cell on to onItemClicked.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;

/**
 * A report of a group shown as a table: the screen loads its report once it is visible
 * (LazyLoadFragment.loadData) and hands the reply to setReportData; a click on a row reaches
 * onItemClicked with the row (a ReportDetailResponse.ReportDetailData.ReportDetailCell).
 */
public abstract class BaseGroupFragment extends LazyLoadFragment implements SpreadSheet.ItemClickCallback {

    /**
     * Found in onViewCreated; null before the view exists.
     */
    private SpreadSheet spreadSheet;

    /** The table the sheet shows; null until a report has been set. */
    protected TableData mTableAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.group_report_table;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spreadSheet = (SpreadSheet) view.findViewById(R.id.comm_table);
    }

    /** Shows the report's column titles and rows; a null report leaves the table as it is. */
    protected void setReportData(ReportDetailResponse.ReportDetailData data) {
        // Reports that arrive before the view is created are dropped as well, because there is no
        // sheet to fill.
        if (data == null || spreadSheet == null) {
            return;
        }
        // A report with no rows still builds an empty table, so the headers still show.
        List<RowItem> rows = new ArrayList<>();
        if (data.getRows() != null) {
            for (ReportDetailResponse.ReportDetailData.ReportDetailCell cell : data.getRows()) {
                rows.add(new RowItem(cell));
            }
        }
        TableData tableData = new TableData();
        // Missing titles become an empty header list rather than null.
        tableData.setHeaders(data.getTitles() == null ? Collections.<String>emptyList() : data.getTitles());
        tableData.setRows(rows);
        mTableAdapter = tableData;
        spreadSheet.bind(tableData,
                new SpreadSheet.TitleBinder() {
                    @Override
                    public void bindTitle(TextView view, Object item, int position) {
                        // The header binder gets the whole header list with the column index.
                        List<?> titles = (List<?>) item;
                        view.setText(String.valueOf(titles.get(position)));
                    }
                },
                new SpreadSheet.CellBinder() {
                    @Override
                    public void bindCell(TextView view, Object item, int row, int column) {
                        List<String> cells = ((RowItem) item).getCells();
                        // A row with fewer values than columns shows blanks. For example, two
                        // values in a four-column table leave columns 2 and 3 empty.
                        view.setText(column < cells.size() ? cells.get(column) : "");
                    }
                });
        // Registered after every bind, so clicks on the new table come back to this fragment.
        spreadSheet.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick7(int position, Object item) {
        // The sheet hands back the RowItem wrapper, so the wrapper is removed and subclasses get
        // the report cell itself.
        onItemClicked(position, item instanceof RowItem ? ((RowItem) item).cell : item);
    }

    /** A row of the table that opens something (it has a tag or a type) was clicked. */
    public void onItemClicked(int position, Object object) {
    }

    /** One report row as the table shows it. */
    private static class RowItem implements TableData.TableRow2 {
        final ReportDetailResponse.ReportDetailData.ReportDetailCell cell;

        RowItem(ReportDetailResponse.ReportDetailData.ReportDetailCell cell) {
            this.cell = cell;
        }

        /** Clickable: a row (not a header) that carries a tag or a type to open. */
        @Override
        public boolean isSelected() {
            // A header row is never clickable. A data row is clickable when it has a tag or a
            // type, even if one of the two is null.
            return !cell.isHeader() && (cell.getTag() != null || cell.getType() != null);
        }

        @Override
        public List<String> getCells() {
            // Missing values give an empty row, which the cell binder shows as blanks.
            return cell.getValues() == null ? Collections.<String>emptyList() : cell.getValues();
        }
    }

}
