/*
 * Shows the join-group applications for one group. onCreate reads the group from the arguments,
 * and onViewCreated attaches the adapter. onActivityCreated first fills the list from cached JSON
 * and then requests a fresh list, whose response with request id 294 replaces the items. Tapping
 * an application opens the group message screen for its sender with request code 1, and a
 * RESULT_OK return from that screen requests the list again. Both the cache path and the network
 * path fill the same lazily created adapter.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.holder.NewsViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 加群申请列表
 *
 */
@FragmentName("GroupApplyListFragment")
public class GroupApplyListFragment extends PlainListFragment {

    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;
    private GroupApplyAdapter adapter;

    /**
     * The adapter is created on first use, so onViewCreated, the cache load and the response
     * handler all work on one instance whichever runs first.
     */
    private GroupApplyAdapter getGroupApplyAdapter() {
        if (null == adapter)
            adapter = new GroupApplyAdapter(getActivity());
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached, and without this check
        // getActivity() below could be null.
        if (!isAdded())
            return;

        switch (response.getRequestInfo().getRequestId()) {
            // Request id 294 is handled here. Non-null data with code 1 replaces the whole list,
            // and null data or any other code shows an error. Every other id goes to the
            // superclass.
            case 294:
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    GroupApplyAdapter adapter = getGroupApplyAdapter();
                    adapter.setItems(resp.getMessages());
                    adapter.notifyDataSetChanged();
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
    protected int getPreferredTitleRes() {
        return R.string.join_group_apply_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The cache key joins the user, the "group_apply" tag and the group number, and the same
        // tag is passed to getGroupApplyList below. groupNumber is already set because onCreate
        // runs before this method.
        String key = GroupManager.buildFileGroupKey(userId, "group_apply", groupNumber, null);
        MessageListResp resp = Utility.loadCacheJson(this.getActivity(), userId, key, MessageListResp.class);
        // Cached data is shown at once so the list is not empty while the request is in flight. A
        // cached response is used only when its code is 1.
        if(resp != null && resp.getCode() == 1){
            GroupApplyAdapter adapter = getGroupApplyAdapter();
            adapter.setItems(resp.getMessages());
            adapter.notifyDataSetChanged();
        }

        initHandler();
        GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
        groupManager.getGroupApplyList(userId, groupNumber, "group_apply", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded())
            return;
        // Any non-OK result is passed to the superclass, and only OK results are matched against
        // request codes.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 1 is the code onItemClick uses, so an OK return from the group message
            // screen reloads the applications.
            case 1:
                initHandler();
                GroupManager groupManager = new GroupManager(getActivity());
                groupManager.getGroupApplyList(getUserId2(), groupNumber, "group_apply", true, new WeakRefResponseListener(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        groupName = bundle.getString("group_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            // Positions count header views first. With one header, a tap at position 0 lands on
            // the header and is ignored, and position 1 is the first application.
            if (!(position - lv.getHeaderViewsCount() >= 0)) {
                return;
            }
        }
        Message item = (Message) parent.getItemAtPosition(position);
        if(item != null){
            // The screen is chosen by the sender id and the message's own group id, not by this
            // fragment's fields.
            String userId = String.valueOf(item.getFromUserId());
            String groupId = item.getGroupId();
            Intent intent = NormalActivity.createGroupMessageIntent(getActivity(), groupId, userId);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the adapter is attached before the cache
        // or the network fills it.
        listView.setAdapter(getGroupApplyAdapter());
    }

    /**
     * Binds each application to a notify_list_item row held in a NewsViewHolder.
     */
    public class GroupApplyAdapter extends GenericListAdapter<Message> {

        public GroupApplyAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;
            View view = convertView;
            // A recycled row already carries its holder in the tag, so only new rows are inflated
            // and bound.
            if (view == null) {
                holder = new NewsViewHolder();
                view = getInflater().inflate(R.layout.notify_list_item, parent, false);
                holder.bindViews(view);
                view.setTag(holder);
            } else {
                holder = (NewsViewHolder) view.getTag();
            }
            Message item = getItem(position);
            ImageDisplayUtils.displayAvatar(holder.iconView, item.getFromUserAvatar());

            String fromUserName = item.getFromUserName();
            String title = item.getTitle();
            // A null title becomes "" so the formatted text never contains "null".
            if(title == null){
                title = "";
            }
            CharSequence name = title;
            // The name is coloured only when it is non-empty. For example, name "abc" and title
            // "joins" give "abc joins" with characters 0 to 3 in the link colour. With no name,
            // the bare title is shown uncoloured.
            if (fromUserName != null && fromUserName.length() > 0) {
                // The resource colour is the fallback used when no UserInfo instance exists.
                int linkTextColor = getResources().getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null) {
                    linkTextColor = userInfo.getLinkTextColor(getContext2());
                }
                SpannableString nameSb = new SpannableString(String.format("%1$s %2$s", fromUserName, title));
                nameSb.setSpan(new ForegroundColorSpan(linkTextColor), 0, fromUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                name = nameSb;
            }
            holder.titleText.setText(name);
            holder.contentText.setText(item.getContent());
            // The time column shows the message's extension field.
            holder.timeText.setText(item.getExtension());
            return view;
        }
    }

}
