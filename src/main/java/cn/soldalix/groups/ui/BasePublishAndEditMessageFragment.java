package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * A publish screen that also edits a published message: opened with a message id ("message_id") it
 * loads that message from the server ({@link #loadEditMessage()}), shows it, and sends the edit
 * as an update of that message instead of a new one.
 */
public abstract class BasePublishAndEditMessageFragment extends BasePublishMessageFragment {

    private String messageId;
    private Message editedMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            messageId = args.getString("message_id");
        }
    }

    /** The id of the message being edited; null when publishing a new one. */
    protected String getMessageId() {
        return messageId;
    }

    /** True when the screen edits a published message. */
    protected boolean isEditingMessage() {
        return !StringUtils.isEmpty(messageId);
    }

    @Override
    protected boolean isEditingExisting() {
        return isEditingMessage();
    }

    /** Loads the message being edited, if any. */
    protected void loadEditMessage() {
        if (isEditingMessage()) {
            loadLocalOrRemoteMessage();
        }
    }

    protected void loadLocalOrRemoteMessage() {
        showProgress(R.string.loading_data, true);
        initHandler();
        MessageManager.getInstance(getAppContext()).queryMessageById(messageId, getGroupNumber(), getUserId2(),
                new WeakRefResponseListener(this));
    }

    /** The group's relations of the message (audit and receiver levels). */
    public void onRelationsLoaded(@NonNull List<GroupRelationInfo> list) {
    }

    /**
     * The built message is ready to go; by default it is sent (published, or updated when
     * editing).
     */
    public void onMessageReady(Message message, int messageType) {
        super.uploadAndSend();
    }

    /** An edit keeps the id of the message it edits. */
    @Override
    protected Message buildMessage(boolean validate) {
        Message message = super.buildMessage(validate);
        if (message != null && isEditingMessage()) {
            message.setMsgId(editedMessage != null ? editedMessage.getMsgId() : messageId);
        }
        return message;
    }

    @Override
    protected void uploadAndSend() {
        int type = 0;
        String typeText = getMessageType();
        if (typeText != null && typeText.matches("\\d+")) {
            type = Integer.parseInt(typeText);
        }
        onMessageReady(pendingMessage, type);
    }

    @Override
    protected void sendMessage(MessageManager service, Message message, String userId) {
        if (isEditingMessage()) {
            service.updateMessage(message, userId, false, new WeakRefResponseListener(this));
        } else {
            super.sendMessage(service, message, userId);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case MessageManager.REQUEST_DETAIL: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                Message message = resp != null && resp.getCode() == 1 ? resp.getCurrentMessage() : null;
                if (message != null) {
                    editedMessage = message;
                    restoreMessage(message);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, R.string.action_failed);
                }
                break;
            }
            case MessageManager.REQUEST_UPDATE: {
                dismissProgress();
                setSubmitting(false);
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    onSendSuccess(pendingMessage);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }
}
