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
     * Loads the usage summary for one user. Results come back through the weak-reference listener,
     * so the fragment is not held alive by the request.
     */
    @Override
    protected void loadSummary(String userId) {
        getRequestManager().requestSummary(userId, new WeakRefResponseListener(this));
    }

    @Override
    public void loadPage(String groupId, String groupNumber, String userId, boolean position) {
        // groupNumber is not used by this request. Only the group id, the user id and the flag are
        // sent.
        getRequestManager().requestPage(groupId, userId, position, new WeakRefResponseListener(this));
    }

    @Override
    public void loadItem(String groupNumber, String itemId) {
        getRequestManager().requestItem(itemId, new WeakRefResponseListener(this));
    }

    @Override
    protected void openDetail(ReportPage.ReportTable.ReportItem item, String userId, String groupId, String batchNumber, String channel, String number, boolean position) {
        ReportPage.ReportTable.ReportItem.ReportItemParams itemParams = item.getParams();
        if (itemParams != null) {
            startActivity(NormalActivity.createScheduleIntent(getActivity(), userId, groupId, batchNumber, number, itemParams.getStartDate(), itemParams.getEndDate()));
        }
    }

    @Override
    protected void openList(String groupName, String groupId, String groupNumber, String groupType, String userId, boolean position) {
        startActivity(NormalActivity.createGradeSubReportIntent(getActivity(), groupName, groupId, groupType, userId, position));
    }
}
