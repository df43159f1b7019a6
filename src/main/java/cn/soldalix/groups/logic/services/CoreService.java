/*
 * Long-running service that owns the MQTT push connection and offers session and messaging
 * operations to bound clients through CoreBinder. onCreate builds the callback invoker, message
 * dispatcher, session manager and MqttManager and wires them together. It also registers a local
 * logout receiver and a system connectivity receiver. onStartCommand rebuilds missing managers, or
 * reconnects on a single worker, when UserInfo holds a name; otherwise handleStart tries to
 * restore the saved login. Binder calls are forwarded to service methods. Results reach clients
 * through CallbackInvoker, which can fall back to a broadcast for bundles. The static sInstance
 * lets other code reach the invoker while the service is alive.
 */
package cn.soldalix.groups.logic.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.ServiceCallback;
import cn.soldalix.groups.config.UriConfig;
import cn.soldalix.groups.logic.MessageNotifier;
import cn.soldalix.groups.logic.MessageDispatcher;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ThreadPoolHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Core service
 *
 */
public class CoreService extends Service implements MqttManager.StatusListener {

    /**
     * The binder holds the service only weakly, so a client's binder reference does not keep this
     * object reachable.
     */
    private final CoreBinder binder = new CoreBinder(this);

    private MessageDispatcher pushHelper;

    private MqttManager mqttManager;

    private SendMessageProcess sessionManager;

    private CallbackInvoker callbackInvoker;

    /**
     * When logout is called with autoRelogin, it waits on this lock's condition for at most 300 ms
     * before clearing cached user info.
     */
    private Lock logoutLock;

    private Condition logoutCondition;

    private LogoutReceiver logoutReceiver;

    private ConnectivityReceiver connectivityReceiver;

    private ExecutorService executor;

    private void log(String message) {
        FileLogger.logDebug("CoreServiceEvent", message);
    }

    /**
     * Get callback invoker.
     *
     * @return callback invoker. maybe null, if {@link #callbackInvoker} not initialed.
     */
    public static CallbackInvoker getCallbackInvoker() {
        // Returns null before onCreate has run and after onDestroy has cleared sInstance.
        CoreService service = sInstance;
        return service != null ? service.callbackInvoker : null;
    }

    private void onNetworkChanged() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that static getCallbackInvoker works as soon as the invoker exists.
        sInstance = this;
        FileLogger.initLogFile();
        FileLogger.logMemoryInfo();
        FileLogger.logVersionInfo();
        log("onCreate()");
        // The order matters: callbackInvoker and pushHelper must exist before getMqttManager,
        // because the MqttManager constructor receives both. Creating it earlier would hand it
        // nulls.
        callbackInvoker = getCallbackInvokerInstance();
        pushHelper = getPushHelper();
        sessionManager = getSessionManager();
        mqttManager = getMqttManager();
        pushHelper.setServiceCallback(callbackInvoker);
        MessageNotifier.getInstance(getApplicationContext()).registerDeleteReceiver();
        sessionManager.setMqttManager(mqttManager);
        sessionManager.setProgressListener(callbackInvoker);
        logoutLock = new ReentrantLock();
        logoutCondition = logoutLock.newCondition();
        logoutReceiver = new LogoutReceiver();
        // The logout action arrives only as a LocalBroadcastManager broadcast, and the receiver
        // responds by clearing the session.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                logoutReceiver, new IntentFilter("cn.soldalix.yjl.ly.action.MQTT_READY_TO_LOGOUT"));
        connectivityReceiver = new ConnectivityReceiver();
        // Registered with the system rather than locally, so onDestroy must unregister it through
        // the same context.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        log("onCreate() finished.");
        // onStartCommand posts connection work to this executor. Android delivers onStartCommand
        // only after onCreate has finished.
        executor = ThreadPoolHelper.getInstance().createFixedThreadPool(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so a newer instance that
        // already replaced it is left alone.
        if (sInstance == this) {
            sInstance = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (mqttManager != null) {
            mqttManager.release();
            mqttManager = null;
        }

        if (logoutReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        if (executor != null) {
            ThreadPoolHelper.shutdownGracefully(executor, 9);
        }
        MessageNotifier.getInstance(getApplicationContext()).unregisterDeleteReceiver();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        log("onStartCommand");

        // A non-empty UserInfo name is what allows rebuilding or reconnecting.
        // establishPushConnection2 later uses the same value as the server URI.
        final String token = UserInfo.getInstance().getName();
        if (!StringUtils.isEmpty(token)) {
            // This rebuild branch only recreates and rewires the managers. It does not start a
            // connection itself.
            if (mqttManager == null) {
                log("mMqttMgr is null");

                pushHelper = getPushHelper();
                pushHelper.setServiceCallback(callbackInvoker);
                mqttManager = getMqttManager();
                sessionManager = getSessionManager();
                sessionManager.setMqttManager(mqttManager);
                sessionManager.setProgressListener(callbackInvoker);
            } else {
                // Skipped while a connection is open or in progress, which avoids stacking
                // duplicate connect attempts on the executor.
                if (!mqttManager.isConnected() && !mqttManager.isConnecting()) {
                    log("mMqttMgr un connected");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            establishPushConnection2();
                        }
                    });
                }
            }
        }

