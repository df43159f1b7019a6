/*
 * Stand-in for com.igexin.sdk.PushManager, the Getui push SDK's entry point (not served by any
 * registry). There is no push channel here, so feedback is never sent.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Returns false: no push connection, nothing sent. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
