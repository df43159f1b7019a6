/*
 * Sends outgoing chat content (IM notices, group messages, replies and batched read receipts)
 * through a singleton whose work runs on one shared bounded thread pool. Sending happens in two
 * phases. Pending attachments are uploaded first through FileManager with request id 768. The text
 * body is built from content-provider rows only once the attachment query for that message comes
 * back empty. Upload results return to onResponse, which either records the remote id and
 * re-enters the matching send path, or marks the attachment and its parent failed and, for IM
 * notices, moves on to the next notice.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageExtra;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.ui.view.BorderedImageSpan;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

/**
 * Implements three callbacks so one object can receive upload progress, upload and publish
 * responses, and MQTT publish completion; it passes itself as the listener on every upload and
 * publish call it makes.
 */
public class SendMessageProcess implements Response.ResponseListener, MqttManager.PublishCallback, FileManager.ProgressListener {

    /**
     * Publishes group messages and replies; assigned once in the constructor.
     */
    private MessageManager messageDispatcher;
    /**
     * Created lazily on the first IM publish.
     */
    private IMManager messageSender;
    private MqttManager mqttManager;
    /**
     * Created lazily the first time an attachment with ls of -1 is found.
     */
    private FileManager attachmentUploader;

    /**
     * When set, it receives upload progress; when null, onProgress posts progress through the
     * application object instead.
     */
    private CoreService.CallbackInvoker progressListener;
    /**
     * Maps attachment id to the last progress reported for it. It is created lazily when the first
     * image, file or video upload starts, so it stays null until then.
     */
    private HashMap<Long, Long> sentTimeMap;
    private Context context;

    /**
     * Column order matters: sendReadReceipts reads index 0 as msgId, 1 as type, 2 as e1 and 3 as
     * et.
     */
    private static final String[] projection = {"msgId", "type", "e1", "et"};

    private static SendMessageProcess instance;
    /**
     * Holds at most 10 waiting tasks; with the pool settings below, this decides when extra
     * threads start and when tasks are refused.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(10);

    /**
     * Numbers each thread from 1 in creation order, giving names such as "SendMessageProcess #3".
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "SendMessageProcess #" + counter.getAndIncrement());
        }
    };

    /**
     * Five core threads take tasks first. Once all five are busy, tasks wait in the 10-slot queue,
     * and only when that is full does the pool add threads, up to 20, which end after 20 idle
     * seconds. No rejection handler is given, so the default policy throws
     * RejectedExecutionException: with 20 threads busy and 10 tasks queued, the next execute call
     * throws.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 20,
            20, TimeUnit.SECONDS, taskQueue, threadFactory);

    /**
     * Keeps the application context, so the long-lived singleton holds no reference to a
     * shorter-lived context.
     */
    private SendMessageProcess(Context context) {
        MessageManager dispatcher;
        this.context = context.getApplicationContext();
        dispatcher = MessageManager.getInstance(this.context);
        this.messageDispatcher = dispatcher;
    }

