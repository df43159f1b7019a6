/*
 * Lets a user set default approvers for each document type of a group. Types are shown first from
 * a local cache and then from a server request (reply 9734). Tapping a type opens an approver
 * picker preloaded with that type's users. When the picker returns a non-empty selection, each
 * user is stamped with the tapped type's id and saved. The save reply (9737) closes the progress
 * dialog and reloads the types.
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.transport.data.ApprovalList;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置文档默认审批人
 */
@FragmentName("SetDocumentGroupDefaultHandlerFragment")
public class SetDocumentGroupDefaultHandlerFragment extends
        BaseListFragment<ApprovalList.ApprovalItem> {

    /**
     * The three group values are autowired from the intent built by createIntent, which passes
     * them in the same order as these fields are declared.
     */
    @SimpleAutowire("group_id")
    String mGroupId;
    @SimpleAutowire("group_name")
    String mGroupName;
    @SimpleAutowire("group_number")
    String mGroupNumber;
    /**
     * loadLogic is created in onActivityCreated; saveLogic is created only on the first save.
     */
    private ApprovalManager loadLogic;
    private ApprovalManager saveLogic;
    /**
     * Looked up in onContentReady and used both in the cache key and in the type request.
     */
    private String handlerId;
    private ParameterEntity parameter;
    /**
     * Remembers the tapped type's id until the picker callback stamps it on the chosen users.
     */
    private Long categoryId;

    public static Intent createIntent(Context context, String groupId, String groupName, String groupNumber) {
        Intent intent = createActivityIntent(context, SetDocumentGroupDefaultHandlerFragment.class);
        return IntentAutowire.injectIntent(intent, SetDocumentGroupDefaultHandlerFragment.class, groupId, groupName, groupNumber);
    }

    private void showItems(List<ApprovalList.ApprovalItem> items) {
        // Empty or null lists are ignored so cached rows stay visible.
        if (Utility.isNotEmpty(items)) {
            adapter.setNewData(items);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 9734:
                ApprovalList l = (ApprovalList) response.getData();
                showItems(l.items);
                break;
            case 9737:
                // Reply to the save: closes the progress dialog and refetches so each type shows
                // its updated users.
                dismissProgress();
                requestHandlers();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ApprovalList.ApprovalItem item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.name);
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();

        handlerId = Utility.getSchoolGroupId(getActivity(), getUserId2(), mGroupNumber);
        // The cache is keyed by user, a fixed "1248", handlerId and group number. A hit is shown
        // immediately, before the network reply arrives.
        ApprovalList il = Utility.loadCacheByKeys(getActivity(), getUserId2(), ApprovalList.class, getUserId2(), "1248", handlerId, mGroupNumber);
        if (il != null) {
            showItems(il.items);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    /**
     * Uses loadLogic, so it relies on onActivityCreated having created it; the reply is handled as
     * 9734.
     */
    protected void requestHandlers() {
        loadLogic.getDocumentType(getUserId2(), handlerId, mGroupNumber, new WeakRefResponseListener(this));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.exam_score_grade_set);

        loadLogic = new ApprovalManager(getActivity().getApplicationContext());

        initHandler();
        requestHandlers();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ApprovalList.ApprovalItem item = (ApprovalList.ApprovalItem) adapter.getItem(position);

        // A type with no users sends "[]" to the picker instead of "null".
        List<GroupRelationInfo> users = item.users != null ? item.users : new ArrayList<GroupRelationInfo>();
        if (parameter == null) {
            parameter = ParameterEntity.builder().setGroupId(mGroupId).setGroupName(mGroupName).setGroupNumber(mGroupNumber).build();
        }

        categoryId = item.id;
        Intent intent = AbsSelectApprovalPerFragment.createIntent(getActivity(), parameter, GsonUtil.getGson().toJson(users), SelectDocumentApprovalPerFragment.class);

        // The picker opens for every item, including one that has no users yet.
        {
            startActivityWithCallback(intent, 11, new BaseResponseFragment.OnResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // A cancelled result, missing data, an empty "text" extra or an empty parsed
                    // list all end without saving.
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        List<GroupRelationInfo> objList = Utility.parseJsonList(text, GroupRelationInfo.class);
                        if (!Utility.isEmpty(objList)) {
                            showProgress(R.string.please_wait, false);
                            if (saveLogic == null) {
                                saveLogic = new ApprovalManager(getActivity().getApplicationContext());
                            }

                            // Each picked user carries the tapped type's id, since the save
                            // request holds only the user list.
                            for (GroupRelationInfo gri : objList) {
                                gri.categoryId = categoryId;
                            }

                            ApprovalList.ApprovalItem tmp = new ApprovalList.ApprovalItem();
                            tmp.users = objList;
                            initHandler();
                            // The save reply comes back through handleResponse via a weak
                            // reference to this fragment.
                            saveLogic.addDocumentApprovers(tmp, new WeakRefResponseListener(SetDocumentGroupDefaultHandlerFragment.this));
                        }
                    }
                }
            });
        }
    }
}
