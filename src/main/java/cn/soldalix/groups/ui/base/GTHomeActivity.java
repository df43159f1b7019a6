/*
 * Base for home activities. On creation it initializes the app through MGApp, hides the action bar
 * unless shouldShowActionBar says to keep it, and registers a local receiver that opens the IM
 * conversation list when a "jump_im_session" broadcast arrives; onDestroy unregisters that
 * receiver. Each resume refreshes CommConfig for the current user while isReportEnabled returns
 * true. Subclasses add their own actions with registerListeners, which passes them to the base
 * class's registerAction, and receive the arriving intents in handleIntent by way of
 * onBroadcastReceived.
 */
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
import cn.soldalix.groups.ui.fragment.IMSessionListFragment;

public abstract class GTHomeActivity extends MGBaseFragmentActivity {

    /**
     * Created and registered in registerReceiver4 and passed to unregisterReceiver3; while it is
     * null nothing has been registered.
     */
    private JumpBroadCastReceiver receiver;

    private void registerReceiver4() {
        // The null check keeps a repeated call from registering a second receiver.
        if (this.receiver == null) {
            this.receiver = new JumpBroadCastReceiver();
            IntentFilter it = new IntentFilter();
            it.addAction("jump_im_session");
            // Registered with LocalBroadcastManager, so it receives only broadcasts sent through
            // the local manager inside this app's process.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, it);
        }
    }

    private void unregisterReceiver3() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        }
    }


    /**
     * 启动normal activity (the IM conversations)
     */
    protected void openNormalActivity() {
        Intent it = NormalActivity.createFragmentIntent(getApplicationContext(), IMSessionListFragment.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    protected void initApp() {
        MGApp.initialize(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app is initialized right after super.onCreate, before the action bar is touched or
        // the receiver registered.
        initApp();
        // getSupportActionBar can be null when the theme has no action bar, so it is checked
        // before hide is called.
        if (getSupportActionBar() != null && !shouldShowActionBar()) {
            getSupportActionBar().hide();
        }
        registerReceiver4();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the local broadcast manager from holding a reference to this
        // activity after it is gone.
        unregisterReceiver3();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReportEnabled()) {
            // This runs on every resume, not only the first, so the config is refreshed each time
            // the screen comes back; subclasses return false from isReportEnabled to skip it.
            CommConfig.refresh(getApplicationContext(), getCurrentUserId());
        }
    }

    protected boolean isReportEnabled() {
        return true;
    }

    /** Whether the home screen keeps the action bar; without it the screen shows only its tabs. */
    protected boolean shouldShowActionBar() {
        return false;
    }

    /** Selects the tab the home screen shows first. */
    protected void selectDefaultTab() {
    }

    /** Listens for the actions; each one that arrives goes to {@link #handleIntent(Intent)}. */
    protected void registerListeners(String... actions) {
        // Each action is registered on its own; an empty argument list registers nothing.
        for (String action : actions) {
            registerAction(action);
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        handleIntent(intent);
    }

    /** Handles an action registered with {@link #registerListeners(String...)}. */
    public void handleIntent(Intent intent) {
    }

    public class JumpBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action that reaches this receiver is ignored.
            if ("jump_im_session".equals(action)) {
                openNormalActivity();
            }
        }
    }

}
