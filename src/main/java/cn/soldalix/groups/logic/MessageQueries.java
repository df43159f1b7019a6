/*
 * Reads message-related rows from Android content providers and assembles them into Message2
 * objects and their nested records. Most attach methods take an id array, the account user id and
 * the message list, query one table, group rows in a HashMap keyed by a message id column, and
 * then give each message the list stored under its own id. When nothing at all is found, they
 * leave the messages untouched. Most of them split ids into batches of up to 960 placeholders, and
 * attachment and praise loading carry partial results between batches through MessageMaps and
 * RecipientCache. attachMessageExtras also gathers the ids of replies already set on each message,
 * so reply previews must be attached before it for reply attachments to load. Optional provider
 * interfaces let callers supply subclass instances, and the base type is used when a provider is
 * absent or returns null.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.content.ContentQueries.TimeRecord;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.Message2.AddressDate;
import cn.soldalix.groups.logic.model.Message2.Approval;
import cn.soldalix.groups.logic.model.Message2.Log2;
import cn.soldalix.groups.logic.model.Message2.Position2;
import cn.soldalix.groups.logic.model.Message2.Praise;
import cn.soldalix.groups.logic.model.Message2.Reply2;
import cn.soldalix.groups.logic.transport.data.AttachmentResp.AttachmentInfo.FileImages;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static query helpers and nested holder types, with no mutable static state, so each
 * call builds its own selection, arguments, cursor and maps. Every cursor opened here is released
 * in a finally block, through close or ContentQueries.closeQuietly, before the method returns or
 * throws.
 */
public class MessageQueries {

    /**
     * 回复预览默认加载的条数
     */
    private static final int ITEM_LOAD_DEFAULT_COUNT = 8;

    /**
     * 附件表所需要的列
     */
    private static final String[] messageColumns = {"msgId", "type", "lUri", "rUri", "name", "size", "ls", "rm", "aId",
            "ex", "dr", "wTime", "_id", "status", "desc"};

    /**
     * 赞所需要的列
     */
    private static final String[] memberColumns = {"msgId", "muId", "name", "mId"};

    /**
     * 回复基本信息所需要的列
     */
    private static final String[] replyColumns = {"rId", "fuId", "fun", "content", "ls", "tuId", "tuName", "cTime"};
    /**
     * Columns for system replies in attachSystemReplies. Index 5, mId, is read there as the
     * grouping key, so the order of this array must stay in step with the cursor indexes used in
     * that method.
     */
    private static final String[] replyBriefColumns = {"rId", "fuId", "fun", "content", "ls", "mId"};

    /**
     * 处理结果所需要的列
     */
    private static final String[] subMessageColumns = {"msgId", "type", "title", "content", "et", "ls", "pMsgId"};

    /**
     * 日程表所需要的列
     */
    private static final String[] scheduleColumns = {"sT", "eT", "address", "mId"};

    /**
     * 时间记录所需要的列
     */
    private static final String[] timeColumns = {"type", "time", "timestamp", "msgId"};

    /**
     * 审批表所需要的列
     */
    private static final String[] userColumns = {"msgId", "muId", "name", "type", "avatar", "value", "status", "uType",
            "gN", "mId"};

    /**
     * 定位表所需要的列
     */
    private static final String[] locationColumns = {"msgId", "name", "lat", "lon", "cTime", "range"};

    /**
     * 阅读状态表所需要的列
     */
    private static final String[] statusColumns = {"msgId", "muId", "status"};

    /**
     * 消息详细所需要的列
     */
    private static final String[] detailColumns = {"msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type",
            "title", "et", "ex", "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore", "bh",
            "fcId", "smName", "mType", "mJson", "status", "isP", "iss", "rcm", "isTop", "re"};

