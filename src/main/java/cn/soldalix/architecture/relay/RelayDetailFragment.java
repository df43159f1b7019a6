/*
 * Shows one relay message as a header above its replies, built on the search-message list.
 * onCreate maps ParameterEntity onto the base fields (groupId to schoolId, groupNumber to groupId,
 * groupName to classId) and fixes the message type to "125701". onActivityCreated sends a query
 * for the message by id and then calls loadDetail, which builds search options and a search
 * message and starts the list load. A 1034 response posts to handler, which fills the header view
 * that showNotifyDialog added to the list.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("RelayDetailFragment")
public class RelayDetailFragment extends SearchMessageFragment{
    private ParameterEntity parameter;
    private MessageHeaderView headerView4;
    /**
     * Bound to the looper of the thread that constructs the fragment; it needs headerView4 from
     * showNotifyDialog before any message arrives.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Fills the header for parameter.messageId, passing the group fields straight from
            // parameter rather than the remapped base fields.
            headerView4.setupHeaderFromDb(RelayDetailFragment.this,getUserId2(),parameter.messageId,parameter.groupId,parameter.groupNumber,parameter.groupName,parameter.groupType);

        }
    };

    public static final Intent createIntent(Context context,ParameterEntity parameter) {
        Intent intent = NormalActivity.createFragmentIntent(context,RelayDetailFragment.class);
        intent.putExtra("BASE_PARAMETER",parameter);
        return intent;
    }

    public void loadDetail() {
        showProgressCancelable(R.string.loading_data);
        // Uses the base fields remapped in onCreate, so the options' school id is
        // parameter.groupId.
        searchOptions = new SearchOptions(schoolId, groupId, groupType, classId);
        searchOptions.setMessageType(messageType);
        searchOptions.setSearchType(7);
        searchOptions.setMessageId(parameter.messageId);
        searchOptions.setUserId(getUserId2());
        searchOptions.setTitle(getString(R.string.view_message_title));
        // classId holds parameter.groupName, so the group name is passed through it.
        searchOptions.setGroupName(classId);

        cn.soldalix.groups.logic.transport.data.Message searchMessage = new cn.soldalix.groups.logic.transport.data.Message();
        // The search message's group id is the school id, i.e. parameter.groupId.
        searchMessage.setGroupId(searchOptions.getSchoolId());
        searchMessage.setExtensionType("down");
        // Start and end share one timestamp, and the "down" extension marks the load direction
        // from it.
        searchMessage.setStartDate(searchOptions.getTimestamp());
        searchMessage.setEndDate(searchOptions.getTimestamp());
        // Long.parseLong throws NumberFormatException if the user id is not numeric.
        searchMessage.setSenderUserId(Long.parseLong(searchOptions.getUserId()));

        prepareMessage(searchMessage);

        currentMessage2 = searchMessage;

        initHandler();


        if (searchProgress != null) {
            searchProgress.setVisibility(View.VISIBLE);
        }

        // Drops any earlier loader before a new load; onDestroyView clears it as well.
        clearLoader();
        prepareMessage(currentMessage2);

        // The call is kept in messageCall, with offset 0 and this fragment's loader id and content
        // uri.
        messageCall = dataManager.loadMessages(currentMessage2, getUserId2(), 0,
                getLoaderId(), getContentUri(), new WeakRefResponseListener(this));
    }

    @Override
    protected void onMessagesLoaded() {

    }

    @Override
    protected void handleResponse(Response response) {
        // Every response dismisses the progress dialog, whichever of the two requests it answers.
        dismissProgress();
        switch (response.getRequestInfo().getRequestId()){
            case 1034: {
                // The header is filled through the handler rather than directly inside the
                // response callback.
                handler.sendEmptyMessage(0);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void showNotifyDialog() {
        // Inflated against the list but not attached, so the layout params fit the list before
        // addHeaderView.
        View paddingView = LayoutInflater.from(getActivity()).inflate(R.layout.message_header_view, getListView(), false);
        headerView4 = (MessageHeaderView) paddingView.findViewById(R.id.message_header_view);
        headerView4.setHeaderVisible(true);
        View v = paddingView.findViewById(R.id.message_header_view_section);
        v.setVisibility(View.GONE);
        View section = paddingView.findViewById(R.id.section);
        section.setVisibility(View.GONE);
        getListView().addHeaderView(paddingView);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, getListView(), false);
        // Second header is a section row added as not selectable, with the list view itself as its
        // data object.
        getListView().addHeaderView(header, getListView(), false);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        showProgressCancelable(R.string.loading_data);
        MessageManager.getInstance(MGApp.getInstance().getApplicationContext()).queryMessageById(parameter.messageId,parameter.groupNumber,getUserId2(), new WeakRefResponseListener(this));

        loadDetail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameter = getArguments().getParcelable("BASE_PARAMETER");
        schoolId = parameter.groupId;
        groupId = parameter.groupNumber;
        groupType = parameter.groupType;
        classId = parameter.groupName;
        // Same type code CommitRelayFragment uses for replies.
        messageType = "125701";

        // The member lookup uses groupId, which holds parameter.groupNumber, with the current user
        // id in both user slots.
        userType = ContentQueries.GroupMember.queryUserType(getActivity(), groupId, getUserId2(), getUserId2());


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearLoader();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView.clear();
        // Pull-to-refresh is turned off.
        refreshListView.setCanRefresh(false);
        titleText.setText(R.string.view_message_title);
    }

}
