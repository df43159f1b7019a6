/*
 * Builds one TableRow from a list of items, turning each item into a clickable TextView wrapped in
 * a LinearLayout cell. Each cell is sized from the matching column width. Styling fields are set
 * through the setters before buildRow runs, and buildRow applies them to every cell. The column
 * whose index equals selectedColumn gets the selected colours instead of the normal ones.
 * Subclasses change the cell height through computeCellHeight and fill each cell through bindCell,
 * which runs after the base styling so it can override colours and text size.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class BodyRowBuilder<T> extends RowBuilder {
    private int cellBackgroundColor = Color.WHITE;
    /**
     * Default cap on the cell width in ems; owners replace it through setMaxEms.
     */
    private int maxEms = 10;
    private int textColor = Color.BLACK;
    private ArrayList<T> mItems;
    /**
     * Text size in pixels, applied with COMPLEX_UNIT_PX in buildRow.
     */
    private int mTextSize = 12;
    /**
     * A value of -1 matches no cell index, so no cell is highlighted until setSelectedColumn is
     * called.
     */
    private int selectedColumn = -1;
    private int selectedTextColor;
    private int rowBackgroundColor = Color.WHITE;
    private int selectedBackgroundColor;

    public BodyRowBuilder(Context context, ArrayList<T> items, int[] columnWidths) {
        super(context);
        mColumnWidths = columnWidths;
        mItems = items;

    }

    protected int cellGravity() {
        return Gravity.CENTER;
    }

    /**
     * The base height ignores the width and returns the shared cellHeight, which is 60 unless
     * setCellHeight changed it.
     */
    protected int computeCellHeight(int width, int height) {
        return cellHeight;
    }

    protected void bindCell(T item, TextView cell, LinearLayout cellLayout, Context context) {
        // The default binding assumes each item is a String; any other item type throws
        // ClassCastException here.
        cell.setText((String) item);
    }

    public TableRow buildRow() {
        TableRow row = new TableRow(context);
        row.setBackgroundColor(rowBackgroundColor);
        // Items beyond the number of column widths are skipped, so a 9-item list over 8 widths
        // yields an 8-cell row.
        for (int i = 0; i < mItems.size(); i++) {
            if (i < mColumnWidths.length) {
                TextView cell = new TextView(context);
                cell.setClickable(true);
                cell.setGravity(cellGravity());
                int columnWidth = mColumnWidths[i];
                TableRow.LayoutParams textViewPrams = new TableRow.LayoutParams(columnWidth, computeCellHeight(columnWidth, cellHeight), 1);
                // A 1 px right and bottom margin lets the row background show through as grid
                // lines; the last item gets no right margin.
                textViewPrams.setMargins(0, 0, (i == mItems.size() - 1) ? 0 : 1, 1);
                LinearLayout cellLayout = new LinearLayout(context);
                cellLayout.setLayoutParams(textViewPrams);
                cellLayout.addView(cell);
                cellLayout.setGravity(cellGravity());

                cell.setSingleLine(false);
                cell.setMaxEms(maxEms);
                if (selectedColumn == i) {
                    cellLayout.setBackgroundColor(selectedBackgroundColor);
                    cell.setTextColor(selectedTextColor);
                } else {
                    cellLayout.setBackgroundColor(cellBackgroundColor);
                    cell.setTextColor(textColor);
                }
                cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                cell.setPadding(3, 3, 3, 3);
                // Text is capped at six lines and cut with an ellipsis at the end.
                cell.setLines(6);
                cell.setEllipsize(TextUtils.TruncateAt.END);
                // Binding runs last, so subclass settings win over the defaults set above.
                bindCell(mItems.get(i), cell, cellLayout, context);
                row.addView(cellLayout);
            }
        }
        return row;
    }

    public void setCellBackgroundColor(int cellBackgroundColor) {
        this.cellBackgroundColor = cellBackgroundColor;
    }

    public void setMaxEms(int maxEms) {
        this.maxEms = maxEms;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setRowBackgroundColor(int rowBackgroundColor) {
        this.rowBackgroundColor = rowBackgroundColor;
    }

    public void setSelectedColumn(int selectedColumn) {
        this.selectedColumn = selectedColumn;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setSelectedBackgroundColor(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
    }
}
