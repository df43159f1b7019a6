/*
 * Course-adjustment table whose body rows are built by MediationRowBuilder. It passes along the
 * CellClickListener so taps on cells are reported back. Styling hooks add divider and cell colours
 * to body rows and highlight today's header column.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TableResp;
import cn.soldalix.groups.utils.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MediationCourseTableViewInfo extends TableViewInfo<TableResp.TableData.TableCell> {

    private int todayIndex;

    public MediationCourseTableViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Sunday gives 0, Monday 1, through Saturday 6, matching a Sunday-first header.
        todayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (todayIndex < 0) {
            todayIndex = 6;
        }
    }

    @Override
    protected BodyRowBuilder createCellBuilder(Context context, ArrayList<TableResp.TableData.TableCell> items, int[] columnWidths) {
        // The listener is captured when the row is built, so setCellClickListener must run before
        // setBodyData for that row to report clicks.
        return new MediationRowBuilder(context, items, columnWidths, cellClickListener);
    }

    @Override
    protected void styleBodyRow(BodyRowBuilder b) {
        super.styleBodyRow(b);

        b.setRowBackgroundColor(AppResources.getColor(R.color.bg_table_divider));
        b.setCellBackgroundColor(AppResources.getColor(R.color.bg_table_normal_cell));
        b.setSelectedTextColor(AppResources.getColor(R.color.table_normal_text));
    }

    @Override
    protected void styleHeaderRow(HeaderRowBuilder b) {
        super.styleHeaderRow(b);
        b.setSelectedColumn(todayIndex);
    }

    private CellClickListener cellClickListener;

    public void setCellClickListener(CellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }

    /**
     * Receives the TableCell item of a tapped cell; cells marked selected or with isClick "0"
     * never call it.
     */
    public interface CellClickListener {
        void onCellClick(TableResp.TableData.TableCell cell);
    }
}
