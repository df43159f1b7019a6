/*
 * Shows a card message list that never loads more pages. It shows its header only when the group
 * has child groups, judged from a cached child-group list or, when there is no usable cache, from
 * a request answered in handleResponse. Each switchGroup call builds a new RefreshHelper,
 * registers a local broadcast receiver once and updates the header before handing over to the base
 * class. The hasGroups and headerShown flags decide whether the base badge logic runs and whether
 * visibility changes reach the header. The receiver is unregistered in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.RefreshHelper;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VShowCardMessageListFragment")
public class VShowCardMessageListFragment extends CardMessageListFragment {

    /**
     * Registered in registerSubscriberReceiver and unregistered in onDestroyView.
     */
    private SubscriberReceiver receiver;


    /**
     * While false, updateNewMessageBadge only clears headerShown and skips the base class logic.
     */
    private boolean hasGroups = false;

    /**
     * On the subscriber action it calls loadOlderMessages2, but only while the fragment is added.
     */
    private class SubscriberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            if ("cn.soldalix.yjl.ly.action.V_SHOW_SUBSCRIBER".equals(intent.getAction())) {
                loadOlderMessages2();
            }
        }
    }

    /**
     * The null check prevents a second registration when switchGroup is called repeatedly.
     */
    private void registerSubscriberReceiver() {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.V_SHOW_SUBSCRIBER");
            receiver = new SubscriberReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }

    }

    private void unregisterSubscriberReceiver() {
        if (receiver != null) {
            // The reference is cleared after unregistering, so if the view is recreated,
            // registerSubscriberReceiver registers it again.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * With a cached list with code 1, hasGroups becomes true even when the list is empty, though
     * the header is hidden then; flags and visibility change only if headerView exists. Otherwise
     * the header is hidden and the list is requested, with 0 passed as the last-update value.
     */
    private void addNoticeHeader() {
        final String userId = getUserId2();
        String filePath = GroupManager.buildFileGroupKey(userId, "group_child", groupId, (String) null);
        GroupResp resp = Utility.loadCacheJson(getActivity(), userId, filePath, GroupResp.class);
        if (resp != null && resp.getCode() == 1) {
            List<GroupRelationInfo> groups = resp.getRelations();
            if (headerView != null) {
                hasGroups = true;
                headerShown = !(groups == null || groups.isEmpty());
                headerView.setVisibility(groups == null || groups.isEmpty() ? View.GONE : View.VISIBLE);
            }

        } else {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
                headerShown = false;
            }
            hasGroups = false;
            initHandler();
            new GroupManager(getActivity()).getChildList(getUserId2(), groupId, "group_child", true, 0L, new WeakRefResponseListener(this));
        }
    }

    /**
     * Paging is disabled for this list.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected boolean canLoadMore() {
        return false;
    }


    /**
     * Request id 283 carries the child-group list; a failed response changes nothing and shows no
     * error.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 283:
                GroupResp groups = (GroupResp) response.getData();
                if (groups != null && groups.getCode() == 1) {
                    List<GroupRelationInfo> tempGroupList = groups.getRelations();
                    if (headerView != null) {
                        // Here hasGroups follows headerShown, so an empty list turns both off.
                        headerShown = tempGroupList != null && !tempGroupList.isEmpty();
                        hasGroups = headerShown;
                        headerView.setVisibility(tempGroupList == null || tempGroupList.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * A fresh RefreshHelper is made on each switch, and the receiver and header are set up before
     * the base class switches.
     */
    @Override
    public synchronized void switchGroup(String groupId, String groupType, String classId, String type, String userId, boolean groupManager, ArrayList<ContentQueries.GroupAppRecord> apps, String sort) {
        refreshHelper = new RefreshHelper(new RefreshCallback());

        registerSubscriberReceiver();
        addNoticeHeader();
        super.switchGroup(groupId, groupType, classId, type, userId, groupManager, apps, sort);
    }

    @Override
    protected boolean isNormalType() {
        return false;
    }

    /**
     * When the group has no child groups, the header is kept from being treated as shown and the
     * base badge update is skipped.
     */
    @Override
    protected void updateNewMessageBadge() {
        if (!hasGroups) {
            headerShown = false;
        } else {
            super.updateNewMessageBadge();
        }
    }

    /**
     * Adds header views in place of a dialog.
     */
    @Override
    protected void showNotifyDialog() {
        addNotifyHeader();
        addSysMessageHeader();
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Only acts when the group has a header to show; the flag is left as is so it can be shown again.
        if (headerView != null && headerShown) {
            headerView.setVisibility(visibility);
        }
    }

    /**
     * Unregisters after the base class has torn down the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterSubscriberReceiver();
    }
}
