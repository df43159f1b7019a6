/*
 * Loads one summary item's report for the chosen period and, when the item has history, its
 * earlier reports too, reusing SummaryFragment's drawing for both. Both requests go out together
 * from loadData and both answer to this fragment's response handling.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The report of one summary item over the period its caller picked (start_time .. end_time,
 * read by SummaryFragment), with the item's earlier reports listed below it when the caller
 * says it has history (has_history).
 */
@FragmentName("ReportHistoryFragment")
public class ReportHistoryFragment extends SummaryFragment {

    @Override
    protected void loadData() {
        // The user id is read once, so both requests ask about the same user.
        String userId = getUserId2();
        // The table of the period (10496) is drawn by SummaryFragment as any report.
        getSummaryManager().requestSummaryByQuery(userId, messageType, groupNumber, startTime, endTime,
                null, new WeakRefResponseListener(this));
        // Without history only the period's table is requested, and the footer list gets no data.
        if (hasHistory) {
            // The earlier reports of the same period type (10497) fill the footer list.
            getSummaryManager().requestNewSummaryHistory(userId, messageType, groupNumber, startTime, endTime,
                    new WeakRefResponseListener(this));
        }
    }
}
