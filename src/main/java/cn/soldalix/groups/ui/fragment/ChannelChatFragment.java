/*
 * Shows the chat feed of a live channel and lets the user post to it and control the stream.
 * onCreate reads msg_id, which serves as the live and group id for every request, and
 * group_number. onViewCreated wires the list, the control buttons and the reply footer, and
 * creates the managers. onActivityCreated then joins the live, attaches the adapter, starts loader
 * 1 and asks for the chat history. Loader results reach applyLoadedMessages, which refreshes
 * ChatAdapter. A sent message is first saved as a local Notice through IMManager and then queued
 * with ProgressUtils. A failed item's icon opens a resend dialog that requeues it. onDestroyView
 * destroys the loader and leaves the live. Pause and exit are forwarded to the ChannelFragment set
 * through setCallback.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.IMManager;
import cn.soldalix.groups.logic.LiveRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.BaseRecord;
import cn.soldalix.groups.logic.content.ContentQueries.Notice;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.MessageListLoader2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.MGPullToRefreshListView;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ProgressUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 频道 - 聊天
 */
@FragmentName("ChannelChatFragment")
public class ChannelChatFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Pull-to-refresh wrapper; scrolling is done on its inner list, reached through
     * getRefreshableView().
     */
    private MGPullToRefreshListView listView;
    private ReplyFooterPanel footerPanel;
    private DetectKeyboardRelativeLayout keyboardLayout;
    private FaceEditText inputEdit;

    /**
     * group_number is used for member lookups, the messages URI and the URI that resetLs uses on
     * failed sends.
     */
    private String groupNumber;
    /**
     * Used as the live id for joinLive and leaveLive, the groupId of the history request and of
     * sent messages, and the conversation key of the loader.
     */
    private String msgId;
    private LiveRequest groupManager;

    private IMManager messageManager;

    private ChatAdapter chatAdapter;
    private MessageListLoader2 chatLoader;

    /**
     * Created once and reused. resendMsgId holds the id of the most recently tapped failed item,
     * so the shared positive-button listener resends the current one.
     */
    private CustomDialog resendDialog;
    private String resendMsgId;

    private CustomDialog leaveDialog;

    /**
     * Starts true and is set again after each successful send. applyLoadedMessages jumps to the
     * last row once and then clears it, so later reloads leave the user's scroll position alone.
     */
    private boolean autoScroll = true;

    private ImageView pauseButton;
    private ImageView switchCameraButton;
    private ImageView stopButton;

    /**
     * Set from outside and may be null; every use below checks it first.
     */
    private ChannelFragment callback;
    private boolean isPaused = false;

    public void setCallback(ChannelFragment callback) {
        this.callback = callback;
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (MGPullToRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnScrollListener(this);

        switchCameraButton = (ImageView) view.findViewById(R.id.switch_campera);
        pauseButton = (ImageView) view.findViewById(R.id.pause);
        stopButton = (ImageView) view.findViewById(R.id.stop);
        stopButton.setOnClickListener(this);
        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        // The footer supplies the input field and the ok button; the keyboard-detecting root lets
        // it react to the soft keyboard.
        footerPanel = (ReplyFooterPanel) view.findViewById(R.id.footer_panel_stub);
        footerPanel.showEmojiPanel();
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
        footerPanel.setClosePanel(true);

        inputEdit = footerPanel.getEditText();
        inputEdit.addFaceWatcher();
        inputEdit.setMaxLength(1000);
        inputEdit.setOnClickListener(this);
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Done only closes the footer panels. Returning false lets the default editor handling run
        // as well.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    footerPanel.hidePanels();
                }
                return false;
            }
        });
        footerPanel.getOkBtn().setOnClickListener(this);

        footerPanel.hidePanels();

        // Both managers are created here, before onActivityCreated uses groupManager.
        messageManager = IMManager.getInstance(getActivity().getApplicationContext());
        groupManager = new LiveRequest(getActivity().getApplicationContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required here, since getArguments() is read without a null check.
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
    }

    /**
     * Only loader 1 is handled. With 20 loaded notices and autoScroll on, the list jumps to
     * position 19 and autoScroll turns off. A null or empty list leaves autoScroll set for the
     * next load.
     */
    public void applyLoadedMessages(Loader<ArrayList<Notice>> loader, ArrayList<Notice> data) {
        switch (loader.getId()) {
            case 1: {
                ChatAdapter adapter = getChatAdapter();
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
                if (autoScroll && data != null && !data.isEmpty()) {
                    listView.getRefreshableView().setSelection(data.size() - 1);
                    autoScroll = false;
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The live is joined before the loader starts; leaveLive in onDestroyView is its
        // counterpart.
        groupManager.joinLive(msgId, new WeakRefResponseListener(this));
        listView.setAdapter(getChatAdapter());
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(1, null, this);
        initHandler();
        HashMap<String, String> body = new HashMap<>();
        body.put("groupId", msgId);
        body.put("type", "1022");
        // The history request goes through the same weak listener, and its reply is checked in
        // handleResponse.
        groupManager.getLiveChatMessages(body, getUserId2(), new WeakRefResponseListener(this));

        // Only when the stored record's fuId matches the current user do the switch-camera and
        // pause buttons get listeners; for other viewers, taps on them do nothing.
        BaseRecord item = BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
        if (item != null && StringUtils.isSameOrEqual(item.getFuId(), getUserId2())) {
            switchCameraButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
        }
    }

    /**
     * chatLoader is created once. When the loader is requested again, onContentChanged is called
     * so the existing loader reloads.
     */
    @Override
    public Loader<ArrayList<Notice>> onCreateLoader(int id, Bundle args) {
        Loader<ArrayList<Notice>> loader = null;
        switch (id) {
            case 1:
                if (chatLoader == null) {
                    chatLoader = new MessageListLoader2(getActivity(), getUserId2(), msgId);
                } else {
                    chatLoader.onContentChanged();
                }
                loader = chatLoader;
                break;
        }
        return loader;
    }

    /**
     * The raw LoaderCallbacks type forces this unchecked cast to the list of Notice.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        applyLoadedMessages(loader, (ArrayList<Notice>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is torn down together with the view, and the live is left.
        getLoaderManager().destroyLoader(1);
        groupManager.leaveLive(msgId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // For both request ids, a success needs no action here because the feed updates
            // through the loader; a failure shows the server error.
            case 5376:
                BaseResp result = (BaseResp) response.getData();
                if (result != null && result.getCode() == 1) {

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            case 5378:
                MessageListResp data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.switch_campera) {
            if (callback != null) {
                ((MGApp) getActivity().getApplication()).getDataCache().switchCamera();
            }

        } else if (id == R.id.pause) {
            // The icon shows the action the next tap performs. Starting unpaused, a tap sets
            // bg_live_play, makes isPaused true and passes true to the callback.
            if (isPaused) {
                pauseButton.setImageResource(R.drawable.bg_pause);
            } else {
                pauseButton.setImageResource(R.drawable.bg_live_play);
            }
            isPaused = !isPaused;
            if (callback != null) {
                callback.setPaused(isPaused);
            }

        } else if (id == R.id.stop) {
            // The exit confirmation is built once. Its ok button asks the callback to exit the
            // live, and cancel just closes the dialog.
            if (leaveDialog == null) {
                leaveDialog = UIAction.createMgDialog(getActivity());
                leaveDialog.setMessageRes(-1);
                leaveDialog.setMessageStringRes(R.string.live_leave_confirm);
                leaveDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.exitLive();
                        }
                    }
                });
                leaveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            }

            if (!leaveDialog.isShowing()) {
                leaveDialog.show();
            }
        } else if (id == R.id.btn_primary) {
            footerPanel.onClick(v);

        } else if (id == R.id.text) {
            // Tapping the input first scrolls to the newest message, then lets the footer handle
            // the tap.
            if (getChatAdapter().getCount() > 0) {
                listView.getRefreshableView().setSelection(getChatAdapter().getCount() - 1);
            }
            footerPanel.onClick(v);

        } else if (id == R.id.btn_ok) {
            Editable editor = inputEdit.getText();
            // Whitespace-only input is ignored. The field is cleared and auto-scroll re-armed only
            // when sendMessage reports that the local save worked.
            if (editor.toString().trim().length() > 0) {
                if (sendMessage(editor, null)) {
                    autoScroll = true;
                    inputEdit.setText("");

                }

            }

        } else if (id == R.id.failed) {
            // The tag is the Notice that the adapter attached to this row's failed icon.
            Notice notice = (Notice) v.getTag();
            if (notice != null && !StringUtils.isEmpty(notice.getMsgId())) {
                resendMsgId = notice.getMsgId();
                if (resendDialog == null) {
                    resendDialog = UIAction.createMgDialog(getActivity());
                    resendDialog.setMessageRes(-1);
                    resendDialog.setMessageStringRes(R.string.chat_resend_alert_msg);
                    resendDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resendMessage(resendMsgId);
                        }
                    });
                    resendDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                }
                if (!resendDialog.isShowing()) {
                    resendDialog.show();
                }
            }
        }
    }

    /**
     * The message is requeued only if its live record is in state -14 and updateMessageStatus
     * reports a change. If queuing throws, resetLs is called on the same record.
     */
    private void resendMessage(String gMsgId) {
        String userId = getUserId2();
        boolean modified = false;
        Notice msgNotice = ContentQueries.Notice.findByMsgId(getActivity(), ProviderUris.InstantMessage.liveUri,
                gMsgId, userId);

        // -14: the message failed to send
        boolean canResend = (msgNotice != null && msgNotice.getLs() == -14);
        if (canResend) {
            modified = messageManager.updateMessageStatus(ProviderUris.InstantMessage.liveUri, gMsgId, userId);
        }

        if (modified) {
            // 重新发送
            try {
                ProgressUtils.enqueue(
                        msgNotice.getId(), msgNotice.getMsgId(), msgNotice.getType(),
                        msgNotice.getGno(), userId, null);
            } catch (Exception e) {
                ContentQueries.Notice.resetLs(getActivity(), ProviderUris.InstantMessage.liveUri,
                        gMsgId, userId);
            }
        }
    }

    /**
     * The message is filled with sender data and saved locally under "5". If the member row is
     * missing, the name and avatar are left as fillMessageSender set them.
     */
    private boolean sendMessage(Editable s, Media media) {
        Message msg = new Message();
        Utility.fillMessageSender(msg);
        msg.setType("3004");
        ContentQueries.GroupMember info = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber,
                getUserId2(), getUserId2());
        if (info != null) {
            // The sender name and avatar are taken from getName and getAvatar of the member row,
            // the same field mapping the adapter uses for display.
            msg.setFromUserName(info.getName());
            msg.setFromUserAvatar(info.getAvatar());
        }
        if (s != null) {
            msg.setContent(s.toString().trim());
        }
        String userId = getUserId2();

        msg.setGroupId(msgId);
        // A null Notice means the local save failed; nothing is queued and false is returned.
        Notice msgNotice = messageManager.saveLocalMessage(msg, msgId, "5", userId);

        if (msgNotice != null) {
            boolean writeSuccess = false;
            if (media == null) {
                // The type is changed to "1022" before toJsonString, so the queued JSON carries
                // that type.
                msg.setType("1022");
                try {
                    ProgressUtils.enqueue(
                            msgNotice.getId(), msgNotice.getMsgId(), "1022",
                            msgNotice.getGno(), userId, msg.toJsonString());
                    writeSuccess = true;
                } catch (Exception ignored) {
                }
            }
            // If queuing with the JSON payload threw, or media was given, the message is queued
            // again without a payload. If that also throws, resetLs is applied through the URI for
            // type "1022".
            if (!writeSuccess) {
                try {
                    ProgressUtils.enqueue(
                            msgNotice.getId(), msgNotice.getMsgId(), "1022",
                            msgNotice.getGno(), userId, null);
                } catch (Exception e) {
                    ContentQueries.Notice.resetLs(getActivity(), IMManager.getUriForType("1022", groupNumber),
                            msgNotice.getMsgId(), userId);
                }
            }
            // True means the local save worked, even when both queue attempts failed.
            return true;
        }


        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll that is not idle closes the emoji and keyboard panels.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footerPanel != null) {
            footerPanel.hidePanels();
        }
    }

    /**
     * The adapter is created lazily with the application context, and the fragment serves as its
     * click listener for failed icons.
     */
    private ChatAdapter getChatAdapter() {
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(getActivity().getApplicationContext(), this);
        }
        return chatAdapter;
    }

    public class ChatAdapter extends GenericListAdapter<ContentQueries.Notice> {
        private View.OnClickListener clickListener;
        private int maxWidth;

        public ChatAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
            // maxWidth is the screen width, passed to SpanFactory.parse when it lays out message
            // spans.
            this.maxWidth = SpanFactory.getScreenWidth(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its holder and failed-icon listener once; a recycled row reuses both
            // through its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.live_chat_item, parent, false);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.failedIcon = (ImageView) convertView.findViewById(R.id.failed);
                holder.failedIcon.setOnClickListener(clickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Notice item = getItem(position);


            // The message text, its sender's name and its local send state (-14: failed).
            String content = item.getContent();
            String who = item.getFun();
            int status = item.getLs();
            // With no sender name, only the content is shown, and null content shows as empty
            // text.
            if (StringUtils.isEmpty(who)) {
                holder.contentText.setText(StringUtils.nullToEmpty(content));
            } else {
                StringBuilder userInfo = new StringBuilder();
                // For example, sender "ab" and content "hi" give "ab：hi", and the link colour
                // covers characters 0 to 2, the name only.
                userInfo.append(who).append("：").append(content);

                SpannableStringBuilder sb = new SpannableStringBuilder(userInfo.toString());
                int linkColor = ChannelChatFragment.this.getResources().getColor(R.color.link_text);
                UserInfo info = UserInfo.getInstance();
                // A user theme colour replaces the default link_text colour.
                if (info != null && !StringUtils.isEmpty(info.getThemeColor())) {
                    linkColor = info.getLinkTextColor(getContext2());
                }

                sb.setSpan(new ForegroundColorSpan(linkColor), 0, who.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                SpanFactory.getInstance(ChannelChatFragment.this.getActivity()).parse(sb, 0, maxWidth);
                holder.contentText.setText(sb);
            }

            // The tag is reset on every bind, so a recycled icon always refers to the row's
            // current Notice. The icon is shown only for state -14.
            holder.failedIcon.setTag(item);
            if (-14 == status) {
                holder.failedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failedIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView contentText;
            ImageView failedIcon;
        }
    }
}
