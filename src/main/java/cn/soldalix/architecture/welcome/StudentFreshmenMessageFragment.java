/*
 * Shows the freshmen check-in list for one publish id and opens a detail screen for a tapped
 * student. onActivityCreated sends the list request and registers a local broadcast receiver. Each
 * broadcast with the refresh action sends the request again. The response comes back through
 * handleResponse, which replaces the adapter's rows. convertItem draws each row as the student's
 * name plus a read or unread label. The receiver is unregistered in onDestroyView, and the
 * refreshReceiver field records whether it is registered.
 */
package cn.soldalix.architecture.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FreshmenListRequest;
import cn.soldalix.groups.logic.transport.data.vc.freshmen.FreshmenListResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 新生（学生）-报到
 */
@FragmentName("StudentFreshmenMessageFragment")
public class StudentFreshmenMessageFragment extends BaseListFragment<FreshmenListResponse.FreshmenInfo> {

    /**
     * Filled through the SimpleAutowire annotation under the key "publishId". It is sent with
     * every list request and passed on to the detail screen.
     */
    @SimpleAutowire("publishId")
    private String mPublishId;

    /**
     * Non-null only while registered. Both the register and unregister methods check it, so
     * neither runs twice.
     */
    private RefreshReceiver refreshReceiver;

    /**
     * Builds an intent that hosts this fragment in an activity, with the publish id attached
     * through IntentExtras under this class.
     */
    public static Intent newIntent(Context context, String mPublishId) {
        Intent intent = BaseFragment2.createActivityIntent(context, StudentFreshmenMessageFragment.class);
        IntentExtras.put(intent, StudentFreshmenMessageFragment.class, mPublishId);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only responses with request id 155650 are treated as the freshmen list here. Every other
        // response goes to the base class.
        if (requestId != 155650) {
            super.handleResponse(response);
        } else {
            FreshmenListResponse freshmenListResponse = (FreshmenListResponse) response.getData();
            // The list is accepted only when the data is non-null and its code is 1. Otherwise the
            // error is shown. setNewData replaces all rows, so a refresh never appends duplicates.
            if (freshmenListResponse != null && freshmenListResponse.getCode() == 1) {
                List<FreshmenListResponse.FreshmenInfo> list = freshmenListResponse.getList();
                mAdapter.setNewData(list);
            } else {
                showResponseError(response);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here. The receiver registered next only triggers later reloads.
        loadFreshmenList();
        registerRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        // Skips registration when a receiver is already registered, so a repeated
        // onActivityCreated cannot register a second one.
        if (refreshReceiver == null) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("cn.soldalix.yjl.ly.refresh_freshmen_list");
            refreshReceiver = new RefreshReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, iFilter);
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a broadcast that arrives while the fragment is not attached, so no request
            // is sent from a detached fragment.
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            if ("cn.soldalix.yjl.ly.refresh_freshmen_list".equals(action)) {
                loadFreshmenList();
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated.
        unregisterRefreshReceiver();
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            // Clearing the field lets a later onActivityCreated register a fresh receiver.
            refreshReceiver = null;
        }
    }
    private void loadFreshmenList() {
        FreshmenListRequest formListRequest = new FreshmenListRequest(getAppContext());
        // The result arrives asynchronously at handleResponse through the listener from
        // getResponseListener.
        formListRequest.requestFreshmenList(mPublishId, getUserId(), getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // A null item, such as one the adapter returns for a position with no data, is ignored.
        FreshmenListResponse.FreshmenInfo info = (FreshmenListResponse.FreshmenInfo) adapter.getItem(position);
        if (info == null) {
            return;
        }
        // The tapped student is passed as JSON, together with the same publish id.
        startActivity(FreshmenInfoFragment.newIntent(getActivity(),
                Utility.toJson(info),mPublishId));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.student_freshmen_title);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, FreshmenListResponse.FreshmenInfo item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));

        String check =item.getStatus();
        // Status is compared as a string. An item shows read only when its status equals
        // String.valueOf of the YES flag. Any other value, including null, shows unread.
        String status = String.valueOf(Constants.FindInterfaceFlags.YES);
        holder.setText(R.id.value, status.equals(check) ? R.string.freshmen_read :R.string.freshmen_un_read);
    }
}
