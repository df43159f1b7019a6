/*
 * Fills timetable cells from CourseCell items, showing the course with the item's colour as the
 * text colour. Type "4" and long names get a smaller font. When an EditListener is given, both the
 * TextView and its LinearLayout container take the item as a tag and send clicks to onClick.
 * onClick finds the TextView and calls onEdit. Cell height is scaled from the column width, as in
 * the other course builders.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTableData;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class TimeRowBuilder extends BodyRowBuilder<CourseTableData.CourseCell> implements View.OnClickListener {

    public TimeRowBuilder(Context context, ArrayList<CourseTableData.CourseCell> items, int[] columnWidths, TimeTableViewInfo.EditListener editListener) {
        super(context, items, columnWidths);
        this.editListener = editListener;
    }

    // height scales with the column width
    @Override
    protected int computeCellHeight(int width, int height) {
        Resources resources = context.getResources();
        int defaultWidth = resources.getDimensionPixelOffset(R.dimen.time_table_width);
        int defaultHeight = resources.getDimensionPixelOffset(R.dimen.time_table_column_height);
        return defaultHeight * width / defaultWidth;
    }

    @Override
    protected void bindCell(CourseTableData.CourseCell item, TextView cell, LinearLayout cellLayout, Context context) {
        // The item must be non-null; a null item throws on this call.
        String course = item.getCourse();
        // Example: course "Physics" (7 characters) switches to ts_24 even when its type is not
        // "4".
        if ("4".equals(item.getType()) || (course != null && course.length() >= 5)) {
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ts_24));
        }

        if (!StringUtils.isEmpty(item.getColor())) {
            cell.setTextColor(Color.parseColor(item.getColor()));
        } else {
            cell.setTextColor(context.getResources().getColor(R.color.table_normal_text));
        }
        cell.setText(item.getCourse());
        if (editListener != null) {
            cell.setTag(item);
            cell.setOnClickListener(this);
            cellLayout.setTag(item);
            // The TextView is stored under a keyed tag so that a click on the container can still
            // hand the TextView to onEdit.
            cellLayout.setTag(R.id.tag_time_textView, cell);
            cellLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        CourseTableData.CourseCell cell = (CourseTableData.CourseCell) view.getTag();
        if (editListener != null && cell != null) {
            // Container clicks read the TextView from the keyed tag; direct TextView clicks pass
            // the view itself.
            if (view instanceof LinearLayout) {
                editListener.onEdit(cell, (TextView) view.getTag(R.id.tag_time_textView));
            } else {
                editListener.onEdit(cell, (TextView) view);
            }
        }
    }

    private TimeTableViewInfo.EditListener editListener;
}
