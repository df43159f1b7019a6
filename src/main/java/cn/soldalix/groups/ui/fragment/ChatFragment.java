/*
 * Shows one conversation's stored messages and sends new ones. onCreate copies the conversation
 * identifiers from the arguments, and onViewCreated binds a cursor-backed list. The adapter's
 * cursor is the state the methods share. loadMessages swaps in a fresh query and closes the
 * previous cursor, and onDestroyView closes the last one. send stores the message locally,
 * publishes it and requeries the list right away. A response with request id 2304 triggers the
 * same reload.
 */
package cn.soldalix.groups.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.IMManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * The chat with one user or session (Chat's "chat_user_id", "chat_type", "chat_user_name",
 * "group_number", "session_id"): the stored messages of the conversation, oldest first, and a box
 * whose text is saved locally and published through IMManager.
 */
@FragmentName("ChatFragment")
public class ChatFragment extends BaseResponseFragment {

    /**
     * This is the limit given to queryMessages with offset 0, so at most 50 rows are shown, and no
     * further page is ever requested here.
     */
    private static final int PAGE_SIZE = 50;

    private String chatUserId;
    private String chatType;
    private String chatUserName;
    private String groupNumber;
    private String sessionId;
    private String chatUserAvatar;

    private ListView listView;
    private EditText input;
    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every identifier stays null and getMessageKind falls back to 1009. For
        // any chat type other than "2", send needs chatUserId to be a decimal number, because
        // Long.valueOf throws NumberFormatException otherwise.
        if (args != null) {
            chatUserId = args.getString("chat_user_id");
            chatType = args.getString("chat_type");
            chatUserName = args.getString("chat_user_name");
            groupNumber = args.getString("group_number");
            sessionId = args.getString("session_id");
            chatUserAvatar = args.getString("chat_user_avatar");
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(chatUserName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        input = (EditText) view.findViewById(R.id.text);
        view.findViewById(R.id.send).setOnClickListener(this);
        // The sender name (fun) and text (content) columns of the IM message query.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.chat_item, null,
                new String[]{"fun", "content"}, new int[]{R.id.name, R.id.content}, 0);
        listView.setAdapter(adapter);
        // The first load runs only after setAdapter, because loadMessages swaps the cursor into
        // this adapter and counts its rows.
        loadMessages();
    }

    /**
     * The kind of IM message a chat of this type holds, as IMManager stores it: a group chat's
     * messages (1008) are kept per group, a mailbox chat's (1038) and a live chat's (1022) in their
     * own tables, a private chat's (1009) in the default one.
     */
    private String getMessageKind() {
        // For example, chat type "2" gives 1008, while a null or unlisted type such as "3" gives
        // 1009.
        if ("2".equals(chatType)) {
            return "1008";
        } else if ("4".equals(chatType)) {
            return "1038";
        } else if ("5".equals(chatType)) {
            return "1022";
        }
        return "1009";
    }

    /** Shows the newest PAGE_SIZE messages of the conversation. */
    private void loadMessages() {
        Cursor cursor = IMManager.IMMessageQuery.queryMessages(getActivity(), null, sessionId, chatUserId, getMessageKind(),
                PAGE_SIZE, 0, getUserId2(), groupNumber).getCursor();
        // The new cursor is installed before the old one is closed, so the list never holds a
        // closed cursor.
        Cursor old = adapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
        // With 50 rows this selects index 49, which puts the newest message at the bottom. An
        // empty list is skipped because it has no row to select.
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private void send() {
        // Whitespace-only input is treated as empty, so nothing is sent and the box keeps its
        // text.
        String text = input.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        Message message = new Message();
        Utility.fillMessageSender(message);
        String userId = getUserId2();
        // The account's user id must be numeric here, and the same id is passed to the member
        // lookup, the local save and the publish.
        message.setFromUserId(Long.valueOf(userId));
        // the sender's name in the group of the chat (or the one it started from), else the account's
        String group = "2".equals(chatType) ? chatUserId : groupNumber;
        ContentQueries.GroupMember member = group == null ? null
                : ContentQueries.GroupMember.queryMember(getActivity(), group, userId, userId);
        message.setFromUserName(member != null ? member.getName() : UserInfo.getInstance().getName());
        message.setContent(text);
        message.setType("3003");
        message.setExtensionType(getMessageKind());
        // A group chat gets no recipient user id, only the group number.
        if ("2".equals(chatType)) {
            message.setGroupNumber(chatUserId);
        } else {
            message.setGroupNumber(groupNumber);
            message.setToUserId(Long.valueOf(chatUserId));
        }
        message.setToUserName(chatUserName);
        message.setToUserAvatar(chatUserAvatar);
        IMManager manager = IMManager.getInstance(getActivity().getApplicationContext());
        // The message is saved locally before it is published, so the reload at the end of send
        // can show it without waiting for a response.
        manager.saveLocalMessage(message, chatUserId, chatType, userId);
        initHandler();
        manager.publishMessage(message, 0, userId, new WeakRefResponseListener(this));
        input.setText("");
        loadMessages();
    }

    @Override
    protected void handleResponse(Response response) {
        // Only responses with request id 2304 are handled here, and they are not passed on to the
        // base class. isAdded skips the reload when the response arrives after the fragment has
        // left its activity.
        if (response.getRequestInfo().getRequestId() == 2304) {
            if (isAdded()) {
                loadMessages();
            }
            return;
        }
        super.handleResponse(response);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            send();
        } else if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        // adapter is null if the view was never created. Otherwise the last cursor is detached and
        // closed before the base class tears down the view.
        if (adapter != null) {
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
        super.onDestroyView();
    }
}