    /**
     * Double-checked creation under the class lock. Only the first caller's context is used;
     * contexts passed by later callers are ignored.
     */
    public static SendMessageProcess getInstance(Context context) {
        if (instance == null) {
            synchronized (SendMessageProcess.class) {
                if (instance == null) {
                    instance = new SendMessageProcess(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onReady() {
    }

    /**
     * Queues an IM send and returns at once; the arguments reach sendIMMessage unchanged.
     */
    public void sendIMMessageAsync(long idleTime, String publicType, String chatType, String callingPackage, String userId, String uriQuery, boolean shouldSendNext) {
        executor.execute(new SendMessageTask(idleTime, publicType, chatType, callingPackage, userId, uriQuery, shouldSendNext));
    }

    /**
     * Replaces any earlier listener; passing null sends later progress to the application-wide
     * fallback in onProgress.
     */
    public void setProgressListener(CoreService.CallbackInvoker progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Until this is set, queueReadReceipts does nothing.
     */
    public void setMqttManager(MqttManager mqttManager) {
        this.mqttManager = mqttManager;
    }

    /**
     * The object passed in is the UploadInfo built in uploadPendingAttachments. Image-table
     * uploads and plain file uploads have their progress recorded for getSentTime; a video from
     * the general table is reported to the listener but not recorded.
     */
    @Override
    public void onProgress(Object obj, long progress, int limit, long total) {
        UploadInfo pair;
        pair = (UploadInfo) obj;
        if (pair.isIm() || "file".equals(pair.getMediaType())) {
            sentTimeMap.put(pair.getAttachmentId(), progress);
        }
        if (progressListener != null) {
            progressListener.notifyProgressChanged(pair.getMessageId(), pair.getAttachmentId(), progress, total);
        } else {
            MGApp.getInstance().postProgress(pair.getMessageId(), pair.getAttachmentId(), progress, total);
        }
    }

    /**
     * Starts an upload for each attachment of msgId whose ls is -1, then sets that record's ls to
     * 1. It returns false whenever the query returns any record, even if every one was already
     * started, and true only when it returns null or none, which is the signal callers use to send
     * the body. The arguments are copied into an UploadInfo so onResponse can find the parent
     * again: the IM path uses rowId, chatType and chatTarget, while the message and reply paths
     * use groupNumber and the reply flag.
     */
    private boolean uploadPendingAttachments(String msgId, long fileId, boolean isImage, String currentUserId, String messageId, String groupId, String senderId, boolean callback) {
        int i;
        Uri attachmentUri;
        ArrayList<ContentQueries.AttachmentRecord> attachments;
        boolean allSent = true;

        // IM attachments are read from the image table and message or reply attachments from the
        // general one; onResponse picks the same table from the isIm flag.
        if (isImage) {
            attachmentUri = ProviderUris.Attachment.imageUri;
        } else {
            attachmentUri = ProviderUris.Attachment.uri;
        }

        attachments = ContentQueries.AttachmentRecord.exists(context, attachmentUri, msgId, currentUserId);
        if (attachments != null && !attachments.isEmpty()) {
            String photoGroupId = null;
            HashMap localFileMap = null;

            // Used as a flag: it becomes 1 once the group's type is found to be "5", and after
            // that photo uploads carry the cover option.
            i = 0;
            for (ContentQueries.AttachmentRecord attachmentRecord : attachments) {
                String mediaType;
                FileManager.ProgressListener progressListenerInner = null;
                HashMap<String, String> fileMapOptions = null;

                if (attachmentRecord.getLs() == -1) {
                    if (attachmentUploader == null) {
                        attachmentUploader = FileManager.getInstance(context);
                    }

                    UploadInfo pair = new UploadInfo();

                    pair.setMessageId(msgId);
                    pair.setRowId(fileId);
                    pair.setUserId(currentUserId);
                    pair.setGroupNumber(messageId);
                    pair.setAttachmentId(attachmentRecord.getId());
                    pair.setChatType(groupId);
                    pair.setChatTarget(senderId);
                    pair.setIm(isImage);
                    mediaType = attachmentRecord.getMimeType();
                    pair.setMediaType(mediaType);
                    pair.setReply(callback);

                    boolean isImageOrVideo;
                    // Progress is tracked for image-table uploads and for file or video
                    // attachments; other media types upload with no progress listener.
                    if (!isImage && !"file".equals(mediaType) && !"video".equals(mediaType)) {
                        isImageOrVideo = false;
                    } else {
                        isImageOrVideo = true;
                    }

                    if (isImageOrVideo && sentTimeMap == null) {
                        sentTimeMap = new HashMap<>();
                    }
                    // Runs at most once per call: photoGroupId becomes non-null (empty when the
                    // lookup finds nothing), so later photos skip both queries.
                    if (photoGroupId == null && "photo".equals(mediaType)) {
                        photoGroupId = ContentQueries.BaseRecord.queryType(this.context, MessageManager.getMessagesUri(messageId), msgId, currentUserId);
                        if (photoGroupId == null) {
                            photoGroupId = "";
                        }
                        Uri group2Uri = ProviderUris.Group2.uri;

                        String userType = ContentQueries.GroupInfo2.findType(this.context, group2Uri, messageId, currentUserId);
                        // Any type other than "5", or none, leaves localFileMap null and i at 0.
                        if ("5".equals(userType)){
                            if(localFileMap == null){
                                localFileMap = new HashMap();
                            }

                            localFileMap.put("cover", "1");
                            i = 1;
                        }
                    }
                    if (isImageOrVideo) {
                        progressListenerInner = this;
                    }

                    // Options go only to photos, and only after the cover check has set i;
                    // everything else uploads with null options.
                    if ("photo".equals(mediaType) && i != 0) {
                        fileMapOptions = localFileMap;
                    }

                    // Request id 768 is how onResponse recognises upload results; this object is
                    // the response listener and, when set above, also the progress listener.
                    attachmentUploader.uploadFileWithOptions(attachmentRecord.getLocalUri(), attachmentRecord.getName(),
                            pair, 768, progressListenerInner, this, true, false, fileMapOptions);

                    // The record is marked as soon as its upload starts, not when it finishes, so
                    // a second pass before the response arrives skips it.
                    ContentQueries.AttachmentRecord.updateLsById(this.context, attachmentUri, attachmentRecord.getId(), 1);
                }
            }
            attachments.clear();
            // Any record found, whether uploaded now or earlier, stops the body from being sent in
            // this call; the body is sent later from onResponse.
            FileLogger.logInfo("SendMessageProcess", String.format("checkIfAllAttachmentsSent %s: false", msgId));
            allSent = false;
        } else {
            FileLogger.logInfo("SendMessageProcess", String.format("checkIfAllAttachmentsSent %s: true", msgId));
        }

        return allSent;
    }

    /**
     * Synchronized, so IM sends from pool threads and from onResponse run one at a time; the lock
     * is reentrant, which lets the chain through sendFromUri call back in. When called from
     * sendFromUri, idleTime is the notice row id, publicType its msgId, chatType its ex and
     * callingPackage its cId. A non-null uriQuery is parsed as a Message in JSON and published as
     * is; otherwise the notice's image attachments are uploaded first, and the notice is published
     * once none remain.
     */
    private synchronized void sendIMMessage(long idleTime, String publicType, String chatType, String callingPackage, String userId, String uriQuery, boolean shouldSendNext) {
        Message message = null;
        Uri imUri = null;
        FileLogger.logInfo("SendMessageProcess", "sendIMMessage " + publicType);
        if (isUserIdChanged(userId)) {
            return;
        }

        // If existsBefore reports a matching notice before this row id, nothing is sent in this
        // call.
        if (uriQuery == null || shouldSendNext) {
            imUri = IMManager.getUriForType(chatType, callingPackage);
            Uri singleUri = imUri;
            singleUri = IMManager.appendLimit(singleUri, 1);
            boolean hasMessage = ContentQueries.Notice.existsBefore(context, singleUri, idleTime,
                    callingPackage, userId);
            if (hasMessage) {
                return;
            }
        }

        if(uriQuery != null){
            message = Message.fromJsonString(uriQuery);
            if(message != null){
                if(this.messageSender == null){
                    this.messageSender = IMManager.getInstance(context);
                }
                // Published with idleTime and this object as listener, so the result arrives in
                // onResponse.
                messageSender.publishMessage(message, idleTime, userId, this);
            }
        }else{
            // Passes null as the group number, because the IM path in onResponse uses rowId,
            // chatType and chatTarget instead.
            boolean allAttachmentsSent = uploadPendingAttachments(publicType, idleTime, true, userId,
                    null, chatType, callingPackage, false);
            if(allAttachmentsSent){
                ContentQueries.Notice notice = ContentQueries.Notice.findById(this.context, imUri, idleTime);
                // A notice in state -13 or -12 is built and published. A notice that is missing or
                // in any other state is skipped, and the next notice after this row is tried.
                if (notice != null && (notice.getLs() == -13 || notice.getLs() == -12)){
                    buildAndSendMessage(notice, userId);
                }else {
                    sendFromUri(imUri, idleTime, callingPackage, userId);
                }
            }
        }
    }

    /**
     * Returns true, and logs, when no user name is set or the signed-in user id differs from
     * userId. Every send path checks this first, so work queued for one account does nothing after
     * a switch.
     */
    private boolean isUserIdChanged(String userId){
        boolean userIdChanged = true;
        if (UserInfo.getInstance().getName() == null || !StringUtils.isSameOrEqual(UserInfo.getInstance().getUserId(), userId)) {
            FileLogger.logWarnText("SendMessageProcess", "checkIfUserIdChanged userId not equals.");
        }else {
            userIdChanged = false;
        }
        return userIdChanged;
    }

    /**
     * Rebuilds a Message from a stored notice row and publishes it through IMManager, passing the
     * notice row id as the second argument.
     */
    private void buildAndSendMessage(ContentQueries.Notice notice, String userId){
        Message message = new Message();
        String clientMsgId = notice.getContent();
        if(!StringUtils.isEmpty(clientMsgId)) {
            message.setContent(clientMsgId);
        }

        // Long.parseLong throws NumberFormatException for a null or non-numeric user id, which
        // ends this send before anything is published.
        message.setUserId(Long.valueOf(Long.parseLong(notice.getUserId())));
        message.setUserName(notice.getFun());
        message.setAvatar(notice.getFua());
        message.setCreateTime(notice.getRTime());
        message.setType(notice.getMessageType());
        message.setUuid(notice.getMsgId());
        ((BaseData) message).setStatus(notice.getStatus());

        String parentMsgId = notice.getParentId();
        if(!StringUtils.isEmpty(parentMsgId)) {
            message.setParentId(Long.valueOf(Long.parseLong(parentMsgId)));
        }

        // A notify list that fails to parse as a JSON string array is logged and left out; the
        // message is still sent.
        String notifyUserIds = notice.getNuIds();
        if(!StringUtils.isEmpty(notifyUserIds)) {
            try {
                List<String> notifyUserIdsList = GsonUtil.getGson().fromJson(notifyUserIds,
                        new TypeToken<ArrayList<String>>() {
                        }.getType());
                message.setNotifyUserIds(notifyUserIdsList);
            } catch (Exception e) {
                FileLogger.logError("SendMessageProcess", "sendIMMessagePrivate fromJson notifyUserIds error",e);
            }
        }

        // Attachments are read only when the type column is non-empty; the returned records supply
        // the remote URIs that onResponse stored after each upload.
        String filePath = notice.getType();
        if(!StringUtils.isEmpty(filePath)) {

            ArrayList<ContentQueries.AttachmentRecord> attachments = ContentQueries.AttachmentRecord.
                    updateLsToCanceled(this.context, ProviderUris.Attachment.imageUri, notice.getMsgId(), userId);

            if(attachments != null && !attachments.isEmpty()) {
                Media media;
                ArrayList<Media> mediaList = new ArrayList<Media>();
                for(ContentQueries.AttachmentRecord attachment : attachments){
                    media = new Media();
                    media.setType(attachment.getLUri());
                    media.setUrl(attachment.getRemoteUri());
                    media.setName(attachment.getName());
                    media.setSize(attachment.getSize());
                    media.setRemark(attachment.getRemark());
                    mediaList.add(media);
                }

                message.setMediaList(mediaList);
                attachments.clear();
            }
        }

        // For chat type "1008" the cId column is sent as the group number and no numeric group id
        // is set. All other types parse cId as a long.
        if("1008".equals(notice.getEx())) {
            message.setGroupNumber(notice.getCId());
        }else {
            String publishType = notice.getGno();
            message.setGroupNumber(publishType);

            String groupId = notice.getCId();
            message.setGroupId(String.valueOf(Long.parseLong(groupId)));
        }

        // Once a group number is set, the sender name and avatar are cleared before publishing.
        String description = message.getGroupNumber();
        if(!StringUtils.isEmpty(description)) {
            message.setUserName((String) null);
            message.setAvatar((String) null);
        }

        if (this.messageSender == null) {
            this.messageSender = IMManager.getInstance(context);
        }
        this.messageSender.publishMessage(message, notice.getId(), userId, this);
    }

    /**
     * Advances the IM queue: loads the next notice after the given row id for this target and user
     * and runs sendIMMessage on it with shouldSendNext true. When no notice is found, the chain
     * stops.
     */
    private void sendFromUri(Uri uri, long idleTime, String callingPackage, String userId) {
        ContentQueries.Notice notice = ContentQueries.Notice.findNextAfter(context, uri, idleTime, callingPackage, userId);
        if(notice != null) {
            sendIMMessage(notice.getId(), notice.getMsgId(), notice.getEx(), notice.getCId(), userId, null, true);
        }
    }

    /**
     * Queues a read-receipt pass only while an MQTT manager is set and connected; otherwise
     * nothing happens. The pool thread checks the connection again, since it can drop while the
     * task waits.
     */
    public void queueReadReceipts(String userId) {
        if (mqttManager != null) {
            if(!mqttManager.isConnected()){
                return;
            }
            executor.execute(new ReadReceiptTask(userId));
        }
    }

    /**
     * Collects the user's relation rows with st 1 and type 1, 2 or 3003, groups them into batches,
     * and publishes one type 1000 message per batch on the sys/readed topic. Each message's
     * content is the comma-separated msgIds of its batch.
     */
    private void sendReadReceipts(String userId){
        ArrayList<String> idsList;
        if(isUserIdChanged(userId) || mqttManager == null || !mqttManager.isConnected()){
            return;
        }

        ArrayList<Message> messages = null;
        Cursor cursor = null;
        ArrayList<ArrayList<String>> idGroups = null;

        ContentResolver contentResolver = context.getContentResolver();

        int i = 0;
        StringBuilder sb;
        Message message;
        try {
            // Sorting by type, then et, then e1 keeps rows with the same batch key together and
            // places equal e1 values side by side, which the duplicate check below relies on.
            cursor = contentResolver.query(ProviderUris.UserRelation.uri, projection,
                    "userId=? AND st=? AND type IN (?,?,?)",
                    new String[]{userId, String.valueOf(1), "1", "2", "3003"},"type ASC,et ASC,e1 ASC");
            if (cursor != null && cursor.getCount() > 0) {
                messages = new ArrayList<>();
                idGroups = new ArrayList<>();
                message = null;

                String currentType = null;
                String lastE1 = null;
                StringBuilder messageIds = null;
                ArrayList<String> idsList2 = null;
                while (cursor.moveToNext()) {
                    String rowType = cursor.getString(1);
                    boolean isSpecialType = "3003".equals(rowType);
                    // For type 3003, the et column becomes the batch key; when et is null, the key
                    // stays "3003".
                    if (isSpecialType &&
                            (rowType = cursor.getString(3)) == null) {
                        rowType =  cursor.getString(1);
                    }

                    if (!("1".equals(rowType)) && !("2".equals(rowType)) && !isSpecialType) {
                        rowType = "";
                    }

                    // Start a new batch when the type changes or 800 ids have been collected.
                    boolean isRelationNameChanged = !rowType.equals(currentType);
                    boolean isMessageCountReach = i >= 800;
                    if (isRelationNameChanged || isMessageCountReach) {
                        // Closes the previous batch: drops the trailing comma from its e1 list and
                        // stores the list as that message's extension.
                        if (messageIds != null && messageIds.length() > 0) {
                            messageIds.deleteCharAt(messageIds.length() - 1);
                            message.setExtension(messageIds.toString());
                        }
                        message = new Message();
                        if (!"".equals(rowType)) message.setSubType(rowType);
                        messages.add(message);

                        idsList2 = new ArrayList<>();
                        idGroups.add(idsList2);
                        if (isMessageCountReach) {
                            currentType = null;
                        } else {
                            currentType = rowType;
                        }
                        // Only batches opened by a 3003 row collect e1 values; for other batches
                        // messageIds is null and no extension is set.
                        if (isSpecialType) {
                            messageIds = new StringBuilder();
                            lastE1 = null;
                        } else {
                            messageIds = null;
                        }
                        i = 0;
                    }

                    idsList = idsList2;
                    idsList.add(cursor.getString(0));
                    if (isSpecialType) {
                        String e1 = cursor.getString(2);
                        // Empty e1 values are skipped. Because rows are sorted by e1 within a key,
                        // comparing with the last value added is enough to drop repeats: e1 values
                        // a, a, b give the extension "a,b".
                        if (!StringUtils.isEmpty(e1) && !e1.equals(lastE1)) {
                            if (messageIds != null) {
                                messageIds.append(e1).append(',');
                                lastE1 = e1;
                            }
                        }
                    }
                    i += 1;
                }

                // The last batch has no following row to close it, so its extension is finished
                // here.
                if (messageIds != null && messageIds.length() > 0) {
                    messageIds.deleteCharAt(messageIds.length() - 1);
                    message.setExtension(messageIds.toString());
                }
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
        if (messages == null || messages.isEmpty()) {
            return;
        }

        int messageNum = messages.size();
        for (i = 0; i < messageNum; i++) {
            // Stops publishing part way through if the signed-in user changes during the loop.
            if (isUserIdChanged(userId)) {
                break;
            }
            message = messages.get(i);
            message.setType("1000");
            Utility.fillMessageSender(message);

            message.setUuid(MessageManager.newUuid());
            idsList = idGroups.get(i);

            sb = new StringBuilder();
            for (String item : idsList) {
                sb.append(item).append(',');
            }

            // Every batch holds at least one id, because a batch is opened in the same step that
            // adds its first row, so this always removes a trailing comma: ids 11 and 12 become
            // "11,12".
            sb.deleteCharAt(sb.length() - 1);
            message.setContent(sb.toString());
            SendMessageProcess.ReadReceiptPayload payload = new SendMessageProcess.ReadReceiptPayload();
            payload.setMessage(message);
            payload.setUserIds(idsList);
            // The payload, holding the batch's message and ids, is handed to publish along with
            // the JSON bytes; completion is reported back to this object.
            mqttManager.publish("sys/readed", message.toJsonString().getBytes(), message.getUuid(), payload, this);
        }

        messages.clear();
        if (idGroups != null) {
            idGroups.clear();
        }
    }

    /**
     * Queues a group message send; uriQuery is the group number used to locate the message and
     * member tables.
     */
    public void queueMessage(String publicType, String uriQuery, String userId) {
        executor.execute(new SendTextTask(publicType, uriQuery, userId, false));
    }
    /**
     * Uploads pending attachments first. The body is built and published only when the attachment
     * query for publicType returns nothing; otherwise onResponse calls back here after each
     * successful upload.
     */
    private void sendMessage(String publicType, String uriQuery, String userId) {
        boolean allAttachmentsSent = true;
        FileLogger.logInfo("SendMessageProcess", "sendMessage " + publicType);
        if (isUserIdChanged(userId)) {
            return;
        }

        allAttachmentsSent = uploadPendingAttachments(publicType, 0, false, userId, uriQuery,
                null, null, false);
        if(allAttachmentsSent){
            sendMessageBody(publicType, uriQuery, userId);
        }
    }

    /**
     * With a non-null userId, that argument is parsed as a Message in JSON and published directly,
     * with callingPackage in the position where the other paths pass the user id. Otherwise a
     * normal message send is queued, with groupNumber as the group number and callingPackage as
     * the user id.
     */
    public void resendMessage(String publicType, String groupNumber, String callingPackage, String userId) {
        if(userId != null){
            Message message = Message.fromJsonString(userId);
            messageDispatcher.publishMessage(message, callingPackage, this);
        }else{
            executor.execute(new SendTextTask(publicType, groupNumber, callingPackage, false));
        }
    }

    /**
     * Queues a reply send; uriQuery is the group number used to locate the reply table.
     */
    public void queueReply(String publicType, String uriQuery, String userId) {
        executor.execute(new SendTextTask(publicType, uriQuery, userId, true));
    }

    /**
     * Follows the same two-phase flow as sendMessage, but the uploads carry the reply flag, so
     * onResponse checks the reply table and calls back here.
     */
    private void sendReply(String publicType, String uriQuery, String userId) {
        boolean allAttachmentsSent = true;
        FileLogger.logInfo("SendMessageProcess", "sendReply " + publicType);
        if (isUserIdChanged(userId)) {
            return;
        }

        allAttachmentsSent = uploadPendingAttachments(publicType, 0, false, userId, uriQuery,
                null, null, true);

        if(allAttachmentsSent){
            sendReplyBody(publicType, uriQuery, userId);
        }
    }

    /**
     * Builds the full Message from the stored row and its side tables, then publishes it through
     * MessageManager. Nothing is sent when findEntity returns null. Attachments, locations,
     * praises and time ranges are each read, copied into the message, then cleared.
     */
    private void sendMessageBody(String publicType, String groupNumber, String userId) {
        ContentQueries.BaseRecord baseRecord = ContentQueries.BaseRecord.findEntity(this.context,
                MessageManager.getMessagesUri(groupNumber), publicType, userId);
        if(baseRecord != null) {
            ArrayList<ContentQueries.AttachmentRecord> attachments = ContentQueries.AttachmentRecord.
                    updateLsToCanceled(this.context, ProviderUris.Attachment.uri, publicType, userId);

            Message message = new Message();
            String type = baseRecord.getType();
            message.setGroupNumber(baseRecord.getGroupNumber());
            message.setUuid(baseRecord.getUuid());
            // Long.parseLong throws for a null or non-numeric user id, and the same holds for the
            // parent, relation and praise ids below.
            message.setUserId(Long.valueOf(Long.parseLong(baseRecord.getUserId())));
            // The sender name and avatar are sent only for special service codes.
            if (Utility.isSpecialServiceCode(type)) {
                message.setUserName(baseRecord.getUserName());
                message.setAvatar(baseRecord.getAvatar());
            }
            message.setCreateTime(baseRecord.getCTime());
            message.setType(type);
            message.setExtension(baseRecord.getExtension());
            message.setSource(baseRecord.getSource());
            message.setSubType(baseRecord.getSubType());
            String parentMsgId = baseRecord.getParentId();
            if(!StringUtils.isEmpty(parentMsgId)) {
                message.setParentId(Long.valueOf(Long.parseLong(parentMsgId)));
            }
            if (baseRecord.getRelationId() != null) {
                message.setRelationId(Long.valueOf(Long.parseLong(baseRecord.getRelationId())));
            }
            String reply = baseRecord.getReplyFlag();
            if(!StringUtils.isEmpty(reply)) {
                message.setReplyFlag(Integer.valueOf(baseRecord.getReplyFlag()));
            }
            message.setPublishTime(baseRecord.getPublishTime());
            String notifyUserIds = baseRecord.getNotifyUserIds();
            if(!StringUtils.isEmpty(notifyUserIds)) {
                try {
                    List<String> notifyUserIdsList = GsonUtil.getGson().fromJson(notifyUserIds,
                            new TypeToken<ArrayList<String>>() {}.getType());
                    message.setNotifyUserIds(notifyUserIdsList);
                } catch (Exception e) {
                    FileLogger.logError("SendMessageProcess", "sendMessageBody fromJson notifyUserIds error",e);
                }
            }

            String tags = baseRecord.getTags();
            if(!StringUtils.isEmpty(tags)) {
                try {
                    List<String> tagsList = GsonUtil.getGson().fromJson(tags,
                            new TypeToken<ArrayList<String>>() {}.getType());
                    message.setTags(tagsList);
                } catch (Exception e) {
                    FileLogger.logError("SendMessageProcess", "sendMessageBody fromJson tags error",e);
                }
            }

            String isPrivate = baseRecord.getIsPrivate();
            if(!StringUtils.isEmpty(isPrivate)) {
                message.setIsPrivate(isPrivate);
            }

            int doubleRefer = baseRecord.getDoubleRefer();
            // The flag is written only when it differs from ENABLED, so the default leaves the
            // field unset.
            if(doubleRefer != Constants.EnableFlag.ENABLED) {
                message.setDoubleRefer(Integer.valueOf(doubleRefer));
            }

            message.setAnonymous(baseRecord.getAnonymous());

            Media media;
            HashMap<String, String> filePathMap = null;
            if (attachments != null && !attachments.isEmpty()) {
                ArrayList<Media> mediaList = new ArrayList<>();
                for (ContentQueries.AttachmentRecord attachment : attachments) {
                    media = new Media();
                    String infoType = attachment.getMimeType();
                    media.setType(infoType);
                    media.setUrl(attachment.getRemoteUri());
                    media.setName(attachment.getName());
                    media.setSize(attachment.getSize());
                    media.setRemark(attachment.getRemark());
                    media.setExtension(attachment.getExtension());
                    long time = attachment.getDuration();
                    if (time > 0) {
                        media.setDuration(Long.valueOf(time));
                    }
                    mediaList.add(media);
                    // Only photos go into the map, keyed by local URI, so only photo tags in the
                    // content can be rewritten.
                    if ("photo".equals(infoType)) {
                        if (filePathMap == null) {
                            filePathMap = new HashMap<>();
                        }
                        filePathMap.put(attachment.getLocalUri(), attachment.getRemoteUri());
                    }

                }
                message.setMediaList(mediaList);
                attachments.clear();
            }

            // Replace local image tags in the content with their uploaded counterparts.
            String content = baseRecord.getContent();
            // The rebuilt text is the text before the first match, then a tag built from the
            // remote URI for each match whose stripped local path is in the map, then the text
            // between matches, and finally the text after the last match. A match with no remote
            // URI is dropped. For content A, tag t1, B with t1 mapped to R1, the result is A, then
            // formatImageTag(R1), then B.
            if (content != null && content.length() > 0) {
                Matcher matcher = BorderedImageSpan.localImageMatcher((CharSequence) content);
                boolean found = matcher.find();
                if (found) {
                    StringBuilder sb = new StringBuilder();
                    String tag;
                    int start = 0;
                    while (found) {
                        tag = matcher.group();

                        if (start == 0) {
                            sb.append(content.substring(0, matcher.start()));
                        } else {
                            sb.append(content.substring(start, matcher.start()));
                        }
                        start = matcher.end();

                        tag = BorderedImageSpan.stripLocalImagePrefix(tag);

                        if (filePathMap != null && filePathMap.containsKey(tag)) {
                            sb.append(BorderedImageSpan.formatImageTag(filePathMap.get(tag)));
                        }

                        found = matcher.find();
                    }
                    // When the last match ends exactly at the end of the content, there is no tail
                    // to append.
                    if (start > 0 && start != content.length()) {
                        sb.append(content.substring(start));
                    }
                    content = sb.toString();
                }
            }
            message.setContent(content);
            if (filePathMap != null) {
                filePathMap.clear();
            }
            ArrayList<ContentQueries.LocationRecord> personInfos = ContentQueries.LocationRecord.queryList(this.context, userId, publicType);
            if(personInfos != null && !personInfos.isEmpty()) {
                ArrayList<Position> positions = new ArrayList<>();
                Position position;
                for(ContentQueries.LocationRecord personInfo : personInfos){
                    position = new Position();
                    position.setName(personInfo.getName());
                    position.setLatitude(personInfo.getLat());
                    position.setLongitude(personInfo.getLon());

                    String time = personInfo.getCTime();
                    if (!StringUtils.isEmpty(time)) {
                        position.setCreateTime(time);
                    }
                    positions.add(position);
                }
                message.setPositions(positions);
                personInfos.clear();
            }

            // Praises are gathered only when the type is non-empty.
            if (!StringUtils.isEmpty(type)){
                ArrayList<ContentQueries.MsgMemberRecord> msgMemberRecords = ContentQueries.MsgMemberRecord.queryByMsg(MessageManager.getMemberUri(groupNumber), this.context, publicType, userId);
                if(msgMemberRecords != null && !msgMemberRecords.isEmpty()) {
                    ArrayList<Praise> praises = new ArrayList<>();
                    Praise praise;
                    for(ContentQueries.MsgMemberRecord msgMemberRecord : msgMemberRecords){
                        praise = new Praise();
                        praises.add(praise);
                        praise.setUserId(Long.valueOf(Long.parseLong(msgMemberRecord.getUserId())));
                        praise.setUserName(msgMemberRecord.getUserName());
                        praise.setAvatar(msgMemberRecord.getAvatar());
                        praise.setRemark(msgMemberRecord.getRemark());
                        praise.setCreateTime(msgMemberRecord.getCreateTime());
                        praise.setModifyTime(msgMemberRecord.getModifyTime());
                        praise.setExtension(msgMemberRecord.extra);
                    }
                    message.setPraises(praises);
                    msgMemberRecords.clear();
                }
            }

            ArrayList<ContentQueries.TimeRecord> timeRecords = ContentQueries.TimeRecord.queryList(this.context, userId, publicType);
            if(timeRecords != null && !timeRecords.isEmpty()) {
                List<MsgTime> msgTimes = new ArrayList<>();
                MsgTime msgTime;
                for(ContentQueries.TimeRecord timeRecord : timeRecords){
                    msgTime = new MsgTime();
                    msgTimes.add(msgTime);
                    msgTime.setStartTime(timeRecord.getStartTime());
                    msgTime.setEndTime(timeRecord.getEndTime());
                }
                message.setMsgTimes(msgTimes);
                timeRecords.clear();
            }
            message.setBeginTime(baseRecord.getBeginTime());
            message.setEndTime(baseRecord.getEndTime());
            // An extra that parses is re-serialized with its flag set to "1"; one that does not
            // parse is left out.
            String extra = baseRecord.getExtra();
            if(!StringUtils.isEmpty(extra)) {
                MessageExtra messageExtra =MessageExtra.fromJsonString(extra);
                if(messageExtra != null){
                    messageExtra.setFlag("1");
                    message.setExtra(messageExtra.toJsonString());
                }
            }
            String objectJson = baseRecord.getObjectJson();
            if(!StringUtils.isEmpty(objectJson)) {
                message.setObjectJson(objectJson);
            }
            // Published with this object as listener, so the outcome comes back to onResponse.
            this.messageDispatcher.publishMessage(message, userId, this);
        }
    }

    /**
     * Builds a Reply from the row returned by updateLsToCanceled and sends it through
     * MessageManager; when that call returns null, nothing is sent.
     */
    private void sendReplyBody(String publicType, String groupNumber, String userId) {
        ContentQueries.NoticeRecord record = ContentQueries.NoticeRecord.updateLsToCanceled(this.context,
                MessageManager.getReplyUri(groupNumber), publicType, userId);
        if(record != null) {
            ArrayList<ContentQueries.AttachmentRecord> attachments = ContentQueries.AttachmentRecord.
                    updateLsToCanceled(this.context, ProviderUris.Attachment.uri, publicType, userId);

            Reply reply = new Reply();
            reply.setContent(record.getContent());
            reply.setUuid(record.getRId());
            reply.setUserId(Long.valueOf(Long.parseLong(record.getUserId())));
            reply.setUserName(record.getFun());
            reply.setAvatar(record.getFua());
            reply.setGroupNumber(groupNumber);

            String parentMsgId = record.getMId();
            if(!StringUtils.isEmpty(parentMsgId)) {
                reply.setMsgId(Long.valueOf(Long.parseLong(parentMsgId)));
            }

            // The reply's create time is sent as a string.
            reply.setCreateTime(String.valueOf(record.getCTime()));

            // The target user fields are set together, and only when a target user id is stored;
            // parseLong throws on a non-numeric value.
            String replyObjectId = record.getTuId();
            if(!StringUtils.isEmpty(replyObjectId)) {
                reply.setReplyUserId(Long.valueOf(Long.parseLong(replyObjectId)));
                reply.setReplyUserName(record.getTuName());
                reply.setReplyAvatar(record.getTuAvatar());
            }

            // A notify list that fails to parse is logged and left out; the reply is still sent.
            String notifyUserIds = record.getNuIds();
            if(!StringUtils.isEmpty(notifyUserIds)) {
                try {
                    List<String> notifyUserIdsList = GsonUtil.getGson().fromJson(notifyUserIds,
                            new TypeToken<ArrayList<String>>() {}.getType());
                    reply.setNotifyUserIds(notifyUserIdsList);
                } catch (Exception e) {
                    FileLogger.logError("SendMessageProcess", "sendReplyBody fromJson notifyUserIds error", e);
                }
            }

            if(attachments != null && !attachments.isEmpty()) {
                Media media;
                ArrayList<Media> mediaList = new ArrayList<Media>();
                for(ContentQueries.AttachmentRecord attachment : attachments){
                    media = new Media();
                    media.setType(attachment.getLUri());
                    media.setUrl(attachment.getRemoteUri());
                    media.setName(attachment.getName());
                    media.setSize(attachment.getSize());
                    media.setRemark(attachment.getRemark());
                    long time = attachment.getDuration();
                    if (time > 0) {
                        media.setDuration(Long.valueOf(time));
                    }
                    mediaList.add(media);
                }

                reply.setMediaList(mediaList);
                attachments.clear();
            }

            this.messageDispatcher.sendReply(reply, userId, this);
        }
    }

    /**
     * Synchronized with sendIMMessage, so an upload result and an IM send never run at the same
     * time. Request 768 is an attachment upload started in uploadPendingAttachments, and request
     * 2304 carries an IMManager.RequestPayload; other ids are ignored.
     */
    @Override
    public synchronized void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 768: {
                FileResp fileResp = (FileResp) response.getData();
                FileManager.UploadParams params = (FileManager.UploadParams) request.getData();
                UploadInfo pair = (UploadInfo) params.getExtraData();
                boolean isImage = pair.isIm();
                Uri uri;
                if (isImage) {
                    uri = ProviderUris.Attachment.imageUri;
                    // Progress entries are removed only for image-table uploads; uploads from the
                    // general table keep their last value in the map.
                    if (sentTimeMap != null) {
                        sentTimeMap.remove(pair.getAttachmentId());
                    }
                } else {
                    uri = ProviderUris.Attachment.uri;
                }

                String messageId = pair.getMessageId();
                String userId = pair.getUserId();

                // Success requires code 1 and the uploaded file's id, its remote URI. Every other
                // outcome falls through to the failure handling after the if-block.
                if (fileResp != null && fileResp.getCode() == 1) {
                    FileResp.FileInfo pAttach = fileResp.getFile();
                    if (pAttach != null) {
                        if (pAttach.getId() != null) {
                            String summary = pAttach.getRemark();

                            // Stores the server file id as the remote URI and sets ls to 100. The
                            // record is matched by the uploaded file path, message id and user.
                            ContentValues values = new ContentValues(3);
                            values.put("rUri", pAttach.getId());
                            values.put("ls", Integer.valueOf(100));
                            if (!StringUtils.isEmpty(summary)) {
                                values.put("rm", summary);
                            }
                            ContentQueries.AttachmentRecord.updateByLUri(context, uri, params.getFilePath(), values, messageId, userId);

                            // For messages and replies, the send is retried only while the parent
                            // is still in state -12 or -13. sendMessage and sendReply run on this
                            // thread and send the body once the attachment query for that parent
                            // is empty.
                            if (!isImage) {
                                String groupId = pair.getGroupNumber();
                                if (pair.isReply()) {
                                    int status = ContentQueries.NoticeRecord.exists(context,
                                            MessageManager.getReplyUri(groupId), messageId, userId);
                                    if (status == -12 || status == -13) {
                                        sendReply(messageId, groupId, userId);
                                    }
                                } else {
                                    int status = -1;
                                    Uri uri2 = MessageManager.getMessagesUri(groupId);
                                    status = ContentQueries.BaseRecord.queryLs(context, uri2, messageId, userId);
                                    if (status == -12 || status == -13) {
                                        sendMessage(messageId, groupId, userId);
                                    }
                                }
                                break;
                            } else {
                                // For IM, the notice is re-run with shouldSendNext true, which
                                // either waits on remaining attachments or publishes the notice.
                                sendIMMessage(pair.getRowId(), messageId, pair.getChatType(), pair.getChatTarget(), userId, null, true);
                                break;
                            }
                        }
                    }
                }

                // Reached for a null response, a code other than 1, or a missing file or file id.
                FileLogger.logWarnText("SendMessageProcess", "upload failed " + messageId);

                // The attachment is marked canceled. A failed reply is marked deleted, and a
                // failed message has its pending status updated. A failed IM notice is reset, and
                // the queue moves on to the next notice after it.
                ContentQueries.AttachmentRecord.markCanceled2(context, uri, pair.getAttachmentId());
                if (!isImage) {
                    if (pair.isReply()) {
                        ContentQueries.NoticeRecord.markDeleted(context,
                                MessageManager.getReplyUri(pair.getGroupNumber()), messageId, userId, true);
                    } else {
                        ContentQueries.BaseRecord.updatePendingListStatus(context,
                                MessageManager.getMessagesUri(pair.getGroupNumber()), messageId, userId);
                    }
                } else {
                    String groupId = pair.getChatType();
                    String senderId = pair.getChatTarget();
                    Uri imUri = IMManager.getUriForType(groupId, senderId);

                    ContentQueries.Notice.resetLs(context, imUri, messageId, userId);
                    if (!isUserIdChanged(userId)) {
                        sendFromUri(imUri, pair.getRowId(), senderId, userId);
                    }
                }
                break;
            }
            case 2304: {
                IMManager.RequestPayload payload = (IMManager.RequestPayload) request.getData();
                String userId = payload.getUserId();
                // Results for a user who is no longer signed in are dropped without a broadcast.
                if (isUserIdChanged(userId)) {
                    return;
                }
                Message message = payload.getMessage();
                // Receivers registered through registerReceiver get the published message's uuid
                // under ref_id.
                Intent intent = new Intent("cn.soldalix.yjl.ly.action.SEND_MESSAGE_RESPONSE");
                intent.putExtra("ref_id", message.getUuid());

                Utility.sendBroadcastIntent(context, intent);

                long idID = payload.getTimestamp();
                // A timestamp of 1 or more continues the IM queue after that row. The target is
                // the group number for type 1008 and the group id otherwise, matching where
                // buildAndSendMessage placed cId.
                if (idID >= 1) {
                    String msgType = message.getType();
                    String groupIdorUser = message.getGroupNumber();
                    String target;
                    if ("1008".equals(msgType)) {
                        target = groupIdorUser;
                    }else {
                        target = String.valueOf(message.getGroupId());
                    }
                    Uri imUri = IMManager.getUriForType(msgType, groupIdorUser);
                    sendFromUri(imUri, idID, target, userId);
                }
                break;
            }
        }
    }

    /**
     * Returns the last progress recorded by onProgress for this attachment id, or 0 when none is
     * recorded or no upload has yet created the map.
     */
    public long getSentTime(long idleTime) {
        long result = 0;
        HashMap<Long, Long> times = sentTimeMap;
        if(times != null) {
            Long t = times.get(idleTime);
            if(t != null) {
                result = t;
            }
        }
        return result;
    }

    /**
     * Receivers registered here get the SEND_MESSAGE_RESPONSE broadcast sent from onResponse; each
     * must later be passed to unregisterReceiver with the same context.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter("cn.soldalix.yjl.ly.action.SEND_MESSAGE_RESPONSE");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Android throws IllegalArgumentException when the receiver is not registered with this
     * context.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver){
        context.unregisterReceiver(receiver);
    }

    /**
     * Travels with each upload as its extra data and comes back in onProgress and onResponse,
     * telling them which table, parent and chat the attachment belongs to.
     */
    private class UploadInfo{
        private String messageId;
        /**
         * Row id of the IM notice; 0 for message and reply uploads.
         */
        private long rowId;
        private String userId;
        /**
         * Group number for message and reply uploads; null on the IM path.
         */
        private String groupNumber;
        private long attachmentId;
        /**
         * True on the IM path, which selects the image attachment table.
         */
        private boolean im;
        /**
         * On the IM path, the chatType given to sendIMMessage; together with chatTarget it
         * rebuilds the notice URI after an upload.
         */
        private String chatType;
        private String chatTarget;
        private String mediaType;
        /**
         * True when the parent is a reply, so onResponse checks and updates the reply table.
         */
        private boolean reply;

        public String getMessageId() {
            return messageId;
        }

        public void setRowId(long rowId) {
            this.rowId = rowId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setIm(boolean im) {
            this.im = im;
        }

        public long getRowId() {
            return rowId;
        }

        public void setAttachmentId(long attachmentId) {
            this.attachmentId = attachmentId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setReply(boolean reply) {
            this.reply = reply;
        }

        public String getUserId() {
            return userId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setChatType(String chatType) {
            this.chatType = chatType;
        }

        public long getAttachmentId() {
            return attachmentId;
        }

        public void setChatTarget(String chatTarget) {
            this.chatTarget = chatTarget;
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }

        public boolean isIm() {
            return im;
        }

        public String getChatType() {
            return chatType;
        }

        public String getChatTarget() {
            return chatTarget;
        }

        public String getMediaType() {
            return mediaType;
        }

        public boolean isReply() {
            return reply;
        }
    }

    /**
     * Handed to MqttManager.publish with each read-receipt message, pairing it with the relation
     * ids it acknowledges.
     */
    private class ReadReceiptPayload{
        private Message message;
        private ArrayList<String> userIds;

        public void setMessage(Message message){
            this.message = message;
        }
        public void setUserIds(ArrayList<String> idsList){
            this.userIds = idsList;
        }
    }

    /**
     * Carries sendIMMessage's arguments onto a pool thread.
     */
    private class SendMessageTask implements Runnable {
        private long idleTime;
        private String publicType;
        private String chatType;
        private String callingPackage;
        private String userId;
        private String uriQuery;
        private boolean shouldSendNext;

        public SendMessageTask(long idleTime, String publicType, String chatType, String callingPackage,
                               String userId, String uriQuery, boolean shouldSendNext) {
            this.idleTime = idleTime;
            this.publicType = publicType;
            this.chatType = chatType;
            this.callingPackage = callingPackage;
            this.userId = userId;
            this.uriQuery = uriQuery;
            this.shouldSendNext = shouldSendNext;
        }

        @Override
        public void run() {
            sendIMMessage(idleTime, publicType, chatType, callingPackage, userId, uriQuery, shouldSendNext);
        }
    }

    /**
     * Runs sendReply or sendMessage on a pool thread, chosen by isReply.
     */
    private class SendTextTask implements Runnable {
        private String messageId;
        /**
         * Passed on as the group number.
         */
        private String groupIdorUser;
        private String userId;
        private boolean isReply;

        public SendTextTask(String messageId, String groupIdorUser, String userId, boolean isReply) {
            this.messageId = messageId;
            this.groupIdorUser = groupIdorUser;
            this.userId = userId;
            this.isReply = isReply;
        }

        @Override
        public void run() {
            if (isReply) {
                sendReply(messageId, groupIdorUser, userId);
            } else {
                sendMessage(messageId, groupIdorUser, userId);
            }
        }
    }

    /**
     * Runs sendReadReceipts on a pool thread, where the connection and user checks are repeated.
     */
    private class ReadReceiptTask implements Runnable {
        private String userId;

        public ReadReceiptTask(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            sendReadReceipts(userId);
        }
    }
}
