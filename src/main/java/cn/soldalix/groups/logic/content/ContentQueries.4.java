package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.utils.MGReceiver;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class ContentQueries {
    /**
     * Shared projection for existence checks, where only whether rows exist matters.
     */
    public static final String[] PROJECTION_ID = new String[] { "_id" };

    public static class Message extends ContentQueries {
        public static ArrayList<String> queryMsgIds(Context context, String[] msgIds, String userId) {
            // DISTINCT in the projection keeps repeated msgIds from coming back more than once.
            return queryByColumnAndUser(context, ProviderUris.Message.uri, new String[]{"DISTINCT msgId"}, "msgId",
                    msgIds, "userId", userId);
        }
    }

    public static class Person extends ContentQueries {
        private static final Uri contentUri = ProviderUris.Person.uri;

        /**
         * Returns the name from the first row that matches both the person and the user.
         */
        public static String queryName(Context context, String personId, String userId) {
            return readFirstString(queryRows(context, contentUri, new String[]{"name"}, "personId=? AND userId=?",
                    new String[]{personId, userId}));
        }
    }

    public static class MsgExtRecord extends ContentQueries {

        public String key;

        public String obj;

        public String mId;

        public String cId4;

        public String mT;

        public String cTime7;

        public String lTime;

        public String status12;

        public String ex5;

        protected static final Uri contentUri = ProviderUris.MessageDetail.uri;

        private static final String[] projection = new String[] { "key", "obj", "mId", "mT", "cId" };

        private static final String[] objProjection = new String[]{"obj"};

        private static final String[] exProjection = new String[]{"ex"};

        private static final String[] mIdProjection = new String[]{"mId"};

        /**
         * Returns the ex value of the most recently modified (lTime) non-deleted
         * "m_group_auto_open" row that has a non-empty ex. Returns whatever readFirstString yields
         * when no row matches.
         */
        public static String queryExValue(Context context, String userId) {
            String key = "m_group_auto_open";
            Cursor cursor = queryRowsSorted(context, contentUri, exProjection,
                    "mT=? AND ex IS NOT NULL AND ex!='' AND userId=? AND status NOT IN ('d')"
                    , new String[]{key, userId}, "lTime DESC ");
            return readFirstString(cursor);
        }

        /**
         * Among the non-deleted rows with this mT for the user, the obj of the most recently
         * modified one (lTime DESC) wins.
         */
        public static String queryObjByMT(Context context, String userId, String mT) {
            Cursor cursor = queryRowsSorted(context, contentUri, objProjection,
                    "mT=?  AND userId=? AND status NOT IN ('d')", new String[]{mT, userId}, "lTime DESC ");
            return readFirstString(cursor);
        }

        /**
         * Same as queryObjByMT, but also narrowed to rows with this ex.
         */
        public static String queryObjByMTEx(Context context, String userId, String mT, String ex) {
            Cursor cursor = queryRowsSorted(context, contentUri, objProjection,
                    "mT=? AND ex=? AND userId=? AND status NOT IN ('d')", new String[]{mT, ex, userId}, "lTime DESC");
            return readFirstString(cursor);
        }

        /**
         * Narrowed by cId, mT and ex. The newest row by lTime is the one read.
         */
        public static String queryObjByCIdMTEx(Context context, String userId, String mT, String cId, String ex) {
            Cursor cursor = queryRowsSorted(context, contentUri, objProjection,
                    "cId=? AND mT=? AND ex=? AND userId=? AND status NOT IN ('d')",
                    new String[]{cId, mT, ex, userId}, "lTime DESC ");
            return readFirstString(cursor);
        }

        public static ArrayList<ContentQueries.MsgExtRecord> queryEntities(Context context, String ex, String[] mT, String userId) {
            StringBuilder selection = new StringBuilder();
            selection.append("ex").append("=?");
            selection.append(" AND ");
            selection.append("mT");
            // appendInClause adds one placeholder per element, so mT.length must match the values
            // copied in below. A null mT throws before any query runs.
            appendInClause(mT.length, selection);
            selection.append(" AND ").append("userId").append("=?");
            selection.append(" AND ").append("status").append(" NOT IN ('d')");

            // The argument array must match the placeholders in order: ex first, then one slot per
            // mT value, then userId last. For mT = {"a","b"} the array is {ex, "a", "b", userId},
            // length 4.
            String[] selectionArgs = new String[mT.length + 2];
            selectionArgs[0] = ex;
            System.arraycopy(mT, 0, selectionArgs, 1, mT.length);
            selectionArgs[selectionArgs.length - 1] = userId;
            Cursor cursor = null;
            ArrayList<MsgExtRecord> records = null;
            try {
                cursor = queryRows(context, contentUri, projection, selection.toString(), selectionArgs);
                int count = countRows(cursor);
                // The method returns null, not an empty list, when no rows match. Callers must
                // check for null.
                if (count > 0) {
                    records = new ArrayList<MsgExtRecord>();
                    while (cursor.moveToNext()) {
                        MsgExtRecord record = new MsgExtRecord();
                        records.add(record);
                        // The record is added to the list before it is filled. The list holds the
                        // same object, so the order makes no difference to the result.
                        fillFromCursor(cursor, record);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return records;
        }

        public static ArrayList<String> queryMsgIds(Context context, String[] mIds, String userId) {
            // Returns which of the given mIds exist locally for this user.
            return queryByColumnAndUser(context, contentUri, mIdProjection, "mId", mIds, "userId", userId);
        }

        public static void saveMetaData(Context context, MetaData metaData, String userId) {
            MsgExtRecord record = new MsgExtRecord();
            // The record's fields are filled from metaData before the values are built. The userId
            // is set before fillValues, because fillValues only writes userId when it is non-null.
            GroupManager.fillMetaValues(record, metaData);

            ContentValues values = new ContentValues();
            record.setUserId(userId);
            record.fillValues(values);

            // Every existing row with this meta type is deleted before the insert, whatever its
            // userId, so afterwards the table holds at most this one row for the type. If the
            // insert fails, the old rows are already gone.
            deleteRows(context, contentUri, "mT=?", new String[]{metaData.getMetaType()});
            insertRow(context, contentUri, values);
        }

        /**
         * Columns are read by position, so the order here must stay in step with the projection
         * array.
         */
        private static void fillFromCursor(Cursor cursor, MsgExtRecord record) {
            record.setAction(cursor.getString(0));
            record.setCardType(cursor.getString(1));
            record.setPMsgId(cursor.getString(2));
            record.setGNo(cursor.getString(3));
            record.setMsgId(cursor.getString(4));
        }

        public static ArrayList<String> queryDisturbIds(Context context, String userId) {
            StringBuilder selection = new StringBuilder();
            selection.append("cId").append("=?");
            selection.append(" AND ");
            selection.append("mT").append("=?");
            selection.append(" AND ");
            // Both IS NOT NULL and != '' are needed to drop rows whose ex is NULL as well as empty
            // ones.
            selection.append("ex").append(" IS NOT NULL AND ex!=''");
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("status").append(" NOT IN ('d')");
            selection.append(" AND ");
            selection.append("obj").append("=?");
            Cursor c = queryRows(context, contentUri, exProjection, selection.toString(),
                    new String[]{userId, "m_disturb_on", userId, "true"});
            return readAllStrings(c);
        }

        /**
         * 按 mT 取最新一条记录，obj 是否为 "1"
         *
         * @param context 上下文
         * @param userId 用户ID
         * @param mT  类型
         */
        public static boolean isTrueByMT(Context context, String userId, String mT) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("mT").append("=?");
            selection.append(" AND ");
            selection.append("status").append(" NOT IN ('d')");
            Cursor c = null;
            try {
                c = queryRowsSorted(context, contentUri, objProjection,
                        selection.toString(),new String[] {userId, mT},"cTime DESC");
                // The check is true only when the newest non-deleted row, by cTime, exists and its
                // obj is exactly "1". A missing row or any other value gives false.
                return moveToFirstSafely(c) && "1".equals(c.getString(0));
            } finally {
                // closeQuietly is only reached for a non-null cursor here. The other methods pass
                // the cursor to it directly.
                if (c != null) {
                    closeQuietly(c);
                }
            }
        }

        public static MsgExtRecord findFirstByMTEx(Context context, String ex, String mT, String userId) {
            MsgExtRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRowsSorted(context, contentUri, projection,
                        "mT=? AND ex=? AND userId=? AND status NOT IN ('d')",
                        new String[]{mT, ex, userId}, "CAST (mId AS INTEGER) DESC LIMIT 1");
                if (moveToFirstSafely(cursor)) {
                    record = new MsgExtRecord();
                    fillFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        public static ArrayList<MsgExtRecord> queryByCIdMTEx(Context context, String userId,
                                                             String mT, String cid, String ex) {
            StringBuilder selection = new StringBuilder();
            selection.append("cId").append("=?");
            selection.append(" AND ");
            selection.append("mT").append("=?");
            selection.append(" AND ");
            selection.append("ex").append("=?");
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("status").append(" NOT IN ('d')");

            String[] selectionArgs = new String[]{cid, mT, ex, userId};
            Cursor cursor = null;
            ArrayList<MsgExtRecord> records = null;
            try {
                cursor = queryRows(context, contentUri, projection, selection.toString(), selectionArgs);
                int count = countRows(cursor);
                if (count > 0) {
                    records = new ArrayList<MsgExtRecord>();
                    while (cursor.moveToNext()) {
                        MsgExtRecord record = new MsgExtRecord();
                        records.add(record);
                        fillFromCursor(cursor, record);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return records;
        }

        /**
         * 学校组显示设置为关闭（obj 为 0 或 false）的 ex 列表
         */
        public static ArrayList<String> querySchoolDisplayIds(Context context, String userId) {
            StringBuilder selection = new StringBuilder();
            selection.append("mT").append("=?");
            selection.append(" AND ");
            selection.append("ex").append(" IS NOT NULL AND ex!=''");
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("status").append(" NOT IN ('d')");
            selection.append(" AND ");
            // The parentheses keep the OR from binding to the AND conditions before it. Without
            // them, any row with obj "false" would match regardless of user or type.
            selection.append("(").append("obj").append("=? OR ").append("obj").append("=?)");
            Cursor c = queryRows(context, contentUri, exProjection, selection.toString(),
                    new String[]{"m_school_group_display", userId, String.valueOf(0), "false"});
            return readAllStrings(c);
        }

        /**
         * 查询一条记录
         */
        public static MsgExtRecord findByMTUser(Context context, String mT, String userId) {
            MsgExtRecord record = null;
            Cursor cursor = null;
            try {
                // There is no sort order here, so which row is returned when several match is up
                // to the provider.
                cursor = queryRows(context, contentUri, projection,
                        "mT=? AND userId=? AND status NOT IN ('d')", new String[]{mT, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new MsgExtRecord();
                    fillFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        public static MsgExtRecord findByMTUserCId(Context context, String mT, String userId, String cId) {
            MsgExtRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, contentUri, projection,
                        "mT=? AND userId=? AND status NOT IN ('d') AND cId=?",
                        new String[]{mT, userId, cId});
                if (moveToFirstSafely(cursor)) {
                    record = new MsgExtRecord();
                    fillFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * 查询一条记录
         */
        public static MsgExtRecord findByExMTUser(Context context, String ex, String mT, String userId) {
            MsgExtRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, contentUri, projection,
                        "mT=? AND ex=? AND userId=? AND status NOT IN ('d')", new String[]{mT, ex, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new MsgExtRecord();
                    fillFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        @Override
        public void fillValues(ContentValues values) {
            // Only non-null fields are put into values, so an update built from this record leaves
            // the other columns unchanged. userId is added last, from the base record.
            if (key != null) {
                values.put("key", key);
            }
            if (obj != null) {
                values.put("obj", obj);
            }
            if (mId != null) {
                values.put("mId", mId);
            }
            if (cId4 != null) {
                values.put("cId", cId4);
            }
            if (mT != null) {
                values.put("mT", mT);
            }
            if (cTime7 != null) {
                values.put("cTime", cTime7);
            }

            if (lTime != null) {
                values.put("lTime", lTime);
            }
            if (status12 != null) {
                values.put("status", status12);
            }
            if (ex5 != null) {
                values.put("ex", ex5);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public String getMsgId() {
            return key;
        }

        public void setAction(String action) {
            this.key = action;
        }

        public String getPMsgId() {
            return obj;
        }

        public void setCardType(String cardType) {
            this.obj = cardType;
        }

        public String getGNo() {
            return mId;
        }

        public void setMsgId(String msgId) {
            this.cId4 = msgId;
        }

        public String getType() {
            return cId4;
        }

        public void setPMsgId(String pMsgId) {
            this.mId = pMsgId;
        }

        public String getCTime() {
            return mT;
        }

        public void setGNo(String gNo) {
            this.mT = gNo;
        }

        public String getMTime() {
            return status12;
        }

        public void setType(String type) {
            this.cTime7 = type;
        }

        public void setRefId(String refId) {
            this.lTime = refId;
        }

        public void setContent(String content) {
            this.status12 = content;
        }

        public void setFuId(String fuId) {
            this.ex5 = fuId;
        }
    }

    public static class Attachment extends ContentQueries {

        private long cTime6 = -888;

        private long mTime4 = -888;

        private String type10;

        private String wuId;

        private String wuName;

        private String wuAvatar;

        private String title5;

        private String wuType;

        private String rsId;

        private String nmId;

        private String draft;

        private String nmcValue;

        private String status11;

        private String gNo2;

        private int flagValue;

        private static final Uri contentUri = ProviderUris.ImSession.uri;

        public static Attachment findByWuUser(Context context, String wuId, String userId) {
            Cursor cursor = null;
            Attachment record = null;
            try {
                // Returns null when no row matches. The cursor is closed in every case.
                cursor = queryRows(context, contentUri, projection, "wuId=? AND userId=?", new String[]{wuId, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new Attachment();
                    fillFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        public static Attachment findByWuTypeUser(Context context, String wuId, String type, String userId) {
            Cursor cursor = null;
            Attachment record = null;
            try {
                cursor = queryRows(context, contentUri, projection, "wuId=? AND type=? AND userId=?", new String[]{wuId, type, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new Attachment();
                    fillFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        public static String getRsId(Context context, String wuId, String userId) {
            // Only the first matching row's rsId is read. There is no status filter, unlike the
            // message detail queries.
            Cursor cursor = queryRows(context, contentUri, new String[]{"rsId"},
                    "wuId=? AND userId=?", new String[]{wuId, userId});
            return readFirstString(cursor);
        }

        public static String getDraft(Context context, String wuId, String userId) {
            Cursor cursor = queryRows(context, contentUri, new String[]{"draft"},
                    "wuId=? AND userId=?", new String[]{wuId, userId});
            return readFirstString(cursor);
        }

        /**
         * Returns which of the given rsIds exist locally for this user.
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] rsIds, String userId) {
            return queryByColumnAndUser(context, contentUri, rsIdProjection, "rsId", rsIds, "userId", userId);
        }

        private static final String[] rsIdProjection = new String[]{"rsId"};

        private static final String[] projection = new String[]{"_id", "type", "wuId", "wuName", "wuAvatar",
                "title", "rsId", "cTime", "mTime", "gNo", "ham"};

        /**
         * Reads by index against projection: index 0 is _id as a long, indexes 7 and 8 are long
         * times, and index 10 is an int. Reordering the projection array breaks this mapping.
         */
        private static void fillFromCursor(Cursor cursor, Attachment record) {
            record.setId(cursor.getLong(0));
            record.setAction(cursor.getString(1));
            record.setCardType(cursor.getString(2));
            record.setMsgId(cursor.getString(3));
            record.setGNo(cursor.getString(4));
            record.setPMsgId(cursor.getString(5));
            record.setType(cursor.getString(6));
            record.setCTime(cursor.getLong(7));
            record.setMTime(cursor.getLong(8));
            record.setContent(cursor.getString(9));
            record.setLs(cursor.getInt(10));
        }

        public void setCTime(long cTime) {
            cTime6 = cTime;
        }

        public String getMsgId() {
            return wuId;
        }

        public void setMTime(long mTime) {
            mTime4 = mTime;
        }

        public void setAction(String wuId) {
            this.type10 = wuId;
        }

        public String getPMsgId() {
            return this.wuName;
        }

        public void setLs(int ls) {
            this.flagValue = ls;
        }

        public void setCardType(String rsId) {
            this.wuId = rsId;
        }

        public String getGNo() {
            return this.wuAvatar;
        }

        public void setMsgId(String cTime) {
            this.wuName = cTime;
        }

        public String getType() {
            return this.status11;
        }

        public void setPMsgId(String rsId) {
            this.title5 = rsId;
        }

        public void setGNo(String wuTitle) {
            this.wuAvatar = wuTitle;
        }

        public void setType(String type) {
            this.rsId = type;
        }

        public void setRefId(String wuDes) {
            this.status11 = wuDes;
        }

        public void setContent(String uuid) {
            this.gNo2 = uuid;
        }

        @Override
        public void fillValues(ContentValues values) {
            if (type10 != null) {
                values.put("type", type10);
            }
            if (wuId != null) {
                values.put("wuId", wuId);
            }
            if (wuType != null) {
                values.put("wuType", wuType);
            }
            if (wuName != null) {
                values.put("wuName", wuName);
            }

            if (title5 != null) {
                values.put("title", title5);
            }
            if (wuAvatar != null) {
                values.put("wuAvatar", wuAvatar);
            }

            if (rsId != null) {
                values.put("rsId", rsId);
            }

            if (nmId != null) {
                values.put("nmId", nmId);
            }

            if (nmcValue != null) {
                values.put("nmc", nmcValue);
            }

            if (draft != null) {
                values.put("draft", draft);
            }

            // -888 marks a time that was never set, so it is left out of the values. A real time
            // equal to -888 would also be skipped.
            if (cTime6 != -888) {
                values.put("cTime", cTime6);
            }

            if (mTime4 != -888) {
                values.put("mTime", mTime4);
            }
            if (status11 != null) {
                values.put("status", status11);
            }
            if (gNo2 != null) {
                values.put("gNo", gNo2);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

    }

    /**
     * 群应用关联表(GroupAppRelation)
     */
    public static class GroupAppRecord extends ContentQueries implements MultiItemEntity {

        protected static final Uri CONTENT_URI = ProviderUris.GroupAppRel.uri;

        protected static String[] PROJECTION_APP_ID = new String[]{"aId"};

        protected static String[] PROJECTION = new String[]{
                "aId", "gId", "type", "name", "dm",
                "logo", "npIc", "mnIc", "mpIc", "hc", "iAd"
        };

        private String type;

        private String name;

        private String info;

        public String createTime;

        private String lastModifyTime;

        private String relationId;

        private String status;

        private String groupNumber;

        private int displayMode = -888;

        private int sort = -888;

        private String url;
        private int forward;

        private int isClick;

        private String hideClient;

        private String newIconNormal;
        private String newIconPressed;
        private String msgIconNormal;
        private String msgIconPressed;

        private String recommend;

        private int isAdmin;

        private String reportUrl;

        private String queryUrl;

        private int isNew;

        public Integer itemType;
        public String des;
        public String parseDes;
        private String appCategoryName;

        public Integer count;
        private boolean isSmsApp;

        public static GroupAppRecord findByGIdTypeUser(Context context, String groupNumber, String type, String userId) {
            Cursor cursor = null;
            GroupAppRecord record = null;
            try {
                // Reads the first matching row, with no status filter or sort order.
                cursor = queryRows(context, CONTENT_URI, PROJECTION, "gId=? AND type=? AND userId=?", new String[]{groupNumber, type, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new GroupAppRecord();
                    fillFromCursor(record, cursor);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * The column name is put into the projection as given, not bound as an argument, so it
         * must be a real column name.
         */
        public static String queryNameByGIdTypeUser(Context context, String column, String groupNumber, String type, String userId) {
            StringBuilder selection = new StringBuilder();
            selection.append("gId").append("=?");
            selection.append(" AND ");
            selection.append("type").append("=?");
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("status").append(" NOT IN ('d')");
            // Deleted rows (status 'd') are excluded. Only the first matching row's value is
            // returned.
            Cursor c = queryRows(context, CONTENT_URI, new String[]{column}, selection.toString(),
                    new String[]{groupNumber, type, userId});
            return readFirstString(c);
        }

        public static boolean hasAppInRelation(Context context, String groupNumber, String[] type, String userId, String dm) {
            StringBuilder selection = new StringBuilder();
            selection.append("gId").append("=?");
            selection.append(" AND ");
            selection.append("type");
            appendInClause(type.length, selection);
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            // A row passes when hc is NULL or contains none of "client", "android" or "all". The
            // NULL case must be spelled out, because NOT LIKE on NULL yields NULL and would drop
            // the row.
            selection.append("((").append("hc").append(" NOT LIKE '%client%' AND ")
                    .append("hc").append(" NOT LIKE '%android%' AND ")
                    .append("hc").append(" NOT LIKE '%all%') OR ")
                    .append("hc").append(" IS NULL)");
            // dm is qualified with the table name, so the column stays unambiguous if the provider
            // joins another table.
            selection.append(" AND ").append("GroupAppRelation.dm").append("=?");
            // The array has three fixed slots around the type values. groupNumber comes first, the
            // types next, then userId and dm in the last two slots. For 2 types the length is 5.
            String[] selectionArgs = new String[type.length + 3];
            selectionArgs[0] = groupNumber;
            System.arraycopy(type, 0, selectionArgs, 1, type.length);
            selectionArgs[selectionArgs.length - 2] = userId;
            selectionArgs[selectionArgs.length - 1] = dm;
            Cursor c = queryRows(context, CONTENT_URI, PROJECTION_ID, selection.toString(), selectionArgs);
            return hasRows(c);
        }

        /**
         * True when any row of this type exists for the user, across all groups and whatever its
         * status.
         */
        public static boolean hasAppOfType(Context context, String type, String userId) {
            Cursor c = queryRows(context, CONTENT_URI, PROJECTION_ID, "type=? AND userId=?", new String[]{type, userId});
            return hasRows(c);
        }

        /**
         * 返回给定 aId 中本地已有的 aId
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] aIds, String userId) {
            return queryByColumnAndUser(context, CONTENT_URI, PROJECTION_APP_ID, "aId", aIds, "userId", userId);
        }

        /**
         * Reads by position against PROJECTION. Indexes 4 and 10 are read as ints and the rest as
         * strings.
         */
        private static void fillFromCursor(GroupAppRecord record, Cursor cursor) {
            record.setGNo(cursor.getString(0));
            record.setType(cursor.getString(1));
            record.setRefId(cursor.getString(2));
            record.setContent(cursor.getString(3));
            record.setLs(cursor.getInt(4));
            record.setFuId(cursor.getString(5));
            record.setFcId(cursor.getString(6));
            record.setStatus(cursor.getString(7));
            record.setEx(cursor.getString(8));
            record.setFua(cursor.getString(9));
            record.setShc(cursor.getInt(10));
        }

        /**
         * The msgId argument is matched against the type column.
         */
        public static boolean hasAppForGroup(Context context, String groupNumber, String msgId, String userId) {
            Cursor c = queryRows(context, CONTENT_URI, PROJECTION_ID, "gId=? AND type=? AND userId=?", new String[]{groupNumber, msgId, userId});
            return hasRows(c);
        }

        /**
         * Single-type form of hasAppInRelation, with the same hc visibility rule and dm filter.
         */
        public static boolean hasAppForGroupDm(Context context, String groupNumber, String type, String userId, String dm) {
            StringBuilder selection = new StringBuilder();
            selection.append("gId").append("=?");
            selection.append(" AND ");
            selection.append("type").append("=?");
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("((").append("hc").append(" NOT LIKE '%client%' AND ")
                    .append("hc").append(" NOT LIKE '%android%' AND ")
                    .append("hc").append(" NOT LIKE '%all%') OR ")
                    .append("hc").append(" IS NULL)");
            selection.append(" AND ").append("GroupAppRelation.dm").append("=?");
            Cursor c = queryRows(context, CONTENT_URI, PROJECTION_ID, selection.toString(),
                    new String[]{groupNumber, type, userId, dm});
            return hasRows(c);
        }

        // 判断群里是否有可见的应用
        public static boolean hasVisibleApp(Context context, String groupNumber,
                                            String userId, String dm) {
            StringBuilder selection = new StringBuilder();
            selection.append("gId").append("=?");
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("((").append("hc").append(" NOT LIKE '%client%' AND ")
                    .append("hc").append(" NOT LIKE '%android%' AND ")
                    .append("hc").append(" NOT LIKE '%all%') OR ")
                    .append("hc").append(" IS NULL)");
            selection.append(" AND ").append("GroupAppRelation.dm").append("=?");
            Cursor c = queryRows(context, CONTENT_URI, PROJECTION_ID, selection.toString(),
                    new String[]{groupNumber, userId, dm});
            return hasRows(c);
        }

        @Override
        public void fillValues(ContentValues values) {
            if (relationId != null) {
                values.put("aId", relationId);
            }

            if (groupNumber != null) {
                values.put("gId", groupNumber);
            }

            if (type != null) {
                values.put("type", type);
            }

            if (name != null) {
                values.put("name", name);
            }

            if (newIconNormal != null) {
                values.put("logo", newIconNormal);
            }

            if (status != null) {
                values.put("status", status);
            }

            if (createTime != null) {
                values.put("ct", createTime);
            }

            if (lastModifyTime != null) {
                values.put("lt", lastModifyTime);
            }

            // displayMode and sort start at -888, so they are only written once something has set
            // them.
            if (displayMode != -888) {
                values.put("dm", displayMode);
            }

            if (sort != -888) {
                values.put("sort", sort);
            }

            if (hideClient != null) {
                values.put("hc", hideClient);
            }

            if (newIconPressed != null) {
                values.put("npIc", newIconPressed);
            }

            if (msgIconNormal != null) {
                values.put("mnIc", msgIconNormal);
            }

            if (msgIconPressed != null) {
                values.put("mpIc", msgIconPressed);
            }

            if (recommend != null) {
                values.put("rcm", recommend);
            }

            // isAdmin has no initializer and starts at 0, so this check always writes iAd unless
            // -888 was stored explicitly.
            if (isAdmin != -888) {
                values.put("iAd", isAdmin);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            // count is an Integer, so it is checked for null before it is unboxed for the -888
            // comparison.
            if (count != null && count != -888) {
                values.put("count", count);
            }
        }

        public String getMsgId() {
            return appCategoryName;
        }

        public void setAction(String appCategoryName) {
            this.appCategoryName = appCategoryName;
        }

        public String getPMsgId() {
            return relationId;
        }

        public void setCardType(String info) {
            this.info = info;
        }

        public String getGNo() {
            return type;
        }

        public void setMsgId(String msgId) {
            this.createTime = msgId;
        }

        public String getType() {
            return name;
        }

        public void setType(String type) {
            this.groupNumber = type;
        }

        public void setPMsgId(String pMsgId) {
            this.lastModifyTime = pMsgId;
        }

        public String getCTime() {
            return status;
        }

        public void setGNo(String gNo) {
            this.relationId = gNo;
        }

        @Override
        public int getItemType() {
            // With no itemType set, the item type defaults to 1.
            return itemType == null ? 1 : itemType;
        }

        public int getMTime() {
            return displayMode;
        }

        public void setRefId(String refId) {
            this.type = refId;
        }

        public String getRefId() {
            return msgIconNormal;
        }

        public void setContent(String content) {
            this.name = content;
        }

        public String getContent() {
            return msgIconPressed;
        }

        public void setFuId(String fuId) {
            this.newIconNormal = fuId;
        }

        public String getFuId() {
            return url;
        }

        public void setTitle(String title) {
            this.url = title;
        }

        public void setStatus(String status) {
            this.msgIconNormal = status;
        }

        public void setEx(String ex) {
            this.msgIconPressed = ex;
        }

        public void setFun(String fun) {
            this.status = fun;
        }

        public int getFun() {
            return forward;
        }

        public void setFua(String fua) {
            this.hideClient = fua;
        }

        public int getFua() {
            return isClick;
        }

        public void setLs(int ls) {
            this.displayMode = ls;
        }

        public String getEx() {
            return reportUrl;
        }

        public void setFcId(String fcId) {
            this.newIconPressed = fcId;
        }

        public int getStatus() {
            return isNew;
        }

        public void setLc(int lc) {
            this.sort = lc;
        }

        public void setNuIds(String nuId) {
            this.recommend = nuId;
        }

        public void setTags(String tag) {
            this.queryUrl = tag;
        }

        public void setShc(int shc) {
            this.isAdmin = shc;
        }

        public int getTitle() {
            return isAdmin;
        }

        public void setEt(String et) {
            this.reportUrl = et;
        }

        public boolean isSmsApp() {
            return isSmsApp;
        }

        public void setCc(int cc) {
            this.forward = cc;
        }
    }

    public static class MarkNotifier extends BaseRecord {
        /**
         * Sets status to "4" on every row of the given uri that matches both userId and msgId. It
         * then updates the message state and broadcasts a refresh with the group number attached.
         * All three steps run in this order, and nothing checks whether the update matched any
         * row.
         */
        public static void updateStatusAndNotify(Context context, Uri uri, final String groupNumber, String msgId, String userId) {
            ContentValues values = new ContentValues();
            values.put("status", "4");
            updateRows(context, uri, values,
                    "userId=? AND msgId=?",
                    new String[]{userId, msgId});

            // The state update takes an int, so the long value of 1 is narrowed here; 1 fits, so
            // the value passed is exactly 1.
            long timeTmp = 1;
            ContentQueries.MessageState.updateState(context, userId, msgId, (int) timeTmp);

            // 通知刷新通知列表
            MGReceiver.sendBroadcast("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST", new MGReceiver.ActionCallback() {
                @Override
                public void onReceive(Intent intent) {
                    intent.putExtra("group_number", groupNumber);
                }
            });
        }
    }
}
