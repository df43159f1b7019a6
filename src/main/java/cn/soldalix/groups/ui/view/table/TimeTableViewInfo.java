/*
 * Week timetable view whose body rows come from TimeRowBuilder with the EditListener. Its header
 * and body both highlight today's column with the selected text and background colours. todayIndex
 * counts from Monday, and setHasTimeColumn(true) shifts it one column right to make room for a
 * leading time column. The styling hooks read todayIndex and createCellBuilder reads editListener
 * when rows are built. So setHasTimeColumn and setOnEditListener need to run before setHeaderData
 * and setBodyData.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTableData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeTableViewInfo extends TableViewInfo<CourseTableData.CourseCell> {

    private int todayIndex;

    protected EditListener editListener;
    private boolean hasTimeColumn = false;

    public TimeTableViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // DAY_OF_WEEK minus 2 gives Monday 0 through Saturday 5; Sunday gives -1 and is moved to
        // 6.
        todayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (todayIndex < 0) {
            todayIndex = 6;
        }
    }

    @Override
    protected BodyRowBuilder createCellBuilder(Context context, ArrayList<CourseTableData.CourseCell> items, int[] columnWidths) {
        return new TimeRowBuilder(context, items, columnWidths, editListener);
    }

    @Override
    protected void styleBodyRow(BodyRowBuilder b) {
        super.styleBodyRow(b);

        Resources resources = getContext().getResources();
        b.setRowBackgroundColor(resources.getColor(R.color.bg_table_divider));
        b.setCellBackgroundColor(resources.getColor(R.color.bg_table_normal_cell));
        b.setSelectedColumn(todayIndex);
        b.setSelectedTextColor(resources.getColor(R.color.table_selected_text));
        b.setSelectedBackgroundColor(resources.getColor(R.color.bg_table_selected_cell));
    }

    @Override
    protected void styleHeaderRow(HeaderRowBuilder b) {
        super.styleHeaderRow(b);
        b.setSelectedColumn(todayIndex);
    }


    /**
     * Passing false leaves todayIndex as it is, including any earlier shift.
     */
    public void setHasTimeColumn(boolean isTimeTable) {
        this.hasTimeColumn = isTimeTable;
        if (hasTimeColumn) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            todayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 2;
            if (todayIndex < 0) {
                todayIndex = 6;
            }
            // shift past the leading time column
            ++todayIndex;

        }
    }

    public void setOnEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Called with the tapped CourseCell and the TextView that shows it.
     */
    public interface EditListener {
        void onEdit(CourseTableData.CourseCell cell, TextView view);
    }
}
