/*
 * Usage-summary variant of SummaryFragment: it sends each summary, per-group and history request
 * to the usage endpoints of the summary manager. Every request uses a weak-reference listener back
 * to this fragment. It also opens the schedule screen for a report item and the grade sub-report
 * screen for a group.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 应用使用汇总
 */
@FragmentName("UsageSummaryFragment")
public class UsageSummaryFragment extends SummaryFragment {

    /**
     * Requests the summary for the current group number and the given user.
     */
    protected void loadSummary(String userId) {
        getSummaryManager().requestSummary(groupNumber, userId, new WeakRefResponseListener(this));
    }

    @Override
    public void requestSummaryWithFlag(String userId, String type, String groupId, boolean position) {
        // The message type is not used by this request. Only the group id, the user id and the
        // flag are sent.
        getSummaryManager().requestUsageSummaryByGroup(userId, groupId, position, new WeakRefResponseListener(this));
    }

    @Override
    public void requestSummaryHistory(String type, String groupId) {
        // Only the group id is sent for the history; the type argument is not part of the request.
        getSummaryManager().requestUsageSummaryHistory(groupId, new WeakRefResponseListener(this));
    }

    @Override
    protected void openReportItem(ReportPage.ReportTable.ReportItem item, String userId, String groupId, String batchNumber, String channel, String number, boolean position) {
        ReportPage.ReportTable.ReportItem.ReportItemParams itemParams = item.getParams();
        // Report items without params open nothing; otherwise the schedule screen gets the item's
        // start and end dates.
        if (itemParams != null) {
            startActivity(NormalActivity.createScheduleIntent(getActivity(), userId, groupId, batchNumber, number, itemParams.getStartDate(), itemParams.getEndDate()));
        }
    }

    @Override
    protected void openSubReport(String groupName, String groupId, String groupNumber, String groupType, String userId, boolean position) {
        // The sub-report is opened by group name, id and type plus the user and the flag.
        startActivity(NormalActivity.createGradeSubReportIntent(getActivity(), groupName, groupId, groupType, userId, position));
    }
}
