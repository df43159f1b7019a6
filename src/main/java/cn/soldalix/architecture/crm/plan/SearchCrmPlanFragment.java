/*
 * Shows the matching plan records as a scrollable table above the inherited message list.
 * onViewCreated prepares text size, colours, padding and the history entry view, and
 * onActivityCreated requests the table for the search keyword. For request id 10501,
 * handleResponse first measures one common column width and then builds the table. The table is a
 * HorizontalScrollView holding a vertical LinearLayout of header and data rows, added as a list
 * header and replaced on each new response. The notify dialog, the dismiss dialog and the footer
 * inherited from the base search fragment are suppressed.
 */
package cn.soldalix.architecture.crm.plan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ScreenUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 计划记录搜索页面
 */
@FragmentName(value = "SearchCrmPlanFragment")
public class SearchCrmPlanFragment extends SearchMessageFragment {
    /**
     * Set in onActivityCreated and used as the context for the spacer view and the screen width
     * check, so table building relies on it being set first.
     */
    private Context activity;
    /**
     * Created once and reused; later tables clear its children and re-add it as a list header.
     */
    private HorizontalScrollView scrollView;
    private View historyView;
    /**
     * Cell text size in pixels, applied with COMPLEX_UNIT_PX.
     */
    private int textSize;
    private int textColor;
    private int paddingH;
    private int paddingV;
    private LinearLayout.LayoutParams cellParams;
    /**
     * Widest natural width among the header and data texts, set by measureColumnWidth; every cell
     * uses it as its minimum width, and data cells also use it as the base for their maximum.
     */
    private int columnWidth;
    private Resources resources;

    /**
     * 创建intent
     *
     * @param context 上下文
     * @param options 搜索选项
     * @return 计划记录搜索页面的 intent
     */
    public static Intent createIntent(Context context, SearchMessageFragment.SearchOptions options) {
        // The search options travel as JSON in the "options" extra.
        return NormalActivity.createFragmentIntent(context, SearchCrmPlanFragment.class).putExtra("options", options.toJson());
    }

    @Override
    protected void showNotifyDialog() {
        //隐藏通知
    }

    /**
     * Returns false for any group number.
     */
    protected boolean showDismissDialog(String groupNumber) {
        return false;
    }

    @NonNull
    private View addRowDivider(LinearLayout container) {
        // Full-width horizontal line (width -1, match parent) whose height is the divider_height
        // dimension.
        View div = new View(getActivity());
        div.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        container.addView(div, -1, resources.getDimensionPixelOffset(R.dimen.divider_height));
        return div;
    }

    /**
     * With calcMin, the width is capped at one and a half column widths, so columnWidth 200 px
     * gives max 300 and min 200, and long values wrap instead of widening the row. The min width
     * is the current columnWidth, which during measurement still holds the earlier value (0 on the
     * first response).
     */
    private TextView createCellView(String value, boolean calcMin) {
        TextView cell = new TextView(getActivity());
        cell.setLayoutParams(cellParams);
        cell.setText(value);
        if(calcMin) {
            int d = columnWidth/2;
            cell.setMaxWidth(columnWidth + d);
        }
        cell.setMinWidth(columnWidth);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cell.setTextColor(textColor);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(paddingH, paddingV, paddingH, paddingV);
        return cell;
    }

