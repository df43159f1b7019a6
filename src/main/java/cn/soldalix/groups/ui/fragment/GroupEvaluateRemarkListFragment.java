/*
 * Lists class evaluation remarks on top of the search-message list, and the ratingBy argument
 * chooses the message type and filters. onCreate reads the arguments before super.onCreate, so the
 * fields are set for anything the superclass calls while it is created. parseSearchOptions,
 * prepareOptions, prepareMessage and fillListOptions apply the ratingBy rules. Except when
 * ratingBy is 3, onActivityCreated requests a category tree, and its children decide whether an
 * opened "1107" detail gets the hasChildren flag. A local broadcast receiver registered in onStart
 * and unregistered in onDestroy reloads the list, and so does an OK return from the publish screen
 * with request code 100.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 班级评语模块
 */
@FragmentName("GroupEvaluateRemarkListFragment")
public class GroupEvaluateRemarkListFragment extends SearchMessageFragment {

    /**
     * The value is 0 when the argument is absent. Values 1, 2 and 3 select different type and
     * category rules in the methods below.
     */
    private  int ratingBy;
    private String groupNumber;
    private String groupName;
    private String categoryId5;
    private String categoryName;
    private String parentGroupNumber;
    /**
     * Holds the children from the request 1317 response. It stays null until that response
     * arrives, and for ratingBy 3 it stays null because no request is sent.
     */
    private List<CategoryTreeResp.CategoryNode> childRemarks;
    private RefreshReceiver refreshReceiver;
    private Message2 selectedMessage5;

    /**
     * Unregisters the refresh receiver if one was registered. It is called from onDestroy.
     */
    private void inflateRecycleView() {
        if (refreshReceiver != null)
            LocalBroadcastManager.getInstance(
                    getActivity().getApplicationContext()).unregisterReceiver(refreshReceiver);
    }

