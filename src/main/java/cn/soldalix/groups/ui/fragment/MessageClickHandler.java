/*
 * Static helper that picks the screen for a tapped card entry and starts it from the given
 * fragment. A non-empty URL takes priority over a message id. An entry with neither does nothing,
 * and so does a null message or a null activity. Group id, type and name always come from the
 * fragment; only the group number can come from the entry.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Opens a message entry tapped inside a card (an item of the card's list): its page when it links
 * one, otherwise the message itself in its group (that of the screen it was tapped on when it names
 * none).
 */
public final class MessageClickHandler {

    /**
     * No instances; the class only holds a static method.
     */
    private MessageClickHandler() {
    }

    public static void open(BaseMessageFragment fragment, Activity activity, MessageItem msg) {
        if (msg == null || activity == null) {
            return;
        }
        Intent intent;
        // A null title is shown as empty text; the URL is known to be non-empty at this point.
        if (!StringUtils.isEmpty(msg.getUrl())) {
            intent = ViewWebPage.createIntent(activity, StringUtils.nullToEmpty(msg.getTitle()), msg.getUrl());
        } else if (!StringUtils.isEmpty(msg.getMsgId())) {
            // an entry names its group by number (the server's groupId)
            String groupNumber = !StringUtils.isEmpty(msg.groupId) ? msg.groupId : fragment.groupNumber;
            intent = ViewMessage.createIntent(activity, fragment.groupId, groupNumber, fragment.groupType,
                    fragment.groupName, msg.getMsgId());
        } else {
            return;
        }
        // The activity is used only to build the intent; the intent is started from the fragment.
        fragment.startActivity(intent);
    }
}
