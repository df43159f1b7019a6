/*
 * Base activity that sends users without a token to login, closes itself on local finish
 * broadcasts and relays app-wide intents through a handler. onCreate checks the token first. If
 * the token is missing, it starts login, broadcasts a finish to all listening screens and returns
 * before registering anything, so the null checks in onDestroy find nothing to undo. Otherwise it
 * registers a FinishReceiver for the general finish action and/or a class-specific one, and
 * subscribes to the kick-out action. Each relayed intent becomes handler message 1: kick-out opens
 * login and closes every listening screen, and any other action goes to onBroadcastReceived. The
 * lifecycle callbacks keep the started and resumed flags, report to MGApp, and recreate the
 * activity on resume if the language changed while it was stopped.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import cn.soldalix.groups.IntentHandler;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 所有 activity 的基类
 * <ul>
 *     <li>实现了 {@link #isLoginExempt() 免登检查}。对于非免登界面,{@link #onCreate(Bundle)}中会进行用户信息检查。</li>
 *     <li>实现了{@link #shouldListenFinish()} 接口,{@link #shouldListenFinish()}为真时,会
 *     根据广播{@link FinishReceiver}来关闭本页面。
 *     可以通过{@link #sendFinishBroadcast(android.content.Context, Class)}
 *     或者{@link #finishActivities(android.content.Context) } 发送本页面关闭广播</li>
 *     <li>实现了{@link #registerAction(String) 注册接收广播}, 通过
 *     {@link #onBroadcastReceived(android.content.Intent)}来接收广播。</li>
 *     <li>屏蔽了硬件按键{@link KeyEvent#KEYCODE_POWER}。</li>
 * </ul>
 */
@SuppressLint("Registered")
public class MGBaseActivity extends ActivityBase {

    /**
     * 发送关闭广播
     *
     * @param context 上下文
     * @param cls     待关闭类
     */
    public static void sendFinishBroadcast(Context context, Class<?> cls) {
        // The action is the general finish action, a colon and the fully qualified class name, so
        // only activities whose listensForOwnFinish is true, and of exactly that class, receive
        // it.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).
                sendBroadcast(new Intent(String.format("%s:%s", "cn.soldalix.yjl.ly.action.FINISH_ACTIVITIES", cls.getName())));
    }

    /**
     * 跳转到登录界面,并退出所有界面
     *
     * @param context 上下文
     */
    static void backToLogin(Context context, boolean finish) {
        // In onCreate this runs before the caller has registered its own receiver, so the
        // broadcast cannot close the caller; that is why onCreate calls finish itself afterwards.
        FileLogger.logDebug("MGBaseActivity", "backToLogin " + context.getClass().getSimpleName());
        context.startActivity(MGApp.getInstance().buildLoginIntent(context, true));
        finishActivities(context);
    }

    public static boolean isUserInfoMissing(final Context context) {
        // Only the token is checked; the user id plays no part in deciding that login is needed.
        return StringUtils.isEmpty(UserInfo.getInstance().getToken());
    }

    /**
     * 退出所有界面
     * @param context 要退出界面或者发送刷新所界面的上下文
     */
    public static void finishActivities(Context context) {
        FileLogger.logDebug("MGBaseActivity", "finishActivities");
        // Reaches only receivers whose filter holds the plain finish action, that is, screens
        // where shouldListenFinish is true; screens registered only for their class-specific
        // action ignore it.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).
                sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.FINISH_ACTIVITIES"));
    }

    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * activity, which for activities is the main thread.
     */
    private static class ActivityHandler extends Handler {
        private MGBaseActivity activity;

        public ActivityHandler(MGBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.handleActivityMessage(msg);
        }
    }

    private static class ActivityIntentForwarder extends IntentHandler {

        private Handler handler;

        public ActivityIntentForwarder(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected void handleIntent(Intent intent) {
            // Message what 1 carries the intent as obj, and handleActivityMessage casts it back;
            // this moves handling onto the handler's thread whatever thread handleIntent runs on.
            handler.obtainMessage(1, intent).sendToTarget();
        }
    }

    /**
     * 处理关闭界面的广播
     */
    public static class FinishReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so the registered receiver does not keep a destroyed activity
         * reachable; if the activity has been collected, the broadcast is ignored.
         */
        private WeakReference<Activity> activityRef;

