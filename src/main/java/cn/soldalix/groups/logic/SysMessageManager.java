/*
 * Removes locally stored rows tied to a list of messages by building delete operations and
 * applying them in one applyBatch call. Each message is routed by whether its parent id equals its
 * original id. Equal ids clear notify and user-relation rows by pMsgId, and for type "3" also
 * reply, attachment, member, praise, poll, tip and message rows. Differing ids clear notify,
 * user-relation and reply rows by the original id. A lazily created shared instance and a
 * synchronized saveMessages keep batches from that instance from interleaving.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.MainDbHelper;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.DBUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SysMessageManager extends ServiceRequestBase {
    /**
     * The shared instance is created on the first getInstance call and keeps the context it was
     * first given.
     */
    private static SysMessageManager instance;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public SysMessageManager(Context context) {
        super(context);
    }


    /**
     * The field is checked both before and after taking the lock, so the constructor normally runs
     * once and later calls skip the lock.
     */
    public static SysMessageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SysMessageManager2.class) {
                if (instance == null) {
                    instance = new SysMessageManager(context);
                }
            }
        }

        return instance;
    }


    /**
     * 删除数据库中与这些消息对应的记录
     *
     * @param messages 消息列表
     * @param userId   用户Id
     * @return 批量操作抛出异常时返回false
     */
    public synchronized boolean saveMessages(List<Message> messages, String userId) {
        // Null or empty input is a no-op that reports success.
        if (messages == null || messages.isEmpty()) {
            return true;
        }

        boolean result = true;
        long t = SystemClock.uptimeMillis();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        List<String> pMsgList = new ArrayList<String>();
        List<String> sMsgList = new ArrayList<String>();

        for (Message m : messages) {
            Long parentId = m.getParentId();
            Long originId = m.getOriginalId();
            String groupNo = m.getGroupId();
            String type = m.getType();
            // A message lacking a group id, parent id or original id adds no operation; if every
            // message is skipped, the empty-operations check below returns true.
            if (StringUtils.isEmpty(groupNo) || parentId == null || originId == null) {
                continue;
            }
            // Long.equals compares values, so two separate Long objects both holding 100 match
            // here, where == might not.
            if (parentId.equals(originId)) {  //两者流水号相同的消息
                //直接删除群消息表 原始消息
                SQLiteDatabase db = MainDbHelper.getInstance(getContext()).getWritableDatabase();
                if (db != null && DBUtil.checkTableExists(db, MessageManager.getNotifyTag(groupNo))) {
                    // Queued before the notify-row delete because its subquery selects msgIds from
                    // those notify rows; applyBatch runs operations in list order, so reversing
                    // them would leave the relation rows behind.
                    operations.add(ContentProviderOperation.newDelete(ProviderUris.UserRelation.uri)
                            .withSelection("userId=? AND gno=? AND msgId IN "
                                            + "(SELECT msgId FROM " + MessageManager.getNotifyTag(groupNo) + " WHERE userId=? AND pMsgId=?)",
                                    new String[]{userId, groupNo, userId, String.valueOf(originId)})
                            .build());
                }
                operations.add(ContentProviderOperation.newDelete(MessageManager.getNotifyUri(groupNo))
                        .withSelection("userId=? AND pMsgId=?", new String[]{userId, String.valueOf(originId)})
                        .build());

                // Type "3" also clears the timeline, attachments, members, likes, polls, tips and
                // both content rows for that message.
                if ("3".equals(type)) {
                    // Example: group "g1" with parentId and originalId both 100 and type "3"
                    // queues up to ten deletes: the conditional relation delete, the notify
                    // delete, and these eight.
                    operations.add(ContentProviderOperation.newDelete(MessageManager.getReplyUri(groupNo))
                            .withSelection("userId=? AND mId=?", new String[]{userId, String.valueOf(parentId)})
                            .build());
                    operations.add(ContentProviderOperation.newDelete(ProviderUris.Attachment.uri)
                            .withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(originId)})
                            .build());
                    operations.add(ContentProviderOperation.newDelete(MessageManager.getMemberUri(groupNo))
                            .withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(originId)})
                            .build());
                    operations.add(ContentProviderOperation.newDelete(MessageManager.getPraiseUri(groupNo))
                            .withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(originId)})
                            .build());
                    operations.add(ContentProviderOperation.newDelete(ProviderUris.MessagePoll.uri)
                            .withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(originId)})
                            .build());
                    operations.add(ContentProviderOperation.newDelete(ProviderUris.MessageTips.uri)
                            .withSelection("userId=? AND msgId=?", new String[]{userId, String.valueOf(originId)})
                            .build());
                    operations.add(ContentProviderOperation.newDelete(MessageManager.getMessagesUri(groupNo))
                            .withSelection("userId =? AND gNo=? AND pMsgId=?",
                                    new String[]{userId, groupNo, String.valueOf(parentId)})
                            .build());
                    operations.add(ContentProviderOperation.newDelete(MessageManager.getMessagesUri(groupNo))
                            .withSelection("userId =? AND gNo=? AND msgId=?",
                                    new String[]{userId, groupNo, String.valueOf(parentId)})
                            .build());
                }

                pMsgList.add(String.valueOf(parentId));//添加已经处理过的pMsgId

            } else {  //两者流水号不同的消息
                // Example: parentId 100 and originalId 205 queue at most three deletes, all keyed
                // on 205, matching smId in the notify and relation tables and rId in replies.
                String selection = "userId=? AND gno=? AND msgId IN (SELECT msgId FROM " + MessageManager.getNotifyTag(groupNo) + " WHERE userId=? AND smId=?)";
                SQLiteDatabase db = MainDbHelper.getInstance(getContext()).getWritableDatabase();
                if (db != null && DBUtil.checkTableExists(db, MessageManager.getNotifyTag(groupNo))) {
                    // The same ordering rule as in the equal-id branch applies, but rows are
                    // matched on smId instead of pMsgId.
                    operations.add(ContentProviderOperation.newDelete(ProviderUris.UserRelation.uri)
                            .withSelection(selection, new String[]{userId, groupNo, userId, String.valueOf(originId)})
                            .build());
                }
                operations.add(ContentProviderOperation.newDelete(MessageManager.getNotifyUri(groupNo))
                        .withSelection("userId=? AND smId=?", new String[]{userId, String.valueOf(originId)})
                        .build());
                operations.add(ContentProviderOperation.newDelete(MessageManager.getReplyUri(groupNo))
                        .withSelection("userId=? AND rId=?", new String[]{userId, String.valueOf(originId)})
                        .build());

                sMsgList.add(String.valueOf(originId));  //添加已经删除的原始消息流水号
            }

        }


        // Reached when every message was skipped, so nothing is applied.
        if (operations.isEmpty()) {
            return result;
        }



        if (!pMsgList.isEmpty()) {

            pMsgList.clear();
        }


        if (!sMsgList.isEmpty()) {
            sMsgList.clear();
        }

        try {
            long time = SystemClock.uptimeMillis();
            ContentResolver cr = getContext().getContentResolver();
            // If applying any operation throws, the catch below sets the result to false.
            ContentProviderResult[] results = cr.applyBatch("cn.soldalix.yjl.ly", operations);
            // A result count that differs from the operation count, or a result array
            // MGProvider.isBatchSuccessful rejects, only logs a warning, and the method still
            // returns true.
            if ((results != null) && (results.length == operations.size()) && (MGProvider.isBatchSuccessful(results))) {
                // 批量成功
            } else {
                FileLogger.logWarnText("SysMessageManager", "saveNotifyMessage failed.");
            }
        } catch (Exception e) {
            result = false;
            FileLogger.logError("SysMessageManager", "saveNotifyMessage error", e);
        } finally {
            // Clears the list on every path, whether the batch succeeded or threw.
            operations.clear();
        }

        return result;
    }


}
