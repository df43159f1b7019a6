/*
 * Sorts a batch of cached MQTT JSON entries by their "type" field and routes each kind to a store,
 * a broadcast or a service event. Top-level types 1000, 12, 14, 15, 18, 20 and 21 are handled at
 * once and the entry is then skipped. Any other entry with a non-empty "content" array has its
 * items classified into personal, chat, system-notice and session lists, which are saved through
 * the manager singletons fetched in the constructor. Messages chosen after a successful save, plus
 * those passing isNotifiable, are merged and passed to MessageNotifier. Incoming-call messages
 * wake the screen and disable the keyguard through a static lock that reenableKeyguard restores
 * later.
 */
package cn.soldalix.groups.logic;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupMessage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分发和管理器
 */
public class MessageDispatcher extends ServiceRequestBase {

    /**
     * Manager instances are fetched once per dispatcher and reused for every batch; messageStore
     * saves personal items and checks extension types 1 and 2 in isNotifiable.
     */
    private MessageManager messageStore;
    /**
     * Saves chat items and checks chat-type notifications in isNotifiable.
     */
    private IMManager chatManager;
    /**
     * Saves the group-notice and system-reminder items of content types 9000 and 28.
     */
    private SysMessageManager2 noticeManager;
    /**
     * Saves the content items of types 3 and 3_1.
     */
    private SysMessageManager sessionManager;

    /**
     * Set through setServiceCallback; while it is null, the group-list event 259 and the
     * same-group event 1034 are skipped without error.
     */
    private CoreService.CallbackInvoker serviceCallback;

    /** Disabled for an incoming call; the call screen enables it again when it goes. */
    private static KeyguardManager.KeyguardLock keyguardLock;

    public MessageDispatcher(Context context) {
        super(context);
        messageStore = MessageManager.getInstance(context);
        chatManager = IMManager.getInstance(context);
        noticeManager = SysMessageManager2.getInstance(context);

        sessionManager = SysMessageManager.getInstance(context);
    }

    /**
     * Needs to be called before dispatchMessages for the service events to be sent; it can be
     * replaced at any time.
     */
    public void setServiceCallback(CoreService.CallbackInvoker callback) {
        this.serviceCallback = callback;
    }