        public FinishReceiver(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = activityRef.get();
            if (activity != null) {
                FileLogger.logDebug("MGBaseActivity", "finishing " + activity.getClass().getSimpleName());
                activity.finish();
            }
        }
    }

    /**
     * 收到广播事件
     *
     * @param intent 收到的 intent
     */
    protected void onBroadcastReceived(Intent intent) {
        // 需要处理接收的广播需要重写本方法
    }

    /**
     * Only what 1 is handled; any other message is ignored.
     */
    void handleActivityMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Intent intent = (Intent) msg.obj;
                String action = intent.getAction();
                if ("cn.soldalix.yjl.ly.action.KICK_OUT".equals(action)) {
                    // Every subscribed screen that is not already finishing starts the login
                    // screen and then broadcasts the finish.
                    if (!isFinishing()) {
                        startActivity(MGApp.getInstance().buildLoginIntent(this, true));
                        finishActivities(this);
                    }
                } else {
                    onBroadcastReceived(intent);
                }
            } break;
        }
    }

    protected final void registerAction(String action) {
        // One forwarder per activity is reused for every registered action.
        if (intentForwarder == null) {
            intentForwarder = new ActivityIntentForwarder(handler);
        }
        MGApp.addIntentListener(intentForwarder, action);
    }

    protected final void unregisterAction() {
        if (intentForwarder != null) {
            // Removes the forwarder for all its actions at once; the next registerAction creates a
            // new forwarder.
            MGApp.removeIntentListener(intentForwarder);
            intentForwarder = null;
        }
    }

    private ActivityIntentForwarder intentForwarder;

    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * The language state returned by initLanguage in onCreate, compared in onRestart to detect a
     * change.
     */
    private String userId;
    private FinishReceiver finishReceiver;
    /**
     * Set in onRestart and consumed in the next onResume.
     */
    private boolean pendingRecreate;
    private boolean resumed;
    private boolean started;

    protected boolean isLoginExempt() {
        return false;
    }

    protected final String getCurrentUserId() {
        return UserInfo.getInstance().getUserId();
    }

    protected boolean shouldListenFinish() {
        // Login-exempt screens do not close on the general finish broadcast unless they override
        // this.
        return !isLoginExempt();
    }

    protected boolean listensForOwnFinish() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            // Returning false reports the power key as not handled and skips super, so the
            // activity's view hierarchy never receives it.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isStarted() {
        return this.started;
    }

    public boolean isActivityResumed() {
        return this.resumed;
    }
    private boolean inDualPanel;

    @Override
    public Resources getResources() {
        // Every resource lookup from this activity goes through MGApp's adjustment.
        return MGApp.getInstance().adjustResources(super.getResources());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MGApp mgApp = MGApp.getInstance();
        // Runs before the login check, so it also runs for screens that are then sent back to
        // login.
        mgApp.ensureCoreService();

        if (!isLoginExempt() && isUserInfoMissing(this)) {
            backToLogin(this, true);
            finish();
            return;
        }
        // A filter is built only if at least one of the two finish actions applies; otherwise no
        // receiver is registered and finishReceiver stays null.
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
            finishReceiver = new FinishReceiver(this);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, filter);
        }
        // Every screen that passes the login check subscribes to kick-out, login-exempt ones
        // included.
        registerAction("cn.soldalix.yjl.ly.action.KICK_OUT");
        Intent intent = getIntent();
        // When this is true, onRestart skips the language check, so the screen is never recreated
        // for a language change.
        inDualPanel = intent.getBooleanExtra("in_dual_panel", false);
        userId = mgApp.initLanguage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also safe when onCreate returned early, since both the forwarder and the receiver are
        // still null then.
        unregisterAction();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
        MGApp.getInstance().onActivityDestroyed(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Activity.recreate exists from API 11, and the check runs only when the screen returns
        // from being stopped.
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
        // The flag is cleared before recreate so the same change cannot trigger a second
        // recreation.
        if (Build.VERSION.SDK_INT >= 11 && pendingRecreate) {
            pendingRecreate = false;
            recreate();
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

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key interaction reports this activity to MGApp as the top activity.
        MGApp.getInstance().setTopActivity(this);
    }
}