    /**
     * 获取早于指定时间的最近20条消息中最早一条的创建时间
     *
     * @param context       上下文
     * @param uri           消息的Uri
     * @param groupNumber   圈子编号
     * @param fromUserId    发送者id
     * @param cTime         创建时间
     * @param userId        用户id
     * @param types         包含的消息类型
     * @param excludedTypes 排除的消息类型
     * @return 创建时间, 没有记录时为-1
     */
    public static long getLastCTime(Context context, Uri uri, String groupNumber, String fromUserId, long cTime, String userId,
                                    String[] types, String[] excludedTypes) {
        // Finds the cut-off time for paging back through older messages: rows older than cTime are
        // sorted newest first and capped at 20, and the last row of that window is returned.
        // Example: with 25 older rows the result is the cTime of the 20th newest; with 5 older
        // rows it is the oldest of those 5; with none, or with a null cursor, it is -1.
        StringBuilder where = new StringBuilder();
        String[] whereArgs;
        // The fixed-string path applies only when there is no sender and both type arrays are null
        // or empty. It excludes status 'd' only, while the built path below excludes both 'd' and
        // 'h'.
        if (fromUserId == null && (types == null || types.length < 1) && (excludedTypes == null || excludedTypes.length < 1)) {
            if (!StringUtils.isEmpty(groupNumber)) {
                where.append("gNo=? AND ");
            }
            where.append("cTime<? AND status NOT IN ('d') AND userId=?");
            // Argument order must follow placeholder order: the group number comes first only when
            // the gNo clause was appended, then cTime, then userId. Example: an empty groupNumber
            // gives the two-element array [cTime, userId].
            if (!StringUtils.isEmpty(groupNumber)) {
                whereArgs = new String[]{groupNumber, String.valueOf(cTime), userId};
            } else {
                whereArgs = new String[]{String.valueOf(cTime), userId};
            }
        } else {
            where = new StringBuilder();
            // Arguments are collected in a list in the same order as each placeholder is appended,
            // because the final count depends on which optional filters apply.
            List<String> whereArgList = new ArrayList<String>();
            if (!StringUtils.isEmpty(groupNumber)) {
                where.append("gNo").append("=?");
                where.append(" AND ");
                whereArgList.add(groupNumber);
            }
            where.append("cTime").append("<?");

            whereArgList.add(String.valueOf(cTime));

            // 如果有发送者再加入发送者
            if (fromUserId != null) {
                where.append(" AND ").append("fuId").append("=?");
                whereArgList.add(fromUserId);
            }

            // types takes precedence. When both arrays are non-empty, excludedTypes is ignored
            // entirely and only the inclusion clause is built.
            if (types != null && types.length > 0) {
                where.append(" AND ").append("type");
                // appendInClause receives only the count. The type values are added as arguments
                // on the next line, one per element, so they line up with whatever placeholders
                // that clause wrote.
                ContentQueries.appendInClause(types.length, where);
                Collections.addAll(whereArgList, types);
            } else if (excludedTypes != null && excludedTypes.length > 0) {
                // NOT IN 是不能查是 NULL 的
                where.append(" AND (");
                where.append("type");
                // A single excluded type uses != instead of a one-item list, and either form is
                // wrapped in parentheses with OR type IS NULL. Example: {"1040"} yields AND
                // (type!=? OR type IS NULL), while two types append NOT followed by the clause
                // built for a count of 2, then the same IS NULL branch.
                if (excludedTypes.length == 1) {
                    where.append("!=?");
                } else {
                    where.append(" NOT");
                    ContentQueries.appendInClause(excludedTypes.length, where);
                }
                where.append(" OR ");
                where.append("type");
                where.append(" IS NULL");
                where.append(")");
                Collections.addAll(whereArgList, excludedTypes);
            }

            where.append(" AND ").append("status").append(" NOT IN ('d','h')");
            where.append(" AND ").append("userId").append("=?");
            whereArgList.add(userId);

            // The argument list is copied into an array because the resolver takes String[]. The
            // list is cleared afterwards, since only the array is used from here on.
            whereArgs = new String[whereArgList.size()];
            whereArgList.toArray(whereArgs);
            whereArgList.clear();
        }

        Cursor cursor = null;
        try {
            // Only cTime is projected, so column 0 is the result. LIMIT 20 is carried in the
            // sort-order argument, which depends on the provider placing that string at the end of
            // its SQL ORDER BY.
            cursor = context.getContentResolver().query(uri, new String[]{"cTime"},
                    where.toString(), whereArgs, "cTime DESC LIMIT 20");
            if (cursor == null) {
                return -1;
            }
            // moveToLast lands on the oldest row of the window of up to 20 rows. A false return
            // means the window is empty.
            if (!cursor.moveToLast()) {
                return -1;
            }
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 加载附件表中的记录. 并解析到指定的集合
     *
     * @param context  上下文
     * @param uri      附件的Uri
     * @param ids      消息的id
     * @param userId   用户id
     * @param provider 创建子类数据的提供者
     * @param arg      上一批查询得到的集合, 为null时新建
     * @return 按消息id分组的附件
     */
    public static MessageMaps loadMessageExtras(Context context, Uri uri, String[] ids, String userId,
                                                MessageItemProvider provider, MessageMaps arg) {
        // Loads one batch of attachment rows for the given ids and files each row into a per-type
        // map keyed by msgId. The maps held by arg are reused, so lists for the same id keep
        // growing across batches. buildSelection writes the msgId and userId conditions into where
        // and returns their arguments; only a literal status clause is appended after it, so no
        // further argument is needed.
        StringBuilder where = new StringBuilder();
        String[] whereArgs = ContentQueries.buildSelection(where, "msgId", ids,
                new String[]{"userId"}, new String[]{userId});

        where.append(" AND status NOT IN ('d')");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            // aId is cast to an integer for sorting, so for example "10" comes after "9" rather
            // than after "1", and _id breaks ties. This is the order in which records are added to
            // each list, and it stays unless attachMessageExtras sorts a photo list later.
            cursor = resolver.query(uri, messageColumns, where.toString(), whereArgs,
                    //按照消息id, 附件id, 默认Id 升序
                    "msgId ASC,CAST(aId AS INTEGER) ASC,_id ASC"
            );

            // When the cursor is null or empty, arg is returned exactly as it was passed in, which
            // may be null, so callers must accept a null result.
            if (cursor != null && cursor.getCount() > 0) {
                HashMap<String, ArrayList<AttachmentRecord>> otherMap = null;
                HashMap<String, ArrayList<AttachmentRecord>> photoMap = null;
                HashMap<String, ArrayList<AttachmentRecord>> photoDetailMap = null;
                HashMap<String, ArrayList<AttachmentRecord>> audioMap = null;
                // Maps from the previous batch are picked up here, so rows for one msgId that are
                // split across batches end up in one list instead of replacing each other.
                if (arg != null) {
                    // otherMap存放其它类型附件, photoMap存放图片附件, photoDetailMap存放状态不为'h'的图片附件, audioMap存放音频附件
                    otherMap = arg.getOtherMap();
                    photoMap = arg.getPhotoMap();
                    photoDetailMap = arg.getPhotoDetailMap();
                    audioMap = arg.getAudioMap();
                } else {
                    arg = new MessageMaps();
                }

                // otherMap is created as soon as any row exists. The photo and audio maps are
                // created only when a row of that type appears, so either of them can stay null.
                if (otherMap == null) {
                    otherMap = new HashMap<String, ArrayList<AttachmentRecord>>();
                    arg.setOtherMap(otherMap);
                }

                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(0);
                    String type = cursor.getString(1);
                    ArrayList<AttachmentRecord> records = null;
                    ArrayList<AttachmentRecord> detailRecords = null;
                    // The type value chooses the target map. Anything other than "photo" or
                    // "audio", including a null type, goes to otherMap.
                    if ("photo".equals(type)) {
                        if (photoMap == null) {
                            photoMap = new HashMap<String, ArrayList<AttachmentRecord>>();
                            arg.setPhotoMap(photoMap);
                        } else {
                            // A freshly created map has no entries, so a lookup is only worth
                            // doing when the map already existed. Otherwise the new list is
                            // created just below.
                            records = photoMap.get(messageId);
                        }
                        if (records == null) {
                            records = new ArrayList<AttachmentRecord>();
                            photoMap.put(messageId, records);
                        }

                        // 状态不为'h'的图片另存一份
                        if (!"h".equals(cursor.getString(13))) {
                            // A photo whose status is not 'h' goes into both photoMap and
                            // photoDetailMap as the same object. Later changes to that object,
                            // such as the payload set in attachMessageExtras, therefore show in
                            // both lists.
                            if (photoDetailMap == null) {
                                photoDetailMap = new HashMap<String, ArrayList<AttachmentRecord>>();
                                arg.setPhotoDetailMap(photoDetailMap);
                            } else {
                                detailRecords = photoDetailMap.get(messageId);
                            }
                            if (detailRecords == null) {
                                detailRecords = new ArrayList<AttachmentRecord>();
                                photoDetailMap.put(messageId, detailRecords);
                            }
                        }
                    } else if ("audio".equals(type)) {
                        //音频附件
                        if (audioMap == null) {
                            audioMap = new HashMap<String, ArrayList<AttachmentRecord>>();
                            arg.setAudioMap(audioMap);
                        } else {
                            records = audioMap.get(messageId);
                        }
                        if (records == null) {
                            records = new ArrayList<AttachmentRecord>();
                            audioMap.put(messageId, records);
                        }
                    } else {
                        //其它类型附件
                        records = otherMap.get(messageId);
                        if (records == null) {
                            records = new ArrayList<AttachmentRecord>();
                            otherMap.put(messageId, records);
                        }
                    }
                    AttachmentRecord record = null;
                    // A provider-made record has its payload set to null before it is filled. A
                    // null provider, or a provider that returns null, falls back to a plain
                    // AttachmentRecord.
                    if (provider != null) {
                        record = provider.createAttachment();
                        if (record != null) {
                            record.setPayload((Object) null);
                        }
                    }
                    if (record == null) {
                        record = new AttachmentRecord();
                    }

                    // Each cursor index follows the order of messageColumns, from 0 msgId and 1
                    // type up to 14 desc. Adding or reordering entries in that array requires
                    // changing these indexes to match.
                    record.setName(type);
                    record.setLocalUri(cursor.getString(2));
                    record.setRemoteUri(cursor.getString(3));
                    record.setName(cursor.getString(4));
                    record.setSize(cursor.getString(5));
                    record.setLocalStatus(cursor.getInt(6));
                    record.setRm(cursor.getString(7));
                    record.setAttachmentId(cursor.getString(8));
                    record.setExtra(cursor.getString(9));
                    record.setDuration(cursor.getLong(10));
                    record.setWTime(cursor.getLong(11));
                    record.setId(cursor.getLong(12));
                    record.setStatus(cursor.getString(13));
                    record.setDesc(cursor.getString(14));
                    records.add(record);

                    // detailRecords is non-null only for photo rows whose status is not 'h', so
                    // every other row is stored in one list only.
                    if (detailRecords != null) {
                        detailRecords.add(record);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arg;
    }

    /**
     * 按消息id分组的赞列表
     */
    private static class RecipientCache {

        /**
         * Praises per msgId gathered across all batches. Within each batch they are appended in
         * numeric mId order. flagMap holds extra references to some of these same objects.
         */
        private HashMap<String, ArrayList<Praise>> repliesMap;

        /**
         * 当前用户且mId为-1的记录
         */
        private HashMap<String, Praise> flagMap;

        public HashMap<String, ArrayList<Praise>> getRepliesMap() {
            return repliesMap;
        }

        public void setRepliesMap(HashMap<String, ArrayList<Praise>> repliesMap) {
            this.repliesMap = repliesMap;
        }

        public HashMap<String, Praise> getFlagMap() {
            return flagMap;
        }

        public void setFlagMap(HashMap<String, Praise> flagMap) {
            this.flagMap = flagMap;
        }
    }

    /**
     * 加载赞的记录. 并解析到指定的集合
     *
     * @param context   上下文
     * @param uri       消息的Uri
     * @param ids       消息的id
     * @param recipient 用户id
     * @param lod       true时只查询muId为recipient的记录
     * @param provider  创建子类数据的提供者
     * @param arg       上一批查询得到的集合, 为null时新建
     * @return 加载的记录
     */
    private static RecipientCache loadPrivateReplies(Context context, Uri uri, String[] ids, String recipient, boolean lod,
                                                     ReplyProvider provider, RecipientCache arg) {
        // Loads one batch of praise rows, those with pr='1' and a status other than 'd', for the
        // given ids and appends them to the maps held by arg. A RecipientCache is created on the
        // first batch that returns rows. The placeholder layout is the ids, then userId, then muId
        // only when lod is true.
        StringBuilder whereSb = new StringBuilder();
        whereSb.append("msgId");
        ContentQueries.appendInClause(ids.length, whereSb);

        whereSb.append(" AND ").append("userId").append("=?");

        String[] args;
        // Both trailing placeholders take recipient: it fills userId and, when lod is true, muId
        // as well. Example: three ids with lod true give [id1, id2, id3, recipient, recipient];
        // with lod false they give [id1, id2, id3, recipient].
        if (lod) {
            whereSb.append(" AND ").append("muId").append("=?");
            //拼接参数(id, userId, muId)
            args = new String[ids.length + 2];
            args[args.length - 1] = recipient;
        } else {
            //拼接参数(id, userId)
            args = new String[ids.length + 1];
        }
        // Ids are copied first so they line up with the IN placeholders. recipient then goes
        // directly after them at index ids.length, which is the userId slot in both layouts.
        System.arraycopy(ids, 0, args, 0, ids.length);
        args[ids.length] = recipient;

        whereSb.append(" AND status NOT IN ('d') AND pr='1'");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            // mId is cast for numeric ordering, so within a batch praises are appended by
            // ascending mId value rather than by text order.
            cursor = resolver.query(uri, memberColumns, whereSb.toString(), args, "CAST(mId AS INTEGER) ASC");
            // As in loadMessageExtras, a null or empty cursor returns arg unchanged, which may be
            // null.
            if (cursor != null && cursor.getCount() > 0) {
                HashMap<String, ArrayList<Praise>> repliesMap = null;
                HashMap<String, Praise> flagMap = null;
                if (arg != null) {
                    repliesMap = arg.getRepliesMap();
                    flagMap = arg.getFlagMap();
                } else {
                    arg = new RecipientCache();
                }
                if (repliesMap == null) {
                    repliesMap = new HashMap<String, ArrayList<Praise>>();
                    arg.setRepliesMap(repliesMap);
                }

                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(0);
                    String userId = cursor.getString(1);

                    Praise member = null;
                    if (provider != null) {
                        member = provider.createPraise();
                    }
                    if (member == null) {
                        member = new Praise();
                    }
                    member.setUserId(userId);
                    member.setName(cursor.getString(2));
                    // recipient must be non-null, because equals is called on it. A row whose muId
                    // equals recipient and whose mId is "-1" is kept in flagMap as well as in the
                    // normal list, as the same object. A later such row for the same msgId
                    // replaces the earlier flag entry.
                    String mId = cursor.getString(3);
                    // 当前用户且mId为-1的记录单独保存
                    if (recipient.equals(userId) && "-1".equals(mId)) {
                        if (flagMap == null) {
                            flagMap = new HashMap<String, Praise>();
                            arg.setFlagMap(flagMap);
                        }
                        flagMap.put(msgId, member);
                    }
                    ArrayList<Praise> replies = repliesMap.get(msgId);
                    if (replies == null) {
                        replies = new ArrayList<Praise>();
                        repliesMap.put(msgId, replies);
                    }
                    replies.add(member);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arg;
    }

    /**
     * 详细信息的查询.
     *
     * @param context 上下文
     * @param uri     消息的Uri, 为null时按圈子编号获取
     * @param id      消息的id
     * @param groupNumber  圈子编号
     * @param userId  用户id
     * @return 详细信息
     */
    public static Message2 queryMessageDetail(Context context, Uri uri, String id, String groupNumber, String userId) {
        // Returns the first matching row only. The id, group number and user id together select
        // it, and rows with status 'd' are skipped.
        Cursor cursor = null;
        Uri messageUri = uri;
        // When no uri is given, the group's messages uri comes from MessageManager. groupNumber is
        // required either way, because it also fills the gNo placeholder.
        if (messageUri == null) {
            messageUri = MessageManager.getMessagesUri(groupNumber);
        }

        try {
            cursor = context.getContentResolver().query(messageUri, detailColumns,
                    "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?", new String[]{id,
                    groupNumber, userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message2 message = new Message2();
                // index walks detailColumns in order, so each setter must sit at the same position
                // as its column. Inserting a column into the array without inserting a matching
                // setter here would shift every later value into the wrong field.
                int index = 0;
                message.setMsgId(cursor.getString(index++));
                message.setFromUserId(cursor.getString(index++));
                message.setFromUserName(cursor.getString(index++));
                message.setFromUserAvatar(cursor.getString(index++));
                message.setContent(cursor.getString(index++));
                message.setCreateTime(cursor.getLong(index++));
                message.setLocalStatus(cursor.getInt(index++));
                message.setType(cursor.getString(index++));
                message.setTitle(cursor.getString(index++));
                message.setExecuteTime(cursor.getString(index++));
                message.setExtra(cursor.getString(index++));
                message.setToName(cursor.getString(index++));
                message.setRead(cursor.getInt(index++));
                message.setReplyCount(cursor.getInt(index++));
                message.setLikeCount(cursor.getInt(index++));
                message.setGroupName(cursor.getString(index++));
                message.setGroupNumber(cursor.getString(index++));
                message.setCategoryId(cursor.getString(index++));
                message.setCategoryName(cursor.getString(index++));
                message.setReviewCount(cursor.getInt(index++));
                message.setScore(cursor.getString(index++));
                message.setBh(cursor.getString(index++));
                message.setFeedbackCategoryId(cursor.getString(index++));
                message.setSmName(cursor.getString(index++));
                message.setMsgType(cursor.getString(index++));
                message.setMsgJson(cursor.getString(index++));
                message.setStatus(cursor.getString(index++));
                message.setIsP(cursor.getString(index++));
                message.setIss(cursor.getInt(index++));
                message.setRcm(cursor.getString(index++));
                message.setIsTop(cursor.getInt(index++));
                message.setRe(cursor.getString(index++));

                return message;
            }
            // No matching row, or a null cursor, gives null.
            return null;
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * 消息的回复查询(不含系统回复)
     *
     * @param context 上下文
     * @param uri     回复的Uri
     * @param id      消息的id
     * @param userId  用户id
     * @return 回复列表, 没有记录时为null
     */
    public static ArrayList<Reply> queryReplies(Context context, Uri uri, String id, String userId) {
        // Loads every reply of one message whose status is not 'd' and that is not a system reply,
        // in creation order, and converts each into a transport Reply. A row with a NULL fcId
        // still counts as non-system: != never matches NULL, but the IS NULL branch admits it.
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(uri, replyColumns,
                    "mId=? AND userId=? AND status NOT IN ('d') AND (fcId!='system' OR fcId IS NULL)",
                    new String[]{id, userId}, "cTime ASC");

            if (cursor == null) {
                return null;
            }

            // An empty result returns null rather than an empty list, so callers must check for
            // null.
            int count = cursor.getCount();
            if (count <= 0) {
                return null;
            }
            ArrayList<Reply> replies = new ArrayList<Reply>();
            while (cursor.moveToNext()) {
                Reply reply = new Reply();
                replies.add(reply);
                // id, rId, fuId and tuId are parsed with Long.valueOf, which throws
                // NumberFormatException on a null or non-numeric value. The cursor is still closed
                // by the finally block. Column 4 (ls) is not read, so toUserId comes from index 5.
                reply.setMsgId(Long.valueOf(id));
                reply.setId(Long.valueOf(cursor.getString(0)));
                reply.setFromUserId(Long.valueOf(cursor.getString(1)));
                reply.setFromUserName(cursor.getString(2));
                reply.setContent(cursor.getString(3));
                reply.setToUserId(Long.valueOf(cursor.getString(5)));
                reply.setToUserName(cursor.getString(6));
                reply.setCreateTime(cursor.getString(7));
            }

            return replies;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 加载定位记录. 并解析到指定的集合
     *
     * @param context 上下文
     * @param uri     定位的Uri
     * @param ids     消息的id
     * @param userId  用户id
     * @param list    消息的集合
     */
    public static void attachLocations(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list) {
        // Loads locations with status '1' in batches of up to 960 ids plus one userId placeholder,
        // groups them by msgId in creation order, and then sets each message's list.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        int idCount = ids.length;
        final int queryMaxCount = 960;
        // The batch count rounds up. Example: 2000 ids give ceil(2000 / 960.0) = 3 batches,
        // holding 960, 960 and 80 ids.
        int messageBatchCount = (int) Math.ceil(idCount / ((float) queryMaxCount));

        String[] args = null;
        HashMap<String, ArrayList<Position2>> allLocationMap = null;
        for (int i = 0; i < messageBatchCount; i++) {
            // Only the last batch needs an array of its own size; earlier batches reuse one array
            // of full size. Example: with 2000 ids the last array has 2000 - 2*960 + 1 = 81 slots,
            // 80 ids plus userId. With zero ids no batch runs and nothing changes.
            if (i == messageBatchCount - 1) {
                args = new String[idCount - i * queryMaxCount + 1];
            } else if (args == null) {
                args = new String[queryMaxCount + 1];
            }
            StringBuilder whereSb = new StringBuilder();
            whereSb.append("msgId");
            ContentQueries.appendInClause(args.length - 1, whereSb);
            whereSb.append(" AND userId=?");
            whereSb.append(" AND status='1'");

            // The slice of ids fills every slot except the last one, which is kept for userId to
            // match the trailing userId=? placeholder.
            System.arraycopy(ids, i * queryMaxCount, args, 0, args.length - 1);
            args[args.length - 1] = userId;

            try {
                cursor = resolver.query(uri, locationColumns, whereSb.toString(), args, "cTime ASC");
                if (cursor != null && cursor.getCount() > 0) {
                    if (allLocationMap == null) {
                        allLocationMap = new HashMap<String, ArrayList<Position2>>();
                    }
                    while (cursor.moveToNext()) {
                        String msgId = cursor.getString(0);
                        ArrayList<Position2> locations = allLocationMap.get(msgId);
                        if (locations == null) {
                            locations = new ArrayList<Position2>();
                            allLocationMap.put(msgId, locations);
                        }

                        Position2 position = new Position2();
                        locations.add(position);
                        // Reading starts at index 1 because column 0 is the msgId already used as
                        // the map key.
                        int index = 1;
                        position.setName(cursor.getString(index++));// name
                        position.setLatitude(cursor.getString(index++));// lat
                        position.setLongitude(cursor.getString(index++));// lon
                        position.setCreateTime(cursor.getString(index++));// cTime
                        position.setRange(cursor.getString(index));// range
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // When at least one location was found, every message in list is set, and messages with no
        // entry get null. When none were found, the messages keep whatever they held before.
        if (allLocationMap != null && !allLocationMap.isEmpty()) {
            for (Message2 message2 : list) {
                message2.setLocations(allLocationMap.get(message2.getMsgId()));
            }

            // Clearing removes only the map entries. The lists already handed to messages are left
            // intact.
            allLocationMap.clear();
        }
    }

    /**
     * Orders attachment records by the numeric value of getSortValue, largest first. When either
     * value is empty or not a number, the pair compares as equal, so the stable Collections.sort
     * keeps those records in their incoming order.
     */
    private static class TimeComparator implements Comparator {

        public int compareByTime(AttachmentRecord arg0, AttachmentRecord arg1) {
            int result = 0;
            String time0 = arg0.getSortValue();
            String time1 = arg1.getSortValue();

            if (StringUtils.isNotEmpty(time0) && StringUtils.isNotEmpty(time1)) {
                try {
                    long timeLong0 = Long.parseLong(time0);
                    long timeLong1 = Long.parseLong(time1);
                    // 按数值降序
                    if (timeLong0 > timeLong1) {
                        // Example: values "200" and "100" give -1, so the record with 200 is
                        // placed first.
                        result = -1;
                    } else if (timeLong0 < timeLong1) {
                        result = 1;
                    }
                } catch (Exception ex) {
                    // 如果格式不统一则按照原来的排序方式返回
                }
            }
            return result;
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            // Because the Comparator is raw, an element that is not an AttachmentRecord fails this
            // cast with a ClassCastException.
            return compareByTime((AttachmentRecord) arg0, (AttachmentRecord) arg1);
        }
    }

    /**
     * 分批加载赞的记录并装配到消息, mId为-1的当前用户记录移到末尾
     *
     * @param context   上下文
     * @param uri       消息的Uri
     * @param ids       消息的id
     * @param recipient 用户id
     * @param lod       true时只查询muId为recipient的记录
     * @param list      消息的集合
     * @param provider  创建子类数据的提供者
     */
    public static void attachPrivateReplies(Context context, Uri uri, String[] ids, String recipient, boolean lod, ArrayList<Message2> list, ReplyProvider provider) {
        // Calls loadPrivateReplies once per batch of up to 960 ids and passes the cache along, so
        // all batches merge into one pair of maps. Example: 1000 ids run as 960 and then 40, and
        // the last batch uses a fresh array with 40 slots.
        int batchState = 960;
        int idCount = ids.length;
        int batchCount = (int) Math.ceil(idCount / ((float) batchState));
        RecipientCache cache = null;

        String[] idBatch = null;
        for (int i = 0; i < batchCount; i++) {
            if (i == batchCount - 1) {
                //最后一批数据
                idBatch = new String[idCount - i * batchState];
            } else {
                if (idBatch == null) {
                    idBatch = new String[batchState];
                }
            }
            // idBatch always has exactly the batch size, so the whole slice is copied, and
            // loadPrivateReplies builds one placeholder per element.
            System.arraycopy(ids, i * batchState, idBatch, 0, idBatch.length);
            cache = loadPrivateReplies(context, uri, idBatch, recipient, lod, provider, cache);
        }

        HashMap<String, ArrayList<Praise>> repliesMap = null;
        HashMap<String, Praise> flagMap = null;
        if (cache != null) {
            repliesMap = cache.getRepliesMap();
            flagMap = cache.getFlagMap();
        }

        // Messages receive praises only when some praise exists. A message without praises then
        // gets null; when there were no praises at all, the list is left unchanged.
        if (repliesMap != null && !repliesMap.isEmpty()) {
            for (Message2 message2 : list) {
                String msgId = message2.getMsgId();
                //rList=以msgId为key的集合
                ArrayList<Praise> rList = repliesMap.get(msgId);
                // The current user's praise with mId "-1" is moved to the end of its list.
                // Example: [A, flag, B] becomes [A, B, flag]. Removing and then adding keeps the
                // list length the same.
                if (rList != null && !rList.isEmpty() && flagMap != null && flagMap.containsKey(msgId)) {
                    Praise flag = flagMap.get(msgId);
                    //先移除再加到末尾
                    rList.remove(flag);
                    rList.add(flag);
                }
                message2.setPraises(rList);
            }

            // Only the maps are cleared, so the lists already attached to messages stay intact.
            if (flagMap != null) {
                flagMap.clear();
            }
            repliesMap.clear();
        }
    }

    /**
     * 加载地址和时间记录. 并解析到指定的集合
     *
     * @param context 上下文
     * @param uri     记录的Uri
     * @param ids     消息的id
     * @param userId  用户id
     * @param list    消息的集合
     */
    public static void attachFileRecords(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list) {
        // Loads address and time rows whose mId is in the batch and whose status is '1', and
        // groups them by mId from column 3, which is also copied onto each AddressDate. Batching
        // matches attachLocations: up to 960 ids plus userId per query. No sort order is given, so
        // list order is whatever the provider returns.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        int idCount = ids.length;
        final int queryMaxCount = 960;
        int messageBatchCount = (int) Math.ceil(idCount / ((float) queryMaxCount));

        String[] args = null;
        HashMap<String, ArrayList<AddressDate>> allFileMap = null;
        for (int i = 0; i < messageBatchCount; i++) {
            if (i == messageBatchCount - 1) {
                args = new String[idCount - i * queryMaxCount + 1];
            } else if (args == null) {
                args = new String[queryMaxCount + 1];
            }

            StringBuilder whereSb = new StringBuilder();
            whereSb.append("mId");
            ContentQueries.appendInClause(args.length - 1, whereSb);
            whereSb.append(" AND userId=?");
            whereSb.append(" AND status='1'");

            System.arraycopy(ids, i * queryMaxCount, args, 0, args.length - 1);
            args[args.length - 1] = userId;

            try {
                cursor = resolver.query(uri, scheduleColumns, whereSb.toString(), args, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (allFileMap == null) {
                        allFileMap = new HashMap<String, ArrayList<AddressDate>>();
                    }

                    while (cursor.moveToNext()) {
                        String msgId = cursor.getString(3);
                        ArrayList<AddressDate> attachmentRecords = allFileMap.get(msgId);
                        if (attachmentRecords == null) {
                            attachmentRecords = new ArrayList<AddressDate>();
                            allFileMap.put(msgId, attachmentRecords);
                        }

                        AddressDate record = new AddressDate();
                        record.setStartTime(cursor.getString(0)); // start time
                        record.setEndTime(cursor.getString(1)); // end time
                        record.setAddress(cursor.getString(2)); // address
                        record.setMsgId(msgId); // msgId
                        attachmentRecords.add(record);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // As in the other attach methods, every message is set only when something was found, with
        // null for messages that have no rows.
        if (allFileMap != null && !allFileMap.isEmpty()) {
            for (Message2 message2 : list) {
                message2.setAddressDates(allFileMap.get(message2.getMsgId()));
            }

            allFileMap.clear();
        }
    }

    /**
     * 加载阅读状态记录. 并设置类型为1040的消息的标记
     *
     * @param context 上下文
     * @param uri     阅读状态的Uri
     * @param ids     消息的id
     * @param userId  用户id
     * @param list    消息的集合
     */
    public static void attachReadStatus(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list) {
        // Collects the ids of messages this user has opened, meaning rows with status '1' and muId
        // equal to userId, and then marks only messages of type "1040". Each query has two
        // trailing placeholders, both filled with userId: one for the userId column and one for
        // muId.
        ArrayList<String> openedList = new ArrayList<String>();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        int idCount = ids.length;
        final int queryMaxCount = 960;
        int messageBatchCount = (int) Math.ceil(idCount / ((float) queryMaxCount));

        String[] args = null;
        for (int i = 0; i < messageBatchCount; i++) {
            if (i == messageBatchCount - 1) {
                // Two extra slots are reserved here instead of one. Example: 100 ids give a single
                // batch with 102 slots, ids at 0 to 99 and userId at 100 and 101.
                args = new String[idCount - i * queryMaxCount + 2];
            } else if (args == null) {
                args = new String[queryMaxCount + 2];
            }

            StringBuilder whereSb = new StringBuilder();
            whereSb.append("msgId");
            ContentQueries.appendInClause(args.length - 2, whereSb);
            whereSb.append(" AND userId=?");
            whereSb.append(" AND status='1'");
            whereSb.append(" AND muId=?");

            System.arraycopy(ids, i * queryMaxCount, args, 0, args.length - 2);
            args[args.length - 2] = userId;
            args[args.length - 1] = userId;

            try {
                cursor = resolver.query(uri, statusColumns, whereSb.toString(), args, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (openedList == null) {
                        openedList = new ArrayList<String>();
                    }

                    while (cursor.moveToNext()) {
                        String recipient = cursor.getString(1);
                        // Rows are kept only when StringUtils.nullSafeEquals matches muId with
                        // userId and the msgId is not empty.
                        if (StringUtils.nullSafeEquals(recipient, userId)) {
                            String msgId = cursor.getString(0);
                            if (!StringUtils.isEmpty(msgId)) {
                                openedList.add(msgId);
                            }
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // When no opened row was found at all, no message gets a flag, not even ENABLED. Otherwise
        // each type "1040" message gets DISABLED if it was opened and ENABLED if not. contains
        // scans the collected ids linearly for each message.
        if (openedList != null && !openedList.isEmpty()) {
            for (Message2 message2 : list) {
                String msgId = message2.getMsgId();
                if ("1040".equals(message2.getType())) {
                    if (openedList.contains(msgId)) {
                        message2.setOpenFlag(Constants.EnableFlag.DISABLED.intValue());
                    } else {
                        message2.setOpenFlag(Constants.EnableFlag.ENABLED.intValue());
                    }
                }
            }

            openedList.clear();
        }
    }

    /**
     * 加载反馈评价记录
     *
     * @param context 上下文
     * @param uri     消息的{@link Uri}
     * @param ids     消息的id
     * @param userId  用户id
     * @param list    需要加载反馈评价记录的集合
     */
    public static void attachFeedbackRecords(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list) {
        // Loads child messages of type '1041' with status '1' whose pMsgId is one of ids. It uses
        // a single query without batching, so the whole id array becomes one selection through
        // buildSelection. Rows are grouped by pMsgId and sorted by pMsgId and then by et
        // ascending, so each list runs in et order.
        HashMap<String, ArrayList<Log2>> feedbackRecords = null;

        StringBuilder where = new StringBuilder();
        String[] args = ContentQueries.buildSelection(where, "pMsgId",
                ids, new String[]{"userId"}, new String[]{userId});
        where.append(" AND status='1'");
        where.append(" AND type='1041'");

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        //执行query
        try {
            cursor = resolver.query(uri, subMessageColumns, where.toString(), args, "pMsgId,et ASC ");
            if (cursor != null && cursor.getCount() > 0) {
                feedbackRecords = new HashMap<String, ArrayList<Log2>>();

                while (cursor.moveToNext()) {
                    // Indexes follow subMessageColumns: 0 msgId through 5 ls, and 6 pMsgId as the
                    // grouping key.
                    String p_message_id = cursor.getString(6);
                    // 父消息id为key

                    if (!feedbackRecords.containsKey(p_message_id)) {
                        feedbackRecords.put(p_message_id, new ArrayList<Log2>());
                    }

                    ArrayList<Log2> feedbackList = feedbackRecords.get(p_message_id);
                    Log2 feedback = new Log2();
                    feedback.setMsgId(cursor.getString(0));
                    feedback.setType(cursor.getString(1));
                    feedback.setTitle(cursor.getString(2));
                    feedback.setContent(cursor.getString(3));
                    feedback.setExecuteTime(cursor.getString(4));
                    feedback.setLocalStatus(cursor.getInt(5));
                    feedbackList.add(feedback);
                    feedbackRecords.put(p_message_id, feedbackList);
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //装配到集合中
        if (feedbackRecords != null && !feedbackRecords.isEmpty()) {
            // Only messages that have records receive setSubMessages; the others keep what they
            // held. attachScoreRecords and attachSubMessages call the same setter, so when more
            // than one of them runs, the call order decides which list a message is given last.
            for (Message2 message : list) {
                String pMsgId = message.getMsgId();
                if (feedbackRecords.containsKey(pMsgId)) {
                    message.setSubMessages(feedbackRecords.get(pMsgId));
                }
            }
            feedbackRecords.clear();
        }
    }

    /**
     * 加载成绩记录
     *
     * @param context   上下文
     * @param uri       消息的{@link Uri}
     * @param ids       消息的id
     * @param userId    用户id
     * @param list      需要加载分数记录的集合
     */
    public static void attachScoreRecords(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list) {
        // Follows the same steps as attachFeedbackRecords, but for type '1035' children: one query
        // without batching, grouped by pMsgId and ordered by pMsgId and then et.
        HashMap<String, ArrayList<Log2>> feedbackRecords = null;

        StringBuilder where = new StringBuilder();
        String[] args = ContentQueries.buildSelection(where, "pMsgId",
                ids, new String[]{"userId"}, new String[]{userId});
        where.append(" AND status='1'");
        where.append(" AND type='1035'");

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        //执行query
        try {
            cursor = resolver.query(uri, subMessageColumns, where.toString(), args, "pMsgId,et ASC ");
            if (cursor != null && cursor.getCount() > 0) {
                feedbackRecords = new HashMap<String, ArrayList<Log2>>();

                while (cursor.moveToNext()) {
                    String p_message_id = cursor.getString(6);
                    // 父消息id为key

                    if (!feedbackRecords.containsKey(p_message_id)) {
                        feedbackRecords.put(p_message_id, new ArrayList<Log2>());
                    }

                    ArrayList<Log2> feedbackList = feedbackRecords.get(p_message_id);
                    Log2 feedback = new Log2();
                    feedback.setMsgId(cursor.getString(0));
                    feedback.setType(cursor.getString(1));
                    feedback.setTitle(cursor.getString(2));
                    feedback.setContent(cursor.getString(3));
                    feedback.setExecuteTime(cursor.getString(4));
                    feedback.setLocalStatus(cursor.getInt(5));
                    feedbackList.add(feedback);
                    feedbackRecords.put(p_message_id, feedbackList);
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //装配到集合中
        if (feedbackRecords != null && !feedbackRecords.isEmpty()) {
            // A message matches on its own msgId, which equals the pMsgId its children carry.
            for (Message2 message : list) {
                String pMsgId = message.getMsgId();
                if (feedbackRecords.containsKey(pMsgId)) {
                    message.setSubMessages(feedbackRecords.get(pMsgId));
                }
            }
            feedbackRecords.clear();
        }
    }

    /**
     * 加载消息处理结果
     *
     * @param context 上下文
     * @param uri     消息的{@link Uri}
     * @param ids     消息的id
     * @param userId  用户id
     * @param list    需要加载处理结果的列表
     */
    public static void attachSubMessages(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list) {
        // Loads active child messages of the listed result types and groups them by pMsgId. The
        // list includes '1041', which attachFeedbackRecords also reads. Unlike the two methods
        // above, a single list here can mix several types.
        HashMap<String, ArrayList<Log2>> subRecords = null;

        StringBuilder where = new StringBuilder();
        String[] args = ContentQueries.buildSelection(where, "pMsgId",
                ids, new String[]{"userId"}, new String[]{userId});

        where.append(" AND status='1'");
        where.append(" AND type IN('1023','1024','1025','1026','1027','8000','1041','1028')");

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            // The sort is by cId alone, so within a parent's list the order follows cId rather
            // than et.
            cursor = resolver.query(uri, subMessageColumns, where.toString(), args, "cId");
            if (cursor != null && cursor.getCount() > 0) {
                subRecords = new HashMap<String, ArrayList<Log2>>();
                while (cursor.moveToNext()) {
                    String p_message_id = cursor.getString(6);
                    if (!subRecords.containsKey(p_message_id)) {
                        subRecords.put(p_message_id, new ArrayList<Log2>());
                    }
                    ArrayList<Log2> subList = subRecords.get(p_message_id);
                    Log2 sub = new Log2();
                    sub.setMsgId(cursor.getString(0));
                    sub.setType(cursor.getString(1));
                    sub.setTitle(cursor.getString(2));
                    sub.setContent(cursor.getString(3));
                    sub.setExecuteTime(cursor.getString(4));
                    sub.setLocalStatus(cursor.getInt(5));
                    subList.add(sub);
                    subRecords.put(p_message_id, subList);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (subRecords != null && !subRecords.isEmpty()) {
            for (Message2 message : list) {
                String pMsgId = message.getMsgId();
                if (subRecords.containsKey(pMsgId)) {
                    message.setSubMessages(subRecords.get(pMsgId));
                }
            }
            subRecords.clear();
        }
    }

    /**
     * 加载时间记录. 并解析到指定的集合
     *
     * @param context 上下文
     * @param uri     时间记录的Uri
     * @param ids     消息的id
     * @param userId  用户id
     * @param list    消息的集合
     */
    public static void attachDeliveryRecords(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list) {
        // Loads time records for up to 960 ids per query, with no status filter and no sort order.
        // The rows are grouped by msgId from column 3, and each message then receives its list.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        int idCount = ids.length;
        final int queryMaxCount = 960;
        int messageBatchCount = (int) Math.ceil(idCount / ((float) queryMaxCount));

        String[] args = null;
        HashMap<String, ArrayList<TimeRecord>> allTimeMap = null;
        for (int i = 0; i < messageBatchCount; i++) {
            if (i == messageBatchCount - 1) {
                args = new String[idCount - i * queryMaxCount + 1];
            } else if (args == null) {
                args = new String[queryMaxCount + 1];
            }

            StringBuilder whereSb = new StringBuilder();
            whereSb.append("msgId");
            ContentQueries.appendInClause(args.length - 1, whereSb);
            whereSb.append(" AND userId=?");

            System.arraycopy(ids, i * queryMaxCount, args, 0, args.length - 1);
            args[args.length - 1] = userId;

            try {
                cursor = resolver.query(uri, timeColumns, whereSb.toString(), args, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (allTimeMap == null) {
                        allTimeMap = new HashMap<String, ArrayList<TimeRecord>>();
                    }

                    while (cursor.moveToNext()) {
                        String msgId = cursor.getString(3);
                        ArrayList<TimeRecord> timeRecords = allTimeMap.get(msgId);
                        if (timeRecords == null) {
                            timeRecords = new ArrayList<TimeRecord>();
                            allTimeMap.put(msgId, timeRecords);
                        }

                        TimeRecord record = new TimeRecord();
                        record.setType(cursor.getString(0)); // type
                        record.setTime(cursor.getString(1)); // time
                        // timestamp is read as a long, while time is kept as a string.
                        record.setTimestamp(cursor.getLong(2)); // timestamp
                        record.setMsgId(cursor.getString(3)); // msgId
                        record.setMsgId(msgId);
                        timeRecords.add(record);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (allTimeMap != null && !allTimeMap.isEmpty()) {
            for (Message2 message2 : list) {
                message2.setTimeRecords(allTimeMap.get(message2.getMsgId()));
            }

            allTimeMap.clear();
        }
    }

    /**
     * 消息的预览回复查询. 并解析到指定的集合
     *
     * @param context 上下文
     * @param uri     回复的Uri
     * @param ids     消息的id
     * @param userId  用户id
     * @param list    消息的集合
     * @param belong2MessageType true时加载全部回复
     * @param lReplyProvider     创建子类数据的提供者
     * @param opened             true时按创建时间升序
     * @param setReadUserId      需要加载全部回复的消息id
     */
    public static void attachReplyPreviews(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list,
                                           boolean belong2MessageType, GroupItemProvider lReplyProvider, boolean opened, ArrayList<String> setReadUserId) {
        // Runs one reply query per message in list, keyed by that message's own msgId, and fills
        // either a short preview or the full reply list, together with a reply state that tells
        // whether more replies exist.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        boolean lod;
        String orderBy;
        for (Message2 message : list) {
            String messageId = message.getMsgId();
            // A message whose id is in setReadUserId gets a full load, and belong2MessageType
            // forces a full load for every message.
            boolean readUserId = setReadUserId != null && setReadUserId.contains(messageId);

            lod = belong2MessageType || readUserId;
            // There are four sort orders. A full load uses cTime ASC when opened and DESC
            // otherwise, with no limit. A preview uses the same direction with LIMIT 8 added. The
            // 8 is written into these strings, so changing ITEM_LOAD_DEFAULT_COUNT alone moves the
            // cutoff below but not the row limit.
            orderBy = lod ? opened ? "cTime ASC" :
                    "cTime DESC" : opened ?
                    "cTime ASC LIMIT 8"
                    : "cTime DESC LIMIT 8";
            try {
                // NOTE: 查询排除系统回复
                cursor = resolver.query(uri, replyColumns,
                        "mId=? AND userId=? AND status NOT IN ('d') AND (fcId!='system' OR fcId IS NULL)",
                        new String[]{messageId, userId}, orderBy);
                // Messages without matching replies are not touched, so any replies set earlier
                // remain. When rows exist, a new list replaces the old one and replyState starts
                // at 0.
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Reply2> replies = new ArrayList<Reply2>();
                    message.setReplies(replies);
                    message.setReplyState(0);
                    int lodMaxCount = ITEM_LOAD_DEFAULT_COUNT;
                    int count = 0;
                    while (cursor.moveToNext()) {
                        count++;
                        // Reaching the eighth row marks that more replies may exist: state 3 for
                        // ids in setReadUserId, 1 otherwise. A preview then stops before adding
                        // that row, so it shows at most 7. Example: 12 replies as a preview read 8
                        // rows, add 7 and end in state 1. A full load with readUserId adds all 12
                        // and ends in state 3. Five replies are all added and stay in state 0.
                        if (count == lodMaxCount) {
                            if (readUserId) {
                                message.setReplyState(3);
                            } else {
                                message.setReplyState(1);
                            }

                            if (!lod) {
                                break;
                            }
                        }

                        Reply2 reply = null;
                        if (lReplyProvider != null) {
                            reply = lReplyProvider.createReply();
                        }
                        if (reply == null) {
                            reply = new Reply2();
                        }
                        replies.add(reply);
                        reply.setMsgId(messageId);
                        reply.setId(cursor.getString(0));
                        reply.setFromUserId(cursor.getString(1));
                        reply.setFromUserName(cursor.getString(2));
                        reply.setContent(cursor.getString(3));
                        // Indexes follow replyColumns; index 4 is ls, stored as the reply's local
                        // status.
                        reply.setLocalStatus(cursor.getInt(4));
                        reply.setToUserId(cursor.getString(5));
                        reply.setToUserName(cursor.getString(6));
                        reply.createTime = cursor.getString(7);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * 加载系统回复. 并解析到指定的集合
     *
     * @param context  上下文
     * @param uri      回复的Uri
     * @param ids      消息的id
     * @param userId   用户id
     * @param list     消息的集合
     * @param provider 创建子类数据的提供者
     */
    public static void attachSystemReplies(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list,
                                           GroupItemProvider provider) {
        // Loads replies whose fcId is 'system' in batches of up to 960 mIds plus userId, in
        // creation order, and groups them by mId from column 5 of replyBriefColumns. These are the
        // rows that queryReplies and attachReplyPreviews leave out, and they are passed to
        // setSystemReplies.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        int idCount = ids.length;
        final int queryMaxCount = 960;
        int messageBatchCount = (int) Math.ceil(idCount / ((float) queryMaxCount));

        String[] args = null;
        HashMap<String, ArrayList<Reply2>> allReplyMap = null;
        for (int i = 0; i < messageBatchCount; i++) {
            if (i == messageBatchCount - 1) {
                args = new String[idCount - i * queryMaxCount + 1];
            } else if (args == null) {
                args = new String[queryMaxCount + 1];
            }

            StringBuilder whereSb = new StringBuilder();
            whereSb.append("mId");
            ContentQueries.appendInClause(args.length - 1, whereSb);
            whereSb.append(" AND userId=?");
            whereSb.append(" AND status NOT IN ('d')");
            whereSb.append(" AND fcId='system'");

            System.arraycopy(ids, i * queryMaxCount, args, 0, args.length - 1);
            args[args.length - 1] = userId;

            try {
                cursor = resolver.query(uri, replyBriefColumns, whereSb.toString(), args, "cTime ASC");
                if (cursor != null && cursor.getCount() > 0) {
                    if (allReplyMap == null) {
                        allReplyMap = new HashMap<String, ArrayList<Reply2>>();
                    }

                    while (cursor.moveToNext()) {
                        String msgId = cursor.getString(5);
                        //取出回复
                        ArrayList<Reply2> groupReplies = allReplyMap.get(msgId);
                        if (groupReplies == null) {
                            groupReplies = new ArrayList<Reply2>();
                            allReplyMap.put(msgId, groupReplies);
                        }

                        Reply2 reply2 = null;
                        if (provider != null) {
                            reply2 = provider.createReply();
                        }
                        if (reply2 == null) {
                            reply2 = new Reply2();
                        }
                        reply2.setId(cursor.getString(0));
                        reply2.setFromUserId(cursor.getString(1));
                        reply2.setFromUserName(cursor.getString(2));
                        reply2.setContent(cursor.getString(3));
                        reply2.setLocalStatus(cursor.getInt(4));

                        groupReplies.add(reply2);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        //填充到消息
        if (allReplyMap != null && !allReplyMap.isEmpty()) {
            for (Message2 message2 : list) {
                // Once any system reply has been found, every message is set, with null where a
                // message has none.
                message2.setSystemReplies(allReplyMap.get(message2.getMsgId()));
            }

            allReplyMap.clear();
        }
    }

    /**
     * 加载消息相关用户的记录. 并解析到指定的集合
     *
     * @param context  上下文
     * @param uri      记录的Uri
     * @param ids      消息的id
     * @param userId   用户id
     * @param list     消息的集合
     * @param provider 创建子类数据的提供者
     */
    public static void attachRecipients(Context context, Uri uri, String[] ids, String userId, ArrayList<Message2> list,
                                        CheckInfoProvider provider) {
        // Loads user rows tied to each message whose type is one of the listed values or NULL and
        // whose status is in the listed set. It works in batches of up to 960 ids plus userId,
        // orders by cTime, and groups by msgId from column 0.
        HashMap<String, List<Approval>> allRecipientMap = null;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        int idCount = ids.length;
        final int queryMaxCount = 960;
        int messageBatchCount = (int) Math.ceil(idCount / ((float) queryMaxCount));

        String[] args = null;
        for (int i = 0; i < messageBatchCount; i++) {
            if (i == messageBatchCount - 1) {
                args = new String[idCount - i * queryMaxCount + 1];
            } else if (args == null) {
                args = new String[queryMaxCount + 1];
            }

            StringBuilder whereSb = new StringBuilder();
            whereSb.append("msgId");
            ContentQueries.appendInClause(args.length - 1, whereSb);
            whereSb.append(" AND userId=?");

            // NOTE: 按类型筛选
            whereSb.append(" AND (type='to' OR type='creator' OR type='redirect' OR type='from' OR type='enroll' OR type IS NULL OR type='executor')");

            whereSb.append(" AND status IN ('1','4','3','9','8')");

            System.arraycopy(ids, i * queryMaxCount, args, 0, args.length - 1);
            args[args.length - 1] = userId;

            try {
                cursor = resolver.query(uri, userColumns, whereSb.toString(), args,
                        "cTime ASC");
                if (cursor != null && cursor.getCount() > 0) {
                    if (allRecipientMap == null) {
                        allRecipientMap = new HashMap<String, List<Approval>>();
                    }

                    while (cursor.moveToNext()) {
                        String messageId = cursor.getString(0);
                        List<Approval> approvals = allRecipientMap.get(messageId);
                        if (approvals == null) {
                            approvals = new ArrayList<Approval>();
                            allRecipientMap.put(messageId, approvals);
                        }

                        Approval record = null;
                        if (provider != null) {
                            record = provider.createApproval();
                        }
                        if (record == null) {
                            record = new Approval();
                        }
                        // Reading starts at index 1, after the msgId key. The last column read is
                        // mId at index 9, which is stored as the record's msgId.
                        int index = 1;
                        record.setUserId(cursor.getString(index++)); // muId
                        record.setName(cursor.getString(index++)); // name
                        record.setType(cursor.getString(index++)); // type
                        record.setAvatar(cursor.getString(index++)); // avatar
                        record.setValue(cursor.getString(index++)); // value
                        record.setStatus(cursor.getString(index++)); // status
                        record.setUserType(cursor.getString(index++)); // uType
                        record.setGroupName(cursor.getString(index++)); // gN
                        record.setMsgId(cursor.getString(index)); // mId
                        approvals.add(record);
                    }
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }
        }

        // Every message is set once any row was found, with null for messages that have no users.
        if (allRecipientMap != null && !allRecipientMap.isEmpty()) {
            for (Message2 message2 : list) {
                message2.setApprovals(allRecipientMap.get(message2.getMsgId()));
            }
            allRecipientMap.clear();
        }
    }

    /**
     * 装载消息及其回复的附件
     *
     * @param context          上下文
     * @param messageUri       附件的{@link Uri}
     * @param recordIds        消息的id
     * @param userId           账号的id
     * @param list             消息的集合
     * @param messageProvider  附件记录的提供者
     */
    public static void attachMessageExtras(Context context, Uri messageUri, String[] recordIds, String userId,
                                           ArrayList<Message2> list,  MessageItemProvider messageProvider) {
        // 构建完整的id序列
        ArrayList<String> allIdList = new ArrayList<String>();
        // Builds one id list of the message ids followed by the id of every reply already attached
        // to the messages, so a single msgId lookup in the attachment table serves both. Replies
        // must therefore be set, for example by attachReplyPreviews, before this runs, or their
        // attachments are not loaded.
        Collections.addAll(allIdList, recordIds);

        // 需要装载附件的回复
        for (Message2 message : list) {
            ArrayList<Reply2> replies = message.getReplies();
            if (replies != null && !replies.isEmpty()) {
                for (Reply2 reply : replies) {
                    allIdList.add(reply.getId());
                }
            }
        }

        String[] allReplyRecordIds = new String[allIdList.size()];
        allReplyRecordIds = allIdList.toArray(allReplyRecordIds);
        allIdList.clear();

        // 附件的查询
        int idCount = allReplyRecordIds.length;
        int batchState = 960;
        // Batches of up to 960 ids go through loadMessageExtras, which keeps appending into the
        // same MessageMaps. Example: 50 messages with 30 replies make 80 ids and a single batch.
        int batchCount = (int) Math.ceil(idCount / ((float) batchState));

        String[] idBatch = null;
        MessageMaps maps = null;
        for (int i = 0; i < batchCount; i++) {
            if (i == batchCount - 1) {
                idBatch = new String[idCount - i * batchState];
            } else if (idBatch == null) {
                idBatch = new String[batchState];
            }
            System.arraycopy(allReplyRecordIds, i * batchState, idBatch, 0, idBatch.length);
            maps = loadMessageExtras(context, messageUri, idBatch, userId, messageProvider, maps);
        }

        //附件的集合
        HashMap<String, ArrayList<AttachmentRecord>> otherMap = null;
        HashMap<String, ArrayList<AttachmentRecord>> photoMap = null;
        HashMap<String, ArrayList<AttachmentRecord>> photoDetailMap = null;
        HashMap<String, ArrayList<AttachmentRecord>> audioMap = null;

        if (maps != null) {
            otherMap = maps.getOtherMap();
            photoMap = maps.getPhotoMap();
            photoDetailMap = maps.getPhotoDetailMap();
            audioMap = maps.getAudioMap();
        }

        // photoDetailMap is not checked here because it is filled only together with photoMap.
        // Nothing is assigned when every map is null or empty; otherwise each message is given its
        // lists, with null where it has none.
        if ((otherMap != null && !otherMap.isEmpty())
                || (photoMap != null && !photoMap.isEmpty())
                || audioMap != null && !audioMap.isEmpty()) {
            //填充到消息
            TimeComparator timeComparator = null;
            for (Message2 message : list) {
                String msgId = message.getMsgId();

                // otherMap exists whenever any attachment row was found, so every message's other
                // attachments are set, possibly to null.
                if (otherMap != null) {
                    ArrayList<AttachmentRecord> messageOtherAttachments = otherMap.get(msgId);
                    message.setOtherAttachments(messageOtherAttachments);
                }

                if (photoMap != null) {
                    //照片
                    ArrayList<AttachmentRecord> photoAttachments = photoMap.get(msgId);
                    //单张图片时解析图片的规格
                    if (photoAttachments != null && photoAttachments.size() == 1) {
                        // For a single photo, the desc value is parsed by FileImages.parse into
                        // the payload. With two or more photos no payload is set here, and an
                        // empty desc skips the parsing.
                        AttachmentRecord record = photoAttachments.get(0);
                        String url = record.getDesc();
                        if (!StringUtils.isEmpty(url)) {
                            record.setPayload(FileImages.parse(url));
                        }
                    }

                    // Messages of type "1071" with several photos are reordered by TimeComparator,
                    // largest sort value first, while other types keep the aId order from the
                    // query. The comparator is created once and reused for every message.
                    if ("1071".equals(message.getType()) && photoAttachments != null && photoAttachments.size() > 1) {
                        if (timeComparator == null) {
                            timeComparator = new TimeComparator();
                        }
                        Collections.sort(photoAttachments, timeComparator);
                    }

                    message.setPhotos(photoAttachments);
                }

                if (audioMap != null) {
                    message.setAudios(audioMap.get(msgId));
                }

                // Photo details share record objects with the photo lists, so a payload parsed
                // above is visible in both.
                if (photoDetailMap != null) {
                    message.setPhotoDetails(photoDetailMap.get(msgId));
                }

                // 装载回复的附件
                ArrayList<Reply2> replies = message.getReplies();
                if (replies != null && !replies.isEmpty()) {
                    // Reply attachments come from the same maps, keyed by reply id. setAttachments
                    // is called for other attachments first, even when the value is null, and then
                    // for photos and for audio only when present, in that order.
                    for (Reply2 reply : replies) {
                        String replyId = reply.getId();
                        if (otherMap != null) {
                            ArrayList<AttachmentRecord> groupOtherAttachments = otherMap.get(replyId);
                            reply.setAttachments(groupOtherAttachments);
                        }
                        if (photoMap != null) {
                            ArrayList<AttachmentRecord> groupPhotoAttachments = photoMap.get(replyId);
                            if (groupPhotoAttachments != null && groupPhotoAttachments.size() == 1) {
                                AttachmentRecord record = groupPhotoAttachments.get(0);
                                String url = record.getDesc();
                                if (!StringUtils.isEmpty(url)) {
                                    record.setPayload(FileImages.parse(url));
                                }
                            }
                            if (groupPhotoAttachments != null) {
                                reply.setAttachments(groupPhotoAttachments);
                            }
                        }
                        if (audioMap != null) {
                            ArrayList<AttachmentRecord> groupAudioAttachments = audioMap.get(replyId);
                            if (groupAudioAttachments != null) {
                                reply.setAttachments(groupAudioAttachments);
                            }
                        }
                        // A reply's entry in photoDetailMap is emptied rather than assigned. These
                        // lists hold the same records as the photo lists, so only the list is
                        // cleared and the records themselves are untouched.
                        if (photoDetailMap != null) {
                            ArrayList<AttachmentRecord> groupPhotoDetailAttachments = photoDetailMap.get(replyId);
                            if (groupPhotoDetailAttachments != null) {
                                groupPhotoDetailAttachments.clear();
                            }
                        }
                    }
                }
            }
            // The maps are cleared only after every message and reply has been set. Lists already
            // given to messages and replies are not affected.
            if (otherMap != null) {
                otherMap.clear();
            }
            if (photoMap != null) {
                photoMap.clear();
            }
            if (photoDetailMap != null) {
                photoDetailMap.clear();
            }
            if (audioMap != null) {
                audioMap.clear();
            }
        }
    }

    /**
     * Supplied by callers of attachReplyPreviews and attachSystemReplies to obtain Reply2
     * subclasses. A null return falls back to Reply2.
     */
    public interface GroupItemProvider {

        /**
         * 创建消息的回复
         *
         * @return 消息的回复
         */
        Reply2 createReply();
    }

    /**
     * Used by loadPrivateReplies through attachPrivateReplies. A null return falls back to Praise.
     */
    public interface ReplyProvider {

        /**
         * 创建消息的点赞实体
         *
         * @return 消息的点赞实体
         */
        Praise createPraise();
    }

    /**
     * Used by loadMessageExtras. Each returned record gets a null payload before it is filled, and
     * a null return falls back to AttachmentRecord.
     */
    public interface MessageItemProvider {

        /**
         * 创建消息的附件记录
         *
         * @return 消息的附件记录
         */
        AttachmentRecord createAttachment();
    }

    /**
     * Used by attachRecipients. A null return falls back to Approval.
     */
    public interface CheckInfoProvider {

        /**
         * 创建消息的审核记录
         *
         * @return 消息的审核记录
         */
        Approval createApproval();
    }

    /**
     * 按消息id分组的附件, 在分批查询之间传递
     */
    public static class MessageMaps {

        /**
         * 其它类型附件{@link AttachmentRecord}
         */
        private HashMap<String, ArrayList<AttachmentRecord>> otherMap;

        /**
         * Photo attachments of every status, keyed by msgId, in query order. Its records are
         * shared with photoDetailMap for photos whose status is not 'h'.
         */
        private HashMap<String, ArrayList<AttachmentRecord>> photoMap;

        /**
         * 状态不为'h'的图片附件{@link AttachmentRecord}
         */
        private HashMap<String, ArrayList<AttachmentRecord>> photoDetailMap;

        /**
         * 音频附件{@link AttachmentRecord}
         */
        private HashMap<String, ArrayList<AttachmentRecord>> audioMap;

        public HashMap<String, ArrayList<AttachmentRecord>> getOtherMap() {
            return otherMap;
        }

        public void setOtherMap(HashMap<String, ArrayList<AttachmentRecord>> otherMap) {
            this.otherMap = otherMap;
        }

        public HashMap<String, ArrayList<AttachmentRecord>> getPhotoMap() {
            return photoMap;
        }

        public void setPhotoMap(HashMap<String, ArrayList<AttachmentRecord>> photoMap) {
            this.photoMap = photoMap;
        }

        public HashMap<String, ArrayList<AttachmentRecord>> getPhotoDetailMap() {
            return photoDetailMap;
        }

        public void setPhotoDetailMap(HashMap<String, ArrayList<AttachmentRecord>> photoDetailMap) {
            this.photoDetailMap = photoDetailMap;
        }

        public HashMap<String, ArrayList<AttachmentRecord>> getAudioMap() {
            return audioMap;
        }

        public void setAudioMap(HashMap<String, ArrayList<AttachmentRecord>> audioMap) {
            this.audioMap = audioMap;
        }
    }

}
