package cn.soldalix.groups.logic.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

// Base of the content records: shared query helpers and several nested record classes for
// recipients, messages, questions, group members and chat contacts.
public class ContentQueries {
    public static final String[] PROJECTION_COUNT = new String[]{"COUNT(1)"};
    public static final String[] PROJECTION_ID = new String[]{"_id"};

    public static int updateRows(Context context, Uri uri, ContentValues values, String where, String[] args) {
        return context.getContentResolver().update(uri, values, where, args);
    }

    public static int deleteRows(Context context, Uri uri, String where, String[] args) {
        return context.getContentResolver().delete(uri, where, args);
    }

    /**
     * Returns column 0 of the first row, or defaultValue when the cursor is null or empty. The
     * cursor is closed in every case, so it cannot be reused afterwards.
     */
    public static int queryIntOrDefault(Cursor cursor, int defaultValue) {
        try {
            if (moveToFirstSafely(cursor)) {
                return cursor.getInt(0);
            } else {
                return defaultValue;
            }
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Same as queryIntOrDefault but reads a long. The cursor is always closed.
     */
    public static long queryLongOrDefault(Cursor cursor, long defaultValue) {
        try {
            if (moveToFirstSafely(cursor)) {
                return cursor.getLong(0);
            } else {
                return defaultValue;
            }
        } finally {
            closeQuietly(cursor);
        }
    }

    public static Cursor queryRows(Context context, Uri uri, String[] projection, String where, String[] args) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, where, args, null);
    }

