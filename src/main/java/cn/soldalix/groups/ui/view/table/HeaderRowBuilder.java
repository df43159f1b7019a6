/*
 * Builds the single header TableRow, with one bold, centred TextView per title, sized by the
 * matching column width and rowHeight. Colours are read from resources in the constructor and can
 * be replaced through the setters before buildRow. The column equal to selectedColumn gets
 * selectedTextColor. The row background shows through each cell's 1 px bottom margin as a divider
 * line.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * <p>填充表头视图.<br>
 */
public class HeaderRowBuilder extends RowBuilder {

    private int textColor;
    private int textSize = 13;
    /**
     * The large default means header text rarely wraps unless setMaxEms lowers it.
     */
    private int maxEms = 100;
    private int cellBackgroundColor;
    private String[] mTitles;
    private boolean showDivider = true;
    private int rowBackgroundColor;
    /**
     * A value of -1 matches no column, so no title is highlighted by default.
     */
    private int selectedColumn = -1;
    private int selectedTextColor;

    public HeaderRowBuilder(Context context, String[] titles) {
        super(context);
        this.context = context;
        Resources resources = context.getResources();
        textColor = resources.getColor(R.color.first_text_color);
        cellBackgroundColor = resources.getColor(R.color.white);
        mTitles = titles;

        rowBackgroundColor = resources.getColor(R.color.bg_divider);
        selectedTextColor = resources.getColor(R.color.encourage_text_color);
    }


    public TableRow buildRow() {

        TableRow tableRow = new TableRow(context);
        tableRow.setBackgroundColor(rowBackgroundColor);
        // The loop is driven by the title count and indexes mColumnWidths without a bound check,
        // so the widths array needs at least as many entries as there are titles.
        for (int i = 0; i < mTitles.length; i++) {
            TextView cell = new TextView(context);
            TableRow.LayoutParams params = new TableRow.LayoutParams(mColumnWidths[i], rowHeight, 1);
            if (showDivider) {
                params.setMargins(0, 0, 0, 1);
            }
            cell.setLayoutParams(params);
            cell.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            cell.setGravity(Gravity.CENTER);
            if (i == selectedColumn) {
                cell.setTextColor(selectedTextColor);
            } else {
                cell.setTextColor(textColor);
            }
            cell.setSingleLine(false);
            cell.setMaxEms(maxEms);
            cell.setBackgroundColor(cellBackgroundColor);
            // The size is taken as raw pixels.
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            cell.setText(mTitles[i]);
            tableRow.addView(cell);
        }
        return tableRow;
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setMaxEms(int maxEms) {
        this.maxEms = maxEms;
    }

    public void setCellBackgroundColor(int cellBackgroundColor) {
        this.cellBackgroundColor = cellBackgroundColor;
    }

    public void setSelectedColumn(int selectedColumn) {
        this.selectedColumn = selectedColumn;
    }
}
