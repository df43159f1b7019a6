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
    /** The service classes the app registered; with no push channel nothing is started. */
    private Class<?> userServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    /** Records the app's push service class; there is no push channel to start. */
    public void initialize(Context context, Class<?> userServiceClass) {
        this.userServiceClass = userServiceClass;
    }

    /** Records the service that receives push events; no events arrive here. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }
}
