/*
 * Reuses the message search screen to list remark messages of type "128501", either for a group
 * (ratingBy 1) or for a category (ratingBy 2), as set by the arguments that newIntent writes. With
 * ratingBy 1, the list options and outgoing messages carry the "category" extension, and the
 * business name is always cleared. Tapping a remark opens the group evaluation screen; the title
 * button publishes a new remark. A successful publish or a refresh broadcast reloads the messages.
 * The child categories from a reply with request id 1317 decide the "hasChildren" flag passed to
 * the evaluation screen.
 */
package cn.soldalix.architecture.dormrating;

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
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

@FragmentName("DormRatingRemrakListFragment")
public class DormRatingRemarkListFragment extends SearchMessageFragment {

    /**
     * Starts from the arguments, but openMessageDetail replaces it with the tapped message's
     * group, and later searches and publishes use the new value.
     */
    private String groupNumber;

    /**
     * 1 selects group mode and 2 category mode; it is 0 when the argument is missing.
     */
    private int ratingBy;

    /**
     * Filled from a successful reply to request 1317. A non-empty list adds "hasChildren" to the
     * evaluation intent.
     */
    private List<CategoryTreeResp.CategoryNode> childItems;

    /**
     * Created and registered only once, in onStart.
     */
    private RefreshReceiver refreshReceiver;

    private Message2 selectedMessage3;

    private String parentGroupNumber;

    private String groupName;

    private String categoryId4;

    private String categoryName;

    /**
     * "from_where" is always the string "1".
     */
    public static Intent newIntent(Context context, String groupNumber, String groupName, String catId, String catName, String ParentgroupNumber, int ratingBy) {
        Intent intent = NormalActivity.createFragmentIntent(context, DormRatingRemarkListFragment.class);
        intent.putExtra("rating_by", ratingBy);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("category_id", catId);
        intent.putExtra("category_name", catName);
        intent.putExtra("parent_group_number", ParentgroupNumber);
        intent.putExtra("from_where",1+"");
        return intent;
    }

    @Override
    protected void setupShareEntry(View view) {
        if (view != null) {
            UIAction.setEmptyIcon(view, R.drawable.ico_share);
            UIAction.setEmptyTextRes(view, R.string.empty_group_evaluate_remark);
        }
    }

    @Override
    protected void openMessageDetail(View v) {
        selectedMessage3 = (Message2) v.getTag();
        // Only remark messages open the evaluation screen, carrying the message id, text and
        // status. Other messages, or a view without a Message2 tag, go to the base detail
        // handling.
        if (selectedMessage3 != null && "128501".equals(selectedMessage3.getType())) {
            groupNumber = selectedMessage3.getGroupNumber();
            Intent intent = GroupMembers.createEvaluateIntent(getActivity(), groupNumber, groupNumber, groupName, true);
            intent.putExtra("message_type", "128501");
            intent.putExtra("msg_id", selectedMessage3.getMsgId());
            intent.putExtra("content_text", selectedMessage3.getContent());
            intent.putExtra("status", selectedMessage3.getStatus());

            if(childItems!=null && childItems.size()>0) {
                intent.putExtra("hasChildren", true);
            }
            startActivity(intent);
        }else {
            super.openMessageDetail(v);
        }
    }

    @Override
    protected void prepareOptions(GetMessageListOptions options) {
        super.prepareOptions(options);
        // prepareMessage and fillListOptions apply the same ratingBy rule, so list options and
        // outgoing messages carry the same extension.
        if(ratingBy == 1) {
            options.setExtension("category");
        }
        options.setBusinessName(null);
    }

    @Override
    protected void prepareMessage(Message message) {
        if(ratingBy == 1) {
            message.setExtension("category");
        }
        message.setBusinessName(null);
    }

    /**
     * Always reports that no work action was handled.
     */
    protected boolean submitWorkAction(String arg0, String arg1) {
        return false;
    }

