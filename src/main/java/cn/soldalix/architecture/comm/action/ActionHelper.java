/*
 * Only declares the tag-tap callback interface; the class itself has no state or behaviour.
 */
package cn.soldalix.architecture.comm.action;

import android.view.View;

/**
 * Message action callbacks shared by the message screens.
 */
public class ActionHelper {

    /**
     * Receives a tap on a #tag# in a message text.
     */
    public interface Callback {
        void onTagClick(String tag, View v);
    }
}
