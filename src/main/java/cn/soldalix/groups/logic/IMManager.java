/*
 * Keeps the local instant-message store in step with the server. Messages, their attachments and
 * per-conversation session rows are written to the app's content provider, and each writing method
 * sends its work as one applyBatch call to the authority cn.soldalix.yjl.ly. Server lists go
 * through saveMessages, which first looks up which ids already exist and then queues inserts,
 * updates or deletes. fillMessageEntity, fillReadRecord and saveAttachments turn each Message and
 * Media into row values. Locally composed messages are stored by saveLocalMessage before
 * publishMessage sends them, and onResponse merges the server's reply into the same tables, while
 * the nested query classes read those tables back.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.Constants.ToggleState;
import cn.soldalix.groups.logic.api.IMServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.content.ContentQueries.MessageState;
import cn.soldalix.groups.logic.content.ContentQueries.Notice;
import cn.soldalix.groups.logic.content.ContentQueries.Attachment;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ReverseCursor;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM消息管理类
 */
public class IMManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * The single shared manager, created lazily by getInstance. The constructor is private, so
     * every caller goes through that method.
     */
    private static IMManager instance;
    /**
     * Retrofit service created on first use by getIMServer. Because the field is static, it is
     * shared by every caller of the singleton.
     */
    private static IMServer imServer;
    /**
     * Context that getEngineProxy hands to the engine. getInstance overwrites it on every call
     * with whatever context that caller passed, so the most recent caller's context is the one in
     * use.
     */
    private static Context appContext;

    /**
     * The base class and appContext both get the application context rather than the caller's, so
     * the long-lived singleton does not hold on to a short-lived component.
     */
    private IMManager(Context context) {
        super(context.getApplicationContext());
        appContext = context.getApplicationContext();
    }

    /**
     * Appends one path segment of the form limit/N, so a limit of 20 adds limit/20 to the URI
     * path. queryMessages uses this for its newest-N query and then reverses the rows it gets
     * back.
     */
    public static Uri appendLimit(Uri uri, int limit) {
        return Uri.withAppendedPath(uri, String.format("limit/%d", limit));
    }

    /**
     * 根据消息类型获取 imMsg 的 Uri
     */
    public static Uri getUriForType(String type, String msgId) {
        if ("1008".equals(type)) {
            return getMessageUri(msgId);
        } else if ("1038".equals(type)) {
            return ProviderUris.InstantMessage.mbUri;
        } else if ("1022".equals(type)) {
            return ProviderUris.InstantMessage.liveUri;
        }
        return ProviderUris.InstantMessage.uri;
    }

    /**
     * Double-checked locking. The outer null test avoids taking the class lock once the instance
     * exists, and the inner test stops two racing first callers from each building one. appContext
     * is reassigned before either test, so it changes even when the instance already exists.
     */
    public static IMManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Looks for the oldest audio message after minRTime in conversation cId that has an attachment
     * row and was not sent by userId. That row is returned only while it is still unread (IMMsg.ls
     * -10). Because the sort string ends in LIMIT 1, only that single oldest row is examined, so
     * if it is already read the result is null. The cursor indexes used below follow the
     * projection order: 0 is msgId, 1 is the message ls, 2 is rTime and 3 to 6 are attachment
     * columns.
     */
    public static AttachmentRecord findPendingAudio(Context context, Uri imMsgUri,
                                                    String cId, long minRTime, String userId) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{
                "IMMsg.msgId",
                "IMMsg.ls",
                "IMMsg.rTime",
                "Attachment.lUri",
                "Attachment.rUri",
                "Attachment.aId",
                "Attachment.ls"
        };
        Cursor cursor = null;
        try {
            //查询audio类型的数据
            String selection = "IMMsg.cId=? AND IMMsg.rTime>? AND IMMsg.type=? AND IMMsg.fuId!=? AND Attachment.msgId IS NOT NULL AND IMMsg.userId=?";
            // Five placeholders take five values. userId fills both the fuId!= test, which leaves
            // out the user's own messages, and the owner filter at the end.
            String[] args = new String[]{cId, String.valueOf(minRTime), "audio", userId, userId};
            // The sort string also carries LIMIT 1; _id orders messages that share the same rTime.
            String sortOrder = "IMMsg.rTime ASC,IMMsg._id ASC LIMIT 1";
            cursor = resolver.query(imMsgUri, projection, selection, args, sortOrder);
            if (ContentQueries.moveToFirstSafely(cursor)) {
                int ls = cursor.getInt(1);
                // -10 is the value fillMessageEntity and saveMessages give to messages from other
                // people, and markMessageListRead changes it to -11. Audio is left out of that
                // change, so unread audio rows keep -10 and this check still matches them.
                if (ls == -10) {
                    AttachmentRecord entity = new AttachmentRecord();
                    entity.setMsgId(cursor.getString(0));
                    entity.setRTime(cursor.getLong(2));
                    entity.setLUri(cursor.getString(3));
                    entity.setRUri(cursor.getString(4));
                    entity.setAId(cursor.getString(5));
                    entity.setLs(cursor.getInt(6));
                    return entity;
                }
            }
            return null;
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * 创建消息表的别名
     *
     * @param cId 聊天消息所属的会话 Id
     * @return IMMsg 加上 cId 的最后两位
     */
    public static String buildIMMsgAlias(String cId) {
        String alias = null;
        // Worked examples: " 12345 " is trimmed to "12345" and yields IMMsg45, "7" yields IMMsg7,
        // and null, "" or all-blank input yields null.
        if (cId != null) {
            cId = cId.trim();
            if (cId.length() < 1) {
                return null;
            }

            // A one-character id has no last two characters, so the whole id is appended.
            if (cId.length() < 2) {
                alias = String.format("%1$s%2$s", "IMMsg", cId);
            } else {
                alias = String.format("%1$s%2$s", "IMMsg", cId.substring(cId.length() - 2));
            }
        }
        return alias;
    }

    /**
     * Listens for the same action string that sendVideoChatStatus broadcasts. Every registration
     * must later be paired with unregisterVideoChatReceiver on the same context.
     */
    public static void registerVideoChatReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter("cn.soldalix.yjl.ly.action.VIDEO_CHAT_STATUS_CHANGED"));
    }

    //将消息中媒体信息的存储到数据库
    public static void saveAttachments(Context context, Uri imgUri,
                                       ArrayList<ContentProviderOperation> operations,
                                       List<Media> attachments, Message message,
                                       Notice notice, ArrayList<String> mediaIds,
                                       String userId, boolean isExist, ContentValues mediaTemp) {
        // Rows go to the caller's attachment URI, or to the default image attachment URI when none
        // is given. onResponse calls saveMessages with a null hsUri, so server replies always land
        // in the default.
        Uri uri = imgUri;
        if (uri == null) {
            uri = ProviderUris.Attachment.imageUri;
        }

        // For a message that already has local rows, every attachment row of that message is
        // deleted first in the batch, and the inserts below rebuild the set. The delete is queued
        // even when the new attachment list is empty, so the message ends up with no attachment
        // rows at all.
        if (isExist) {
            operations.add(ContentProviderOperation.newDelete(uri)
                    .withSelection("msgId=? AND userId=?",
                            new String[]{message.getMsgId(), userId}).build());
        }

        // With no attachments nothing more is queued; for isExist the delete above has already
        // been added.
        if (attachments == null
                || attachments.isEmpty()) {
            return;
        }


        HashMap<String, String> localUriMap = null;
        // This query runs immediately, before the batch, so it still sees the rows the queued
        // delete will remove. It keeps rows with no server aId but with both paths set, such as
        // those saveLocalMessage writes, so a rebuilt row can keep a file that is already on the
        // device.
        if (isExist) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{"lUri", "rUri"},
                        "msgId=? AND userId=? AND aId IS NULL AND lUri IS NOT NULL AND rUri IS NOT NULL",
                        new String[]{message.getMsgId(), userId}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    localUriMap = new HashMap<String, String>();
                    while (cursor.moveToNext()) {
                        // The remote URI is the key and the local path the value; if two rows
                        // share a remote URI, the last row read wins.
                        localUriMap.put(cursor.getString(1), cursor.getString(0));
                    }
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }
        }

        // First pass: the distinct server ids of attachments not marked "d", so that one lookup
        // can tell which of them already have rows.
        ArrayList<String> compareValues = new ArrayList<String>();

        //收集需要查询是否已存在的附件Id
        for (Media media : attachments) {
            if (media == null) {
                continue;
            }
            Long id = media.getId();
            if (id == null) {
                continue;
            }
            if ("d".equals(media.getStatus())) {
                continue;
            }
            String aId = String.valueOf(id);
            if (!compareValues.contains(aId)) {
                compareValues.add(aId);
            }
        }

        ArrayList<String> existsAIds = null;
        // Only ids returned by AttachmentRecord.listMsgIds count as existing. existsAIds stays
        // null when every attachment was skipped or deleted.
        if (!compareValues.isEmpty()) {
            existsAIds = AttachmentRecord.listMsgIds(context, uri,
                    compareValues.toArray(new String[compareValues.size()]), userId);
            compareValues.clear();
        }

        // One record object is reused for every media item, and only userId is set here. Fields
        // that a later pass does not set keep the value they got from the previous item.
        AttachmentRecord entity = new AttachmentRecord();
        entity.setUserId(userId);
        for (Media media : attachments) {
            if (media == null) {
                continue;
            }
            Long id = media.getId();
            if (id == null) {
                continue;
            }
            String aId = String.valueOf(id);
            // A deleted attachment queues a delete by aId and is recorded in mediaIds. A later
            // message in the same batch that brings the same id back is then inserted rather than
            // updated.
            if ("d".equals(media.getStatus())) {
                //删除指定的附件信息
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("aId=? AND userId=?", new String[]{aId, userId})
                        .build());
                if (mediaIds != null && !mediaIds.contains(aId)) {
                    mediaIds.add(aId);
                }
            } else {
                // With a Notice the attachment is linked to the notice's msgId. Without one, the
                // media's own msgId is required, and the item is skipped with a warning when it is
                // absent.
                if (notice != null) {
                    entity.setMsgId(notice.getMsgId());
                } else {
                    Long mediaMsgId = media.getMsgId();
                    if (mediaMsgId == null) {
                        FileLogger.logWarnText("IMManager", "saveAttachments[id: " + aId + "] but empty msgId");
                        continue;
                    }
                    entity.setMsgId(String.valueOf(mediaMsgId));
                }

                boolean exist = existsAIds != null && existsAIds.contains(aId);
                // An id in mediaIds was deleted earlier in this batch, so an update would find no
                // row once the delete has run. For example, if message A deletes aId 7 and message
                // B brings aId 7 back, B's row becomes an insert.
                if (mediaIds != null && mediaIds.contains(aId)) {
                    exist = false;
                }
                fillAttachmentEntity(context, media, entity);

                // Keeps the local path captured before the delete whenever the remote URI is
                // unchanged, so the rebuilt row still points at the file on the device.
                if (localUriMap != null
                        && localUriMap.containsKey(media.getRemoteUri())) {
                    entity.setLUri(localUriMap.get(media.getRemoteUri()));
                }

                // mediaTemp is a reusable scratch buffer. Assigning a new one here only changes
                // this method's reference; the caller's variable is not affected.
                if (mediaTemp == null) {
                    mediaTemp = new ContentValues();
                } else {
                    mediaTemp.clear();
                }
                // An existing row is updated in place, matched by aId. The entity's aId is cleared
                // before its values are filled, and fillAttachmentEntity sets it again for the
                // next item.
                if (exist) {
                    entity.setAId((String) null);
                    entity.fillValues(mediaTemp);
                    operations.add(ContentProviderOperation.newUpdate(uri)
                            .withValues(mediaTemp)
                            .withSelection("aId=? AND userId=?", new String[]{aId, userId})
                            .build());
                } else {
                    // A new row gets status "1" when the server gave none, and starts at ls -1,
                    // the same value saveLocalMessage uses for local attachment rows.
                    if (entity.getStatus() == null) {
                        entity.setStatus("1");
                    }
                    entity.setLs(-1);
                    entity.fillValues(mediaTemp);
                    operations.add(ContentProviderOperation.newInsert(uri)
                            .withValues(mediaTemp).build());
                    // Recording the inserted id turns a repeat of the same id later in this list
                    // into an update instead of a second insert.
                    if (existsAIds == null) {
                        existsAIds = new ArrayList<String>();
                    }
                    if (!existsAIds.contains(aId)) {
                        existsAIds.add(aId);
                    }
                }
                // Once the id has been written again it no longer counts as deleted for later
                // messages in the batch.
                if (mediaIds != null) {
                    mediaIds.remove(aId);
                }

            }
        }

        // Only the collections built here are cleared. mediaIds is left as the caller's running
        // record across messages.
        if (localUriMap != null) {
            localUriMap.clear();
        }
        if (existsAIds != null) {
            existsAIds.clear();
        }
    }

    /**
     * Copies the server's Media fields onto the record. The sender's id, name and avatar go into
     * rm, ex and desc, and create and modify times are parsed as GMT strings, with -888 marking a
     * time that is missing or cannot be parsed. lUri, ls, msgId and userId are not touched here,
     * so values already on a reused record carry over.
     */
    public static void fillAttachmentEntity(Context context, Media media, AttachmentRecord entity) {
        entity.setAId(String.valueOf(media.getId()));
        entity.setType(media.getType());
        entity.setRUri(media.getUrl());
        entity.setName(media.getName());
        entity.setSize(media.getSize());

        entity.setStatus(media.getStatus());

        entity.setRm(media.getFromUserId());
        entity.setEx(media.getFromUserName());
        entity.setDesc(media.getFromUserAvatar());

        String createTime = media.getCreateTime();
        if (createTime != null) {
            Date time = DateTimeUtil.parseGmtTime(context, createTime);
            if (time != null) {
                entity.setCTime(time.getTime());
            } else {
                entity.setCTime(-888L);
            }
        } else {
            entity.setCTime(-888L);
        }

        String modifyTime = media.getModifyTime();
        if (modifyTime != null) {
            Date time = DateTimeUtil.parseGmtTime(context, modifyTime);
            if (time != null) {
                entity.setModifiedTime(time.getTime());
            } else {
                entity.setModifiedTime(-888L);
            }
        } else {
            entity.setModifiedTime(-888L);
        }
    }

    //发送视频聊天状态变化的广播
    public static void sendVideoChatStatus(Context context, Message message) {
        // The message travels as its JSON text in the extra "message", under the action that
        // registerVideoChatReceiver listens for.
        Intent intent = new Intent("cn.soldalix.yjl.ly.action.VIDEO_CHAT_STATUS_CHANGED");
        intent.putExtra("message", message.toJson());
        Utility.sendBroadcastIntent(context, intent);
    }

    //将Message的内容数据存入到 Notice 实体中
    public static void fillMessageEntity(Context context, Message message,
                                         Notice entity, String userId) {

        // msgId takes the server's numeric id, while the client-side id from getMsgId goes to
        // refId below. That pairing lets saveMessages find a row that saveLocalMessage stored
        // under the client id.
        entity.setMsgId(String.valueOf(message.getId()));
        entity.setStatus(message.getStatus());
        // fuId is cleared explicitly when the server gives no sender, because saveMessages reuses
        // one Notice for many messages.
        Long id = message.getFromUserId();
        if (id != null) {
            entity.setFuId(String.valueOf(id));
        } else {
            entity.setFuId((String) null);
        }

        entity.setFun(message.getFromUserName());
        entity.setFua(message.getFromUserAvatar());
        id = message.getSessionId();
        if (id != null) {
            entity.setSenderId(String.valueOf(id));
        } else {
            entity.setSenderId(null);
        }
        entity.setMessageType(message.getType());
        // Uses the session id (stored via setSenderId) to compare with userId. Own sessions get ls -15
        // and ss 2, others get -10 and ss 1, and both values are later replaced by the status.
        if (userId.equals(entity.getSenderId())) {
            entity.setLs(-15);
            entity.setSs(2);
        } else {
            entity.setLs(-10);
            entity.setSs(1);
        }

        entity.setRefId(message.getMsgId());
        entity.setContent(message.getContent());
        // -888 marks an rTime that was missing or could not be parsed as GMT.
        String createTime = message.getCreateTime();
        if (createTime != null) {
            Date time = DateTimeUtil.parseGmtTime(context, createTime);
            if (time != null) {
                entity.setRTime(time.getTime());
            } else {
                entity.setRTime(-888L);
            }
        } else {
            entity.setRTime(-888L);
        }

        entity.setFut(entity.getFcId());
        entity.setFcId(message.getContentType());
        entity.setGno(message.getGroupNumber());

        // type ends up as the type of the first media not marked "d", or null when there is none.
        // A message whose attachments are all deleted is therefore stored without a type.
        entity.setType(null);
        List<Media> mediaList = message.getMedias();
        if (mediaList != null && !mediaList.isEmpty()) {
            for (Media media : mediaList) {
                if ("d".equals(media.getStatus())) {
                    continue;
                }
                entity.setType(media.getType());
                break;
            }
        }

        String ex = message.getExtensionType();
        entity.setEx(ex);
        entity.setSType(message.getSubType());
        entity.setTags(message.getTags());

        // cId and aboutMe are reset first because the entity may be reused; only the branches
        // below set them again.
        entity.setCId(null);
        entity.setAboutMe((int) ToggleState.OFF);
        // For group ("1008") messages the cId is the group number. aboutMe is set ON only when
        // the current user appears among the receivers, and is OFF otherwise.
        if ("1008".equals(ex)) {
            entity.setCId(message.getGroupNumber());
            List<String> recvIds = message.getReceiverIds();
            if (recvIds != null && !recvIds.isEmpty()) {
                for (String recv : recvIds) {
                    if (userId.equals(recv)) {
                        entity.setAboutMe((int) ToggleState.ON);
                        break;
                    }
                }
            }
        } else if ("1009".equals(ex) || "1038".equals(ex)) {

            //确定会话对方的用户Id
            String type = entity.getSenderId();
            // For 1009 and 1038 chats, cId is the other party. With userId 5, a session id of 9
            // gives cId "9". A session id of 5, or no session id, makes the recipient the peer, so
            // toUserId 9 gives "9" while toUserId 5 leaves cId null.
            if (type == null || type.equals(userId)) {
                id = message.getToUserId();
                if (id != null) {
                    String fromUserId = String.valueOf(id);
                    if (!fromUserId.equals(userId)) {
                        entity.setCId(fromUserId);
                    }
                }
            } else {
                entity.setCId(type);
            }
        }

        // mJson stores the message's extra payload as it came from the server.
        entity.setMJson(message.getExtra());
    }

    /**
     * Fills a session-list record from a message. wuId, wuName and wuAvatar describe the other
     * side of the conversation, and rsId is the server message id that saveMessages uses to match
     * the session row. cTime and mTime use -888 for a missing or unparsable time, and for types
     * other than 1008, 1009 and 1038 the other-party fields stay null.
     */
    private void fillReadRecord(Context context, Message message,
                                Attachment entity, String userId) {
        String action = message.getType();
        entity.setType(action);
        entity.setWuId(null);
        entity.setWuName(null);
        entity.setWuAvatar(null);

        // A group session is keyed by group number and shown with the recipient's name and avatar,
        // which for a group message describe the group.
        if ("1008".equals(action)) {
            entity.setWuId(message.getGroupNumber());
            entity.setWuName(message.getToUserName());
            entity.setWuAvatar(message.getToUserAvatar());
        } else if ("1009".equals(action) || "1038".equals(action)) {
            Long id = message.getToUserId();
            // When the recipient is missing or is the current user, the sender is the other side;
            // otherwise the recipient is. With userId 5, toUserId 5 and fromUserId 9 give wuId "9"
            // with the sender's name, and toUserId 9 gives wuId "9" with the recipient's name.
            if (id == null || userId.equals(String.valueOf(id))) {
                id = message.getFromUserId();
                if (id != null) {
                    entity.setWuId(String.valueOf(id));
                }

                entity.setWuName(message.getFromUserName());
                entity.setWuAvatar(message.getFromUserAvatar());
            } else {
                entity.setWuId(String.valueOf(id));
                entity.setWuName(message.getToUserName());
                entity.setWuAvatar(message.getToUserAvatar());
            }
        }

        entity.setTitle(message.getDisplayName());
        entity.setStatus(message.getStatus());

        entity.setRsId(String.valueOf(message.getId()));

        String createTime = message.getCreateTime();
        if (createTime != null) {
            Date time = DateTimeUtil.parseGmtTime(context, createTime);
            if (time != null) {
                entity.setCTime(time.getTime());
            } else {
                entity.setCTime(-888L);
            }
        } else {
            entity.setCTime(-888L);
        }

        String modifyTime = message.getModifyTime();
        if (modifyTime != null) {
            Date time = DateTimeUtil.parseGmtTime(context, modifyTime);
            if (time != null) {
                entity.setMTime(time.getTime());
            } else {
                entity.setMTime(-888L);
            }
        } else {
            entity.setMTime(-888L);
        }
        entity.setGNo(message.getGroupNumber());
    }

    /**
     * 删除聊天会话
     *
     * @param cId    会话Id
     * @param userId 当前用户Id
     * @param type   类别
     */
    public static void deleteSession(Context context, String cId, String userId, String type) {
        //在删除 IM 消息前，先查询出来有多少附件
        ArrayList<String> lUris = AttachmentRecord.queryLUrisByType(context, cId, userId, type);
        //在批量删除请求中添加删除的操作
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        //删除附件数据
        ContentProviderOperation operation = ContentProviderOperation.newDelete(ProviderUris.Attachment.imageUri)
                .withSelection("msgId IN (SELECT msgId FROM IMMsg WHERE cId=? AND userId=? AND type IS NOT NULL) AND userId=?",
                        new String[]{cId, userId, userId})
                .build();
        // The attachment delete finds its rows through a subquery on IMMsg, so it is queued before
        // the message delete. If it ran after that delete, the subquery would find no message ids
        // and the attachment rows would remain.
        operations.add(operation);

        // Group conversations (1008) use the per-group URI built from cId; every other type uses
        // the default message URI.
        Uri uri = ProviderUris.InstantMessage.uri;
        if ("1008".equals(type)) {
            uri = getMessageUri(cId);
        }
        //删除指定聊天信息
        operation = ContentProviderOperation.newDelete(uri)
                .withSelection("cId=? AND userId=?", new String[]{cId, userId})
                .build();
        operations.add(operation);

        //删除指定的关系数据
        operation = ContentProviderOperation.newDelete(ProviderUris.UserRelation.uri)
                .withSelection("et=? AND e2=? AND userId=?", new String[]{type, cId, userId})
                .build();
        // Relation rows for the conversation are matched by et equal to the type and e2 equal to
        // the conversation id.
        operations.add(operation);

        //删除指定的会话数据
        operation = ContentProviderOperation.newDelete(ProviderUris.ImSession.uri)
                .withSelection("wuId=? AND type=? AND userId=?", new String[]{cId, type, userId})
                .build();
        operations.add(operation);

        boolean success = false;

        // success turns true whenever applyBatch returns without throwing. A short or failed
        // result array is only logged.
        try {
            //执行批量操作
            ContentProviderResult[] result = context.getContentResolver().
                    applyBatch("cn.soldalix.yjl.ly", operations);
            if (result == null || result.length != operations.size()
                    || !MGProvider.isBatchSuccessful(result)) {
                FileLogger.logWarnText("IMManager", "deleteIMSession failed.");
            }
            success = true;
        } catch (Exception e) {
            FileLogger.logError("IMManager", "deleteIMSession error", e);
            success = false;
        } finally {
            operations.clear();
        }

        // Local files are removed only after the batch returned and only when they lie under the
        // app's image, audio or file directory. Storage errors while deleting are logged and do
        // not change the outcome.
        if (lUris != null && !lUris.isEmpty()) {
            if (success && FileUtil.isExternalStorageMounted()) {
                try {
                    String ip = MGApp.getImageDir().getPath();
                    String pa = MGApp.getAudioDir() == null ? "" : MGApp.getAudioDir().getPath();
                    String fp = MGApp.getFileDir().getPath();
                    //循环查找附件文件
                    for (String lUri : lUris) {
                        if (lUri.startsWith(ip) ||
                                lUri.startsWith(pa) ||
                                lUri.startsWith(fp)) {
                            FileUtil.deleteFile(new File(lUri));
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logError("IMManager", "deleteIMSession delete attachments error", e);
                }
            }
            lUris.clear();
        }
    }

    /**
     * 删除消息
     *
     * @param context 上下文对象
     * @param msgId   消息的ID
     * @param userId  当前用户ID
     * @return 是否删除消息成功
     */
    public static boolean deleteMessageByMsgId(Context context, Uri imUri, String msgId, String userId) {
        boolean success = false;
        //在批量删除之前查询附件
        ArrayList<String> lUris = AttachmentRecord.queryLUris(context, userId, msgId);
        //在批量删除请求中添加删除的操作
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        //添加删除附件的操作
        ContentProviderOperation operation = ContentProviderOperation.newDelete(ProviderUris.Attachment.imageUri)
                .withSelection("msgId =? AND userId=?", new String[]{msgId, userId})
                .build();
        operations.add(operation);

        //添加删除聊天信息的操作
        operation = ContentProviderOperation.newDelete(imUri)
                .withSelection("msgId=? AND userId=?",
                        new String[]{msgId, userId})
                .build();
        operations.add(operation);


        //删除 关系表的关联关系
        operation = ContentProviderOperation.newDelete(ProviderUris.UserRelation.uri)
                .withSelection("msgId=? AND userId=?", new String[]{msgId, userId})
                .build();
        operations.add(operation);

        try {
            //执行批量操作
            ContentProviderResult[] result =
                    context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (result == null || result.length != operations.size() ||
                    !MGProvider.isBatchSuccessful(result)) {
                FileLogger.logWarnText("IMManager", "deleteImMsgByMsgId failed.");
            }
            // The return value only reports that applyBatch did not throw; the per-operation check
            // just logs a warning.
            success = true;
        } catch (Exception e) {
            FileLogger.logError("IMManager", "deleteImMsgByMsgId error", e);
            success = false;
        } finally {
            operations.clear();
        }

        //如果存在本地附件文件，则删除附件
        if (success && lUris != null && !lUris.isEmpty() &&
                FileUtil.isExternalStorageMounted()) {
            try {
                String ip = MGApp.getImageDir().getPath();
                String pa = MGApp.getAudioDir() == null ? "" : MGApp.getAudioDir().getPath();
                String fp = MGApp.getFileDir().getPath();
                for (String lUri : lUris) {
                    if (lUri.startsWith(ip) ||
                            lUri.startsWith(pa) ||
                            lUri.startsWith(fp)) {
                        FileUtil.deleteFile(new File(lUri));
                    }
                }
            } catch (Exception e) {
                FileLogger.logError("IMManager", "deleteImMsgByMsgId delete attachments error", e);
            }
            lUris.clear();
        }
        return success;
    }

    /**
     * 根据消息类型的不同将消息设置为已读
     *
     * @param type   消息的类型
     * @param cId    会话Id
     * @param sId    源Id
     * @param userId 当前用户的Id
     * @return 是否设置已读成功
     */
    public static boolean markMessageListRead(Context context, String type, String cId,
                                              String sId, String userId) {
        // Without a source id, the one stored for the conversation is looked up through
        // Attachment.getRsId. If that is empty too, nothing is changed and false is returned.
        if (StringUtils.isEmpty(sId)) {
            sId = Attachment.getRsId(context, cId, userId);
            if (StringUtils.isEmpty(sId)) {
                return false;
            }
        }
        boolean success = false;
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();

        ContentValues values = new ContentValues(2);
        //将未接收状态设置为接受
        values.put("st", 1);
        // Pending relation rows (type 3003, st 0) that mention either the source or the
        // conversation get st 1. Private chats (1009) go through a separate relation URI.
        ContentProviderOperation operation =
                ContentProviderOperation.newUpdate(
                        "1009".equals(type) ? ProviderUris.UserRelation.iusUri :
                                ProviderUris.UserRelation.uri)
                        .withValues(values)
                        .withSelection("(e1=? OR e2=?) AND type=? AND st=? AND userId=?",
                                new String[]{sId, cId, "3003", String.valueOf(0), userId})
                        .build();
        operations.add(operation);

        values.clear();
        //将未读状态设置为已读
        values.put("ls", -11);
        values.put("d'n", true);
        // Unread rows (ls -10) from this source become ls -11. Audio messages are excluded, so
        // they keep -10 and findPendingAudio can still return them. The table is chosen by
        // getUriForType with the conversation id, which for group chats is the group number.
        operation = ContentProviderOperation.newUpdate(getUriForType(type, cId))
                .withValues(values)
                .withSelection("sId=? AND ls=? AND userId=? AND (type!=? OR type IS NULL)",
                        new String[]{sId, String.valueOf(-10), userId, "audio"})
                .build();
        operations.add(operation);

        values.clear();
        values.put("ham", ToggleState.OFF);
        // Clears the ham flag of the session whose rsId is the source id; saveMessages sets this
        // flag to ON for messages that mention the user.
        operation = ContentProviderOperation.newUpdate(ProviderUris.ImSession.updateHamUri)
                .withValues(values)
                .withSelection("rsId=? AND userId=?", new String[]{sId, userId})
                .build();
        operations.add(operation);

        try {
            ContentProviderResult[] results =
                    context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (results == null || results.length != operations.size() ||
                    !MGProvider.isBatchSuccessful(results)) {
                FileLogger.logWarnText("IMManager", "updateMessageListToReaded failed.");
            } else {
                // Only the first operation decides the result. It is true when at least one
                // relation row changed, even if no message row was marked read, and false
                // otherwise.
                success = results[0].count > 0;
            }
        } catch (Exception e) {
            FileLogger.logError("IMManager", "updateMessageListToReaded error", e);
            success = false;
        } finally {
            operations.clear();
        }

        return success;
    }

    /**
     * Reads aboutMe for one message in the table that getMessageUri builds from the type argument.
     * The result is OFF when no row matches.
     */
    public static int getAboutMeFlag(Context context, String type, String userId, String msgId) {
        Uri uri = getMessageUri(type);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"aboutMe"}, "userId=? AND msgId=?",
                new String[]{userId, msgId}, null);
        int aboutMe = (int) ToggleState.OFF;
        try {
            if (cursor.moveToFirst()) {
                aboutMe = cursor.getInt(0);
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
        return aboutMe;
    }

    /**
     * The per-group message URI is the group-number URI with the id appended as one more path
     * segment.
     */
    public static Uri getMessageUri(String cId) {
        return Uri.withAppendedPath(ProviderUris.InstantMessage.gnoUri, cId);
    }

    public static void unregisterVideoChatReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    @Override
    public IRetrofitEngineProxy getEngineProxy() {
        // Uses the static appContext, so the engine is looked up with the context passed to the
        // latest getInstance call.
        return MGApp.getRetrofitEngine(appContext);
    }

    /**
     * 批量保存用户的消息
     *
     * @param messages 需要保存的消息
     * @param userId   当前用户的ID
     * @param imUri    存放聊天信息的Uri
     * @param hsUri    存放附件的Uri
     * @return 是否批量保持消息成功
     */
    public synchronized OperationResult saveMessages(List<Message> messages, String userId, Uri imUri, Uri hsUri) {
        // Works in two passes. The first groups message ids by a table key (empty for the default
        // table, the group number for 1008, and "1038" or "1022"), collects session-type ids, and
        // then runs one lookup per key to find which ids and client refIds are already stored. The
        // second queues a delete, update or insert for each message, together with its attachment,
        // unread-count and session operations, and applies the whole list as one batch. Null or
        // empty input returns success without touching the database.
        if (messages != null && !messages.isEmpty()) {
            SystemClock.uptimeMillis();
            Context context = getContext();
            HashMap<String, ArrayList<String>> queryReferences = new HashMap<String, ArrayList<String>>();
            HashMap<String, ArrayList<String>> queryMessages = new HashMap<String, ArrayList<String>>();
            ArrayList<String> queryReceives = null;
            HashMap<String, Uri> msgMap = null;
            Uri currentUri = imUri;
            // The first pass skips null items, items without an id, deleted items (a delete needs
            // no existence check) and LIVE or VOICE items with status "1", which the second pass
            // skips as well.
            for (Message message : messages) {
                if (message == null) {
                    continue;
                }
                Long msgId = message.getId();
                if (msgId == null) {
                    continue;
                }
                String ms = message.getStatus();
                if ("d".equals(ms)) {
                    continue;
                }
                if ("1".equals(ms) && ("LIVE".equalsIgnoreCase(message.getSubType())
                        || "VOICE".equalsIgnoreCase(message.getSubType()))) {
                    continue;
                }

                //收集消息Id，用于查询已经存在的数据
                String msgIdString = String.valueOf(msgId);
                String tag = message.getType();
                // Session-type messages ("1008", "1009", "1038") are checked against the
                // session table rather than a message table, as in the second pass.
                if ("1008".equals(tag) || "1009".equals(tag) || "1038".equals(tag)) {
                    // Session-type ids are checked against the session table through
                    // Attachment.queryMsgIds rather than against a message table.
                    if (queryReceives == null) {
                        queryReceives = new ArrayList<String>();
                    }
                    if (!queryReceives.contains(msgIdString)) {
                        queryReceives.add(msgIdString);
                    }
                    continue;
                } else {
                    ms = message.getExtensionType();
                    String gNo;
                    // Table key per extension type. Group messages are keyed by group number and
                    // dropped when they have none, 1038 and 1022 have fixed keys, and every other
                    // type shares the empty key, which means the default table.
                    if ("1008".equals(ms)) {
                        gNo = message.getGroupNumber();
                        //没有 gNo 的消息不处理
                        if (StringUtils.isEmpty(gNo)) {
                            continue;
                        }
                    } else if ("1038".equals(ms)) {
                        gNo = "1038";
                    } else if ("1022".equals(ms)) {
                        gNo = "1022";
                    } else {
                        gNo = "";
                    }

                    //每个类型只保存一次对应的Uri
                    if (imUri == null && !StringUtils.isEmpty(gNo)
                            && (msgMap == null || !msgMap.containsKey(gNo))) {
                        if ("1038".equals(gNo)) {
                            currentUri = ProviderUris.InstantMessage.mbUri;
                        } else if ("1022".equals(gNo)) {
                            currentUri = ProviderUris.InstantMessage.liveUri;
                        } else {
                            currentUri = getMessageUri(gNo);
                        }
                        if (msgMap == null) {
                            msgMap = new HashMap<String, Uri>();
                        }
                        msgMap.put(gNo, currentUri);
                    }
                    ArrayList<String> queryMessage = queryMessages.get(gNo);
                    if (queryMessage == null) {
                        queryMessage = new ArrayList<String>();
                        queryMessages.put(gNo, queryMessage);
                    }
                    if (!queryMessage.contains(msgIdString)) {
                        queryMessage.add(msgIdString);
                    }


                    //记录引用的消息Id
                    String fcId = message.getMsgId();
                    if (fcId != null) {
                        queryMessage = queryReferences.get(gNo);
                        if (queryMessage == null) {
                            queryMessage = new ArrayList<String>();
                            queryReferences.put(gNo, queryMessage);
                        }
                        if (!queryMessage.contains(fcId)) {
                            queryMessage.add(fcId);
                        }
                    }

                }
            }

            ArrayList<String> existsODIds = null;
            // existsODIds collects refIds that already have rows. When imUri is given, currentUri
            // stays imUri for every key.
            if (!queryReferences.isEmpty()) {
                Set<Map.Entry<String, ArrayList<String>>> set = queryReferences.entrySet();
                for (Map.Entry<String, ArrayList<String>> entry : set) {
                    String types = entry.getKey();
                    ArrayList<String> mS = entry.getValue();
                    if (imUri == null) {
                        if (StringUtils.isEmpty(types)) {
                            currentUri = ProviderUris.InstantMessage.uri;
                        } else {
                            currentUri = msgMap.get(types);
                        }
                    }
                    ArrayList<String> results = Notice.listRefIds(context, currentUri,
                            mS.toArray(new String[mS.size()]), userId);
                    if (results != null && !results.isEmpty()) {
                        if (existsODIds == null) {
                            existsODIds = new ArrayList<String>();
                        }
                        existsODIds.addAll(results);
                        results.clear();
                    }
                    mS.clear();
                }
                queryReferences.clear();
            }

            // existsOIds collects server ids that already have rows. Results from all keys go into
            // one list, so an id is treated as known whichever table held it.
            ArrayList<String> existsOIds = null;
            Set<Map.Entry<String, ArrayList<String>>> entrySet = queryMessages.entrySet();
            for (Map.Entry<String, ArrayList<String>> entry : entrySet) {
                String types = entry.getKey();
                ArrayList<String> msg = entry.getValue();
                if (imUri == null) {
                    if (StringUtils.isEmpty(types)) {
                        currentUri = ProviderUris.InstantMessage.uri;
                    } else {
                        currentUri = msgMap.get(types);
                    }
                }
                ArrayList<String> results = Notice.listMsgIds(context, currentUri,
                        msg.toArray(new String[msg.size()]),
                        userId);
                if (results != null && !results.isEmpty()) {
                    if (existsOIds == null) {
                        existsOIds = new ArrayList<String>();
                    }
                    existsOIds.addAll(results);
                    results.clear();
                }
                msg.clear();
            }
            queryMessages.clear();

            ArrayList<String> existsReceiveIds = null;
            // existsReceiveIds collects message ids that already have a session row.
            if (queryReceives != null && !queryReceives.isEmpty()) {
                existsReceiveIds = Attachment.queryMsgIds(context,
                        queryReceives.toArray(new String[queryReceives.size()]), userId);
                queryReceives.clear();
            }

            String msgId;
            // 待执行的批量ContentProvider操作
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // 记录处理过的附件Id
            ArrayList<String> deleteLUriArray = new ArrayList<String>();
            boolean isExist;
            ContentValues values = null;

            MessageState msgState = null;

            // One Notice and one session record are reused for every message, so each fill method
            // must reset the fields it owns.
            Notice entity = new Notice();
            entity.setUserId(userId);

            Attachment receiveEntity = null;
            for (Message message : messages) {
                if (message == null) {
                    continue;
                }
                Long id = message.getId();
                if (id == null) {
                    continue;
                }
                String ms = message.getStatus();

                // Same LIVE and VOICE skip as in the first pass. Deleted messages, which the first
                // pass skipped, are handled in this pass.
                if ("1".equals(ms) && ("LIVE".equalsIgnoreCase(message.getSubType())
                        || "VOICE".equalsIgnoreCase(message.getSubType()))) {
                    continue;
                }

                msgId = String.valueOf(id);
                ms = message.getType();
                if ("1008".equals(ms) || "1009".equals(ms) || "1038".equals(ms)) {
                    // A deleted session-type message removes its session row and is dropped from
                    // the known ids, so a later copy of it in this list would be inserted again.
                    if ("d".equals(message.getStatus())) {
                        ContentProviderOperation operation = ContentProviderOperation.newDelete(ProviderUris.ImSession.uri)
                                .withSelection("rsId=? AND userId=?", new String[]{msgId, userId})
                                .build();
                        operations.add(operation);
                        if (existsReceiveIds != null) {
                            existsReceiveIds.remove(msgId);
                        }
                    } else {
                        isExist = existsReceiveIds != null && existsReceiveIds.contains(msgId);
                        if (receiveEntity == null) {
                            receiveEntity = new Attachment();
                            receiveEntity.setUserId(userId);
                        }

                        fillReadRecord(context, message, receiveEntity, userId);

                        if (values == null) {
                            values = new ContentValues();
                        } else {
                            values.clear();
                        }
                        if (isExist) {
                            receiveEntity.fillValues(values);
                            ContentProviderOperation operation = ContentProviderOperation.newUpdate(ProviderUris.ImSession.uri)
                                    .withValues(values)
                                    .withSelection("rsId=? AND userId=?", new String[]{msgId, userId})
                                    .build();
                            operations.add(operation);

                        } else {
                            if (receiveEntity.getStatus() == null) {
                                receiveEntity.setStatus("1");
                            }

                            // A new session first deletes any older row for the same peer and
                            // type, so each peer keeps at most one session row. The inserted id is
                            // then recorded, so a repeat in the same list becomes an update.
                            receiveEntity.fillValues(values);
                            ContentProviderOperation operation = ContentProviderOperation.newDelete(ProviderUris.ImSession.uri)
                                    .withSelection("wuId=? AND userId=? AND type=?",
                                            new String[]{String.valueOf(receiveEntity.getWuId()), userId, ms})
                                    .build();
                            operations.add(operation);

                            operation = ContentProviderOperation.newInsert(ProviderUris.ImSession.uri)
                                    .withValues(values)
                                    .build();
                            operations.add(operation);

                            if (existsReceiveIds == null) {
                                existsReceiveIds = new ArrayList<String>();
                            }
                            if (!existsReceiveIds.contains(msgId)) {
                                existsReceiveIds.add(msgId);
                            }
                        }
                    }

                } else {

                    Uri uri;
                    String gNo;
                    String ms2 = message.getExtensionType();
                    if ("1008".equals(ms2)) {
                        gNo = message.getGroupNumber();
                        if (StringUtils.isEmpty(gNo)) {
                            continue;
                        }
                    } else if ("1038".equals(ms2)) {
                        gNo = "1038";
                    } else if ("1022".equals(ms2)) {
                        gNo = "1022";
                    } else {
                        gNo = "";
                    }
                    // The caller's URI wins. Otherwise the empty key means the default table, and
                    // any other key reuses or builds its URI in msgMap. msgMap may lack keys whose
                    // messages were all deleted, because the first pass skipped those.
                    if (imUri != null) {
                        uri = imUri;
                    } else {
                        if (StringUtils.isEmpty(gNo)) {
                            uri = ProviderUris.InstantMessage.uri;
                        } else {

                            //缓存Uri，减少重复创建
                            uri = null;
                            if (msgMap != null) {
                                uri = msgMap.get(gNo);
                            }
                            if (uri == null) {
                                uri = getMessageUri(gNo);
                                if (msgMap == null) {
                                    msgMap = new HashMap<String, Uri>();
                                }
                                msgMap.put(gNo, uri);
                            }
                        }
                    }

                    //删除了数据
                    if ("d".equals(message.getStatus())) {

                        //直接将从消息表中删除消息和附件
                        ContentProviderOperation operation = ContentProviderOperation.newDelete(uri)
                                .withSelection("msgId=? AND userId=?", new String[]{msgId, userId})
                                .build();
                        operations.add(operation);

                        //添加消息删除相关的操作
                        UnreadCountManager.addMessageDeleteOp(context, message, operations, userId);

                        // The id is dropped from the known set, so a later copy in this list is
                        // inserted again. saveAttachments runs with isExist false, so only
                        // per-attachment deletes and writes are queued, and deleted ids collect in
                        // deleteLUriArray.
                        if (existsOIds != null) {
                            existsOIds.remove(msgId);
                        }
                        saveAttachments(context, hsUri, operations,
                                message.getMedias(), message, null,
                                deleteLUriArray, userId, false, values);
                    } else {
                        isExist = existsOIds != null && existsOIds.contains(msgId);

                        if (!isExist) {
                            // A message whose server id is unknown but whose refId is stored, and
                            // which the current user sent, is the server's copy of a row written
                            // by saveLocalMessage under the client id. That row is updated in
                            // place by refId instead of getting a duplicate. For example, a local
                            // row stored as "abc" takes server id 42, so its msgId becomes "42"
                            // and its ls becomes -15.
                            String fcId = message.getMsgId();
                            if (fcId != null && existsODIds != null &&
                                    existsODIds.contains(fcId)) {
                                id = message.getFromUserId();
                                //当前用户发出的消息，按 refId 更新已存在的本地记录
                                if (id != null &&
                                        userId.equals(String.valueOf(id))) {
                                    fillMessageEntity(context, message, entity, userId);
                                    entity.setLs(-15);
                                    // status is forced to "1" only when gno is null; otherwise the
                                    // server's status is kept.
                                    if (entity.getGno() == null) {
                                        entity.setStatus("1");
                                    }
                                    if (values == null) {
                                        values = new ContentValues();
                                    } else {
                                        values.clear();
                                    }
                                    entity.fillValues(values);
                                    ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                                            .withValues(values)
                                            .withSelection("refId=? AND userId=?", new String[]{fcId, userId})
                                            .build();
                                    operations.add(operation);


                                    // Recording the server id turns any later copy of this message
                                    // in the same list into an ordinary update.
                                    if (existsOIds == null) {
                                        existsOIds = new ArrayList<String>();
                                    }
                                    if (!existsOIds.contains(msgId)) {
                                        existsOIds.add(msgId);
                                    }
                                    // isExist true makes saveAttachments delete the local
                                    // attachment rows stored under the client id and rebuild them
                                    // under the new msgId. Local file paths are carried over by
                                    // remote URI.
                                    saveAttachments(context, hsUri, operations,
                                            message.getMedias(), message, entity,
                                            deleteLUriArray, userId, true, values);
                                    continue;
                                }
                            }
                        }


                        //根据消息内容去设置本地表的数据
                        fillMessageEntity(context, message, entity, userId);

                        if (values == null) {
                            values = new ContentValues();
                        } else {
                            values.clear();
                        }

                        // aboutMe is ON when fillMessageEntity found the current user among the
                        // receivers. This branch queues a ham=ON update for the session that
                        // matches getSessionId.
                        if (ToggleState.ON.equals(entity.getAboutMe())) {
                            //更新会话的 ham 标志
                            values.put("ham", ToggleState.ON);
                            ContentProviderOperation operation = ContentProviderOperation.newUpdate(ProviderUris.ImSession.updateHamUri)
                                    .withValues(values)
                                    .withSelection("rsId=? AND userId=?",
                                            new String[]{"" + message.getSessionId(), userId})
                                    .build();
                            operations.add(operation);
                            values.clear();
                        }


                        // A message already stored under its server id is updated in place,
                        // matched by msgId.
                        if (isExist) {
                            entity.fillValues(values);
                            ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                                    .withValues(values)
                                    .withSelection("msgId=? AND userId=?", new String[]{msgId, userId})
                                    .build();
                            operations.add(operation);
                        } else {

                            if (entity.getGno() == null) {
                                entity.setStatus("1");
                            }

                            // For a new row, ls is decided by the sender and replaces the value
                            // fillMessageEntity chose from the session id: -15 for the current
                            // user's own messages and -10 for everyone else's.
                            id = message.getFromUserId();
                            if (id != null && userId.equals(String.valueOf(id))) {
                                entity.setLs(-15);
                            } else {
                                entity.setLs(-10);
                            }
                            entity.fillValues(values);
                            ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                                    .withValues(values)
                                    .build();
                            operations.add(operation);
                            if (existsOIds == null) {
                                existsOIds = new ArrayList<String>();
                            }
                            if (!existsOIds.contains(msgId)) {
                                existsOIds.add(msgId);
                            }

                            // One MessageState is created lazily and shared by every unread-count
                            // insert in this batch.
                            if (msgState == null) {
                                msgState = new MessageState();
                            }

                            String et = entity.getSType();
                            // Only new incoming rows (getLs() == -10) that are not LIVE/VOICE and
                            // whose title is not "4" add unread-count operations.
                            if (entity.getLs() == -10 && (!"LIVE".equalsIgnoreCase(et) && !"VOICE".equalsIgnoreCase(et)
                                    && !"4".equals(entity.getGno()))) {
                                //添加新消息相关的操作
                                UnreadCountManager.addMessageInsertOp(context, message, msgState,
                                        operations, userId, values);

                                // The conversation's session row takes the new message's time, or
                                // is made for it, as saveLocalMessage does for a sent one: a group
                                // chat under the group's name, a private one under the sender's.
                                if (entity.getCId() != null) {
                                    boolean group = "1008".equals(ms2);
                                    Attachment session = new Attachment();
                                    session.setUserId(userId);
                                    session.setWuId(entity.getCId());
                                    session.setWuName(group ? message.getToUserName() : message.getFromUserName());
                                    session.setWuAvatar(group ? message.getToUserAvatar() : message.getFromUserAvatar());
                                    session.setType(ms2);
                                    if (!group) {
                                        session.setGNo(message.getGroupNumber());
                                    }
                                    session.setRsId(entity.getSenderId());
                                    session.setMTime(entity.getRTime());
                                    // values was also handed to addMessageInsertOp, so it is
                                    // cleared before the session record is written into it. The
                                    // session's rsId and mTime come from the message's session id
                                    // and rTime.
                                    values.clear();
                                    session.fillValues(values);
                                    operations.add(ContentProviderOperation.newUpdate(ProviderUris.ImSession.updateOrInsertUri)
                                            .withValues(values)
                                            .withSelection("wuId=? AND userId=?", new String[]{entity.getCId(), userId})
                                            .build());
                                }
                            }
                        }

                        // isExist false here: existing attachments are found through the aId
                        // lookup and updated rather than deleted and rebuilt.
                        saveAttachments(context, hsUri, operations,
                                message.getMedias(), message, entity,
                                deleteLUriArray, userId, false, values);
                    }



                }
            }

            if (deleteLUriArray != null && !deleteLUriArray.isEmpty()) {
            }

            // 有数据库操作 才执行
            if (operations.isEmpty()) {
                // An empty batch counts as failure, unlike empty input, which counts as success.
                return new OperationResult(false);
            }

            boolean success = false;
            try {
                SystemClock.uptimeMillis();
                ContentResolver resolver = getContext().getContentResolver();
                ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.yjl.ly", operations);

                if (results == null || results.length != operations.size() ||
                        !MGProvider.isBatchSuccessful(results)) {
                    FileLogger.logWarnText("IMManager", "saveMessages failed.");
                }
                // success means applyBatch returned. A short or failed result is only logged, and
                // the known-id lists are cleared either way.
                success = true;
            } catch (Exception e) {
                FileLogger.logError("IMManager", "saveMessages error", e);
            } finally {
                operations.clear();
                if (existsODIds != null) {
                    existsODIds.clear();
                }
                if (existsOIds != null) {
                    existsOIds.clear();
                }
                if (existsReceiveIds != null) {
                    existsReceiveIds.clear();
                }
            }

            if (msgMap != null) {
                msgMap.clear();
            }

            // The result only tells whether the batch ran; it does not say which messages were
            // written.
            OperationResult result = new OperationResult();
            result.setSuccess(success);
            return result;
        } else {
            return new OperationResult(true);
        }
    }

    /**
     * 保存一条本地消息
     *
     * @param message  消息的详细信息
     * @param cId      消息会话的ID
     * @param category 消息的类别
     * @param userId   当前用户的ID
     * @return return the current record information
     * @see Notice
     */
    public Notice saveLocalMessage(Message message, String cId, String category, String userId) {

        Uri uri;
        String type;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Notice entity = new Notice();
        // A message without a client id gets a new UUID from MessageManager. That id becomes both
        // the refId and the row's msgId, and saveMessages later matches the server's copy against
        // it.
        if (message.getMsgId() == null) {
            message.setMsgId(MessageManager.newUuid());
        }

        fillMessageEntity(getContext(), message, entity, userId);
        // The category picks the table and the stored type. "2" is a group chat stored under cId's
        // group URI as 1008, "4" and "5" use the fixed 1038 and 1022 tables, and anything else is
        // a private 1009 chat. Every type except 1008 also stores the group number.
        if ("2".equals(category)) {
            uri = getMessageUri(cId);
            type = "1008";
        } else if ("4".equals(category)) {
            uri = ProviderUris.InstantMessage.mbUri;
            type = "1038";
            entity.setGno(message.getGroupNumber());
        } else if ("5".equals(category)) {
            uri = ProviderUris.InstantMessage.liveUri;
            type = "1022";
            entity.setGno(message.getGroupNumber());
        } else {
            uri = ProviderUris.InstantMessage.uri;
            type = "1009";
            entity.setGno(message.getGroupNumber());
        }

        entity.setMsgId(message.getMsgId());
        entity.setCId(cId);
        entity.setUserId(userId);
        // Local rows start at ls -12, the same value updateMessageStatus restores from -14.
        // saveMessages changes the row to -15 once the server's copy arrives.
        entity.setLs(-12);
        entity.setStatus("1");
        Long id = message.getSessionId();
        long time = System.currentTimeMillis();
        // Keeps local timestamps strictly after the newest stored one. For example, now=1000 and
        // latest rTime=1005 gives 1006, so a new message still sorts last even if the clock is
        // behind.
        long cTime = Notice.findRTime(getContext(), uri, cId, userId);
        if (time < cTime) {
            time = cTime + 1;
        }
        if (id != null) {
            entity.setSenderId(String.valueOf(id));
        }
        entity.setRTime(time);
        // The msgId set above is set again from refId, which fillMessageEntity filled with the
        // same client message id.
        entity.setMsgId(entity.getRefId());

        //保存接收人员的Id列表
        List<String> recvIds = message.getReceiverIds();
        if (recvIds != null && !recvIds.isEmpty()) {
            // Receiver ids are stored as a JSON array string in nuIds, for example ["12","34"].
            entity.setNuIds(GsonUtil.getGson().toJson(recvIds));
        }
        // ex is overwritten with the chosen type, so the stored extension type follows the
        // category rather than the message.
        entity.setEx(type);

        ContentValues values = new ContentValues();

        entity.fillValues(values);
        // The message insert is the first operation in the batch, which is why results[0] carries
        // its new row id below.
        operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());


        //添加附件记录
        List<Media> attachments = message.getMedias();
        if (attachments != null && !attachments.isEmpty()) {
            AttachmentRecord record = new AttachmentRecord();
            record.setUserId(userId);
            for (Media media : attachments) {
                // Every local attachment row is linked through the entity's getMsgId value, has
                // ls -1 and status "1", and has no server attachment id.
                record.setMsgId(entity.getMsgId());
                record.setType(media.getType());
                record.setLUri(media.getLocalPath());
                record.setName(media.getName());
                record.setLs(-1);
                record.setSize(media.getSize());
                record.setStatus("1");
                values.clear();
                record.fillValues(values);
                ContentProviderOperation operation = ContentProviderOperation.newInsert(ProviderUris.Attachment.imageUri)
                        .withValues(values)
                        .build();
                operations.add(operation);
            }

        }

        //更新会话记录
        Attachment session = new Attachment();
        // The session row is keyed by cId and shows the recipient's name and avatar. rsId is the
        // session id when the message has one.
        session.setUserId(userId);
        session.setWuId(cId);
        session.setWuName(message.getToUserName());
        session.setWuAvatar(message.getToUserAvatar());
        session.setTitle(message.getToUserName());
        session.setType(entity.getRefId());
        // The second setType overwrites the first, so the session type is the type string
        // ("1008", "1038", "1022" or "1009").
        session.setType(type);

        if ("1009".equals(type) || "1038".equals(type) || "1022".equals(type)) {
            session.setGNo(message.getGroupNumber());
        }

        if (id != null) {
            session.setRsId(String.valueOf(id));
        }

        values.clear();
        session.fillValues(values);
        // updateOrInsertUri updates the conversation's session row if one exists for this user and
        // creates it otherwise.
        ContentProviderOperation operation = ContentProviderOperation.newUpdate(ProviderUris.ImSession.updateOrInsertUri)
                .withValues(values)
                .withSelection("wuId=? AND userId=?", new String[]{cId, userId})
                .build();
        operations.add(operation);

        boolean success = false;
        try {
            ContentProviderResult[] results = getContext().getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (results == null || results.length != operations.size() ||
                    !MGProvider.isBatchSuccessful(results)) {
                FileLogger.logWarnText("IMManager", "saveLocalMessage failed.");
                success = false;
            } else {
                success = true;

                //取回主键ID值
                long id1 = ContentUris.parseId(results[0].uri);
                entity.setId(id1);
            }
        } catch (Exception e) {
            FileLogger.logError("IMManager", "saveLocalMessage error", e);
        } finally {
            operations.clear();
        }

        // Returns null when the batch threw or its result did not pass the checks; otherwise
        // returns the filled entity with its new row id.
        if (success) {
            return entity;
        } else {
            return null;
        }
    }

    /**
     * Sends a message through IMServer.publish asynchronously. The request carries id 2304 and a
     * RequestPayload with the message, userId and timeout, so onResponse can find the local row
     * again; the timeout is stored in the payload's timestamp field. Nothing is sent when no
     * engine proxy is available.
     */
    public void publishMessage(Message message, long timeout, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(2304);
        MessageWrapper data = new MessageWrapper();
        data.setMessage(message);
        RequestPayload payload = new RequestPayload();
        payload.setMessage(message);
        payload.setUserId(userId);
        payload.setTimestamp(timeout);
        request.setData(payload);
        // The client id is logged so a publish can be matched with the row that saveLocalMessage
        // stored under the same id.
        String requestId = message.getMsgId();
        if (!StringUtils.isEmpty(requestId)) {
            FileLogger.logInfo("IMManager", "publish " + requestId);
        }
        IRetrofitEngineProxy httpManager = getEngineProxy();
        if (httpManager != null) {
            httpManager.enqueue(getIMServer().publish(data), getContext(), request, this, listener);
        }
    }

    /**
     * Moves one message from ls -14 to -12 for this user. It returns false when no matching row
     * was at -14, so rows in any other state are never changed.
     */
    public boolean updateMessageStatus(Uri uri, String msgId, String userId) {
        ContentValues values = new ContentValues(1);
        values.put("ls", -12);
        ContentResolver resolver = getContext().getContentResolver();
        int count = resolver.update(uri, values, "msgId=? AND userId=? AND ls=?",
                new String[]{msgId, userId, "-14"});
        return count > 0;
    }

    public boolean checkMessage(Message message, String userId) {
        // Always false; neither argument is read.
        return false;
    }

    /**
     * Created on first use through the base class's createServer and stored in the static field,
     * so later calls and instances reuse it.
     */
    public IMServer getIMServer() {
        if (imServer == null) {
            imServer = createServer(IMServer.class);
        }
        return imServer;
    }

    /**
     * Uses the same publish endpoint as publishMessage, but with request id 2305, so onResponse
     * deletes the local copy once the server reports code 1.
     */
    public void deleteRemoteMessage(Message message, long timeout, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(2305);
        MessageWrapper data = new MessageWrapper();
        data.setMessage(message);
        RequestPayload payload = new RequestPayload();
        payload.setMessage(message);
        payload.setUserId(userId);
        payload.setTimestamp(timeout);
        request.setData(payload);
        IRetrofitEngineProxy httpManager = getEngineProxy();
        if (httpManager != null) {
            httpManager.enqueue(getIMServer().publish(data), getContext(), request, this, listener);
        }
    }

    @Override
    public void onResponse(Response response) {
        // Dispatches on the request id set when the request was queued, and reads back the
        // RequestPayload that the request carried.
        Request request = response.getRequestInfo();
        Message message;
        switch (request.getRequestId()) {
            case 2304:
                String cId;
                Uri uri;
                MessageListResp result = (MessageListResp) response.getData();
                RequestPayload payload = (RequestPayload) request.getData();
                String userId = payload.getUserId();
                // Code 1 is treated as success. Any messages returned are merged into the local
                // tables, and saveMessages chooses the tables from each message because both URIs
                // are null.
                if (result != null && result.getCode() == 1) {
                    List<Message> messages = result.getMessages();
                    if (messages != null && !messages.isEmpty()) {
                        saveMessages(messages, userId, null, null);
                    }
                }

                // ls is reset for the sent message whatever the result code was. The row is found
                // by its client id in the table for its type, and for a group message that table
                // comes from its group number.
                message = payload.getMessage();
                String tag = message.getType();
                uri = "1008".equals(tag) ? getMessageUri(message.getGroupNumber()) :
                        "1038".equals(tag) ? ProviderUris.InstantMessage.mbUri :
                                "1022".equals(tag) ? ProviderUris.InstantMessage.liveUri :
                                        ProviderUris.InstantMessage.uri;
                cId = message.getMsgId();
                Notice.resetLs(getContext(), uri, cId, userId);
                break;
            case 2305:
                result = (MessageListResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    payload = (RequestPayload) request.getData();
                    userId = payload.getUserId();
                    message = payload.getMessage();
                    // The local copy is removed by server id, and only after the server reported
                    // code 1. A message the server never gave an id is left alone, and only group
                    // (1008) messages use their own table here.
                    if (message.getId() != null) {
                        cId = String.valueOf(message.getId());
                        uri = "1008".equals(message.getType()) ? getMessageUri(message.getGroupNumber()) :
                                ProviderUris.InstantMessage.uri;
                        deleteMessageByMsgId(getContext(), uri, cId, userId);
                    }
                }
                break;
            // No method in this manager issues request id 2306. Its reply is handled like a
            // message list and then runs on into the default label, which does nothing.
            case 2306: {
                result = (MessageListResp) response.getData();
                payload = (RequestPayload) request.getData();
                userId = payload.getUserId();
                if (result != null && result.getCode() == 1) {
                    List<Message> messages = result.getMessages();
                    if (messages != null && !messages.isEmpty()) {
                        saveMessages(messages, userId, null, null);
                    }
                }
            }
            default:
                break;
        }
    }

    /**
     * Summaries of a conversation's unread messages, read from the message table with a two-column
     * projection.
     */
    public static class SessionQuery {

        private static String[] projection = new String[]{
                "msgId",
                "_id"
        };

        //获取当前会话最早的消息id、消息数目和最后一条的_id
        public static synchronized SessionSummary getSessionSummary(Context context,
                                                                    Uri uri, String cId, String userId) {
            // Reads every unread (ls -10) row of the conversation that is not deleted, in rTime
            // order. It returns the count, the oldest msgId and the _id of the newest row, or null
            // when there are none. For example, three unread rows give count 3, the first row's
            // msgId and the third row's _id.
            SessionSummary content = null;
            Cursor mCursor = null;
            try {
                String selection = "cId=? AND userId=? AND status NOT IN ('d') AND ls=-10";
                String[] args = new String[]{cId, userId};
                String sortOrder = "rTime ASC";
                mCursor = context.getContentResolver().query(uri, projection, selection, args, sortOrder);
                // countRows serves as the emptiness test; the count itself is then read from the
                // cursor.
                int count = ContentQueries.countRows(mCursor);
                if (count > 0) {
                    content = new SessionSummary();
                    content.setCount(mCursor.getCount());
                    mCursor.moveToFirst();
                    content.setMsgId(mCursor.getString(0));
                    if (mCursor.moveToPosition(mCursor.getCount() - 1)) {
                        content.setLastId(mCursor.getInt(1));
                    }
                }
            } finally {
                ContentQueries.closeQuietly(mCursor);
            }
            return content;
        }

        //获取当前群会话最早的
        public static synchronized SessionSummary getGroupSessionSummary(Context context,
                                                                         Uri uri, String cId, String gNo, String userId) {
            // Same as getSessionSummary with an extra gno filter, but lastId is never read, so it
            // stays 0.
            SessionSummary content = null;
            Cursor mCursor = null;
            try {
                String selection = "cId=? AND userId=? AND gno=? AND status NOT IN ('d') AND ls=-10";
                String[] args = new String[]{cId, userId, gNo};
                String sortOrder = "rTime ASC";
                mCursor = context.getContentResolver().query(uri, projection,
                        selection, args, sortOrder);
                int count = ContentQueries.countRows(mCursor);
                if (count > 0) {
                    content = new SessionSummary();
                    content.setCount(mCursor.getCount());
                    mCursor.moveToFirst();
                    content.setMsgId(mCursor.getString(0));
                }
            } finally {
                ContentQueries.closeQuietly(mCursor);
            }
            return content;
        }

        /**
         * Value holder for those summaries. lastId stays 0 unless it was set.
         */
        public static class SessionSummary {
            private String msgId;
            private int count;
            private int lastId;

            public int getLastId() {
                return lastId;
            }

            public void setLastId(int lastId) {
                this.lastId = lastId;
            }

            public void setMsgId(String msgId) {
                this.msgId = msgId;
            }

            public String getMsgId() {
                return msgId;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getCount() {
                return count;
            }
        }
    }

    public static class IMMessageQuery {

        /**
         * Callers read the cursor by column position, so the order of this list is part of its
         * contract. IMMsg and Attachment columns come from one joined query.
         */
        public static final String[] projection = new String[]{
                "IMMsg.msgId",
                "IMMsg.mType",
                "IMMsg.fuId",
                "IMMsg.fun",
                "IMMsg.fua",
                "IMMsg.type",
                "IMMsg.content",
                "IMMsg.rTime",
                "IMMsg.ls",
                "Attachment._id",
                "Attachment.lUri",
                "Attachment.rUri",
                "Attachment.size",
                "Attachment.rm",
                "IMMsg.sId",

                "Attachment.aId",
                "Attachment.name",
                "Attachment.ls",
                "Attachment.dr",

                "IMMsg.ex",
                "IMMsg.mJson",
                "IMMsg.status",
                "IMMsg.bh",
                "IMMsg.fcId"
        };

        //查询会话消息
        public synchronized static MessageQueryResult queryMessages(Context context,
                                                                    Uri uri, String rsId, String cId, String type, int limit, long rTime,
                                                                    String userId, String gNo) {
            // With no URI given, the table is picked from the type: group chats append cId to
            // gnoAUri, 1038 uses mbAUri, and everything else uses aUri.
            if (uri == null) {
                if ("1008".equals(type)) {
                    uri = Uri.withAppendedPath(ProviderUris.InstantMessage.gnoAUri, cId);
                } else if ("1038".equals(type)) {
                    uri = ProviderUris.InstantMessage.mbAUri;
                } else {
                    uri = ProviderUris.InstantMessage.aUri;
                }
            }
            StringBuilder builder = new StringBuilder();
            ArrayList<String> args = new ArrayList<String>();
            // Example: cId "9", rsId "42", gNo "3" and userId "5" build (IMMsg.cId=? OR
            // IMMsg.sId=?) AND IMMsg.userId=? AND IMMsg.gno=?, with the arguments 9, 42, 5 and 3
            // in that order.
            builder.append("(IMMsg.cId=?");
            args.add(cId);
            if (!StringUtils.isEmpty(rsId)) {
                builder.append(" OR IMMsg.sId=?");
                args.add(rsId);
            }
            builder.append(")");
            builder.append(" AND IMMsg.userId=?");
            args.add(userId);
            if (!StringUtils.isEmpty(gNo)) {
                builder.append(" AND IMMsg.gno=?");
                args.add(gNo);
            }

            boolean reversed = false;
            String sortOrder = null;
            Uri queryUri = uri;
            // A positive rTime returns every message from that time on in ascending order and
            // ignores limit. Otherwise a positive limit fetches the newest rows newest-first and
            // wraps the cursor so it reads oldest-first; with 50 rows and a limit of 20, rows 31
            // to 50 come back in order. With neither, all rows come back ascending.
            if (rTime > 0) {
                builder.append(" AND IMMsg.rTime>=?");
                args.add(String.valueOf(rTime));
            } else {

                if (limit > 0) {
                    //倒序取最近的若干条，再将结果反转
                    queryUri = appendLimit(uri, limit);
                    sortOrder = "IMMsg.rTime DESC,IMMsg._id DESC";
                    reversed = true;
                }
            }
            if (sortOrder == null) {
                sortOrder = "IMMsg.rTime ASC,IMMsg._id ASC";
            }


            // The cursor is handed to the caller, who must close it, and it is null whenever the
            // resolver returns null.
            Cursor cursor = context.getContentResolver().query(queryUri, projection, builder.toString(),
                    args.toArray(new String[args.size()]), sortOrder);
            MessageQueryResult result = new MessageQueryResult();
            // The reported URI is the base one, without the limit segment.
            result.setUri(uri);
            if (cursor != null && reversed) {
                result.setCursor(new ReverseCursor(cursor));
            } else {
                result.setCursor(cursor);
            }
            return result;
        }

        /**
         * Pairs the cursor with the URI it came from.
         */
        public static class MessageQueryResult {
            private Uri uri;
            private Cursor cursor;

            public Uri getUri() {
                return uri;
            }

            public void setCursor(Cursor cursor) {
                this.cursor = cursor;
            }

            public void setUri(Uri uri) {
                this.uri = uri;
            }

            public Cursor getCursor() {
                return cursor;
            }
        }
    }

    public static class AboutMeQuery {

        private static String[] projection = new String[]{
                "msgId",
                "_id"
        };

        /**
         * Finds the oldest unread message that mentions the user (aboutMe ON, ls -10) in the table
         * built from the type argument by getMessageUri. It returns null when there is no such
         * message.
         */
        public static synchronized AboutMeSession findAboutMeSession(Context context,
                                                                     String type, String userId) {

            Cursor mCursor = context.getContentResolver()
                    .query(getMessageUri(type),
                            projection, "userId=? AND aboutMe=? AND ls=?",

                            new String[]{userId, "" + ToggleState.ON, "-10"},
                            "rTime ASC");
            AboutMeSession session = null;
            try {
                if (mCursor != null && mCursor.moveToFirst()) {
                    session = new AboutMeSession();
                    session.setMsgId(mCursor.getString(0));
                    session.setId(mCursor.getInt(1));
                }
            } finally {
                ContentQueries.closeQuietly(mCursor);
            }
            return session;
        }

        /**
         * Holds the msgId and _id of that row; only the id can be read back.
         */
        public static class AboutMeSession {
            private String msgId;
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMsgId(String msgId) {
                this.msgId = msgId;
            }
        }
    }

    /**
     * Non-static inner class, so an instance needs an enclosing IMManager. The no-argument
     * constructor leaves success false.
     */
    public class OperationResult {

        private boolean success;

        public OperationResult() {
        }

        public OperationResult(boolean success) {
            this.success = success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Travels as the request data from publishMessage and deleteRemoteMessage to onResponse.
     * timestamp holds the timeout those methods were given.
     */
    public class RequestPayload {
        private Message message;
        private String userId;
        private long timestamp;

        public Message getMessage() {
            return message;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