    private void addNotifyEntryHeader() {
        // The null check keeps a later onStart from registering a second receiver, and the single
        // instance stays registered until onDestroy.
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
            LocalBroadcastManager.getInstance(
                    getActivity().getApplicationContext()).registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    protected void setupShareEntry(View view) {
        if(view != null) {
            UIAction.setEmptyIcon(view, R.drawable.ico_share);
            UIAction.setEmptyTextRes(view, R.string.empty_group_evaluate_remark);
        }
    }

    @Override
    protected void openMessageDetail(View layout) {
        // Each row layout carries its Message2 in its tag.
        Message2 item = (Message2) layout.getTag();
        selectedMessage5 = item;
        // Only type "1107" messages open the member evaluation screen, and every other type uses
        // the superclass detail.
        if (selectedMessage5 != null && "1107".equals(selectedMessage5.getType())) {
            // The groupNumber field is replaced by the tapped message's group number, so later
            // search options and publishing use that group too.
            groupNumber = selectedMessage5.getGroupNumber();
            Intent intent = GroupMembers.createEvaluateIntent(getActivity(), groupNumber, groupNumber, groupName, true);
            intent.putExtra("message_type", "1107");
            intent.putExtra("msg_id", selectedMessage5.getMsgId());
            intent.putExtra("content_text", selectedMessage5.getContent());
            intent.putExtra("status", selectedMessage5.getStatus());
            // The hasChildren extra is added only when request 1317 returned a non-empty child
            // list, and otherwise it is absent.
            if (childRemarks != null && childRemarks.size() > 0) {
                intent.putExtra("hasChildren", true);
            }
            startActivity(intent);
        } else {
            super.openMessageDetail(layout);
        }
    }

    @Override
    protected void prepareOptions(GetMessageListOptions options) {
        super.prepareOptions(options);
        // ratingBy 1 filters by "category"; all modes clear the business name. The same rule
        // appears in prepareOptions, prepareMessage and fillListOptions, so the three must change
        // together.
        if(ratingBy == 1){
            options.setExtension("category");
        }
        options.setBusinessName(null);
    }

    @Override
    protected void prepareMessage(Message pin) {
        if(ratingBy == 1){
            pin.setExtension("category");
        }
        pin.setBusinessName(null);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1317:
                // Request id 1317 is handled here. Only a code 1 response with a category sets
                // childRemarks, and a failed response leaves the earlier value and shows nothing.
                // Other ids go to the superclass.
                CategoryTreeResp ctreeResp = (CategoryTreeResp) response.getData();
                if (ctreeResp != null && ctreeResp.getCode() == 1) {
                    if (ctreeResp.getCategory() != null){
                        childRemarks = ctreeResp.getCategory().getChildren();
                    }

                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    protected boolean submitWorkAction(String userId, String resId) {
        return false;
    }

    @Override
    protected void fillListOptions(GetMessageListOptions options) {
        super.fillListOptions(options);
        if(ratingBy == 1){
            options.setExtension("category");
        }
        options.setBusinessName(null);
    }

    @Override
    protected SearchOptions parseSearchOptions() {
        SearchOptions optionsHolder = new SearchOptions();
        optionsHolder.setTitle(getString(R.string.message_type_group_evaluate_remark));
        // For example, ratingBy 3 gives type "128301" and clears the category type, and ratingBy 2
        // uses the category id and name from the arguments. ratingBy 1 uses the group name as the
        // category name, and 0 keeps type "1107" with no category fields. Every mode uses list
        // type 5, extension "category" and the current groupNumber.
        String type = "1107";
        if (ratingBy == 3){
            type = "128301";
        }
        optionsHolder.setMessageType(type);
        optionsHolder.setListType(5);
        optionsHolder.setExtension("category");
        if (ratingBy == 2){
            optionsHolder.setCategoryId(categoryId5);
            optionsHolder.setCategoryName(categoryName);
        }else if(ratingBy == 1){
            optionsHolder.setCategoryName(groupName);
        }else  if (ratingBy == 3){
            optionsHolder.setCategoryType(null);
        }
        optionsHolder.setGroupNumber(groupNumber);
        return optionsHolder;
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        parameterEntity.setEvaluateMode(true);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // No category tree is requested for ratingBy 3, so childRemarks stays null and hasChildren
        // is never sent.
        if (ratingBy != 3){
            CategoryLogic categoryLogic = new CategoryLogic(getActivity()
                    .getApplicationContext());
            categoryLogic.requestNewClassEvaluateMedal(getUserId2(),
                    "1107", groupNumber, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded())
            return;
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Code 100 is the publish screen started from onClick. An OK return reloads through
            // loadOlderMessages2, the same call the refresh broadcast makes.
            case 100:
                loadOlderMessages2();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.title_right_img_btn){
            Intent intent = PublishMessage.buildIntentWithType(getActivity(), schoolId, groupNumber, groupName, groupType, "1107");
            // The publish screen receives the category id held in the current search options.
            intent.putExtra("category_id", getSearchOptions().getCategoryId());
            startActivityForResult(intent, 100);
        }else{
            if(id == R.id.business_name || id == R.id.name || id == R.id.avatar){
                // Clicks on the sender are ignored here.
            }else{
                super.onClick(v);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments, every field keeps its default: ratingBy 0 and the strings null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ratingBy = bundle.getInt("rating_by", 0);
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            categoryId5 = bundle.getString("category_id");
            categoryName = bundle.getString("category_name");
            parentGroupNumber = bundle.getString("parent_group_number");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader3 loader = (MessageListLoader3) super.onCreateLoader(id, args);
        // The cast expects the superclass loader to be a MessageListLoader3, and search mode is
        // switched off on it.
        loader.setSearchMode(false);
        return loader;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver that onStart registered.
        inflateRecycleView();
    }

    @Override
    public void onStart() {
        super.onStart();
        addNotifyEntryHeader();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title-bar text button is hidden, and publishing goes through title_right_img_btn in
        // onClick.
        view.findViewById(R.id.title_right_btn).setVisibility(View.GONE);
    }

    @Override
    protected void refreshAdminState() {
        // Without a parent group number the user is never admin, and parameterEntity is left
        // unchanged. Otherwise admin comes from the member query on the parent group, with the
        // current user id passed twice.
        if (StringUtils.isEmpty(parentGroupNumber)) {
            admin = false;
        } else {
            String userId = getUserId2();
            admin = ContentQueries.GroupMember.isNormalType(getActivity(), parentGroupNumber,
                    userId, userId);
            // parameterEntity may not exist yet when this runs, so it is updated only when
            // present.
            if (parameterEntity != null) {
                parameterEntity.setAdmin(admin);
            }
        }
    }

    /**
     * Reloads the list on each REFRESH_MESSAGE_LIST broadcast by calling the fragment's
     * loadOlderMessages2 directly.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            GroupEvaluateRemarkListFragment.this.loadOlderMessages2();
        }
    }

}
