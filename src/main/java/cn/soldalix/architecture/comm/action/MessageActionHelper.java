/*
 * Fronts MessageActionDispatcher for the message screens: setCallback hands the screen to the
 * dispatcher as its listener, and showActions passes on a tapped card with its group and user
 * context. The static open methods need no registered callback. They forward straight to
 * MessageCardEventUtil, except openAction, which calls the fragment itself when that fragment
 * implements MessageActionListener. The helper itself keeps no state, so everything that persists
 * lives in the dispatcher singleton.
 */
package cn.soldalix.architecture.comm.action;

import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import android.widget.AdapterView;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import cn.soldalix.architecture.comm.dispatch.MessageActionDispatcher;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.ui.base.BaseResponseFragment;

/**
 * Opens the action of a tapped message card through MessageActionDispatcher; message types the
 * dispatcher does not open itself go back to the callback.
 */
public class MessageActionHelper {

    /**
     * Created eagerly and holds nothing; getInstance only returns it.
     */
    private static final MessageActionHelper INSTANCE = new MessageActionHelper();

    /**
     * Receives the messages the dispatcher does not open itself.
     */
    public interface Callback extends MessageActionDispatcher.MessageActionListener {
        /**
         * Given an empty default so that implementers only write the card methods; openAction
         * still calls this method on such a fragment, and there the tap does nothing.
         */
        @Override
        default void onMessageAction(Message2 message) {
        }

        /**
         * The action button of a card message (the message's own action, per its type).
         */
        void onCardActionClick(String messageId, String type, MessageItem msg);

        /**
         * An action beyond the card's own, with what it carries.
         */
        void onExtraAction(String messageId, String receiver, Object ext);

        /**
         * The main button of a card message.
         */
        void onCardButtonClick(MessageItem msg);

        /**
         * A message id named in a card (open that message).
         */
        void onMessageIdClick(String messageId);

        /**
         * A card's category (open the category's messages).
         */
        void onCategoryClick(String categoryId, String type);
    }

    public static MessageActionHelper getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        // The callback is stored by the dispatcher singleton, not by this helper, and no null
        // check is made here.
        MessageActionDispatcher.getInstance().setListener(callback);
    }

    public void showActions(BaseResponseFragment fragment, Context context, View view, String userId,
                            String groupId, String groupNumber, String groupName, String groupType,
                            String userType, boolean isPublisher, boolean isManager, boolean createByMsg,
                            Uri listUri, int mode) {
        // Every argument is passed through unchanged; neither listUri nor mode is read in this
        // class.
        MessageActionDispatcher.getInstance().dispatchAction(fragment, context, view, userId, groupId,
                groupNumber, groupName, groupType, userType, isPublisher, isManager, createByMsg, listUri, mode);
    }

    /**
     * A tap on a message's image area as a whole (see {@link MessageCardEventUtil#openImages}).
     */
    public static void openImagesMore(BaseResponseFragment fragment, Context context, Message2 message,
                                      ImagesView imagesView, View view) {
        // Static like the other open methods, so image taps work on screens that never called
        // setCallback.
        MessageCardEventUtil.openImages(fragment, context, message, imagesView, view);
    }

    /**
     * A tap on one image of a message (see {@link MessageCardEventUtil#openImageAt}).
     */
    public static void openImage(BaseResponseFragment fragment, Context context, Message2 message,
                                 ImagesView imagesView, AdapterView<?> parent, View view, int position) {
        MessageCardEventUtil.openImageAt(fragment, context, message, imagesView, parent, view, position);
    }

    /**
     * Hands the message to the screen, when it takes message actions ({@link Callback}, as the
     * message screens do), which opens what the message's action stands for.
     */
    public static void openAction(BaseResponseFragment fragment, Context context, Message2 message) {
        // A null message, or a fragment that does not take message actions, makes this call do
        // nothing, with no fallback to the dispatcher.
        if (message != null && fragment instanceof MessageActionDispatcher.MessageActionListener) {
            ((MessageActionDispatcher.MessageActionListener) fragment).onMessageAction(message);
        }
    }

    /**
     * A tap on a message's category: messages of the same category (see
     * {@link MessageCardEventUtil#searchMessages}).
     */
    public static void openCategory(BaseResponseFragment fragment, Context context, Object message, String groupId,
                                    String groupNumber, String groupName, String groupType) {
        // message is typed Object so that callers can pass any card model; anything other than a
        // Message2 is ignored without notice.
        if (message instanceof Message2) {
            MessageCardEventUtil.searchMessages(fragment, context, (Message2) message, groupId, groupNumber,
                    groupName, groupType);
        }
    }

    /**
     * A tap on the client a message names: the client's group (see
     * {@link MessageCardEventUtil#openGroupInfo}).
     */
    public static void openClient(BaseResponseFragment fragment, Context context, Message2 message, String groupNumber) {
        // The message and group number are forwarded as given; no checks are added here.
        MessageCardEventUtil.openGroupInfo(fragment, context, message, groupNumber);
    }

    /**
     * "Give a greeting card" on a message: picks a card for the people it names (see
     * {@link MessageCardEventUtil#openMessageDetail}).
     */
    public static void giveGreetingCard(BaseResponseFragment fragment, Context context, Message2 message,
                                        String groupNumber) {
        // Forwards the message and group number to openMessageDetail unchanged.
        MessageCardEventUtil.openMessageDetail(fragment, context, message, groupNumber);
    }
}
