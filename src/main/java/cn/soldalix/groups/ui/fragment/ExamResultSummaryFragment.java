/*
 * Shows the summary page for an exam result and lists its history rows. Any answer to request
 * 10496, successful or not, shows the spreadsheet, hides the progress bar and asks for the history
 * page. handleReportPage then appends one view per item to footerList. The initialized and
 * refreshing flags decide whether onSummaryLoaded runs after a listing. Other requests go to the
 * parent handler.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 成绩分析摘要页面
 */
@FragmentName("ExamResultSummaryFragment")
public class ExamResultSummaryFragment extends SummaryFragment {
    @Override
    protected void handleResponse(Response response) {
        // Answers that arrive after the fragment is detached are dropped, because showContentView
        // touches views and the activity.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 10496:
            {
                ReportData data = (ReportData) response.getData();
                // Both branches call showContentView, so a failed or empty 10496 answer still
                // shows the sheet and still loads the history.
                if (data != null && data.getCode() == 1) {
                    showContentView();
                } else {
                    showContentView();
                }
            }
            break;
            default: {
                // 其他请求转到父类处理
                super.handleResponse(response);
            }
            break;
        }
    }

    private void showContentView() {
        spreadSheet.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadSummary();
    }

    /** Requests the history report page (request 10497), which handleReportPage lists. */
    private void loadSummary() {
        requestSummaryHistory(messageType, groupNumber);
    }

    /** Set once the first history page is listed. */
    private boolean initialized;

    /** Set while a refresh of an already listed page runs. */
    private boolean refreshing;

    /**
     * Called after the history page is listed, the first time or during a refresh; refresh says
     * which of the two.
     */
    protected void onSummaryLoaded(boolean refresh) {
        // Clearing refreshing here means a later listing calls this again only if a new refresh
        // sets the flag.
        initialized = true;
        refreshing = false;
    }

    @Override
    protected void handleReportPage(Response response) {
        ReportPage data = (ReportPage) response.getData();
        // On failure the error is shown, and the spinner is still swapped for the sheet so the
        // page does not stay loading. The null checks cover a response that comes before the views
        // exist.
        if (data == null || data.getCode() != 1) {
            UIAction.showResponseError(ExamResultSummaryFragment.this, getActivity(), response, 0);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (spreadSheet != null) {
                spreadSheet.setVisibility(View.VISIBLE);
            }
            return;
        }
        ReportPage.ReportTable table = data.getTable();
        // A missing table or an empty item list returns silently: the footer hint stays hidden and
        // onSummaryLoaded is not called, so initialized stays false.
        if (table == null) {
            return;
        }
        List<ReportPage.ReportTable.ReportItem> items = table.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The footer's more-message hint is shown only when there is at least one item to list.
        sheetFooter.findViewById(R.id.tv_more_message).setVisibility(View.VISIBLE);
        for (ReportPage.ReportTable.ReportItem item : items) {
            View v;
            String type = item.getType();
            // The type is compared ignoring case, so "Section" also becomes a section row. A null
            // or empty type falls through to a clickable data row.
            if (!StringUtils.isEmpty(type) && StringUtils.isSameIgnoreCase(type, "section")) {
                v = inflater.inflate(R.layout.list_section_item, null);
            } else {
                v = inflater.inflate(R.layout.item_history_message, null);
                TextView timeView = (TextView) v.findViewById(R.id.tv_history_date);
                TextView countView = (TextView) v.findViewById(R.id.tv_data_count);
                timeView.setText(StringUtils.nullToEmpty(item.getName()));
                countView.setText(StringUtils.nullToEmpty(item.getValue()));
                // 固定的条目标识，供点击处理识别
                v.setId(305414945);
                // The tag carries the item, so the click handler can read which record the row
                // stands for.
                v.setTag(item);
                v.setOnClickListener(this);
            }
            // Rows are appended, not replaced, so each call adds to whatever footerList already
            // holds.
            footerList.addView(v);
        }
        // The first listing calls onSummaryLoaded(false). Later listings call it only while
        // refreshing is set, passing true.
        if (!initialized || refreshing) {
            onSummaryLoaded(refreshing);
        }
    }
}