    @Override
    protected void fillListOptions(GetMessageListOptions tmpOptions) {
        super.fillListOptions(tmpOptions);
        if(ratingBy == 1) {
            tmpOptions.setExtension("category");
        }
        tmpOptions.setBusinessName(null);
    }

    @Override
    protected SearchOptions parseSearchOptions() {
        // The search is fixed to remark messages with biz type 5 and the "category" extension in
        // every mode. ratingBy 2 adds the category filter with the category name as subtitle,
        // ratingBy 1 uses the group name as subtitle, and other values set no subtitle.
        SearchOptions options = new SearchOptions();
        options.setTitle(getString(R.string.message_type_group_evaluate_remark));
        options.setMessageType("128501");
        options.setBizType(5);
        options.setExtension("category");
        if(ratingBy == 2) {
            options.setCategoryId(categoryId4);
            options.setSubTitle(categoryName);
        } else if(ratingBy == 1) {
            options.setSubTitle(groupName);
        }
        options.setGroupNumber(groupNumber);
        return options;
    }

    

    /**
     * Loads older messages into the list whenever a refresh broadcast arrives.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadOlderMessages2();
        }

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The cast requires the base loader to be a MessageListLoader3, otherwise it throws; group
        // mode is then turned off.
        MessageListLoader3 loader = (MessageListLoader3)super.onCreateLoader(id, args);
        loader.setGroupMode(false);
        return loader;
    }

    @Override
    protected void handleResponse(Response response) {
        switch(response.getRequestInfo().getRequestId()) {
            case 1317:
                CategoryTreeResp resp = (CategoryTreeResp)response.getData();
                // Child categories are kept only for a code 1 reply that has a category; other
                // replies leave the earlier list in place.
                if(resp != null && resp.getCode() == 1
                        && resp.getCategory() != null) {
                    childItems = resp.getCategory().getChildren();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so the fields are already set if the base
        // class uses them during creation.
        Bundle bundle = getArguments();
        if(bundle != null) {
            ratingBy = bundle.getInt("rating_by", 0);
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            categoryId4 = bundle.getString("category_id");
            categoryName = bundle.getString("category_name");
            parentGroupNumber = bundle.getString("parent_group_number");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void refreshAdminState() {
       // Without a parent group the user is not admin. Otherwise admin follows the member-type
       // query on the parent group, and the adapter parameters are updated when they exist.
       if (StringUtils.isEmpty(parentGroupNumber)) {
           admin = false;
       } else {
           String userId = getUserId2();
           admin = ContentQueries.GroupMember.isNormalType(getActivity(), parentGroupNumber, userId,
                   userId);
           if (parameterEntity != null) {
               parameterEntity.setAdmin(admin);
           }
       }
    }

    @Override
    protected void setupAdapter() {
        // Comments are hidden after the base setup, which has to create parameterEntity first.
        super.setupAdapter();
        parameterEntity.setHideComments(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn: {
                // Publishes a new remark for the current group and category. Request code 100
                // makes onActivityResult reload the list when publishing succeeds.
                Intent intent = PublishMessage.buildIntentWithType(getActivity(), schoolId,
                        groupNumber, groupName,groupType, "128501");
                intent.putExtra("category_id", getCategoryId());
                startActivityForResult(intent, 100);
            }
                break;
            // Clicks on the business name, name and avatar are consumed here and do nothing.
            case R.id.business_name:
            case R.id.name:
            case R.id.avatar:
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but the null check in addNotifyEntryHeader creates and registers
        // the receiver only once.
        addNotifyEntryHeader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 100:
                loadOlderMessages2();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the refresh receiver through the same application context that registered
        // it.
        inflateRecycleView();
    }

    private void inflateRecycleView() {
        if(refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(
                    refreshReceiver);
        }
    }

    private void addNotifyEntryHeader() {
        if(refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                    refreshReceiver, filter);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title's right text button is hidden.
        view.findViewById(R.id.title_right_btn).setVisibility(View.GONE);
    }
}
