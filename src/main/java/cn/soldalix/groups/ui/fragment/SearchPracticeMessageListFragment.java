/*
 * Shows the detail messages of one practice item, set by the msg_id argument, and sends taps on
 * each message to a detail, praxis-detail or answer screen. onActivityCreated looks up the user's
 * member type, shows any cached reply at once, then asks PracticeManager for fresh data; reply
 * 8709 replaces the adapter's items. A CommonReceiver built with a Handler on this fragment and
 * what value 1 listens for the praxis submit broadcast, and handleMessage reloads on what 1. The
 * adapter and onClick use the same member-type and read-flag rules to choose what a row shows and
 * where it leads.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PracticeManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName(value = "SearchPracticeMessageListFragment")
public class SearchPracticeMessageListFragment extends PlainListFragment implements Handler.Callback {

    private String groupNumber;
    private String groupId;
    private String groupName;
    private String groupType;
    private String msgId;
    /**
     * This is the member type returned by queryUserType. The value "2" selects the practice-detail
     * path in both the adapter rows and onClick.
     */
    private String sourceType;
    /**
     * It is set only in onActivityCreated, so loadMessages must not run before that.
     */
    private String messageType;
    private UIAction.CommonReceiver submitReceiver;
    /**
     * The adapter is created lazily so that refreshList and the list view share one instance. It
     * captures sourceType when created, so it has to be built after sourceType is set.
     */
    private PracticeMessageAdapter adapter;

    /**
     * The reply's messages replace all current items; nothing is merged.
     */
    private void refreshList(MessageListResp r) {
        PracticeMessageAdapter adapter = getPracticeMessageAdapter();
        adapter.setItems(r.getMessages());
        adapter.notifyDataSetChanged();
    }

    private PracticeMessageAdapter getPracticeMessageAdapter() {
        if (adapter == null) {
            adapter = new PracticeMessageAdapter(getActivity(), this, sourceType);
        }
        return adapter;
    }

    /**
     * Needs groupNumber and msgId from onCreate and messageType from onActivityCreated. The final
     * true is passed through as given.
     */
    private void loadMessages() {
        initHandler();
        PracticeManager manager = new PracticeManager(getActivity().getApplicationContext());
        manager.loadNewPracticeMessageDetail(groupNumber ,this.getUserId2() ,msgId, messageType, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 8709:
                MessageListResp r = (MessageListResp) response.getData();
                // On failure the cached list shown earlier stays in place.
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    refreshList(r);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.practice_detail_title;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false means the message is not consumed, so Handler's own handleMessage also
        // runs, and it does nothing for a plain Handler.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                loadMessages();
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String userId = getUserId2();
        // The user id is passed twice, once in each user slot of the query.
        sourceType = ContentQueries.GroupMember.queryUserType(getActivity() ,groupNumber ,userId, userId);
        messageType = "practice_message_detail";
        // The cache file name is built from the user id, messageType and msgId, with the four
        // middle parts left null.
        String fileName = PracticeManager.buildPracticeFileName(userId, messageType, null, null, null, null, msgId);
        listView.setAdapter(getPracticeMessageAdapter());
        // A cached reply is shown only when its code is 1. The network load below runs either way.
        MessageListResp resp = Utility.loadCacheJson(getActivity(), userId, fileName, MessageListResp.class);
        if (resp != null && resp.getCode() == 1) {
            refreshList(resp);
        }
        loadMessages();

        // The null check stops a second receiver from being created while the field still holds
        // one.
        if (submitReceiver == null) {
            submitReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
			
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(submitReceiver, intentFilter);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // The title's right button opens the pass screen for this practice item.
            startActivity(NormalActivity.createPracticePassIntent(getActivity(), msgId));
        } else if (id == R.id.action_item) {
            cn.soldalix.groups.logic.transport.data.Message m = (cn.soldalix.groups.logic.transport.data.Message) v.getTag();
            Intent intent = null;
            // The tag is the Message that createItemView stored on the action view. Member type
            // "2" opens the practice detail tagged "1106", and every other type uses the read flag
            // below with "1108".
            if ("2".equals(sourceType)) {
                intent = NormalActivity.createPracticeDetailIntent(getActivity(), String.valueOf(m.getId()), groupNumber);
                intent.putExtra("message_type", "1106");
            } else {
                // A null readed counts as DISABLED. Such a message opens the answer screen with
                // its extension type as "text", and only ENABLED opens the praxis detail.
                int readFlag = m.getReaded() == null ? Constants.EnableFlag.DISABLED : m.getReaded();

                if (Constants.EnableFlag.ENABLED.intValue() == readFlag) {
                    intent = NormalActivity.createPraxisDetailIntent(getActivity(), String.valueOf(m.getId()), groupNumber);
                    intent.putExtra("message_type", "1108");
                } else {
                    intent = NormalActivity.createPraxisAnswerIntent(getActivity(), groupNumber, String.valueOf(m.getId()), StringUtils.nullToEmpty(m.getType()));
                    intent.putExtra("text", m.getExtensionType());
                    intent.putExtra("message_type", "1108");
                }
            }

            startActivity(intent);

        } else {
            // Ids not handled here go to PlainListFragment.
            super.onClick(v);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        // getArguments() must be non-null here. groupId, groupName and groupType are stored, but
        // nothing below reads them.
        final Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (submitReceiver != null) {
            // This unregisters the receiver that onActivityCreated registered with
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(submitReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightButton(view, R.string.practice_pass_title, this);
        // The divider height comes from a dimension resource, converted to whole pixels.
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.card_message_list_divider_height));
    }

    /**
     * Renders practice messages as cards with a title, content and an action key whose text, color
     * and clickability depend on member type, read flag and the message's embedded record.
     */
    public class PracticeMessageAdapter extends GenericListAdapter<cn.soldalix.groups.logic.transport.data.Message> {

        private View.OnClickListener clickListener;
        private String msgType;

        /**
         * msgType receives the fragment's member type (sourceType), not a message type.
         */
        public PracticeMessageAdapter(Context context, View.OnClickListener listener, String msgType) {
            super(context);
            this.clickListener = listener;
            this.msgType = msgType;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored in the view's tag, so every branch
            // below must set each property it uses again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.practice_message_list_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.actionView = convertView.findViewById(R.id.action_item);
                holder.keyView = (TextView) convertView.findViewById(R.id.key);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            cn.soldalix.groups.logic.transport.data.Message m = getItem(position);
            // An empty title hides the title view. A reused row must set it VISIBLE again when it
            // has a title.
            if (StringUtils.isEmpty(m.getTitle())) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(StringUtils.nullToEmpty(m.getTitle()));
                holder.titleView.setVisibility(View.VISIBLE);
            }
            holder.contentView.setText(StringUtils.nullToEmpty(m.getContent()));

            // The message is stored on the action view so onClick can read it back.
            holder.actionView.setTag(m);
            // The link-color resource is the default, and UserInfo's link color replaces it
            // whenever an instance exists.
            int linkColor = getResources().getColor(R.color.link_text);
            UserInfo info = UserInfo.getInstance();
            if (null != info) {
                linkColor = info.getLinkTextColor(getContext2());
            }

            if ("2".equals(msgType)) {
                holder.keyView.setText(R.string.action_message_detail);
                holder.keyView.setTextColor(linkColor);
                holder.contentView.setTextColor(getResources().getColor(R.color.first_text_color));
                holder.actionView.setOnClickListener(clickListener);
            } else {
                // Null readed counts as DISABLED. Only ENABLED shows the detail link; other values
                // check the message's embedded JSON.
                int readFlag = m.getReaded() == null ? Constants.EnableFlag.DISABLED : m.getReaded();

                if (Constants.EnableFlag.ENABLED.intValue() == readFlag) {
                    holder.keyView.setText(R.string.action_message_detail);
                    holder.keyView.setTextColor(linkColor);
                    holder.contentView.setTextColor(getResources().getColor(R.color.first_text_color));
                    holder.actionView.setOnClickListener(clickListener);
                } else {
                    String msgJson = m.getMsgJson();
                    // Missing or unparseable msgJson falls back to the clickable "start question"
                    // key.
                    if (StringUtils.isEmpty(msgJson)) {
                        holder.keyView.setText(getString(R.string.praxis_start_question));
                        holder.keyView.setTextColor(linkColor);
                        holder.actionView.setOnClickListener(clickListener);
                    } else {
                        DataRecord dataRecord = DataRecord.parse(msgJson);
                        if (dataRecord == null) {
                            holder.keyView.setText(getString(R.string.praxis_start_question));
                            holder.keyView.setTextColor(linkColor);
                            holder.actionView.setOnClickListener(clickListener);
                        } else {
                            Integer isAbleAnswer = dataRecord.getIsAbleAnswer();
                            {
                                // The key shows the record's title in gray only when answering is
                                // not ENABLED and the title is non-empty. For example,
                                // isAbleAnswer null with title "Closed" shows "Closed" and the row
                                // is not clickable.
                                if ((isAbleAnswer == null ? Constants.EnableFlag.DISABLED : isAbleAnswer).intValue() != Constants.EnableFlag.ENABLED.intValue()
                                        && !StringUtils.isEmpty(dataRecord.getTitle())) {
                                    holder.keyView.setText(StringUtils.nullToEmpty(dataRecord.getTitle()));
                                    holder.keyView.setTextColor(getResources().getColor(R.color.second_text_color));
                                    // The listener is cleared explicitly because a recycled row
                                    // may still hold the click listener from an earlier item.
                                    holder.actionView.setOnClickListener(null);
                                } else {
                                    holder.keyView.setText(getString(R.string.praxis_start_question));
                                    holder.keyView.setTextColor(linkColor);
                                    holder.actionView.setOnClickListener(clickListener);
                                }
                            }
                        }
                    }
                }
            }

            return convertView;
        }

        /**
         * This caches the four child views of a row so that recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView titleView;
            TextView contentView;
            View actionView;
            TextView keyView;
        }
    }
}
