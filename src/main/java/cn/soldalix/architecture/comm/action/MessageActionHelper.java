package cn.soldalix.architecture.comm.action;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import cn.soldalix.architecture.comm.dispatch.MessageActionDispatcher;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.ui.base.BaseResponseFragment;

/**
 * Opens the action of a tapped message card through MessageActionDispatcher; message types the
 * dispatcher does not open itself go back to the callback.
 */
public class MessageActionHelper {

    private static final MessageActionHelper INSTANCE = new MessageActionHelper();

    /**
     * Receives the messages the dispatcher does not open itself.
     */
    public interface Callback extends MessageActionDispatcher.MessageActionListener {
        @Override
        default void onMessageAction(Message2 message) {
        }
    }

    public static MessageActionHelper getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        MessageActionDispatcher.getInstance().setListener(callback);
    }

    public void showActions(BaseResponseFragment fragment, Context context, View view, String userId,
                            String groupId, String groupNumber, String groupName, String groupType,
                            String userType, boolean isPublisher, boolean isManager, boolean createByMsg,
                            Uri listUri, int mode) {
        MessageActionDispatcher.getInstance().dispatchAction(fragment, context, view, userId, groupId,
                groupNumber, groupName, groupType, userType, isPublisher, isManager, createByMsg, listUri, mode);
    }
}
