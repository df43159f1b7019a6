/*
 * Keeps one MQTT connection for a live room and turns its traffic into room commands. getInstance
 * builds the single instance, and its constructor creates an MqttManager and starts connect() on
 * an io thread. A connect result other than 100 registers a broadcast receiver and arms an 8
 * second timeout. Success, or a later broadcast that finds the manager connected, posts a success
 * message. Every result, and each command string from postCommand, goes through a Handler on the
 * main looper; it sets connected, calls the StateListener and sends commands to the IM path, the
 * room user list or the callback.
 */
package cn.soldalix.groups.trtc_live.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.utils.CryptoUtils;
import cn.soldalix.groups.live.BaseMsgHandler;
import cn.soldalix.groups.live.listener.OnDataLoadedListener;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.MessageDispatcher;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.schedulers.Schedulers;

public class MqttMsgHandler extends BaseMsgHandler implements MqttManager.StatusListener, Response.ResponseListener {

    private final MqttManager mqttManager;

    private MqttInitChangeReceive receiver;

    /**
     * Set to true by the success message on the main thread, and nothing in this class sets it
     * back to false. It decides whether connect() arms the receiver and timeout, and whether the
     * timeout warns.
     */
    public boolean connected;

    /**
     * Created by getInstance and cleared by release(), so a later getInstance with a non-null data
     * listener builds a new handler and starts a new connection.
     */
    private static MqttMsgHandler instance;

    /**
     * Receives onStatusChanged(true) on success and onTimeout() when 8 seconds pass without a
     * connection. It is taken only from the call that creates the instance.
     */
    private StateListener listener;

    /**
     * Set by release(). Once it is true, the handler and the broadcast receiver drop every
     * message, so late connection results and commands have no effect.
     */
    public boolean destroyed = false;


    /**
     * Registers the receiver at most once because of the null check; unregisterReceiver() resets
     * the field so it can be registered again. It is called from the io thread inside connect().
     */
    private void registerReceiver3() {
        // 注册连接状态广播
        if (receiver == null) {
            receiver = new MqttInitChangeReceive();
            IntentFilter filterSc = new IntentFilter();
            filterSc.addAction("cn.soldalix.yjl.ly.action.MQTT_CONNECT_STATUS_CHANGED");
            filterSc.addAction("cn.soldalix.yjl.ly.action.SCHEDULE_RE_CONNECT_LIVE");
            getContext().registerReceiver(receiver, filterSc);
        }
    }

    /**
     * Skips the platform call when no context is available but still clears the field, so a second
     * call does nothing.
     */
    private void unregisterReceiver() {
        //卸载广播
        if (receiver != null) {
            Context context = getContext();
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
            receiver = null;
        }
    }

