/*
 * Turns the group members picked in the parent selection screen into app-manager records for one
 * message type, and sends them all in a single request. Reply 310 closes the screen with an empty
 * OK intent on success, or shows an error otherwise, and other replies go to the parent class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.MGContract;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectGroupAppManagerMembersFragment")
public class SelectGroupAppManagerMembersFragment extends SelectGroupMembersFragment {

    /**
     * Message type from the "message_type" argument, written into every record.
     */
    private String messageType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        messageType = arg.getString("message_type");
    }

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> results, boolean isAt) {
        String schoolId = null;
        // Looks up the locally stored group by groupId for the current user, to get its school id
        // and group number.
        GroupInfo2 groupInfo2 = GroupInfo2.findEntity(getActivity(), MGContract.Groups.CONTENT_URI, groupId, getUserId2());
        // When the group is not found locally, schoolId stays null and the loop sends groupId,
        // the number the lookup matched on.
        if (groupInfo2 != null) {
            schoolId = groupInfo2.getSchoolId();
        }

        String userId = getUserId2();
        List<AppInfos.AppManager> groupRelationInfos = new ArrayList<>();
        for (GroupRelationInfo groupRelationInfo : results) {

            AppInfos.AppManager appManager = new AppInfos.AppManager();
            appManager.setType(messageType);
            appManager.setSchoolId(schoolId);
            // Uses the stored group number when the group is found.
            appManager.setGroupId(groupInfo2 != null ? groupInfo2.getGroupNumber() : groupId);
            appManager.setUserId(groupRelationInfo.getUserId());
            // Every record is sent with status "1".
            appManager.setStatus("1");
            groupRelationInfos.add(appManager);
        }

        // The progress dialog stays until reply 310 arrives in handleResponse.
        initHandler();
        showProgress(R.string.submitting_data, false);
        new GroupManager(getActivity().getApplicationContext()).
                setAppManager(groupRelationInfos, userId, schoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // On failure the screen stays open after the error is shown, so the user can try
                // again.
                case 310:
                    // 关闭进度框
                    dismissProgress();
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        Intent intent = new Intent();
                        setResultAndFinish(intent);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }
}