    /**
     * 根据每条消息的Json格式，分发保存
     * @param messages 消息列表
     * @param curUserId 当前登录的用户
     */
    public void dispatchMessages(ArrayList<MqttManager.CacheEntry> messages, String curUserId) {
        // These lists are created lazily and live for the whole batch, so an item collected in one
        // entry can still be pending when the next entry is read.
        ArrayList<Message> personalMessageList = null;
        ArrayList<Message> chatInfos = null;
        ArrayList<Message> notify = null;
        ArrayList<Message> notifiableMessages = null;
        ArrayList<GroupMessage> sysInfos = null;
        ArrayList<Message> sessionInfos = null;
        for (MqttManager.CacheEntry entity : messages) {
            JsonElement element = entity.getJson();
            // Entries without JSON, or whose JSON is not an object, are ignored.
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            if (object.has("type")) {
                JsonElement type = object.get("type");
                String typeValue = null;
                // A non-primitive "type" leaves typeValue null, so the entry falls through to the
                // content handling below.
                if (type.isJsonPrimitive()) {
                    typeValue =  type.getAsString();
                }
                if ("1000".equals(typeValue)) {
                    //每一条消息的type为1000
                    Message message = Message.fromJsonElement(object);
                    // Notifiable messages are only queued here; they are shown later, together
                    // with the next entry that carries a non-empty content array, or at the end
                    // of the batch.
                    if (isNotifiable(message, curUserId)) {
                        if (notifiableMessages == null) {
                            notifiableMessages = new ArrayList<Message>();
                        }
                        notifiableMessages.add(message);
                    }
                    // A top-level 1000 entry never reaches the content branch; if isNotifiable
                    // rejects it, it is dropped.
                    continue;
                } else if ("12".equals(typeValue)) {
                    // Type 12 asks the service to refresh the group list (event 259), but only
                    // when a group-list timestamp is already stored for this user.
                    long lv2Ts = UserSettings.getQueryGroupListV2Ts(getContext(), curUserId);
                    //大于零说明本地有过群列表记录
                    if (lv2Ts > 0 && serviceCallback != null) {
                        serviceCallback.dispatchBundle(curUserId, 259,
                                null, false);
                    }
                    continue;
                } else if ("14".equals(typeValue)) {
                    // Type 14 re-fetches the forbid-IM data for the current user through a fresh
                    // GroupManager.
                    GroupManager groupManager = new GroupManager(MessageDispatcher.this.getContext());
                    groupManager.getForbidImData(curUserId, null);
                    continue;
                } else if ("15".equals(typeValue)) {
                    Message message = Message.fromJsonElement(object);
                    // Without a message id no broadcast is sent.
                    if (message != null && message.getId() != null) {
                        Intent intent = new Intent();
                        intent.setAction("cn.soldalix.yjl.ly.action.PRAXIS_ANSER");
                        intent.putExtra("msg_id", String.valueOf(message.getId()));
                        MessageDispatcher.this.getContext().sendBroadcast(intent);
                    }
                    continue;
                } else if ("18".equals(typeValue) || "20".equals(typeValue) || "21".equals(typeValue)) {
                    Message message = Message.fromJsonElement(object);
                    if (message != null && message.getId() != null) {
                        String text = message.toJsonString();
                        Intent intent = new Intent();
                        intent.setAction("cn.soldalix.yjl.ly.action.VC_MEDAL_NOTIFY");
                        intent.putExtra("text", text);
                        intent.putExtra("message_type", typeValue);
                        MessageDispatcher.this.getContext().sendBroadcast(intent);
                    }
                    continue;
                }
            }
            // Only entries whose "type" is missing or unrecognised get here.
            if (object.has("content")) {
                JsonElement content = object.get("content");
                if (content.isJsonArray()) {
                    JsonArray array = content.getAsJsonArray();
                    int count = array.size();
                    // An empty array adds nothing; queued notifiable items wait for a later entry
                    // or for the end of the batch.
                    if (count < 1) {
                        continue;
                    }
                    for (int i = 0; i < count; i++) {
                        JsonElement contentMessage = array.get(i);
                        String keyText = null;
                        // Non-object items are skipped; an item with no primitive "type" keeps
                        // keyText null and lands in the personal list.
                        if (!contentMessage.isJsonObject()) {
                            continue;
                        }
                        JsonObject contentObject = contentMessage.getAsJsonObject();
                        if (contentObject.has("type")) {
                            JsonElement contentType = contentObject.get("type");
                            if (contentType.isJsonPrimitive()) {
                                keyText = contentType.getAsString();
                            }
                        }
                        // Content items are sorted by their own "type": 1000 is queued if
                        // notifiable; 1009, 1008, 1038, 3004 and 3003 are chat; 9000 and 28 are
                        // notices; 4 refreshes groups; 3 and 3_1 are session items; anything else
                        // is personal.
                        if ("1000".equals(keyText)) {
                            Message message = Message.fromJsonElement(contentObject);
                            if (isNotifiable(message, curUserId)) {
                                if (notifiableMessages == null) {
                                    notifiableMessages = new ArrayList<Message>();
                                }
                                notifiableMessages.add(message);
                            }
                        }  else if ("1009".equals(keyText) ||
                                "1008".equals(keyText)
                                || "1038".equals(keyText)
                                || "3004".equals(keyText)
                                || "3003".equals(keyText)) {
                            //群聊及单聊
                            Message message = Message.fromJsonElement(contentObject);
                            if (chatInfos == null) {
                                chatInfos = new ArrayList<Message>();
                            }
                            chatInfos.add(message);

                        } else if ("9000".equals(keyText) ||
                                "28".equals(keyText)) {
                            //群通知、系统提醒
                            GroupMessage sysInfo = GroupMessage.fromJson18(contentObject);
                            if (sysInfos == null) {
                                sysInfos = new ArrayList<GroupMessage>();
                            }
                            // Type 28 items get their createTime overwritten with the current
                            // time, formatted as GMT by DateTimeUtil.
                            if ("28".equals(keyText)) {
                                String time = DateTimeUtil.formatGmtMillis(null, System.currentTimeMillis());
                                sysInfo.createTime = time;
                            }
                            sysInfos.add(sysInfo);

                        } else if ("4".equals(keyText)) {
                            // Same refresh rule as top-level type 12, triggered here by a content
                            // item.
                            long lv2Ts = UserSettings.getQueryGroupListV2Ts(getContext(), curUserId);
                            //大于零说明本地有过群列表记录
                            if (lv2Ts > 0 && serviceCallback != null) {
                                serviceCallback.dispatchBundle(curUserId, 259,
                                        null, false);
                            }
                        } else if ("3_1".equals(keyText) || "3".equals(keyText)) {
                            Message message = Message.fromJsonElement(contentObject);
                            // A session item is kept only if it has a group id, a parent id and an
                            // original id; otherwise it is discarded.
                            if (message != null && !StringUtils.isEmpty(message.getGroupId()) && message.getParentId() != null && message.getOriginalId()!= null) {
                                if (sessionInfos == null) {
                                    sessionInfos = new ArrayList<>();
                                }
                                sessionInfos.add(message);
                            }
                        } else {
                            // Every unmatched type, including a missing one, is treated as a
                            // personal message.
                            Message message = Message.fromJsonElement(contentObject);
                            if (personalMessageList == null) {
                                personalMessageList = new ArrayList<Message>();
                            }
                            personalMessageList.add(message);
                        }
                    }

                    // If this entry yielded only type 1000 or type 4 items, there is nothing to
                    // save and the loop moves on; queued notifiable items stay pending.
                    if ((chatInfos == null || chatInfos.isEmpty()) && (personalMessageList == null || personalMessageList.isEmpty()) && (sysInfos == null || sysInfos.isEmpty()) && (sessionInfos == null || sessionInfos.isEmpty())) {
                        continue;
                    }

                    if (personalMessageList != null && !personalMessageList.isEmpty()) {
                        // 更新消息的已读未读状态
                        for (Message m : personalMessageList) {
                            // Items with no id cannot be matched to a state row, so they are
                            // skipped here but still saved below.
                            if (m == null || m.getId() == null) {
                                continue;
                            }
                            // Each personal message's state row is set to 0 for this user before
                            // the save.
                            ContentQueries.MessageState.updateState(getContext(), curUserId, String.valueOf(m.getId()), 0);
                        }
                        // Follow-up work runs only when the save reports success; on failure no
                        // 1034 events or notifications are produced for these items.
                        if (messageStore.saveMessages(personalMessageList, curUserId,  null, null, null, null, null, false, false, false, true, null).isSuccess()) {
                            // The group the user last viewed decides which new posts should be
                            // pushed to an open screen.
                            String lastGroup = UserSettings.getLastViewGroupNumber(getContext(), curUserId);
                            for (Message message : personalMessageList) {
                                if (message == null)
                                    continue;

                                // Only messages of type "1" take part in the live update and
                                // notification steps.
                                if (!"1".equals(message.getType()))
                                    continue;

                                Long pId = message.getParentId();
                                String gN = message.getGroupId();
                                // Example: lastGroup "G7" and a message with group "g7", a parent
                                // id and an id match case-insensitively, so event 1034 carries
                                // parent_id and group_number.
                                if (message.getId() != null && pId != null
                                        && !StringUtils.isEmpty(gN) && StringUtils.isSameIgnoreCase(lastGroup, gN)) {
                                    if (serviceCallback != null) {
                                        Bundle data = new Bundle(2);
                                        data.putString("parent_id", String.valueOf(pId));
                                        data.putString("group_number", gN);
                                        serviceCallback.dispatchBundle(curUserId, 1034, data, true);
                                    }
                                }

                                String extension = message.getExtension();
                                // Extension "1" or "report" marks a personal message for
                                // notification.
                                if ("1".equals(extension) || "report".equals(extension)) {
                                    if (notify == null) {
                                        notify = new ArrayList<Message>();
                                    }
                                    notify.add(message);
                                }
                            }
                        }

                        // Cleared so the next entry does not save these messages again.
                        personalMessageList.clear();
                    }

                    // Unlike personal items, chat items are all saved through chatManager in one
                    // call.
                    if (chatInfos != null && !chatInfos.isEmpty()) {
                        if (chatManager.saveMessages(chatInfos, curUserId,
                                null, null).isSuccess()) {
                            // Created here because the loop below adds to it without a null check.
                            if (notify == null) {
                                notify = new ArrayList<Message>();
                            }

                            for (Message message : chatInfos) {
                                String messageType = message.getExtensionType();
                                // Extension types 1038 and 1022 are saved but never notified.
                                if ("1038".equals(messageType) || "1022".equals(messageType)) {
                                    continue;
                                } else {
                                    // Group chat (1008) needs a group id; without one the message
                                    // is not notified.
                                    if ("1008".equals(messageType)) {
                                        String groupNumber = message.getGroupId();
                                        if (StringUtils.isEmpty(groupNumber)) {
                                            continue;
                                        }

                                        List<String> notifyee = message.getNotify();
                                        // A message listing the current user in its notify list is
                                        // notified at once, skipping the group and do-not-disturb
                                        // checks.
                                        if (notifyee != null && !notifyee.isEmpty() && notifyee.contains(curUserId)) {
                                            notify.add(message);
                                            continue;
                                        }

                                        // The group record is looked up through
                                        // updateLsToCanceled, which also updates it; a null result
                                        // means no notification.
                                        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.
                                                updateLsToCanceled(getContext(), ProviderUris.Group2.uri, groupNumber, curUserId);
                                        String smIdValue = ContentQueries.MsgExtRecord.queryObjByCIdMTEx(
                                                getContext(), curUserId,
                                                "m_disturb_on",
                                                curUserId, groupNumber);
                                        // Notification is suppressed when do-not-disturb is
                                        // "TRUE", when the group is not found, or when its isChat
                                        // is 0.
                                        if ("TRUE".equalsIgnoreCase(smIdValue) ||
                                                group == null || group.getIsChat() == 0) {
                                            continue;
                                        }
                                    }
                                }

                                // Types such as 1009, 3004 and 3003 reach this line without extra
                                // checks.
                                notify.add(message);
                            }

                            //缓存群聊语音的信息
                            NetworkInfo activeNetwork = Utility.getActiveNetworkInfo(getContext());
                            // Media pre-fetch needs an active network and mounted external
                            // storage; both photo and audio pre-fetch also require Wi-Fi.
                            if (activeNetwork != null && FileUtil.isExternalStorageMounted()) {
                                String typeName = activeNetwork.getTypeName();
                                boolean wifi = "WIFI".equalsIgnoreCase(typeName);
                                for (Message m : chatInfos) {
                                    List<Media> medias = m.getMedias();
                                    if (medias == null || medias.isEmpty()) {
                                        continue;
                                    }

                                    // Only the first media item of each message is looked at, and
                                    // media sent by the current user is skipped.
                                    Long fromId = m.getFromUserId();
                                    Media media = medias.get(0);
                                    if (media == null) {
                                        continue;
                                    }
                                    //我发的图就不用预加载了
                                    if (curUserId.equals(String.valueOf(fromId))) {
                                        continue;
                                    }

                                    String type = media.getType();
                                    // Photos get only their thumbnail preloaded; the original is
                                    // not fetched here.
                                    if ("photo".equals(type) && wifi) {
                                        final String fileId = media.getFileId();
                                        if (!StringUtils.isEmpty(fileId)) {
                                            // 预加载文件。
                                            ImageDisplayUtils.preload(ServerUrls.toThumbUrl(fileId));
                                        }
                                        continue;
                                    }

                                    // From here on only audio on Wi-Fi is downloaded.
                                    if (!"audio".equals(type) || !wifi) {
                                        continue;
                                    }

                                    String fileId = media.getFileId();
                                    Long id = media.getId();
                                    // Both the file id (for the URL) and the media id (stored as
                                    // the record app id) are required.
                                    if (StringUtils.isEmpty(fileId) || id == null)
                                        continue;
                                    // The FileManager is obtained on first use and kept in the
                                    // field below.
                                    if (mediaUploader == null) {
                                        mediaUploader = FileManager.getInstance(getContext());
                                    }

                                    FileManager.FileDownloadInfo info = new FileManager.FileDownloadInfo();
                                    info.setUrl(ServerUrls.resolveFileUrl(fileId));
                                    info.setRecordUri(ProviderUris.Attachment.imageUri);
                                    info.setAppId(String.valueOf(id));
                                    info.setUserId(curUserId);
                                    info.setNotifyGlobalProgress(true);
                                    // The audio is stored as an "amr" cache file named after the
                                    // file id, under the app file directory.
                                    String path = FileManager.buildCacheFileName(fileId, "amr");
                                    info.setFilePath(AppFileLocator.getAppFile(path).getPath());
                                    mediaUploader.downloadFile(info, null, null, null);
                                }
                            }
                        }

                        // Call handling runs whether or not the chat save succeeded.
                        for (Message message : chatInfos) {
                            //接收视频通话/接收视频通话状态
                            String extension = message.getExtension();
                            if ("LIVE".equalsIgnoreCase(extension) || "VOICE".equalsIgnoreCase(extension)) {
                                //视频通话
                                String voiceType = message.getVoiceType();
                                // Voice type "1" is an incoming call: the screen is woken, the
                                // keyguard disabled and the call activity started.
                                if ("1".equals(voiceType)) {
                                    if (message.getId() != null &&
                                            message.getFromUserId() != null &&
                                            message.getUserId() != null && message.getMsgJson() != null) {
                                        acquireWakeLock();
                                        Intent intent = MGApp.getInstance()
                                                .buildVideoChatIntent(getContext(), message);
                                        getContext().startActivity(intent);
                                    }

                                    //视频通话状态
                                } else if ("3".equals(voiceType) || "4".equals(voiceType) || "2".equals(voiceType)) {
                                    // Types "2", "3" and "4" are call-status updates, forwarded
                                    // only when id, sender, receiver and message JSON are all
                                    // present.
                                    if (message.getId() != null &&
                                            message.getFromUserId() != null &&
                                            message.getUserId() != null && message.getMsgJson() != null) {
                                        IMManager.sendVideoChatStatus(getContext(), message);
                                    }

                                }
                            }
                        }
                        // Cleared so the next entry starts with an empty chat list.
                        chatInfos.clear();
                    }
                    if (sysInfos != null && !sysInfos.isEmpty()) {
                        // Notices are saved without any notification step.
                        noticeManager.saveSysMessages(sysInfos, curUserId);
                        sysInfos.clear();
                    }

                    if (sessionInfos != null && !sessionInfos.isEmpty()) {
                        // This list is not cleared here, so later entries in the same batch pass
                        // it to saveMessages again.
                        sessionManager.saveMessages(sessionInfos, curUserId);
                    }

                    //消息通知处理
                    if ((notify != null && !notify.isEmpty()) || (notifiableMessages != null && !notifiableMessages.isEmpty())) {
                        // The merged list puts chosen saved messages first, then queued notifiable
                        // ones; both sources are cleared so none is shown twice.
                        ArrayList<Message> notifyMessages = new ArrayList<Message>();
                        if (notify != null) {
                            notifyMessages.addAll(notify);
                            notify.clear();
                        }
                        if (notifiableMessages != null) {
                            notifyMessages.addAll(notifiableMessages);
                            notifiableMessages.clear();
                        }
                        MessageNotifier nm = MessageNotifier.getInstance(getContext());
                        nm.handleMessages(notifyMessages);
                    }
                }
            }
        }
        // Notifiable items still queued when the batch ends, for example from entries that had
        // nothing to save, are shown here.
        if (notifiableMessages != null && !notifiableMessages.isEmpty()) {
            MessageNotifier.getInstance(getContext()).handleMessages(notifiableMessages);
        }
    }

