/*
 * Stores server system messages in the local content provider and removes them. saveSysMessages
 * first asks the provider which incoming message ids already exist for the user. It then turns
 * each message into one delete, update or insert operation and applies them all in one batch.
 * fillSysMessage maps each GroupMessage onto a shared MessageRecord and converts its four time
 * strings to epoch milliseconds. deleteSysMessage removes one message by id, user and group
 * outside that batch.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupMessage;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 消息的本地存储管理
 */
public class SysMessageManager2 extends ServiceRequestBase {
    /**
     * Lazily created shared instance; it keeps the context of the first getInstance call, and
     * later calls return it whatever context they pass.
     */
    private static SysMessageManager2 instance;
    public SysMessageManager2(Context context) {
        super(context);
    }

    /**
     * Checks once without the lock and again inside it, so threads that both saw null do not each
     * create an instance.
     */
    public static SysMessageManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (SysMessageManager2.class) {
                if (instance == null) {
                    instance = new SysMessageManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Maps a GroupMessage onto a MessageRecord; the message id goes to msgId.
     */
    private void fillSysMessage(Context context, GroupMessage groupMessage,
                                ContentQueries.MessageRecord record) {
        // The id becomes msgId as text, the same form used in the provider selections in
        // saveSysMessages.
        record.setMsgId(String.valueOf(groupMessage.getId()));
        record.setContent(groupMessage.getContent());
        record.setTitle(groupMessage.getTitle());
        record.setEx(groupMessage.getExtension());
        record.setGNo(groupMessage.getGroupId());

        record.setIAction(groupMessage.getInternalAction());
        record.setStatus(groupMessage.getStatus());

        // Message type, type and sender are copied through fields, not setters.
        record.mt = groupMessage.msgType;
        record.type = groupMessage.type;
        record.fu = groupMessage.fromUserId;

        // Each time string is parsed with parseGmtTime; an empty string or one that does not parse
        // stores -888L, so every fill sets all four time columns and none keeps the previous
        // message's value.
        String startTime = groupMessage.getStartTime();
        if (!StringUtils.isEmpty(startTime)) {
            Date date = DateTimeUtil.parseGmtTime(context, startTime);
            if (date != null) {
                record.setSTime(date.getTime());
            } else {
                record.setSTime(-888L);
            }
        } else {
            record.setSTime(-888L);
        }

        String expireTime = groupMessage.getExpireTime();
        if (!StringUtils.isEmpty(expireTime)) {
            Date date = DateTimeUtil.parseGmtTime(context, expireTime);
            if (date != null) {
                record.setETime(date.getTime());
            } else {
                record.setETime(-888L);
            }
        } else {
            record.setETime(-888L);
        }

        String creatTime = groupMessage.getCreateTime();
        if (!StringUtils.isEmpty(creatTime)) {
            Date date = DateTimeUtil.parseGmtTime(context, creatTime);
            if (date != null) {
                record.setCTime(date.getTime());
            } else {
                record.setCTime(-888L);
            }
        } else {
            record.setCTime(-888L);
        }

        String modifyTime = groupMessage.getModifyTime();
        if (!StringUtils.isEmpty(modifyTime)) {
            Date date = DateTimeUtil.parseGmtTime(context, modifyTime);
            if (date != null) {
                record.setModifyTime(date.getTime());
            } else {
                record.setModifyTime(-888L);
            }
        } else {
            record.setModifyTime(-888L);
        }
    }

    /**
     * 删除消息通知
     *
     * @param context Context
     * @param msgId 消息id
     * @return 发生异常时返回false
     */
    public static boolean deleteSysMessage(Context context, String msgId, String gNO, String userId) {
        // result is never changed, so the method returns true unless applyBatch throws; a short or
        // unsuccessful batch is only logged.
        boolean result = true;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // 删除消息
        operations.add(ContentProviderOperation.newDelete(ProviderUris.SmsMessage.uri)
                .withSelection("msgId =? AND userId=? AND gNO=?", new String[]{msgId, userId, gNO}).build());
        try {
            // Writes go through the "cn.soldalix.yjl.ly" provider authority in one batch.
            ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", operations);
            if (results == null || results.length != operations.size() || !MGProvider.isBatchSuccessful(results)) {
                FileLogger.logWarnText("SysMessageManager", "deleteSysMessageByMsgId failed.");
            }
        } catch (Exception e) {
            FileLogger.logError("SysMessageManager", "deleteSysMessageByMsgId error", e);
            return false;
        } finally {
            // The operation list is cleared on every exit path.
            operations.clear();
        }
        return result;
    }

    /**
     * 保存消息通知
     *
     * @param groupMessages 消息通知
     * @return 是否保存成功
     */
    public synchronized boolean saveSysMessages(ArrayList<GroupMessage> groupMessages, String userId) {
        // Null or empty input counts as success and touches no provider.
        if (groupMessages == null || groupMessages.isEmpty()) {
            return true;
        }

        // The method is synchronized on the instance, so two saves through it do not interleave
        // their existence query and batch.
        boolean result = false;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        SystemClock.uptimeMillis();
        final Context context = getContext();
        ArrayList<String> sysMessageIds = null;
        // First pass: collect each distinct positive id of messages not marked "d" for a single
        // existence query.
        ArrayList<String> ids = new ArrayList<>();
        for (GroupMessage groupMessage : groupMessages) {
            if (groupMessage == null) {
                continue;
            }

            Long id = groupMessage.getId();
            if (id == null || id < 1) {
                continue;
            }
            // Messages marked "d" need no existence check; the second pass turns them into
            // deletes.
            if ("d".equals(groupMessage.getStatus())) {
                continue;
            }
            String idStr = String.valueOf(id);
            if (!ids.contains(idStr)) {
                ids.add(idStr);
            }
        }
        if (!ids.isEmpty()) {
            String[] idArray = ids.toArray(new String[ids.size()]);
            // sysMessageIds holds the ids already stored for this user; it stays null when no id
            // qualified.
            sysMessageIds = ContentQueries.MessageRecord.queryMsgIds(context, idArray, userId);
            ids.clear();
        }
        ContentValues contentValues = null;
        // One record is reused for every message; fillSysMessage overwrites the fields it sets,
        // but setStatus("1") on an insert can carry over to a later message whose status is also
        // null only if fillSysMessage does not reset it.
        ContentQueries.MessageRecord record = new ContentQueries.MessageRecord();
        // userId is set once; fillSysMessage does not touch it.
        record.setUserId(userId);
        for (GroupMessage groupMessage : groupMessages) {
            if (groupMessage == null) {
                continue;
            }

            Long id = groupMessage.getId();
            if (id == null || id < 1) {
                continue;
            }
            String idStr = String.valueOf(id);
            if ("d".equals(groupMessage.getStatus())) {
                // Status "d" deletes by msgId equal to the message id, matching how inserts and
                // updates key rows.
                operations.add(ContentProviderOperation.newDelete(ProviderUris.SmsMessage.uri)
                        .withSelection("msgId=? AND userId=?", new String[]{idStr, userId}).build());

                // Removing the id makes a later message with the same id in this input an insert
                // rather than an update; e.g. [5 stored, 5 "d", 5] gives a delete, then an insert.
                if (sysMessageIds != null) {
                    sysMessageIds.remove(idStr);
                }
            } else {
                // Ids in sysMessageIds get an update keyed by msgId and userId; all others get an
                // insert.
                boolean isUpdate = sysMessageIds != null && sysMessageIds.contains(idStr);
                fillSysMessage(context, groupMessage, record);

                // One ContentValues is reused and cleared before each fill, so no column of the
                // previous message remains.
                if (null == contentValues) {
                    contentValues = new ContentValues();
                } else {
                    contentValues.clear();
                }
                if (isUpdate) {
                    // 增量使用
                    record.fillValues(contentValues);
                    operations.add(ContentProviderOperation.newUpdate(ProviderUris.SmsMessage.uri)
                            .withValues(contentValues)
                            .withSelection("msgId=? AND userId=?", new String[]{idStr, userId}).build());
                } else {
                    String status = groupMessage.getStatus();
                    if (status == null) {
                        record.setStatus("1");
                    }
                    record.fillValues(contentValues);
                    operations.add(ContentProviderOperation.newInsert(ProviderUris.SmsMessage.uri)
                            .withValues(contentValues).build());
                    // The inserted id is recorded so that a repeat of it later in the same input
                    // becomes an update; input [7, 7] with 7 not yet stored gives an insert, then
                    // an update.
                    if (sysMessageIds == null) {
                        sysMessageIds = new ArrayList<>();
                    }
                    sysMessageIds.add(idStr);
                }
            }
        }
        // The id list is needed only while the operations are being built.
        if (sysMessageIds != null) {
            sysMessageIds.clear();
        }
        try {
            SystemClock.uptimeMillis();
            ContentProviderResult[] results = context.getContentResolver()
                    .applyBatch("cn.soldalix.yjl.ly", operations);
            // Success needs one result per operation and MGProvider.isBatchSuccessful to accept
            // them; an exception returns false.
            result = results != null && results.length == operations.size();
            if (result) {
                result = MGProvider.isBatchSuccessful(results);
            }
            if (!result) {
                FileLogger.logWarnText("SysMessageManager", "saveSysMessage failed.");
            }
        } catch (Exception ex) {
            FileLogger.logError("SysMessageManager", "saveSysMessage error.", ex);
            return false;
        } finally {
            operations.clear();
        }
        return result;
    }
}
