/*
 * Handles push SDK callbacks: it binds or unbinds the push client id for the current account and
 * turns each transmitted payload into either a control action or stored chat messages. Payloads
 * are parsed into a PushCommand and dropped when addressed to another account. Offline topics run
 * the logout path, and log and client-info topics trigger uploads. Any other message is appended
 * as a length-prefixed record to a file keyed by target and task, read straight back, dispatched
 * through MessageDispatcher, and the file is then deleted. The append and the read-back run under
 * one static lock, so payloads handled here don't interleave records.
 */
package cn.soldalix.groups.logic.services;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.PreferenceUtils;
import cn.soldalix.groups.logic.MessageDispatcher;
import cn.soldalix.groups.logic.VersionChecker;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PushCommand;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.logic.MessageNotifier;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.PushReceiptUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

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
import java.util.Date;
import java.util.UUID;

public class GTDataIntentService extends com.igexin.sdk.GTIntentService {

    /**
     * Static, so every instance shares one monitor for the save-and-restore pair; the random UUID
     * only serves as an object to lock on.
     */
    protected static final Object lock = UUID.randomUUID();

    /**
     * Both callers pass the task id as the second argument; for example, user "u1" and task "t9"
     * give gt_push_u1_t9_cache.
     */
    public static String getCacheFileName(String userId, String topic) {
        return String.format("gt_push_%s_%s_cache", userId, topic);
    }

    private MessageDispatcher messageStore;

    /**
     * Created lazily with the application context; onCreate calls it, so restoreFromFile can read
     * the field directly.
     */
    protected MessageDispatcher getMessageStore() {
        if (null == messageStore) {
            synchronized (GTDataIntentService.class) {
                if (null == messageStore) {
                    messageStore = new MessageDispatcher(getApplicationContext());
                }
            }
        }
        return messageStore;
    }

    private String clientId;
    private Context context;
    private JsonParser jsonParser;

    /**
     * Receives progress messages from restoreFromInputStream and does nothing with them here.
     */
    public void onMessageEvent(String tag, String message) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UserInfo.getInstance().getAccountId();
        messageStore = getMessageStore();
        context = getApplicationContext();
        jsonParser = new JsonParser();
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // Kept so that onReceiveOnlineState can later rebind or unbind the same id; an empty id is
        // not bound.
        this.clientId = clientId;
        if (!StringUtils.isEmpty(this.clientId)) {
            UserManager userManager = new UserManager(getApplicationContext());
            userManager.bindClientId(UserInfo.getInstance().getAccountId(), this.clientId, null);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkgName = msg.getPkgName();
        String clientId = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);

