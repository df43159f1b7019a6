/*
 * Adds the members picked in the parent selection screen to the group named by the
 * "to_group_number" argument, in one request. Reply 298 closes the screen on success and shows an
 * error on failure, and other replies go to the parent class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("SelectGroupMembersToAddFragment")
public class SelectGroupMembersToAddFragment extends SelectGroupMembersFragment {

    /**
     * Number of the group the picked members are added to; null when the fragment has no
     * arguments.
     */
    private String toGroupNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            toGroupNumber = bundle.getString("to_group_number");
        }
    }

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> results, boolean isAt) {
        // With no members picked, nothing is sent and the screen stays open.
        if (results == null || results.isEmpty()) {
            return;
        }

        ArrayList<GroupRelationInfo> ids = new ArrayList<>();
        for (GroupRelationInfo groupRelationInfo : results) {
            // New records carry only the target group number, the user id and status "2"; other
            // fields of the picked entries are not sent.
            GroupRelationInfo info = new GroupRelationInfo();
            info.setGroupNumber(toGroupNumber);
            info.setUserId(groupRelationInfo.getUserId());
            info.setStatus("2");
            ids.add(info);
        }

        initHandler();
        showProgress(R.string.submitting_data, false);
        new GroupManager(getActivity().getApplicationContext()).
                joinGroupRelationList(ids, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 298:
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // On success the screen finishes without hiding the progress dialog; only the
                    // failure branch hides it before showing the error.
                    setResultAndFinish((Intent) null);
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }
}
