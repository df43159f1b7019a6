/*
 * Shows the messages of one practice in a chapter and, when the arguments carry a message type,
 * lets the user push that practice to a group. onCreate reads the chapter, practice and optional
 * group arguments. onViewCreated attaches the adapter, which is built once on first use, and adds
 * the push button only when a message type is present. onActivityCreated shows a cached
 * MessageListResp and then asks PracticeManager for a fresh one. Replies reach handleResponse: id
 * 8708 refills the list, while 1026 and 1027 end a push by returning the first published message's
 * JSON to the caller and finishing.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PracticeManager;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 练习章节的消息列表，带有消息类型时可推送到群组。
 */
@FragmentName("PracticeMessageListFragment")
public class PracticeMessageListFragment extends PlainListFragment {

    private String chapterId;
    private String chapterName;
    private String practiceId;

    /**
     * Set only when the arguments hold group_id; it controls both the push button and
     * submitMessage.
     */
    private String messageType;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    private PracticeMessageAdapter adapter;
    /**
     * The list last shown; onClick needs it non-empty before pushing, and onDestroyView clears it.
     */
    private List<Message> messages;

    /**
     * Called for both the cached and the network reply, so the later reply replaces the earlier
     * rows.
     */
    private void showMessages(MessageListResp resp) {
        this.messages = resp.getMessages();
        PracticeMessageAdapter adapter = getPracticeMessageAdapter();
        adapter.setItems(this.messages);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by onViewCreated and showMessages, so whichever runs first creates the single
     * adapter; the fragment itself is passed in as the row click listener.
     */
    private PracticeMessageAdapter getPracticeMessageAdapter() {
        if (adapter == null) {
            adapter = new PracticeMessageAdapter(getActivity(), this);
        }
        return adapter;
    }

    /**
     * Builds a message that points at this practice. Sender and member fields are filled for
     * groupNumber and a new uuid is set. The chapter id goes in as a number, and the practice id
     * is wrapped in a DataRecord whose toJson32 string becomes the extension.
     */
    private void submitMessage() {
        if (!StringUtils.isEmpty(messageType)) {
            Message message = new Message();
            Utility.fillMessageSender(message);
            Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
            message.setGroupNumber(groupNumber);
            message.setUuid(MessageManager.newUuid());

            // chapterId and practiceId must be numeric strings here, or Long.parseLong throws
            // NumberFormatException.
            message.setChapterId(Long.parseLong(chapterId));
            DataRecord record = new DataRecord();
            record.setId(Long.parseLong(practiceId));
            message.setExtension(record.toJson32());

            message.setMessageType(messageType);
            // The progress shown here is dismissed in the 1026/1027 branch of handleResponse.
            initHandler();
            showProgress(R.string.submitting_data, false);
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    publishMessage(message, getUserId2(), new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is no longer added are dropped, so no getActivity
        // call in this method runs while detached.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 8708:
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showMessages(resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                case 1026:
                case 1027:
                    dismissProgress();
                    MessageListResp resp2 = (MessageListResp) response.getData();
                    if (resp2 != null && resp2.getCode() == 1) {
                        List<Message> messages = resp2.getMessages();
                        Intent data = new Intent();
                        // An empty reply list still finishes with a result, only without the text
                        // extra.
                        if (messages != null && !messages.isEmpty()) {
                            data.putExtra("text", messages.get(0).getMsgJson());
                        }
                        setResultAndFinish(data);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    // Any other request id is left to PlainListFragment.
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.practice_detail_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String action = "practice_message";

        // The cache key is built from the user, the action name, the chapter id and the practice
        // id; the other slots are null.
        String key = PracticeManager.buildPracticeFileName(userId, action, null, null, null, chapterId, practiceId);
        MessageListResp resp = Utility.loadCacheJson(getActivity(), userId, key,
                MessageListResp.class);

        // Only a cached reply with code 1 is shown, but the network request is made either way.
        if (resp != null && resp.getCode() == 1) {
            showMessages(resp);
        }

        initHandler();
        new PracticeManager(getActivity().getApplicationContext()).
                loadPracticeMessageList(userId, chapterId, practiceId, action, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // A push is ignored until at least one message has been loaded.
            if (messages != null && !messages.isEmpty()) {
                submitMessage();
            }
        } else if (id == R.id.action_item) {
            // The tag is the Message that createItemView bound to this row.
            Message message = (Message) v.getTag();
            if (message != null) {
                // The extension type string is what NormalActivity shows as text. Rows where it is
                // empty do nothing on tap.
                String data = message.getExtensionType();
                if (!StringUtils.isEmpty(data)) {
                    Intent intent = NormalActivity.createTextIntentD(getActivity(), data);
                    intent.putExtra("title", getString(R.string.practice_detail_title));
                    startActivity(intent);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, because getArguments is used without a null check. chapter_id and
        // practice_id feed both the cache key and the request.
        Bundle args = getArguments();
        chapterId = args.getString("chapter_id");
        chapterName = args.getString("chapter_name");
        practiceId = args.getString("practice_id");
        // Group fields and the message type are read only when group_id is present. Without it,
        // messageType stays null and pushing is disabled.
        if (args.containsKey("group_id")) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messages != null) {
            messages.clear();
            messages = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.card_message_list_divider_height));

        if (!StringUtils.isEmpty(messageType)) {
            UIAction.setRightButton(view, R.string.practice_push_title, this);
        }
        listView.setAdapter(getPracticeMessageAdapter());
    }

    /**
     * Each row shows the message title and content, with null turned into empty text. The row's
     * Message is stored as the tag of its action view so that onClick can read it.
     */
    public class PracticeMessageAdapter extends GenericListAdapter<Message> {

        private View.OnClickListener listener;

        public PracticeMessageAdapter(Context context, View.OnClickListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            MessageItemHolder holder;
            // Views are looked up and the click listener is attached only when a row is first
            // inflated; recycled rows reuse the holder from the tag.
            if (convertView == null) {
                holder = new MessageItemHolder();
                convertView = getInflater().inflate(R.layout.practice_message_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.actionItem = convertView.findViewById(R.id.action_item);
                holder.actionItem.setOnClickListener(listener);
                holder.key = (TextView) convertView.findViewById(R.id.key);

                convertView.setTag(holder);
            } else {
                holder = (MessageItemHolder) convertView.getTag();
            }

            Message t = getItem(position);

            holder.title.setText(StringUtils.nullToEmpty(t.getTitle()));
            holder.content.setText(StringUtils.nullToEmpty(t.getContent()));

            // The tag is reset on every bind, so a recycled row always reports the message now at
            // its position.
            holder.actionItem.setTag(t);

            return convertView;
        }

        class MessageItemHolder {
            TextView title;
            TextView content;
            View actionItem;
            TextView key;
        }
    }
}