    /**
     * 测量列宽
     */
    private void measureColumnWidth(ReportData data) {
        // A sheet without header columns leaves columnWidth unchanged; data rows are scanned only
        // when the header is non-empty.
        ReportData.ReportSheet sheet = data.getSheet();
        if(sheet != null) {
            int max = 0;
            String maxLabel = null;
            String longestLabel = null;
            int longest = 0;

            List<String> header = sheet.getColumns();
            if (!Utility.isEmpty(header)) {
                // Two candidates are tracked: the text with the most bytes and the text with the
                // most characters. "金额合计" is 4 characters but 12 UTF-8 bytes, while "Remarks1" is
                // 8 of each, so each wins one count; both are measured and the wider rendering is
                // kept.
                for (String label : header) {
                    byte[] bytes = label.getBytes();
                    if (bytes.length > max) {
                        max = bytes.length;
                        maxLabel = label;
                    }
                    int l = label.length();
                    if (l > longest) {
                        longest = l;
                        longestLabel = label;
                    }
                }

                List<ReportData.ReportSheet.ReportSheetRow> rows = sheet.getDatas();
                // If the header has columns but there are no rows, only the header columns are
                // measured.
                if (Utility.isEmpty(rows)) {
                    rows = Collections.emptyList();
                }

                for (ReportData.ReportSheet.ReportSheetRow row : rows) {
                    List<String> columns = row.getColumns();
                    // Rows without a column list are skipped.
                    if (columns == null) continue;
                    for (String column : columns) {
                        byte[] bytes2 = column.getBytes();
                        if (bytes2.length > max) {
                            max = bytes2.length;
                            maxLabel = column;
                        }
                        int l = column.length();
                        if (l > longest) {
                            longest = l;
                            longestLabel = column;
                        }
                    }
                }

                // measure(0, 0) passes an unspecified size spec, so each cell reports its natural
                // width, though never less than its min width.
                TextView maxCell = createCellView(maxLabel, false);
                maxCell.measure(0, 0);
                int mxw = maxCell.getMeasuredWidth();
                TextView longesetCell = createCellView(longestLabel, false);
                longesetCell.measure(0, 0);
                int lgw = longesetCell.getMeasuredWidth();
                columnWidth = mxw > lgw ? mxw : lgw;
            }
        }
    }

    /**
     * Vertical line: its width is the divider_height dimension and its height matches the parent
     * (-1).
     */
    private void addColumnDivider(LinearLayout container) {
        View div = new View(getActivity());
        div.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        container.addView(div, resources.getDimensionPixelOffset(R.dimen.divider_height), - 1);
    }

    /**
     * Rows whose column list is null or empty are left out entirely, without a row divider either.
     */
    private void addRows(List<ReportData.ReportSheet.ReportSheetRow> rows
            ,LinearLayout container, FrameLayout.LayoutParams lp) {
        if(rows != null && !rows.isEmpty()) {
            for (ReportData.ReportSheet.ReportSheetRow row : rows) {
                List<String> columns = row.getColumns();
                if(columns != null && !columns.isEmpty()) {
                    addRow(row, container, lp);
                }
            }
        }
    }

    private void addRow(ReportData.ReportSheet.ReportSheetRow row, LinearLayout container
            , FrameLayout.LayoutParams lp) {
        List<String> columns = row.getColumns();
        if(columns != null && !columns.isEmpty()) {
            LinearLayout rowContainer = new LinearLayout(getActivity());
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainer.setLayoutParams(lp);

            // A divider goes before the first cell and after every cell, so n columns give n + 1
            // vertical lines; 3 cells produce |a|b|c|.
            for(int i = 0; i < columns.size(); i++) {
                String column = columns.get(i);
                if(i == 0) {
                    addColumnDivider(rowContainer);
                }
                TextView cell = createCellView(column, true);
                rowContainer.addView(cell);
                addColumnDivider(rowContainer);
            }
            // Clickable rows get the arrow id, the row itself as tag and this fragment as
            // listener; onClick passes that id on to super.onClick. Non-clickable rows use the
            // pressed colour.
            if(row.isClickAble()){
                rowContainer.setId(R.id.arrow);
                rowContainer.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
                rowContainer.setOnClickListener(this);
                rowContainer.setTag(row);
            }else {
                rowContainer.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
            }
            container.addView(rowContainer);
            addRowDivider(container);
        }
    }

    @NonNull
    private View addNotifyEntryHeader() {
        //表格下方的间隔 view
        View top = new View(activity);
        // 10 dp tall, full width, in the content background colour.
        top.setLayoutParams(new ViewGroup.LayoutParams(-1, ScreenUtils.dpToPx(activity, 10)));
        top.setBackgroundColor(getResources().getColor(R.color.bg_content));
        return top;
    }

