/*
 * Declares only the callback through which a message card reports a tap on one of its app actions,
 * with the tapped view and the message.
 */
package cn.soldalix.groups.utils;

import android.view.View;

import cn.soldalix.groups.logic.model.Message2;

/**
 * The app actions a message card offers (schedules and the app-backed message types); the screen
 * holding the list receives the tap.
 */
public class AppActionHelper {

    /** Receives a tap on a card's app action, with the card's message. */
    public interface OnActionListener {
        void onAction(View view, Message2 message);
    }
}
