package cn.soldalix.groups.logic;

import android.content.Context;

import com.igexin.sdk.PushManager;

import cn.soldalix.groups.logic.services.GTDataIntentService;
import cn.soldalix.groups.logic.services.GTPushServer;

/**
 * The app's entry to the push SDK: starts the push service and registers the intent service that
 * receives the client id and the pushed messages.
 */
public class PushManager2 {

    private static PushManager2 instance;

    private final Context context;

    private PushManager2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager2(context);
        }
        return instance;
    }

    /** Starts the push service; the client id arrives in GTDataIntentService.onReceiveClientId. */
    public void init(Context context) {
        PushManager.getInstance().initialize(context.getApplicationContext(), GTPushServer.class);
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GTDataIntentService.class);
    }
}
