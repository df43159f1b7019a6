package cn.soldalix.groups.ui.view;

import android.view.View;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.MessageInfo;

import java.util.ArrayList;

/**
 * What a message's header ({@link MessageHeaderHolder}) asks of the screen that shows it: how to
 * format the text, which attachment a key stands for, what to do on a tap on the content or an
 * image tag, and when a rich text image must be loaded.
 */
public interface MessageViewCallback {

    /** The message text as shown (topics, mentions and links made clickable). */
    CharSequence formatContent(MessageInfo message, CharSequence text);

    /** An image of the rich text must be loaded; key is the message, imageUrl the image. */
    void onLoadImage(String key, String imageUrl);

    /** The titles of the app a message belongs to, for a tap on its app title. */
    String[] getAppTitles(MessageInfo message, String clickTitle);

    /** The attachment a rich text key (its remote address) stands for, or null. */
    ContentQueries.AttachmentRecord findAttachment(String key);

    /** The header changed the message (a vote, a task state) and it must be shown again. */
    void onMessageUpdated(MessageInfo message);

    /** The message's content was tapped. */
    void onContentClick(MessageInfo message);

    /** An image tag of the content was tapped; returns whether it was handled. */
    boolean onImageTagClick(View parent, String key, ArrayList<String> values);
}
