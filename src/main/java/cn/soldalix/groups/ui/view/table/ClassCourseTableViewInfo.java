/*
 * Course table view whose body rows are built by CourseRowBuilder and whose header highlights
 * today's column. The body styling hook sets divider, cell and selected text colours after the
 * base defaults. The header hook marks todayIndex as the selected header column.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.utils.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClassCourseTableViewInfo extends TableViewInfo<TableResp2.TableData.TableRow2> {

    private int todayIndex;
    public ClassCourseTableViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this yields Sunday = 0, Monday = 1,
        // up to Saturday = 6, for a Sunday-first header.
        todayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (todayIndex < 0) {
            todayIndex = 6;
        }
    }

    @Override
    protected BodyRowBuilder createCellBuilder(Context context, ArrayList<TableResp2.TableData.TableRow2> items, int[] columnWidths) {
        return new CourseRowBuilder(context, items, columnWidths);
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
}
