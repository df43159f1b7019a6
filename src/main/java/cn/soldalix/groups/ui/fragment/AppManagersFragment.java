/*
 * Lists the managers of one app in a group, reusing the member grid of GroupManagersFragment.
 * onActivityCreated first resolves groupCode from the local Group2 content. It then shows any
 * cached GroupResp stored under a key built from the user, messageType, group number and
 * groupCode, and requests a fresh list through getAppManager, keeping that call in groupCall.
 * Replies arrive in handleResponse: request 310 may clear the grid flags and then reloads the
 * list, while request 311 redraws the managers. Wherever a group number is sent, it is replaced by
 * null when groupType is "5".
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("AppManagersFragment")
public class AppManagersFragment extends GroupManagersFragment {

    /**
     * Set to the activity in onActivityCreated; the content query and cache load there use it, so
     * it is null before that callback.
     */
    private Context context;
    /**
     * Read from the "app_title" argument in onCreate and shown as the subtitle.
     */
    private String appTitle;

    @Override
    public void onMemberSubmitted(Long memberId, String userId) {
        // A null userId makes the call a no-op: no record is built and no progress is shown.
        if (userId != null) {
            AppInfos.AppManager appManager = new AppInfos.AppManager();
            appManager.setId(memberId);
            appManager.setSchoolId(groupCode);

            // Same rule as the list requests: groups of type "5" are sent without a group number.
            if (!"5".equals(groupType)) {
                appManager.setGroupId(groupNumber);
            }

            appManager.setType(messageType);
            appManager.setUserId(userId);
            // Each submission sends exactly one record, with status "d", inside a single-element
            // list.
            appManager.setStatus("d");
            // The dialog is not cancelable; handleResponse calls dismissProgress only in its 310
            // branch.
            showProgress(R.string.submitting_data, false);

            ArrayList<AppInfos.AppManager> appManagerList = new ArrayList<>();
            appManagerList.add(appManager);

            getGroupManager().setAppManager(appManagerList, getUserId2(), groupCode, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        UIAction.setFragmentTitleRes(this, R.string.app_manager);

        // The check is on groupName but the text shown is appTitle, so a null appTitle gives an
        // empty subtitle.
        if (groupName != null) {
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(appTitle));
        }

        // Despite its name this holds the group number, left null for type "5", and it feeds both
        // the cache key and the request.
        String groupTypeTemp = null;
        if (!"5".equals(groupType)) {
            groupTypeTemp = groupNumber;
        }

        final String userId = getUserId2();

        // When a local record matches groupNumber and userId, its PId replaces groupCode before
        // the key and request are built, so both use the same code.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(context, ProviderUris.Group2.uri, groupNumber, userId);
        if (null != group) {
            groupCode = group.getPId();
        }

        String fileKey = GroupManager.buildFileGroupKey(userId, messageType, groupTypeTemp, groupCode);

        GroupResp groupResp = Utility.loadCacheJson(context, userId, fileKey, GroupResp.class);

        // Only a cached reply with code 1 is drawn; otherwise the grid waits for the network
        // reply.
        if (groupResp != null && groupResp.getCode() == 1) {
            updateManagers(groupResp);
        }

        // The call is kept so the 310 branch can cancel it before issuing a new one.
        groupCall = getGroupManager().getAppManager(userId, groupCode, groupTypeTemp, messageType, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        // Cancelled results, or results without data, go to the parent unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 0 reloads the manager list with the current group values instead of
            // passing the result on.
            case 0:
                final String groupTypeTemp = "5".equals(groupType) ? null : groupNumber;
                groupCall = getGroupManager().getAppManager(getUserId2(), groupCode, groupTypeTemp, messageType, new WeakRefResponseListener(this));
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        appTitle = data.getString("app_title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.search_bar_layout).setVisibility(View.GONE);
    }

    @Override
    protected void updateManagers(GroupResp response) {
        // A null reply or any code other than 1 leaves the shown members as they are.
        if (null == response || response.getCode() != 1) {
            return;
        }

        ArrayList<ContentQueries.GroupMember> groupMembers = new ArrayList<>();
        List<AppInfo> appInfos = response.getAppManagers();

        if (appInfos != null && !appInfos.isEmpty()) {
            for (AppInfo appInfo : appInfos) {
                ContentQueries.GroupMember groupMember = new ContentQueries.GroupMember();

                groupMember.setUserId(appInfo.getUserId());
                groupMember.setAvatar(appInfo.getAvatar());
                groupMember.setName(appInfo.getName());
                // The numeric id becomes the person id string, so an id of 42 is stored as "42".
                groupMember.setPersonId(String.valueOf(appInfo.getId()));

                groupMembers.add(groupMember);
            }

            showMembers(groupMembers);
        } else {
            // An empty or null manager list still calls showMembers with the empty list, so the
            // grid is cleared.
            showMembers(groupMembers);
        }

    }

    @Override
    protected boolean isOfflineMode() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        String groupTypeTemp = null;
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 310: {
                dismissProgress();
                GroupResp groupResp = (GroupResp) response.getData();

                if (groupResp == null || groupResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                List<AppInfo> appInfos = groupResp.getApps();

                if (null != appInfos && !appInfos.isEmpty()) {
                    AppInfo appInfo = appInfos.get(0);
                    String uid = getUserId2();
                    String thisAppUserId = appInfo.getUserId();

                    // Flags are set to 0 only when the first app's user matches the current user;
                    // otherwise they are left untouched.
                    if (StringUtils.isSameOrEqual(uid, thisAppUserId)) {
                        gridView.setFlags(0);
                    }
                }

                // Cancelling the pending list call first keeps a slower earlier reply from
                // overwriting the fresh one.
                if (groupCall != null) {
                    groupCall.cancel();
                    groupCall = null;
                }

                groupTypeTemp = "5".equals(groupType) ? null : groupNumber;
                groupCall = getGroupManager().getAppManager(getUserId2(), groupCode, groupTypeTemp, messageType, new WeakRefResponseListener(this));
                break;
            }

            case 311:
                BaseResp baseResp = (BaseResp) response.getData();

                // A 311 reply must carry code 1 before the managers are redrawn; otherwise an
                // error is shown.
                if (baseResp == null || baseResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                updateManagers((GroupResp) response.getData());
                break;

            // Requests this class does not handle fall through to GroupManagersFragment.
            default:
                super.handleResponse(response);
        }
    }
}
