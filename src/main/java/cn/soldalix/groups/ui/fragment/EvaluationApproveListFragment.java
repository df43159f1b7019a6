/*
 * Fetches the approval records of one group once, when the activity is created, and lists each
 * approver's avatar, name and verdict. The adapter is created and attached before the request is
 * sent; handleResponse fills it, and bindItem, called back by the adapter, draws each row.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GroupMemberAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 发送班级评价审核人数
 */
@FragmentName("EvaluationApproveListFragment")
public class EvaluationApproveListFragment extends PlainListFragment implements GroupMemberAdapter.ItemBinder {
    /**
     * Created in onActivityCreated; handleResponse and bindItem both rely on it existing by then.
     */
    private GroupMemberAdapter<ReportData.ApproveRecord> adapter;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10510: {
                ReportData.ApproveRecord approveRecord = (ReportData.ApproveRecord) response.getData();
                // A null body is the only failure detected here; any non-null body replaces the
                // whole list with its records.
                if (approveRecord == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    adapter.setItems(approveRecord.records);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    public void bindItem(GroupMemberAdapter.GroupMemberViewHolder holder, int position, View view) {
        final ReportData.ApproveRecord approveRecord = adapter.getItem(position);
        ImageDisplayUtils.displayAvatar(holder.icon, approveRecord.userAvatar);
        holder.name.setText(StringUtils.nullToEmpty(approveRecord.userName));
        // The mobile-number view is reused for the verdict: approveResult 1 shows the pass text
        // and every other value shows the not-passed text.
        holder.mobileNum.setText(approveRecord.approveResult == 1 ? R.string.evaluation_approve_pass : R.string.evaluation_approve_no);
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.evaluation_approve_title;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        // The contact_id argument is what gets sent as the group number.
        String groupNumber = b.getString("contact_id");
        adapter = new GroupMemberAdapter<ReportData.ApproveRecord>(getActivity());
        // Registering this fragment as binder is what routes each row's drawing to bindItem.
        adapter.setItemBinder(this);
        listView.setAdapter(adapter);
        initHandler();

        SummaryManager mgr = new SummaryManager(getActivity().getApplicationContext());
        mgr.requestApproveList(groupNumber,
                getUserId2(),
                new WeakRefResponseListener(this));
    }
}
