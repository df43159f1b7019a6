/*
 * Base for the row builders. It holds the context, the column widths, the header row height and
 * the body cell height (60 px by default) that subclasses read in buildRow.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;

public abstract class RowBuilder {

    protected Context context;
    public int[] mColumnWidths;
    protected int rowHeight;
    protected int cellHeight=60;

    public RowBuilder(Context context) {
        this.context = context;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setColumnWidths(int[] columnWidths) {
        mColumnWidths = columnWidths;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }
}
