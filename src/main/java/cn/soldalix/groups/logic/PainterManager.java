/*
 * Keeps one shared link between the app and a whiteboard session carried over MQTT on the
 * "sys/painter" topic, plus a Retrofit-built HTTP service. Outbound methods build a
 * WhiteboardMessage tagged with a numeric command string, serialise it to JSON and publish it.
 * Each of them silently does nothing, or returns false, while the MQTT client is not connected.
 * Inbound payloads arrive in processMessage, which parses them and re-broadcasts each known
 * command as a local broadcast for the UI. connect() must run first: it records groupId, sceneType
 * and status and resets the per-session flags, and processMessage reads these when a leave notice
 * arrives.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.config.AppConfig;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.api.PainterServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.PersonGroupUserInfo;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own HTTP response listener, where onResponse only acts on request 1034. It is also
 * passed to MqttManager as the status listener.
 */
public class PainterManager extends ServiceRequestBase implements Response.ResponseListener,
        MqttManager.StatusListener {

    /**
     * Routes errors to the file logger under the "PainterEvent" tag, so whiteboard failures are
     * grouped in one log category.
     */
    private static void logError(String message, Throwable throwable) {
        FileLogger.logError("PainterEvent", message, throwable);
    }

    /**
     * Writes warning text to the file logger under the same "PainterEvent" tag as logError.
     */
    private static void logWarn(String message) {
        FileLogger.logWarnText("PainterEvent", message);
    }

    /**
     * Only reached through getInstance. The pool keeps 2 core threads and grows to 10 only after
     * its 20-slot queue is full; threads above the core idle out after 30 seconds, and any task
     * beyond 10 running plus 20 queued is rejected by the executor's default policy. If no
     * Retrofit engine exists yet, the server is left null here, and getInstance or getServer
     * builds it later.
     */
    private PainterManager(Context context) {
        super(context);
        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(20);
        executor = new ThreadPoolExecutor(2, 10, 30, TimeUnit.SECONDS, blockingQueue);
        initMqtt();
        proxy = MGApp.getRetrofitEngine(context);
        if (null != proxy) {
            server = proxy.createHttpServer(ServerUrls.getUserBaseUrl(), MGApp.buildCommonHeaders(context), PainterServer.class);
        }
    }

    /**
     * Lazily created process-wide instance; the Context passed on the first getInstance call is
     * the one the manager keeps.
     */
    private static PainterManager instance;
    private final ThreadPoolExecutor executor;
    private MqttManager mqttManager;
    /**
     * Set by stopConnecting and checked before each retry in connect's send loop; connect clears
     * it at the start of every attempt.
     */
    private boolean cancelled;

    /**
     * Holds the last incoming command-3 message that carried a background index; cleared by
     * connect and setKeepAlive.
     */
    private WhiteboardMessage pendingMessage;
    /**
     * Scene type given to connect; a value of 3 makes a leave notice also update the collect
     * table.
     */
    private int sceneType;
    private String groupId;
    /**
     * Role code given to connect; only "0" enables the local read-state update when a leave notice
     * arrives.
     */
    private String status;
    /**
     * Makes the leave-notice database update happen at most once per connect call.
     */
    private boolean leaveHandled;

    /**
     * Last online count reported by a command-7 message, or 0 when that message had no count;
     * reset to 0 by connect.
     */
    private int onlineCount;

    /**
     * Shared by all callers, and rebuilt by getInstance whenever the logged-in alias differs from
     * userKey.
     */
    private static PainterServer server;

    /**
     * Alias the current server was built for, so that a change of user forces new headers.
     */
    private static String userKey;
    private static IRetrofitEngineProxy proxy;

    /**
     * Creates the singleton with double-checked locking, then checks the HTTP service against the
     * current alias. For example, if the server was built for alias "a" and the alias is now "b",
     * the service is rebuilt and userKey becomes "b". A null userKey simply adopts the current
     * alias without forcing a rebuild. If no engine is available, the old proxy is kept. If there
     * is no proxy at all, userKey and server stay unchanged and the check is retried on the next
     * call.
     */
    public static PainterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PainterManager.class) {
                if (instance == null) {
                    instance = new PainterManager(context);
                }
            }
        }
        String key = UserInfo.getInstance().getAlias();
        if (userKey == null) {
            userKey = key;
        }
        if (server == null || (!(userKey == null || userKey.equals(key)))) {
            synchronized (PainterManager.class) {
                if (server == null || (!(userKey == null || userKey.equals(key)))) {
                    IRetrofitEngineProxy engineProxy = MGApp.getRetrofitEngine(context);
                    if (null != engineProxy) {
                        proxy = engineProxy;
                    }
                    if (null != proxy) {
                        userKey = key;
                        server = proxy.createHttpServer(ServerUrls.getUserBaseUrl(),
                                MGApp.buildCommonHeaders(context), PainterServer.class);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Uses the application context so the broadcast does not depend on whichever Context the
     * manager was built with.
     */
    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Clears the VC screen preference first, then picks one of three screens. A group member whose
     * stored user type is "2" gets the member screen. Otherwise, an et value other than ENABLED
     * gets the push screen carrying pushMid. Only et equal to ENABLED opens the plain VC screen.
     */
    private void openActivity(String fromId, String userId, int et, String groupId, String pushMid) {
        AppPreferences.setVcScreen(getContext(),Constants.EnableFlag.DISABLED.intValue());
        String type = ContentQueries.GroupMember.queryUserType(getContext(), groupId, fromId, fromId);
        if ("2".equals(type)) {
            getContext().startActivity(NormalActivity.buildMemberVcIntent(getContext(), userId, groupId));
        } else if (Constants.EnableFlag.ENABLED.intValue() != et) {
            getContext().startActivity(NormalActivity.buildPushVcIntent(getContext(), groupId, userId, pushMid));
        } else {
            getContext().startActivity(NormalActivity.buildVcIntent(getContext(), userId, groupId));
        }
    }

    /**
     * Builds the service on demand when it is still null. Unlike getInstance, it updates neither
     * proxy nor userKey, and it can still return null when no engine exists.
     */
    private PainterServer getServer() {
        if (server == null) {
            synchronized (PainterManager.class) {
                if (server == null) {
                    IRetrofitEngineProxy engineProxy = MGApp.getRetrofitEngine(getContext());
                    if (null != engineProxy) {
                        server = engineProxy.createHttpServer(ServerUrls.getUserBaseUrl(), MGApp.buildCommonHeaders(getContext()), PainterServer.class);
                    }
                }
            }
        }
        return server;
    }

    /**
     * Called from the constructor, so the MQTT client exists for the whole life of the singleton;
     * the last argument is the action string MqttManager is given for its ping.
     */
    private void initMqtt() {
        MessageDispatcher dispatcher = new MessageDispatcher(MGApp.getInstance().getApplicationContext());
        mqttManager = new MqttManager(getContext(), this, dispatcher,
                null, "cn.soldalix.yjl.ly.action.VC_PING");
        mqttManager.setStatus(1);
    }

    /**
     * Command 25 carries the active and closed counts as a JSON map, keyed by the string form of
     * the two SyncState constants, inside extensionJson.
     */
    public void sendIntPairInfo(int active, int closed, String canvasId) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        WhiteboardMessage info = new WhiteboardMessage();
        info.setCanvas(canvasId);
        info.setCommand("25");
        Map<String, Integer> map = new HashMap<String, Integer>(2);
        map.put(String.valueOf(Constants.SyncState.ACTIVE), active);
        map.put(String.valueOf(Constants.SyncState.CLOSED), closed);
        info.setExtensionJson(GsonUtil.getGson().toJson(map));
        String json = info.toJson();
        // getBytes() without a charset uses the platform default, which is UTF-8 on Android; every
        // publish in this class relies on the same default.
        mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
    }

    /**
     * Publishes a command 4 (clean) before command 3, so receivers wipe the canvas before applying
     * the new background index.
     */
    public void sendAnswerInfo(int index, String canvasId, String role, int screenWidth, int screenHeight) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        sendCode4(canvasId, role);
        WhiteboardMessage info = new WhiteboardMessage();
        WhiteboardMessage.Background background = new WhiteboardMessage.Background();
        background.setIndex(index);
        info.setBackground(background);
        info.setScreenWidth(screenWidth);
        info.setScreenHeight(screenHeight);
        info.setCommand("3");
        info.setCanvas(canvasId);
        info.setRole(role);
        String json = info.toJson();
        mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
    }

    /**
     * The returned Future is discarded, so an exception thrown inside the task is captured there
     * and never reaches the caller. A rejected submission, however, throws directly to the caller.
     */
    public void submitTask(Runnable task) {
        executor.submit(task);
    }

    /**
     * Publishes the given text unchanged, with no WhiteboardMessage wrapping; this behaves the
     * same as sendTextRaw.
     */
    public void sendText(String text) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        mqttManager.publish("sys/painter", text.getBytes(), null, null, null);
    }

    /**
     * Command 26 carries only the canvas and the question index, inside a background object.
     */
    public void sendQuestionIndex(String canvasId, int index) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        WhiteboardMessage info = new WhiteboardMessage();
        info.setCanvas(canvasId);
        info.setCommand("26");
        info.setBackground(new WhiteboardMessage.Background(index));
        String json = info.toJson();
        mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
    }

    /**
     * Command 24 puts the answer/analysis visibility flags into extensionJson as serialised
     * PraxisOption JSON.
     */
    public void sendAnalysisOption(String canvasId, int index, boolean openAnswer,boolean openAnalysis) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        WhiteboardMessage info = new WhiteboardMessage();
        info.setCanvas(canvasId);
        WhiteboardMessage.Background background = new WhiteboardMessage.Background();
        background.setIndex(index);
        info.setBackground(background);
        info.setCommand("24");
        Praxis.PraxisOption option = new Praxis.PraxisOption();
        option.openAnalysis = openAnalysis;
        option.openAnswer = openAnswer;
        info.setExtensionJson(GsonUtil.getGson().toJson(option));
        String json = info.toJson();
        mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
    }

    /**
     * Uses request id 7432, with this manager as the internal listener; since onResponse only
     * handles 1034, the outcome reaches only the caller's listener. getServer() builds the service
     * if it is still missing.
     */
    public void requestModifyFlag(String requestData, MessageWrapper wrapper, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(7432);
        request.setData(requestData);
        proxy.enqueue(getServer().vcModifyFlag(wrapper), getContext(), request, this, listener);
    }

    /**
     * Command 28 embeds the score info's own JSON as extensionJson.
     */
    public void sendScoreInfo(String canvasId, Praxis.ScoreInfo info) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        WhiteboardMessage msg = new WhiteboardMessage();
        msg.setCanvas(canvasId);
        msg.setExtensionJson(info.toJson());
        msg.setCommand("28");
        String json = msg.toJson();
        mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
    }

    public void sendCode2(String canvasId, String role) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        WhiteboardMessage info = new WhiteboardMessage();
        info.setCanvas(canvasId);
        info.setCommand("2");
        info.setRole(role);
        String json = info.toJson();
        mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
    }

    /**
     * Request id 7429. The groupId query option is added only when it is non-empty, so an empty id
     * sends an empty option map. This reads the static server field directly, so a server must
     * already have been built by getInstance or getServer.
     */
    public void queryPlaceIpAddress(String requestData, String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(7429);
        request.setData(requestData);
        Map<String, String> options = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupId)) options.put("groupId", groupId );
        proxy.enqueue(server.queryClassroomPlaceIpAddress(options), getContext(), request, this, listener);
    }

    /**
     * Command 12 also names the user that the action concerns.
     */
    public void sendCode12(String canvasId, String role, String userId) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        WhiteboardMessage info = new WhiteboardMessage();
        info.setCanvas(canvasId);
        info.setCommand("12");
        info.setRole(role);
        info.setUserId(userId);
        String code2 = info.toJson();
        mqttManager.publish("sys/painter", code2.getBytes(), null, null, null);
    }

    /**
     * Both the connection check and the clean-then-draw pair run on a pool thread, so connectivity
     * is judged when the task runs, not when it is queued. This sends a picture rather than an
     * index as the background.
     */
    public void sendAnswerAsync(final String picture, final String canvasId, final String role, final int screenWidth, final int screenHeight) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                if (mqttManager == null || !mqttManager.isConnected()) return;
                sendCode4(canvasId, role);
                WhiteboardMessage info = new WhiteboardMessage();
                WhiteboardMessage.Background background = new WhiteboardMessage.Background();
                background.setPicture(picture);
                info.setBackground(background);
                info.setScreenWidth(screenWidth);
                info.setScreenHeight(screenHeight);
                info.setRole(role);
                info.setCommand("3");
                info.setCanvas(canvasId);
                String json = info.toJson();
                mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
            }
        });
    }

    /**
     * Generic sender for any command code; a team value of -1 means the team field is left out.
     */
    public void sendCodeWithValue(String canvasId, String role, String value, String code, int team) {
        if (mqttManager == null || !mqttManager.isConnected()) return;
        WhiteboardMessage info = new WhiteboardMessage();
        info.setCanvas(canvasId);
        info.setCommand(code);
        info.setRole(role);
        info.setExtensionJson(value);
        if (team != -1)
            info.setTeam(team);
        String json = info.toJson();
        mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
    }

    /**
     * Synchronized so that incoming messages, and the state they change, are handled one at a
     * time. Null or empty payloads are ignored. Payloads that fail to parse are logged and
     * dropped, and unknown command codes fall through with no action. Each broadcast carries the
     * message re-serialised from WhiteboardMessage under the "text" extra, not the original bytes.
     */
    public synchronized void processMessage(String topic, byte[] value, String extension) {
        if (value == null || value.length < 1) {
            return;
        }

        WhiteboardMessage message = null;
        try {
            // InputStreamReader without a charset decodes with the platform default, matching the
            // getBytes() used when sending.
            message = GsonUtil.getGson().fromJson(new InputStreamReader(new ByteArrayInputStream(value)), WhiteboardMessage.class);
        } catch (Exception e) {
            logError("processMessage fromJson error", e);
        }
        if (message != null) {
            String code = message.getCommand();

            Intent intent;
            // Command 7 records the online count before broadcasting, so getOnlineCount reflects
            // the newest report.
            if ("7".equals(code)) {
                Integer count = message.getOnlineCount();
                onlineCount = count == null ? 0 : count;
                intent = new Intent("cn.soldalix.yjl.ly.action.VC_ONLINE_PERSON");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            } else  if ("3".equals(code)) {
                WhiteboardMessage.Background background = message.getBackground();
                WhiteboardMessage.Question info = message.getQuestion();
                if (background != null && background.getIndex() != null) {
                    pendingMessage = message;
                }

                if ((background != null && background.getIndex() != null)
                        || (info != null && info.getIndex() != null)) {
                    intent = new Intent("cn.soldalix.yjl.ly.action.VC_DISPATCH");
                    intent.putExtra("text", message.toJson());
                    sendLocalBroadcast(intent);
                } else {
                    WhiteboardMessage.Paint paint = message.getPaint();
                    List<WhiteboardMessage.Point> points = message.getPoints();
                    if (paint != null && points != null && !points.isEmpty()) {
                        intent = new Intent("cn.soldalix.yjl.ly.action.VC_DOODLE");
                        intent.putExtra("text", message.toJson());
                        sendLocalBroadcast(intent);
                    }
                }
            } else if ("8".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.VC_LEAVE");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);

                if (!leaveHandled && "0".equals(status) && !StringUtils.isEmpty(groupId)) {
                    leaveHandled = true;
                    ContentValues values = new ContentValues(1);
                    values.put("et", "1");
                    ContentResolver resolver = getContext().getContentResolver();
                    if (sceneType == 3) {
                        resolver.update(ProviderUris.MessageCollect.collectSUri, values, "msgId=? AND userId=?", new String[]{message.getCanvas(), UserInfo.getInstance().getUserId()});
                    }
                    resolver.update(MessageManager.getMessagesUri(groupId), values, "msgId=? AND userId=?", new String[]{message.getCanvas(), UserInfo.getInstance().getUserId()});
                }
            } else if ("5".equals(code)) {
                List<WhiteboardMessage.Person> persons = message.getPersons();
                if (persons != null && !persons.isEmpty()) {
                    intent = new Intent("cn.soldalix.yjl.ly.action.VC_ANSWER");
                    intent.putExtra("text", message.toJson());
                    sendLocalBroadcast(intent);
                }
            } else if ("6".equals(code)) {
                List<WhiteboardMessage.Person> persons = message.getPersons();
                if (persons != null && !persons.isEmpty()) {
                    intent = new Intent("cn.soldalix.yjl.ly.action.VC_UN_ANSWER");
                    intent.putExtra("text", message.toJson());
                    sendLocalBroadcast(intent);
                }
            } else if ("4".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.VC_CLEAN");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("9".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.VC_ROLL_CALL");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("12".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.PAISE_HAND");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("11".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.ACTION_EVALUATION_OF_THE_MEDAL");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("16".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.ACTION_CONTROL_SCREEN");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("19".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.ACTION_INSERT_PHOTO");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("17".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.ACTION_VC_PUSH_SCREEN");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("18".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.ACTION_EXIT_VC_PUSH_SCREEN");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("20".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.ACTION_ATTENDANCE");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            } else if ("21".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.ACTION_SELECT_STU_PUSH");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("23".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_ANSWER_LIST");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("25".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_TEAM_SCORE");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("24".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.SHOW_EXPLAIN");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("26".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.SYNCHRONIZATION_QUESTION_INFO");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("28".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.DISPLAY_PRAXIS_RESULT");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("27".equals(code)) {
                intent = new Intent("cn.soldalix.yjl.ly.action.START_ANSWER");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }else if ("31".equals(code)) {//切面
                intent = new Intent("cn.soldalix.yjl.ly.action.CHANGE_DISPLAY_LINE");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            } else if ("32".equals(code)) {//在线测验
                intent = new Intent("cn.soldalix.yjl.ly.action.ONLINE_CHECK");
                intent.putExtra("text", message.toJson());
                sendLocalBroadcast(intent);
            }
        }
    }

    /**
     * Drops the pending page message, then passes keepAlive to disableConnect only when a
     * connection is currently open.
     */
    public void setKeepAlive(boolean keepAlive) {
        pendingMessage = null;
        if (mqttManager != null && mqttManager.isConnected()) {
            mqttManager.disableConnect(keepAlive);
        }
    }

    /**
     * Reports false rather than throwing when the client was never created.
     */
    public boolean isConnected() {
        return (mqttManager != null) && mqttManager.isConnected();
    }

    public boolean connect(String uri, String groupId, String id, String code, int sceneType, String value, String userType) {
        if (mqttManager.isConnected()) {
            mqttManager.disableConnect(false);
        }
        cancelled = false;
        onlineCount = 0;
        pendingMessage = null;
        leaveHandled = false;

        this.groupId = groupId;
        this.sceneType = sceneType;
        this.status = code;

        if (StringUtils.isEmpty(uri)) {
            logWarn("connected but mqttServerURI is NULL.");
            return false;
        }

        if (!uri.startsWith("tcp://")) {
            uri = "tcp://" + uri;
        }

        UserInfo info = UserInfo.getInstance();
        String userId = info.getUserId();
        String title = info.getName();
        // If decoding the name yields null, the raw name is passed to connect instead.
        String email = AppConfig.decodeValue(title);

        if (100 == mqttManager.connect(uri, info.getDepartment(),
                email == null ? title : email, info.getAlias(), userId)) {
            for (int i = 0; i < 3; i++) {
                if (cancelled) {
                    mqttManager.disableConnect(false);
                    return false;
                }

                if (sendUserInfo(id, code, groupId, value, userType)) {
                    return true;
                }
            }

            mqttManager.disableConnect(false);
        }

        return false;
    }

    /**
     * Command 1 is the join message. The sender identity comes from PersonGroupUserInfo when it
     * exists; otherwise it falls back to UserInfo, whose intro is used as the user name. The
     * return value is the publish result, which connect uses to decide whether to retry.
     */
    public boolean sendUserInfo(String id, String code, String groupId, String value, String userType) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(id);
            info.setCommand("1");
            info.setRole(code);
            info.groupId = groupId;
            info.appType = value;
            PersonGroupUserInfo personInfo = PersonGroupUserInfo.getInstance();
            if (personInfo != null) {
                info.setUserId(personInfo.getUserId());
                info.setUserName(personInfo.getUserName());
                info.setUserAvatar(personInfo.getAvatar());
                info.setUserType(userType);
            } else {
                UserInfo user = UserInfo.getInstance();
                info.setUserId(user.getUserId());
                info.setUserName(user.getIntro());
                info.setUserAvatar(user.getAvatar());
                info.setUserType(userType);
            }
            String json = info.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }
        return result;
    }

    /**
     * Command 21 sends the chosen user id list for the canvas.
     */
    public boolean sendIdList(String id, String code, ArrayList<String> ids) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(id);
            info.setRole(code);
            info.setCommand("21");
            info.setUserIds(ids);
            String json = info.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }

        return result;
    }

    /**
     * Nothing is sent for a null or empty persons list. The optional extension JSON is attached
     * only when it is non-empty.
     */
    public boolean sendAnswerList(String canvasId, String code, List<WhiteboardMessage.Person> persons, String other) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected() && persons != null && !persons.isEmpty()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(canvasId);
            info.setRole(code);
            info.setCommand("17");
            info.setPersons(persons);
            if (!StringUtils.isEmpty(other)) info.setExtensionJson(other);
            String json = info.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }

        return result;
    }

    /**
     * Command 3 stroke with no check on the points. Note that receivers running processMessage
     * drop a stroke whose point list is empty.
     */
    public boolean sendDoodle(List<WhiteboardMessage.Point> points, WhiteboardMessage.Paint paint, String canvasId, String code, int screenWidth, int screenHeight) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setScreenWidth(screenWidth);
            info.setScreenHeight(screenHeight);
            info.setRole(code);
            info.setCommand("3");
            info.setCanvas(canvasId);
            info.setPaint(paint);
            info.setPoints(points);
            String json = info.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }
        return result;
    }

    /**
     * Same as sendDoodle, but it also stamps the user id onto the stroke.
     */
    public boolean sendDoodleWithExtra(List<WhiteboardMessage.Point> points, WhiteboardMessage.Paint paint, String canvasId, String code, int screenWidth, int screenHeight, String userId) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setScreenWidth(screenWidth);
            info.setScreenHeight(screenHeight);
            info.setRole(code);
            info.setCommand("3");
            info.setCanvas(canvasId);
            info.setPaint(paint);
            info.setPoints(points);
            info.setUserId(userId);
            String json = info.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }
        return result;
    }

    /**
     * Only affects a connect call whose send loop is still running; the next connect clears the
     * flag again.
     */
    public void stopConnecting() {
        cancelled = true;
    }

    public void sendTextRaw(String text) {
        if (mqttManager==null || !mqttManager.isConnected()){
            return;
        }
        mqttManager.publish("sys/painter", text.getBytes(), null, null, null);
    }

    /**
     * Command 27 announces the start of answering for the question at the given index.
     */
    public void sendStartAnswer(String canvasId, int index){
        if (mqttManager==null || !mqttManager.isConnected()){
            return;
        }
        WhiteboardMessage info = new WhiteboardMessage();
        info.setCanvas(canvasId);
        WhiteboardMessage.Background background = new WhiteboardMessage.Background();
        background.setIndex(index);
        info.setBackground(background);
        info.setCommand("27");
        String code6 = info.toJson();
        mqttManager.publish("sys/painter", code6.getBytes(), null, null, null);
    }

    /**
     * Command 19 passes the caller's extension JSON through unchanged.
     */
    public void sendCode19(String canvasId, String role,String extensionJson){
        if (mqttManager==null || !mqttManager.isConnected()){
            return;
        }
        WhiteboardMessage info = new WhiteboardMessage();
        info.setCanvas(canvasId);
        info.setCommand("19");
        info.setRole(role);
        info.setExtensionJson(extensionJson);
        String code19 = info.toJson();
        mqttManager.publish("sys/painter", code19.getBytes(), null, null, null);
    }

    /**
     * Command 8 leave notice; receivers that joined with status "0" react by updating their read
     * state.
     */
    public boolean sendLeaveNotice(String canvasId, String code) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(canvasId);
            info.setCommand("8");
            info.setRole(code);
            String json = info.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }
        return result;
    }

    /**
     * Command 6 wraps the group's id and name as a single person; group must not be null.
     */
    public boolean sendUnanswerGroup(String canvasId, String code, GroupRelationInfo group) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(canvasId);
            info.setRole(code);
            info.setCommand("6");
            WhiteboardMessage.Person person = new WhiteboardMessage.Person();
            person.setUserId(group.getId());
            person.setName(group.getName());
            List<WhiteboardMessage.Person> list = new ArrayList<WhiteboardMessage.Person>();
            list.add(person);
            info.setPersons(list);
            String json = info.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }
        return result;
    }

    /**
     * Only stops automatic reconnection; it does not call disableConnect, so an open session stays
     * up.
     */
    public void disconnect() {
        if (mqttManager != null) {
            mqttManager.stopAutoConnect();
        }
    }

    /**
     * Command 7 carries only canvas and role, with no online count.
     */
    public void sendCode7(String canvasId, String code) {
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(canvasId);
            info.setCommand("7");
            info.setRole(code);
            String code7 = info.toJson();
            mqttManager.publish("sys/painter", code7.getBytes(), null, null, null);
        }
    }

    /**
     * Command 16 puts the value in contentTxt rather than extensionJson.
     */
    public void sendCode16(String id, String role, String value) {
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(id);
            info.setCommand("16");
            info.setRole(role);
            info.setContentTxt(value);
            String code7 = info.toJson();
            mqttManager.publish("sys/painter", code7.getBytes(), null, null, null);
        }
    }

    public void sendCode4(String id, String code) {
        sendCode4Ext(id, code, null);
    }

    /**
     * Command 4 clean; the user id is included only when it is non-empty, so sendCode4 sends a
     * clean without a target user.
     */
    public void sendCode4Ext(String id, String code, String userId) {
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(id);
            info.setCommand("4");
            info.setRole(code);
            if (!StringUtils.isEmpty(userId)) info.setUserId(userId);
            String code4 = info.toJson();
            mqttManager.publish("sys/painter", code4.getBytes(), null, null, null);
        }
    }

    /**
     * Returns 0 until a command-7 message arrives after the latest connect.
     */
    public int getOnlineCount() {
        return onlineCount;
    }

    /**
     * Only request 1034 is handled; responses for 7429 and 7432 pass through with no action here.
     * The request data must be a CommentRequest and the response a MessageListResp. A result code
     * other than 1, a missing current message, or status "d" opens nothing. A null read flag
     * counts as 0, and the comment's user id is passed as fromId.
     */
    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 1034: {
                MessageManager.CommentRequest req = (MessageManager.CommentRequest) request.getData();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Message msg = resp.getCurrentMessage();
                    if (msg == null
                            || "d".equals(msg.getMessageStatus())) {
                        return;
                    }
                    openActivity(req.getUserId(), String.valueOf(msg.getId()),
                            msg.getReaded() == null ? 0 : msg.getReaded(),
                            msg.getGroupId(), StringUtils.nullToEmpty(msg.getType()));
                }
            }
            break;
        }
    }

    /**
     * Command 18 carries the current user id along with canvas and role.
     */
    public boolean sendCode18(String canvasId, String role, String currentUserId) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(canvasId);
            info.setRole(role);
            info.setCommand("18");
            info.setUserId(currentUserId);
            String code5 = info.toJson();
            result = mqttManager.publish("sys/painter", code5.getBytes(), null, null, null);
        }
        return result;
    }

    /**
     * Command 9 sends a single person object rather than a persons list.
     */
    public boolean sendPersonAnswer(String canvasId, String code, WhiteboardMessage.Person person) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage info = new WhiteboardMessage();
            info.setCanvas(canvasId);
            info.setCommand("9");
            info.setPerson(person);
            info.setRole(code);
            String code5 = info.toJson();
            result = mqttManager.publish("sys/painter", code5.getBytes(), null, null, null);
        }
        return result;
    }

    /**
     * Command 5 wraps the group as a one-element persons list, mirroring sendUnanswerGroup.
     */
    public boolean sendGroupAnswer(String canvasId, String role, GroupRelationInfo info) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage message = new WhiteboardMessage();
            message.setCanvas(canvasId);
            message.setRole(role);
            message.setCommand("5");
            WhiteboardMessage.Person person = new WhiteboardMessage.Person();
            person.setUserId(info.getId());
            person.setName(info.getName());
            List<WhiteboardMessage.Person> list = new ArrayList<WhiteboardMessage.Person>();
            list.add(person);
            message.setPersons(list);
            String json = message.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }
        return result;
    }

    /**
     * Sends a voice recording as a command 3 message with a video object. The url goes into fileId
     * and the length into location as text, so a null length becomes the string "null".
     */
    public boolean sendRecordAnswer(String role, int screenWidth, int screenHeight,
                                    Long voiceId, String url, String status, Long length, String name, String canvasId) {
        boolean result = false;
        if (mqttManager != null && mqttManager.isConnected()) {
            WhiteboardMessage message = new WhiteboardMessage();
            message.setScreenWidth(screenWidth);
            message.setScreenHeight(screenHeight);
            message.setRole(role);
            message.setCanvas(canvasId);
            message.setCommand("3");
            WhiteboardMessage.Video video = new WhiteboardMessage.Video();
            video.setFileId(url);
            video.setId(voiceId);
            video.setLocation(String.valueOf(length));
            video.setStatus(status);
            video.setName(name);
            message.setVideo(video);
            String json = message.toJson();
            result = mqttManager.publish("sys/painter", json.getBytes(), null, null, null);
        }
        return result;
    }
}
