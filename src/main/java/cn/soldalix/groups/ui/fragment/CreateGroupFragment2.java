/*
 * Group-chat creation screen built on CreateGroupFragment: it supplies the title and name hint and
 * implements createGroup, which posts the new group through GroupManager. A submitting flag blocks
 * a second request while one is pending. The creation reply either opens member selection for the
 * new group and finishes, or clears the flag and shows the error so the user can retry.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群聊
 */
@FragmentName("CreateGroupFragment")
public class CreateGroupFragment2 extends CreateGroupFragment {

    private boolean submitting;

    /**
     * Hook called after name, logo and status are set and before the request is sent, so
     * subclasses can add fields; it does nothing here.
     */
    protected void onGroupInfoPrepared(GroupInfo groupInfo) {
    }

    /**
     * Success needs code 1 and a first group with id, name and type; the member picker then opens
     * with the current user as admin, and this screen finishes. Any other outcome falls through to
     * dismiss progress, reset the flag and show the error.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            //创建群聊
            case 256: {
                GroupResp resp = (GroupResp) response.getData();
                if (null != resp && resp.getCode() == 1) {
                    GroupInfo info;
                    List<GroupInfo> infos = resp.getGroups();
                    if (infos != null && !infos.isEmpty()) {
                        info = infos.get(0);
                    } else {
                        info = null;
                    }
                    if (info != null) {
                        Long groupId = info.getId();
                        String groupName = info.getName();
                        String groupType = info.getType();
                        if (groupId != null && !StringUtils.isEmpty(groupName) && !StringUtils.isEmpty(groupType)) {
                            String groupNumber = info.getExtension();
                            ArrayList<String> admins = new ArrayList<>();
                            admins.add(getUserId2());
                            Intent intent = NormalActivity.buildMemberSelectIntent(getActivity(), String.valueOf(groupId), groupName, groupNumber, groupType, admins);
                            startActivityAndFinish(intent);
                            break;
                        }
                    }
                }
                dismissProgress();
                submitting = false;
                UIAction.showResponseError(this, getActivity(), response, 0);
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Does nothing while a request is in flight; the flag is set after sending and cleared only on
     * a failed reply.
     */
    @Override
    protected void createGroup(String groupName, String logo) {
        if (!submitting) {
            initHandler();
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setName(groupName);
            groupInfo.setLogo(logo);
            groupInfo.setStatus("1");
            onGroupInfoPrepared(groupInfo);
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            manager.addGroup(groupInfo, getUserId2(), new WeakRefResponseListener(this));
            showProgress(R.string.submitting_data, false);
            submitting = true;
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.create_group_group_title);
    }

    @Override
    protected CharSequence getNameHint() {
        return getString(R.string.create_group_hint_group_name);
    }
}
