package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.logic.IMManager;

import java.util.ArrayList;

/**
 * Content provider 查询/更新的 helper 合集。
 */
public class ContentQueries {

    public static class MsgIdQuery extends ContentQueries {
        /** 行中出现的 msgId，去重返回。 */
        public static ArrayList<String> queryMsgIds(Context context,
                                                    String[] msgIds,
                                                    String userId) {
            // Each msgId is returned at most once, because the DISTINCT keyword is part of the
            // projection rather than the selection.
            return queryByColumnAndUser(context, ContentContract.DynamicMessage.uri,
                    new String[]{"DISTINCT msgId"}, "msgId", msgIds, "userId", userId);
        }
    }

    /**
     * Most setter and getter names here do not match the field they touch. For example, setAction
     * stores rId and getFuId returns ls. Go by the field assigned, not by the method name.
     */
    public static class NoticeRecord extends ContentQueries {
        private static final String[] ridProjection = {"rId"};
        private static final String[] refIdProjection = {"refId"};
        private static final String[] allColumns = {
                "_id", "rId", "mId", "gNo", "fuId",
                "fun", "fua", "content", "ls",
                "refId", "fcId", "tuId", "tuName", "tuAvatar",
                "nuIds"
        };
        private String rId;
        private String mId;
        private String gNo;
        private String fuId;
        private String fun;
        private String fua;
        private String content;
        private String status;
        private String refId;
        private String fcId;
        private String tuId;
        private String tuName;
        private String tuAvatar;
        private String nuIds;
        /**
         * -888 marks a field as unset. fillValues leaves out any numeric field that still holds
         * it, so a real value of -888 can never be written.
         */
        private long cTime = -888L;
        private long mTime = -888L;
        private int ls = -888;

        /** 如果存在 rId/userId 条目则返回其 ls。 */
        public static int exists(Context context, Uri uri, String rId, String userId) {
            // The result comes from the "ls" column of a matching row. -888 is passed as the
            // fallback, the same sentinel fillValues uses for an unset ls.
            Cursor cursor = queryRows(context, uri, new String[]{"ls"},
                    "rId=? AND userId=?", new String[]{rId, userId});
            return queryIntOrDefault(cursor, -888);
        }

        public static int updateContent(Context context, Uri uri, String rId, String userId, String status) {
            ContentValues values = new ContentValues(1);
            values.put("status", status);
            return updateRows(context, uri, values,
                    "rId=? AND userId=?",
                    new String[]{rId, userId});
        }

        /**
         * The result holds rId values, not msgId values, because the projection is ridProjection.
         */
        public static ArrayList<String> listMsgIds(Context context, Uri uri,
                                                   String[] rId, String userId) {
            return queryByColumnAndUser(context, uri, ridProjection,
                    "rId", rId, "userId", userId);
        }

        /**
         * Each setter stores the allColumns entry at the same position. For example, column 4
         * ("fuId") goes through setPMsgId into fuId, and column 14 ("nuIds") goes through setEx
         * into nuIds. Reordering allColumns breaks this mapping.
         */
        private static void fillFromCursor(Cursor cursor, NoticeRecord record) {
            record.setId(cursor.getLong(0));
            record.setAction(cursor.getString(1));
            record.setCardType(cursor.getString(2));
            record.setMsgId(cursor.getString(3));
            record.setPMsgId(cursor.getString(4));
            record.setGNo(cursor.getString(5));
            record.setType(cursor.getString(6));
            record.setRefId(cursor.getString(7));
            record.setLs(cursor.getInt(8));
            record.setFuId(cursor.getString(9));
            record.setFun(cursor.getString(10));
            record.setFua(cursor.getString(11));
            record.setFcId(cursor.getString(12));
            record.setStatus(cursor.getString(13));
            record.setEx(cursor.getString(14));
        }

        /**
         * This only moves rows whose ls is -12 or -13 to -14. Rows in any other state are left
         * alone, so a repeated call returns false.
         */
        public static boolean markDeleted(Context context, Uri uri, String rId, String userId, boolean noNotifier) {
            ContentValues values = new ContentValues(2);
            values.put("ls", Integer.valueOf(-14));
            // The extra "d'n" value is added only when noNotifier is true. When it is false, the
            // update carries ls alone.
            if (noNotifier) {
                values.put("d'n", Boolean.valueOf(noNotifier));
            }
            int count = updateRows(context, uri, values,
                    "rId=? AND userId=? AND ls IN (?,?)",
                    new String[]{rId, userId,
                            String.valueOf(-12),
                            String.valueOf(-13)});
            // True means at least one row changed state, not that a row exists.
            return count > 0;
        }

