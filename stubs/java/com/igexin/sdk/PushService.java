/*
 * Stand-in for com.igexin.sdk.PushService, the Getui push SDK's background service (not served
 * by any registry). There is no push channel here: the service starts, binds to nothing and
 * delivers no messages.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
