/*
 * Fills course-adjustment cells from TableCell items, with an optional background colour taken
 * from the item. The text is the course followed by group name, user name and place, each on its
 * own line. Cells that are clickable and not already selected carry their item as a tag, and taps
 * go through onClick to the CellClickListener given at construction. Selected cells get a drawable
 * background instead.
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
import cn.soldalix.groups.logic.transport.data.TableResp;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 调课
 */
public class MediationRowBuilder extends BodyRowBuilder<TableResp.TableData.TableCell> implements View.OnClickListener {

    public MediationRowBuilder(Context context, ArrayList<TableResp.TableData.TableCell> items, int[] columnWidths, MediationCourseTableViewInfo.CellClickListener cellClickListener) {
        super(context, items, columnWidths);

        this.cellClickListener = cellClickListener;
    }

    /**
     * This always puts a newline before s. So an empty course with group "G1" gives text that
     * starts with a newline: "\nG1".
     */
    private MediationRowBuilder appendLine(StringBuilder buf, String s) {
        if (StringUtils.isNotBlank(s)) {
            buf.append("\n");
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
        return defaultHeight * width / defaultWidth;
    }

    @Override
    protected void bindCell(TableResp.TableData.TableCell item, TextView cell, LinearLayout cellLayout, Context context) {
        if (item != null) {
            if (!StringUtils.isEmpty(item.getColor())) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a
                // coloured cell uses white text.
                cell.setBackgroundColor(Color.parseColor(item.getColor()));
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setTextColor(AppResources.getColor(R.color.table_normal_text));
            }
            StringBuilder buf = new StringBuilder(StringUtils.nullToEmpty(item.getCourse()));
            appendLine(buf, item.getGroupName())
                    .appendLine(buf, item.getUserName())
                    .appendLine(buf, item.getPlace())
            ;


            String isClick = item.getIsClick();
            boolean isSelected = "1".equals(item.getIsSelected());
            // A null isClick counts as clickable; only "0" or a selected cell skips the listener.
            if (!"0".equals(isClick) && !isSelected) {
                cell.setTag(item);
                cell.setOnClickListener(this);
            }
            //已选中
            if (isSelected) {
                // The selection drawable replaces any background colour set above.
                cell.setBackgroundResource(R.drawable.bg_cell_selected);
            }
            cell.setText(buf);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ts_22));

        }
    }

    private MediationCourseTableViewInfo.CellClickListener cellClickListener;

    @Override
    public void onClick(View v) {
        if (cellClickListener != null) {
            // The tag holds the TableCell set in bindCell; with a null listener, taps do nothing.
            cellClickListener.onCellClick((TableResp.TableData.TableCell) v.getTag());
        }

    }
}