    /**
     * Created lazily in dispatchMessages and used only for audio downloads.
     */
    private FileManager mediaUploader;

    /**
     * 是否可以通知。
     */
    private boolean isNotifiable(Message message, String userId) {
        // Extension types 1 and 2 are checked by messageStore and 1008, 1009 and 3003 by
        // chatManager; any other type, including 1038 and 3004, is never notifiable.
        String msgTypeStr = message.getExtensionType();
        if ("1".equals(msgTypeStr) || "2".equals(msgTypeStr)) {
            return messageStore.checkPermission(message, userId);
        } else if ("1008".equals(msgTypeStr) || "1009".equals(msgTypeStr)
                || "3003".equals(msgTypeStr)) {
            return chatManager.checkMessage(message, userId);
        }

        return false;
    }

    /**
     * Acquiring a wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; it is released at
     * once, as only the wake-up is needed.
     */
    private void acquireWakeLock() {
        Context context = getContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "SimpleTimer");
        wakeLock.acquire();
        wakeLock.release();

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A single keyguard lock is created once and shared statically, so reenableKeyguard can
        // undo the disable from anywhere.
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("");
        }
        keyguardLock.disableKeyguard();
    }

    /**
     * Does nothing if no incoming call has disabled the keyguard yet.
     */
    public static void reenableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }
}
