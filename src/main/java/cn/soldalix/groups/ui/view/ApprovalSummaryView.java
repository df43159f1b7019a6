/*
 * Draws an approval summary as a table: an optional full-width title row, then one row per datum
 * with a title cell and a value cell, each half the screen wide. bindSummary rebuilds the table on
 * each call. Cells become clickable when the datum has a category id and the given categoryId is
 * not 5; a click reports the datum to the listener along with the summary's title, start time and
 * end time. The table is found in onFinishInflate, so the view must be inflated from XML that
 * holds table_layout, or bindSummary returns early.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class ApprovalSummaryView extends LinearLayout implements View.OnClickListener {
    private TableLayout tableLayout;
    /**
     * Half of the screen width, shared by both cells of a data row.
     */
    private int valueWidth;//值所在的列宽
    private OnItemClickListener itemClickListener;


    /**
     * Kept from the last non-null bind so onClick can pass along its title and time range.
     */
    private ApprovalResp.ApprovalData summary;

    public ApprovalSummaryView(Context context) {
        super(context);
    }

    public ApprovalSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApprovalSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ApprovalSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bindSummary(ApprovalResp.ApprovalData summary,String categoryId, OnItemClickListener itemClickListener) {

        final Context context = getContext();
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // A 1080-pixel-wide screen gives each cell 540 pixels.
        valueWidth = width / 2;
        if (tableLayout == null) {
            return;
        }
        // Old rows are cleared before the null check, so a null summary leaves an empty table
        // while the previous summary and listener stay stored.
        tableLayout.removeAllViews();
        if (summary == null) {
            return;
        }
        this.summary = summary;
        this.itemClickListener = itemClickListener;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Cells get this bottom and right margin, leaving gaps of this size between them that form
        // the table's lines.
        int tableMarginValue = context.getResources().getDimensionPixelOffset(R.dimen.cook_book_line);//整个表格线的值
        String title = summary.getTitle();

        if (!StringUtils.isEmpty(title)) {
            TableRow titleRow = new TableRow(context);
            // Inflated against this view only to get layout params, which are replaced by the
            // TableRow params when the cell is added.
            View view = inflater.inflate(R.layout.expenditure_summary_item, this, false);
            UIAction.setBackgroundKeepPadding(view, R.drawable.bg_item_pressed);
            view.setMinimumHeight(context.getResources().getDimensionPixelOffset(R.dimen.bg_pref_item_min_height));
            View value = view.findViewById(R.id.key);
            TextView textView = (TextView) value;
            textView.setText(title);
            // Match parent with weight 1 lets the single title cell span the whole row.
            final TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, tableMarginValue);
            params.weight = 1;
            titleRow.addView(view, params);
            tableLayout.addView(titleRow);
        }
        List<ApprovalResp.ApprovalDatum> dataList = summary.getDatas();
        if (dataList != null && !dataList.isEmpty()) {
            for (ApprovalResp.ApprovalDatum data : dataList) {
                TableRow tableRow = new TableRow(context);
                View view = inflater.inflate(R.layout.expenditure_summary_item, this, false);
                View value = view.findViewById(R.id.key);
                TextView textView = (TextView) value;
                String data_title = data.getTitle();
                textView.setText(StringUtils.nullToEmpty(data_title));
                TableRow.LayoutParams params = new TableRow.LayoutParams(valueWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                // The right margin on the title cell separates it from the value cell.
                params.setMargins(0, 0, tableMarginValue, tableMarginValue);
                UIAction.setBackgroundKeepPadding(view, R.drawable.bg_pref_item_divider_none);
                // Clickable only when the datum carries a category id and the table's categoryId
                // is not 5; the item view then carries the datum for onClick.
                if(data.getCategoryId()!=null && !"5".equals(categoryId)) {
                    View item = view.findViewById(R.id.item);
                    item.setTag(data);
                    item.setOnClickListener(this);
                }
                tableRow.addView(view, params);

                if(data.getCategoryId()!=null && !"5".equals(categoryId)) {
                    // Clickable rows use the summary_item_a layout for the value cell, while other
                    // rows reuse the plain item layout.
                    View total = inflater.inflate(R.layout.summary_item_a, this, false);
                    View totalValueView = total.findViewById(R.id.key);
                    TextView tv2 = (TextView) totalValueView;
                    Object obj = data.getValue();
                    // String.valueOf shows a null value as the text null and any other object
                    // through its toString.
                    String ss = String.valueOf(obj);
                    tv2.setText(ss);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(valueWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, tableMarginValue);
                    UIAction.setBackgroundKeepPadding(total, R.drawable.bg_pref_item_divider_none);
                    tableRow.addView(total, layoutParams);
                    UIAction.setBackgroundKeepPadding(total, R.drawable.bg_pref_item_divider_none);
                    if(data.getCategoryId()!=null && !"5".equals(categoryId)) {
                        View item = total.findViewById(R.id.item);
                        item.setTag(data);
                        item.setOnClickListener(this);
                    }
                    tableLayout.addView(tableRow);
                }else{
                    // Rows that are not clickable get the plain cell layout for the value and no
                    // listener.
                    View total = inflater.inflate(R.layout.expenditure_summary_item, this, false);
                    View totalValueView = total.findViewById(R.id.key);
                    TextView tv2 = (TextView) totalValueView;
                    Object obj = data.getValue();
                    String ss = String.valueOf(obj);
                    tv2.setText(ss);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(valueWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, tableMarginValue);
                    UIAction.setBackgroundKeepPadding(total, R.drawable.bg_pref_item_divider_none);
                    tableRow.addView(total, layoutParams);
                    tableLayout.addView(tableRow);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the inner item views registered in bindSummary carry a datum tag.
        if (v.getId() == R.id.item) {
            ApprovalResp.ApprovalDatum data = (ApprovalResp.ApprovalDatum) v.getTag();
            if (data != null) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data,summary.getTitle(),summary.getStartTime(),summary.getEndTime());
                }
            }
        }
    }

    /**
     * Receives the clicked datum together with the summary's title, start time and end time.
     */
    public interface OnItemClickListener {

        void onItemClick(ApprovalResp.ApprovalDatum data,String title,String startTime,String endTime);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tableLayout = (TableLayout) findViewById(R.id.table_layout);
    }
}