        // A null payload ends the call with nothing stored; the feedback above has already been
        // sent either way.
        if (payload != null) {
            // Decoded with the platform default charset.
            String msgBody = new String(payload);

            if (StringUtils.isEmpty(msgBody)) {
                return;
            }
            PushCommand cmd = PushCommand.parse(msgBody);
            String topic = cmd.getTopic();
            String targetId = cmd.getTargetId();
            // An empty target id names no particular receiver, so the message passes this check;
            // this is why control topics below work without a target.
            if (!StringUtils.isEmpty(targetId) && !StringUtils.nullSafeEquals(targetId, UserInfo.getInstance().getAccountId())) {
                // 如果有指定的接收者，但是不是指定自己接收此消息，直接跳出
                return;
            }
            // The offline command is matched anywhere in the topic, the other two control topics
            // only as prefixes; all three return before the target and content checks.
            if (topic.contains("putoffline")) {
                handleOfflineMessage(cmd);
                return;
            } else if (topic.startsWith("sys/log")) {
                // This is a prefix test: "sys/log/1" gives type 1, while "sys/log" or "sys/log/2"
                // gives 0.
                int logType = topic.startsWith("sys/log/1") ? 1 : 0;
                new VersionChecker(this.context).uploadLog(logType);
                return;
            } else if (topic.startsWith("sys/clientinfo")) {
                new VersionChecker(this.context).uploadClientInfo();
                return;
            }

            String content = cmd.getContent();
            // Ordinary messages, unlike control topics, need both a target id and content.
            if (StringUtils.isEmpty(targetId)) {
                return;
            }
            if (StringUtils.isEmpty(content)) {
                return;
            }

            if (null != payload && payload.length > 0) {

                synchronized (lock) {
                    // Only the command's content is stored, not the raw payload; restoreFromFile
                    // gets the same target id and task id, so it opens the file just written.
                    saveToFile(targetId, taskId, topic, content.getBytes());
                    try {
                        // A failed read-back is only printed; restoreFromFile deletes the file in
                        // any case, so that record is not retried.
                        restoreFromFile(targetId, taskId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    @Override
    public void onReceiveOnlineState(Context context, boolean isOnline) {
        // Both branches wait three seconds on the calling thread and then unbind (offline) or
        // rebind (online) the stored client id; nothing happens if this instance never received a
        // client id.
        if (!isOnline) {
            if (!StringUtils.isEmpty(clientId)) {
                try {
                    Thread.sleep(3000);
                    UserManager userManager = new UserManager(getApplicationContext());
                    userManager.unbindClientId(UserInfo.getInstance().getAccountId(), clientId, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!StringUtils.isEmpty(clientId)) {
                try {
                    Thread.sleep(3000);
                    UserManager userManager = new UserManager(getApplicationContext());
                    userManager.bindClientId(UserInfo.getInstance().getAccountId(), clientId, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    private void handleOfflineMessage(PushCommand cmd) {
        UserInfo userInfo = UserInfo.getInstance();
        String userId = userInfo.getUserId();
        String phone = userInfo.getAccountId();

        // 用户已经退出。不处理。
        if (StringUtils.isEmpty(userId) || "-100".equals(phone)) {
            return;
        }
        String realPhone = null;
        if (null != cmd) {
            String content = cmd.getContent();
            if (!StringUtils.isEmpty(content)) {
                Message message = Message.fromJson(content);
                if (null != message) {
                    String loginTime = message.getLoginTime();
                    String myLoginTime = PreferenceUtils.getLoginTime(context);
                    // Times are compared only when both are present, and otherwise the logout goes
                    // ahead. For example, a local login at 10:05 against a message login at 10:00
                    // returns, while equal times continue because after() is strict.
                    if (!StringUtils.isEmpty(loginTime) && !StringUtils.isEmpty(myLoginTime)) {
                        Date loginTimeDate = DateUtils.parseDate(context, loginTime);
                        Date myLoginTimeDate = DateUtils.parseDate(context, myLoginTime);

                        // 旧的登录消息，忽略
                        if (myLoginTimeDate.after(loginTimeDate)) {
                            return;
                        }
                    }
                    // The phone from the parsed message, or the raw content when Message.fromJson
                    // returns null, decides the branch below.
                    realPhone = message.getPhone();
                } else {
                    realPhone = content;
                }
            }
        }

        // 清除用户缓存
        UserManager.clearCachedUserInfo();
        Utility.resetAllIllegalStates(context);

        // 回执控制
        PushReceiptUtils.setEnabled(context, false);

        // 发广播，需要关闭Mqtt客户端
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcastSync(new Intent("cn.soldalix.yjl.ly.action.MQTT_READY_TO_LOGOUT"));
        // The broadcast above is synchronous, so its receivers have already run when the logout
        // flag is read.
        String key = PreferenceUtils.getLogoutFlag(context);
        // With a phone, the normalized number is recorded, and a forced logout opens Login and
        // clears notifications. Without one, a forced logout opens the main intent. Both forced
        // cases tell activities to finish, and nothing is opened when the logout flag is set.
        if (!StringUtils.isEmpty(realPhone)) {
            // 记录到最近被登出名单
            PreferenceUtils.addLoggedOutAccount(context, StringUtils.normalize(realPhone));

            if (StringUtils.isEmpty(key)) { // 设置中没有找到登出标记，说明是被强制登出
                // 登录页面
                startActivity(Login.createIntent(context.getApplicationContext()));
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent
                        ("cn.soldalix.yjl.ly.action.FINISH_ACTIVITIES"));

                // 清除推送消息通知
                MessageNotifier.clearAllNotifications(context.getApplicationContext());
            }
        } else {
            if (StringUtils.isEmpty(key)) { // 设置中没有找到登出标记，说明是被强制登出
                // 发关闭所有Activity消息
                startActivity(MGApp.getInstance().buildMainIntent(context, true));
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent
                        ("cn.soldalix.yjl.ly.action.FINISH_ACTIVITIES"));
            }
        }
    }

    /**
     * Reads records until end of file, a read error, or more than 20480 content bytes. Each record
     * is an int topic length, the writeUTF topic, an int content length and the content. skip and
     * payloadLength only feed the log line. Returns null when the first read hits end of file.
     */
    private MqttManager.CacheEntryList restoreFromInputStream(DataInputStream is,
                                                 int skip, int payloadLength, String userId) {

        // 缓存的消息载体：payloadLength + 内容
        MqttManager.CacheEntryList bufferEntity = null;

        byte[] buffer = null;
        int byteCount = 0;
        int topicNameLength = 0;
        InputStreamReader inputStreamReader = null;
        ArrayList<MqttManager.CacheEntry> bufferList = null;
        try {
            do {
                // 开始读取内容
                // 1、消息主题内容的长度
                try {
                    // End of file at a record boundary is the normal stop; an EOFException later
                    // in a record is an IOException, caught outside, which returns the records
                    // collected so far.
                    topicNameLength = is.readInt();
                } catch (EOFException e) {
                    // 读取结束。跳到最外层
                    onMessageEvent("GTDataIntentService", "restoreFromInputStream empty data");
                    break;
                }
                final String topicName = is.readUTF();

                final int contentLength = is.readInt();

                onMessageEvent("GTDataIntentService", "restoreFromInputStream skip: "
                        + skip + "-" + payloadLength + ", topicNameLength: " + topicNameLength
                        + ", topicName: " + topicName + ", payloadLength: " + contentLength);
                // 读取消息
                // 2、消息体
                int readLength = 0;
                // Copies the content in reads of at most 2048 bytes, for example 5000 bytes as
                // 2048, 2048 and 904; a -1 from read stops early and keeps the partial content.
                int byteCountInner = contentLength;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(contentLength);
                if (null == buffer) {
                    buffer = new byte[2048];
                }
                do {
                    if (byteCountInner > 2048) {
                        readLength = 2048;
                    } else {
                        readLength = byteCountInner;
                    }
                    int n = is.read(buffer, 0, readLength);
                    if (n == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, n);
                    byteCountInner -= n;
                } while (byteCountInner >= 1);

                byte[] content = byteArrayOutputStream.toByteArray();

                FileUtils.closeQuietly(byteArrayOutputStream);
                byteArrayOutputStream = null;
                if (null == bufferEntity) {
                    bufferEntity = new MqttManager.CacheEntryList();
                }

                if (null == bufferList) {
                    bufferList = new ArrayList<MqttManager.CacheEntry>();
                    bufferEntity.setEntries(bufferList);
                }

                // Counts the bytes this record took after its first int: 2 for the writeUTF
                // prefix, the topic bytes, 4 for the content length, then the content. For
                // example, a 3-byte topic with 10 content bytes gives 19, and an entry size of 23.
                final int size = 2 + topicNameLength + 4 + contentLength;
                byteCount += contentLength;
                skip += 4 + size;

                // 缓存此消息
                final MqttManager.CacheEntry entity = new MqttManager.CacheEntry(topicName, content, 4 + size);
                // Content that isn't valid JSON is logged and kept with a null json element rather
                // than dropped.
                JsonElement payloadElement = null;
                try {
                    inputStreamReader = new InputStreamReader(new ByteArrayInputStream(content));
                    payloadElement = jsonParser.parse(inputStreamReader);
                } catch (Exception e) {
                    FileLogger.logError("GTDataIntentService", "restoreFromInputStream parse error", e);
                } finally {
                    FileUtils.closeQuietly(inputStreamReader);
                    inputStreamReader = null;
                }

                entity.setJson(payloadElement);

                bufferList.add(entity);

                // The limit is checked after adding, so the record that crosses 20480 is kept; for
                // example, two 15000-byte records are both returned, and then the loop stops.
                if (byteCount > 20480) {
                    break;
                }

            } while (true);
        } catch (IOException e) {
            FileLogger.logError("GTDataIntentService", String.format("restoreFromInputStream IOException. userId:%s", userId), e);
        }
        return bufferEntity;

    }

    /**
     * 从本地恢复Mqtt消息缓存数据
     *
     * @param userId 当前用户ID
     * @return 如果恢复成功并且成功更新到数据库中返回true
     */
    private boolean restoreFromFile(String userId, String topic) throws Exception {
        FileInputStream fis = null;
        String filePath = null;

        try {
            // 开始读取内容
            // 1、消息主体长度
            int payloadLength = 0;
            int skip = 0;

            final long t1 = SystemClock.uptimeMillis();
            // The parameter named topic holds the task id from onReceiveMessageData, which matches
            // the name saveToFile used.
            filePath = getCacheFileName(userId, topic);
            fis = context.openFileInput(filePath);

            // 读取内容
            MqttManager.CacheEntryList bufferEntity = restoreFromInputStream(new DataInputStream(fis), skip, payloadLength, userId);
            // A null result means the first read hit end of file or failed; the finally block
            // still deletes the file.
            if (null == bufferEntity) {
                return false;
            }

            ArrayList<MqttManager.CacheEntry> bufferList = bufferEntity.getEntries();
            // 内容为空。直接返回
            if (null == bufferList || bufferList.isEmpty()) {
                return false;
            }

            // 关闭输入流
            FileUtils.closeQuietly(fis);
            fis = null;

            // 保存到数据库中
            final long t2 = SystemClock.uptimeMillis();
            // All restored entries for this user are dispatched in one call, and each entry is
            // released afterwards.
            messageStore.dispatchMessages(bufferList, userId);

            for (MqttManager.CacheEntry pe : bufferList) {
                pe.release();
            }

            if (bufferList.size() == 1) {
                bufferList.get(0).getTopic();
            } else {
                StringBuilder topicBuilder = new StringBuilder();
                for (MqttManager.CacheEntry pe : bufferList) {
                    topicBuilder.append(pe.getTopic());
                    topicBuilder.append(';');
                }

                // 去掉最后一个';'分号
                topicBuilder.deleteCharAt(topicBuilder.length() - 1);
                final String topic2 = topicBuilder.toString();
            }

            return true;
        } catch (FileNotFoundException e) {
            // 没有缓存文件，不记录日志
        } catch (IOException e) {
            FileLogger.logError("GTDataIntentService", String.format("restoreFromFile IOException. userId:%s", userId), e);
        } finally {
            // 无论是否成功，都会删除本地缓存文件
            FileUtils.closeQuietly(fis);
            fis = null;

            if (!StringUtils.isEmpty(filePath) && new File(context.getFilesDir(), filePath).exists()) {
                context.deleteFile(filePath);
            }
        }
        return false;
    }


    /**
     * 将Mqtt消息泽数据保存到本地
     *
     * @param userId  当前用户ID
     * @param topic   消息主题
     * @param payload 消息负载数据
     * @return 如果成功保存到堆栈文件，则返回true, 否则返回false。
     */
    private boolean saveToFile(String userId, String taskId, String topic, byte[] payload) {
        FileOutputStream fos = null;
        try {
            final long t1 = SystemClock.uptimeMillis();
            // The name is built from the task id rather than the topic, so each push task gets its
            // own file.
            String fileName = getCacheFileName(userId, taskId);

            File file = new File(context.getFilesDir(), fileName);
            int skip = 0;
            if (file.exists()) {
                skip = (int) file.length();
            }
            final int payloadLength = payload.length;
            // The file is opened for appending, so a file left from an earlier run would be read
            // back together with this record.
            fos = context.openFileOutput(fileName, Context.MODE_APPEND);
            // Writes the record that restoreFromInputStream reads. The first int is the topic's
            // UTF-8 byte count, which the reader uses only for size arithmetic, while writeUTF
            // adds its own two-byte length.
            DataOutputStream dos = new DataOutputStream(fos);

            // 开始写入内容:
            byte[] topicBytes = topic.getBytes("UTF-8");
            // 1、消息主题内容的长度
            dos.writeInt(topicBytes.length);
            // 2、消息主题内容
            dos.writeUTF(topic);
            // 3、消息load数据长度
            dos.writeInt(payloadLength);
            // 4、写入消息数据
            dos.write(payload, 0, payloadLength);

            // The finally block closes fos; on IOException the method logs the topic and returns
            // false.
            dos.flush();
            return true;
        } catch (IOException e) {
            FileLogger.logError("GTDataIntentService", String.format("saveToFile IOException. topic:%s", topic), e);
        } finally {
            FileUtils.closeQuietly(fos);
            fos = null;
        }
        return false;
    }
}
