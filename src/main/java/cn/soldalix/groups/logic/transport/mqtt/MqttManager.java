/*
 * Keeps one Paho MQTT client connected for the signed-in user and turns incoming messages into a
 * per-user on-disk queue that a background thread drains in batches. connect builds the client and
 * options, then doConnect runs a blocking connect while a watchdog task on the two-thread executor
 * waits up to 45 seconds on connectCondition and forces a rescheduled reconnect if the attempt is
 * still marked connecting. Connection loss, network and screen broadcasts, and periodic checks
 * feed reConnect or the ReconnectScheduler while autoConnect is set; disableConnect clears that
 * flag and tears the client down. messageArrived handles system topics and kick-out itself,
 * appends other payloads to a cache file under cacheLock, and posts a drain request to the
 * MQTT-Cache thread, which reads records from an offset kept in SharedPreferences, hands them to
 * the MessageDispatcher and then trims or deletes the consumed part of the file.
 */
package cn.soldalix.groups.logic.transport.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.MessageNotifier;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.MessageDispatcher;
import cn.soldalix.groups.logic.ReconnectScheduler;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.SessionUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ThreadPoolHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Acts as the Paho callback, registered on the client in connect, so connectionLost and
 * messageArrived run on the client's thread; it is also a Handler.Callback for the worker handler.
 */
public class MqttManager implements Handler.Callback, MqttCallback {

    private static final String MQTT_EVENT = "MqttEvent";

    /**
     * Monitor that serializes appends in messageArrived with the truncation and deletion done by
     * restoreFromFile, which run on different threads. Because the field is static, every instance
     * shares it.
     */
    protected static final Object cacheLock = UUID.randomUUID();
    private final StatusListener listener;
    private MqttClient client;
    private MqttConnectOptions connectOptions;
    /**
     * Only written by setStatus and read by getStatus; no connection logic here reads or updates
     * it.
     */
    private int status;
    private HandlerThread workerThread;

    /**
     * Credentials from the latest connect call; sendConnect copies this object into the
     * thread-local before each connect attempt.
     */
    private Token authToken;

    private Handler workerHandler;

    /**
     * Per-thread copy of the token, set on whichever thread last ran sendConnect, so other threads
     * see null here.
     */
    protected static final ThreadLocal<Token> currentToken = new ThreadLocal<>();

    private NetworkReceiver connReceiver;

    private ReconnectScheduler reconnectScheduler;

    /**
     * Guards the connect attempt in reConnect and the check in checkConnection, and backs the
     * condition the watchdog waits on. Being reentrant, checkConnection can hold it while
     * reConnect locks it again.
     */
    private ReentrantLock connectLock = new ReentrantLock();

    /**
     * Signalled by notifyConnectWaiters after a connect succeeds or fails, which wakes the
     * watchdog before its 45-second timeout.
     */
    private Condition connectCondition = connectLock.newCondition();