    public static Cursor queryRowsSorted(Context context, Uri uri, String[] projection, String where, String[] whereArgs, String sort) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, where, whereArgs, sort);
    }

    public static Uri insertRow(Context context, Uri uri, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(uri, values);
    }

    /**
     * Filters by column IN columnValues and by one extra column equal to userIdValue. Returns null
     * for a null or empty value array before any query runs.
     */
    public static ArrayList<String> queryByColumnAndUser(Context context, Uri uri, String[] projection,
                                                   String column, String[] columnValues, String userIdCol, String userIdValue) {
        if (columnValues == null || columnValues.length < 1) {
            return null;
        }

        return queryInBatches(context, uri, projection, null, null,
                column, columnValues,
                new String[]{userIdCol}, new String[]{userIdValue});
    }

    public static ArrayList<String> queryByColumnsIn(Context context, Uri uri, String[] projection,
                                                   String column, String[] columnValues,
                                                   String[] appendColumns, String[] appendedValues) {
        return queryInBatches(context, uri, projection, null, null,
                column, columnValues, appendColumns, appendedValues);
    }

    /**
     * Runs an IN query over columnValues and returns the first column of every matching row. If
     * where is given, column is appended straight after it, so where has to end with a joiner such
     * as " AND ". whereArgs fill the placeholders in where. Returns null when columnValues is null
     * or empty, and also when no row matches.
     */
    public static ArrayList<String> queryInBatches(Context context, Uri uri, String[] projection,
                                             StringBuilder where, String[] whereArgs,
                                             String column, String[] columnValues,
                                             String[] appendColumns, String[] appendedValues) {

        if (columnValues == null || columnValues.length < 1) {
            return null;
        }

        // at most 900 values go into one query; larger sets are split into batches
        int batchesSize = 900;
        int count = columnValues.length;
        if (count <= batchesSize) {
            StringBuilder sb = new StringBuilder();
            if (where != null) {
                sb.append(where);
            }
            String[] selectionArgs;
            selectionArgs = buildInSelection(sb, whereArgs, column, columnValues, appendColumns, appendedValues);

            // 语句
            String selection = sb.toString();
            Cursor cursor = queryRows(context, uri, projection, selection, selectionArgs);

            return readStrings(cursor, true);
        } else {
            // For example, 2000 values give ceil(2000 / 900) = 3 batches of 900, 900 and 200. Only
            // the last batch is sized as the remainder: 2000 - 2 * 900 = 200.
            int batches = (int) Math.ceil(count / (float) batchesSize);
            ArrayList<String> result = null;
            for (int index = 0; index < batches; ++index) {
                String[] values;
                if (index == batches - 1) {
                    values = new String[count - index * batchesSize];
                } else {
                    values = new String[batchesSize];
                }

                System.arraycopy(columnValues, index * batchesSize, values, 0, values.length);

                // Each chunk holds at most 900 values, so this recursive call always takes the
                // single-query branch above. Duplicates are removed only inside one batch, so the
                // same string can still appear once per batch in the merged result.
                ArrayList<String> array = queryInBatches(context, uri, projection, where, whereArgs, column, values, appendColumns, appendedValues);
                if (array != null && !array.isEmpty()) {
                    if (result == null) {
                        result = new ArrayList<String>();
                    }

                    result.addAll(array);
                    array.clear();
                }
            }

            // Stays null when no batch returned any row; callers get null rather than an empty
            // list.
            return result;
        }
    }

    /**
     * Reads column 0 of every row and always closes the cursor. Returns null, not an empty list,
     * for a null cursor or zero rows. Iteration starts from the cursor's current position, so the
     * cursor must not have been moved yet.
     */
    public static ArrayList<String> readStrings(Cursor c, boolean removeDuplicate) {
        try {
            ArrayList<String> msgIds = null;
            int count = countRows(c);
            if (count > 0) {
                msgIds = new ArrayList<String>();
                while (c.moveToNext()) {
                    String msgId = c.getString(0);
                    if (removeDuplicate) {
                        // The contains check scans the whole list for every row, so the cost grows
                        // with the square of the row count. The first occurrence keeps its place.
                        if (!msgIds.contains(msgId)) {
                            msgIds.add(msgId);
                        }
                    } else {
                        msgIds.add(msgId);
                    }
                }
            }
            return msgIds;
        } finally {
            closeQuietly(c);
        }
    }

    /**
     * Always writes at least one "?", even when size is 0 or negative. Callers must pass the real
     * number of bound values, or the argument count will not match.
     */
    public static void appendPlaceholders(int size, StringBuilder sb) {
        sb.append(" (?");
        for (int i = 1; i < size; i++) {
            sb.append(",?");
        }
        sb.append(')');
    }

    /**
     * Safe to call more than once and with null; every reader here calls it in a finally block.
     */
    public static void closeQuietly(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    public static String[] buildSelection(StringBuilder sb, String column, String[] values,
                                           String[] appendColumns, String[] appendValues) {
        return buildInSelection(sb, null, column, values, appendColumns, appendValues);
    }

    /**
     * Appends "column=?" or "column IN (?,...)" to sb, followed by " AND col=?" for each appended
     * column. The returned args follow the placeholder order: whereArgs first, then values, then
     * appendValues. values must not be null. appendValues must hold at least as many entries as
     * appendColumns.
     */
    public static String[] buildInSelection(StringBuilder sb, String[] whereArgs, String column, String[] values,
                                            String[] appendColumns, String[] appendValues) {

        // 组装查询语句
        int extCount = whereArgs != null ? whereArgs.length : 0;
        int valuesSize = values.length;
        int appendColumnsCount = appendColumns != null ? appendColumns.length : 0;

        sb.append(column);

        // 查询字段
        String[] selectionArgs = new String[extCount + valuesSize + appendColumnsCount];
        appendInClause(valuesSize, sb);

        // 参数
        if (extCount > 0) {
            System.arraycopy(whereArgs, 0, selectionArgs, 0, extCount);
        }

        // Values go right after the where args, which matches their position in the SQL text.
        System.arraycopy(values, 0, selectionArgs, extCount, valuesSize);
        if (appendColumnsCount > 0) {
            for (int i = 0; i < appendColumnsCount; i++) {
                sb.append(" AND ").append(appendColumns[i]).append("=?");
            }
            // Appended values come last because their "=?" placeholders are written after the IN
            // list.
            System.arraycopy(appendValues, 0, selectionArgs, extCount + valuesSize, appendColumnsCount);
        }

        return selectionArgs;
    }

    /**
     * The doubled percent signs are escapes for String.format. For example, "ab" becomes "%ab%", a
     * contains-match for LIKE. Any % or _ inside name is not escaped.
     */
    public static String toLikeArgument(String name) {
        return String.format("%%%s%%", name);
    }

    /**
     * A single value uses "=?" instead of a one-item IN list. For example, size 3 gives " IN
     * (?,?,?)" and size 1 gives "=?".
     */
    public static void appendInClause(int size, StringBuilder sb) {
        if (size == 1) {
            sb.append("=?");
        } else {
            sb.append(" IN");
            appendPlaceholders(size, sb);
        }
    }

    /**
     * Meant for a single-number projection such as PROJECTION_COUNT. Gives false for a null or
     * empty cursor, and the cursor is closed.
     */
    public static boolean hasRows(Cursor c) {
        return readFirstInt(c) > 0;
    }

    /**
     * Treats a null cursor like an empty one, because a ContentResolver query can return null.
     */
    public static boolean moveToFirstSafely(Cursor c) {
        return c != null && c.moveToFirst();
    }

    /**
     * A null cursor counts as zero rows.
     */
    public static int countRows(Cursor c) {
        return c != null ? c.getCount() : 0;
    }

    /**
     * Returns 0 when there is no row, so a real value of 0 cannot be told apart from an empty
     * result. The cursor is always closed.
     */
    public static int readFirstInt(Cursor c) {
        try {
            int count = 0;
            if (moveToFirstSafely(c)) {
                count = c.getInt(0);
            }
            return count;
        } finally {
            closeQuietly(c);
        }
    }

    public static ArrayList<String> readAllStrings(Cursor c) {
        return readStrings(c, false);
    }

    /**
     * Returns null when there is no row, and also when the first value is SQL NULL. The cursor is
     * always closed.
     */
    public static String readFirstString(Cursor c) {
        try {
            String id = null;
            if (moveToFirstSafely(c)) {
                id = c.getString(0);
            }
            return id;
        } finally {
            closeQuietly(c);
        }
    }

    protected long id;

    private String userId;

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserId() {
        return userId;
    }

    /**
     * Discussion Groups Member
     */
    public static class GroupMember2 extends ContentQueries {
        public static Uri uri = ProviderUris.OnServer.uri;

        private static final String[] projection = {"oId",
                "type", "name", "mobile",
                "avatar"};

        private String oId;
        private String type;
        private String name;
        private String mobile;
        private String avatar;
        private String status;
        private String cTime;
        private String lTime;

        /**
         * Rows whose status is 'd' are left out. The bound arguments follow the order of the
         * placeholders: userId, then groupNumber. Returns null when no row matches.
         */
        public static GroupMember2 findGroupMember(Context context, String userId, String groupNumber) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            selection.append("oId").append("=? AND ");
            selection.append("status").append(" NOT IN ('d' )");

            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, projection, selection.toString(),
                        new String[]{userId, groupNumber});
                if (moveToFirstSafely(cursor)) {
                    GroupMember2 groupMember = new GroupMember2();
                    fillGroupMember(cursor, groupMember);
                    return groupMember;
                }
                return null;
            } finally {
                if (cursor != null) {
                    closeQuietly(cursor);
                }
            }
        }

        /**
         * Values are read by position, so this depends on the order of the projection. The extra
         * increment skips column 3, so the columns read are 0, 1, 2 and 4.
         */
        private static void fillGroupMember(Cursor c, GroupMember2 g) {
            int index = -1;
            g.setAction(c.getString(++index));
            g.setCardType(c.getString(++index));
            g.setMsgId(c.getString(++index));
            index += 1;
            g.setGNo(c.getString(++index));
        }

        @Override
        public void fillValues(ContentValues values) {
            super.fillValues(values);
            if (oId != null) {
                values.put("oId", oId);
            }
            if (type != null) {
                values.put("type", type);
            }
            if (name != null) {
                values.put("name", name);
            }
            if (mobile != null) {
                values.put("mobile", mobile);
            }

            if (avatar != null) {
                values.put("avatar", avatar);
            }
            if (status != null) {
                values.put("status", status);
            }

            if (cTime != null) {
                values.put("cTime", cTime);
            }

            if (lTime != null) {
                values.put("lTime", lTime);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public void setAction(String value) {
            oId = value;
        }

        public void setCardType(String value) {
            type = value;
        }

        public void setMsgId(String value) {
            name = value;
        }

        public void setPMsgId(String value) {
            mobile = value;
        }

        public void setGNo(String value) {
            avatar = value;
        }

        public void setType(String value) {
            status = value;
        }

        public void setRefId(String value) {
            cTime = value;
        }

        public void setContent(String value) {
            lTime = value;
        }

        public String getMsgId() {
            return oId;
        }

        public String getPMsgId() {
            return name;
        }

        public String getGNo() {
            return avatar;
        }
    }

    /**
     * Class holding a Message.
     */
    public static class Message2 extends ContentQueries {
        public static Uri uri = ProviderUris.PraiseAll.uri;

        private static final String[] projection = {"msgId",
                "pId", "content"};

        private String msgId;
        private String pId;
        private String content;

        /**
         * Returns the first row matching this user and msgId, or null when there is none.
         */
        public static Message2 findMessage(Context context, String userId, String msgId) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            selection.append("msgId").append("=?");

            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, projection, selection.toString(), new String[]{userId, msgId});
                if (moveToFirstSafely(cursor)) {
                    Message2 g = new Message2();
                    fillMessage(cursor, g);
                    return g;
                }
                return null;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Does nothing for an empty msgId. The args list userId before msgId because the userId
         * condition is put in front of where.
         */
        public static void updateContent(Context mContext, String msgId, String content, String userId) {
            if (!StringUtils.isEmpty(msgId)) {
                ContentValues values = new ContentValues();
                String where = "msgId" + "=?";
                values.put("content", content);
                String[] selectionArgs = new String[]{userId, msgId};
                updateRows(mContext, uri, values, "userId" + "=? AND " + where, selectionArgs);
            }
        }

        /**
         * 添加消息
         */
        public static void insertMessage(Context context, String messageId, String pid, String content, String userId) {
            if (!StringUtils.isEmpty(messageId)) {
                ContentValues v = new ContentValues();

                if (!StringUtils.isEmpty(messageId)) {
                    v.put("msgId", messageId);
                }
                if (!StringUtils.isEmpty(pid)) {
                    v.put("pId", pid);
                }
                if (!StringUtils.isEmpty(content)) {
                    v.put("content", content);
                }
                if (!StringUtils.isEmpty(userId)) {
                    v.put("userId", userId);
                }
                insertRow(context, uri, v);
            }
        }

        /**
         * Reads columns 0 to 2 in projection order: msgId, pId, content.
         */
        public static void fillMessage(Cursor c, Message2 g) {
            int index = -1;
            g.setAction(c.getString(++index));
            g.setCardType(c.getString(++index));
            g.setMsgId(c.getString(++index));
        }

        @Override
        public void fillValues(ContentValues values) {
            super.fillValues(values);
            if (msgId != null) {
                values.put("msgId", msgId);
            }
            if (pId != null) {
                values.put("pId", pId);
            }
            if (content != null) {
                values.put("content", content);
            }
            values.put("userId", getUserId());
        }

        public String getMsgId() {
            return content;
        }

        public void setAction(String value) {
            msgId = value;
        }

        public void setCardType(String value) {
            pId = value;
        }

        public void setMsgId(String value) {
            content = value;
        }
    }

    /**
     * Class holding a question.
     */
    public static class Question extends ContentQueries {
        public static Uri uri = ProviderUris.Praise.uri;
        public static String[] idProjection = new String[]{"qId"};
        public static String[] projection = new String[]{"qId", "content"};

        private String qId;
        private String cId;
        private String content;
        private String status;
        private String fromU;
        private String type;
        private String diff;
        private String cName;

        /**
         * Reads column 0 (qId) and column 1 (content) of the projection. Returns null when nothing
         * matches.
         */
        public static Question findQuestion(Context context, String qId, String currentUserId) {
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, projection, "userId=? AND qId=?",
                        new String[]{currentUserId, qId});
                if (moveToFirstSafely(cursor)) {
                    Question s = new Question();
                    s.setAction(cursor.getString(0));
                    s.setMsgId(cursor.getString(1));
                    return s;
                }
                return null;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Returns the qIds from ids that already exist for this user. Sets larger than 900 are
         * handled in batches.
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] ids, String currentUserId) {
            return queryByColumnAndUser(context, ProviderUris.Praise.uri, new String[]{"qId"},
                    "qId", ids, "userId", currentUserId);
        }

        @Override
        public void fillValues(ContentValues values) {
            super.fillValues(values);

            if (qId != null) {
                values.put("qId", qId);
            }
            if (cId != null) {
                values.put("cId", cId);
            }

            if (status != null) {
                values.put("status", status);
            }

            if (content != null) {
                values.put("content", content);
            }

            if (type != null) {
                // The TYPE and DIFF keys are written in upper case, unlike the other keys here.
                values.put("TYPE", type);
            }
            if (fromU != null) {
                values.put("fromU", fromU);
            }
            if (diff != null) {
                values.put("DIFF", diff);
            }
            if (cName != null) {
                values.put("cName", cName);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public String getMsgId() {
            return content;
        }

        public void setAction(String value) {
            qId = value;
        }

        public void setCardType(String value) {
            cId = value;
        }

        public void setMsgId(String value) {
            content = value;
        }

        public void setPMsgId(String value) {
            status = value;
        }

        public void setGNo(String value) {
            fromU = value;
        }

        public void setType(String value) {
            type = value;
        }

        public void setRefId(String value) {
            diff = value;
        }

        public void setContent(String value) {
            cName = value;
        }
    }

    public static class MsgIdQuery extends ContentQueries {
        /**
         * DISTINCT in the projection removes duplicates within each batch on the provider side.
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] ids, String currentUserId) {
            return queryByColumnAndUser(context, ProviderUris.DynamicMessage.uri, new String[]{"DISTINCT msgId"},
                    "msgId", ids, "userId", currentUserId);
        }
    }

    /**
     * Class holding a Notice Recipient.
     */
    public static class Recipient extends ContentQueries {
        public static Uri uri = ProviderUris.Advert.uri;

        private static final String[] idProjection = {"rId"};

        private static final String[] projection = {"rId",
                "mId", "aId", "address",
                "sT", "eT"};

        private String rId;
        private String mId;
        private String aId;
        private String address;
        private String startTime;
        private String endTime;
        private String status;

        /**
         * Uses the uri passed in rather than the class uri, so the same lookup can run against
         * another table that has rId and userId.
         */
        public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] ids, String currentUserId) {
            return queryByColumnAndUser(context, uri, idProjection,
                    "rId", ids, "userId", currentUserId);
        }

        /**
         * Selection order is mId, then userId, so the args are {mstId, userId}. Rows whose status
         * is 'd' are skipped. Returns null when there are no rows.
         */
        public static ArrayList<Recipient> findRecipients(Context context, String userId, String mstId) {
            StringBuilder selection = new StringBuilder();
            selection.append("mId").append("=?");
            selection.append(" AND ").append("userId").append("=?");
            selection.append(" AND ").append("status").append(" NOT IN ('d')");

            Cursor cursor = null;
            try {
                ArrayList<Recipient> r = null;
                cursor = queryRows(context, uri, projection,
                        selection.toString(), new String[]{mstId, userId});
                int count = countRows(cursor);
                if (count > 0) {
                    r = new ArrayList<Recipient>();
                    while (cursor.moveToNext()) {
                        Recipient recipient = new Recipient();
                        fillRecipient(cursor, recipient);
                        r.add(recipient);
                    }
                }
                return r;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Reads the six projection columns in order, from rId through eT.
         */
        public static void fillRecipient(Cursor c, Recipient r) {
            int index = -1;
            r.setAction(c.getString(++index));
            r.setCardType(c.getString(++index));
            r.setMsgId(c.getString(++index));
            r.setPMsgId(c.getString(++index));
            r.setGNo(c.getString(++index));
            r.setType(c.getString(++index));
        }

        @Override
        public void fillValues(ContentValues values) {
            super.fillValues(values);

            if (rId != null) {
                values.put("rId", rId);
            }
            if (mId != null) {
                values.put("mId", mId);
            }
            if (aId != null) {
                values.put("aId", aId);
            }
            if (address != null) {
                values.put("address", address);
            }

            if (startTime != null) {
                values.put("sT", startTime);
            }

            if (endTime != null) {
                values.put("eT", endTime);
            }

            if (status != null) {
                values.put("status", status);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public String getMsgId() {
            return aId;
        }

        public String getPMsgId() {
            return address;
        }

        public String getGNo() {
            return startTime;
        }

        public String getType() {
            return endTime;
        }

        public String getCTime() {
            return status;
        }

        public void setAction(String value) {
            rId = value;
        }

        public void setCardType(String value) {
            mId = value;
        }

        public void setMsgId(String value) {
            aId = value;
        }

        public void setPMsgId(String value) {
            address = value;
        }

        public void setGNo(String value) {
            startTime = value;
        }

        public void setType(String value) {
            endTime = value;
        }

        public void setRefId(String value) {
            status = value;
        }
    }

    /**
     * Chat Contact
     */
    public static class ChatContact extends ContentQueries {
        public static Uri uri = ProviderUris.ChatList.uri;

        private String chId;
        private String type;
        private String name;
        private String mobile;
        private String avatar;//头像
        private String status;
        private String cTime;
        private String lTime;
        private String birthday;
        private int age;
        private int sex;
        private int isStay;
        private String idCard;

        private static final String[] projection = {"chId",
                "type", "name", "mobile",
                "avatar", "bthD", "age", "sex", "isStay", "idCard"};

        /**
         * Only columns 0, 1, 2 and 4 of the projection are copied into the ChatInfo. Returns null
         * when no contact with a status other than 'd' matches.
         */
        public static ChatInfo findChatContact(Context context, String userId, String chId) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            selection.append("chId").append("=? AND ");
            selection.append("status").append(" NOT IN('d') ");

            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, projection,
                        selection.toString(), new String[]{userId, chId});
                if (moveToFirstSafely(cursor)) {
                    ChatInfo chatContact = new ChatInfo();
                    chatContact.setUserId(cursor.getString(0));
                    chatContact.setAction(cursor.getString(2));
                    chatContact.setType(cursor.getString(4));
                    chatContact.setContent(cursor.getString(1));
                    return chatContact;
                }
                return null;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Matches contacts of this user whose avatar is NULL or empty and whose status is not 'd',
         * ordered by cTime. Returns null when none match.
         */
        public static List<ChatContact> findContactsWithoutAvatar(Context context, String userId) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            selection.append("status").append(" NOT IN('d') AND ");
            selection.append("(").append("avatar").append(" IS NULL OR ").append("avatar").append("='')");
            Cursor cursor = null;
            try {
                List<ChatContact> chatContacts = null;
                cursor = queryRowsSorted(context, uri, projection,
                        selection.toString(), new String[]{userId}, "cTime");
                int count = countRows(cursor);
                if (count > 0) {
                    chatContacts = new ArrayList<ChatContact>();
                    while (cursor.moveToNext()) {
                        ChatContact chatContact = new ChatContact();
                        // The contact is added to the list before it is filled. Filling changes
                        // the same object, so the list entry ends up complete.
                        chatContacts.add(chatContact);
                        fillChatContact(chatContact, cursor);
                    }
                }
                return chatContacts;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * The indexes follow the projection: 5 is bthD, 6 is age, 7 is sex, 8 is isStay and 9 is
         * idCard. Reordering the projection requires changing these indexes too.
         */
        public static void fillChatContact(ChatContact chatContact, Cursor cursor) {
            chatContact.setAction(cursor.getString(0));//chId
            chatContact.setMsgId(cursor.getString(2));//name
            chatContact.setCardType(cursor.getString(1));//type
            chatContact.setGNo(cursor.getString(4));//头像
            chatContact.setPMsgId(cursor.getString(3));//mobile
            chatContact.setFuId(cursor.getString(5));
            chatContact.setLs(cursor.getInt(6));
            chatContact.setLc(cursor.getInt(7));
            chatContact.setCc(cursor.getInt(8));
            chatContact.setFun(cursor.getString(9));
        }

        /**
         * Same filter as findChatContact, but it returns a fully filled ChatContact.
         */
        public static ChatContact findContactInChat(Context context, String userId, String chatId) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            selection.append("chId").append("=? AND ");
            selection.append("status").append(" NOT IN('d') ");

            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, projection,
                        selection.toString(), new String[]{userId, chatId});
                if (moveToFirstSafely(cursor)) {
                    ChatContact chatContact = new ChatContact();
                    fillChatContact(chatContact, cursor);
                    return chatContact;
                }
                return null;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Same as findContactsWithoutAvatar, but it also leaves out the row whose chId equals
         * currentUserId. The args follow placeholder order: userId, then currentUserId.
         */
        public static List<ChatContact> findOtherContactsWithoutAvatar(Context context, String userId, String currentUserId) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            selection.append("chId").append(" !=? AND ");
            selection.append("status").append(" NOT IN('d') AND ");
            selection.append("(").append("avatar").append(" IS NULL OR ").append("avatar").append("='')");

            Cursor cursor = null;
            try {
                List<ChatContact> chatContacts = null;
                cursor = queryRowsSorted(context, uri, projection,
                        selection.toString(), new String[]{userId, currentUserId}, "cTime");
                int count = countRows(cursor);
                if (count > 0) {
                    chatContacts = new ArrayList<ChatContact>();
                    while (cursor.moveToNext()) {
                        ChatContact chatContact = new ChatContact();
                        chatContacts.add(chatContact);
                        fillChatContact(chatContact, cursor);
                    }
                }
                return chatContacts;
            } finally {
                closeQuietly(cursor);
            }
        }

        public void setLs(int ls) {
            age = ls;
        }

        @Override
        public void fillValues(ContentValues values) {
            super.fillValues(values);

            if (chId != null) {
                values.put("chId", chId);
            }
            if (type != null) {
                values.put("type", type);
            }
            if (name != null) {
                values.put("name", name);
            }
            if (mobile != null) {
                values.put("mobile", mobile);
            }

            if (avatar != null) {
                values.put("avatar", avatar);
            }
            if (status != null) {
                values.put("status", status);
            }

            if (cTime != null) {
                values.put("cTime", cTime);
            }

            if (lTime != null) {
                values.put("lTime", lTime);
            }
            // -888 marks an int field that was never set
            if (age != -888) {
                values.put("age", age);
            }
            if (birthday != null) {
                values.put("bthD", birthday);
            }
            if (sex != -888) {
                values.put("sex", sex);
            }
            if (isStay != -888) {
                values.put("isStay", isStay);
            }
            if (idCard != null) {
                values.put("idCard", idCard);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public void setLc(int lc) {
            sex = lc;
        }

        public String getMsgId() {
            return chId;
        }

        public void setCc(int cc) {
            isStay = cc;
        }

        public void setAction(String value) {
            chId = value;
        }

        public String getPMsgId() {
            return birthday;
        }

        public void setCardType(String value) {
            type = value;
        }

        public int getGNo() {
            return sex;
        }

        public void setMsgId(String value) {
            name = value;
        }

        public void setPMsgId(String value) {
            mobile = value;
        }

        public void setGNo(String value) {
            avatar = value;
        }

        public void setType(String value) {
            status = value;
        }

        public void setRefId(String value) {
            cTime = value;
        }

        public void setContent(String value) {
            lTime = value;
        }

        public void setFuId(String birthday) {
            this.birthday = birthday;
        }

        public void setFun(String idCard) {
            this.idCard = idCard;
        }

        public String getType() {
            return idCard;
        }
    }

    /**
     * Class holding a name by personId.
     */
    public static class PersonNameQuery extends ContentQueries {
        private static final Uri uri = ProviderUris.PushMessage.uri;

        /**
         * Returns null when no row matches. The cursor is closed by readFirstString.
         */
        public static String queryPersonName(Context context, String personId, String currentUserId) {
            return readFirstString(queryRows(context, uri,
                    new String[]{"name"},
                    "personId=? AND userId=?", new String[]{personId, currentUserId}));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The base version adds nothing. Subclasses call super first and then add only their non-null
     * fields, so an update leaves unset columns unchanged.
     */
    public void fillValues(ContentValues values) {
    }
}