        // A "do_nothing" extra set to true ends the call here, after the reconnect check above has
        // already run.
        if (intent != null
                && intent.getBooleanExtra("do_nothing", false)) {
            log("onStartCommand return cause has intent extra do nothing");
            return START_STICKY;
        }

        // handleStart is queued only while there is no connected manager.
        if (mqttManager == null
                || !mqttManager.isConnected()) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    handleStart(intent, startId);
                }
            });

        } else {
            log("onstartcommand return cause mqtt is connected");
        }

        return START_STICKY;
    }

    /**
     * Acts only when UserInfo has no name, and then tries to restore the saved login. Being
     * synchronized on the service keeps it from overlapping with establishPushConnection2.
     */
    protected synchronized void handleStart(Intent intent, int startId) {
        if (UserInfo.getInstance().getName() == null) {
            if (tryAutoConnect()) {
                log("onstartcommand handleStart finished");
            }
        }
    }

    /**
     * Reads every connection field from UserInfo and does nothing if the avatar value used as the
     * token is empty. The stored name is mapped through UriConfig, and the raw name is used when
     * no mapping exists.
     */
    private synchronized void establishPushConnection2() {
        log("establishPushConnection()");
        UserInfo info = UserInfo.getInstance();
        String userName = info.getUserId();
        String token = info.getAvatar();
        if (StringUtils.isEmpty(token)) {
            log("establishPushConnection but mqttServerURI is NULL.");
        } else {
            String serverUri = info.getName();

            String mqttUri = UriConfig.getMappedUri(serverUri);
            if (mqttUri == null)
                mqttUri = serverUri;

            mqttManager.connect(token, info.getDepartment(), mqttUri, info.getAlias(), userName);
        }
    }

    /**
     * With async true, the method returns 1 as soon as the thread starts, without waiting for the
     * connect result. Otherwise it returns MqttManager's own result.
     */
    public int connect3(final String mqttUri, final String uid, final String token, final String topic, final String userName, boolean async, String userId) {
        int res = 0;
        if (async) {
            new Thread() {
                @Override
                public void run() {
                    mqttManager.connect(mqttUri, uid, token, topic, userName);
                }
            }.start();
            res = 1;
        } else {
            res = mqttManager.connect(mqttUri, uid, token, topic, userName);
        }

        return res;
    }

    protected void registerCallback2(ServiceCallback callback) {
        FileLogger.logDebug("CoreServiceEvent", "registerCallback()");
        callbackInvoker.setCallback(callback);
    }

    protected void unregisterCallback2(ServiceCallback callback) {
        FileLogger.logDebug("CoreServiceEvent", "unregisterCallback()");
        callbackInvoker.clearCallback(callback);
    }

    /**
     * Clears the session first. With autoRelogin set, it waits at most 300 ms and ignores
     * interruption. It then drops cached user info and, only for autoRelogin, calls
     * disableConnect(false). It returns true in every case.
     */
    public boolean logout(boolean autoRelogin) {
        FileLogger.logDebug("CoreServiceEvent", "logout " + autoRelogin);

        clearSession();

        if (autoRelogin) {
            try {
                logoutLock.lock();
                FileLogger.logDebug("CoreServiceEvent", "sendUserLogout lock");
                logoutCondition.await(300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            } finally {
                logoutLock.unlock();
                FileLogger.logDebug("CoreServiceEvent", "sendUserLogout unlock");
            }
        }
        UserManager.clearCachedUserInfo();
        // Copying the field to a local means a concurrent onDestroy that nulls it cannot cause a
        // null dereference between the check and the call.
        final MqttManager mqttMgr = mqttManager;
        if (autoRelogin && mqttMgr != null) {
            mqttMgr.disableConnect(false);
        }
        return true;
    }

    public void clearSession() {
        // A local copy is taken for the same reason as in logout: the field can be read from
        // receiver and binder threads.
        SendMessageProcess temp = sessionManager;
        if (temp != null) {
            temp.onReady();
        }
    }

    public void pauseMqtt() {
        if (mqttManager != null) {
            mqttManager.scheduleCheck();
        }
    }

    /**
     * This and the next four session methods forward straight to SendMessageProcess.
     * sessionManager must already be set by onCreate.
     */
    public void setSessionToken(String sessionToken) {
        sessionManager.queueReadReceipts(sessionToken);
    }

    public void updateSession(long sessionGroupId, String sessionId, String sessionName, String sessionAlias,
                           String sessionContent, String sessionTopic, boolean sessionFlag) {
        sessionManager.sendIMMessageAsync(sessionGroupId, sessionId, sessionName, sessionAlias, sessionContent,
                sessionTopic, sessionFlag);
    }

    public void setSessionAccount(String sessionUid, String sessionToken, String sessionType) {
        sessionManager.queueReply(sessionUid, sessionToken, sessionType);
    }

    public void setSessionDetails(String sessionMsgId, String sessionPersonId, String sessionGroupId, String sessionType) {
        sessionManager.resendMessage(sessionMsgId, sessionPersonId, sessionGroupId, sessionType);
    }

    public long getSessionLong(long sessionTime){
        return sessionManager.getSentTime(sessionTime);
    }

    public void setLaunchComponent(ComponentName launchComponent) {
        callbackInvoker.setLaunchComponent(launchComponent);
    }

    /**
     * The flag is passed unchanged to disableConnect. tryAutoConnect calls this with false just
     * before connecting.
     */
    public void setPushEnabled(boolean enable){
        mqttManager.disableConnect(enable);
    }

    /**
     * Sends events back to the single registered client callback. Intents are sent as-is, and
     * bundles can fall back to a broadcast through GetDataReceiver when the callback cannot be
     * reached.
     */
    public static final class CallbackInvoker {

        private Context context;
        private CoreService service;

        private ServiceCallback callback;
        private ComponentName launchComponent;

        private CallbackInvoker(Context context, CoreService service) {
            this.context = context;
            this.service = service;
        }

        private void setLaunchComponent(ComponentName launchComponent) {
            this.launchComponent = launchComponent;
        }



        /**
         * Returns whatever the callback reports as its version. It returns 0 when no callback is
         * registered or the remote call fails.
         */
        public int getCallbackCount() {
            if (callback != null) {
                try {
                    return callback.getVersion();
                } catch (RemoteException e) {
                }
            }
            return 0;
        }

        /**
         * Only one callback is kept, and each registration replaces the previous one.
         */
        protected synchronized void setCallback(ServiceCallback callback) {
            this.callback = callback;
        }

        protected synchronized void clearCallback(ServiceCallback inCallback) {
        }

        /**
         * The "message" extra is added only when a message is given. Delivery then follows the
         * rules of dispatchIntent.
         */
        public void notifyKickOut(String message) {
            Intent intent = new Intent("cn.soldalix.yjl.ly.action.KICK_OUT");
            if (message != null) {
                intent.putExtra("message", message);
            }
            dispatchIntent(intent);
        }

        /**
         * A dead client process is ignored silently. Other remote errors are logged, and the
         * progress update is lost.
         */
        public void notifyProgressChanged(String clientId, long startTime, long total, long current) {

            if (callback != null) {
                try {
                    callback.sendLongs(clientId, startTime, total, current);
                } catch (DeadObjectException e) {
                } catch (RemoteException e) {
                    FileLogger.logWarn("ServiceCallbackInvoker", "notifyProgressChanged error.", e);
                }
            }
        }

        /**
         * An intent with no action throws. The method returns false only for
         * TransactionTooLargeException on API 15 or later. It returns true when no callback is
         * registered and when the client process is dead.
         */
        public synchronized boolean dispatchIntent(Intent intent) {
            boolean result = true;
            String action = intent.getAction();
            if (action == null) {
                throw new RuntimeException("ServiceCallbackInvoker.callback but action is null.");
            }

            if (callback != null) {
                try {
                    callback.sendIntent(intent);
                } catch (DeadObjectException e) {
                } catch (RemoteException e) {
                    FileLogger.logWarn("ServiceCallbackInvoker", "Callback error.", e);
                    if (Build.VERSION.SDK_INT >= 15) {
                        if (e instanceof TransactionTooLargeException) {
                            result = false;
                        }
                    }
                }
            }

            return result;
        }


        /**
         * Returns true only when the registered callback accepted the bundle. On false, the data
         * went out through GetDataReceiver, or was dropped when sendBroadcast is false.
         */
        public boolean dispatchBundle(String action, int requestId, Bundle data, boolean sendBroadcast) {
            boolean res = true;
            try {
                // With no callback registered, or when the remote call fails, the broadcast
                // fallback is taken.
                ServiceCallback cb = callback;
                if (cb == null) {
                    throw new RemoteException();
                }
                cb.sendBundle(action, requestId, data);
            } catch (RemoteException e) {
                if (sendBroadcast) {
                    GetDataReceiver.sendUiGetData(context, action, requestId, data);
                }
                res = false;
            }
            return res;
        }

    }


    /**
     * Creates the invoker lazily under the CoreService class lock and reuses it on later calls.
     */
    protected CallbackInvoker getCallbackInvokerInstance() {
        if (callbackInvoker == null) {
            synchronized (CoreService.class) {
                if (callbackInvoker == null) {
                    callbackInvoker = new CallbackInvoker(getApplicationContext(), this);
                }
            }
        }
        return callbackInvoker;
    }




    protected MessageDispatcher getPushHelper() {
        if (pushHelper == null) {
            synchronized (CoreService.class) {
                if (pushHelper == null) {
                    pushHelper = new MessageDispatcher(getApplicationContext());
                }
            }
        }
        return pushHelper;
    }

    /**
     * Must be called after pushHelper and callbackInvoker are set, because both are passed into
     * the new MqttManager.
     */
    protected MqttManager getMqttManager() {
        if (mqttManager == null) {
            synchronized (CoreService.class) {
                if (mqttManager == null) {
                    mqttManager = new MqttManager(
                            getApplicationContext(),
                            this,
                            pushHelper,
                            callbackInvoker);
                    log("MqttManager Create:" + mqttManager.toString());
                }
            }
        }
        return mqttManager;
    }

    /**
     * Not cached here. onCreate and the rebuild path in onStartCommand each store whatever
     * getInstance returns.
     */
    protected SendMessageProcess getSessionManager() {
        return SendMessageProcess.getInstance(getApplicationContext());
    }

    /**
     * Points at the live service between onCreate and onDestroy.
     */
    private static CoreService sInstance;

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if ("cn.soldalix.yjl.ly.action.MQTT_READY_TO_LOGOUT".equals(action)) {
                clearSession();
            }
        }
    }


    private class ConnectivityReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged();
        }
    }

    /**
     * Only when a saved login can be restored does it log server info, call setPushEnabled(false)
     * and connect synchronously. The return value says whether a login was restored.
     */
    protected boolean tryAutoConnect() {
        if (UserManager.restoreLoginInfo(this)) {
            FileLogger.logServerInfo();
            setPushEnabled(false);
            establishPushConnection2();
            return true;

        }
        return false;
    }

    /**
     * Maps each remote call onto a service method whose name differs; for example,
     * setBackgroundEnabled goes to logout, refresh goes to pauseMqtt, and submitRequest goes to
     * connect3.
     */
    private static class CoreBinder extends ICoreService.CoreServiceStub {
        private WeakReference<CoreService> serviceRef;

        public CoreBinder(CoreService service) {
            serviceRef = new WeakReference<CoreService>(service);
        }

        protected CoreService getService() {
            return serviceRef.get();
        }

        @Override
        public void registerCallback3(ServiceCallback callback) {
            // Every binder method resolves the service through the weak reference at call time.
            getService().registerCallback2(callback);
        }

        @Override
        public void unregisterCallback3(ServiceCallback inCallback) {
            getService().unregisterCallback2(inCallback);
        }

        @Override
        public int submitRequest(String mqttUri, String uid, String token, String topic, String userName, boolean async, String userId) {
            return getService().connect3(mqttUri, uid, token, topic, userName, async, userId);
        }

        @Override
        public boolean setBackgroundEnabled(boolean flag) {
            return getService().logout(flag);
        }

        @Override
        public void setAutoSync(boolean value) {
            getService().setPushEnabled(value);
        }

        @Override
        public void setUserId(String id) {
            getService().setSessionToken(id);
        }

        @Override
        public void uploadRecord(long sessionGroupId, String sessionId, String sessionName, String sessionAlias,
                                 String sessionContent, String sessionTopic, boolean sessionFlag) {
            getService().updateSession(sessionGroupId, sessionId, sessionName, sessionAlias, sessionContent,
                    sessionTopic, sessionFlag);
        }

        @Override
        public void postData(String sessionUid, String sessionToken, String sessionType) {
            getService().setSessionAccount(sessionUid, sessionToken, sessionType);
        }

        @Override
        public void postDataWithExtra(String sessionMsgId, String sessionPersonId, String sessionGroupId, String sessionType) {
            getService().setSessionDetails(sessionMsgId, sessionPersonId, sessionGroupId, sessionType);
        }

        @Override
        public long getServerTime(long sessionTime) {
            return getService().getSessionLong(sessionTime);
        }

        @Override
        public void refresh() {
            getService().pauseMqtt();
        }

        @Override
        public void setServiceComponent(ComponentName launchComponent) {
            getService().setLaunchComponent(launchComponent);
        }
    }
}