    /**
     * Watchdog submitted at the start of every doConnect: it waits up to 45 seconds for the
     * attempt to signal, then, if connecting is still true, drops the connection but keeps the
     * client and options for a scheduled retry.
     */
    @NonNull
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                connectLock.lock();
                // If the signal arrives before this wait begins, the wait runs the full 45
                // seconds, but by then connecting is false and nothing further happens.
                connectCondition.await(45, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

            }finally {
                connectLock.unlock();
            }
            if (isConnecting()) {
                // disconnect also sets client and options to null, so both are put back for the
                // scheduled reconnect to use.
                MqttClient oldClient = client;
                MqttConnectOptions oldOptions = connectOptions;
                disconnect(oldClient, false);
                client = oldClient;
                connectOptions = oldOptions;
                // autoConnect is set and connecting cleared so that scheduleReConnect arms the
                // scheduler and the next reConnect does not return early on its connecting check.
                autoConnect.set(true);
                connecting.set(false);
                cancelReConnect();
                scheduleReConnect(true);
                logInfo(MQTT_EVENT, "after 45s mqtt is still  connecting ,we plan to reconnect it");
            }
        }
    };

    private Context context;

    /**
     * Set by connect and scheduleReConnect, cleared by disableConnect and stopAutoConnect;
     * connectionLost, checkConnection, the network receiver and handleConnectError only retry
     * while it is true.
     */
    private AtomicBoolean autoConnect = new AtomicBoolean(false);

    private PingSender pingSender;

    private String pingAction;

    private String userId;

    private ReentrantLock spareLock = new ReentrantLock();

    /**
     * Cleared on every connect and on a releasing disconnect; publish creates it lazily.
     */
    private SparseArray<PublishRequest> cacheEntries;

    /**
     * Thread and handler that drain the cache file; connect creates them, and they are stopped and
     * replaced whenever the user id changes or a releasing disconnect runs.
     */
    private HandlerThread cacheThread;
    private CacheHandler cacheHandler;

    /**
     * True from the start of a connect attempt until doConnect finishes or onConnectFailed runs;
     * reConnect and checkConnection skip while it is set, and getConnectStatus reports it as 1.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Receives each batch that restoreFromFile reads from the cache file, together with the user
     * id the batch belongs to.
     */
    private MessageDispatcher cacheSender;

    /**
     * Only used by restoreFromStream on the cache thread to parse each cached payload.
     */
    private JsonParser jsonParser;

    private String clientId;

    /**
     * Two worker threads shared by the watchdog, asynchronous disconnects, scheduled checks and
     * network-triggered reconnects; each connect attempt keeps one thread busy in the watchdog for
     * up to 45 seconds.
     */
    private ExecutorService executor;

    private CoreService.CallbackInvoker serviceCallback;

    private ScreenReceiver screenReceiver;

    /**
     * When null, every message that is not a system topic goes straight to the kick-out check and
     * the cache file.
     */
    private MessageInterceptor interceptor;

    /**
     * Used only in the connect log line; it stays 0 if the package lookup throws.
     */
    private int versionCode;

    /**
     * Uses the default ping broadcast action for the PingSender registration.
     */
    public MqttManager(Context context,
                       StatusListener listener,
                       MessageDispatcher cacheSender,
                       CoreService.CallbackInvoker callbackInvoker) {
        this(context, listener, cacheSender, callbackInvoker, "cn.soldalix.yjl.ly.action.MQTT_PING");
    }

    /**
     * Registers the ping receiver and creates the executor right away, so the instance is usable
     * for connect immediately; release unregisters the receiver.
     */
    public MqttManager(Context context,
                       StatusListener listener,
                       MessageDispatcher cacheSender,
                       CoreService.CallbackInvoker callbackInvoker, String pingAction) {
        this.context = context;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
        } catch (Exception ignored) {
        }


        pingSender = new PingSender();
        this.pingAction = pingAction;
        context.registerReceiver(pingSender, new IntentFilter(pingAction));
        this.listener = listener;
        this.cacheSender = cacheSender;
        this.jsonParser = new JsonParser();
        this.serviceCallback = callbackInvoker;
        executor = ThreadPoolHelper.getInstance().createFixedThreadPool(2);
    }

    /**
     * Second chance for a connect whose cause was an EOFException: returns 100 if autoConnect is
     * set and a fresh doConnect succeeds, otherwise -3, after onConnectFailed has scheduled a
     * retry when it was attempted. connect calls it while already holding this monitor.
     */
    private synchronized int handleConnectError(MqttException ex) {
        logError(MQTT_EVENT, String.format("Connect error cause connection lost. Retry by autoConnect: %s", autoConnect.get()), ex);
        logInfo(MQTT_EVENT, String.format("Connect error cause connection lost. Retry by autoConnect: %s", autoConnect.get()));
        int status = -3;
        if (autoConnect.get()) {
            try {
                doConnect();
                status = 100;
            } catch (MqttException e) {
                e.getMessage();
                logError(MQTT_EVENT, "Connect error.", e);
                onConnectFailed(false, e);
            } catch (RuntimeException e) {
                logError(MQTT_EVENT, "Connect error.", e);
                onConnectFailed(false, e);
            }
        }

        return status;
    }

    /**
     * Reads whole cache records from the stream, starting at the current position, into a list
     * until the file ends, a record is incomplete, an IOException occurs, or more than 20480
     * payload bytes are collected. It returns null when no complete record was read.
     */
    private CacheEntryList restoreFromStream(DataInputStream fis, int skip, int appliedSkip, String userId) {
        byte[] bytes = null;
        CacheEntryList result = null;
        ArrayList<CacheEntry> entries = null;
        int totalSize = 0;
        for (; ; ) {
            try {
                int svrL = 0;
                String topicName = null;
                int payloadSize = 0;
                try {
                    // An EOFException on this first field means the stream ended exactly on a
                    // record boundary, so the entries read so far are the complete result.
                    svrL = fis.readInt();
                } catch (EOFException ex) {
                    logInfo(MQTT_EVENT, "restoreFromInputStream empty data");
                    return result;
                }
                // readUTF consumes its own 2-byte length prefix before the topic bytes; that
                // prefix is the 2 in the 6 added to realSize below.
                topicName = fis.readUTF();
                payloadSize = fis.readInt();


                logInfo(MQTT_EVENT, "restoreFromInputStream skip: " + skip + "-" + appliedSkip + ", topicNameLength: " + svrL + ", topicName: " + topicName + ", payloadLength: " + payloadSize);

                // The 2048-byte scratch buffer is allocated once per call and reused for every
                // record's payload.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(payloadSize);
                if (bytes == null) {
                    bytes = new byte[2048];
                }

                int remaining = payloadSize;
                int n;
                int len;
                // Reads the payload in chunks of at most 2048 bytes until payloadSize bytes are
                // copied; if the stream ends early (read returns -1) the record is left for a
                // later call and the batch ends here.
                for (len = remaining > 2048 ? 2048 : remaining, n = fis.read(bytes, 0, len); n != -1; ) {
                    baos.write(bytes, 0, n);
                    remaining -= n;
                    if (remaining < 1) {
                        break;
                    }
                    len = remaining > 2048 ? 2048 : remaining;
                    n = fis.read(bytes, 0, len);
                }
                if (remaining > 0) {
                    FileUtil.closeQuietly(baos);
                    break;
                }

                byte[] payload = baos.toByteArray();
                FileUtil.closeQuietly(baos);

                JsonElement jsonE = null;
                InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(payload));
                try {
                    // A payload that is not valid JSON is logged and still queued, with a null
                    // json value.
                    jsonE = jsonParser.parse(isr);
                } catch (Exception e) {
                    logError(MQTT_EVENT, "restoreFromInputStream parse error", e);
                } finally {
                    FileUtil.closeQuietly(isr);
                }

                // topic length int + UTF length prefix and topic bytes + payload length int + payload
                int realSize = svrL + 6 + 4 + payloadSize;
                // With a 3-byte topic and a 100-byte payload the record takes 3 + 6 + 4 + 100 =
                // 113 bytes, matching what saveToFile appended, so restoreFromFile can add it to
                // the stored file offset.
                skip += realSize;
                // Only payload bytes count toward the batch limit; headers are not included.
                totalSize += payloadSize;
                if (result == null) {
                    result = new CacheEntryList();
                }
                if (entries == null) {
                    entries = new ArrayList<>();
                    result.setEntries(entries);
                }

                CacheEntry entry = new CacheEntry(topicName, payload, realSize);
                entry.setJson(jsonE);
                entries.add(entry);

                // The limit is checked after adding, so a batch can go over it by one record:
                // three 8000-byte payloads give 24000 > 20480 and a batch of three.
                if (totalSize > 20480) {
                    break;
                }
            } catch (IOException e) {
                logError(MQTT_EVENT, String.format("restoreFromInputStream IOException. userId:%s", userId), e);
                break;
            }
        }
        return result;
    }

    /**
     * Describes the currently active network in the same form as describeNetwork.
     */
    public static String getNetworkInfoString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return describeNetwork(context, info);
    }

    /**
     * Builds "type,typeName,subtype,subtypeName,extraInfo" for logging, with null names written as
     * empty fields so there are always five fields; a null info gives "inactive".
     */
    public static String describeNetwork(Context context, NetworkInfo info) {
        String s;
        if (info != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(info.getType()).append(",");
            sb.append(StringUtils.nullToEmpty(info.getTypeName())).append(",");
            sb.append(info.getSubtype()).append(",");
            sb.append(StringUtils.nullToEmpty(info.getSubtypeName())).append(",");
            sb.append(StringUtils.nullToEmpty(info.getExtraInfo()));
            s = sb.toString();

        } else {
            s = "inactive";
        }
        return s;
    }

    /**
     * Per-user cache file name inside the app files directory, e.g. user id "42" gives
     * "push_42_cache"; a null id is formatted as "null".
     */
    public static String getCacheFileName(String userId) {
        return String.format("push_%s_cache", userId);
    }

    /**
     * Disconnects the given client and, in the finally block, nulls the client and options fields
     * even if the disconnect threw. With release set it also stops the cache drain and forgets the
     * user id; a null argument leaves all state untouched.
     */
    private void disconnect(MqttClient mqttClient, boolean release) {
        if (mqttClient != null) {
            MqttClient oldClient = mqttClient;
            logInfo(MQTT_EVENT, "disConnect");
            try {
                oldClient.disconnect();
            } catch (MqttException ex) {

                logInfo(MQTT_EVENT, "mqttclient == null:" + (client == null));
                logError(MQTT_EVENT, "disConnect error.", ex);

                boolean coon = isConnected();
                logDebug(MQTT_EVENT, "connection still alive ?" + coon);

            } finally {
                logInfo(MQTT_EVENT, "disConnect return.");
                // Releasing stops the drain loop and quits the cache thread so the next connect
                // creates a new one.
                if (release) {
                    if (cacheHandler != null) {
                        cacheHandler.stop();
                    }
                    if (cacheThread != null) {
                        cacheThread.quit();
                        cacheThread = null;
                    }
                    if (cacheEntries != null) {
                        cacheEntries.clear();
                    }
                    userId = null;
                }
                client = null;
                connectOptions = null;
            }
        }
    }

    /**
     * Ends a failed attempt: clears connecting, wakes the watchdog so it does not retry again,
     * broadcasts the status change and, if a client still exists, schedules a reconnect that first
     * checks the network.
     */
    private void onConnectFailed(boolean auto, Exception ex) {
        logError(MQTT_EVENT, String.format("%s error. network:%s", auto ? "ReConnect" : "Connect", getNetworkInfoString(context)), ex);
        connecting.set(false);
        notifyConnectWaiters();
        sendStatusBroadcast("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");
        if (client == null) {
            logInfo(MQTT_EVENT, "ConnectException mMqttClient is null");
        } else {
            scheduleReConnect(true);
        }
    }

    //互踢
    private void onKickOut(byte[] payload) {
        // Ignores the kick-out unless the user this connection was opened for is still the
        // logged-in user.
        if (!StringUtils.nullSafeEquals(userId, UserInfo.getInstance().getUserId())) {
            logInfo(MQTT_EVENT, "onKickOut received but current userId invalid.");
            return;
        }
        logInfo(MQTT_EVENT, "onKickOut");

        // sendBroadcastSync runs the local receivers before returning, so they finish while the
        // user's data still exists.
        sendLogoutBroadcast();


        // This starts an asynchronous releasing disconnect and logs the user out before the
        // kick-out text is read.
        clearUserData();

        Message msg = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(new ByteArrayInputStream(payload));
            msg = GsonUtil.getGson().fromJson(isr, Message.class);
        } catch (Exception e) {
            logError(MQTT_EVENT, "onKickOut fromJson error", e);
        } finally {
            FileUtil.closeQuietly(isr);
        }

        // A payload that fails to parse leaves message null; the stored preference then gets an
        // empty string, while the notifier and service callback receive null.
        String message = null;
        if (msg != null) {
            message = msg.getContent();
        }
        AppPreferences.setKickOutMessage(context, StringUtils.nullToEmpty(message));
        MessageNotifier messageNotifier = MessageNotifier.getInstance(context);
        messageNotifier.showKickedOut(message);
        serviceCallback.notifyKickOut(message);
        logInfo(MQTT_EVENT, "onKickOut finished");
    }

    /**
     * Compacts the cache file by copying everything after the consumed offset into a temporary
     * file and replacing the original with it. It returns true only when the rename succeeds; the
     * caller must hold cacheLock so that no record is appended during the copy.
     */
    private boolean resetCacheFile(Context context, int skip, String name, SharedPreferences cachePrefs, String userId) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        long startTime = SystemClock.uptimeMillis();
        try {
            fis = this.context.openFileInput(name);
            // Positions the input after the bytes already dispatched, so only unread records are
            // copied.
            fis.skip(skip);
        } catch (IOException e) {
            FileLogger.logError(MQTT_EVENT, "resetCacheFile reset error", e);
            FileUtil.closeQuietly(fis);
            return false;
        }
        // The offset is reset before copying because the rewritten file starts at the first unread
        // record; restoreFromFile puts the old offset back if this method returns false.
        cachePrefs.edit().putInt(userId, 0).commit();

        final String tempCacheName = String.format("%s_cache_tmp", userId);
        long start = SystemClock.uptimeMillis();
        try {
            fos = context.openFileOutput(tempCacheName, 0);
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until end of file; an empty remainder produces an empty
            // temporary file, which still replaces the original.
            for (int read = fis.read(buf); read != -1; read = fis.read(buf)) {
                fos.write(buf, 0, read);
            }
            fos.flush();
        } catch (IOException e) {
            FileLogger.logError(MQTT_EVENT, "resetCacheFile error", e);
            return false;
        } finally {
            FileUtil.closeQuietly(fis);
            FileUtil.closeQuietly(fos);
            start = SystemClock.uptimeMillis() - start;
        }
        Context appContext = context;
        File dir = appContext.getFilesDir();
        File newFile = new File(dir, tempCacheName);

        try {
            // The original is deleted before the rename because renameTo onto an existing file
            // cannot be relied on across file systems.
            if (newFile.exists()) {
                File oldFile = new File(dir, getCacheFileName(userId));
                if (oldFile.delete()) {
                    if (newFile.renameTo(oldFile)) {
                        long total = SystemClock.uptimeMillis() - startTime;
                        FileLogger.logDebug(MQTT_EVENT, String.format("resetCacheFile cost %dms, copyTime %dms", total, start));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logError(MQTT_EVENT, "resetCacheFile renameFile error", e);
        }
        return false;
    }

    /**
     * Appends one record: an int topic byte length, the topic via writeUTF, an int payload length,
     * and the payload bytes. Returns false on IOException. Callers hold cacheLock so the append
     * cannot interleave with compaction.
     */
    private boolean saveToFile(String topicName, byte[] payload) {
        FileOutputStream fos = null;
        try {
            long startTime = SystemClock.uptimeMillis();
            // Uses the current userId field, so records always go to the file of the user
            // connected at arrival time.
            String fileName = getCacheFileName(userId);
            File file = new File(context.getFilesDir(), fileName);
            long oldSize = 0;
            if (file.exists()) {
                oldSize = file.length();
            }
            // Append mode keeps records that have not been dispatched yet; the reader tracks its
            // position with the offset stored in preferences.
            fos = context.openFileOutput(fileName, Context.MODE_APPEND);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeInt(topicName.getBytes("UTF-8").length);
            dos.writeUTF(topicName);
            int payloadLength = payload.length;
            dos.writeInt(payloadLength);
            dos.write(payload, 0, payloadLength);
            dos.flush();
            long total = SystemClock.uptimeMillis() - startTime;
            FileLogger.logDebug(MQTT_EVENT, String.format("saveToFile cost %dms, old:%d, topic:%s, len:%d", total, oldSize, topicName, payloadLength));
            return true;
        } catch (IOException e) {
            FileLogger.logError(MQTT_EVENT, String.format("saveToFile IOException. topic:%s", topicName), e);
        } finally {
            FileUtil.closeQuietly(fos);
        }
        return false;

    }


    /**
     * Maps each user id to the byte offset of the first cache-file record not yet dispatched.
     */
    private static SharedPreferences getCacheIndexPrefs(Context context) {
        return context.getSharedPreferences("mcache_index", 0);
    }

    /**
     * Sent through Utility.sendBroadcast after every change in the connecting or connected state
     * so listeners can re-read getConnectStatus.
     */
    private void sendStatusBroadcast(String action) {
        Intent intent = new Intent(action);
        Utility.sendBroadcast(context, intent);
    }

    /**
     * Attempts one blocking reconnect with the existing client and options, returning true only
     * when doConnect completes. It returns false without trying when there is no client, an
     * attempt is running or the client is connected, or, if requested, the network is down.
     */
    private boolean reConnect(boolean isCheckNetWork) {
        logInfo(MQTT_EVENT, "into reConnect");
        // Cancels any pending scheduled attempt first so it cannot start a second connect while
        // this one runs.
        cancelReConnect();
        if (client == null) {
            logInfo(MQTT_EVENT, "MqttClient is not initialized.");
            logInfo(MQTT_EVENT, "MqttClient is not initialized.");
        } else if (connecting.get() || client.isConnected()) {
            logInfo(MQTT_EVENT, "reConnect returned. Cause it's connecting or connected.");
            logInfo(MQTT_EVENT, "reConnect returned. Cause it's connecting or connected.");
        } else if (isCheckNetWork && !isNetworkAvailable()) {
            logInfo(MQTT_EVENT, "reConnect returned. Cause network is unavailable.");
            logInfo(MQTT_EVENT, "reConnect returned. Cause it's connecting or connected.");
        } else {
            logInfo(MQTT_EVENT, "reConnect");
            logInfo(MQTT_EVENT, "reConnect");
            connecting.set(true);
            try {
                sendStatusBroadcast("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");
                // Holds connectLock for the whole attempt so checkConnection cannot start another
                // reConnect at the same time.
                connectLock.lock();
                doConnect();
                return true;
            } catch (MqttException ex) {
                logError(MQTT_EVENT, "ReConnect error.", ex);
                onConnectFailed(true, ex);
            } finally {
                // Runs on both success and failure, so connecting is false whenever this method
                // returns.
                connecting.set(false);
                logInfo(MQTT_EVENT, "reConnect return.");
                connectLock.unlock();
            }
        }
        return false;
    }

    /**
     * Turns autoConnect on and rearms the ReconnectScheduler, creating it on first use. When the
     * network check is requested and the device is offline, nothing is scheduled; a later network
     * broadcast triggers the reconnect instead.
     */
    private void scheduleReConnect(boolean isCheckNetWork) {
        autoConnect.set(true);
        logInfo(MQTT_EVENT, "Start scheduleReConnect setting");
        if (!isNetworkAvailable() && isCheckNetWork) {
            logInfo(MQTT_EVENT, "scheduleReConnect isOnline:" + isNetworkAvailable() + " isCheckNetWork:" + isCheckNetWork);

        } else {
            if (reconnectScheduler == null) {
                reconnectScheduler = new ReconnectScheduler(context, this);
            } else {
                reconnectScheduler.cancelSchedule();
            }
            reconnectScheduler.scheduleReconnect();
        }
    }

    /**
     * Dispatches one batch of cached records for the user and advances the stored offset past it,
     * then deletes or compacts the file once enough has been consumed. Returns true when a batch
     * was handled, which makes CacheHandler call it again; it returns false when the file is
     * missing, empty past the offset, or unreadable.
     */
    private boolean restoreFromFile(String userId) {
        FileInputStream fis = null;
        try {

            long startTime = SystemClock.uptimeMillis();
            final String fileName = getCacheFileName(userId);

            try {
                fis = context.openFileInput(fileName);
                DataInputStream dis = new DataInputStream(fis);
                SharedPreferences cachePrefs = getCacheIndexPrefs(context);
                // Byte offset of the first undispatched record; 0 for a new user or after the file
                // was deleted or compacted.
                int index = cachePrefs.getInt(userId, 0);
                int skip = 0;
                if (index > 0) {
                    // skipBytes may stop early at end of file; the count it returns is passed to
                    // restoreFromStream only for its log line.
                    skip = dis.skipBytes(index);
                }
                final CacheEntryList entryList = restoreFromStream(dis, index, skip, userId);
                if (entryList == null) {
                    return false;
                }
                final ArrayList<CacheEntry> entries = entryList.getEntries();
                if (entries == null || entries.isEmpty()) {
                    return false;
                }
                // Closed before dispatch so that the compaction below, which reopens the file,
                // does not overlap this reader.
                FileUtil.closeQuietly(fis);
                long start = SystemClock.uptimeMillis();
                cacheSender.dispatchMessages(entries, userId);

                // Summing the on-disk record lengths gives the new offset, e.g. records of 113 and
                // 213 bytes move an offset of 0 to 326.
                for (CacheEntry en : entries) {
                    index += en.getLength();
                }
                // Committed immediately after dispatch so a crash after this point does not
                // dispatch the same batch again.
                cachePrefs.edit().putInt(userId, index).commit();
                String topics = null;
                if (entries.size() == 1) {
                    topics = entries.get(0).getTopic();
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (CacheEntry en : entries) {
                        sb.append(en.getTopic()).append(';');
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    topics = sb.toString();
                }

                FileLogger.logDebug(MQTT_EVENT, String.format("restoreFromFile toIndex: %d, cost %dms, handle cost: %dms, topics:%s",
                        index,
                        SystemClock.uptimeMillis() - startTime,
                        SystemClock.uptimeMillis() - start, topics));

                // Past 5120000 consumed bytes the file is deleted instead of compacted, but only
                // when nothing was appended beyond the offset; otherwise the file is kept and the
                // following batches keep reading it.
                if (index >= 5120000) {

                    synchronized (cacheLock) {
                        FileUtil.closeQuietly(fis);
                        fis = null;
                        File file = new File(context.getFilesDir(), fileName);
                        if (file.exists()) {
                            long length = file.length();
                            if (length == index) {
                                FileLogger.logInfo(MQTT_EVENT, String.format("restoreFromFile deleteFile, size: %d", index));
                                context.deleteFile(fileName);
                                cachePrefs.edit().putInt(userId, 0).commit();
                            }
                        }

                    }

                } else if (index > 81920) {
                    // Past 81920 consumed bytes the unread remainder is moved to the front of a
                    // new file; on failure the offset that resetCacheFile zeroed is written back
                    // so records are not dispatched twice.
                    synchronized (cacheLock) {
                        FileUtil.closeQuietly(fis);
                        fis = null;
                        if (!resetCacheFile(context, index, fileName, cachePrefs, userId)) {
                            cachePrefs.edit().putInt(userId, index).commit();
                        }
                    }

                }

                // A handled batch returns true even when more records may not exist; the next call
                // returns false at end of file and ends the drain loop.
                return true;
            } catch (FileNotFoundException e) {
                // Do nothing.
            } catch (IOException e) {
                FileLogger.logError(MQTT_EVENT, String.format("restoreFromFile IOException. userId:%s", userId), e);
            }

        } finally {
            FileUtil.closeQuietly(fis);
        }
        return false;
    }


    /**
     * On Android N and later only: sets the scheduler interval to 240 when offline and 30 when
     * online (the foreground check gives the same value offline either way), then reschedules
     * without a network check. On older versions it does nothing.
     */
    private void updateReconnectInterval(boolean isOnline) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean appRunningForeground = Utility.isAppInForeground(MGApp.getInstance().getApplicationContext());
            if (appRunningForeground && !isOnline) {
                ReconnectScheduler.reconnectInterval = 240;
            } else if (!appRunningForeground && !isOnline) {
                ReconnectScheduler.reconnectInterval = 240;
            } else {
                ReconnectScheduler.reconnectInterval = 30;
            }
            logInfo(MQTT_EVENT, "appRunningForeground = " + appRunningForeground + ";  reconnect time " + ReconnectScheduler.reconnectInterval);
            cancelReConnect();
            scheduleReConnect(false);
        }
    }

    /**
     * Returns the token stored by sendConnect on the calling thread, or null if this thread never
     * ran a connect.
     */
    public static Token getCurrentToken() {
        return currentToken.get();
    }

    /**
     * Registers the connectivity and Wi-Fi receiver once; later connect calls see the non-null
     * field and skip it.
     */
    private void registerConnReceiver() {
        if (connReceiver == null) {
            logInfo(MQTT_EVENT, "registerConnReceiver");
            connReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(connReceiver, filter);
        }
    }

    /**
     * Registers the screen-on and user-present receiver once, like registerConnReceiver.
     */
    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            screenReceiver = new ScreenReceiver();
            context.registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Runs one blocking connect guarded by the watchdog; on success it clears connecting,
     * broadcasts the new state, cancels scheduled retries and wakes the watchdog. A failed connect
     * throws MqttException before any of these steps, leaving cleanup to the caller.
     */
    private void doConnect() throws MqttException {
        // The watchdog is queued before the blocking connect so it can act if the connect hangs.
        executor.submit(reconnectRunnable);
        sendConnect();

        logInfo(MQTT_EVENT, "connected.");


        NetworkInfo info = getActiveNetworkInfo();
        logInfo(MQTT_EVENT, String.format("connected[%s]. %d,%s",
                (userId != null ? userId : ""),
                versionCode,
                describeNetwork(context, info)));

        // Cleared before the signal below so the watchdog, once woken, sees the attempt as
        // finished.
        connecting.set(false);


        sendStatusBroadcast("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");

        cancelReConnect();

        notifyConnectWaiters();


    }

    /**
     * Wakes the watchdog waiting on connectCondition; with no waiter the signal has no effect.
     */
    private void notifyConnectWaiters() {
        connectLock.lock();
        connectCondition.signal();
        connectLock.unlock();
    }


    private void sendConnect() throws MqttException {
        logInfo(MQTT_EVENT, "sendConnect");
        long t = System.currentTimeMillis();
        // Records the token on the calling thread so getCurrentToken on that thread can see it
        // later.
        currentToken.set(authToken);
        if (connectOptions == null) {
            logInfo(MQTT_EVENT, "mMqttConnectOptions == null cancel connect()");
        } else {
            // Blocks until the broker accepts the connection or the 40-second connection timeout
            // set in connect expires.
            client.connect(connectOptions);
            logInfo(MQTT_EVENT, "connected. cost time :" + (System.currentTimeMillis() - t));
        }
    }

    /**
     * Collapses repeated ping requests into one pending message 0 on the worker handler; it does
     * nothing while the client or the worker handler is null.
     */
    private void sendPing() {
        if (client != null && workerHandler != null) {
            workerHandler.removeMessages(0);
            workerHandler.sendEmptyMessage(0);
        }
    }

    /**
     * True only when an active network exists that reports both available and connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable() || !info.isConnected()) {
            return false;
        }
        return true;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info;
    }

    private void cancelReConnect() {
        if (reconnectScheduler != null) {
            reconnectScheduler.cancelSchedule();
        }
    }

    /**
     * Disconnects asynchronously with a full release before logging the user out, so no reconnect
     * is scheduled for the logged-out user.
     */
    private void clearUserData() {
        disableConnect(true);
        UserManager.logout(context);
        Utility.resetAllIllegalStates(context);
        SessionUtils.setActive(context, false);
    }

    private void sendLogoutBroadcast() {
        Intent intent = new Intent("cn.soldalix.yjl.ly.action.MQTT_READY_TO_LOGOUT");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcastSync(intent);
    }

    /**
     * Sets up credentials, receivers, client, options and the cache thread, then connects
     * synchronously. It returns -1 if the client cannot be created, -2 if the network is down (a
     * retry follows later through the network receiver), 100 when connected, or -3 on failure,
     * except that an EOFException cause goes through handleConnectError.
     */
    public synchronized int connect(String uri, String clientId, String username, String password, String userId) {
        logInfo(MQTT_EVENT, " start connect");
        logInfo(MQTT_EVENT, String.format(" start connect[%s]", uri));


        // Switching user stops the old drain thread so that no batch of the previous user's file
        // runs after userId changes.
        boolean differentUser = !StringUtils.nullSafeEquals(userId, this.userId);
        if (differentUser) {
            if (cacheHandler != null) {
                cacheHandler.stop();
            }

            if (cacheThread != null) {
                cacheThread.quit();
                cacheThread = null;
            }
        }
        // Cleared on every connect, not only when the user changes.
        if (cacheEntries != null) {
            cacheEntries.clear();
        }

        this.clientId = clientId;
        this.userId = userId;
        authToken = new Token();
        authToken.setUsername(username);
        authToken.setPassword(password);

        this.registerConnReceiver();
        this.registerScreenReceiver();

        logInfo(MQTT_EVENT, "connect user" + username);
        try {
            // An existing client is reused, so a new uri or clientId only takes effect after a
            // disconnect has nulled the client.
            if (client == null) {
                client = new TimedMqttClient(uri, clientId, new MemoryPersistence());
                // Limits how long Paho's blocking calls on this client wait, in milliseconds.
                client.setTimeToWait(4000L);
                String clientInfo = client.toString();
                logInfo(MQTT_EVENT, "createMqttClient success. " + clientInfo);
            }
            // Built fresh on every connect; in Paho, version 3 means MQTT 3.1, and the clean
            // session means the broker keeps no subscriptions or queued messages between
            // connections.
            connectOptions = new MqttConnectOptions();
            connectOptions.setCleanSession(true);
            connectOptions.setMqttVersion(3);
            connectOptions.setUserName(username);
            connectOptions.setPassword(password.toCharArray());
            connectOptions.setConnectionTimeout(40);
            connectOptions.setKeepAliveInterval(40);
            // Set on every connect because a reused client may come from before the latest
            // credentials.
            client.setCallback(this);
        } catch (MqttException ex) {
            ex.printStackTrace();
            logError(MQTT_EVENT, "createMqttClient error.", ex);
            FileLogger.logError(MQTT_EVENT, "createMqttClient error.", ex);
            client = null;
            return -1;
        }

        if (cacheThread == null) {
            cacheThread = new HandlerThread("MQTT-Cache");
            cacheThread.start();
            cacheHandler = new CacheHandler(cacheThread.getLooper());
        }
        // Removes any pending drain request and posts a new one, so records left in the file from
        // an earlier session are dispatched right away.
        cacheHandler.removeMessages(0);
        cacheHandler.obtainMessage(0, this.userId).sendToTarget();

        // Set before the network check so that a later network broadcast reconnects even when this
        // call returns -2.
        autoConnect.set(true);
        if (!isNetworkAvailable()) {
            logInfo(MQTT_EVENT, "connect returned. Cause network is unavailable.");
            logInfo(MQTT_EVENT, "connect returned. Cause network is unavailable.");
            sendStatusBroadcast("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");
            return -2;
        }
        connecting.set(true);
        sendStatusBroadcast("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");
        try {
            try {
                doConnect();
                return 100;
            } catch (MqttException ex) {
                Throwable cause = ex.getCause();
                // Only a failure caused by an EOFException gets an immediate second attempt; all
                // other errors go to onConnectFailed and a scheduled retry.
                if (cause instanceof EOFException) {
                    int status = handleConnectError(ex);
                    return status;
                } else {
                    logError(MQTT_EVENT, "Connect error.", ex);
                    FileLogger.logError(MQTT_EVENT, "Connect error.", ex);
                    onConnectFailed(false, ex);
                }
            } catch (RuntimeException ex) {
                logError(MQTT_EVENT, "Connect error.", ex);
                FileLogger.logError(MQTT_EVENT, "Connect error.", ex);
                onConnectFailed(false, ex);
            }

        } finally {
            // Clears connecting on every path, including failures that handleConnectError handles.
            connecting.set(false);
            logInfo(MQTT_EVENT, "connect return.");
            logInfo(MQTT_EVENT, "connect return.");
        }
        return -3;

    }


    public void setStatus(int status) {
        this.status = status;
    }

    public void logInfo(String tag, String msg) {
        FileLogger.logDebug(tag, msg);
    }

    public void logError(String tag, String msg, Throwable tr) {
        FileLogger.logError(tag, msg, tr);
    }

    /**
     * Stops automatic reconnection and disconnects with a full release. async runs the disconnect
     * on the executor using the client captured now, so the client field stays set until that task
     * runs.
     */
    public void disableConnect(boolean async) {
        logInfo(MQTT_EVENT, "disableConnect");
        // The token is only found when this runs on the thread that last called sendConnect.
        Token token = getCurrentToken();
        if (token != null) {
            String pwd = token.getPassword();
            logInfo(MQTT_EVENT, "tokenId+" + (pwd != null ? "***" : null));
        }
        autoConnect.set(false);
        cancelReConnect();

        if (async) {
            final MqttClient oldClient = client;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    disconnect(oldClient, true);
                }
            });


        } else {
            disconnect(client, true);
        }
    }

    public boolean isConnecting() {
        return connecting.get();
    }

    /**
     * Publishes only while the client reports connected and returns whether client.publish
     * completed without an exception. The fourth argument of MqttClient.publish is Paho's retained
     * flag, so requestReceipt is passed as that flag.
     */
    public synchronized boolean publish(String topicName, byte[] payload, String message, int qos, boolean requestReceipt, Object userObj, PublishCallback callback) {
        MqttClient client = this.client;
        boolean status = false;
        if (client != null && client.isConnected()) {
            FileLogger.logDebug(MQTT_EVENT, String.format("publish %s [%s]", topicName, message == null ? "" : message));
            try {
                long startTime = SystemClock.uptimeMillis();
                client.publish(topicName, payload, qos, requestReceipt);
                status = true;
                // Created on the first successful publish after a connect or release has emptied
                // or removed it.
                if (cacheEntries == null) {
                    cacheEntries = new SparseArray<>();
                }

                PublishRequest request = new PublishRequest();
                request.setTopic(topicName);
                request.setObject(userObj);
                request.setCallback(callback);


            } catch (Exception ex) {
                status = false;
                FileLogger.logError(MQTT_EVENT, String.format("publish error, topicName: %s", topicName), ex);
            }
        } else {
            FileLogger.logDebug(MQTT_EVENT, String.format("publish returned. Cause it's not connected. topicName: %s", topicName));
        }
        return status;
    }

    /**
     * Publishes with QoS 1 and false for the retained flag.
     */
    public boolean publish(String topicName, byte[] payload, String message, Object userObj, PublishCallback callback) {

        return publish(topicName, payload, message, 1, false, userObj, callback);
    }

    public int getStatus() {
        return status;
    }

    public void logWarn(String tag, String msg) {
        FileLogger.logWarnText(tag, msg);
    }

    /**
     * Cancels the scheduled retry and disables further automatic reconnects, but leaves the
     * current connection open.
     */
    public void stopAutoConnect() {
        cancelReConnect();
        autoConnect.set(false);
    }


    /**
     * Routes to FileLogger.logErrorText, whereas logInfo routes to FileLogger.logDebug.
     */
    public void logDebug(String tag, String msg) {
        FileLogger.logErrorText(tag, msg);
    }

    /**
     * Runs on the Paho thread under a partial wake lock: offline, it switches to the longer retry
     * interval and reschedules; online with autoConnect set, it reconnects at once on this thread.
     */
    @Override
    public void connectionLost(Throwable cause) {
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wakeLock.acquire();
        try {
            logInfo(MQTT_EVENT, "Mqtt connection lost.");
            NetworkInfo activeNetWorkInfo = getActiveNetworkInfo();
            boolean isOnline = activeNetWorkInfo != null && activeNetWorkInfo.isAvailable() && activeNetWorkInfo.isConnected();
            logWarn(MQTT_EVENT, String.format("connectionLost. network:%s", describeNetwork(context, activeNetWorkInfo)));

            if (!isOnline) {
                updateReconnectInterval(isOnline);
                sendStatusBroadcast("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");
            } else {
                if (autoConnect.get()) {
                    reConnect(true);
                } else {
                    logInfo(MQTT_EVENT, "AutoConnect disabled.");
                }
            }
        } finally {
            wakeLock.release();
        }

    }

    /**
     * Reconnects only when a client exists, is not connected, autoConnect is set and no attempt is
     * running; the check and the reConnect call happen under connectLock.
     */
    public void checkConnection() {
        connectLock.lock();
        MqttClient oldClient = this.client;
        if (oldClient != null) {
            logInfo(MQTT_EVENT, "call reConnect mqttClient isConnected：" + oldClient.isConnected() + " mAutoConnect:" + autoConnect.get() + " mConnecting:" + connecting.get());
        }
        if (oldClient != null && !oldClient.isConnected() && autoConnect.get() && !connecting.get()) {
            reConnect(true);
        }
        connectLock.unlock();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    /**
     * Runs checkConnection on the executor, off the calling thread.
     */
    public void scheduleCheck() {
        executor.execute(new ReconnectTask(this));
    }

    public boolean isConnected() {

        MqttClient mqttClient = this.client;
        return mqttClient != null && mqttClient.isConnected();
    }

    /**
     * Returns 2 when online and connected, 1 when online and an attempt is running, otherwise 0.
     * Being offline gives 0 even if the client still reports connected, since network state is
     * checked first.
     */
    public int getConnectStatus() {
        int status = 0;
        final MqttClient client = this.client;
        boolean isOnline = isNetworkAvailable();
        logInfo(MQTT_EVENT, "getConnectStatus " + isOnline + "," + (client != null && client.isConnected()) + "," + connecting.get());
        if (isOnline) {
            if (client != null && client.isConnected()) {
                status = 2;
            } else if (connecting.get()) {
                status = 1;
            }
        }

        return status;
    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        boolean handled = true;
        switch (message.what) {
            case 0: {
                break;
            }
            default: {
                handled = false;
            }

        }
        return handled;
    }

    /**
     * Unregisters the ping receiver, stops the worker thread and disconnects synchronously with a
     * full release.
     */
    public void release() {
        if (pingSender != null) {
            context.unregisterReceiver(pingSender);
        }


        if (workerThread != null) {
            workerThread.quit();
        }
        disableConnect(false);
    }

    @Override
    public void messageArrived(String topicName, MqttMessage o) {
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wakeLock.acquire();
        try {
            byte[] payload = o.getPayload();
            int qos = o.getQos();
            // Decoded with the platform default charset only for the log line; the raw bytes are
            // what get routed and cached.
            String msg = payload != null ? new String(payload) : "";
            logInfo(MQTT_EVENT, String.format("Mqtt Message arrived(Topic:%s, Qos:%d, Message:%s)", topicName, qos, msg));

            if (StringUtils.isEmpty(topicName)) {
                logWarn(MQTT_EVENT, "topicName is empty.");
                return;
            }

            FileLogger.logInfo(MQTT_EVENT, String.format("msgArrived topic:%s", topicName));
            if (topicName.startsWith("sys/log")) {
                CommonFuncManager mgr = new CommonFuncManager(context);
                // "sys/log/1..." requests an upload of type 1; any other "sys/log" topic uses type
                // 0.
                int type = topicName.startsWith("sys/log/1") ? 1 : 0;
                mgr.startLogUpload(type);
                return;
            } else if (topicName.startsWith("sys/clientinfo")) {
                CommonFuncManager mgr = new CommonFuncManager(context);
                mgr.uploadClientInfo();
                return;
            } else if (topicName.startsWith("sys/query")) {
                return;
            } else if (topicName.startsWith("sys/painter")) {
                PainterManager painterManager = PainterManager.getInstance(context);
                painterManager.processMessage(topicName, payload, userId);
                return;
            }
            // retained is always passed as false here; returning true stops the message before the
            // kick-out check and caching.
            if (interceptor != null && interceptor.onMessage(this, topicName, payload, qos, false)) {
                return;
            }

            // Any topic containing "putoffline" is treated as a kick-out and is never cached.
            if (topicName.contains("putoffline")) {
                onKickOut(payload);
                return;
            }

            // Empty payloads are not cached, but the drain request below is still posted.
            if (payload != null && payload.length > 0) {
                synchronized (cacheLock) {
                    saveToFile(topicName, payload);
                }
            }

            // Keeping a single pending message 0 means that a burst of arrivals results in one
            // drain loop that reads all new records.
            cacheHandler.removeMessages(0);
            cacheHandler.obtainMessage(0, this.userId).sendToTarget();
        } finally {
            wakeLock.release();
        }

    }

    public interface StatusListener {

    }

    /**
     * Lets an outside component consume non-system messages before kick-out handling and caching.
     */
    public interface MessageInterceptor {
        boolean onMessage(MqttManager mgr, String topic, byte[] payload, int qos, boolean retained);
    }


    /**
     * Receives the ping broadcast registered in the constructor and forwards it to sendPing.
     */
    public class PingSender extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            sendPing();
        }
    }

    /**
     * One batch read by restoreFromStream; the list stays null only when the batch object itself
     * is null.
     */
    public static class CacheEntryList {
        private ArrayList<CacheEntry> entries;

        public ArrayList<CacheEntry> getEntries() {
            return entries;
        }

        public void setEntries(ArrayList<CacheEntry> entries) {
            this.entries = entries;
        }
    }

    /**
     * One cached record as read back from the file, with its payload parsed into json when
     * possible.
     */
    public static class CacheEntry {
        /**
         * Bytes the record occupies in the file, header included; restoreFromFile adds it to the
         * stored offset.
         */
        private int length;
        private JsonElement json;
        private String topic;
        private byte[] payload;

        public CacheEntry(String topic, byte[] payload, int length) {
            this.topic = topic;
            this.payload = payload;
            this.length = length;
        }

        public String getTopic() {
            return topic;
        }

        public void setJson(JsonElement json) {
            this.json = json;
        }

        public int getLength() {
            return length;
        }

        public JsonElement getJson() {
            return json;
        }

        /** Drops the payload bytes and the parsed JSON once the entry has been stored. */
        public void release() {
            payload = null;
            json = null;
        }
    }

    /**
     * Credentials of the latest connect call; only the password is exposed, and disableConnect
     * logs it masked.
     */
    public class Token {
        private String username;
        private String password;

        public String getPassword() {
            return password;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * When the screen turns on or the user unlocks and the network is up but the client is not
     * connected, resets the interval to 30 and reschedules without a network check; the foreground
     * flag does not change the outcome.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean appRunningForeground = Utility.isAppInForeground(MGApp.getInstance().getApplicationContext());

            logInfo(MQTT_EVENT, "ScreenOnReceiver" + intent.getAction());

            logInfo(MQTT_EVENT, "appRunningForeground+" + appRunningForeground + "; isConnected()" + isConnected() + ";isOnline()" + isNetworkAvailable());


            if (appRunningForeground && !isConnected() && isNetworkAvailable()) {
                cancelReConnect();
                ReconnectScheduler.reconnectInterval = 30;
                scheduleReConnect(false);
            } else if (isNetworkAvailable() && !isConnected()) {
                cancelReConnect();
                ReconnectScheduler.reconnectInterval = 30;
                scheduleReConnect(false);
            }
        }
    }


    /**
     * Turns connectivity and Wi-Fi broadcasts into an online flag under a partial wake lock and
     * passes it to handleNetworkChange.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager powerManager = (PowerManager) MqttManager.this.context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
            try {
                logDebug(MQTT_EVENT, "network state changed.");
                wakeLock.acquire();
                boolean isOnline;
                boolean causeByWifi;
                boolean hasWifi;
                // A Wi-Fi broadcast whose network info is CONNECTED is trusted as online without
                // querying ConnectivityManager; other Wi-Fi states fall through to the general
                // check below.
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    causeByWifi = true;
                    hasWifi = true;
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (parcelableExtra != null) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            isOnline = true;
                            logInfo(MQTT_EVENT, String.format("wifi connected. mMqttClient == null ? %s;mMqttClient.isConnected() == %s; mAutoConnect == %s;", client != null, (client != null && client.isConnected()), autoConnect));
                            handleNetworkChange(isOnline, hasWifi);
                            return;
                        }

                    }
                } else {
                    causeByWifi = false;
                }
                logInfo(MQTT_EVENT, "network state changed.");
                // Connectivity broadcasts and non-connected Wi-Fi states are resolved by asking
                // ConnectivityManager for the active network.
                isOnline = isNetworkAvailable();
                logInfo(MQTT_EVENT, "network state changed. isOnline:" + isOnline);
                logInfo(MQTT_EVENT, String.format("network changed. isOnline == %s; mMqttClient == null ? %s; mMqttClient.isConnected() == %s; mAutoConnect == %s;  causeByWifi == %s", isOnline, client != null, (client != null && client.isConnected()), autoConnect, causeByWifi));
                handleNetworkChange(isOnline, false);
            } finally {
                wakeLock.release();
            }
        }

        /**
         * Online and connected only broadcasts; online with a disconnected client and autoConnect
         * set reconnects on the executor; offline broadcasts. With no client, nothing happens
         * while online.
         */
        private void handleNetworkChange(boolean isOnline, final boolean causeByWifi) {
            if (isOnline) {
                if (client != null && client.isConnected()) {
                    sendStatusBroadcast("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");
                } else if (client != null && !client.isConnected()) {
                    if (autoConnect.get()) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Waits 200 ms after a Wi-Fi connect before the attempt, which
                                // itself skips the network check.
                                if (causeByWifi) {
                                    SystemClock.sleep(200);
                                }
                                // Wi-Fi events skip the network check because the broadcast
                                // already reported CONNECTED; other events check it again.
                                reConnect(!causeByWifi);
                            }
                        });
                    } else {
                        logInfo(MQTT_EVENT, "AutoConnect disabled.");
                    }
                }
            } else {
                sendStatusBroadcast("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");
            }
        }

    }

    public interface PublishCallback {

        void onReady();
    }

    /**
     * Holds the topic, caller object and callback of one publish.
     */
    public static class PublishRequest {
        private String topic;
        private Object object;
        private PublishCallback callback;

        public PublishRequest() {
        }

        public void setCallback(PublishCallback callback) {
            this.callback = callback;
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

    /**
     * Static so the executor's queue holds only the manager reference it needs to call
     * checkConnection.
     */
    private static class ReconnectTask implements Runnable {
        private MqttManager manager;

        public ReconnectTask(MqttManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.checkConnection();
        }
    }

    /**
     * Drains the cache file on the MQTT-Cache thread: each message carries the user id it was
     * posted for, and the loop calls restoreFromFile until it returns false.
     */
    private class CacheHandler extends Handler {

        /**
         * Set once by stop and never cleared; a stopped handler is replaced rather than restarted.
         */
        private boolean stop;

        public CacheHandler(Looper looper) {
            super(looper);
        }

        public void stop() {
            stop = true;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            String userId = (String) msg.obj;
            try {
                boolean moreCacheFile;
                do {
                    // Stops between batches when the handler was stopped or the connected user
                    // changed, so one user's batches are never dispatched after a switch.
                    if (stop || !StringUtils.nullSafeEquals(userId, MqttManager.this.userId)) {
                        break;
                    }
                    // Any exception thrown by a batch ends this drain loop; the next posted
                    // message starts a new one.
                    moreCacheFile = restoreFromFile(userId);
                } while (moreCacheFile);
            } catch (Exception ex) {

            }
        }
    }
}
