/*
 * Fills course table cells from TableRow2 items with a fixed text colour and size. Each cell's
 * text is the course name, teacher names, group name, place and start, with blank parts dropped
 * and the rest joined by newlines. Cell height is scaled from the column width, so cells keep the
 * aspect ratio given by the dimension resources.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.common.CourseTypeUtils;

import java.util.ArrayList;

public class CourseRowBuilder extends BodyRowBuilder<TableResp2.TableData.TableRow2> {

    public CourseRowBuilder(Context context, ArrayList<TableResp2.TableData.TableRow2> items, int[] columnWidths) {
        super(context, items, columnWidths);
    }

    /**
     * Adds s only when it is not blank and puts a newline only between lines. For example, course
     * "Math", blank teachers and group "G1" give "Math\nG1". Returns this for chaining.
     */
    private CourseRowBuilder appendLine(StringBuilder buf, String s) {
        if (StringUtils.isNotBlank(s)) {
            if (buf.length() > 0) {
                buf.append("\n");
            }
            buf.append(s);
        }
        return this;
    }

    // height scales with the column width
    @Override
    protected int computeCellHeight(int width, int height) {
        Resources resources = context.getResources();
        int defaultWidth = resources.getDimensionPixelOffset(R.dimen.time_table_width);
        int defaultHeight = resources.getDimensionPixelOffset(R.dimen.time_table_column_height);
        // Multiplying before dividing keeps integer precision: a column twice time_table_width
        // wide gets twice time_table_column_height.
        return defaultHeight * width / defaultWidth;
    }

    @Override
    protected void bindCell(TableResp2.TableData.TableRow2 item, TextView cell, LinearLayout cellLayout, Context context) {
        // A null item keeps the base styling and gets no text.
        if (item != null) {
            cell.setTextColor(AppResources.getColor(R.color.table_normal_text));

            StringBuilder buf = new StringBuilder();
            // Type "4" takes its title from courseName; every other type takes it from course.
            if (CourseTypeUtils.isEqual("4", item.type)) {
                appendLine(buf, item.courseName);
            } else {
                appendLine(buf, item.course);
            }
            appendLine(buf, item.teacherNames)//老师
                    .appendLine(buf, item.groupName)//群名称
                    .appendLine(buf, item.place)//地点
                    .appendLine(buf, item.start);//开始行

            cell.setText(buf);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ts_22));

        }
    }
}
