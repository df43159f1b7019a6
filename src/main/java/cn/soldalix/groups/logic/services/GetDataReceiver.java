/*
 * Carries request results from the core service to the screens over a broadcast kept inside the
 * app. The static sender packs an action name, a request id and an optional Bundle into an intent.
 * A subclass registered for ACTION_GET_DATA gets the same three values, unpacked by onReceive,
 * through onGetData.
 */
package cn.soldalix.groups.logic.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The broadcast way from the core service to the screens, used when the service's callback to
 * the UI process cannot be reached: the service sends the data with {@link #sendUiGetData}, and a
 * receiver registered for {@link #ACTION_GET_DATA} hands it to {@link #onGetData}.
 */
public abstract class GetDataReceiver extends BroadcastReceiver {

    public static final String ACTION_GET_DATA = "cn.soldalix.yjl.ly.action.UI_GET_DATA";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_DATA = "data";

    /** Sends the data of a request to the app's own receivers. */
    public static void sendUiGetData(Context context, String action, int requestId, Bundle data) {
        Intent intent = new Intent(ACTION_GET_DATA);
        // Limiting the intent to this package means only this app's receivers get the data.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        // A null bundle is left out of the intent, so the receiver's getBundleExtra yields null.
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored; a missing request id reads as 0.
        if (intent == null || !ACTION_GET_DATA.equals(intent.getAction())) {
            return;
        }
        onGetData(intent.getStringExtra(EXTRA_ACTION), intent.getIntExtra(EXTRA_REQUEST_ID, 0),
                intent.getBundleExtra(EXTRA_DATA));
    }

    protected abstract void onGetData(String action, int requestId, Bundle data);
}
