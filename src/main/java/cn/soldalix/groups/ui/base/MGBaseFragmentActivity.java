/*
 * Base for activities that host fragments. It repeats MGBaseActivity's login check, finish
 * receivers, kick-out handling and language recreation, and adds content-fragment hosting and NFC
 * foreground dispatch. onCreate runs onPreCreate, makes the status bar transparent unless opted
 * out, and checks login. It then registers receivers, picks the content fragment from @UseFragment
 * or createContentFragment, and sets up NFC when both the resource flag and the SDK allow.
 * Foreground dispatch is enabled in onResume and disabled in onPause. Adapter state broadcasts are
 * debounced into handler message 2, while message 1 carries relayed intents.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import cn.soldalix.groups.IntentHandler;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.ApproveListListener;
import cn.soldalix.groups.ui.NfcStart;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UseFragment;

/**
 * 所有带 fragment 的 activity 的基类
 * <ul>
 *     <li>实现了 {@link #isLoginExempt() 免登检查}。对于非免登界面,{@link #onCreate(Bundle)}中会进行用户信息检查。</li>
 *     <li>实现了{@link #shouldListenFinish()} 接口,{@link #shouldListenFinish()}为真时,会
 *     根据广播{@link cn.soldalix.groups.ui.base.MGBaseActivity.FinishReceiver}来关闭本页面。
 *     可以通过{@link MGBaseActivity#sendFinishBroadcast(android.content.Context, Class)}
 *     或者{@link MGBaseActivity#finishActivities(android.content.Context) } 发送本页面关闭广播</li>
 *     <li>实现了{@link #registerAction(String) 注册接收广播}, 通过
 *     {@link #onBroadcastReceived(android.content.Intent)}来接收广播。</li>
 *     <li>屏蔽了硬件按键{@link KeyEvent#KEYCODE_POWER}。</li>
 * </ul>
 */
@SuppressLint("Registered")
public abstract class MGBaseFragmentActivity extends FragmentActivityBase {

    /**
     * 如果有{@link UseFragment}, 会用本方法创建默认 fragment.
     *
     * @param fragmentClass fragment 类
     * @param intent 事件
     * @return fragment 的类
     */
    protected static <T extends Fragment> T createFragment(Class<T> fragmentClass, Intent intent) {
        // The fragment receives the intent's extras as its arguments.
        return FragmentFactory.newInstance(fragmentClass, intent.getExtras());
    }

    private static class FragmentActivityIntentForwarder extends IntentHandler {

        private Handler handler;

        public FragmentActivityIntentForwarder(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected void handleIntent(Intent intent) {
            // Queues what 1 with the intent on the handler, which handleActivityMessage reads
            // back.
            handler.obtainMessage(1, intent).sendToTarget();
        }
    }

    private static class FragmentActivityHandler extends Handler {

        private MGBaseFragmentActivity activity;

        public FragmentActivityHandler(MGBaseFragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.handleActivityMessage(msg);
        }
    }