    /**
     * Runs the whole connect sequence on an RxJava io thread, which keeps the 200 ms sleep and the
     * blocking connect call off the main thread. Results reach the main thread only as handler
     * messages.
     */
    public void connect() {
        // 在后台线程中执行连接
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (mqttManager != null) {
                    mqttManager.disableConnect(false);
                    Utility.sleep(200L);
                }
                UserInfo info = UserInfo.getInstance();
                // The server URI is read from UserInfo.getAvatar(). An empty value logs and ends
                // the attempt before any timeout is armed, so neither listener method is called.
                String uri = info.getAvatar();
                if (StringUtils.isEmpty(uri)) {
                    FileLogger.logDebug("CoreServiceEvent", "connected but mqttServerURI is NULL.");
                    return;
                }
                if (!uri.startsWith("tcp://")) {
                    uri = "tcp://" + uri;
                }
                UserInfo userInfo = UserInfo.getInstance();
                String name = userInfo.getUserId();
                String password = userInfo.getName();
                // The password comes from getName() and is decrypted. When decrypt returns null,
                // the stored value is used as it is.
                String passBack = CryptoUtils.decrypt(password);
                password = passBack != null ? passBack : password;

                if (mqttManager != null) {
                    // The arguments are the URI, this app's client id, the password, the user
                    // alias and the user id, in that order.
                    final int connectResult = mqttManager.connect(uri,
                            MGApp.getClientId(MGApp.getInstance()), password, userInfo.getAlias(), name);
                    // Any result other than 100 counts as not connected yet. The receiver then
                    // waits for a status broadcast, and the timeout is removed and re-armed, so
                    // only one is pending. If a receiver is already registered or connected is
                    // already true, nothing is armed.
                    if (100 != connectResult) {
                        if (receiver == null && !connected) {//注册连接状态广播
                            registerReceiver3();
                            if (handler.hasMessages(MSG_WHAT_MQTT_CONNECT_TIMEOUT)) {
                                handler.removeMessages(MSG_WHAT_MQTT_CONNECT_TIMEOUT);
                            }
                            handler.sendEmptyMessageDelayed(MSG_WHAT_MQTT_CONNECT_TIMEOUT, 8 * 1000);
                        }
                    } else {
                        // A result of 100 reports success at once through the main-thread handler.
                        handler.sendEmptyMessage(MSG_WHAT_MQTT_CONNECT_SUCCESS);
                    }
                }
            }
        });
    }


    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
    }

    private static final int MSG_WHAT_PROCESS_MESSAGE = 3;

    private static final int MSG_WHAT_MQTT_CONNECT_SUCCESS = 2;

    private static final int MSG_WHAT_MQTT_CONNECT_TIMEOUT = 4;

    /**
     * Hands a raw JSON command string to the main-thread handler, which parses it there, so
     * callers may post from any thread.
     */
    public void postCommand(String message) {
        Message m = Message.obtain();
        m.what = MSG_WHAT_PROCESS_MESSAGE;
        m.obj = message;
        handler.sendMessage(m);
    }

    /**
     * Bound to the main looper, so connected, the listener callbacks and command dispatch all run
     * on the UI thread, whichever thread posted the message.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_MQTT_CONNECT_SUCCESS:
                    // Success removes any pending timeout, so onTimeout() is not reported after a
                    // connection.
                    connected = true;
                    notifyListener(true);
                    if (handler.hasMessages(MSG_WHAT_MQTT_CONNECT_TIMEOUT)) {
                        handler.removeMessages(MSG_WHAT_MQTT_CONNECT_TIMEOUT);
                    }
                    break;
                case MSG_WHAT_PROCESS_MESSAGE:
                    String response = (String) msg.obj;
                    try {
                        // Expects an object with an integer "action"; "fromClientId" is optional
                        // and defaults to this device's own client id. Malformed JSON or a missing
                        // action throws, the catch below takes it, and the command never reaches
                        // onCommandReceived.
                        JsonObject jsonElement = new JsonParser().parse(response).getAsJsonObject();
                        int action = jsonElement.get("action").getAsInt();
                        String fromClientId = jsonElement.has("fromClientId") ? jsonElement.get("fromClientId").getAsString() : MGApp.getClientId(MGApp.getInstance());
                        onCommandReceived(action, response, fromClientId);
                    } catch (Exception e) {
                        String warningMsg = "「警告！指令处理出错」## processMessage fromJson error" + e.getMessage() + " json: " + response;
                        logWarning(warningMsg);
                    }
                    break;
                case MSG_WHAT_MQTT_CONNECT_TIMEOUT:
                    // Rechecked when the timeout fires; only a handler that is still unconnected
                    // warns and calls onTimeout().
                    if (!connected) {
                        logWarning("「警告！MQ 连接超时」## ");
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called only with true in this class.
     */
    private void notifyListener(boolean status) {
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * Reacts to either of the two actions registered in registerReceiver3. It asks
     * mqttManager.isConnected() instead of reading intent extras. It unregisters itself after the
     * first broadcast that finds the manager connected; broadcasts that arrive while disconnected
     * leave it registered.
     */
    public class MqttInitChangeReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (destroyed) {
                return;
            }
            if (mqttManager != null && mqttManager.isConnected()) {
                handler.sendEmptyMessage(MSG_WHAT_MQTT_CONNECT_SUCCESS);
                unregisterReceiver();
            }
        }
    }

    /**
     * 获取MQTT 实例
     *
     * @param dataListener 为 null 时直接返回已有实例
     */
    public static MqttMsgHandler getInstance(@Nullable OnDataLoadedListener dataListener, StateListener listener) {
        // With a null data listener this only looks up the instance and may return null; it never
        // creates one. Otherwise the first call creates it under the class lock, and later calls
        // ignore both arguments.
        if (dataListener == null) {
            return instance;
        }
        if (instance == null) {
            synchronized (MqttMsgHandler.class) {
                if (instance == null) {
                    instance = new MqttMsgHandler(MGApp.getInstance(), dataListener, listener);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isConnected() {
        // Asks the MqttManager directly instead of reading the connected flag.
        return mqttManager != null && mqttManager.isConnected();
    }

    @Override
    public void release() {
        // The receiver is unregistered and destroyed is set before the manager is touched, so
        // broadcasts or queued messages that arrive during teardown are ignored. The base
        // release() runs only when a manager exists.
        unregisterReceiver();
        destroyed = true;
        instance = null;
        if (mqttManager == null) {
            return;
        }
        mqttManager.disableConnect(false);
        super.release();
    }

    @Override
    public void onCommandReceived(int code, String msg, String fromClientId) {
        // Action 0 is the IM type and goes to onImMessage as raw JSON; every other action goes
        // through handleCommand.
        if (code == 0) {
            onImMessage(msg);
        } else {
            handleCommand(msg, fromClientId);
        }
    }

    public void handleCommand(String msgJsonStr, String fromClientId) {
        // Without a callback the command is dropped, including the user join/leave case, which
        // only touches roomManager.
        if (callback == null) return;

        VideoMeetingInfo.RoomState info = VideoMeetingInfo.RoomState.parseJson(msgJsonStr);
        Integer action = info.action;

        logWarning("「直播MQTT指令【" + getActionName(action) + "】」## fromClientId：" + fromClientId + "; msgJsonStr: " + msgJsonStr);

        // Action 14 updates the room's user list here and never reaches the callback. A user whose
        // status is "d" is removed by client id. Any other status marks the user online, stores it
        // under its client id and fires onUserJoined.
        if (action == 14) {
            //处理直播间用户进入或退出的情况
            if (roomManager != null && info.user != null) {
                if ("d".equals(info.user.status)) {
                    roomManager.removeUser(info.user.clientId);
                } else {
                    info.user.setOnline(true);
                    roomManager.putUser(info.user.clientId, info.user);
                    roomManager.onUserJoined(info.user.clientId);
                }
            }
        } else {
            callback.onCommand(action, info, fromClientId);
        }
    }


    /**
     * The name is used only in log text. Codes without a case, such as 11 and 24, return null,
     * which shows as "null" in the concatenated string.
     */
    private String getActionName(Integer action) {
        switch (action) {
            case 0:
                return "IM";
            case 1:
                return "同步屏幕";
            case 2:
                return "踢出";
            case 3:
                return "是否可以发言";
            case 4:
                return "举手";
            case 5:
                return "加入";
            case 6:
                return "退出";
            case 7:
                return "直播状态改变";
            case 8:
                return "是否可以举手";
            case 9:
                return "是否允许弹幕";
            case 10:
                return "是否允许评论";
            case 12:
                return "房间信息初始化";
            case 13:
                return "拉取在线用户信息";
            case 14:
                return "用户退出/加入指令";
            case 15:
                return "是否允许连麦";
            case 16:
                return "连麦申请";
            case 17:
                return "是否允许分享";
            case 18:
                return "是否允许成员列表";
            case 19:
                return "全部断开连麦";
            case 20:
                return "出镜";
            case 21:
                return "发言";

            case 22:
                return "全部开麦/静音";
            case 23:
                return "全部出镜/下镜";

            case 25:
                return "涂鸦";
            case 26:
                return "清屏";
            case 27:
                return "光荣";
            default:
                return null;
        }
    }

    @Override
    public void sendMessage(final int messageType, final String message) {
        // Publishing runs on an io thread. The message is parsed only to name its action in the
        // log, and messageType is used only in that log line.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                final VideoMeetingInfo.RoomState info = VideoMeetingInfo.RoomState.parseJson(message);
                if (info != null) {
                    logWarning("sendMessage() messageType:" + messageType + " ## 「发送" + getActionName(info.action) + "消息」" + message);
                }
                // When the manager is not connected, the message is dropped with no retry or
                // error. Otherwise its bytes in the platform default charset go to the fixed topic
                // "sys/streaming".
                if (mqttManager.isConnected()) {
                    mqttManager.publish("sys/streaming", message.getBytes(), null, null, null);
                }
            }
        });
    }


    private void logWarning(final String warningMsg) {
        // 日志输出已关闭
    }

    /**
     * Private, so instances come only from getInstance. The manager is built with this object as
     * its status listener, and connect() starts at once, so creating the singleton begins
     * connecting.
     */
    private MqttMsgHandler(Context context, OnDataLoadedListener dataListener, StateListener listener) {
        super(context, dataListener);
        new AtomicInteger();
        this.listener = listener;
        MessageDispatcher config = new MessageDispatcher(MGApp.getInstance().getApplicationContext());
        mqttManager = new MqttManager(getContext(), this, config, null, "cn.soldalix.yjl.ly.action.TRTC_PING");
        mqttManager.setStatus(2);
        connect();
    }

    /**
     * Both methods are called on the main thread from the handler.
     */
    public interface StateListener {
        public void onStatusChanged(boolean connected);

        public void onTimeout();
    }
}
