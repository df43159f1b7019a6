/*
 * Lays out a table whose first column stays fixed and whose other columns scroll sideways
 * together, with a header row on top and one list row per data row. bind stores the data and
 * binders, inflates the layout and starts a background pass that picks the longest cell text per
 * column; back on the UI thread renderTable turns those texts into pixel widths, builds the header
 * cells and installs SheetAdapter, which sizes each row's cells from the same width list. Touches
 * on the header and the list are fed to the header's MyHScrollView, and each row's own scroll view
 * is registered on it through ColumnScrollSync. Rows flagged as second heads become section rows,
 * and ScrollListener swaps the header texts when one reaches the top.
 */
package cn.soldalix.groups.ui.view.summarysheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.ui.view.ScrollDirectionListener;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.AsyncTaskManager;
import cn.soldalix.groups.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpreadSheet extends FrameLayout
        implements View.OnClickListener,
        ScrollDirectionListener.DirectionChangeListener,
        ShortClickLinearLayout.ClickListener
{
    /**
     * The table from the latest bind; a background result is rendered only if it still finds this
     * same reference here.
     */
    private TableData data;
    private LayoutInflater inflater;
    /**
     * Built anew by each bind's inflate, so it stays null until the first bind.
     */
    ListView contentList;
    private LinearLayout headContainer;
    RelativeLayout headLayout;
    /**
     * Created in renderTable; ScrollListener reads rows through it.
     */
    SheetAdapter adapter;
    private ItemClickCallback itemClickCallback;
    private ScrollCallback scrollCallback;
    private TableLayoutCallback finishCallback;
    /**
     * Fills the header texts, given the whole header list and a column index.
     */
    private TitleBinder titleBinder;
    /**
     * Fills each row cell, given the row object, its adapter position and a column index.
     */
    private CellBinder cellBinder;
    private Resources resources;
    /**
     * Header cell of the fixed first column; updateHeaders never touches it, so its text is set
     * directly.
     */
    private TextView titleText;
    public static final class EventIds
    {
        /**
         * Used as a setTag key for the row position; View.setTag(int, Object) rejects keys whose
         * top byte is below 2, and this key's top byte is 0x90.
         */
        public static final int LIST_SCROLL = 0x90900000;
    }

    /**
     * Gets the sheet's measured size once the header is built, after the render has been posted
     * back to the UI thread.
     */
    public interface TableLayoutCallback
    {
        void onLayoutFinished(int width, int height);
    }

    public interface TitleBinder
    {
        void bindTitle(TextView title, Object item, int position);
    }

    public interface CellBinder
    {
        void bindCell(TextView cell, Object item, int row, int column);
    }

    public interface ItemClickCallback
    {
        /**
         * Gets the position stored on a clickable row, which is the adapter position plus two, and
         * that row's data object.
         */
        void onItemClick7(int position, Object item);
    }

    public interface ScrollCallback
    {
        /**
         * Forwarded from ScrollDirectionListener through onDirectionChanged.
         */
        void onListScrolled(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean isBottom);

        /**
         * Called when the header scrolls sideways by at least ten pixels in one step.
         */
        void onHeaderSlid(boolean toLeft);
    }

    public void setFooterView(@NonNull View footerView)
    {
        // Added to the list only during renderTable, and only while the list has no footer yet.
        this.footerView = footerView;
    }

    public void setOnItemClickListener(ItemClickCallback listener)
    {
        // A null listener is ignored, so an earlier one cannot be cleared this way.
        if (null != listener) this.itemClickCallback = listener;
    }

    public void setOnScrollListener(ScrollCallback listener)
    {
        // Only a listener present before the render starts turns on direction tracking and header
        // slide reports.
        if (null != listener) this.scrollCallback = listener;
    }

    public void setOnTableFinishLayoutCallBack(TableLayoutCallback listener)
    {
        // Unlike the other setters this accepts null; without a callback layoutFinished stays
        // false and section headers never swap.
        finishCallback = listener;
    }

    private View footerView;

    /**
     * 分组标题，按行位置索引
     * */
    private SparseArray<String> secondTitles;

    /**
     * Section row titles are looked up by adapter position, and the key -1 gives the title shown
     * when the list is back at its first item.
     */
    public void setSecondTitle(SparseArray<String> t)
    {
        secondTitles = t;
    }

    /**
     * When set, the render also installs ScrollListener so section rows can swap the header texts.
     */
    private boolean multiTable;

    public void setIsMutliTable(boolean flag)
    {
        multiTable = flag;
    }

    /**
     * Optional label outside the sheet that shows the current section title.
     */
    private TextView titleView;

    public void setTitleView(TextView titleView)
    {
        this.titleView = titleView;
    }
    public SpreadSheet(@NonNull Context context)
    {
        this(context, null);
    }

    public SpreadSheet(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * No child views exist until bind inflates the layout.
     */
    public SpreadSheet(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 1073741823 is the largest size a MeasureSpec can carry, so with AT_MOST the text is almost
     * unbounded; the result still respects any min or max width set on the view, such as the ones
     * applyColumnWidth sets.
     */
    private int measureWidth(TextView view)
    {
        view.measure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(1073741823), View.MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(1073741823), View.MeasureSpec.AT_MOST));
        return view.getMeasuredWidth();
    }

    /**
     * Header-colored cell with no text; measureColumns uses one to measure widths and row columns
     * use them as data cells.
     */
    private TextView createHeaderCell(@IdRes int id)
    {

        return createCell(id, "", resources.getColor(R.color.share_cancel_color));

    }

    private TextView createColoredCell(@IdRes int id, @IdRes int color)
    {
        return createCell(id, "", color);
    }

    /**
     * Needs resources and data with headers already set, since applyColumnWidth divides the view
     * width by the header count.
     */
    private TextView createCell(@IdRes int id, String text, @IdRes int color)
    {
        TextView cell = new TextView(getContext());
        cell.setId(id);
        cell.setText(text);
        cell.setTextColor(color);
        cell.setGravity(Gravity.CENTER);
        // Ten dp on the sides and five dp top and bottom; measured widths include this padding.
        int padding = KeyboardUtils.dpToPx(getContext() ,10);
        cell.setPadding(padding, KeyboardUtils.dpToPx(getContext(), 5), padding, KeyboardUtils.dpToPx(getContext(), 5));
        cell.setMinHeight(resources.getDimensionPixelSize(R.dimen.sheet_item_minHeight));
        applyColumnWidth(cell);
        return cell;
    }

    /**
     * 取每列字节最长的内容，用于计算列宽
     *
     * @return 采集成功返回每列最长内容列表，否则返回null
     */
    private List<String> collectColumnTitles(TableData data)
    {

        // Runs on a background thread and reads only the table passed in; it yields null if there
        // are no headers, no rows, or any row whose cell count differs from the header count.
        List<String> columnTitles = null;
        List<? extends TableData.TableRow2> rows;
        List<?> headers = data.getHeaders();
        if (headers != null && !headers.isEmpty())
        {
            columnTitles = new ArrayList<String>(headers.size());
            rows = data.getRows();
            if (rows != null && !rows.isEmpty())
            {
                for (int i = 0; i < rows.size(); i++)
                {
                    List<String> cells = rows.get(i).getCells();
                    // Rows with a null cell list are skipped and cannot make the result null.
                    if (cells != null)
                    {
                        if (headers.size() != cells.size())
                        {
                            return null;
                        }

                        String columnTitle;
                        for (int index = 0; index < headers.size(); index++)
                        {
                            String cellItem = cells.get(index);
                            // The first row with cells seeds every column, since its cell count
                            // equals the header count.
                            if (columnTitles.size() <= index)
                            {
                                columnTitles.add(cellItem);
                            }
                            else
                            {
                                columnTitle = columnTitles.get(index);
                                // A column whose stored text counts as empty keeps it, because no
                                // later cell is compared against it.
                                if (StringUtils.isEmpty(cellItem) || StringUtils.isEmpty(columnTitle)) continue;

                                // Length is counted in bytes of the default charset, UTF-8 on
                                // Android, so "中" with three bytes beats "ab" with two even though
                                // it has fewer characters.
                                byte[] titleBytes = columnTitle.getBytes();
                                byte[] itemBytes = cellItem.getBytes();
                                if (null != titleBytes && null != itemBytes && titleBytes.length < itemBytes.length)
                                {
                                    columnTitles.set(index, cellItem);
                                }
                            }
                        }

                    }
                }
            }
            else
            {
                columnTitles = null;
            }

        }
        return columnTitles;
    }

    /**
     * 计算各列宽度，构建表头并设置适配器
     */
    private synchronized void renderTable(List<String> columnTitles)
    {
        // Null here means collectColumnTitles found nothing usable, so the header stays hidden and
        // no adapter is set.
        if (columnTitles == null || columnTitles.isEmpty()) return;
        // Refills columnWidths in column order before the header and rows read it.
        measureColumns(columnTitles);
        headLayout.setFocusable(true);
        headLayout.setClickable(true);
        // One dispatcher serves both the header and the list, so a drag on either is fed to the
        // header scroll view.
        TouchDispatcher dispatcher = new TouchDispatcher();
        headLayout.setOnTouchListener(dispatcher);
        contentList.setOnTouchListener(dispatcher);
        if (footerView != null)
        {
            // The count check keeps a repeat render of the same footer view from adding it a
            // second time.
            if (contentList.getFooterViewsCount() == 0) contentList.addFooterView(footerView);
        }
        if (scrollCallback != null)
        {
            // Direction changes reach the owner through onDirectionChanged; the threshold is
            // twenty dp in pixels.
            final ScrollDirectionListener scrollListener = new ScrollDirectionListener();
            scrollListener.setDirectionListener(this);
            scrollListener.setThreshold(KeyboardUtils.dpToPx(getContext(), 20));
            contentList.setOnScrollListener(scrollListener);
            // Touches are passed on to the direction listener before the header scroll view sees
            // them.
            dispatcher.setDelegate(scrollListener.new ScrollTouchListener());
            if (multiTable)
            {
                // Posted so the ScrollListener delegate is set after the current UI work is done.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrollListener.setDelegate(new ScrollListener());
                    }
                }, 0l);
            }
            headerScroll.addScrollListener(new MyHScrollView.ScrollListener()
            {

                @Override
                public void onScrolled(int v1, int v2, int oldv1, int oldv2)
                {
                    // For example values going from 120 to 100 give delta -20, which is reported
                    // as a slide with toLeft true; a change of 5 is not reported.
                    int delta = v1 - oldv1;
                    if (Math.abs(delta) >= 10f)
                    {
                        scrollCallback.onHeaderSlid(delta < 0);
                    }
                }
            });
        }
        headLayout.setVisibility(VISIBLE);
        // Made only after columnWidths is filled, so new rows can size their cells.
        adapter = new SheetAdapter(getContext(), R.layout.list_spread_sheet_item);
        contentList.setAdapter(adapter);

        List<?> headers = this.data.getHeaders();
        // With headers missing the column count comes from the first row's cells and no header
        // cells are built.
        if (headers == null || headers.size() < 1)
        {
            if (data.getRows() == null || data.getRows().isEmpty())
            {
                columnCount = 0;
                return;
            }
            if (data.getRows().get(0) == null)
            {
                columnCount = 0;
                return;
            }
            else
            {
                columnCount = data.getRows().get(0).getCells() == null ? 0 : data.getRows().get(0).getCells().size();
            }
        }
        else
        {
            // Header cells are rebuilt from scratch; index 0 goes to the fixed titleText and the
            // rest to headContainer.
            columnCount = headers.size();
            headLayout.setVisibility(VISIBLE);
            headContainer.removeAllViews();
            int headerWidth = 0;
            int colMaxWidth = resources.getDimensionPixelSize(R.dimen.sheet_head_col_max_width);
            for (int i = 0; i < columnCount; i++ )
            {
                if (i == 0)
                {
                    // Returns an even share of the view width when there are at most four columns,
                    // or 0 when there are more.
                    headerWidth = applyColumnWidth(titleText);
                    if (headerWidth == 0)
                    {
                        titleBinder.bindTitle(titleText, headers, i);
                        // With no even share the title keeps its natural text width.
                        headerWidth = measureWidth(titleText);
                    }
                    else
                    {
                        titleBinder.bindTitle(titleText, headers, i);
                    }
                    titleText.setWidth(headerWidth);
                    // The first column takes the wider of the data width and the title width; for
                    // example data 250 and title 300 gives 300.
                    headerWidth = columnWidths.get(i) > headerWidth ? columnWidths.get(i) : headerWidth;
                    columnWidths.set(i, headerWidth);
                    headerWidth = columnWidths.get(i);
                    // With more than four columns the first column is capped at the
                    // sheet_head_col_max_width dimension so it cannot crowd out the scrolling
                    // part.
                    if (columnWidths.size() > 4)
                    {
                        if (headerWidth > colMaxWidth)
                        {
                            titleText.setWidth(colMaxWidth);
                            columnWidths.set(i, colMaxWidth);
                        }
                    }
                    headerWidth = columnWidths.get(i);
                    titleText.setWidth(headerWidth);
                }
                else
                {
                    // Each scrolling header cell ends up at least as wide as the widest data text,
                    // and the stored width grows if the title is wider, so rows built later match
                    // the header.
                    TextView titleCell = createColoredCell(View.NO_ID, resources.getColor(R.color.second_text_color));
                    titleBinder.bindTitle(titleCell, headers, i);
                    headerWidth = measureWidth(titleCell);
                    headerWidth = headerWidth <= columnWidths.get(i) ? columnWidths.get(i) : headerWidth;
                    titleCell.setWidth(headerWidth);
                    columnWidths.set(i, headerWidth);
                    headContainer.addView(titleCell, FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        }
        // Passing UNSPECIFIED as both specs asks for the sheet's natural size, which the callback
        // below reports.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (finishCallback != null)
                {
                    finishCallback.onLayoutFinished(SpreadSheet.this.getMeasuredWidth(), SpreadSheet.this.getMeasuredHeight());
                    // Set only here, inside the callback check, so ScrollListener only swaps
                    // headers when a finish callback was given.
                    layoutFinished = true;
                }
            }
        }, 0l);
    }

    /**
     * Filled in onMeasure from getWidth, so it is 0 until the view has been laid out once, and min
     * widths based on it are then 0.
     */
    private int viewWidth;
    private int halfWidth;
    private int columnCount;

    /**
     * With at most four columns each cell gets a min width of an even share, e.g. 900 px over 3
     * columns gives 300; with more columns cells are capped at half the view width and the return
     * value is 0.
     */
    private int applyColumnWidth(TextView header)
    {
        int colWidth = 0;
        int colCount = data.getHeaders().size();
        if (colCount <= 4)
        {
            int minWidth = viewWidth / colCount;
            header.setMinWidth(minWidth);
            colWidth = minWidth;
        }
        else
        {
            header.setMaxWidth(halfWidth);
            header.setMinWidth(viewWidth / colCount);
        }
        return colWidth;
    }

    private void initialize()
    {
        // Runs on every bind, since bind removes the previous layout and this inflates a new one.
        resources = getResources();
        inflater = LayoutInflater.from(getContext());
        bindViews();
        loadDataAsync();
    }

    /**
     * A probe cell is added to headLayout only long enough to measure each title text, so measured
     * widths include the header cell padding and min width.
     */
    private synchronized void measureColumns(List<String> columnTitles)
    {

        if (null == columnTitles || columnTitles.isEmpty()) return;

        final TextView probe = createHeaderCell(View.NO_ID);
        headLayout.addView(probe, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        columnWidths.clear();

        for (String columnTitle : columnTitles)
        {
            probe.setText(columnTitle);
            int colWidth = measureWidth(probe);
            // Widths are added in title order, so index i is always column i.
            columnWidths.add(colWidth);
        }
        headLayout.removeView(probe);
    }

    /**
     * True while no background load of this sheet is running. A new load always starts; a result
     * whose data has since been replaced by a later bind is not rendered.
     */
    private final AtomicBoolean loading = new AtomicBoolean(true);

    private void loadDataAsync()
    {
        // a later bind supersedes any load still running
        final TableData tableData = data;
        loading.set(false);
        {
            // The scan runs on AsyncTaskManager's worker and only the render is posted back to the
            // UI thread, since views may only be touched there.
            AsyncTaskManager.getInstance().submit(new BackgroundTask()
            {
                @Override
                protected void doInBackground()
                {
                    final List<String> columnTitles = collectColumnTitles(tableData);
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A reference check drops a result whose table has been replaced by a
                            // later bind before it arrived.
                            if (tableData == data) renderTable(columnTitles);
                        }
                    });
                    // Marks the load as done once the render has been posted, not once it has run.
                    loading.compareAndSet(false, true);
                }
            });
        }
    }

    /**
     * Pixel width per column, index 0 being the fixed first column; cleared on each bind and read
     * by the header and the adapter.
     */
    private List<Integer> columnWidths = new ArrayList<Integer>();
    /**
     * Header row's horizontal scroller; every row's scroller is registered on it and follows its
     * scrolls.
     */
    private MyHScrollView headerScroll;
    /**
     * Set through setOntouchListener and checked first in dispatchTouchEvent.
     */
    private View.OnTouchListener touchListener;

    /**
     * Inflates the layout into this view and finds the header and list; the header stays GONE
     * until a render succeeds.
     */
    private void bindViews()
    {
        inflater.inflate(R.layout.view_spread_sheet, this, true);
        contentList = (ListView) findViewById(R.id.lv_content);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        headLayout.setBackgroundResource(R.color.bg_table_header);
        headLayout.setVisibility(GONE);
        contentList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        headerScroll = (MyHScrollView) headLayout.findViewById(R.id.hsv_col_head);
        headContainer = (LinearLayout) headLayout.findViewById(R.id.tr_head_container);
        titleText = (TextView)findViewById(R.id.title);
        titleText.setTextColor(resources.getColor(R.color.second_text_color));
        // Elevation and Z exist only from Lollipop on, where they raise the fixed title above the
        // scrolling cells.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            titleText.setElevation(30);
            titleText.setZ(30);
            titleText.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.bg_table_header)));
        }
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.ll_content);
        contentLayout.setBackgroundDrawable(null);


    }

    public ListView getLvContent()
    {
        // Returns the current list from the latest bind, or null before the first one.
        if (null != contentList)
        {
            return contentList;
        }
        return null;
    }

    public void addHeaderView(View header)
    {
        // Goes straight to the current list; a later bind inflates a new list without it.
        if (null != header) contentList.addHeaderView(header);
    }

    public void addFooter(View footer)
    {
        if (null != footer) contentList.addFooterView(footer);
    }

    @Override
    public void onDirectionChanged(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean isBottom)
    {
        if (this.scrollCallback != null)
        {
            this.scrollCallback.onListScrolled(absListView, firstVisibleItem, visibleItemCount, totalItemCount, isBottom);
        }
    }

    /**
     * 绑定数据
     */
    public void bind(@NonNull TableData tableData,
                     @NonNull TitleBinder titleBinder, @NonNull CellBinder cellBinder)
    {
        // Clears the previous layout so initialize can inflate a new one; the width list is reset
        // so old widths cannot leak into the new table.
        removeAllViews();
        if (null != headContainer) headContainer.removeAllViews();
        columnWidths.clear();
        this.data = tableData;
        this.titleBinder = titleBinder;
        this.cellBinder = cellBinder;
        // Must run on the UI thread, since it rebuilds views before the background load starts.
        initialize();
    }

    /**
     * 行点击回调
     */
    @Override
    public void onCustomClick(ShortClickLinearLayout view)
    {
        if (null != this.itemClickCallback)
        {
            // Only rows set clickable in getView carry this tag, and they always get the click
            // listener too, so the cast has an Integer to read.
            int position = (Integer) view.getTag(EventIds.LIST_SCROLL);
            Object item = view.getTag(R.string.key_bind_data);
            this.itemClickCallback.onItemClick7(position, item);
        }
    }

    @Override
    public void onClick(View v)
    {

    }

    static class SectionHolder
    {
        TextView sectionTitle;
    }

    /**
     * Views of a normal row, kept on the row view under the R.string.delete_header tag key.
     */
    static class RowHolder
    {
        MyHScrollView headerScroll;
        List<TextView> cells = new ArrayList<>();
        TextView title;
        LinearLayout columnContainer;
        View divider;
        ShortClickLinearLayout contentRow;
        ImageView arrow;
    }

    /**
     * Serves normal rows and second-head section rows from the bound table; rows must be
     * ReportSheetRow objects, since getItemViewType casts each one.
     */
    public class SheetAdapter extends BaseAdapter
    {
        int layoutRes;
        /**
         * False while a row is built with no known widths; that row then measures its own cells to
         * fill columnWidths.
         */
        boolean headerFilled = true;

        public SheetAdapter(Context context, int layoutRes)
        {
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount()
        {
            List<? extends TableData.TableRow2> rows = data.getRows();
            // A null row list shows as an empty sheet.
            return rows == null? 0 : rows.size();
        }

        @Override
        public Object getItem(int position)
        {
            return data.getRows().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            // Matches the two types from getItemViewType: 0 for normal rows and 1 for section
            // rows.
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            ReportData.ReportSheet.ReportSheetRow item = (ReportData.ReportSheet.ReportSheetRow) getItem(position);
            return item.isSecondHead()? 1: 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int what = getItemViewType(position);
            View res = convertView;
            switch (what)
            {
                case 0:
                {

                    RowHolder holder = null;
                    TableData.TableRow2 row;
                    List<Integer> widths = columnWidths;
                    row = data.getRows().get(position);
                    if (res == null)
                    {
                        holder = new RowHolder();
                        // Inflated without a parent, so the layout params come from the item
                        // layout's own root.
                        View itemView = inflater.inflate(layoutRes, null);
                        holder.divider = itemView.findViewById(R.id.v_bottom_divider);
                        MyHScrollView headerScroll = (MyHScrollView) itemView.findViewById(R.id.hsv_col_head);
                        holder.columnContainer = (LinearLayout) itemView.findViewById(R.id.tr_head_container);
                        FrameLayout.LayoutParams params =
                                (FrameLayout.LayoutParams) holder.columnContainer.getLayoutParams();
                        // Centers the cells vertically when a row is taller than its text.
                        params.gravity = Gravity.CENTER_VERTICAL;
                        holder.columnContainer.setLayoutParams(params);
                        holder.contentRow = (ShortClickLinearLayout) itemView.findViewById(R.id.ll_content);
                        holder.arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
                        holder.title = (TextView) itemView.findViewById(R.id.title);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            holder.title.setElevation(30);
                            holder.title.setZ(30);
                        }

                        // 初始化列布局
                        int columnSize = widths.size();
                        // No widths known yet means no cells are created below and this row's
                        // binding has to supply the widths.
                        if (columnSize == 0)
                        {
                            headerFilled = false;
                        }
                        // Cells are created once per inflated view with the widths known now;
                        // recycled views keep these cells and widths.
                        for (int k = 0; k < columnSize; k++)
                        {
                            if (k == 0) holder.title.setWidth(widths.get(k));
                            else
                            {
                                TextView cell = createHeaderCell(View.NO_ID);
                                cell.setWidth(widths.get(k));
                                holder.columnContainer.addView(cell, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                holder.cells.add(cell);
                            }
                        }
                        holder.headerScroll = headerScroll;
                        // Each new row's scroller is registered on the header scroller, so a
                        // sideways scroll of the header moves every row already built.
                        SpreadSheet.this.headerScroll.addScrollListener(new ColumnScrollSync(headerScroll));
                        res = itemView;
                        res.setTag(R.string.delete_header, holder);
                    }
                    else
                    {
                        holder = (RowHolder) res.getTag(R.string.delete_header);
                    }

                    // The click callback gets the adapter position plus two, e.g. row 0 reports 2.
                    int absPosition = position + 2;
                    // Only rows that are selected, and only while a click callback is set, get the
                    // arrow, the pressed background and click handling.
                    if (row.isSelected() && itemClickCallback != null)
                    {
                        holder.contentRow.setTag(EventIds.LIST_SCROLL, absPosition);
                        holder.contentRow.setTag(R.string.key_bind_data, row);
                        holder.contentRow.setClickable(true);
                        holder.contentRow.setCustomClickListener(SpreadSheet.this);
                        holder.arrow.setVisibility(View.VISIBLE);
                        holder.contentRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_spread_sheet_row));
                    }
                    else
                    {
                        // Everything is reset because a recycled view may still carry the click
                        // state of a selected row.
                        holder.contentRow.setTag(EventIds.LIST_SCROLL, null);
                        holder.contentRow.setTag(R.string.key_bind_data, null);
                        holder.contentRow.setClickable(false);
                        holder.contentRow.setCustomClickListener(null);
                        holder.arrow.setVisibility(View.GONE);
                        holder.contentRow.setBackgroundDrawable(null);
                    }

                    // Column 0 goes to the fixed title and columns 1 to columnCount-1 to
                    // holder.cells at index m-1.
                    int size = columnCount;
                    if (size >= 1)
                    {
                        cellBinder.bindCell(holder.title, row, position, 0);
                        for (int m = 1; m < size; ++m)
                        {
                            TextView col = holder.cells.get(m - 1);
                            cellBinder.bindCell(col, row, position, m);
                            // New widths are appended from index 1 upward, so column 0's width is
                            // inserted at the front once the loop ends.
                            if (!headerFilled)
                            {
                                // 列宽未知时，根据数据测量列宽
                                widths.add(measureWidth(col));
                            }
                        }
                        if (!headerFilled)
                        {
                            widths.add(0, measureWidth(holder.title));
                            headerFilled = true;
                        }
                    }
                    // The last row hides its bottom divider and tags the view so a recycled copy
                    // keeps it hidden.
                    if (position == getCount() - 1)
                    {
                        holder.divider.setVisibility(View.GONE);
                        res.setTag(R.string.delete_footer, "bottom_divider");
                    }
                    else if ("bottom_divider".equals(res.getTag(R.string.delete_footer)))
                    {
                        // The tag stays on the view, so any row later shown in a view that once
                        // held the last row also has its divider hidden.
                        holder.divider.setVisibility(View.GONE);
                    }
                }
                break;

                case 1:
                {
                    SectionHolder holder = null;
                    // Section rows show only the title kept for their position.
                    if (res == null)
                    {
                        holder = new SectionHolder();
                        res = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder.sectionTitle = (TextView) res.findViewById(R.id.section_title);
                        holder.sectionTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                        res.setTag(holder);
                    }
                    holder = (SectionHolder) res.getTag();
                    // setSecondTitle must have been called before any section row is shown.
                    holder.sectionTitle.setText(StringUtils.nullToEmpty(secondTitles.get(position)));
                }
                break;
            }
            return res;
        }

    }

    /**
     * Keeps one row's scroller at the header's scroll position by smooth-scrolling it to the same
     * two values on every header scroll.
     */
    class ColumnScrollSync implements MyHScrollView.ScrollListener
    {
        MyHScrollView headerView;

        public ColumnScrollSync(MyHScrollView headerView)
        {
            this.headerView = headerView;
        }

        @Override
        public void onScrolled(int v1, int v2, int oldv1, int oldv2)
        {
            headerView.smoothScrollTo(v1, v2);
        }
    }

    /**
     * Installed by renderTable only for multi-table sheets; it rewrites the header texts when the
     * top row changes.
     */
    public class ScrollListener implements AbsListView.OnScrollListener
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Only acts after layoutFinished is set; a section row at the top means the row after
            // it holds the column texts for the next group.
            ReportData.ReportSheet.ReportSheetRow item = (ReportData.ReportSheet.ReportSheetRow) adapter.getItem(firstVisibleItem);
            if (item.isSecondHead() && layoutFinished)
            {
                List<String> columns = ((ReportData.ReportSheet.ReportSheetRow) adapter.getItem(firstVisibleItem + 1)).getColumns();
                int cellCounts = headContainer.getChildCount();
                titleText.setText(columns.get(0));
                // The external label takes the title keyed by the section row's position.
                if (null != titleView) titleView.setText(secondTitles.get(firstVisibleItem));

                // 更新标题列表
                updateHeaders(columns, cellCounts);

            }
            // 回到首项时恢复第一组标题
            if (firstVisibleItem == 0 && layoutFinished && data !=null)
            {
                // Back at the first item the original header list is used again, with its first
                // entry on the fixed title.
                List headers = data.getHeaders();
                String title = (String) headers.get(0);
                titleText.setText(title);
                int cellCount = headContainer.getChildCount();
                // The key -1 holds the title of the first group.
                if (titleView != null) titleView.setText(secondTitles.get(-1));
                updateHeaders(headers, cellCount);
            }
        }

        /**
         * Starts reading texts at index 1, since index 0 belongs to the fixed title cell; for
         * example with three header children, texts 1 to 3 are written to them.
         */
        private void updateHeaders(List<String> headers, int index)
        {
            for (int i = 0, k = 1; i < index; i++)
            {
                View child = headContainer.getChildAt(i);
                if (child instanceof TextView)
                {
                    String header = headers.get(k++);
                    ((TextView)child).setText(header);
                }
            }
        }
    }

    /**
     * Feeds every touch on the header or the list to the header scroller, so a drag anywhere moves
     * the header and, through ColumnScrollSync, every row.
     */
    class TouchDispatcher implements View.OnTouchListener
    {

        private OnTouchListener delegate;

        public void setDelegate(OnTouchListener delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // The delegate's result is ignored; it only watches the gesture.
            if (delegate != null) delegate.onTouch(v, event);
            event.setEdgeFlags(MotionEvent.EDGE_TOP);
            headerScroll.onTouchEvent(event);
            // Returning false lets the touched view still handle the event itself, so the list
            // keeps scrolling vertically.
            return false;
        }
    }

    /**
     * True once the finish callback has run; ScrollListener does nothing until then.
     */
    private boolean layoutFinished;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth gives the width from the last layout, not this pass, so it is 0 on the first
        // measure.
        viewWidth = getWidth();
        halfWidth = viewWidth / 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // An outside listener can consume any touch before it reaches the header or the list.
        if (touchListener != null && touchListener.onTouch(SpreadSheet.this, ev))
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * Works apart from setOnTouchListener: it is checked inside dispatchTouchEvent.
     */
    public void setOntouchListener(OnTouchListener listener)
    {
        this.touchListener = listener;
    }
}