    private class NfcStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // A finishing activity ignores NFC state changes.
            if (isFinishing()) {
                return;
            }
            int state;
            // A failed read of the state extra drops the event instead of acting on a default
            // state.
            try {
                state = data.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
            } catch (Exception e) {
                return;
            }
            // Debounces state changes by dropping any queued what 2 before posting the new state
            // 200 ms later; if TURNING_ON and then ON arrive within 200 ms, only ON is handled.
            handler.removeMessages(2);
            handler.sendMessageDelayed(handler.obtainMessage(2, state, 0), 200);
        }
    }

    private final FragmentActivityHandler handler = new FragmentActivityHandler(this);

    private FragmentActivityIntentForwarder dispatcher;
    private MGBaseActivity.FinishReceiver finishReceiver;
    private NfcStateReceiver nfcStateReceiver;
    private String userId;
    private boolean pendingRecreate;
    private boolean resumed;
    private boolean started;
    private boolean inDualPanel;
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    private IntentFilter[] nfcFilters;
    private String[][] nfcTechLists;
    /**
     * True after foreground dispatch was enabled and false after it was disabled; it stops
     * STATE_ON from enabling dispatch a second time.
     */
    private boolean nfcForegroundEnabled;

    protected boolean isLoginExempt() {
        return false;
    }

    /**
     * Hook that runs right after super.onCreate, before the status bar change and the login check.
     */
    protected void onPreCreate() {
    }

    protected final String getCurrentUserId() {
        return UserInfo.getInstance().getUserId();
    }

    protected boolean shouldListenFinish() {
        return !isLoginExempt();
    }

    protected boolean listensForOwnFinish() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void onBroadcastReceived(Intent intent) {
    }

    public boolean isStarted() {
        return this.started;
    }

    public boolean isActivityResumed() {
        return this.resumed;
    }

    void handleActivityMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Intent intent = (Intent) msg.obj;
                String action = intent.getAction();
                if ("cn.soldalix.yjl.ly.action.KICK_OUT".equals(action)) {
                    if (!isFinishing()) {
                        startActivity(MGApp.getInstance().buildLoginIntent(this, true));
                        MGBaseActivity.finishActivities(this);
                    }
                } else {
                    onBroadcastReceived(intent);
                }
            }
            break;
            case 2: {
                // arg1 holds the adapter state; intermediate states such as TURNING_ON fall
                // through and are ignored.
                switch (msg.arg1) { // state
                    case NfcAdapter.STATE_ON: {
                        // Acts only while resumed, because foreground dispatch applies only to the
                        // activity in the foreground; onResume enables it anyway when the screen
                        // comes back.
                        if (resumed && !nfcForegroundEnabled) {
                            enableNfcDispatch();
                        }
                    } break;
                    case NfcAdapter.STATE_OFF: {
                        if (resumed) {
                            disableNfcDispatch();
                        }
                    } break;
                }
            } break;
        }
    }

    protected final void registerAction(String action) {
        if (dispatcher == null) {
            dispatcher = new FragmentActivityIntentForwarder(handler);
        }
        MGApp.addIntentListener(dispatcher, action);
    }

    protected final void unregisterAction() {
        if (dispatcher != null) {
            MGApp.removeIntentListener(dispatcher);
            dispatcher = null;
        }
    }

    /**
     * 创建默认 fragment.
     *
     * @see #createFragment(Class, Intent)
     * @see UseFragment
     * @return fragment
     */
    protected Fragment createContentFragment() {
        // Fallback used when there is no @UseFragment or when it yields null; a null result leaves
        // the layout to the subclass.
        return null;
    }

    @Override
    public Resources getResources() {
        return MGApp.getInstance().adjustResources(super.getResources());
    }
    @Override
    public void onBackPressed() {
        try {
            // An IllegalStateException from the back press, such as a fragment transaction after
            // state was saved, is logged instead of crashing.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            FileLogger.logError("MGBaseFragmentActivity", String.format("%s onBackPressed error",
                    getClass().getName()), e);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate();
        boolean notTransparentStatusBar = getIntent().hasExtra("status_bar_not_transparent");
        // ApproveListListener implementers and intents carrying the extra keep their status bar
        // colour; only the extra's presence counts, not its value.
        if (!(this instanceof ApproveListListener) && !notTransparentStatusBar) {
            UIAction.setStatusBarColor(getWindow(), Color.TRANSPARENT);
        }
        MGApp mgApp = MGApp.getInstance();
        mgApp.ensureCoreService();

        if (!isLoginExempt() && MGBaseActivity.isUserInfoMissing(this)) {
            MGBaseActivity.backToLogin(this, true);
            finish();
            return;
        }

        IntentFilter filter = null;
        if (shouldListenFinish()) {
            filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.FINISH_ACTIVITIES");
        }
        if (listensForOwnFinish()) {
            if (filter == null) {
                filter = new IntentFilter();
            }
            filter.addAction(String.format("%s:%s", "cn.soldalix.yjl.ly.action.FINISH_ACTIVITIES", getClass().getName()));
        }
        if (filter != null) {
            finishReceiver = new MGBaseActivity.FinishReceiver(this);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, filter);
        }
        registerAction("cn.soldalix.yjl.ly.action.KICK_OUT");

        // The annotation takes priority over createContentFragment.
        UseFragment useFragmentAnno = getClass().getAnnotation(UseFragment.class);
        Fragment content;
        if (useFragmentAnno != null) {
            content = createFragment(useFragmentAnno.value(), getIntent());
        } else {
            content = null;
        }
        if (content == null) {
            content = createContentFragment();
        }
        if (content != null) {
            setContentView(R.layout.content_frame);
            // On recreation the fragment manager restores the earlier fragment, so the newly built
            // instance is not added and is simply dropped.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, content).commit();
            }
        }
        Intent intent = getIntent();
        inDualPanel = intent.getBooleanExtra("in_dual_panel", false);
        userId = mgApp.initLanguage();
        // Requires the resource flag; API 10 is where foreground dispatch for NfcAdapter exists.
        if (getResources().getBoolean(R.bool.nfc_start_enabled)) {
            if (Build.VERSION.SDK_INT >= 10) {
                initNfc();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAction();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
        if (nfcStateReceiver != null) {
            // The NFC state receiver was registered on the context, not the local broadcast
            // manager, so it is unregistered separately.
            unregisterReceiver(nfcStateReceiver);
            nfcStateReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
        MGApp.getInstance().onActivityDestroyed(this);
        // Any exception from disabling dispatch is logged so the rest of the pause still
        // completes.
        try {
            disableNfcDispatch();
        }catch (Exception e){
            FileLogger.logError("MGBaseFragmentActivity", "disableForegroundDispatch error", e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (Build.VERSION.SDK_INT >= 11 && !inDualPanel) {
            if (MGApp.getInstance().isLanguageChanged(userId)) {
                pendingRecreate = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        MGApp.getInstance().clearNotifications(this);
        // When a recreate is pending, NFC is not enabled here; the recreated instance enables it
        // in its own onResume.
        if (Build.VERSION.SDK_INT >= 11 && pendingRecreate) {
            pendingRecreate = false;
            recreateActivity();
        } else {
            enableNfcDispatch();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.started = true;
        MGApp.getInstance().registerActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.started = false;
        MGApp.getInstance().onActivityStopped(this);
    }

    @TargetApi(11)
    protected void recreateActivity() {
        recreate();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        MGApp.getInstance().setTopActivity(this);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void initNfc() {
        // Tries the static adapter lookup first and falls back to the NFC system service.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            if (nfcManager == null) {
                FileLogger.logWarnText("NFC", "nfc service not found");
                return;
            }
            nfcAdapter = nfcManager.getDefaultAdapter();
        }
        if (nfcAdapter != null) {
            // ACTION_ADAPTER_STATE_CHANGED exists from API 18. The receiver is registered even
            // when NFC is off, so switching it on later leads to STATE_ON and enabling dispatch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                nfcStateReceiver = new NfcStateReceiver();
                registerReceiver(nfcStateReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
            }
            // Filters are built only when NFC is on; otherwise enableNfcDispatch builds them once
            // NFC is enabled.
            if (nfcAdapter.isEnabled()) {
                setupNfcFilters();
                return;
            }
        }
        // Reached when the adapter is missing or NFC is disabled; the log records which lookups
        // came back null.
        FileLogger.logWarnText("NFC", String.format("initNfc failed, NfcManager==null: %s, NfcAdapter==null:%s",
                ((NfcManager) getSystemService(Context.NFC_SERVICE)) == null, nfcAdapter == null));
    }

    private void setupNfcFilters() {
        // The filters and pending intent are built once; a null pending intent means they have not
        // been built yet.
        if (nfcPendingIntent == null) {
            IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            try {
                // A failure to add the wildcard MIME type is ignored, and the filter is kept
                // without it.
                techFilter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
            }
            nfcFilters = new IntentFilter[]{ techFilter };
            nfcPendingIntent = createNfcPendingIntent();
            // Dispatch is limited to NfcA tags.
            nfcTechLists = new String[][]{ new String[]{ NfcA.class.getName() }};
        }
    }

    protected PendingIntent createNfcPendingIntent() {
        // Routes discovered tags to NfcStart with FLAG_ACTIVITY_SINGLE_TOP, using request code 0
        // and no PendingIntent flags.
        return PendingIntent.getActivity(this, 0, new Intent(this, NfcStart.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void enableNfcDispatch() {
        // Called from onResume and on STATE_ON; it does nothing while the adapter is missing or
        // off.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            setupNfcFilters();
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcFilters, nfcTechLists);
            nfcForegroundEnabled = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void disableNfcDispatch() {
        // No isEnabled check here, so onPause always tries to disable dispatch when an adapter
        // exists.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
            nfcForegroundEnabled = false;
        }
    }
}
