package cn.soldalix.groups.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.ui.NormalActivity;

/**
 * Base for home-screen activities: initialises the app on create, listens for a local
 * "jump_im_session" broadcast that opens NormalActivity, and refreshes CommConfig on every resume.
 */
public abstract class GTHomeActivity extends MGBaseFragmentActivity {

    private JumpBroadCastReceiver receiver;

    private void registerReceiver4() {
        // The null check keeps a second call from registering a second receiver.
        if (this.receiver == null) {
            this.receiver = new JumpBroadCastReceiver();
            IntentFilter it = new IntentFilter();
            it.addAction("jump_im_session");
            // Registered with LocalBroadcastManager, so only in-process broadcasts sent through it
            // reach this receiver.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, it);
        }
    }

    private void unregisterReceiver3() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        }
    }


    /**
     * 启动normal activity
     */
    protected void openNormalActivity() {
        Intent it = NormalActivity.newIntent(getApplicationContext());
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    protected void initApp() {
        MGApp.initialize(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before the receiver is registered, so the app is
        // initialised before any jump can arrive.
        initApp();
        registerReceiver4();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver3();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses return false from isReportEnabled to skip the refresh on each resume.
        if (isReportEnabled()) {
            CommConfig.refresh(getApplicationContext(), getUserId());
        }
    }

    protected boolean isReportEnabled() {
        return true;
    }

    public class JumpBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("jump_im_session".equals(action)) {
                openNormalActivity();
            }
        }
    }

}
