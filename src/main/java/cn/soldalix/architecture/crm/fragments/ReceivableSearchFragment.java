/*
 * Shows a receivable report as a sideways-scrolling table, placed as a header of the inherited
 * search list. onViewCreated prepares the cell style values, then onActivityCreated requests the
 * report with the extension "receivableReport". A reply with request id 10509 and code 1 is
 * measured and rendered into a fresh table, and other ids go to the base class. Each render
 * replaces the earlier table header; rows are plain and cannot be clicked.
 */
package cn.soldalix.architecture.crm.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ScreenUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName(value = "SearchReceivableFragment")
public class ReceivableSearchFragment extends SearchMessageFragment {

    /**
     * The table currently shown as a list header; replaced on every render.
     */
    private HorizontalScrollView scrollView;

    /**
     * Cell style values from onViewCreated, applied by createCell; horizontal padding here is 8
     * dp.
     */
    private int horizontalPadding;
    private int verticalPadding;
    private int textColor;
    private int textSize;
    private LinearLayout.LayoutParams cellParams;
    /**
     * Set by measureColumnWidth before each render; createCell uses it as each cell's minimum
     * width.
     */
    private int minCellWidth;

    private Context context;
    private Resources resources;

    /**
     * Builds an intent that opens this fragment through NormalActivity, with the search options
     * stored as JSON under "options".
     */
    public static Intent createIntent(Context context, SearchMessageFragment.SearchOptions options) {
        Intent intent = NormalActivity.createFragmentIntent(context, ReceivableSearchFragment.class);
        intent.putExtra("options", options.toJson());
        return intent;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        resetResultState();
        // onViewCreated has already run by this point in the fragment lifecycle, so the style
        // values exist before the reply builds cells.
        HashMap<String, String> params = new HashMap<>();
        params.put("extension", "receivableReport");
        SummaryManager summaryManager = new SummaryManager(getActivity().getApplicationContext());
        summaryManager.requestEvaluationChart(groupId, "1046", params, new WeakRefResponseListener(this));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, so these values are ready before the report request goes
        // out.
        resources = getResources();
        horizontalPadding = KeyboardUtils.dpToPx(getContext(), 8.0f);
        verticalPadding = KeyboardUtils.dpToPx(getContext(), 5f);
        textColor = resources.getColor(R.color.first_text_color);
        textSize = resources.getDimensionPixelSize(R.dimen.ts_28);
        cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @NonNull
    private View addDividerView(LinearLayout row0) {
        View v = new View(getActivity());
        v.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        row0.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.divider_height));
        return v;
    }


    /**
     * Builds one styled cell; measure true caps its width at minCellWidth + minCellWidth / 2, e.g.
     * a 150 px minimum gives a 225 px cap, so longer text wraps.
     */
    private TextView createCell(String title, boolean measure) {
        TextView cellItem = new TextView(getActivity());
        cellItem.setLayoutParams(cellParams);
        cellItem.setText(title);
        if (measure) {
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
     * Builds one data row: a leading divider, then each cell followed by a vertical divider, and a
     * full-width line under the row. A row with no columns adds nothing, and every row gets the
     * normal background.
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
            if (i == columnSize - 1) {
                row1.addView(cellItem);
            } else {
                row1.addView(cellItem);
            }
            addDivider(row1);
        }
        row1.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
        viewGroup.addView(row1);
        addDividerView(viewGroup);
    }

    // The minimum cell width is the wider of the cells holding the longest text by bytes and by characters.
    private void measureColumnWidth(ReportData response) {
        ReportData.ReportSheet sheet = response.getTable();
        if (sheet == null) return;
        List<String> headColumns = sheet.getColumns();
        if (Utility.isEmpty(headColumns)) return;
        int maxBytes = 0;
        String maxBytesTitle = null;
        String maxDigitLengthTitle = null;
        int maxDigitLength = 0;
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
        // A null or empty data list falls back to an empty list, so header titles alone then set
        // the width.
        List<ReportData.ReportSheet.ReportSheetRow> rows = sheet.getDatas();
        if (Utility.isEmpty(rows)) {
            rows = Collections.emptyList();
        }
        for (ReportData.ReportSheet.ReportSheetRow row : rows) {
            List<String> columns = row.getColumns();
            // Rows without a column list are skipped.
            if (columns == null) continue;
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

        // Each candidate is measured unconstrained (spec 0 is UNSPECIFIED) with padding included;
        // the wider width wins, e.g. 180 px and 210 px give 210 px.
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
     * Builds the table for a reply and appends it as the last list header; all rows share
     * sWrapParams.
     */
    private void renderTable(ReportData response) {
        FrameLayout.LayoutParams sWrapParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An existing scroll view is dropped from the list header and replaced by a new one.
        if (scrollView != null) {
            getListView().removeHeaderView(scrollView);
            scrollView = null;
        }
        if (scrollView == null) {
            scrollView = new HorizontalScrollView(getActivity());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setLayoutParams(sWrapParams);
            scrollView.setForegroundGravity(Gravity.CENTER);
        }

        ReportData.ReportSheet sheet = response.getTable();
        // A reply without a sheet returns after the old header was removed, so no table is shown.
        if (sheet == null) return;
        List<String> headColumns = sheet.getColumns();

        LinearLayout table = new LinearLayout(getActivity());
        table.setOrientation(LinearLayout.VERTICAL);
        table.setBackgroundColor(resources.getColor(R.color.white));
        table.setLayoutParams(sWrapParams);
        scrollView.addView(table);

        // Header row, then data rows, then the spacer, stacked in the vertical table.
        addHeaderRow(headColumns, table, sWrapParams);

        List<ReportData.ReportSheet.ReportSheetRow> rows = sheet.getDatas();
        addRows(rows, table, sWrapParams);

        // Adds the 10 dp bottom spacer.
        table.addView(createBottomSpacer());
        getListView().addHeaderView(scrollView);
    }

    /**
     * Builds the header row with the pressed background, framed by full-width lines above and
     * below; it sets no gravity, and an empty header list adds nothing.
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
                row1.addView(cellItem);
            } else {
                row1.addView(cellItem);
            }
            row1.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
            addDivider(row1);
        }
        viewGroup.addView(row1);
        addDividerView(viewGroup);
    }

    @NonNull
    private View createBottomSpacer() {
        View bottomNone = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(context, 10));
        bottomNone.setLayoutParams(params);
        bottomNone.setBackgroundColor(getResources().getColor(R.color.bg_content));
        return bottomNone;
    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 10509:
                ReportData reportData = (ReportData) response.getData();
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
     * Left empty, so no views are set up through this hook.
     */
    protected void initViews() {

    }
}
