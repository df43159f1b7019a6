/*
 * Horizontally scrolling table with a header TableLayout fixed above a vertically scrolling body
 * TableLayout, so header and body scroll sideways together. setHeaderData builds the header row
 * and stores the column widths. setBodyData then builds one body row per call from those widths,
 * so the header must be set first. Each row builder gets default colours and sizes, then the
 * styleHeaderRow or styleBodyRow hook runs so subclasses can override them, and createCellBuilder
 * lets subclasses choose the body builder type. clearTables removes all rows from both tables.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * <p>
 * ScrollView control and show the data on the table
 * Header Data : fixed Column Name
 * Body Data   : Show data on the table
 * </p>
 */
public class TableViewInfo<T> extends HorizontalScrollView {

    /**
     * Header Content TableLayout
     */
    private TableLayout mHeaderTable;
    /**
     * Body Content TableLayout
     */
    private TableLayout mBodyTable;

    /**
     * Header Text color,default color : black
     */
    private int mHeadTextColor = Color.BLACK;
    /**
     * every line Max string num
     */
    private int mHeadMaxEms = 10;
    /**
     * Every RowHeight
     */
    public int mHeadRowHeight;
    /**
     * Header textSize
     */
    public int mHeadTextSize;
    /**
     * Header Background Color
     */
    private int mHeadBackgroundColor;
    /**
     * Column widths from the last setHeaderData call, reused for every body row; null until then.
     */
    private int[] mHeadColumnWidth;

    /**
     * body Row Background Color
     */
    protected int mBodyRowBackgroundColor = Color.WHITE;
    /**
     * body Row Height
     */
    public int mBodyRowHeight;
    /**
     * every cell Max string num
     */
    private int mBodyMaxEms = 10;
    private int mBodyTextColor = Color.BLACK;
    private int mBodyTextSize = 13;

    /**
     * Header FillData
     *
     * @param tableHeader
     * @param columnWidths
     */
    public void setHeaderData(String[] tableHeader, int[] columnWidths) {
        // Each call appends another header row rather than replacing the old one; clearTables
        // empties the table.
        mHeadColumnWidth = columnWidths;
        HeaderRowBuilder builder = new HeaderRowBuilder(getContext(), tableHeader);
        builder.setCellBackgroundColor(mHeadBackgroundColor);
        builder.setColumnWidths(columnWidths);
        builder.setMaxEms(mHeadMaxEms);
        builder.setTextColor(mHeadTextColor);
        builder.setRowHeight(mHeadRowHeight);
        builder.setTextSize(mHeadTextSize);
        // The hook runs after the defaults so subclass settings take precedence.
        styleHeaderRow(builder);
        mHeaderTable.addView(builder.buildRow());
    }

    protected void styleHeaderRow(HeaderRowBuilder b) {

    }

    protected BodyRowBuilder createCellBuilder(Context context, ArrayList<T> items, int[] mColumnWidths) {
        // The default ignores its context and widths parameters and uses getContext() and the
        // stored header widths; its items are bound as Strings.
        return new BodyRowBuilder(getContext(), items, mHeadColumnWidth);
    }

    public int[] getHeadColumnWidth() {
        return mHeadColumnWidth;
    }

    public TableLayout getTableLayout() {
        return mBodyTable;
    }

    public TableViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resource = context.getResources();
        mHeadBackgroundColor = resource.getColor(R.color.white);
        mHeadRowHeight = resource.getDimensionPixelOffset(R.dimen.table_head_height);
        // Text sizes are read as pixel values and passed on to the builders, which apply them as
        // raw pixels.
        mHeadTextSize = resource.getDimensionPixelSize(R.dimen.ts_30);
        mHeadTextColor = resource.getColor(R.color.table_normal_text);
        mBodyTextColor = resource.getColor(R.color.table_normal_text);
        mBodyTextSize = resource.getDimensionPixelSize(R.dimen.ts_32);
        // This becomes each body builder's cellHeight in setBodyData.
        mBodyRowHeight = resource.getDimensionPixelOffset(R.dimen.time_table_column_height);
        buildLayout();
    }

    /**
     * Create all UI.
     */
    private void buildLayout() {
        // View tree: this HorizontalScrollView holds a vertical LinearLayout. That layout holds
        // the header LinearLayout with mHeaderTable, then a ScrollView with mBodyTable, so only
        // the body scrolls vertically.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        //=================================
        //Header
        //=================================
        this.setLayoutParams(layoutParams);
        LinearLayout headLayout = new LinearLayout(getContext());
        headLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mHeaderTable = new TableLayout(getContext());
        mHeaderTable.setStretchAllColumns(true);
        headLayout.addView(mHeaderTable);
        //=================================
        //Body
        //=================================
        LinearLayout tableLayout = new LinearLayout(getContext());
        tableLayout.setLayoutParams((new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)));
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView bodyLayout = new ScrollView(getContext());
        bodyLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Filling the viewport lets a short body still stretch to the visible height.
        bodyLayout.setFillViewport(true);
        bodyLayout.setVerticalScrollBarEnabled(false);
        mBodyTable = new TableLayout(getContext());
        mBodyTable.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Stretching lets columns grow beyond their given widths to fill the available width.
        mBodyTable.setStretchAllColumns(true);
        tableLayout.addView(headLayout);
        bodyLayout.addView(mBodyTable);
        tableLayout.addView(bodyLayout);
        this.addView(tableLayout);
    }

    /**
     * clear all tables.
     */
    public void clearTables() {
        mHeaderTable.removeAllViews();
        mBodyTable.removeAllViews();
    }

    protected void styleBodyRow(BodyRowBuilder b) {

    }

    /**
     * body data
     */
    public void setBodyData(ArrayList<T> bodyData) {
        // mHeadColumnWidth is null if setHeaderData has not run, and buildRow then fails when it
        // reads the array's length.
        BodyRowBuilder builder = createCellBuilder(getContext(), bodyData, mHeadColumnWidth);
        builder.setRowBackgroundColor(mBodyRowBackgroundColor);
        builder.setTextColor(mBodyTextColor);
        builder.setMaxEms(mBodyMaxEms);
        builder.setTextSize(mBodyTextSize);
        builder.setCellHeight(mBodyRowHeight);
        // styleBodyRow runs after the defaults so subclass colours and selection win.
        styleBodyRow(builder);
        // Each call adds one row that holds one cell per item.
        mBodyTable.addView(builder.buildRow());
    }

}