        /**
         * Despite the name, this only reads ls for the rId/mId/userId row, with the same -888
         * fallback as exists. It never writes.
         */
        public static int updateEt(Context context, Uri uri, String rId, String mId, String userId) {
            Cursor cursor = queryRows(context, uri, new String[]{"ls"},
                    "rId=? AND mId=? AND userId=?",
                    new String[]{rId, mId, userId});
            return queryIntOrDefault(cursor, -888);
        }

        /**
         * Despite the name, this only reads. It returns the first matching row, or null when none
         * matches, and the cursor is always closed.
         */
        public static NoticeRecord updateLsToCanceled(Context context, Uri uri, String rId, String userId) {
            NoticeRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, allColumns,
                        "rId=? AND userId=?",
                        new String[]{rId, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new NoticeRecord();
                    fillFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * The result holds refId values from rows whose refId is in the given array and that
         * belong to userId.
         */
        public static ArrayList<String> listRefIds(Context context, Uri uri, String[] refId, String userId) {
            return queryByColumnAndUser(context, uri, refIdProjection,
                    "refId", refId, "userId", userId);
        }

        /**
         * Despite the name, this deletes the matching rows and returns the number deleted.
         */
        public static int updateRe(Context context, Uri uri, String rId, String mId, String userId) {
            return deleteRows(context, uri,
                    "rId=? AND mId=? AND userId=?",
                    new String[]{rId, mId, userId});
        }

        public void setLs(int ls) {
            this.ls = ls;
        }

        /**
         * Only fields that were set are written, so a partial record updates just those columns.
         * Strings must be non-null and numbers must not be -888. userId comes from getUserId and
         * is skipped when it is null.
         */
        @Override
        public void fillValues(ContentValues values) {
            if (rId != null) {
                values.put("rId", rId);
            }

            if (mId != null) {
                values.put("mId", mId);
            }

            if (gNo != null) {
                values.put("gNo", gNo);
            }

            if (fuId != null) {
                values.put("fuId", fuId);
            }

            if (fun != null) {
                values.put("fun", fun);
            }

            if (fua != null) {
                values.put("fua", fua);
            }

            if (content != null) {
                values.put("content", content);
            }

            // cTime and mTime have no column in allColumns, so records filled from a cursor keep
            // -888 here and never write them.
            if (cTime != -888L) {
                values.put("cTime", Long.valueOf(cTime));
            }

            if (mTime != -888L) {
                values.put("mTime", Long.valueOf(mTime));
            }

            if (ls != -888) {
                values.put("ls", Integer.valueOf(ls));
            }

            if (status != null) {
                values.put("status", status);
            }

            if (refId != null) {
                values.put("refId", refId);
            }

            if (fcId != null) {
                values.put("fcId", fcId);
            }

            if (tuId != null) {
                values.put("tuId", tuId);
            }

            if (tuName != null) {
                values.put("tuName", tuName);
            }

            if (tuAvatar != null) {
                values.put("tuAvatar", tuAvatar);
            }

            if (nuIds != null) {
                values.put("nuIds", nuIds);
            }

            String uId = getUserId();
            if (uId != null) {
                values.put("userId", uId);
            }
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public String getMsgId() {
            return rId;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public void setAction(String rId) {
            this.rId = rId;
        }

        public String getPMsgId() {
            return mId;
        }

        public void setCardType(String mId) {
            this.mId = mId;
        }

        public String getGNo() {
            return gNo;
        }

        public void setMsgId(String gNo) {
            this.gNo = gNo;
        }

        public String getType() {
            return fuId;
        }

        public void setPMsgId(String fuId) {
            this.fuId = fuId;
        }

        public String getCTime() {
            return fun;
        }

        public void setGNo(String fun) {
            this.fun = fun;
        }

        public String getMTime() {
            return fua;
        }

        public void setType(String fua) {
            this.fua = fua;
        }

        public String getRefId() {
            return content;
        }

        public void setRefId(String content) {
            this.content = content;
        }

        public long getContent() {
            return cTime;
        }

        public void setContent(String status) {
            this.status = status;
        }

        public int getFuId() {
            return ls;
        }

        public void setFuId(String refId) {
            this.refId = refId;
        }

        public String getFun() {
            return status;
        }

        public void setFun(String fcId) {
            this.fcId = fcId;
        }

        public String getFua() {
            return refId;
        }

        public void setFua(String tuId) {
            this.tuId = tuId;
        }

        public String getFcId() {
            return fcId;
        }

        public void setFcId(String tuName) {
            this.tuName = tuName;
        }

        public String getStatus() {
            return tuId;
        }

        public void setStatus(String tuAvatar) {
            this.tuAvatar = tuAvatar;
        }

        public String getEx() {
            return tuName;
        }

        public void setEx(String nuIds) {
            this.nuIds = nuIds;
        }

        public String getTitle() {
            return this.tuAvatar;
        }

        public String getNuIds() {
            return nuIds;
        }
    }

    /**
     * As in NoticeRecord, setter names do not match their fields. For example, setLs writes pr,
     * setLc writes fw and setCardType writes msgId.
     */
    public static class MsgMemberRecord extends ContentQueries {
        private static final String[] fullProjection = {
                "msgId", "mId", "muId", "name",
                "avatar", "pr", "fw", "refId",
                "type", "uType", "value", "es"
        };
        private static final String[] summaryProjection = {
                "DISTINCT muId",
                "msgId", "name", "avatar",
                "pr", "fw", "refId"
        };
        private static final String[] mIdProjection = {"mId"};
        private static final String[] refIdProjection = {"refId"};
        /**
         * These positions index fullProjection. Changing either the indexes or that array alone
         * breaks fillFromCursor.
         */
        private static int msgIdIndex = 0;
        private static int mIdIndex = 1;
        private static int muIdIndex = 2;
        private static int nameIndex = 3;
        private static int avatarIndex = 4;
        private static int prIndex = 5;
        private static int fwIndex = 6;
        private static int refIdIndex = 7;
        private static int typeIndex = 8;
        private static int uTypeIndex = 9;
        private static int valueIndex = 10;
        private static int extraIndex = 11;

        private String value;
        private String groupNo;
        public String extra;
        private String msgId;
        private String mId;
        private String muId;
        private String name;
        private String avatar;
        private String status;
        private String refId;
        private String type;
        private String uType;
        /**
         * pr, fw, cTime and mTime use -888 as "unset", and fillValues omits them in that state.
         */
        private int pr = -888;
        private int fw = -888;
        private long cTime = -888L;
        private long mTime = -888L;

        /** 根据 msgId + muId 查询单条记录（排除已删除行）。 */
        public static MsgMemberRecord updateContent(Context context, Uri uri,
                                                    String userId, String msgId, String muId) {
            MsgMemberRecord result = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, fullProjection,
                        "msgId=? AND muId=? AND userId=? AND status NOT IN ('d')",
                        new String[]{msgId, muId, userId});
                if (moveToFirstSafely(cursor)) {
                    result = new MsgMemberRecord();
                    fillFromCursor(cursor, result);
                }
            } finally {
                closeQuietly(cursor);
            }
            return result;
        }

        /**
         * The result holds mId values, not msgId values, because the projection is mIdProjection.
         */
        public static ArrayList<String> listMsgIds(Context context, Uri uri,
                                                   String[] mId, String userId) {
            return queryByColumnAndUser(context, uri, mIdProjection,
                    "mId", mId, "userId", userId);
        }

        /**
         * The result is null, not an empty list, when no row matches.
         */
        public static ArrayList<MsgMemberRecord> queryByMsg(Uri uri, Context context, String msgId, String userId) {
            ArrayList<MsgMemberRecord> result = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, fullProjection,
                        "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                if (countRows(cursor) > 0) {
                    result = new ArrayList<MsgMemberRecord>();
                    while (cursor.moveToNext()) {
                        MsgMemberRecord r = new MsgMemberRecord();
                        result.add(r);
                        fillFromCursor(cursor, r);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return result;
        }

        /**
         * Same as queryByMsg, narrowed to one type. The result is null when no row matches.
         */
        public static ArrayList<MsgMemberRecord> queryByMsgAndType(Uri uri, Context context, String msgId, String userId, String type) {
            ArrayList<MsgMemberRecord> result = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, fullProjection,
                        "msgId=? AND userId=? AND type=?",
                        new String[]{msgId, userId, type});
                if (countRows(cursor) > 0) {
                    result = new ArrayList<MsgMemberRecord>();
                    while (cursor.moveToNext()) {
                        MsgMemberRecord r = new MsgMemberRecord();
                        result.add(r);
                        fillFromCursor(cursor, r);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return result;
        }

        /**
         * Each column goes to the field named after it. For example, "muId" at muIdIndex goes
         * through setPMsgId, and "es" at extraIndex goes straight into extra.
         */
        public static void fillFromCursor(Cursor cursor, MsgMemberRecord r) {
            r.setCardType(cursor.getString(msgIdIndex));
            r.setMsgId(cursor.getString(mIdIndex));
            r.setPMsgId(cursor.getString(muIdIndex));
            r.setGNo(cursor.getString(nameIndex));
            r.setType(cursor.getString(avatarIndex));
            r.setLs(cursor.getInt(prIndex));
            r.setLc(cursor.getInt(fwIndex));
            r.setAction(cursor.getString(refIdIndex));
            r.setContent(cursor.getString(typeIndex));
            r.setFuId(cursor.getString(uTypeIndex));
            r.setFun(cursor.getString(valueIndex));
            r.extra = cursor.getString(extraIndex);
        }

        /**
         * DISTINCT applies to the whole summary row, so the same muId can repeat when name,
         * avatar, pr, fw or refId differ. Only summary fields are filled.
         */
        public static ArrayList<MsgMemberRecord> queryMembers(Uri uri, Context context, String msgId, String userId) {
            ArrayList<MsgMemberRecord> result = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, summaryProjection,
                        "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                if (countRows(cursor) > 0) {
                    result = new ArrayList<MsgMemberRecord>();
                    while (cursor.moveToNext()) {
                        MsgMemberRecord r = new MsgMemberRecord();
                        result.add(r);
                        fillSummary(cursor, r);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return result;
        }

        /** summaryProjection 按固定顺序读取 muId/msgId/name/avatar/pr/fw/refId。 */
        public static void fillSummary(Cursor cursor, MsgMemberRecord record) {
            // Index 0 is muId because "DISTINCT muId" comes first in summaryProjection.
            record.setPMsgId(cursor.getString(0));
            record.setCardType(cursor.getString(1));
            record.setGNo(cursor.getString(2));
            record.setType(cursor.getString(3));
            record.setLs(cursor.getInt(4));
            record.setLc(cursor.getInt(5));
            record.setAction(cursor.getString(6));
        }

        public void setLs(int ls) {
            this.pr = ls;
        }

        @Override
        public void fillValues(ContentValues values) {
            if (msgId != null) {
                values.put("msgId", msgId);
            }

            if (mId != null) {
                values.put("mId", mId);
            }

            if (muId != null) {
                values.put("muId", muId);
            }

            if (name != null) {
                values.put("name", name);
            }

            if (avatar != null) {
                values.put("avatar", avatar);
            }

            if (status != null) {
                values.put("status", status);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            if (pr != -888) {
                values.put("pr", Integer.valueOf(pr));
            }

            if (fw != -888) {
                values.put("fw", Integer.valueOf(fw));
            }

            if (cTime != -888L) {
                values.put("cTime", Long.valueOf(cTime));
            }

            if (mTime != -888L) {
                values.put("mTime", Long.valueOf(mTime));
            }

            if (refId != null) {
                values.put("refId", refId);
            }

            if (type != null) {
                values.put("type", type);
            }

            if (uType != null) {
                values.put("uType", uType);
            }

            if (value != null) {
                values.put("value", value);
            }

            // groupNo is stored under the column "gN", and extra under "es".
            if (groupNo != null) {
                values.put("gN", groupNo);
            }

            if (extra != null) {
                values.put("es", extra);
            }
        }

        public void setLc(int lc) {
            this.fw = lc;
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public String getMsgId() {
            return refId;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public void setAction(String refId) {
            this.refId = refId;
        }

        public String getPMsgId() {
            return msgId;
        }

        public void setCardType(String msgId) {
            this.msgId = msgId;
        }

        public String getGNo() {
            return mId;
        }

        public void setMsgId(String mId) {
            this.mId = mId;
        }

        public String getType() {
            return muId;
        }

        public void setPMsgId(String muId) {
            this.muId = muId;
        }

        public String getCTime() {
            return name;
        }

        public void setGNo(String name) {
            this.name = name;
        }

        public String getMTime() {
            return avatar;
        }

        public void setType(String avatar) {
            this.avatar = avatar;
        }

        public String getRefId() {
            return status;
        }

        public void setRefId(String status) {
            this.status = status;
        }

        public int getContent() {
            return pr;
        }

        public void setContent(String type) {
            this.type = type;
        }

        public String getFuId() {
            return type;
        }

        public void setFuId(String uType) {
            this.uType = uType;
        }

        public String getFun() {
            return uType;
        }

        public void setFun(String value) {
            this.value = value;
        }

        public String getFua() {
            return this.value;
        }

        public void setFua(String groupNo) {
            this.groupNo = groupNo;
        }

        public String getFcId() {
            return this.groupNo;
        }
    }

    /**
     * As in the other records, setter names do not match their fields. For example, setCTime
     * writes dr, setMTime writes cTime and setModifiedTime writes mTime.
     */
    public static class AttachmentRecord extends ContentQueries {
        public static final String[] allColumns = {
                "_id", "aId", "msgId", "type",
                "lUri", "rUri", "name", "size",
                "ls", "rm", "ex",
                "wTime", "dr", "status", "desc",
                "cTime"
        };
        private static final String[] aIdProjection = {"aId"};

        private String aId;
        private String msgId;
        private String type;
        private String lUri;
        private String rUri;
        private String name;
        private String size;
        /**
         * Unlike the other numeric fields, ls uses 0 as "unset" rather than -888, so fillValues
         * can never write ls = 0.
         */
        private int ls;
        private String status;
        private String rm;
        private Object payload;
        private String ex;
        private String desc;
        private long dr = -888L;
        private long cTime = -888L;
        private long mTime = -888L;
        private long wTime = -888L;

        /** 查询 msgId 下 rUri 为空的附件列表。 */
        public static ArrayList<AttachmentRecord> exists(Context context, Uri uri,
                                                         String msgId, String userId) {
            ArrayList<AttachmentRecord> result = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, allColumns,
                        "msgId=? AND userId=? AND (rUri='' OR rUri IS NULL)",
                        new String[]{msgId, userId});
                if (countRows(cursor) > 0) {
                    result = new ArrayList<AttachmentRecord>();
                    while (cursor.moveToNext()) {
                        AttachmentRecord r = new AttachmentRecord();
                        result.add(r);
                        fillFromCursor(cursor, r);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return result;
        }

        /**
         * The result holds aId values, not msgId values, because the projection is aIdProjection.
         */
        public static ArrayList<String> listMsgIds(Context context, Uri uri,
                                                   String[] aId, String userId) {
            return queryByColumnAndUser(context, uri, aIdProjection,
                    "aId", aId, "userId", userId);
        }

        /**
         * This always reads from Attachment.imageUri, whatever uri other methods use. Rows with a
         * NULL or empty lUri are skipped.
         */
        public static ArrayList<String> queryLUris(Context context, String uId, String msgId) {
            return readAllStrings(queryRows(context, ContentContract.Attachment.imageUri, new String[]{"lUri"},
                    "msgId=? AND userId=? AND lUri IS NOT NULL AND lUri!=''",
                    new String[]{msgId, uId}));
        }

        /**
         * Type "1008" reads msgIds from the per-cId table named by IMManager.buildIMMsgAlias.
         * Every other type reads from "IMMsg". Only the table name is concatenated into the
         * selection, and cId and uId stay bound.
         */
        public static ArrayList<String> queryLUrisByType(Context context, String cId, String uId, String type) {
            String tabName;
            if ("1008".equals(type)) {
                tabName = IMManager.buildIMMsgAlias(cId);
            } else {
                tabName = "IMMsg";
            }
            // uId is passed twice because it fills two placeholders: one in the subquery and one
            // in the outer filter.
            return readAllStrings(queryRows(context, ContentContract.Attachment.imageUri, new String[]{"lUri"},
                    "msgId IN (SELECT msgId FROM " + tabName
                            + " WHERE cId=? AND userId=? AND type IS NOT NULL) AND userId=? AND lUri IS NOT NULL AND lUri!=''",
                    new String[]{cId, uId, uId}));
        }

        /**
         * Each setter stores the allColumns entry at the same position. For example, column 12
         * ("dr") goes through setCTime into dr, and column 15 ("cTime") goes through setMTime into
         * cTime.
         */
        public static void fillFromCursor(Cursor cursor, AttachmentRecord r) {
            r.setId(cursor.getLong(0));
            r.setAction(cursor.getString(1));
            r.setCardType(cursor.getString(2));
            r.setMsgId(cursor.getString(3));
            r.setPMsgId(cursor.getString(4));
            r.setGNo(cursor.getString(5));
            r.setType(cursor.getString(6));
            r.setRefId(cursor.getString(7));
            r.setLs(cursor.getInt(8));
            r.setFuId(cursor.getString(9));
            r.setFun(cursor.getString(10));
            r.setWTime(cursor.getInt(11));
            r.setCTime(cursor.getInt(12));
            r.setContent(cursor.getString(13));
            r.setTitle(cursor.getString(14));
            r.setMTime(cursor.getLong(15));
        }

        /**
         * ls becomes -1 only when it is currently 2 or 1. The return value is false when the row
         * is in any other state.
         */
        public static boolean markCanceled2(Context context, Uri uri, long id) {
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(-1));
            int count = updateRows(context, uri, values,
                    "_id=? AND ls IN (?,?)",
                    new String[]{String.valueOf(id), String.valueOf(2), String.valueOf(1)});
            return count > 0;
        }

        public static boolean updateLsById(Context context, Uri uri, long id, int status) {
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(status));
            int count = updateRows(context, uri, values,
                    "_id=?",
                    new String[]{String.valueOf(id)});
            return count > 0;
        }

        /**
         * The update applies only while ls is 2 or 1, so rows outside those states keep their
         * values.
         */
        public static boolean updateByLUri(Context context, Uri uri, String lUri, ContentValues values, String msgId, String uId) {
            int count = updateRows(context, uri, values,
                    "lUri=? AND msgId=? AND ls IN (?,?) AND userId=?",
                    new String[]{lUri, msgId, String.valueOf(2), String.valueOf(1), uId});
            return count > 0;
        }

        public static boolean updateRevC(Context context, Uri uri, String aId, String uId, int lStatus) {
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(lStatus));
            int count = updateRows(context, uri, values,
                    "aId=? AND userId=?",
                    new String[]{aId, uId});
            return count > 0;
        }

        /**
         * This is a compare-and-set: it writes lsStatus only if ls still equals originLsStatus.
         * False means another writer changed it first, or the row is missing.
         */
        public static boolean updateLsWhereLs(Context context, Uri uri, String aId, String uId, int lsStatus, int originLsStatus) {
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(lsStatus));
            int count = ContentQueries.updateRows(context, uri, values,
                    "aId=? AND userId=? AND ls=?",
                    new String[]{aId, uId, String.valueOf(originLsStatus)});
            return count > 0;
        }

        /**
         * wTime only moves forward. For example, stored 100 with wTime 150 updates, while stored
         * 150 with wTime 100 changes nothing and returns false.
         */
        public static boolean updateWTimeBefore(Context context, Uri uri, String aId, String uId, long wTime) {
            ContentValues values = new ContentValues(1);
            values.put("wTime", Long.valueOf(wTime));
            int count = ContentQueries.updateRows(context, uri, values,
                    "aId=? AND userId=? AND wTime<?",
                    new String[]{aId, uId, String.valueOf(wTime)});
            return count > 0;
        }

        public static boolean updateLsAndLUri(Context context, Uri uri, String aId, String uId, String lUri, int lsStatus) {
            ContentValues values = new ContentValues(2);
            values.put("ls", Integer.valueOf(lsStatus));
            values.put("lUri", lUri);
            int count = ContentQueries.updateRows(context, uri, values,
                    "aId=? AND userId=?",
                    new String[]{aId, uId});
            return count > 0;
        }

        /** 查询 msgId 关联的所有附件行。 */
        public static ArrayList<AttachmentRecord> updateLsToCanceled(Context context, Uri uri,
                                                                     String msgId, String userId) {
            ArrayList<AttachmentRecord> result = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, allColumns,
                        "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                if (countRows(cursor) > 0) {
                    result = new ArrayList<AttachmentRecord>();
                    while (cursor.moveToNext()) {
                        AttachmentRecord r = new AttachmentRecord();
                        result.add(r);
                        fillFromCursor(cursor, r);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return result;
        }

        /** 查询某个 aId 对应的附件行。 */
        public static AttachmentRecord findTimeAndType(Context context, Uri uri,
                                                       String aId, String userId) {
            AttachmentRecord r = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, allColumns,
                        "aId=? AND userId=?",
                        new String[]{aId, userId});
                if (moveToFirstSafely(cursor)) {
                    r = new AttachmentRecord();
                    fillFromCursor(cursor, r);
                }
            } finally {
                closeQuietly(cursor);
            }
            return r;
        }

        public void setLs(int ls) {
            this.ls = ls;
        }

        @Override
        public void fillValues(ContentValues values) {
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            if (aId != null) {
                values.put("aId", aId);
            }

            if (msgId != null) {
                values.put("msgId", msgId);
            }

            if (type != null) {
                values.put("type", type);
            }

            if (lUri != null) {
                values.put("lUri", lUri);
            }

            if (rUri != null) {
                values.put("rUri", rUri);
            }

            if (name != null) {
                values.put("name", name);
            }

            if (size != null) {
                values.put("size", size);
            }

            // An ls of 0 is treated as unset and is left out.
            if (ls != 0) {
                values.put("ls", Integer.valueOf(ls));
            }

            if (status != null) {
                values.put("status", status);
            }

            if (dr != -888L) {
                values.put("dr", Long.valueOf(dr));
            }

            if (cTime != -888L) {
                values.put("cTime", Long.valueOf(cTime));
            }

            if (mTime != -888L) {
                values.put("mTime", Long.valueOf(mTime));
            }

            if (rm != null) {
                values.put("rm", rm);
            }

            if (ex != null) {
                values.put("ex", ex);
            }

            if (wTime != -888L) {
                values.put("wTime", Long.valueOf(wTime));
            }

            if (desc != null) {
                values.put("desc", desc);
            }
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public void setCTime(long dr) {
            this.dr = dr;
        }

        public String getMsgId() {
            return aId;
        }

        public void setMTime(long cTime) {
            this.cTime = cTime;
        }

        public void setAction(String aId) {
            this.aId = aId;
        }

        public String getPMsgId() {
            return msgId;
        }

        public void setModifiedTime(long mTime) {
            this.mTime = mTime;
        }

        public void setCardType(String msgId) {
            this.msgId = msgId;
        }

        public String getGNo() {
            return type;
        }

        public void setWTime(long wTime) {
            this.wTime = wTime;
        }

        public void setMsgId(String type) {
            this.type = type;
        }

        public String getType() {
            return lUri;
        }

        public void setPMsgId(String lUri) {
            this.lUri = lUri;
        }

        public String getCTime() {
            return rUri;
        }

        public void setGNo(String rUri) {
            this.rUri = rUri;
        }

        public String getMTime() {
            return name;
        }

        public void setType(String name) {
            this.name = name;
        }

        public String getRefId() {
            return this.size;
        }

        public void setRefId(String size) {
            this.size = size;
        }

        public int getContent() {
            return ls;
        }

        public void setContent(String status) {
            this.status = status;
        }

        public String getFuId() {
            return status;
        }

        public void setFuId(String rm) {
            this.rm = rm;
        }

        public long getFun() {
            return dr;
        }

        public void setFun(String ex) {
            this.ex = ex;
        }

        public String getFua() {
            return rm;
        }

        public void setTitle(String description) {
            this.desc = description;
        }

        /**
         * This returns the payload object set through setPayload. It is not a column value, and
         * fillValues never writes it.
         */
        public Object getFcId() {
            return payload;
        }

        public String getStatus() {
            return this.ex;
        }

        public long getEx() {
            return this.wTime;
        }

        public String getTitle() {
            return desc;
        }
    }
}
