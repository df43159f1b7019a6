/*
 * Shows a report as a table placed at the top of the list, inside a horizontal scroller.
 * onActivityCreated sends a summary request with an "extension" parameter, and handleResponse
 * receives the reply under request id 10509. On success it first measures one shared column width
 * from the longest strings, then builds the header: a scroller holding a vertical layout with a
 * header row, data rows, dividers and a spacer. onViewCreated fills the resources, padding, text
 * style and cell layout params that createCell and the divider helpers read. columnWidth is
 * written by measureColumnWidth and read by createCell, so measuring must come before building.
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

@FragmentName(value = "SearchRenewalFragment")
public class SearchRenewalFragment extends SearchMessageFragment {

    /**
     * Width in pixels of the widest measured cell. It is zero until measureColumnWidth runs. Every
     * cell uses it as its minimum width, and measured cells use one and a half times it as their
     * maximum.
     */
    private int columnWidth;
    /**
     * Holds the table currently added as a list header, so that the next build can remove it.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout.LayoutParams cellLayoutParams;
    /**
     * This field and the style fields below are set in onViewCreated. createCell and the divider
     * helpers read them, so they must not run before it.
     */
    private Resources resources;
    private int cellPaddingHorizontal;
    private int cellPaddingVertical;
    private int textSize;
    private int textColor;
    /**
     * Set in onActivityCreated and used to build the spacer view.
     */
    private Context context;

    /**
     * Serialises the options to JSON and passes them under the "options" extra.
     */
    public static Intent newIntent(Context context, SearchOptions options) {
        return NormalActivity.createFragmentIntent(context, SearchRenewalFragment.class).putExtra("options", options.toJson());
    }

    /**
     * Adds a full-width line whose height is the divider_height dimension.
     */
    @NonNull
    private View addHorizontalDivider(LinearLayout linearLayout) {
        View view = new View(getActivity());
        view.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        linearLayout.addView(view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelOffset(R.dimen.divider_height)
        );

        return view;
    }

    /**
     * Builds one horizontal strip per row, with a vertical divider before the first cell and after
     * each cell, so n cells give n+1 dividers. For example, 3 cells give divider, cell, divider,
     * cell, divider, cell, divider. A horizontal divider goes under the strip, and a null or empty
     * cell list adds nothing.
     */
    private void addRowCells(ReportData.ReportSheet.ReportSheetRow item, LinearLayout linearLayout,  FrameLayout.LayoutParams cellWrapLayoutParams) {
        List<String> cells = item.getColumns();
        if (cells == null || cells.isEmpty()) {
            return;
        }

        LinearLayout cellWrap = new LinearLayout(getActivity());
        cellWrap.setOrientation(LinearLayout.HORIZONTAL);
        cellWrap.setLayoutParams(cellWrapLayoutParams);
        for (int i = 0; i < cells.size(); i++) {
            String mi = cells.get(i);
            if (i == 0) {
                addVerticalDivider(cellWrap);
            }
            TextView tv = createCell(mi, true);

            if (i == cells.size() - 1) {
                cellWrap.addView(tv);
            } else {
                cellWrap.addView(tv);
            }
            addVerticalDivider(cellWrap);
        }
        // Data rows use the normal item colour, while the header row uses the pressed colour.
        cellWrap.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
        // add cell rows
        linearLayout.addView(cellWrap);
        addHorizontalDivider(linearLayout);
    }

    /**
     * Every cell gets columnWidth as its minimum width so the columns line up. With measured set,
     * the maximum is 1.5 times that width, e.g. 200 gives 300, and longer text wraps. Passing
     * false is only for measuring, so the text is not capped.
     */
    private TextView createCell(String mi, boolean measured) {
        TextView tv = new TextView(getActivity());
        tv.setLayoutParams(cellLayoutParams);
        tv.setText(mi);

        if (measured) {
            tv.setMaxWidth(columnWidth + columnWidth/2);
        }

        // The minimum width also applies while measuring, so a new measurement never comes out
        // below the current columnWidth, and the width can only grow across responses.
        tv.setMinWidth(columnWidth);
        // The size from getDimensionPixelSize is already in pixels, so the unit is COMPLEX_UNIT_PX
        // and no scaling is applied a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(
                cellPaddingHorizontal, cellPaddingVertical,
                cellPaddingHorizontal, cellPaddingVertical);
        return tv;
    }

    /**
     * Finds the header or data string with the most bytes and the one with the most characters.
     * These can differ, e.g. multibyte text against longer single-byte text. It measures both and
     * keeps the wider. It returns without changing columnWidth when there is no table or the
     * header list is empty.
     */
    private void measureColumnWidth(ReportData data) {
        ReportData.ReportSheet table = data.getTable();
        if (table == null) {
            return;
        }

        List<String> columns = table.getColumns();

        if (Utility.isEmpty(columns)) {
            return;
        }

        // The comparisons are strict, so on a tie the first string to reach the maximum is kept.
        int maxBytes = 0;
        String maxBytesStr = null;
        int maxChars = 0;
        String maxCharsStr = null;

        for (String mi : columns) {
            // getBytes uses the platform default charset, so the byte count depends on it.
            // Characters that encode to several bytes count more than one each.
            byte[] bytes = mi.getBytes();
            if (bytes.length > maxBytes) {
                maxBytes = bytes.length;
                maxBytesStr = mi;
            }

            if (mi.length() > maxChars) {
                maxChars = mi.length();
                maxCharsStr = mi;
            }
        }

        // If the header has columns but there are no rows, only the header columns are measured.
        List<ReportData.ReportSheet.ReportSheetRow> rows = table.getDatas();
        if (Utility.isEmpty(rows)) {
            rows = Collections.emptyList();
        }

        for (ReportData.ReportSheet.ReportSheetRow row : rows) {
            List<String> cells = row.getColumns();
            // Rows without a cell list are skipped, as addRows does; each cell is assumed
            // non-null.
            if (cells == null) continue;
            for (String mi : cells) {
                byte[] bytes = mi.getBytes();
                if (bytes.length > maxBytes) {
                    maxBytes = bytes.length;
                    maxBytesStr = mi;
                }

                if (mi.length() > maxChars) {
                    maxChars = mi.length();
                    maxCharsStr = mi;
                }
            }
        }

        TextView tv = createCell(maxBytesStr, false);
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the cell reports its natural single-line
        // width, including padding and the minimum width.
        tv.measure(0, 0);
        int widthMeasureSpec = tv.getMeasuredWidth();

        tv = createCell(maxCharsStr, false);
        tv.measure(0, 0);
        int widthMeasureSpec2 = tv.getMeasuredWidth();

        // The larger of the two measured widths becomes the shared column width.
        columnWidth = widthMeasureSpec > widthMeasureSpec2 ? widthMeasureSpec : widthMeasureSpec2;
    }

    /**
     * Rows with a null or empty cell list are skipped, and the remaining rows are added in list
     * order.
     */
    private void addRows(List<ReportData.ReportSheet.ReportSheetRow> datas, LinearLayout linearLayout,  FrameLayout.LayoutParams cellWrapLayoutParams) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        for (int i = 0, size = datas.size(); i < size; i++) {
            ReportData.ReportSheet.ReportSheetRow item = datas.get(i);
            List<String> cells = item.getColumns();
            if (cells == null || cells.isEmpty()) {
                continue;
            }
            addRowCells(item, linearLayout, cellWrapLayoutParams);
        }
    }

    /**
     * Uses the same drawable as the horizontal divider, turned upright: the width is
     * divider_height and the height matches the row.
     */
    private void addVerticalDivider(LinearLayout linearLayout) {
        View view = new View(getActivity());
        view.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        linearLayout.addView(view,
                resources.getDimensionPixelOffset(R.dimen.divider_height),
                LinearLayout.LayoutParams.MATCH_PARENT
        );
    }

    /**
     * The whole table (header row, data rows and a spacer) is added as one list header inside a
     * horizontal scroller. An existing scroll view is dropped from the list header and replaced by
     * a new one.
     */
    private void buildHeader(ReportData reportData) {
        // These params are shared by the scroller and by every row strip.
        FrameLayout.LayoutParams columnRowParams =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Removing the previous table first keeps repeated responses from stacking several tables
        // in the list header.
        if (scrollView != null) {
            getListView().removeHeaderView(scrollView);
            scrollView = null;
        }
        if (scrollView == null) {
            scrollView = new HorizontalScrollView(getActivity());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setLayoutParams(columnRowParams);
            scrollView.setForegroundGravity(Gravity.LEFT);
        }

        // With no table, the method returns after the old header is gone, so the list is left
        // without a table.
        ReportData.ReportSheet table = reportData.getTable();
        if (table == null) {
            return;
        }
        List<String> columns = table.getColumns();

        LinearLayout.LayoutParams contentLLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(resources.getColor(R.color.white));
        linearLayout.setLayoutParams(contentLLParams);
        // The vertical layout is the scroller's only child, and every row goes into it.
        scrollView.addView(linearLayout);

        // Header and data rows get the same params, and columnWidth has already been fixed, so the
        // columns line up.
        addHeaderRow(columns, linearLayout, columnRowParams);

        addRows(table.getDatas(), linearLayout, columnRowParams);
        linearLayout.addView(addNotifyEntryHeader());
        // Added last, so the list receives the finished table.
        getListView().addHeaderView(scrollView);
    }

    /**
     * Only the header row adds a horizontal divider above itself. Each data row relies on the
     * divider under the row before it. An empty or null header list adds no header row.
     */
    private void addHeaderRow(List<String> columns, LinearLayout linearLayout, FrameLayout.LayoutParams cellWrapLayoutParams) {
        if (columns == null || columns.isEmpty()) {
            return;
        }
        addHorizontalDivider(linearLayout);

        LinearLayout cellWrap = new LinearLayout(getActivity());
        cellWrap.setOrientation(LinearLayout.HORIZONTAL);
        cellWrap.setLayoutParams(cellWrapLayoutParams);
        for (int i = 0; i < columns.size(); i++) {
            String mi = columns.get(i);
            if (i == 0) {
                addVerticalDivider(cellWrap);
            }
            TextView tv = createCell(mi, true);

            if (i == columns.size() - 1) {
                cellWrap.addView(tv);
            } else {
                cellWrap.addView(tv);
            }
            // Setting the background inside the loop gives the same result as setting it once.
            cellWrap.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
            addVerticalDivider(cellWrap);

        }

        linearLayout.addView(cellWrap);
        addHorizontalDivider(linearLayout);
    }

    @NonNull
    private View addNotifyEntryHeader() {
        View headerView = new View(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(context, 10));
        headerView.setLayoutParams(layoutParams);
        headerView.setBackgroundColor(getResources().getColor(R.color.bg_content));
        return headerView;
    }

    /**
     * Request 10509 with code 1 runs measure and build in that order, because buildHeader's cells
     * read columnWidth. A null reply or another code shows the response error, and other request
     * ids go to the superclass.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10509:
                ReportData reportData = (ReportData) response.getData();
                if ((reportData != null) && reportData.getCode() == 1) {
                    ReportData.ReportSheet reportSheet = reportData.getTable();
                    measureColumnWidth(reportData);
                    buildHeader(reportData);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void showNotifyDialog() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before the request so that the spacer built from the response has a context.
        this.context = getActivity();
        initHandler();
        Map<String, String> params = new HashMap<>();
        params.put("extension", "renewContractReport");
        // Requests the summary of type "1046" for the inherited groupNumber. The reply arrives in
        // handleResponse.
        new SummaryManager(getActivity().getApplicationContext()).requestNewSummaryByType(groupNumber, "1046", params, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so these values are ready before the
        // request is sent.
        resources = getResources();
        // Converts 8dp horizontal and 5dp vertical cell padding to pixels.
        cellPaddingHorizontal = KeyboardUtils.dpToPx(getContext(), 8.0F);
        cellPaddingVertical = KeyboardUtils.dpToPx(getContext(), 5.0F);
        textColor = resources.getColor(R.color.first_text_color);
        textSize = resources.getDimensionPixelSize(R.dimen.ts_28);
        cellLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
    }
}
