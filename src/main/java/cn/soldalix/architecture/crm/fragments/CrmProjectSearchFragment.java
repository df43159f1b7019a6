/*
 * Runs a CRM project search screen: a message list from the shared search base, topped by a row of
 * category filter chips and a sideways-scrolling report table built view by view from a ReportData
 * reply. onActivityCreated sets up style values and a receiver, then loadData sends the category
 * request, the first message page request and, 800 ms later, the table request. onResponse routes
 * each reply by request id: the category reply fills categories2, and each table reply builds the
 * chip header once from those categories, then measures and renders the table. Tapping a chip or a
 * clickable table row changes currentMessage2 and reloads the first message page.
 */
package cn.soldalix.architecture.crm.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.crm.contract.SearchCrmHistoryMessageFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SummarySwitchAdapter;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.ScreenUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also serves as the chip listener, so chip taps arrive in onSwitchSelected.
 */
@FragmentName(value = "SearchCrmProjectFragment")
public class CrmProjectSearchFragment extends SearchMessageFragment implements SummarySwitchAdapter.OnSwitchSelectListener {

    /**
     * Created in onActivityCreated and unregistered in onDestroyView; its callback reloads cached
     * messages on code 120.
     */
    private MGReceiver receiver;
    /**
     * Chip adapter over filterItems, created the first time the chip header is built and reused if
     * it already exists.
     */
    protected SummarySwitchAdapter adapter4;
    /**
     * Chip entries: an "all" entry at index 0, then one entry per non-null category, appended only
     * while the chip header has not been added.
     */
    protected List<SelectableParam> filterItems = new ArrayList<>();

    /**
     * Stays 100 when the screen is opened from a project and becomes 110 otherwise; in this class
     * the difference only decides whether renderTable shows the history header.
     */
    protected Integer pageSize = 100;

    private Button titleRightButton;
    protected Context context;
    private HorizontalScrollView scrollView;

    /**
     * Sort state shown on the title button: false shows the ascending label, true the descending
     * one; onClick flips it.
     */
    private boolean descending;

    /**
     * Cell style values set in onActivityCreated and applied by createCell to every table cell.
     */
    private int horizontalPadding;
    private int verticalPadding;
    private int textColor;
    private int textSize;
    private LinearLayout.LayoutParams cellParams;
    /**
     * Recomputed by measureColumnWidth before each render; every cell is at least this wide, and
     * measured cells at most one and a half times it.
     */
    private int minCellWidth;
    /**
     * Category list from the request 1314 reply; null until that reply arrives, which leaves
     * buildCategories nothing to add.
     */
    private List<CategoryResp.Category> categories2;

    /**
     * Set once the chip header is in the list, so later table replies do not add it again.
     */
    private boolean headerAdded;
    private Resources resources;

    /**
     * Inflated once; its item view opens the history search, and renderTable shows it under the
     * table only when not opened from a project and showHistoryEntry is set.
     */
    private View historyView;

    /**
     * Posts the delayed table request from loadData.
     */
    private Handler handler4;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Requires an arguments bundle, since it is dereferenced directly; a missing flag reads as
        // false, which switches to the 110 page size below.
        boolean isFromProject = getArguments().getBoolean("is_from_project");
        resources = getResources();
        horizontalPadding = KeyboardUtils.dpToPx(getContext(), 6.0f);
        verticalPadding = KeyboardUtils.dpToPx(getContext(), 5f);
        textColor = resources.getColor(R.color.first_text_color);
        textSize = resources.getDimensionPixelSize(R.dimen.ts_28);
        cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title button comes from the inherited layout and sends clicks to onClick, where it
        // toggles the sort label; it starts hidden.
        titleRightButton = (Button) getView().findViewById(R.id.title_right_btn);
        titleRightButton.setOnClickListener(this);
        titleRightButton.setVisibility(View.GONE);