    private void addHeaderRow(List<String> header, LinearLayout container
            , FrameLayout.LayoutParams lp) {
        // A null or empty header adds nothing, not even the surrounding row dividers.
        if(header != null && !header.isEmpty()) {
            addRowDivider(container);
            LinearLayout headerRow = new LinearLayout(getActivity());
            headerRow.setOrientation(LinearLayout.HORIZONTAL);
            headerRow.setLayoutParams(lp);

            for(int i = 0; i < header.size(); i++) {
                String label = header.get(i);
                if(i == 0) {
                    addColumnDivider(headerRow);
                }
                TextView cell = createCellView(label, true);
                headerRow.addView(cell);
                headerRow.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
                addColumnDivider(headerRow);
            }
            // The header's natural width sets the gravity written into lp. A 600 px header on a
            // 1080 px screen is centred, while a header at least as wide as the screen gets
            // gravity 0 and scrolls from the left.
            headerRow.measure(0, 0);
            if(headerRow.getMeasuredWidth() < KeyboardUtils.getScreenWidth(activity)) {
                lp.gravity = Gravity.CENTER;
            } else {
                lp.gravity = 0;
            }
            container.addView(headerRow);

            addRowDivider(container);
        }
    }

    private void buildTable(ReportData data) {
        // One lp object (match parent width, wrap content height) is passed to the scroll view,
        // the container, the header and the rows, and addHeaderRow changes its gravity.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        if(scrollView == null) {
            scrollView = new HorizontalScrollView(getActivity());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setLayoutParams(lp);
            scrollView.setForegroundGravity(Gravity.CENTER);
        } else {
            // On a later response, the old table and both list headers are removed first so they
            // aren't added twice; if the new sheet is null, nothing is re-added.
            scrollView.removeAllViews();
            getListView().removeHeaderView(scrollView);
            getListView().removeHeaderView(historyView);
        }

        ReportData.ReportSheet sheet = data.getSheet();
        if(sheet != null) {
            List<String> header = sheet.getColumns();
            LinearLayout container = new LinearLayout(getActivity());
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(resources.getColor(R.color.white));
            container.setLayoutParams(lp);
            scrollView.addView(container);

            // The header goes in before the data rows, so its gravity is already set on lp when
            // those rows take it.
            addHeaderRow(header, container, lp);

            List<ReportData.ReportSheet.ReportSheetRow> rows = sheet.getDatas();
            addRows(rows, container, lp);

            container.addView(addNotifyEntryHeader());
            getListView().addHeaderView(scrollView);
            // The history entry is added after the table, so it sits below it, and only when
            // showHistoryEntry is set.
            if(showHistoryEntry) {
                getListView().addHeaderView(historyView);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sizes and colours are read here, before any response can call createCellView.
        resources = getResources();
        paddingH = KeyboardUtils.dpToPx(getContext(), 6f);
        paddingV = KeyboardUtils.dpToPx(getContext(), 5f);
        textColor = resources.getColor(R.color.first_text_color);
        textSize = resources.getDimensionPixelSize(R.dimen.ts_28);
        cellParams = new LinearLayout.LayoutParams(-2, -2);

        // Inflated without a parent and kept for buildTable; its inner item view is what onClick
        // recognises by R.id.item.
        historyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_crm_history, null);
        historyView.findViewById(R.id.item).setOnClickListener(this);
    }

    @Override
    protected void handleResponse(Response r) {
        // A null body or a code other than 1 is reported as an error. Measuring must come before
        // building, because every cell created in buildTable reads columnWidth.
        switch (r.getRequestInfo().getRequestId()) {
            case 10501:
                ReportData data = (ReportData) r.getData();
                if(data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), r, 0);
                } else {
                    measureColumnWidth(data);
                    buildTable(data);
                }
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before the request so the table code can use it.
        activity = getActivity();
        initHandler();

        // Requests the table with "1046" and "planRecord", filtered by the keyword from
        // searchOptions, with this fragment wrapped in a WeakRefResponseListener.
        new SummaryManager(getActivity().getApplicationContext()).
                requestDetailTableWithTemplate(groupNumber, "1046"
                        , "planRecord", getUserId2(), searchOptions.getKeyword()
                , new WeakRefResponseListener(this));
    }

    @Override
    protected void bindFooterView(ArrayList<Message2> datas, View footer) {
        //gone footer view
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            // The history entry changes the searchOptions object itself (type 2, file code "1093",
            // filter column "type") and opens a message search with it. Any other click, including
            // clickable table rows, goes to the base class.
            SearchMessageFragment.SearchOptions options = searchOptions;
            options.setSearchType(2);
            options.setFileCode("1093");
            options.setFilterColumn("type");
            startActivity(SearchMessage.createIntentWithOptions(getActivity(),options));
        }else {
            super.onClick(v);
        }
    }
}
