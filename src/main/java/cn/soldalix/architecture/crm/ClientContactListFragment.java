/*
 * Lists the contacts linked to a group's CRM client, reusing GroupMembersFragment's list handling
 * with its own layout, loader, cache key and title. loadMembers asks CRMManager for the contact
 * list, and handleResponse passes the relations from request 3842 to showMembers. filterMembers
 * copies each contact's "m_job" meta value into its subject. The list reloads when the add screen
 * returns RESULT_OK for request code 2, and whenever the CRM_CONTACT_DATA_CHANGED local broadcast
 * arrives, which the contact info fragment sends after avatar changes and deletions. Tapping a row
 * opens the relation screen with that contact serialized as JSON.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联联系人列表
 */
@FragmentName("CRMClientContactListFragment")
public class ClientContactListFragment extends GroupMembersFragment {

    /**
     * Read from the "group_number" argument and used for loading, the cache key, the add screen
     * and row intents.
     */
    private String groupNumber2;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver dataChangedReceiver;

    @Override
    @Nullable
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_client_contact_list, container, false);
    }

    /**
     * After the superclass filter, the last "m_job" entry of each contact becomes its subject. A
     * null or empty result is normalized to null.
     */
    @Override
    protected List<GroupRelationInfo> filterMembers(List<GroupRelationInfo> relationInfos) {
        relationInfos = super.filterMembers(relationInfos);
        if (relationInfos != null && !relationInfos.isEmpty()) {
            for (GroupRelationInfo info : relationInfos) {
                if (info != null) {
                    List<MetaData> metaDatas = info.getMetaDatas();
                    if (metaDatas != null && !metaDatas.isEmpty()) {
                        for (MetaData metaData : metaDatas) {
                            if ("m_job".equals(metaData.getMetaType())) {
                                info.setSubject(metaData.getObj());
                            }
                        }
                    }
                }
            }
        } else {
            relationInfos = null;
        }
        return relationInfos;
    }

    @Override
    protected void loadMembers(long timestamp) {
        // The timestamp is ignored; the whole contact list is always requested.
        new CRMManager(getActivity().getApplicationContext()).getContactList(groupNumber2
                , getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(@NonNull Response response) {
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 3842:
                GroupResp resp = (GroupResp) response.getData();
                // A code of 1 counts as success. Relations are copied into a new ArrayList, and an
                // empty list is shown as null, cast to List to select the list overload.
                if ((resp != null) && (resp.getCode() == 1)) {
                    List<GroupRelationInfo> relationInfos = resp.getRelations();
                    if (relationInfos != null && !relationInfos.isEmpty()) {
                        ArrayList<GroupRelationInfo> list = new ArrayList<GroupRelationInfo>();
                        list.addAll(relationInfos);
                        showMembers(list);
                    } else {
                        showMembers((List) null);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void showTitle(String allCount) {
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(allCount));
    }

    @Override
    protected String getMemberCacheKey() {
        // The cache key is built from both the user id and the group, so cached lists never mix
        // across users or groups.
        return CRMManager.getContactsTableName(getUserId2(), groupNumber2);
    }

    /**
     * Left empty so the list gets no header or footer rows.
     */
    @Override
    protected void addHeaderAndFooterItems() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dataChangedReceiver = new DataChangedReceiver();
        CRMManager.registerLocalReceiver(getActivity(), dataChangedReceiver, new IntentFilter("cn.soldalix.yjl.ly.action.CRM_CONTACT_DATA_CHANGED"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Request code 2 is the add-contact screen; a successful add triggers a full reload.
        switch (requestCode) {
            case 2:
                loadMembers(0);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        if (v.getId() == R.id.title_right_img_btn) {
            // The right button (the add icon set in onViewCreated) opens the add-contact screen
            // with request code 2.
            startActivityForResult(NormalActivity.createContactAddIntent(activity, groupNumber2), 2);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupNumber2 = arguments.getString("group_number");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataChangedReceiver != null) {
            CRMManager.unregisterLocalReceiver(getActivity(), dataChangedReceiver);
            dataChangedReceiver = null;
        }
    }

    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupRelationInfo info = (GroupRelationInfo) parent.getItemAtPosition(position);
        if (info != null) {
            // Rows without a related id are ignored, since the relation screen needs it as a
            // string.
            Long relatedId = info.getRelatedId();
            if (relatedId != null) {
                startActivity(NormalActivity.createRelationIntent(getActivity(),groupNumber2,String.valueOf(relatedId), info.toJsonString()));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_client_info_contacts);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);

    }

    /**
     * 数据改变的广播
     */
    private class DataChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive while the fragment is detached, so it only reloads when
            // still added.
            if (isAdded()) {
                loadMembers(0);
            }
        }
    }
}