        // Inflated without a parent so it can be added as a list header later; its item view sends
        // clicks to onClick, which opens the history search with the current options and message
        // filter.
        historyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_crm_history, null);
        historyView.findViewById(R.id.item).setOnClickListener(this);

        // Matches the starting state, descending == false.
        titleRightButton.setText(getString(R.string.order_by_aes));
        if (!isFromProject) {
            pageSize = 110;
        }

        // Listens for code 120 with this fragment as owner; the callback skips all work once the
        // fragment is no longer added.
        receiver = new MGReceiver(this, 120, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int code) {
                if (!isAdded()) {
                    return;
                }
                switch (code) {

                    case 120:
                        reloadCachedMessages();
                        break;
                }
            }
        }, "is_from_project");

        // Runs only after the views and style values above exist, because the replies build views
        // from them.
        loadData();
    }


    /**
     * Handles the title button, clickable table rows (given the arrow id and their row as tag) and
     * the history entry; any other id goes to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            if (descending) {
                descending = false;
                titleRightButton.setText(getString(R.string.order_by_aes));
            } else {
                descending = true;
                titleRightButton.setText(getString(R.string.order_by_des));
            }
        } else if (id == R.id.arrow) {
            // Only clickable rows carry this id, and addRowGroup tags each of them with its row,
            // so the cast gets a row.
            setDataSource((ReportData.ReportSheet.ReportSheetRow) v.getTag());
        } else if (id == R.id.item) {
            startActivity(SearchCrmHistoryMessageFragment.createIntent(context, searchOptions, currentMessage2));
        } else {
            super.onClick(v);
        }
    }

    /**
     * Does nothing, so no page after the first is requested through this hook.
     */
    @Override
    protected void loadMore() {

    }

    /**
     * Appends a full-width horizontal line, one divider height tall, to a vertical container and
     * returns it.
     */
    @NonNull
    private View addDividerView(LinearLayout row0) {
        View v = new View(getActivity());
        v.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        row0.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.divider_height));
        return v;
    }


    /**
     * Builds one table cell with the shared style; every cell gets minCellWidth as its minimum, so
     * columns start out equally wide.
     */
    private TextView createCell(String title, boolean measure) {
        TextView cellItem = new TextView(getActivity());
        cellItem.setLayoutParams(cellParams);
        cellItem.setText(title);
        if (measure) {
            // Caps width so long text wraps; integer division rounds down, e.g. a 201 px minimum
            // gives 201 + 100 = 301 px.
            cellItem.setMaxWidth(minCellWidth + minCellWidth / 2);
        }
        cellItem.setMinWidth(minCellWidth);
        cellItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cellItem.setTextColor(textColor);
        cellItem.setGravity(Gravity.CENTER);
        cellItem.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return cellItem;
    }


    /**
     * Adds the right-arrow image with a 5 dp right margin; a hidden arrow is INVISIBLE rather than
     * GONE, so it still takes its width.
     */
    private void addArrowIcon(LinearLayout viewGroup, boolean show) {

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, ScreenUtils.dpToPx(context, 5), 0);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_right_arrow));
        if (!show) {
            imageView.setVisibility(View.INVISIBLE);
        }
        viewGroup.addView(imageView);
    }

    /**
     * Narrows the message query to the date range in a clicked row's params and reloads page 1. A
     * missing params object or key leaves that end null, which clears any date set earlier on
     * currentMessage2.
     */
    private void setDataSource(ReportData.ReportSheet.ReportSheetRow row) {
        String startTimeStamp = null, endTimeStamp = null;
        JsonObject paramJson = row.getParams();
        if (paramJson != null) {
            if (paramJson.has("startDate")) {
                startTimeStamp = paramJson.get("startDate").getAsString();
            }

            if (paramJson.has("endDate")) {
                endTimeStamp = paramJson.get("endDate").getAsString();
            }
        }

        currentMessage2.setStartDate(startTimeStamp);
        currentMessage2.setEndDate(endTimeStamp);

        resetResultState();
        showLoadingState();
        searchProgress.setVisibility(View.VISIBLE);
        pageIndex = 1;
        // The request handle is kept in messageCall; the reply reaches this fragment through
        // WeakRefResponseListener.
        messageCall = dataManager.loadMessages(currentMessage2, getUserId2(), pageIndex, getLoaderId(), getContentUri(), new WeakRefResponseListener(this));
    }

    /**
     * Builds one data row: a leading divider, then each cell followed by a divider, with the last
     * cell between two arrow slots. A row with no columns adds nothing.
     */
    private void addRowGroup(ReportData.ReportSheet.ReportSheetRow row, LinearLayout viewGroup, FrameLayout.LayoutParams sParams) {
        List<String> columns = row.getColumns();
        if (columns == null || columns.isEmpty()) {
            return;
        }
        LinearLayout row1 = new LinearLayout(getActivity());
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setLayoutParams(sParams);
        TextView cellItem;
        for (int i = 0; i < columns.size(); i++) {
            String title = columns.get(i);
            if (i == 0) {
                addDivider(row1);
            }
            cellItem = createCell(title, true);
            int columnSize = columns.size();
            // The left slot is always invisible and the right one shows only for clickable rows;
            // the header row uses the same two invisible slots, so its last column lines up with
            // these.
            if (i == columnSize - 1) {
                addArrowIcon(row1, false);
                row1.addView(cellItem);
                addArrowIcon(row1, row.isClickAble());
            } else {
                row1.addView(cellItem);
            }
            addDivider(row1);
        }
        // Only clickable rows get the arrow id, the row as tag and a click listener, which is how
        // onClick reaches setDataSource; other rows get the pressed color.
        if (row.isClickAble()) {
            row1.setId(R.id.arrow);
            row1.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
            row1.setOnClickListener(this);
            row1.setTag(row);
        } else {
            row1.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
        }
        viewGroup.addView(row1);
        // A full-width line under every row.
        addDividerView(viewGroup);
    }

    // The minimum cell width is the wider of the cells holding the longest text by bytes and by characters.
    private void measureColumnWidth(ReportData response) {
        ReportData.ReportSheet sheet = response.getTable();
        if (sheet == null) return;
        List<String> headColumns = sheet.getColumns();
        if (Utility.isEmpty(headColumns)) return;
        // If every text is empty, both titles stay null and the measured cells hold empty text, so
        // only padding counts.
        int maxBytes = 0;
        String maxBytesTitle = null;
        String maxDigitLengthTitle = null;
        int maxDigitLength = 0;
        // Byte length, under the default charset, and char length are tracked apart because the
        // longest by one need not be the longest by the other: under UTF-8 a 3-character Chinese
        // title is 9 bytes, while a 6-letter Latin one is 6.
        for (String title : headColumns) {
            byte[] bytes = title.getBytes();
            if (bytes.length > maxBytes) {
                maxBytes = bytes.length;
                maxBytesTitle = title;
            }
            int dgitlen = title.length();
            if (dgitlen > maxDigitLength) {
                maxDigitLength = dgitlen;
                maxDigitLengthTitle = title;
            }
        }
        List<ReportData.ReportSheet.ReportSheetRow> rows = sheet.getDatas();
        // A null or empty data list is replaced so the loop runs zero times; header titles alone
        // then set the width.
        if (Utility.isEmpty(rows)) {
            rows = Collections.emptyList();
        }
        for (ReportData.ReportSheet.ReportSheetRow row : rows) {
            List<String> columns = row.getColumns();
            // Rows without a column list are skipped here, as addRows does later.
            if (columns == null) {
                continue;
            }
            for (String columnItem : columns) {
                byte[] bytes = columnItem.getBytes();
                if (bytes.length > maxBytes) {
                    maxBytes = bytes.length;
                    maxBytesTitle = columnItem;
                }
                int dgitlen = columnItem.length();
                if (dgitlen > maxDigitLength) {
                    maxDigitLength = dgitlen;
                    maxDigitLengthTitle = columnItem;
                }
            }
        }

        // Each candidate is measured unconstrained (spec 0 is UNSPECIFIED) with padding and text
        // size applied; the wider result wins, e.g. 180 px and 210 px give 210 px.
        TextView test = createCell(maxBytesTitle, false);
        test.measure(0, 0);
        int testTextWidth = test.getMeasuredWidth();
        TextView test2 = createCell(maxDigitLengthTitle, false);
        test2.measure(0, 0);
        int testTextWidth2 = test2.getMeasuredWidth();
        minCellWidth = testTextWidth > testTextWidth2 ? testTextWidth : testTextWidth2;
    }

    /**
     * Adds one row view for each entry with at least one column; a null or empty list adds
     * nothing.
     */
    private void addRows(List<ReportData.ReportSheet.ReportSheetRow> rows, LinearLayout row0, FrameLayout.LayoutParams sParams) {
        if (rows == null || rows.isEmpty()) {
            return;
        }

        for (ReportData.ReportSheet.ReportSheetRow item : rows) {
            List<String> groups = item.getColumns();
            if (groups == null || groups.isEmpty()) {
                continue;
            }
            addRowGroup(item, row0, sParams);
        }

    }

    /**
     * Appends a vertical line, one divider height wide and as tall as the row, to a horizontal
     * row.
     */
    private void addDivider(LinearLayout row) {
        View v = new View(getActivity());
        v.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        row.addView(v, resources.getDimensionPixelOffset(R.dimen.divider_height), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Rebuilds the table header for a new report. The scroll view is made once and reused; on
     * later calls its old table and the two headers this method adds are removed first, so each
     * reply replaces the table rather than stacking another.
     */
    private void renderTable(ReportData response) {
        // One params object is shared by the table and every row built in this call, and by the
        // scroll view when it is first created; addHeaderRow changes its gravity.
        FrameLayout.LayoutParams sWrapParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (scrollView == null) {
            scrollView = new HorizontalScrollView(getActivity());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setLayoutParams(sWrapParams);
            scrollView.setForegroundGravity(Gravity.CENTER);
        } else {
            scrollView.removeAllViews();
            getListView().removeHeaderView(scrollView);
            getListView().removeHeaderView(historyView);
        }

        ReportData.ReportSheet sheet = response.getTable();
        // A reply without a sheet returns here after the old headers were removed, so no table is
        // shown.
        if (sheet == null) return;
        List<String> headColumns = sheet.getColumns();

        LinearLayout table = new LinearLayout(getActivity());
        table.setOrientation(LinearLayout.VERTICAL);
        table.setBackgroundColor(resources.getColor(R.color.white));
        table.setLayoutParams(sWrapParams);
        scrollView.addView(table);

        // Header row, then data rows, then a 10 dp spacer, stacked in the vertical table.
        addHeaderRow(headColumns, table, sWrapParams);

        List<ReportData.ReportSheet.ReportSheetRow> rows = sheet.getDatas();
        addRows(rows, table, sWrapParams);

        table.addView(inflateRecycleView());

        // Headers are appended in order, so the chip header added before the first render stays
        // above the table.
        getListView().addHeaderView(scrollView);

        // pageSize != 100 holds only when the screen was not opened from a project; pageSize is an
        // Integer and is unboxed for this comparison.
        if (showHistoryEntry && pageSize != 100) {
            getListView().addHeaderView(historyView);
        }
    }

    /**
     * Builds the header row like a data row, but with both arrow slots invisible and the pressed
     * background, and framed by full-width lines above and below. An empty header list adds
     * nothing and leaves the gravity unchanged.
     */
    private void addHeaderRow(List<String> columns, LinearLayout viewGroup, FrameLayout.LayoutParams sParams) {
        if (columns == null || columns.isEmpty()) {
            return;
        }
        addDividerView(viewGroup);

        LinearLayout row1 = new LinearLayout(getActivity());
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setLayoutParams(sParams);
        TextView cellItem;
        for (int i = 0; i < columns.size(); i++) {
            String title = columns.get(i);
            if (i == 0) {
                addDivider(row1);
            }
            cellItem = createCell(title, true);
            int columnSize = columns.size();

            if (i == columnSize - 1) {
                addArrowIcon(row1, false);
                row1.addView(cellItem);
                addArrowIcon(row1, false);
            } else {
                row1.addView(cellItem);
            }

            row1.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
            addDivider(row1);
        }
        // Center the table when it is narrower than the screen.
        row1.measure(0, 0);
        // sParams is the object renderTable set on the table, so the gravity chosen here is the
        // table's: a 900 px row on a 1080 px wide screen is centered, while a 1200 px row gets
        // NO_GRAVITY.
        if (row1.getMeasuredWidth() < KeyboardUtils.getScreenWidth(context)) {
            sParams.gravity = Gravity.CENTER;
        } else {
            sParams.gravity = Gravity.NO_GRAVITY;
        }
        viewGroup.addView(row1);
        addDividerView(viewGroup);
    }

    @NonNull
    private View inflateRecycleView() {
        View bottomNone = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(context, 10));
        bottomNone.setLayoutParams(params);
        bottomNone.setBackgroundColor(getResources().getColor(R.color.bg_content));
        return bottomNone;
    }

    /**
     * Adds the chip header: a centered horizontal RecyclerView over filterItems with 10 dp
     * padding. While filterItems is empty nothing happens and headerAdded stays false, so the next
     * table reply tries again.
     */
    private void addNotifyEntryHeader() {
        if (!Utility.isEmpty(filterItems)) {
            LinearLayout header = new LinearLayout(this.context);
            header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            header.setGravity(Gravity.CENTER_HORIZONTAL);
            RecyclerView recyclerView = new RecyclerView(this.context);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            int pad = ScreenUtils.dpToPx(this.context, 10);
            recyclerView.setPadding(pad, pad, pad, pad);
            recyclerView.setHorizontalScrollBarEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            if (adapter4 == null) {
                adapter4 = new SummarySwitchAdapter(this.filterItems, getActivity());
            }
            recyclerView.setAdapter(adapter4);
            adapter4.setListener(this);

            header.addView(recyclerView);
            getListView().addHeaderView(header);
            headerAdded = true;
        }
    }

    /**
     * Shows the loading state, then requests the category list of type "166", page 1 of messages
     * for currentMessage2 and, after 800 ms, the project record table.
     */
    protected void loadData() {
        resetResultState();
        showLoadingState();
        searchProgress.setVisibility(View.VISIBLE);

        CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        categoryLogic.requestCategoryByType(getUserId2(), groupId, "166", new WeakRefResponseListener(this));

        pageIndex = 1;
        messageCall = dataManager.loadMessages(currentMessage2, getUserId2(), pageIndex, getLoaderId(), getContentUri(), new WeakRefResponseListener(this));

        handler4 = new Handler();
        // The delayed task checks isAdded first, because the fragment may have been removed during
        // the 800 ms.
        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                SummaryManager summaryManager = new SummaryManager(getActivity().getApplicationContext());
                summaryManager.requestDetailTableWithTemplate(groupId, "1046", "projectRecord", getUserId2(), searchOptions.getType(), new WeakRefResponseListener(CrmProjectSearchFragment.this));
            }
        }, 800);

    }

    /**
     * Turns categories2 into chips: categories [A, B] give [all (queryType null, postion -1,
     * selected), A (A's sort, 0), B (B's sort, 1)]. postion keeps the index in categories2, so a
     * null category leaves a gap in those numbers. A null or empty list adds nothing, not even the
     * all entry.
     */
    protected void buildCategories() {
        if (!Utility.isEmpty(categories2)) {
            SelectableParam item;
            for (int index = 0; index < categories2.size(); index++) {
                CategoryResp.Category category = categories2.get(index);
                if (category != null) {
                    item = new SelectableParam();
                    item.queryType = category.getSort();
                    item.setName(category.getName());
                    item.postion = index;
                    filterItems.add(item);
                }
            }
            item = new SelectableParam();
            item.queryType = null;
            item.setName(getString(R.string.all));
            item.postion = -1;
            item.setSelected(true);
            filterItems.add(0, item);
        }
    }

    /**
     * Routes replies by request id: 1314 is the category list and 10501 the report table; any
     * other id goes to the base class.
     */
    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1314:
                CategoryResp data = (CategoryResp) response.getData();
                // On a failed category reply the error is shown and categories2 keeps its old
                // value.
                if (data != null && data.getCode() == 1) {
                    categories2 = data.getCategories();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                break;
            case 10501:
                // Chips come from whatever categories2 holds at this point; if the category reply
                // has not arrived yet, nothing is added and headerAdded stays false, so a later
                // table reply retries.
                if (!headerAdded) {
                    buildCategories();
                    addNotifyEntryHeader();
                }
                ReportData reportData = (ReportData) response.getData();
                // Widths are measured before rendering because createCell reads minCellWidth; a
                // failed reply leaves the current table in place.
                if (reportData != null && reportData.getCode() == 1) {
                    measureColumnWidth(reportData);
                    renderTable(reportData);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    /**
     * Hides the footer view for every result.
     */
    @Override
    protected void bindFooterView(ArrayList<Message2> result, View clickView) {
        clickView.setVisibility(View.GONE);
    }

    @Override
    protected boolean applySearchText(String key) {
        return false;
    }

    /**
     * Left empty; this class adds its own list headers in addNotifyEntryHeader and renderTable.
     */
    @Override
    protected void setupListHeader() {

    }

    /**
     * Builds the group message loader in search mode, seeded with the current messages and
     * reporting results, state and progress back to this fragment.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader3.SpecialGroupMessageLoader loader = new MessageListLoader3.SpecialGroupMessageLoader(getActivity(),
                schoolId, groupId, getUserId2(), isNormalType(),
                isFooterEnabled(), shouldFetchReadState(), shouldFetchCounts(), getContentUri());
        loader.setMessages(getMessages());
        loader.setResultListener(this);
        loader.setStateListener(this);
        loader.setProgressListener(this);
        loader.setGroupMode(getGroupMode());
        loader.setSearchMode(true);
        loader.setExcludedTypes(getExcludedTypes());
        return loader;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated.
        super.onDestroyView();
        receiver.unregister();
    }

    /**
     * Marks the tapped chip, switches currentMessage2 to message type "108501" filtered on the
     * "type" key with that chip's queryType, and reloads page 1.
     */
    @Override
    public void onSwitchSelected(View v, int position, List<SelectableParam> params) {
        adapter4.setSelectedIndex(position);
        SelectableParam param = params.get(position);
        currentMessage2.setMsgType("108501");
        // An empty queryType, as with the "all" item, clears the previous query type set on
        // currentMessage2.
        if (!StringUtils.isEmpty(param.queryType)) {
            ((BaseData) currentMessage2).setQueryType(param.queryType);
        } else {
            ((BaseData) currentMessage2).setQueryType(null);
        }
        currentMessage2.setQueryKey("type");
        resetResultState();
        showLoadingState();
        searchProgress.setVisibility(View.VISIBLE);
        pageIndex = 1;
        messageCall = dataManager.loadMessages(currentMessage2, getUserId2(), pageIndex, getLoaderId(), getContentUri(), new WeakRefResponseListener(this));
    }
}
