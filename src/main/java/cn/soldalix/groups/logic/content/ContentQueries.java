/*
 * Wraps Android ContentResolver queries, inserts, updates and deletes on provider URIs, and
 * defines record classes that map table rows to fields and back. The static helpers build
 * selections with placeholders, split large IN lists into runs of at most 900 values, and read the
 * first int, long or string, or every first-column string, from a cursor. Those read helpers close
 * the cursor themselves. Each nested record class extends ContentQueries and inherits id and
 * userId. Its static finders query a URI and copy columns by position into fields, and its
 * fillValues writes only the fields that were set into ContentValues for inserts and updates.
 */
package cn.soldalix.groups.logic.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import android.content.Intent;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.MetaData;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import cn.soldalix.groups.logic.IMManager;
import cn.soldalix.groups.logic.UserInfo;

// Base of the content records: shared query helpers and several nested record classes for
// recipients, messages, questions, group members and chat contacts.
public class ContentQueries {
    /**
     * Projection that returns one row holding the number of matching rows. Pass its cursor to
     * hasRows or readFirstInt, which read column 0 and close the cursor.
     */
    public static final String[] PROJECTION_COUNT = new String[]{"COUNT(1)"};
    /**
     * Projection of only the local row id, used by the existence checks. hasRows reads column 0 as
     * an int, so a match counts as found when the first matching row's _id is positive.
     */
    public static final String[] PROJECTION_ID = new String[]{"_id"};

    /**
     * Returns the number of rows the provider reports as changed; most callers here turn it into a
     * boolean with count > 0. where and args pass straight through, so the number of ? marks in
     * where must equal args.length.
     */
    public static int updateRows(Context context, Uri uri, ContentValues values, String where, String[] args) {
        return context.getContentResolver().update(uri, values, where, args);
    }

    /**
     * Same contract as updateRows, for deletes: returns the count the provider reports. A null
     * where is passed on as is and leaves the choice of rows to the provider.
     */
    public static int deleteRows(Context context, Uri uri, String where, String[] args) {
        return context.getContentResolver().delete(uri, where, args);
    }

    /**
     * Reads column 0 of the first row as an int, or returns defaultValue when the cursor is null
     * or has no rows. The cursor is closed in every case, so the caller must not use it
     * afterwards. Example: an empty cursor with default -888 returns -888.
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
     * Long version of queryIntOrDefault with the same close-always rule. BaseRecord.queryCTime
     * passes -1 as the default, so a missing message reads as -1.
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

    /**
     * Unsorted query with no order clause. The returned cursor may be null; the caller owns it and
     * must close it, directly or through one of the read helpers that close it.
     */
    public static Cursor queryRows(Context context, Uri uri, String[] projection, String where, String[] args) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, where, args, null);
    }

    /**
     * sort is handed to the provider as the order clause. Several callers here put "LIMIT 1"
     * inside this text (for example "lTime DESC LIMIT 1"), so the limit reaches the provider as
     * part of the order string.
     */
    public static Cursor queryRowsSorted(Context context, Uri uri, String[] projection, String where, String[] whereArgs, String sort) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, where, whereArgs, sort);
    }

    /**
     * Returns the Uri of the new row as the provider reports it; the callers in this class do not
     * use the return value.
     */
    public static Uri insertRow(Context context, Uri uri, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(uri, values);
    }

    /**
     * Answers which of columnValues already exist for one user: selects projection where column is
     * among the values and userIdCol equals userIdValue. Returns null for null or empty input and
     * when nothing matched. Example: ids {"a","b"} with only "a" stored for the user gives ["a"].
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

    /**
     * Like queryByColumnAndUser but with any number of extra equality conditions,
     * appendColumns[i]=appendedValues[i], joined with AND. appendColumns.length decides how many
     * values are copied, so appendedValues must hold at least that many entries.
     */
    public static ArrayList<String> queryByColumnsIn(Context context, Uri uri, String[] projection,
                                                   String column, String[] columnValues,
                                                   String[] appendColumns, String[] appendedValues) {
        return queryInBatches(context, uri, projection, null, null,
                column, columnValues, appendColumns, appendedValues);
    }

    /**
     * Selects rows whose column is among columnValues and returns the first projected column of
     * each. A where prefix, when given, is copied in front of the column name with nothing
     * between, so it must end with a connective such as "x=? AND ", and whereArgs fill its
     * placeholders first. Returns null when no value matched.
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
        // The single-query branch runs when the values fit in one run; the batched branch below
        // hands each run back to this method so every run takes this branch.
        int count = columnValues.length;
        if (count <= batchesSize) {
            // A fresh builder per query, so the caller's where builder is never changed and each
            // run starts from the same prefix.
            StringBuilder sb = new StringBuilder();
            if (where != null) {
                sb.append(where);
            }
            String[] selectionArgs;
            // Appends the column, then "=?" for one value or " IN (?,…)" for more, then any " AND
            // col=?" parts, and returns the arguments in that same order.
            selectionArgs = buildInSelection(sb, whereArgs, column, columnValues, appendColumns, appendedValues);

            // 语句
            String selection = sb.toString();
            Cursor cursor = queryRows(context, uri, projection, selection, selectionArgs);

            // Reads the first column of every row with duplicates removed and closes the cursor;
            // null when the query matched nothing.
            return readStrings(cursor, true);
        } else {
            // Number of runs, rounded up. Example: 2000 values give ceil(2000 / 900.0) = 3 runs of
            // 900, 900 and 200 values.
            int batches = (int) Math.ceil(count / (float) batchesSize);
            ArrayList<String> result = null;
            for (int index = 0; index < batches; ++index) {
                String[] values;
                // The last run takes what is left: for 2000 values and index 2 that is 2000 - 2 *
                // 900 = 200.
                if (index == batches - 1) {
                    values = new String[count - index * batchesSize];
                } else {
                    values = new String[batchesSize];
                }

                // Copies this run's slice of the caller's array, starting at index * 900, so the
                // caller's array is left unchanged.
                System.arraycopy(columnValues, index * batchesSize, values, 0, values.length);

                // Each run holds at most 900 values, so this call goes to the single-query branch.
                // Duplicates are removed within one run only; the same string returned by two runs
                // appears twice in the merged list.
                ArrayList<String> array = queryInBatches(context, uri, projection, where, whereArgs, column, values, appendColumns, appendedValues);
                // A run that matched nothing returns null or an empty list and adds nothing, so
                // result stays null until some run matches.
                if (array != null && !array.isEmpty()) {
                    if (result == null) {
                        result = new ArrayList<String>();
                    }

                    result.addAll(array);
                    // Empties the run's list after its items are copied into result; result keeps
                    // its own references.
                    array.clear();
                }
            }

            // Null when every run came back empty; a returned list is never empty.
            return result;
        }
    }

    /**
     * Copies column 0 of every row into a list, skipping values already present when
     * removeDuplicate is true, and closes the cursor. Returns null for a null or empty cursor
     * rather than an empty list. The duplicate check is a linear contains, so its cost grows with
     * the square of the row count.
     */
    public static ArrayList<String> readStrings(Cursor c, boolean removeDuplicate) {
        try {
            ArrayList<String> msgIds = null;
            // countRows gives 0 for a null cursor, so the loop below is only reached with a real
            // cursor.
            int count = countRows(c);
            if (count > 0) {
                msgIds = new ArrayList<String>();
                // Starts from the cursor's current position; on a fresh cursor moveToNext lands on
                // the first row.
                while (c.moveToNext()) {
                    String msgId = c.getString(0);
                    if (removeDuplicate) {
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
     * Appends " (?" then ",?" for each further value, then ")". Example: size 3 gives " (?,?,?)".
     * Size 0 still emits one placeholder, so a caller must supply at least one argument for it.
     */
    public static void appendPlaceholders(int size, StringBuilder sb) {
        sb.append(" (?");
        for (int i = 1; i < size; i++) {
            sb.append(",?");
        }
        sb.append(')');
    }

    /**
     * Accepts null and already-closed cursors; only an open cursor is closed.
     */
    public static void closeQuietly(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * buildInSelection with no leading where arguments: the selection starts with the column
     * condition.
     */
    public static String[] buildSelection(StringBuilder sb, String column, String[] values,
                                           String[] appendColumns, String[] appendValues) {
        return buildInSelection(sb, null, column, values, appendColumns, appendValues);
    }

    /**
     * Appends column, the IN or =? clause, and " AND col=?" for each appended column to sb, and
     * returns the arguments in placeholder order: whereArgs, values, appendValues. Example: column
     * "msgId", values {"a","b"}, appendColumns {"userId"}, appendValues {"u"} appends "msgId IN
     * (?,?) AND userId=?" and returns {"a","b","u"}.
     */
    public static String[] buildInSelection(StringBuilder sb, String[] whereArgs, String column, String[] values,
                                            String[] appendColumns, String[] appendValues) {

        // 组装查询语句
        int extCount = whereArgs != null ? whereArgs.length : 0;
        // values is read without a null check, so callers must pass an array; queryInBatches
        // returns early for null or empty values before it gets here.
        int valuesSize = values.length;
        int appendColumnsCount = appendColumns != null ? appendColumns.length : 0;

        // The column name goes straight after whatever sb already holds, so any earlier text must
        // end with a connective.
        sb.append(column);

        // 查询字段
        String[] selectionArgs = new String[extCount + valuesSize + appendColumnsCount];
        // One value becomes "=?", more become " IN (?,…)" with one placeholder each.
        appendInClause(valuesSize, sb);

        // 参数
        if (extCount > 0) {
            // Leading arguments fill the first slots, matching placeholders that the caller's
            // where text put before the column.
            System.arraycopy(whereArgs, 0, selectionArgs, 0, extCount);
        }

        // The IN values follow directly after the leading arguments.
        System.arraycopy(values, 0, selectionArgs, extCount, valuesSize);
        if (appendColumnsCount > 0) {
            for (int i = 0; i < appendColumnsCount; i++) {
                sb.append(" AND ").append(appendColumns[i]).append("=?");
            }
            // Copies exactly appendColumns.length values, so appendValues must hold at least that
            // many; the extra conditions always come last in the SQL.
            System.arraycopy(appendValues, 0, selectionArgs, extCount + valuesSize, appendColumnsCount);
        }

        return selectionArgs;
    }

    /**
     * Wraps name in % on both sides for a LIKE argument: "abc" becomes "%abc%". A % or _ inside
     * name keeps its wildcard meaning, and a null name becomes "%null%".
     */
    public static String toLikeArgument(String name) {
        return String.format("%%%s%%", name);
    }

    /**
     * A single value becomes col=?, anything else col IN (…). Size 0 falls into the IN branch and
     * still emits one placeholder.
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
     * True when column 0 of the first row is a positive int, and closes the cursor. Built for a
     * COUNT(1) cursor; with PROJECTION_ID it tests the first matching row's _id instead.
     */
    public static boolean hasRows(Cursor c) {
        return readFirstInt(c) > 0;
    }

    /**
     * False for a null or empty cursor; otherwise the cursor is left on the first row for the
     * caller to read.
     */
    public static boolean moveToFirstSafely(Cursor c) {
        return c != null && c.moveToFirst();
    }

    /**
     * 0 for a null cursor, otherwise the row count the cursor reports. Callers use it as a
     * null-proof emptiness test before looping with moveToNext.
     */
    public static int countRows(Cursor c) {
        return c != null ? c.getCount() : 0;
    }

    /**
     * Column 0 of the first row as an int, 0 when the cursor is null or empty. Always closes the
     * cursor, so it can wrap a queryRows call directly.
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

    /**
     * Every row's first column, duplicates kept; null when there are no rows. Closes the cursor.
     */
    public static ArrayList<String> readAllStrings(Cursor c) {
        return readStrings(c, false);
    }

    /**
     * The first row's column 0 as a string, or null for a null or empty cursor. Closes the cursor,
     * so callers wrap queryRows inside it.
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

    /**
     * Local row id (_id). Set only by finders whose projection includes _id; fillValues never
     * writes it.
     */
    protected long id;

    /**
     * Owner of the row. Most selections here add userId=?, and most fillValues implementations put
     * it when it is non-null. The setter and getter are final, so subclasses cannot change how it
     * is kept.
     */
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
        /**
         * Provider address for these member rows, taken from ProviderUris.OnServer. It is public
         * and not final, so code that reassigns it changes where findGroupMember reads.
         */
        public static Uri uri = ProviderUris.OnServer.uri;

        /**
         * fillGroupMember reads these columns by position 0 to 4, so the order here must match it.
         */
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
         * Returns the user's member row whose oId equals groupNumber, skipping rows with status
         * 'd', or null when there is none. Only oId, type, name and avatar are filled.
         */
        public static GroupMember2 findGroupMember(Context context, String userId, String groupNumber) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            selection.append("oId").append("=? AND ");
            // Rows with status 'd' are left out of the lookup.
            selection.append("status").append(" NOT IN ('d' )");

            Cursor cursor = null;
            try {
                // Arguments follow the placeholders: userId for userId=?, then groupNumber for
                // oId=?.
                cursor = queryRows(context, uri, projection, selection.toString(),
                        new String[]{userId, groupNumber});
                if (moveToFirstSafely(cursor)) {
                    GroupMember2 groupMember = new GroupMember2();
                    fillGroupMember(cursor, groupMember);
                    return groupMember;
                }
                return null;
            } finally {
                // closeQuietly accepts null itself; the extra check changes nothing.
                if (cursor != null) {
                    closeQuietly(cursor);
                }
            }
        }

        /**
         * Reads by position through a pre-incremented index starting at -1: 0 oId, 1 type, 2 name,
         * then the index moves past 3 (mobile) so avatar comes from 4.
         */
        private static void fillGroupMember(Cursor c, GroupMember2 g) {
            int index = -1;
            g.setOId(c.getString(++index));
            g.setType(c.getString(++index));
            g.setName(c.getString(++index));
            // Moves over column 3 (mobile) without reading it, so mobile stays null on a found
            // member.
            index += 1;
            g.setAvatar(c.getString(++index));
        }

        /**
         * Puts only non-null fields, so an update with this object leaves the other columns as
         * they are. super.fillValues in the base class writes nothing.
         */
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

            // userId comes from the base class and is put only when set.
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public void setOId(String value) {
            oId = value;
        }

        public void setType(String value) {
            type = value;
        }

        public void setName(String value) {
            name = value;
        }

        public void setMobile(String value) {
            mobile = value;
        }

        public void setAvatar(String value) {
            avatar = value;
        }

        public void setStatus(String value) {
            status = value;
        }

        public void setCTime(String value) {
            cTime = value;
        }

        public void setLTime(String value) {
            lTime = value;
        }

        public String getOId() {
            return oId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Class holding a Message.
     */
    public static class Message2 extends ContentQueries {
        /**
         * Message rows live at ProviderUris.PraiseAll; this field is public and not final.
         */
        public static Uri uri = ProviderUris.PraiseAll.uri;

        /**
         * fillMessage reads these three columns by position in this order.
         */
        private static final String[] projection = {"msgId",
                "pId", "content"};

        private String msgId;
        private String pId;
        private String content;

        /**
         * Returns the user's message with msgId, or null when there is none. This lookup has no
         * status condition, so rows with any status can be found.
         */
        public static Message2 findMessage(Context context, String userId, String msgId) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            // No status filter here, unlike most lookups in this class.
            selection.append("msgId").append("=?");

            Cursor cursor = null;
            try {
                // Arguments in placeholder order: userId, then msgId.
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
         * Sets the content column of the user's row with msgId. Does nothing when msgId is null or
         * empty by StringUtils.isEmpty; the update count is not returned.
         */
        public static void updateContent(Context mContext, String msgId, String content, String userId) {
            if (!StringUtils.isEmpty(msgId)) {
                ContentValues values = new ContentValues();
                String where = "msgId" + "=?";
                values.put("content", content);
                // userId comes first because the full selection starts with "userId=? AND" ahead
                // of where.
                String[] selectionArgs = new String[]{userId, msgId};
                updateRows(mContext, uri, values, "userId" + "=? AND " + where, selectionArgs);
            }
        }

        /**
         * 添加消息
         */
        public static void insertMessage(Context context, String messageId, String pid, String content, String userId) {
            // No row is inserted without a message id; null or empty pid, content or userId leave
            // their columns out of the inserted row.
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
                // insertRow returns the new row's Uri, which is not used here.
                insertRow(context, uri, v);
            }
        }

        /**
         * Reads msgId, pId and content by position, matching the projection order.
         */
        public static void fillMessage(Cursor c, Message2 g) {
            int index = -1;
            g.setMsgId(c.getString(++index));
            g.setPId(c.getString(++index));
            g.setContent(c.getString(++index));
        }

        /**
         * userId is put even when it is null, unlike the optional string fields above it.
         */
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
            // Unlike the other record classes here, no null check: a null userId is put as a null
            // value.
            values.put("userId", getUserId());
        }

        public String getContent() {
            return content;
        }

        public void setMsgId(String value) {
            msgId = value;
        }

        public void setPId(String value) {
            pId = value;
        }

        public void setContent(String value) {
            content = value;
        }
    }

    /**
     * Class holding a question.
     */
    public static class Question extends ContentQueries {
        /**
         * Question rows live at ProviderUris.Praise; queryMsgIds also queries that same address.
         */
        public static Uri uri = ProviderUris.Praise.uri;
        public static String[] idProjection = new String[]{"qId"};
        /**
         * findQuestion reads qId from position 0 and content from position 1.
         */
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
         * Returns the user's question with qId, with only qId and content filled; null when there
         * is none. No status filter.
         */
        public static Question findQuestion(Context context, String qId, String currentUserId) {
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, projection, "userId=? AND qId=?",
                        new String[]{currentUserId, qId});
                if (moveToFirstSafely(cursor)) {
                    Question s = new Question();
                    s.setQId(cursor.getString(0));
                    s.setContent(cursor.getString(1));
                    return s;
                }
                return null;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Which of ids exist as qId for the user, duplicates removed; null for null or empty ids
         * or no match.
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] ids, String currentUserId) {
            return queryByColumnAndUser(context, ProviderUris.Praise.uri, new String[]{"qId"},
                    "qId", ids, "userId", currentUserId);
        }

        /**
         * Puts only non-null fields. type and diff go to columns spelled "TYPE" and "DIFF" in
         * upper case, unlike the other keys.
         */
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

        public String getContent() {
            return content;
        }

        public void setQId(String value) {
            qId = value;
        }

        public void setCId(String value) {
            cId = value;
        }

        public void setContent(String value) {
            content = value;
        }

        public void setStatus(String value) {
            status = value;
        }

        public void setFromU(String value) {
            fromU = value;
        }

        public void setType(String value) {
            type = value;
        }

        public void setDiff(String value) {
            diff = value;
        }

        public void setCName(String value) {
            cName = value;
        }
    }

    public static class MsgIdQuery extends ContentQueries {
        /**
         * Which of ids exist as msgId for the user in ProviderUris.DynamicMessage. The projection
         * "DISTINCT msgId" makes the provider return each msgId once; readStrings removes
         * duplicates as well.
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
        /**
         * Recipient rows live at ProviderUris.Advert; findRecipients uses this field, listMsgIds
         * takes an address from its caller.
         */
        public static Uri uri = ProviderUris.Advert.uri;

        private static final String[] idProjection = {"rId"};

        /**
         * fillRecipient reads these six columns by position; status is not projected.
         */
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
         * Uses the caller's uri, which hides the class field of the same name inside this method.
         * Returns the rIds of ids that exist for the user, or null.
         */
        public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] ids, String currentUserId) {
            return queryByColumnAndUser(context, uri, idProjection,
                    "rId", ids, "userId", currentUserId);
        }

        /**
         * All recipients of a message (mId equal to mstId) for the user, skipping status 'd'; null
         * rather than an empty list when there are none.
         */
        public static ArrayList<Recipient> findRecipients(Context context, String userId, String mstId) {
            StringBuilder selection = new StringBuilder();
            selection.append("mId").append("=?");
            selection.append(" AND ").append("userId").append("=?");
            selection.append(" AND ").append("status").append(" NOT IN ('d')");

            Cursor cursor = null;
            try {
                ArrayList<Recipient> r = null;
                // Arguments follow "mId=? AND userId=?": mstId first, then userId.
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
         * Reads positions 0 to 5 of projection in order. status has no projected column, so
         * recipients read here keep status null.
         */
        public static void fillRecipient(Cursor c, Recipient r) {
            int index = -1;
            r.setRId(c.getString(++index));
            r.setMId(c.getString(++index));
            r.setAId(c.getString(++index));
            r.setAddress(c.getString(++index));
            r.setStartTime(c.getString(++index));
            r.setEndTime(c.getString(++index));
        }

        /**
         * startTime and endTime are written to the columns "sT" and "eT"; other fields use their
         * own names.
         */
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

        public String getAId() {
            return aId;
        }

        public String getAddress() {
            return address;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStatus() {
            return status;
        }

        public void setRId(String value) {
            rId = value;
        }

        public void setMId(String value) {
            mId = value;
        }

        public void setAId(String value) {
            aId = value;
        }

        public void setAddress(String value) {
            address = value;
        }

        public void setStartTime(String value) {
            startTime = value;
        }

        public void setEndTime(String value) {
            endTime = value;
        }

        public void setStatus(String value) {
            status = value;
        }
    }

    /**
     * Chat Contact
     */
    public static class ChatContact extends ContentQueries {
        /**
         * Chat contact rows live at ProviderUris.ChatList; every lookup below uses this address.
         */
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
        /**
         * age, sex and isStay start at 0, not -888, so fillValues writes them as 0 unless they
         * were set to -888.
         */
        private int age;
        private int sex;
        private int isStay;
        private String idCard;

        /**
         * Column positions that fillChatContact and findChatContact read: 0 chId, 1 type, 2 name,
         * 3 mobile, 4 avatar, 5 bthD, 6 age, 7 sex, 8 isStay, 9 idCard.
         */
        private static final String[] projection = {"chId",
                "type", "name", "mobile",
                "avatar", "bthD", "age", "sex", "isStay", "idCard"};

        /**
         * Returns a ChatInfo rather than a ChatContact: its userId is set from the chId column,
         * with name, type and avatar copied from positions 2, 1 and 4. Null when the user has no
         * contact row with that chId outside status 'd'.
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
                    // Position 0 is chId, so the returned ChatInfo's userId holds the contact's
                    // chId.
                    chatContact.setUserId(cursor.getString(0));
                    chatContact.setName(cursor.getString(2));
                    chatContact.setAvatar(cursor.getString(4));
                    chatContact.setType(cursor.getString(1));
                    return chatContact;
                }
                return null;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * The user's contacts outside status 'd' whose avatar is NULL or empty, ordered by cTime;
         * null when there are none.
         */
        public static List<ChatContact> findContactsWithoutAvatar(Context context, String userId) {
            StringBuilder selection = new StringBuilder();
            selection.append("userId").append("=? AND ");
            selection.append("status").append(" NOT IN('d') AND ");
            // The parentheses keep the OR inside the avatar test, so it does not undo the user and
            // status conditions.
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
                        // The contact is added first and filled afterwards; fillChatContact sets
                        // its fields in place, so the list ends up with filled items.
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
         * Reads by position following projection. Column 5 (bthD) goes to birthday, and 6 to 8 are
         * read as ints into age, sex and isStay.
         */
        public static void fillChatContact(ChatContact chatContact, Cursor cursor) {
            chatContact.setChId(cursor.getString(0));//chId
            chatContact.setName(cursor.getString(2));//name
            chatContact.setType(cursor.getString(1));//type
            chatContact.setAvatar(cursor.getString(4));//头像
            chatContact.setMobile(cursor.getString(3));//mobile
            chatContact.setBirthday(cursor.getString(5));
            chatContact.setAge(cursor.getInt(6));
            chatContact.setSex(cursor.getInt(7));
            chatContact.setIsStay(cursor.getInt(8));
            chatContact.setIdCard(cursor.getString(9));
        }

        /**
         * Same selection as findChatContact, but returns a fully filled ChatContact instead of a
         * ChatInfo; null when absent.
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
         * Like findContactsWithoutAvatar but leaves out the row whose chId equals currentUserId.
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

        public void setAge(int ls) {
            age = ls;
        }

        /**
         * Puts only set fields: strings when non-null, ints when not -888. birthday goes to the
         * column "bthD".
         */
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

        public void setSex(int lc) {
            sex = lc;
        }

        public String getChId() {
            return chId;
        }

        public void setIsStay(int cc) {
            isStay = cc;
        }

        public void setChId(String value) {
            chId = value;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setType(String value) {
            type = value;
        }

        public int getSex() {
            return sex;
        }

        public void setName(String value) {
            name = value;
        }

        public void setMobile(String value) {
            mobile = value;
        }

        public void setAvatar(String value) {
            avatar = value;
        }

        public void setStatus(String value) {
            status = value;
        }

        public void setCTime(String value) {
            cTime = value;
        }

        public void setLTime(String value) {
            lTime = value;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getIdCard() {
            return idCard;
        }
    }

    /**
     * Class holding a name by personId.
     */
    public static class PersonNameQuery extends ContentQueries {
        /**
         * Reads from ProviderUris.PushMessage, the same address Person.queryName uses.
         */
        private static final Uri uri = ProviderUris.PushMessage.uri;

        /**
         * Name from the first row matching personId and currentUserId, or null; with several rows
         * the provider's first row wins.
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
     * Base implementation writes nothing. Subclasses that call super first get no extra values
     * from it.
     */
    public void fillValues(ContentValues values) {
    }

    /**
     * Holds a row of ProviderUris.SmsMessage. Its long time fields start at 0, not -888, so
     * fillValues writes them as 0 unless set to -888.
     */
    public static class MessageRecord extends ContentQueries {
        private String msgId;
        private String title;
        private String content;
        private String ex;
        private String gNO;
        private String iAction;
        /**
         * type, mt and fu are public and written by fillValues when non-null.
         */
        public String type;
        public String mt;
        public String fu;
        private long sTime;
        private long eTime;
        private long cTime;
        private long modifyTime;
        private String status;

        public static final Uri uri = ProviderUris.SmsMessage.uri;
        /**
         * Projection for queryMsgIds: only the msgId column.
         */
        public static final String[] columns = new String[] { "msgId" };

        public String getMsgId() {
            return msgId;
        }
        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        /** The record's text (a reminder's content). */
        public String getContent() {
            return content;
        }
        public void setTitle(String title) {
            this.title = title;
        }

        public String getEx() {
            return ex;
        }
        public void setContent(String content) {
            this.content = content;
        }

        public String getGNO() {
            return gNO;
        }
        public void setEx(String ex) {
            this.ex = ex;
        }

        public String getIAction() {
            return iAction;
        }
        public void setGNo(String gNO) {
            this.gNO = gNO;
        }

        public void setIAction(String iAction) {
            this.iAction = iAction;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        // sTime
        public void setSTime(long cTime3) {
            // Stores into sTime despite the parameter name.
            this.sTime = cTime3;
        }

        // eTime
        public void setETime(long eTime) {
            this.eTime = eTime;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        /**
         * Does not call super. Strings are written when non-null, times when not equal to -888,
         * userId last when set.
         */
        @Override
        public void fillValues(ContentValues values) {
            if (msgId != null) {
                values.put("msgId", msgId);
            }
            if (title != null) {
                values.put("title", title);
            }
            if (content != null) {
                values.put("content", content);
            }
            if (ex != null) {
                values.put("ex", ex);
            }
            if (gNO != null) {
                values.put("gNO", gNO);
            }
            if (iAction != null) {
                values.put("iAction", iAction);
            }
            // sTime starts at 0, so a record whose setSTime was never called writes 0 here.
            if (sTime != -888L) {
                values.put("sTime", sTime);
            }
            if (eTime != -888L) {
                values.put("eTime", eTime);
            }
            if (cTime != -888L) {
                values.put("cTime", cTime);
            }
            if (modifyTime != -888L) {
                values.put("modifyTime", modifyTime);
            }
            if (status != null) {
                values.put("status", status);
            }

            if (type != null) {
                values.put("type", type);
            }
            if (mt != null) {
                values.put("mt", mt);
            }
            if (fu != null) {
                values.put("fu", fu);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        /**
         * 通过msgId 修改消息的状态
         *
         * @param context
         * @param userId
         * @param msgId
         * @param status
         */
        public static void updateStatus(Context context, String userId, String msgId, int status) {
            // status is put as an int, so the column gets a number rather than text.
            ContentValues values = new ContentValues();
            values.put("status", status);
            String whereClause = "userId=? AND msgId=?";
            // Changes the user's row with msgId in ProviderUris.SmsMessage; the update count is
            // dropped.
            ContentQueries.updateRows(context, ProviderUris.SmsMessage.uri, values, whereClause,
                    new String[]{userId, msgId});
        }

        public static void resetStatusForGroup(Context context, String userId, String gNo, String newer) {
            ContentValues values = new ContentValues();
            // Resets status to 0 for every matching row of the group.
            values.put("status", 0);
            // newer is appended to the selection as it is
            String whereClause = "userId=? AND gNO=?  AND type != 9000" + newer;
            // newer is concatenated after "type != 9000", so it must be empty or begin with a
            // space and a connective such as " AND …"; its text carries no bound arguments.
            ContentQueries.updateRows(context, ProviderUris.SmsMessage.uri, values, whereClause, new String[]{userId, gNo});

        }

        /**
         * 查询 MsgIds
         *
         * @param context
         * @param msgIds
         * @return
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] msgIds, String userId) {
            // Which of msgIds exist for the user in ProviderUris.SmsMessage, duplicates removed;
            // null when none.
            return queryByColumnAndUser(context, uri, columns, "msgId", msgIds, "userId", userId);
        }
    }


    /**
     * Extends Archive, so it reuses Archive's fields and fillValues and adds ia, tScore and
     * several values that have no column. By default it reads
     * ProviderUris.ClassMessage.classMessageUri.
     */
    public static class ArchiveEntry extends Archive {

        private static final Uri uri = ProviderUris.ClassMessage.classMessageUri;

        /**
         * Archive's seventeen columns in the same order, plus "ia" at 17 and "tScore" at 18;
         * readFromCursor depends on this order.
         */
        private static final String[] columns = new String[]{
                "msgId"
                , "fuId"
                , "fun"
                , "content"
                , "status"
                , "type"
                , "name"
                , "lC"
                , "coC"
                , "revC"
                , "repC"
                , "sN"
                , "cId"
                , "isc"
                , "isl"
                , "score"
                , "iss"
                , "ia"
                , "tScore"
        };
        /**
         * ia and tScore start at 0 and fillValues skips them only at -1, so a new entry writes 0
         * for both.
         */
        private int ia;
        private int tScore;
        // Values of a course message that the class-course table has no column of: kept on the
        // entry only.
        private String pMsgId;
        private String action;
        private String smId;
        private String ex;
        private String fua;
        private String fcId;
        /**
         * readed and isTop start at -1 and have no column in this class; they only carry values on
         * the object.
         */
        private int readed = -1;
        private int isTop = -1;

        /**
         * 查询课堂消息
         *
         * @param context  上下文
         * @param msgId    消息Id
         * @param userId   用户ID
         * @return 课堂消息的实体
         */
        public static ArchiveEntry exists(Context context, Uri uri, String msgId, String userId) {
            // A null uri falls back to the class address, so callers may pass null for the default
            // table.
            if (uri == null) {
                uri = ArchiveEntry.uri;
            }

            // Matches msgId and userId and skips status 'd'; the type is not part of this lookup,
            // unlike Archive.findMessage.
            Cursor cursor = queryRows(context, uri, columns
                    , "msgId=? AND userId=? AND status NOT IN ('d')"
                    , new String[]{msgId, userId});

            ArchiveEntry entry= null;
            try {
                if (moveToFirstSafely(cursor)) {
                    entry= new ArchiveEntry();
                    readFromCursor(cursor, entry);
                }

            } finally {
                // The cursor is closed before the attachment query, so only one cursor is open at
                // a time.
                closeQuietly(cursor);
            }
            if(entry != null){
                // AttachmentRecord.updateLsToCanceled only reads: it returns every attachment row
                // of msgId for the user from ProviderUris.Attachment.classUri.
                ArrayList<AttachmentRecord> list = AttachmentRecord.updateLsToCanceled(context, ProviderUris.Attachment.classUri,msgId,userId);
                // Attachments are set only when some exist, so an entry without attachments keeps
                // a null list.
                if(list != null && ! list.isEmpty()){
                    entry.setAttachments(list);
                }
            }
            return entry;
        }

        /**
         * 从数据库中读取课堂消息信息并生成实体类
         * @param cursor 数据库查询到的一组cursor 集合
         * @param classInfo 课堂消息对象
         */
        public static void readFromCursor(Cursor cursor,ArchiveEntry classInfo) {

            // Reads positions 0 to 18 of columns in order; a change to columns must be matched
            // here.
            classInfo.setMsgId(cursor.getString(0));//msgId
            classInfo.setFuId(cursor.getString(1));//fuId
            classInfo.setFun(cursor.getString(2));//fun
            classInfo.setContent(cursor.getString(3));//content
            classInfo.setStatus(cursor.getString(4));//status

            // Position 5 is read as an int and goes to Archive.setType(int), not to the String
            // overload below.
            classInfo.setType(cursor.getInt(5));//type
            classInfo.setName(cursor.getString(6));//name
            classInfo.setLikeCount(cursor.getInt(7));//lC

            classInfo.setCommentCount(cursor.getInt(8));
            classInfo.setRevCount(cursor.getInt(9));
            classInfo.setRepCount(cursor.getInt(10));
            classInfo.setSenderName(cursor.getString(11));
            classInfo.setCId(cursor.getString(12));
            classInfo.setIsCollected(cursor.getInt(13));
            classInfo.setIsLiked(cursor.getInt(14));
            classInfo.setScore(cursor.getInt(15));
            classInfo.setIsSent(cursor.getInt(16));
            // Positions 17 and 18 exist only in ArchiveEntry.columns, so this method needs a
            // cursor made with that projection.
            classInfo.setIa(cursor.getInt(17));
            classInfo.setTScore(cursor.getInt(18));

        }

        public void setIa(int ia) {
            this.ia = ia;
        }

        /** The message type as the server sends it (text); the column holds it as a number. */
        public void setType(String type) {
            // Null or unparsable text gives 0: " 12 " becomes 12 after trimming, "abc" becomes 0.
            // The number then goes through Archive.setType(int).
            int value = 0;
            if (type != null) {
                try {
                    value = Integer.parseInt(type.trim());
                } catch (NumberFormatException ignored) {
                }
            }
            setType(value);
        }

        public void setPMsgId(String pMsgId) {
            this.pMsgId = pMsgId;
        }

        public String getPMsgId() {
            return pMsgId;
        }

        /** The rank of the answer: the score column. */
        public void setCc(int cc) {
            // Stores into Archive's score field, which fillValues writes as the "score" column.
            setScore(cc);
        }

        public int getCc() {
            return getScore();
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        /** The card type carries the row state ("d" = deleted): the status column. */
        public void setCardType(String cardType) {
            // Stores into Archive's status field, which fillValues writes as the "status" column.
            setStatus(cardType);
        }

        public void setSmId(String smId) {
            this.smId = smId;
        }

        public String getSmId() {
            return smId;
        }

        /** Collected (shc): the isc column. */
        public void setShc(int shc) {
            setIsCollected(shc);
        }

        /** The reply count: the repC column. */
        public void setRc(int rc) {
            // Stores into Archive's repCount field, written as "repC".
            setRepCount(rc);
        }

        /**
         * Stores into Archive's revCount field, written as "revC".
         */
        public void setRevC(int revC) {
            setRevCount(revC);
        }

        /**
         * Stores into Archive's isSent field, written as "iss".
         */
        public void setIss(int iss) {
            setIsSent(iss);
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public String getEx() {
            return ex;
        }

        public void setFua(String fua) {
            this.fua = fua;
        }

        public String getFua() {
            return fua;
        }

        public void setFcId(String fcId) {
            this.fcId = fcId;
        }

        public String getFcId() {
            return fcId;
        }

        public void setReaded(int readed) {
            this.readed = readed;
        }

        public int getReaded() {
            return readed;
        }

        /** The comment count: the coC column. */
        public void setCCount(int cCount) {
            // Stores into Archive's commentCount field, written as "coC".
            setCommentCount(cCount);
        }

        public void setIsTop(int isTop) {
            this.isTop = isTop;
        }

        public int getIsTop() {
            return isTop;
        }

        public void setTScore(int tScore) {
            this.tScore = tScore;
        }

        /**
         * Archive's fillValues runs first and writes the shared columns; ia and tScore are added
         * only when not -1, so fields left at 0 are written as 0.
         */
        @Override
        public void fillValues(ContentValues values) {
            super.fillValues(values);
            if (ia != -1) {
                values.put("ia", ia);
            }
            if (tScore != -1) {
                values.put("tScore", tScore);
            }

        }
    }


    /**
     * Extends BaseRecord but only offers a static helper that marks a message and tells listeners
     * to refresh.
     */
    public static class MarkNotifier extends BaseRecord {

        /**
         * 修改状态并发送刷新通知
         *
         * @param context
         * @param groupNumber 组号
         * @param msgId   msgId
         * @param userId  userId
         */
        public static void updateStatusAndNotify(Context context, Uri uri, final String groupNumber, String msgId,String userId) {
            // Three steps in order: write status "4" to the message row at uri, set st to 1 for
            // the same msgId through MessageState.updateState, then broadcast a refresh. The
            // broadcast comes last so listeners see both writes.
            ContentValues values = new ContentValues();
            values.put("status", "4");
            ContentQueries.updateRows(context, uri,
                    values, "userId=? AND msgId=?", new String[]{userId, msgId});

            // Updates ProviderUris.UserRelation, a different table from uri, for the same user and
            // msgId.
            MessageState.updateState(context,userId,msgId,1);


            // The callback adds the group number under the extra "group_number" before the
            // broadcast goes out; groupNumber is final because the anonymous class captures it.
            MGReceiver.sendConfiguredBroadcast("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST", new MGReceiver.ActionCallback() {
                @Override
                public void configure(Intent broadcast) {
                    broadcast.putExtra("group_number", groupNumber);
                }
            });
        }



    }

    /**
     * App
     */
    public static class AppRecord extends ContentQueries {

        private String appId;
        private String type;
        private String name;
        private String status;
        /**
         * lt, sort and isF start at -888 so fillValues leaves them out until set.
         */
        private long lt = -888L;
        private int sort = -888;
        private String logo;
        private String npIc;
        private String mnIc;
        private String mpIc;
        private String url;
        private int isF = -888;
        private String pId;
        private String json;
        private String desc;
        private String info;
        private String title;
        private String qUrl;
        private String rUrl;
        private String app_ca_name;
        /**
         * Null means unset; fillValues writes it only when non-null.
         */
        private Integer app_ca_sort;

        protected static final Uri uri = ProviderUris.App.uri;
        /**
         * readFromCursor reads positions 0 to 17 in this order; a new column must be appended
         * together with a matching read.
         */
        protected static final String[] columns = new String[]{
                "appId"
                , "type"
                , "name"
                , "logo"
                , "npIc"
                , "mnIc"
                , "mpIc"
                , "url"
                , "isF"
                , "pId"
                , "desc"
                , "info"
                , "title"
                , "qUrl"
                , "rUrl"
                , "app_ca_name"
                , "app_ca_sort"
                ,"sort"
        };

        /**
         * Projection for queryMsgIds: only appId.
         */
        protected static String[] idColumns = new String[]{"appId"};

        public void setAppCaName(String msgId) {
            this.app_ca_name = msgId;
        }

        public String getStatus() {
            return status;
        }

        public void setAppId(String title) {
            this.appId = title;
        }

        public int getSort() {
            return sort;
        }

        public void setType(String content) {
            this.type = content;
        }

        public String getMnIc() {
            return mnIc;
        }

        public void setName(String ex) {
            this.name = ex;
        }

        public String getUrl() {
            return url;
        }

        public void setStatus(String gNO) {
            this.status = gNO;
        }

        public String getType() {
            return type;
        }

        public void setLogo(String mT) {
            this.logo = mT;
        }

        public String getPId() {
            return pId;
        }

        public void setNpIc(String fu) {
            this.npIc = fu;
        }

        public String getDesc() {
            return desc;
        }

        public void setMnIc(String iAction) {
            this.mnIc = iAction;
        }

        public String getInfo() {
            return info;
        }

        public void setMpIc(String stId) {
            this.mpIc = stId;
        }

        public String getAppId() {
            return appId;
        }

        public void setUrl(String msgId) {
            this.url = msgId;
        }

        public void setPId(String type) {
            this.pId = type;
        }

        public void setJson(String classId) {
            this.json = classId;
        }

        public void setDesc(String isN) {
            this.desc = isN;
        }

        public void setInfo(String isT) {
            this.info = isT;
        }

        public void setTitle(String appStatus) {
            this.title = appStatus;
        }

        public void setQUrl(String jZUrl) {
            this.qUrl = jZUrl;
        }

        public void setRUrl(String gZUrl) {
            this.rUrl = gZUrl;
        }

        public void setSort(int ls) {
            this.sort = ls;
        }

        /**
         * Stores into app_ca_sort; readFromCursor passes column 16 (app_ca_sort) here.
         */
        public void setIsInterface(Integer isInterface) {
            this.app_ca_sort = isInterface;
        }

        public void setIsF(int ta) {
            this.isF = ta;
        }

        public void setLt(long lt) {
            this.lt = lt;
        }

        /** The app's type code (column "type"); empty on the bare section-header records. */
        public String getLt() {
            // Returns the type field, not lt.
            return type;
        }

        /** The parent app's id (column "pId"). */
        public String getParentType() {
            return pId;
        }

        public String getIcon() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }


        /**
         * Does not call super. Strings are written when non-null, lt, sort and isF when not -888,
         * and app_ca_sort when non-null.
         */
        @Override
        public void fillValues(ContentValues values) {
            if (appId != null) {
                values.put("appId", appId);
            }
            if (type != null) {
                values.put("type", type);
            }
            if (name != null) {
                values.put("name", name);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (lt != -888L) {
                values.put("lt", lt);
            }
            if (sort != -888) {
                values.put("sort", sort);
            }
            if (logo != null) {
                values.put("logo", logo);
            }
            if (npIc != null) {
                values.put("npIc", npIc);
            }
            if (mnIc != null) {
                values.put("mnIc", mnIc);
            }
            if (mpIc != null) {
                values.put("mpIc", mpIc);
            }
            if (url != null) {
                values.put("url", url);
            }
            if (isF != -888) {
                values.put("isF", isF);
            }

            if (pId != null) {
                values.put("pId", pId);
            }

            if (json != null) {
                values.put("json", json);
            }
            if (desc != null) {
                values.put("desc", desc);
            }
            if (info != null) {
                values.put("info", info);
            }
            if (title != null) {
                values.put("title", title);
            }
            if (qUrl != null) {
                values.put("qUrl", qUrl);
            }
            if (rUrl != null) {
                values.put("rUrl", rUrl);
            }
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
            if (app_ca_name != null) {
                values.put("app_ca_name", app_ca_name);
            }
            if(null != app_ca_sort){
                values.put("app_ca_sort", app_ca_sort);
            }
        }


        /**
         * Positions follow columns. status and lt are not projected, so records from these finders
         * keep status null and lt -888.
         */
        private static void readFromCursor(Cursor cursor,AppRecord app) {
            app.setAppId(cursor.getString(0));//appId
            app.setType(cursor.getString(1));//type
            app.setName(cursor.getString(2));//name
            app.setLogo(cursor.getString(3));//logo
            app.setNpIc(cursor.getString(4));//npIc
            app.setMnIc(cursor.getString(5));//mnIc
            app.setMpIc(cursor.getString(6));//mpIc
            app.setUrl(cursor.getString(7));//url
            app.setIsF(cursor.getInt(8));//isF
            app.setPId(cursor.getString(9));//pId
            app.setDesc(cursor.getString(10));//desc
            app.setInfo(cursor.getString(11));//info
            app.setTitle(cursor.getString(12));//title
            app.setQUrl(cursor.getString(13));//qUrl
            app.setRUrl(cursor.getString(14));//rUrl
            app.setAppCaName(cursor.getString(15));//app_ca_name
            // getInt is boxed into the Integer field, so a record read here never has app_ca_sort
            // null and its fillValues writes the column.
            app.setIsInterface(cursor.getInt(16));//app_ca_sort
            app.setSort(cursor.getInt(17));//sort

        }

        /**
         * 根据 userId 和 type 获取应用
         *
         * @param context
         * @param userId
         * @param type
         * @return
         */
        public static AppRecord findByUserAndType(Context context, String userId, String type) {
            // Returns the first app of the user with this type, skipping status 'd', or null.
            AppRecord app = null;
            Cursor dc = null;
            try {
                dc = queryRows(context, uri
                        , columns
                        , "userId=? AND type=? AND status NOT IN('d')"
                        , new String[]{userId, type});
                if (moveToFirstSafely(dc)) {
                    app = new AppRecord();
                    readFromCursor(dc,app);
                }
            } finally {
                closeQuietly(dc);
            }
            return app;
        }
        /**
         * Same as findByUserAndType, keyed by appId instead of type.
         */
        public static AppRecord findByUserAndAppId(Context context, String userId, String appId) {
            AppRecord app = null;
            Cursor dc = null;
            try {
                dc = queryRows(context, uri
                        , columns
                        , "userId=? AND appId=? AND status NOT IN('d')"
                        , new String[]{userId, appId});
                if (moveToFirstSafely(dc)) {
                    app = new AppRecord();
                    readFromCursor(dc,app);
                }
            } finally {
                closeQuietly(dc);
            }
            return app;
        }

        /**
         * 根据 userId 获取 type 列表
         * @param context
         * @param userId
         * @return
         */
        public static ArrayList<String> queryTypes(Context context, String userId) {

            // Types of the user's apps whose isF equals Constants.EnableFlag.ENABLED, skipping
            // status 'd'; duplicates kept, null when none. The flag is joined into the SQL text
            // rather than bound.
            return readAllStrings(ContentQueries.queryRows(context, uri
                    , new String[]{"type"}
                    , "userId=? AND isF=" + Constants.EnableFlag.ENABLED + " AND status NOT IN ('d')"
                    , new String[]{userId}));
        }


        /**
         * 根据 type 获取名称
         *
         * @param context
         * @param type
         * @param userId
         * @return
         */
        public static String queryNameByType(Context context,  String type, String userId) {

            // Name from the first row with this type and user. No status filter, so rows with
            // status 'd' can answer.
            return readFirstString(ContentQueries.queryRows(context, uri
                    , new String[]{"name"}
                    , "type=? AND userId=?"
                    , new String[]{type,userId}));

        }
        /**
         * 根据 type 获取 rUrl
         *
         * @param context
         * @param type
         * @param userId
         * @return
         */
        /**
         * 根据 type 获取 url
         */
        public static String getWebUrl(Context context, String type, String userId) {

            // url from the first row with this type and user; no status filter.
            return readFirstString(ContentQueries.queryRows(context, uri
                    , new String[]{"url"}
                    , "type=? AND userId=?"
                    , new String[]{type,userId}));

        }

        public static String queryRUrlByType(Context context, String type, String userId) {

            // rUrl from the first row with this type and user; no status filter.
            return readFirstString(ContentQueries.queryRows(context, uri
                    , new String[]{"rUrl"}
                    , "type=? AND userId=?"
                    , new String[]{type,userId}));

        }

        /**
         * Child apps: the user's live rows whose pId is the appId of the user's live app with this
         * type, sorted by sort ascending. Null when none.
         */
        public static ArrayList<AppRecord> queryAppsByType(Context context, String userId,String type) {

            ArrayList<AppRecord> classes = null;
            Cursor cursor = null;

            try {
                // The subquery names the table App directly, and userId is bound twice: once
                // inside the subquery and once in the outer condition.
                cursor = queryRowsSorted(context, uri, columns
                        , "pId IN (SELECT appId FROM App WHERE userId=? AND type=? AND status NOT IN ('d'))" + " AND userId=? AND status NOT IN ('d')"
                        , new String[]{userId, type,userId}, "sort ASC");
                if (countRows(cursor) <= 0) {
                    return classes;
                }

                classes = new ArrayList<AppRecord>();
                while (cursor.moveToNext()) {
                    AppRecord app = new AppRecord();
                    readFromCursor(cursor, app);
                    classes.add(app);
                }
                return classes;

            } finally {
                closeQuietly(cursor);
            }
        }


        /**
         * 根据 groupId, userId, dm 获取 type 在 types 中的应用列表
         * @param context
         * @param groupId
         * @param userId
         * @param type dm
         * @param types type 集合
         * @return
         */
        public static ArrayList<AppRecord> queryAppsByTypes(Context context
                , String groupId, String userId ,String type
                , ArrayList<String> types) {

            ArrayList<AppRecord> apps = null;
            Cursor cursor = null;
            StringBuilder sb = new StringBuilder();
            sb.append("userId=? AND ");
            sb.append("status NOT IN ('d') AND ");
            sb.append("type IN (");
            sb.append(" SELECT DISTINCT type");
            sb.append("  FROM GroupAppRelation");
            sb.append(" WHERE userId=? AND ");
            sb.append("gId=? AND ");
            sb.append("dm=? AND ");
            sb.append("status NOT IN ('d') AND ");
            sb.append("type IN ");
            // One placeholder per entry of types, placed last in the SQL to match the argument
            // list.
            appendPlaceholders(types.size(), sb);
            sb.append(")");

            // Arguments in SQL order: outer userId, subquery userId, groupId for gId, type for dm,
            // then every entry of types.
            ArrayList<String> args = new ArrayList<String>();
            args.add(userId);
            args.add(userId);
            args.add(groupId);
            args.add(type);
            args.addAll(types);
            try {
                    cursor = queryRowsSorted(context, uri, columns, sb.toString()
                    , args.toArray(new String[args.size()]), null);
                // Null rather than an empty list when nothing matched.
                if (countRows(cursor) <= 0) {
                    return apps;
                }
                apps = new ArrayList<AppRecord>();
                while (cursor.moveToNext()) {
                    AppRecord app = new AppRecord();
                    readFromCursor(cursor, app);
                    apps.add(app);
                }
                return apps;
            }  finally {
                closeQuietly(cursor);
            }
        }

        /**
         * 查询已存在的 appId
         *
         * @param context
         * @param appIds
         * @return
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] appIds, String userId) {
            // Which of appIds exist for the user, duplicates removed; null when none.
            return queryByColumnAndUser(context, uri, idColumns, "appId", appIds, "userId", userId);
        }

    }

    /**
     * Time rows at ProviderUris.MessageTips, each belonging to a message through msgId. timestamp
     * starts at 0, not -888, so fillValues writes 0 unless set.
     */
    public static class TimeRecord extends ContentQueries {

        private String timeId;
        private String msgId;
        private String status;
        private String title;
        private String type;
        private String time;
        private String cT;
        private String mT;
        private long timestamp;

        public static Uri uri = ProviderUris.MessageTips.uri;

        public void setTimeId(String timeId) {
            this.timeId = timeId;
        }

        public String getType() {
            return type;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getTitle() {
            return title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long ct) {
            this.timestamp = ct;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setCT(String cT) {
            this.cT = cT;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setMT(String mT) {
            this.mT = mT;
        }

        public String getTimeId() {
            return timeId;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        /** The time of a "start" record, else null. */
        public String getStartTime() {
            // Returns time only when type is exactly "start"; any other type, including null,
            // gives null.
            return "start".equals(type) ? time : null;
        }

        /** The time of an "end" record, else null. */
        public String getEndTime() {
            // Returns time only when type is exactly "end".
            return "end".equals(type) ? time : null;
        }

        /**
         * 根据消息号(MsgId) 和 自己用ID(userId)
         *
         * @param context 上下文
         * @return 返回结果集合
         */
        public static ArrayList<TimeRecord> queryList(Context context, String userId, String msgId) {

            // The user's time rows of msgId, skipping status 'd', in provider order; null when
            // there are none.
            ArrayList<TimeRecord> list = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, columns
                        , "msgId=? AND userId=? AND status NOT IN ('d')"
                        , new String[]{msgId, userId});
                if (countRows(cursor) <= 0) {
                    return list;
                }
                list = new ArrayList<TimeRecord>();
                while (cursor.moveToNext()) {
                    TimeRecord record = new TimeRecord();
                    readFromCursor(cursor,record);
                    list.add(record);
                }
                return list;
            } finally {
                closeQuietly(cursor);
            }
        }

        private static final String[] idColumns = new String[]{"timeId"};
        /**
         * Positions read through the index fields below: 0 timeId, 1 time, 2 title, 3 type, 4
         * status.
         */
        private static final String[] columns = new String[]{
                "timeId"
                , "time"
                , "title"
                , "type"
                , "status"
        };

        /**
         * Positions in columns; readFromCursor uses these instead of literal numbers.
         */
        private static int timeIdIndex = 0;
        private static int timeIndex = 1;
        private static int titleIndex = 2;
        private static int typeIndex = 3;
        private static int statusIndex = 4;

        /**
         * 查询已存在的 timeId
         * @param context
         * @param timeIds
         * @param userId
         * @return
         */
        public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] timeIds, String userId) {
            // Uses the caller's uri, which hides the class field; returns the timeIds that exist
            // for the user, or null.
            return queryByColumnAndUser(context, uri, idColumns, "timeId", timeIds, "userId", userId);
        }

        /**
         * Reads each column through its index field, so the order of calls here does not have to
         * follow columns.
         */
        public static void readFromCursor(Cursor cursor,TimeRecord record) {//对以上保存的编号赋值
            record.setTimeId(cursor.getString(timeIdIndex));//timeId
            record.setTitle(cursor.getString(titleIndex));//title
            record.setType(cursor.getString(typeIndex));//type
            record.setTime(cursor.getString(timeIndex));//time
            record.setStatus(cursor.getString(statusIndex));//status
        }
        /**
         * super writes nothing. timestamp is written unless -888; the other fields when non-null.
         */
        @Override
        public void fillValues(ContentValues values) {
            super.fillValues(values);
            if (timeId != null) {
                values.put("timeId", timeId);
            }
            if (title != null) {
                values.put("title", title);
            }
            if (msgId != null) {
                values.put("msgId", msgId);
            }
            if (type != null) {
                values.put("type", type);
            }
            if (time != null) {
                values.put("time", time);
            }
            if (timestamp != -888L) {
                values.put("timestamp", timestamp);
            }
            if (cT != null) {
                values.put("cT", cT);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (mT != null) {
                values.put("mT", mT);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId",
                        userId);
            }
        }
    }

    public static class LocationRecord extends ContentQueries {

        /**
         * Location rows live at ProviderUris.MessagePoll.
         */
        private static final Uri uri = ProviderUris.MessagePoll.uri;
        /**
         * readFromCursor reads positions 0 to 8 except pType at 6.
         */
        private static final String[] columns = new String[]{
                "pId"
                , "msgId"
                , "status"
                , "name"
                , "lon"
                , "lat"
                , "pType"
                , "cTime"
                , "range"
        };
        private static final String[] idColumns = new String[]{"pId"};

        private String pId;
        private String msgId;
        private String status;
        private String name;
        private String lon;
        private String lat;
        private String pType;
        private String cTime;
        private String range;

        /**
         * 查询已存在的 pId
         */
        public static ArrayList<String> listIds(Context context, Uri uri, String[] pIds, String userId) {
            // Uses the caller's uri, which hides the class field; returns the pIds that exist for
            // the user, or null.
            return queryByColumnAndUser(context, uri, idColumns, "pId", pIds, "userId", userId);
        }

        /**
         * The user's location rows of msgId, skipping status 'd'; null when none. The list is
         * returned after the cursor is closed.
         */
        public static ArrayList<LocationRecord> queryList(Context context, String userId, String msgId) {
            ArrayList<LocationRecord> list = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, columns
                        , "msgId=? AND userId=? AND status NOT IN ('d')"
                        , new String[]{msgId, userId});
                if (countRows(cursor) > 0) {
                    list = new ArrayList<LocationRecord>();
                    while (cursor.moveToNext()) {
                        LocationRecord record = new LocationRecord();
                        readFromCursor(cursor, record);
                        list.add(record);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return list;
        }

        // pType (index 6) is not read
        public static void readFromCursor(Cursor cursor, LocationRecord record) {
            record.setPId(cursor.getString(0));
            record.setMsgId(cursor.getString(1));
            record.setStatus(cursor.getString(2));
            record.setName(cursor.getString(3));
            record.setLon(cursor.getString(4));
            record.setLat(cursor.getString(5));
            record.setCTime(cursor.getString(7));
            record.setRange(cursor.getString(8));
        }

        /**
         * First location row of msgId for the user outside status 'd', or null; with several rows
         * the provider's first one wins.
         */
        public static LocationRecord findByMsgId(Context context, String userId, String msgId) {
            LocationRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, columns
                        , "msgId=? AND userId=? AND status NOT IN ('d')"
                        , new String[]{msgId, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new LocationRecord();
                    readFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * Location row with this pId for the user outside status 'd', or null.
         */
        public static LocationRecord findByPId(Context context, String userId, String pId) {
            LocationRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, columns
                        , "userId=? AND pId=? AND status NOT IN ('d')"
                        , new String[]{userId, pId});
                if (moveToFirstSafely(cursor)) {
                    record = new LocationRecord();
                    readFromCursor(cursor, record);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * Does not call super. Writes every non-null field including pType, even though
         * readFromCursor never fills pType.
         */
        @Override
        public void fillValues(ContentValues values) {
            if (pId != null) {
                values.put("pId", pId);
            }
            if (msgId != null) {
                values.put("msgId", msgId);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (name != null) {
                values.put("name", name);
            }
            if (lon != null) {
                values.put("lon", lon);
            }
            if (lat != null) {
                values.put("lat", lat);
            }
            if (pType != null) {
                values.put("pType", pType);
            }
            if (cTime != null) {
                values.put("cTime", cTime);
            }
            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
            if (range != null) {
                values.put("range", range);
            }
        }

        public String getStatus() {
            return status;
        }

        public void setPId(String pId) {
            this.pId = pId;
        }

        public String getName() {
            return name;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getLon() {
            return lon;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getLat() {
            return lat;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPType() {
            return pType;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setPType(String pType) {
            this.pType = pType;
        }

        public void setCTime(String cTime) {
            this.cTime = cTime;
        }

        public String getCTime() {
            return cTime;
        }

        public void setRange(String range) {
            this.range = range;
        }
    }

  /**
   * Notice rows with a numeric _id; every finder takes its uri from the caller. ls, ss, lTime and
   * rTime start at -888 so fillValues skips them until set.
   */
  public static class Notice extends ContentQueries {
    /**
     * fillFromCursor reads positions 0 (_id) to 20 (aboutMe) in this order; fut, ss, lTime and bh
     * have no column here.
     */
    public static final String[] PROJECTION_ALL = new String[] { "_id", "msgId", "cId",
        "fuId", "fun", "fua", "sId", "mType", "type", "content",
        "ls", "refId", "status", "fcId", "nuIds", "sType", "gno",
        "rTime", "ex", "mJson", "aboutMe" };

    private static final String[] MSG_ID_PROJECTION = { "msgId" };
    private static final String[] REF_ID_PROJECTION = { "refId" };

    // -888 marks a value that has not been set
    private String msgId;
    private String cId;
    private String fuId;
    private String fun;
    private String fut;
    private String fua;
    private String senderId;
    private String messageType;
    private String type;
    private String content;
    /**
     * ls, ss, lTime and rTime use -888 as their unset value and fillValues checks for it.
     */
    private int ls = -888;
    private String refId;
    private String fcId;
    private String status;
    private int ss = -888;
    private long lTime = -888;
    private long rTime = -888;
    /**
     * Starts at Constants.ToggleState.OFF and fillValues puts it with no check, so every write
     * includes aboutMe.
     */
    private int aboutMe = Constants.ToggleState.OFF;
    private String nuIds;
    private String sType;
    private String gno;
    private String ex;
    private String mJson;
    private String bh;

    public void setAboutMe(int aboutMe) {
      this.aboutMe = aboutMe;
    }

    public void setLs(int ls) {
      this.ls = ls;
    }

    public void setLTime(long lTime) {
      this.lTime = lTime;
    }

    public int getAboutMe() {
      return aboutMe;
    }

    public void setSs(int ss) {
      this.ss = ss;
    }

    public void setRTime(long rTime) {
      this.rTime = rTime;
    }

    public void setMsgId(String msgId) {
      this.msgId = msgId;
    }

    public String getMsgId() {
      return msgId;
    }

    public void setCId(String cId) {
      this.cId = cId;
    }

    public String getCId() {
      return cId;
    }

    public void setFuId(String fuId) {
      this.fuId = fuId;
    }

    public String getFuId() {
      return fuId;
    }

    public void setFun(String fun) {
      this.fun = fun;
    }

    public String getFun() {
      return fun;
    }

    public void setFua(String fua) {
      this.fua = fua;
    }

    public String getFua() {
      return fua;
    }

    public void setSenderId(String senderId) {
      this.senderId = senderId;
    }

    public String getSenderId() {
      return senderId;
    }

    public void setMessageType(String messageType) {
      this.messageType = messageType;
    }

    public String getMessageType() {
      return messageType;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getContent() {
      return content;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public int getLs() {
      return ls;
    }

    public void setRefId(String refId) {
      this.refId = refId;
    }

    public long getLTime() {
      return lTime;
    }

    public void setFcId(String fcId) {
      this.fcId = fcId;
    }

    public long getRTime() {
      return rTime;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public String getRefId() {
      return refId;
    }

    public void setNuIds(String nuIds) {
      this.nuIds = nuIds;
    }

    public String getFcId() {
      return fcId;
    }

    public void setSType(String sType) {
      this.sType = sType;
    }

    public String getStatus() {
      return status;
    }

    public void setGno(String gno) {
      this.gno = gno;
    }

    public String getNuIds() {
      return nuIds;
    }

    public void setEx(String ex) {
      this.ex = ex;
    }

    public String getSType() {
      return sType;
    }

    public void setMJson(String mJson) {
      this.mJson = mJson;
    }

    public String getGno() {
      return gno;
    }

    public void setBh(String bh) {
      this.bh = bh;
    }

    public String getEx() {
      return ex;
    }

    /**
     * Row whose _id equals id, or null; the id is bound as text.
     */
    public static Notice findById(Context context, Uri uri, long id) {
      Notice result = null;
      Cursor cursor = null;
      try {
        cursor = queryRows(context, uri, PROJECTION_ALL,
            "_id=?", new String[] { String.valueOf(id) });
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Notice();
          fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    /**
     * Which of columnValue exist as msgId for the user, duplicates removed; null when none.
     */
    public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] columnValue, String userId) {
      return queryByColumnAndUser(context, uri, MSG_ID_PROJECTION, 
          "msgId", columnValue, "userId", userId);
    }

    /**
     * Reads PROJECTION_ALL by position: 0 becomes the base id, 6 (sId) senderId, 7 (mType)
     * messageType, 17 rTime as a long, 20 aboutMe as an int.
     */
    private static void fillFromCursor(Cursor cursor, Notice result) {
      result.setId(cursor.getLong(0));
      result.setMsgId(cursor.getString(1));
      result.setCId(cursor.getString(2));
      result.setFuId(cursor.getString(3));
      result.setFun(cursor.getString(4));
      result.setFua(cursor.getString(5));
      result.setSenderId(cursor.getString(6));
      result.setMessageType(cursor.getString(7));
      result.setType(cursor.getString(8));
      result.setContent(cursor.getString(9));
      result.setLs(cursor.getInt(10));
      result.setRefId(cursor.getString(11));
      result.setStatus(cursor.getString(12));
      result.setFcId(cursor.getString(13));
      result.setNuIds(cursor.getString(14));
      result.setSType(cursor.getString(15));
      result.setGno(cursor.getString(16));
      result.setRTime(cursor.getLong(17));
      result.setEx(cursor.getString(18));
      result.setMJson(cursor.getString(19));
      result.setAboutMe(cursor.getInt(20));
    }

    /**
     * True when the conversation cId has a row for the user with _id below flId and ls -13 or -12,
     * judged by the first such row's _id being positive.
     */
    public static boolean existsBefore(Context context, Uri uri, long flId, String csrId, String userId) {
      boolean result = false;
      Cursor cursor = null;
      try {
        String[] projection = new String[] { "_id" };
        String selection = "_id<? AND ls IN (?,?) AND cId=? AND userId=?";
        // Arguments follow the placeholders: flId, then the two ls values, then csrId and userId.
        String[] arg = new String[] { String.valueOf(flId), String.valueOf(-13),
            String.valueOf(-12), csrId, userId };
        cursor = queryRows(context, uri, projection, selection, arg);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = cursor.getLong(0) > 0;
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    /**
     * Changes ls to -14 on the user's rows of msgId whose ls is -12 or -13; true when at least one
     * row changed.
     */
    public static boolean resetLs(Context context, Uri uri, String msgId, String userId)
    {
      final ContentValues values = new ContentValues(1);
      values.put("ls", -14);
      String selection = "msgId=? AND userId=? AND ls IN (?,?)";
      final int count = updateRows(context, uri, values,
          selection, new String[]{msgId, userId, String.valueOf(-12), String.valueOf(-13)});

      return count > 0;
    }

    /**
     * Changes ls from sourceLs to desLs only where the row still has sourceLs; true when a row
     * changed. With isDeleteSons true it also puts a boolean under the key "d'n" along with the
     * row values.
     */
    public static boolean updateLs(Context context, Uri uri, String msgId, String userId, int sourceLs, int desLs, boolean isDeleteSons)
    {
      final ContentValues values = new ContentValues(2);
      values.put("ls", desLs);
      if(isDeleteSons) {
        // The key "d'n" travels to the provider inside the values.
        values.put("d'n", isDeleteSons);
      }
      final int count = updateRows(context, uri, values,
          "msgId=? AND userId=? AND ls =?", new String[]{msgId, userId, String.valueOf(sourceLs)});

      return count > 0;
    }

    /** True when a row of the conversation cId holds keyword in its JSON. */
    public static boolean updateContent(Context context, Uri uri, String cId, String keyword, String userId)
    {
      // Counts rows of conversation cId for the user whose mJson contains keyword; the keyword
      // becomes "%keyword%".
      String selection = "cId=? AND mJson LIKE ? AND userId=?";
      String[] argv = new String[] { cId, toLikeArgument(keyword), userId };
      Cursor c = queryRows(context, uri, PROJECTION_COUNT, selection, argv);
      // hasRows reads the COUNT(1) result and closes the cursor: a count of 1 or more gives true.
      return ContentQueries.hasRows(c);
    }

    /** The fut column, the one column of the message row without another setter. */
    public void setFut(String fut) {
      this.fut = fut;
    }

    /** The message this one refers to (its parent), stored in refId. */
    public String getParentId() {
      return refId;
    }

    /** The message's tags (the users it notifies), kept as a JSON list in nuIds. */
    public void setTags(List<String> tags) {
      // Stores the tags as a JSON array text through the app's Gson instance; null clears nuIds.
      this.nuIds = tags == null ? null : cn.soldalix.groups.utils.GsonUtil.getGson().toJson(tags);
    }

    /**
     * The first row after pMsgId by _id with ls -13 or -12 in conversation csr for the user, or
     * null. The order text carries "LIMIT 1".
     */
    public static Notice findNextAfter(Context context, Uri uri, long pMsgId, String csr, String userId) {
      Notice result = null;
      Cursor cursor = null;
      try {
        String[] projection = PROJECTION_ALL;
        String selection = "_id>? AND ls IN (?,?) AND cId=? AND userId=?";
        String[] arg = new String[] { String.valueOf(pMsgId), String.valueOf(-13),
            String.valueOf(-12), csr, userId };
        String order = "_id ASC LIMIT 1";
        cursor = queryRowsSorted(context, uri, projection, selection, arg, order);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Notice();
          fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    /**
     * Row of msgId for the user, or null; no status filter.
     */
    public static Notice findByMsgId(Context context, Uri uri, String msgId, String userId) {
      Notice result = null;
      Cursor cursor = null;
      try {
        String selection = "msgId=? AND userId=?";
        String[] whereArgs = new String[] { msgId, userId };
        cursor = queryRows(context, uri, PROJECTION_ALL, selection, whereArgs);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Notice();
          fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    /**
     * Which of values exist as refId for the user, duplicates removed; null when none.
     */
    public static ArrayList<String> listRefIds(Context context, Uri uri, String[] values, String userId) {
      return queryByColumnAndUser(context, uri, REF_ID_PROJECTION,
          "refId", values, "userId", userId);
    }

    /**
     * The newest row of group gno for the user by rTime, or null; ordering descending puts the
     * newest first.
     */
    public static Notice findLatestByGno(Context context, Uri uri, String gno, String userId) {
      Notice result = null;
      Cursor cursor = null;
      try {
        cursor = queryRowsSorted(context, uri, ContentQueries.Notice.PROJECTION_ALL, "gno=? AND userId=?", new String[] { gno, userId }, "rTime DESC");
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Notice();
          ContentQueries.Notice.fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    private static final String[] RTIME_PROJECTION = { "rTime" };
    /**
     * rTime of the first row of conversation cId for the user, 0 when there is none. There is no
     * order, so with several rows the provider's first row wins.
     */
    public static long findRTime(Context context, Uri uri, String cId, String userId) {
      long result = 0;
      Cursor cursor = null;
      try {
        StringBuilder sb = new StringBuilder();
        String[] arg;
        sb.append("cId=? AND ");
        sb.append("userId=?");
        arg = new String[] { cId, userId };
        cursor = queryRows(context, uri, RTIME_PROJECTION, sb.toString(), arg);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = cursor.getLong(0);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    /**
     * gno of the user's row with msgId, or null.
     */
    public static String findGnoByMsgId(Context context, Uri uri, String msgId, String userId) {
      return readFirstString(queryRows(context, uri, new String[]{"gno"}, "msgId=? AND userId=?", new String[] { msgId, userId }));
    }

    /**
     * Does not call super. Strings go in when non-null and numbers when not -888; senderId goes to
     * "sId", messageType to "mType"; aboutMe is written with no check.
     */
    @Override
    public void fillValues(ContentValues values) {
      String v = msgId;
      if (v != null) {
        values.put("msgId", v);
      }
      v = cId;
      if (v != null) {
        values.put("cId", v);
      }
      v = fuId;
      if (v != null) {
        values.put("fuId", v);
      }
      v = fun;
      if (v != null) {
        values.put("fun", v);
      }
      v = fut;
      if (v != null) {
        values.put("fut", v);
      }
      v = fua;
      if (v != null) {
        values.put("fua", v);
      }
      v = senderId;
      if (v != null) {
        values.put("sId", v);
      }
      v = messageType;
      if (v != null) {
        values.put("mType", v);
      }
      v = type;
      if (v != null) {
        values.put("type", v);
      }
      v = content;
      if (v != null) {
        values.put("content", v);
      }
      int i = ls;
      if (i != -888) {
        values.put("ls", i);
      }
      i = ss;
      if (i != -888) {
        values.put("ss", i);
      }
      long l = lTime;
      if (l != -888) {
        values.put("lTime", l);
      }
      l = rTime;
      if (l != -888) {
        values.put("rTime", l);
      }
      v = refId;
      if (v != null) {
        values.put("refId", v);
      }
      v = fcId;
      if (v != null) {
        values.put("fcId", v);
      }
      v = status;
      if (v != null) {
        values.put("status", v);
      }
      v = nuIds;
      if (v != null) {
        values.put("nuIds", v);
      }
      v = sType;
      if (v != null) {
        values.put("sType", v);
      }
      v = gno;
      if (v != null) {
        values.put("gno", v);
      }
      v = ex;
      if (v != null) {
        values.put("ex", v);
      }
      v = mJson;
      if (v != null) {
        values.put("mJson", v);
      }
      v = bh;
      if (v != null) {
        values.put("bh", v);
      }
      values.put("aboutMe", aboutMe);
      v = getUserId();
      if (v != null) {
        values.put("userId", v);
      }
    }

  }

  /**
   * Message rows at ProviderUris.ChatMessage.chatMessageUri by default. Its int fields start at 0
   * and fillValues skips them only at -1, so a new record writes 0 for type and the counts.
   */
  public static class Archive extends ContentQueries {
    private static final Uri URI = ProviderUris.ChatMessage.chatMessageUri;
    /**
     * fillFromCursor reads positions 0 to 16 in this order; ArchiveEntry.columns repeats them and
     * adds two more.
     */
    private static final String[] PROJECTION = {"msgId", "fuId", "fun", "content", "status", "type",
        "name", "lC", "coC", "revC", "repC", "sN", "cId", "isc", "isl", "score", "iss" };

    private static final String[] MSG_ID_PROJECTION = { "msgId" };
    private static final String[] TYPE_PROJECTION = { "type" };

    private String msgId;
    private String fuId;
    private String fun;
    private String content;
    private String status;
    private int type;
    private int likeCount;
    private int commentCount;
    private int revCount;
    private int repCount;
    private String senderName;
    private String gradeId;
    private String suId;
    private String vId;
    private String cId;
    private String gId;
    private int isCollected;
    private long cTime;
    private long mTime;
    private String name;
    private int score;
    private int isLiked;
    private int isSent;
    /**
     * Attachment rows of the message; not a column and not written by fillValues.
     */
    private ArrayList<AttachmentRecord> attachments;

    public void setAttachments(ArrayList<AttachmentRecord> attachments) {
      this.attachments = attachments;
    }

    public void setCTime(long cTime) {
      this.cTime = cTime;
    }

    public String getFuId() {
      return fuId;
    }

    public void setType(int type) {
      this.type = type;
    }

    public void setMTime(long mTime) {
      this.mTime = mTime;
    }

    public void setMsgId(String msgId) {
      this.msgId = msgId;
    }

    public String getContent() {
      return content;
    }

    public void setLikeCount(int likeCount) {
      this.likeCount = likeCount;
    }

    public void setFuId(String fuId) {
      this.fuId = fuId;
    }

    public int getType() {
      return type;
    }

    public void setCommentCount(int commentCount) {
      this.commentCount = commentCount;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public String getFun() {
      return fun;
    }

    public void setRevCount(int revCount) {
      this.revCount = revCount;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public int getLikeCount() {
      return likeCount;
    }

    public void setRepCount(int repCount) {
      this.repCount = repCount;
    }

    public void setGId(String gId) {
      this.gId = gId;
    }

    public int getCommentCount() {
      return commentCount;
    }

    public void setIsCollected(int isCollected) {
      this.isCollected = isCollected;
    }

    public void setFun(String fun) {
      this.fun = fun;
    }

    public int getRevCount() {
      return revCount;
    }

    public void setScore(int score) {
      this.score = score;
    }

    public void setName(String name) {
      this.name = name;
    }

    public int getRepCount() {
      return repCount;
    }

    public void setIsSent(int isSent) {
      this.isSent = isSent;
    }

    public void setSenderName(String senderName) {
      this.senderName = senderName;
    }

    public String getSenderName() {
      return senderName;
    }

    public void setIsLiked(int isLiked) {
      this.isLiked = isLiked;
    }

    public void setGradeId(String gradeId) {
      this.gradeId = gradeId;
    }

    public int getIsCollected() {
      return isCollected;
    }

    public void setSuId(String suId) {
      this.suId = suId;
    }

    public int getScore() {
      return score;
    }

    public void setVId(String vId) {
      this.vId = vId;
    }

    public int getIsSent() {
      return isSent;
    }

    public void setCId(String cId) {
      this.cId = cId;
    }

    public int getIsLiked() {
      return isLiked;
    }

    public ArrayList<AttachmentRecord> getAttachments() {
      return attachments;
    }

    /**
     * Returns the user's row with msgId and type outside status 'd', reading the class address
     * when uri is null; null when absent. A found message gets its attachments from
     * ProviderUris.Attachment.chatUri.
     */
    public static Archive findMessage(Context context, Uri uri, String msgId, int type, String userId) {
      Archive result = null;
      Cursor cursor = null;
      try {
        // type is bound as text, in the same order as the placeholders: msgId, type, userId.
        String[] selectionArgs = new String[] { msgId, String.valueOf(type), userId };
        cursor = queryRows(context, uri == null ? URI : uri, PROJECTION, "msgId=? AND type=? AND userId=? AND status NOT IN ('d')", selectionArgs);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Archive();
          fillFromCursor(cursor, result);
        }
      } finally {
        // The cursor is closed before the attachment lookup starts.
        ContentQueries.closeQuietly(cursor);
      }

      if(result != null) {
        ArrayList<AttachmentRecord> urls = AttachmentRecord.listByMsgId(
            context, ProviderUris.Attachment.chatUri, msgId, userId);
        // Attachments are set only when the list is non-empty; otherwise the field stays null.
        if(urls != null && !urls.isEmpty()) {
          result.setAttachments(urls);
        }
      }

      return result;
    }

    /**
     * Positions follow PROJECTION. Column 11 (sN) goes to senderName, 13 (isc) isCollected, 14
     * (isl) isLiked, 16 (iss) isSent.
     */
    public static void fillFromCursor(Cursor cursor, Archive result) {
      result.setMsgId(cursor.getString(0));
      result.setFuId(cursor.getString(1));
      result.setFun(cursor.getString(2));
      result.setContent(cursor.getString(3));
      result.setStatus(cursor.getString(4));
      result.setType(cursor.getInt(5));
      result.setName(cursor.getString(6));
      result.setLikeCount(cursor.getInt(7));
      result.setCommentCount(cursor.getInt(8));
      result.setRevCount(cursor.getInt(9));
      result.setRepCount(cursor.getInt(10));
      result.setSenderName(cursor.getString(11));
      result.setCId(cursor.getString(12));
      result.setIsCollected(cursor.getInt(13));
      result.setIsLiked(cursor.getInt(14));
      result.setScore(cursor.getInt(15));
      result.setIsSent(cursor.getInt(16));
    }

    /**
     * Which of msgId exist for the user at uri, duplicates removed; null when none.
     */
    public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] msgId, String userId) {
      return queryByColumnAndUser(context, uri, MSG_ID_PROJECTION,
          "msgId", msgId, "userId", userId);
    }

    /**
     * Same check with an extra type condition, giving "msgId IN (?,…) AND userId=? AND type=?"
     * with type bound as text.
     */
    public static ArrayList<String> queryMsgIdsByType(Context context, Uri uri,
        String[] msgId, String userId, int type) {
      return queryByColumnsIn(context, uri, MSG_ID_PROJECTION,
          "msgId", msgId, new String[] { "userId", "type" }, new String[] { userId, String.valueOf(type)});
    }

    /**
     * super writes nothing. Counts go to lC, coC, revC and repC, senderName to sN, isCollected to
     * isc, isSent to iss and isLiked to isl.
     */
    @Override
    public void fillValues(ContentValues values) {
      super.fillValues(values);
      String v = msgId;
      if (v != null) {
        values.put("msgId", v);
      }
      v = content;
      if (v != null) {
        values.put("content", v);
      }
      v = status;
      if (v != null) {
        values.put("status", v);
      }
      long l = cTime;
      if (l != -888) {
        values.put("cTime", l);
      }
      l = mTime;
      if (l != -888) {
        values.put("mTime", l);
      }
      v = gId;
      if (v != null) {
        values.put("gId", v);
      }
      v = fun;
      if (v != null) {
        values.put("fun", v);
      }
      v = fuId;
      if (v != null) {
        values.put("fuId", v);
      }
      v = name;
      if (v != null) {
        values.put("name", v);
      }
      // type starts at 0, so a record whose type was never set writes 0.
      int i = type;
      if (i != -1) {
        values.put("type", i);
      }
      i = likeCount;
      if (i != -1) {
        values.put("lC", i);
      }
      i = commentCount;
      if (i != -1) {
        values.put("coC", i);
      }
      i = revCount;
      if (i != -1) {
        values.put("revC", i);
      }
      i = repCount;
      if (i != -1) {
        values.put("repC", i);
      }
      v = senderName;
      if (v != null) {
        values.put("sN", v);
      }
      v = gradeId;
      if (v != null) {
        values.put("gradeId", v);
      }
      v = suId;
      if (v != null) {
        values.put("suId", v);
      }
      v = vId;
      if (v != null) {
        values.put("vId", v);
      }
      v = cId;
      if (v != null) {
        values.put("cId", v);
      }
      i = isCollected;
      if (i != -1) {
        values.put("isc", i);
      }
      i = score;
      if (i != -1) {
        values.put("score", i);
      }
      i = isSent;
      if (i != -1) {
        values.put("iss", i);
      }
      i = isLiked;
      if (i != -1) {
        values.put("isl", i);
      }
      v = getUserId();
      if (v != null) {
        values.put("userId", v);
      }
    }
  }

  /**
   * Rows of ProviderUris.UserRelation per message and user. state starts at -888 and is written to
   * the column "st".
   */
  public static class MessageState extends ContentQueries {

    public String messageType;
    private String msgId;
    private String type;
    private String refId;
    private String entityType;
    private String gno;
    private String extra1;
    private String extra2;
    private String level;
    private int state = -888;

    public void setState(int state) {
      this.state = state;
    }

    /**
     * Does not call super. extra1 and extra2 go to e1 and e2, entityType to et, level to lv and
     * messageType to mType.
     */
    @Override
    public void fillValues(ContentValues values) {
      String v = msgId;
      if (v != null) {
        values.put("msgId", v);
      }
      v = type;
      if (v != null) {
        values.put("type", v);
      }
      v = refId;
      if (v != null) {
        values.put("refId", v);
      }
      int l = state;
      if (l != -888) {
        values.put("st", l);
      }
      v = gno;
      if (v != null) {
        values.put("gno", v);
      }
      v = extra1;
      if (v != null) {
        values.put("e1", v);
      }
      v = extra2;
      if (v != null) {
        values.put("e2", v);
      }
      v = entityType;
      if (v != null) {
        values.put("et", v);
      }
      v = level;
      if (v != null) {
        values.put("lv", v);
      }
      v = messageType;
      if (v != null) {
        values.put("mType", v);
      }
      v = getUserId();
      if (v != null) {
        values.put("userId", v);
      }
    }

    public void setMsgId(String msgId) {
      this.msgId = msgId;
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setGno(String gno) {
      this.gno = gno;
    }

    public void setExtra1(String extra1) {
      this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
      this.extra2 = extra2;
    }

    public void setEntityType(String entityType) {
      this.entityType = entityType;
    }

    public void setLevel(String level) {
      this.level = level;
    }

    /**
     * Sets st to flag on the user's rows with msgId; the update count is dropped.
     */
    public static void updateState(Context context, String userId, String msgId, int flag) {
      final ContentValues updateValues = new ContentValues();
      updateValues.put("st", flag);

      String selection = "userId=? AND msgId=?";
      String[] arg = new String[] { userId, msgId };
      ContentQueries.updateRows(context, ProviderUris.UserRelation.uri, updateValues, selection, arg);
    }

    // Sets st from 0 to 1 for all of the user's rows except mType 27
    public static void markAllRead(Context context, String userId) {
      // Sets st to 1 on the user's rows whose st is 0, except rows with mType 27; rows with a NULL
      // mType are included.
      final ContentValues markAllReaded = new ContentValues();
      markAllReaded.put("st", 1);
      // Without "OR mType is null", SQL comparison with NULL would leave rows lacking mType out.
      String selection = "userId=? AND st=? "
          + " AND (mType != 27 OR mType is null)";
      final String[] arg = new String[] { userId, String.valueOf(0) };
      ContentQueries.updateRows(context, ProviderUris.UserRelation.uri, markAllReaded, selection, arg);
    }
  }

    /**
     * Which of msgIds exist for the user in ProviderUris.Message2; the DISTINCT projection returns
     * each msgId once.
     */
    public static class Message extends ContentQueries {
        public static ArrayList<String> queryMsgIds(Context context, String[] msgIds, String userId) {
            return queryByColumnAndUser(context, ProviderUris.Message2.uri, new String[]{"DISTINCT msgId"}, "msgId",
                    msgIds, "userId", userId);
        }
    }

    public static class Person extends ContentQueries {
        /**
         * Same address and selection that PersonNameQuery uses.
         */
        private static final Uri contentUri = ProviderUris.PushMessage.uri;

        /**
         * Name of personId for the user from the first matching row, or null.
         */
        public static String queryName(Context context, String personId, String userId) {
            return readFirstString(queryRows(context, contentUri, new String[]{"name"}, "personId=? AND userId=?",
                    new String[]{personId, userId}));
        }
    }

    /**
     * Rows of ProviderUris.MessageDetail keyed by mT, each holding its value in obj, optionally
     * scoped by cId or ex. Every field is a String and fillValues writes the non-null ones.
     */
    public static class MsgExtRecord extends ContentQueries {

        public String key;

        public String obj;

        public String mId;

        public String cId;

        public String mT;

        public String cTime;

        public String lTime;

        public String status;

        public String ex;

        /** The stored value of the setting (the obj column). */
        public String getValue() {
            return obj;
        }

        protected static final Uri contentUri = ProviderUris.MessageDetail.uri;

        /**
         * fillFromCursor and findByMT read these by position: key, obj, mId, mT, cId.
         */
        private static final String[] projection = new String[] { "key", "obj", "mId", "mT", "cId" };

        private static final String[] objProjection = new String[]{"obj"};

        private static final String[] exProjection = new String[]{"ex"};

        private static final String[] mIdProjection = new String[]{"mId"};

        /**
         * ex of the newest live row of "m_group_auto_open" for the user whose ex is non-empty, by
         * lTime descending; null when none.
         */
        public static String queryExValue(Context context, String userId) {
            String key = "m_group_auto_open";
            Cursor cursor = queryRowsSorted(context, contentUri, exProjection,
                    "mT=? AND ex IS NOT NULL AND ex!='' AND userId=? AND status NOT IN ('d')"
                    , new String[]{key, userId}, "lTime DESC ");
            // readFirstString closes the cursor, so no try block is needed here.
            return readFirstString(cursor);
        }

        /**
         * The user's most recently modified non-deleted row of a setting (mT), with its value in
         * obj; null when there is none.
         */
        public static MsgExtRecord findByMT(Context context, String mT, String userId) {
            MsgExtRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRowsSorted(context, contentUri, projection,
                        "mT=? AND userId=? AND status NOT IN ('d')", new String[]{mT, userId}, "lTime DESC LIMIT 1");
                if (moveToFirstSafely(cursor)) {
                    record = new MsgExtRecord();
                    record.key = cursor.getString(0);
                    record.obj = cursor.getString(1);
                    record.mId = cursor.getString(2);
                    record.mT = cursor.getString(3);
                    record.cId = cursor.getString(4);
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * obj of the user's newest live row with this mT by lTime, or null.
         */
        public static String queryObjByMT(Context context, String userId, String mT) {
            Cursor cursor = queryRowsSorted(context, contentUri, objProjection,
                    "mT=?  AND userId=? AND status NOT IN ('d')", new String[]{mT, userId}, "lTime DESC ");
            return readFirstString(cursor);
        }


        /**
         * Same as queryObjByMT with ex also matched.
         */
        public static String queryObjByMTEx(Context context, String userId, String mT, String ex) {
            Cursor cursor = queryRowsSorted(context, contentUri, objProjection,
                    "mT=? AND ex=? AND userId=? AND status NOT IN ('d')", new String[]{mT, ex, userId}, "lTime DESC");
            return readFirstString(cursor);
        }

        /**
         * Same again with cId matched as well; arguments follow the placeholders cId, mT, ex,
         * userId.
         */
        public static String queryObjByCIdMTEx(Context context, String userId, String mT, String cId, String ex) {
            Cursor cursor = queryRowsSorted(context, contentUri, objProjection,
                    "cId=? AND mT=? AND ex=? AND userId=? AND status NOT IN ('d')",
                    new String[]{cId, mT, ex, userId}, "lTime DESC ");
            return readFirstString(cursor);
        }

        /**
         * Live rows with ex, one of the mT values, and the user; null when none. mT must hold at
         * least one value, since the IN clause always has a placeholder.
         */
        public static ArrayList<ContentQueries.MsgExtRecord> queryEntities(Context context, String ex, String[] mT, String userId) {
            StringBuilder selection = new StringBuilder();
            selection.append("ex").append("=?");
            selection.append(" AND ");
            selection.append("mT");
            appendInClause(mT.length, selection);
            selection.append(" AND ").append("userId").append("=?");
            selection.append(" AND ").append("status").append(" NOT IN ('d')");

            // Example: mT {"a","b"} gives {ex,"a","b",userId} for "ex=? AND mT IN (?,?) AND
            // userId=? AND status NOT IN ('d')".
            String[] selectionArgs = new String[mT.length + 2];
            selectionArgs[0] = ex;
            System.arraycopy(mT, 0, selectionArgs, 1, mT.length);
            selectionArgs[selectionArgs.length - 1] = userId;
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
         * Which of mIds exist for the user, duplicates removed; null when none.
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] mIds, String userId) {
            return queryByColumnAndUser(context, contentUri, mIdProjection, "mId", mIds, "userId", userId);
        }

        /**
         * Fills a record from metaData through GroupManager.fillMetaValues, sets userId, builds
         * the values, deletes the rows with that meta type and inserts the new row. The delete
         * matches on mT alone, with no userId condition.
         */
        public static void saveMetaData(Context context, MetaData metaData, String userId) {
            MsgExtRecord record = new MsgExtRecord();
            GroupManager.fillMetaValues(record, metaData);

            ContentValues values = new ContentValues();
            record.setUserId(userId);
            // Values are built before the delete so the insert uses the record's full state.
            record.fillValues(values);

            deleteRows(context, contentUri, "mT=?", new String[]{metaData.getMetaType()});
            // The insert comes after the delete, so the new row is not removed by it.
            insertRow(context, contentUri, values);
        }

        /**
         * Positions follow projection: key, obj, mId, mT, cId.
         */
        private static void fillFromCursor(Cursor cursor, MsgExtRecord record) {
            record.setKey(cursor.getString(0));
            record.setObj(cursor.getString(1));
            record.setMId(cursor.getString(2));
            record.setMT(cursor.getString(3));
            record.setCId(cursor.getString(4));
        }

        /**
         * ex values of the user's live "m_disturb_on" rows whose cId equals the user id and obj is
         * "true"; duplicates kept, null when none.
         */
        public static ArrayList<String> queryDisturbIds(Context context, String userId) {
            StringBuilder selection = new StringBuilder();
            selection.append("cId").append("=?");
            selection.append(" AND ");
            selection.append("mT").append("=?");
            selection.append(" AND ");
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
                // Newest by cTime; an empty result gives false without reading.
                return moveToFirstSafely(c) && "1".equals(c.getString(0));
            } finally {
                if (c != null) {
                    closeQuietly(c);
                }
            }
        }

        /**
         * The matching live row with the largest numeric mId, or null. Casting to INTEGER sorts
         * "10" above "9", where text order would put "9" first.
         */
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

        /**
         * Every live row with cId, mT, ex and the user; null when none.
         */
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
            // ex values of the user's live "m_school_group_display" rows with non-empty ex and obj
            // "0" or "false"; duplicates kept, null when none.
            StringBuilder selection = new StringBuilder();
            selection.append("mT").append("=?");
            selection.append(" AND ");
            selection.append("ex").append(" IS NOT NULL AND ex!=''");
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("status").append(" NOT IN ('d')");
            selection.append(" AND ");
            selection.append("(").append("obj").append("=? OR ").append("obj").append("=?)");
            Cursor c = queryRows(context, contentUri, exProjection, selection.toString(),
                    new String[]{"m_school_group_display", userId, String.valueOf(0), "false"});
            return readAllStrings(c);
        }

        /**
         * 查询一条记录
         */
        public static MsgExtRecord findByMTUser(Context context, String mT, String userId) {
            // First live row with mT for the user, or null; there is no order, so with several
            // rows the provider's first row wins.
            MsgExtRecord record = null;
            Cursor cursor = null;
            try {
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

        /**
         * Same as findByMTUser with cId also matched.
         */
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
            // First live row with mT and ex for the user, or null; no order.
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

        /**
         * Does not call super. Writes every non-null field, with userId last when set.
         */
        @Override
        public void fillValues(ContentValues values) {
            if (key != null) {
                values.put("key", key);
            }
            if (obj != null) {
                values.put("obj", obj);
            }
            if (mId != null) {
                values.put("mId", mId);
            }
            if (cId != null) {
                values.put("cId", cId);
            }
            if (mT != null) {
                values.put("mT", mT);
            }
            if (cTime != null) {
                values.put("cTime", cTime);
            }

            if (lTime != null) {
                values.put("lTime", lTime);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (ex != null) {
                values.put("ex", ex);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }
        }

        public String getKey() {
            return key;
        }

        public void setKey(String action) {
            this.key = action;
        }

        public String getObj() {
            return obj;
        }

        public void setObj(String cardType) {
            this.obj = cardType;
        }

        public String getMId() {
            return mId;
        }

        public void setCId(String msgId) {
            this.cId = msgId;
        }

        public String getCId() {
            return cId;
        }

        public void setMId(String pMsgId) {
            this.mId = pMsgId;
        }

        public String getMT() {
            return mT;
        }

        public void setMT(String gNo) {
            this.mT = gNo;
        }

        public String getStatus() {
            return status;
        }

        public void setCTime(String type) {
            this.cTime = type;
        }

        public void setLTime(String refId) {
            this.lTime = refId;
        }

        public void setStatus(String content) {
            this.status = content;
        }

        public void setEx(String fuId) {
            this.ex = fuId;
        }
    }

    /**
     * Rows of ProviderUris.ImSession keyed by wuId. cTime and mTime start at -888 and fillValues
     * skips them until set.
     */
    public static class Attachment extends ContentQueries {

        private long cTime = -888;

        private long mTime = -888;

        private String type;

        private String wuId;

        private String wuName;

        private String wuAvatar;

        private String title;

        private String wuType;

        private String rsId;

        private String nmId;

        private String draft;

        private String nmcValue;

        private String status;

        private String gNo;

        /**
         * Filled from the "ham" column; fillValues does not write it back.
         */
        private int flagValue;

        private static final Uri contentUri = ProviderUris.ImSession.uri;

        /**
         * First row with wuId for the user, or null; no status filter.
         */
        public static Attachment findByWuUser(Context context, String wuId, String userId) {
            Cursor cursor = null;
            Attachment record = null;
            try {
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

        /**
         * Same as findByWuUser with type also matched.
         */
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

        /**
         * rsId of the first row with wuId for the user, or null.
         */
        public static String getRsId(Context context, String wuId, String userId) {
            Cursor cursor = queryRows(context, contentUri, new String[]{"rsId"},
                    "wuId=? AND userId=?", new String[]{wuId, userId});
            return readFirstString(cursor);
        }

        /**
         * draft of the first row with wuId for the user, or null.
         */
        public static String getDraft(Context context, String wuId, String userId) {
            Cursor cursor = queryRows(context, contentUri, new String[]{"draft"},
                    "wuId=? AND userId=?", new String[]{wuId, userId});
            return readFirstString(cursor);
        }

        /**
         * Which of rsIds exist for the user, duplicates removed; null when none.
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] rsIds, String userId) {
            return queryByColumnAndUser(context, contentUri, rsIdProjection, "rsId", rsIds, "userId", userId);
        }

        private static final String[] rsIdProjection = new String[]{"rsId"};

        /**
         * fillFromCursor reads positions 0 to 10 in this order.
         */
        private static final String[] projection = new String[]{"_id", "type", "wuId", "wuName", "wuAvatar",
                "title", "rsId", "cTime", "mTime", "gNo", "ham"};

        /**
         * Column 0 becomes the base id, column 10 ("ham") goes into flagValue.
         */
        private static void fillFromCursor(Cursor cursor, Attachment record) {
            record.setId(cursor.getLong(0));
            record.setType(cursor.getString(1));
            record.setWuId(cursor.getString(2));
            record.setWuName(cursor.getString(3));
            record.setWuAvatar(cursor.getString(4));
            record.setTitle(cursor.getString(5));
            record.setRsId(cursor.getString(6));
            record.setCTime(cursor.getLong(7));
            record.setMTime(cursor.getLong(8));
            record.setGNo(cursor.getString(9));
            record.setFlagValue(cursor.getInt(10));
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public String getWuId() {
            return wuId;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public void setType(String wuId) {
            this.type = wuId;
        }

        public String getWuName() {
            return this.wuName;
        }

        public void setFlagValue(int ls) {
            this.flagValue = ls;
        }

        public void setWuId(String rsId) {
            this.wuId = rsId;
        }

        public String getWuAvatar() {
            return this.wuAvatar;
        }

        public void setWuName(String cTime) {
            this.wuName = cTime;
        }

        public String getStatus() {
            return this.status;
        }

        public void setTitle(String rsId) {
            this.title = rsId;
        }

        public void setWuAvatar(String wuTitle) {
            this.wuAvatar = wuTitle;
        }

        public void setRsId(String type) {
            this.rsId = type;
        }

        public void setStatus(String wuDes) {
            this.status = wuDes;
        }

        public void setGNo(String uuid) {
            this.gNo = uuid;
        }

        /**
         * Does not call super. nmcValue goes to the column "nmc"; flagValue is not written.
         */
        @Override
        public void fillValues(ContentValues values) {
            if (type != null) {
                values.put("type", type);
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

            if (title != null) {
                values.put("title", title);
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

            if (cTime != -888) {
                values.put("cTime", cTime);
            }

            if (mTime != -888) {
                values.put("mTime", mTime);
            }
            if (status != null) {
                values.put("status", status);
            }
            if (gNo != null) {
                values.put("gNo", gNo);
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

        public String getSourceType() {
            return type;
        }

        public String getSourceName() {
            return name;
        }

        /**
         * The relation id, which is the aId column.
         */
        public String getSourceId() {
            return relationId;
        }

        public String getIcon() {
            return newIconNormal;
        }



        /**
         * Relation rows live at ProviderUris.GroupAppRel.
         */
        protected static final Uri CONTENT_URI = ProviderUris.GroupAppRel.uri;

        protected static String[] PROJECTION_APP_ID = new String[]{"aId"};

        /**
         * fillFromCursor reads by position: aId to relationId, gId to groupNumber, logo to
         * newIconNormal, npIc, mnIc, mpIc to the other icons, hc to hideClient, iAd to isAdmin.
         */
        protected static String[] PROJECTION = new String[]{
                "aId", "gId", "type", "name", "dm",
                "logo", "npIc", "mnIc", "mpIc", "hc", "iAd"
        };

        private String type;

        private String name;

        private String alias;

        public String createTime;

        private String lastModifyTime;

        private String relationId;

        private String status;

        private String groupNumber;

        /**
         * displayMode and sort start at -888 so fillValues skips them until set.
         */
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

        /**
         * Starts at 0 and fillValues skips only -888, so a new record writes iAd as 0.
         */
        private int isAdmin;

        private String reportUrl;

        private String queryUrl;

        private int isNew;

        /**
         * Null means the default item type, 1 (see getItemType).
         */
        public Integer itemType;
        public String des;
        public String parseDes;
        private String appCategoryName;

        /**
         * Written only when non-null and not -888.
         */
        public Integer count;
        private boolean isSmsApp;

        /**
         * First relation row with gId, type and the user, or null; no status filter.
         */
        public static GroupAppRecord findByGIdTypeUser(Context context, String groupNumber, String type, String userId) {
            Cursor cursor = null;
            GroupAppRecord record = null;
            try {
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
         * Reads whichever column the caller names, from the first live row with gId, type and
         * user; null when none.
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
            Cursor c = queryRows(context, CONTENT_URI, new String[]{column}, selection.toString(),
                    new String[]{groupNumber, type, userId});
            return readFirstString(c);
        }

        /**
         * True when group gId has a row for the user whose type is among type, whose hc is NULL or
         * contains none of "client", "android", "all", and whose dm equals dm. type must hold at
         * least one value.
         */
        public static boolean hasAppInRelation(Context context, String groupNumber, String[] type, String userId, String dm) {
            StringBuilder selection = new StringBuilder();
            selection.append("gId").append("=?");
            selection.append(" AND ");
            selection.append("type");
            appendInClause(type.length, selection);
            selection.append(" AND ");
            selection.append("userId").append("=?");
            selection.append(" AND ");
            selection.append("((").append("hc").append(" NOT LIKE '%client%' AND ")
                    .append("hc").append(" NOT LIKE '%android%' AND ")
                    .append("hc").append(" NOT LIKE '%all%') OR ")
                    .append("hc").append(" IS NULL)");
            // The dm column is qualified with the table name GroupAppRelation.
            selection.append(" AND ").append("GroupAppRelation.dm").append("=?");
            // Example: type {"a","b"} gives {groupNumber,"a","b",userId,dm}, matching gId, the IN
            // list, userId and dm.
            String[] selectionArgs = new String[type.length + 3];
            selectionArgs[0] = groupNumber;
            System.arraycopy(type, 0, selectionArgs, 1, type.length);
            selectionArgs[selectionArgs.length - 2] = userId;
            selectionArgs[selectionArgs.length - 1] = dm;
            Cursor c = queryRows(context, CONTENT_URI, PROJECTION_ID, selection.toString(), selectionArgs);
            // hasRows reads the first row's _id: true when it is positive. Closes the cursor.
            return hasRows(c);
        }

        /**
         * True when the user has a relation row of this type with a positive _id, in any group and
         * with any status.
         */
        public static boolean hasAppOfType(Context context, String type, String userId) {
            Cursor c = queryRows(context, CONTENT_URI, PROJECTION_ID, "type=? AND userId=?", new String[]{type, userId});
            return hasRows(c);
        }

        /**
         * 返回给定 aId 中本地已有的 aId
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] aIds, String userId) {
            // Which of aIds exist for the user, duplicates removed; null when none.
            return queryByColumnAndUser(context, CONTENT_URI, PROJECTION_APP_ID, "aId", aIds, "userId", userId);
        }

        /**
         * Positions follow PROJECTION.
         */
        private static void fillFromCursor(GroupAppRecord record, Cursor cursor) {
            record.setRelationId(cursor.getString(0));
            record.setGroupNumber(cursor.getString(1));
            record.setType(cursor.getString(2));
            record.setName(cursor.getString(3));
            record.setDisplayMode(cursor.getInt(4));
            record.setNewIconNormal(cursor.getString(5));
            record.setNewIconPressed(cursor.getString(6));
            record.setMsgIconNormal(cursor.getString(7));
            record.setMsgIconPressed(cursor.getString(8));
            record.setHideClient(cursor.getString(9));
            record.setIsAdmin(cursor.getInt(10));
        }

        /**
         * Matches msgId against the type column.
         */
        public static boolean hasAppForGroup(Context context, String groupNumber, String msgId, String userId) {
            Cursor c = queryRows(context, CONTENT_URI, PROJECTION_ID, "gId=? AND type=? AND userId=?", new String[]{groupNumber, msgId, userId});
            return hasRows(c);
        }

        /**
         * Single-type form of hasAppInRelation, with the same hc and dm conditions.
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
            // Like hasAppForGroupDm with no type condition.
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

        /**
         * Does not call super. Field names map to other columns: relationId to aId, groupNumber to
         * gId, newIconNormal to logo, createTime to ct, lastModifyTime to lt, recommend to rcm,
         * isAdmin to iAd.
         */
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

            if (isAdmin != -888) {
                values.put("iAd", isAdmin);
            }

            String userId = getUserId();
            if (userId != null) {
                values.put("userId", userId);
            }

            if (count != null && count != -888) {
                values.put("count", count);
            }
        }

        public String getAppCategoryName() {
            return appCategoryName;
        }

        public void setAppCategoryName(String appCategoryName) {
            this.appCategoryName = appCategoryName;
        }

        public String getRelationId() {
            return relationId;
        }

        public void setAlias(String info) {
            this.alias = info;
        }

        public String getType() {
            return type;
        }

        public void setCreateTime(String msgId) {
            this.createTime = msgId;
        }

        public void setGroupNumber(String type) {
            this.groupNumber = type;
        }

        public void setLastModifyTime(String pMsgId) {
            this.lastModifyTime = pMsgId;
        }

        public String getStatus() {
            return status;
        }

        public void setRelationId(String gNo) {
            this.relationId = gNo;
        }

        @Override
        public int getItemType() {
            // A null itemType reads as 1.
            return itemType == null ? 1 : itemType;
        }

        public int getDisplayMode() {
            return displayMode;
        }

        public void setType(String refId) {
            this.type = refId;
        }

        public String getMsgIconNormal() {
            return msgIconNormal;
        }

        public void setName(String content) {
            this.name = content;
        }

        public String getMsgIconPressed() {
            return msgIconPressed;
        }

        public void setNewIconNormal(String fuId) {
            this.newIconNormal = fuId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String title) {
            this.url = title;
        }

        public void setMsgIconNormal(String status) {
            this.msgIconNormal = status;
        }

        public void setMsgIconPressed(String ex) {
            this.msgIconPressed = ex;
        }

        public void setStatus(String fun) {
            this.status = fun;
        }

        public int getForward() {
            return forward;
        }

        public void setHideClient(String fua) {
            this.hideClient = fua;
        }

        public int getIsClick() {
            return isClick;
        }

        public void setDisplayMode(int ls) {
            this.displayMode = ls;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public void setNewIconPressed(String fcId) {
            this.newIconPressed = fcId;
        }

        public int getIsNew() {
            return isNew;
        }

        /** The switch state that getIsNew reads back (1 on, 2 off). */
        public void setIsNew(int status) {
            this.isNew = status;
        }

        public void setSort(int lc) {
            this.sort = lc;
        }

        public void setRecommend(String nuId) {
            this.recommend = nuId;
        }

        public void setQueryUrl(String tag) {
            this.queryUrl = tag;
        }

        public void setIsAdmin(int shc) {
            this.isAdmin = shc;
        }

        public int getIsAdmin() {
            return isAdmin;
        }

        public void setReportUrl(String et) {
            this.reportUrl = et;
        }

        public boolean isSmsApp() {
            return isSmsApp;
        }

        public void setForward(int cc) {
            this.forward = cc;
        }
    
        // Accessors.

        public String getName() {
            return name;
        }

        public String getAppName() {
            return name;
        }

        /** The app's code, which is its type. */
        public String getAppType() {
            return type;
        }

        public String getAppCode() {
            return type;
        }

        public String getWebUrl() {
            return url;
        }

        /** The app's key in menus, which is its type (code). */
        public String getMenuKey() {
            return type;
        }

        public String getAppId() {
            return relationId;
        }

        public String getAlias() {
            return alias;
        }

        public String getSummaryType() {
            return des;
        }

        public String getLogo() {
            return newIconNormal;
        }

        public String getAvatarUrl() {
            return newIconNormal;
        }

        public String getIconUrl() {
            return newIconNormal;
        }

        public String getLargeIconUrl() {
            return newIconPressed;
        }

        public int getManageFlag() {
            return isAdmin;
        }

        public int getSource() {
            return forward;
        }

        /** True for an fc (sms) app, which opens its settings rather than a web page. */
        public boolean getIsSmsApp() {
            return isSmsApp;
        }
}

    public static class NoticeRecord extends ContentQueries {
        /** Removes a reply that exists only locally (never sent) by its id. */
        public static int deleteLocal(Context context, Uri uri, String rId, String userId) {
            // Returns the number of rows deleted.
            return deleteRows(context, uri, "rId=? AND userId=?", new String[]{rId, userId});
        }

        private static final String[] ridProjection = {"rId"};
        private static final String[] refIdProjection = {"refId"};
        /**
         * fillFromCursor reads positions 0 to 14 in this order; status is not projected.
         */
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
        private long cTime = -888L;
        private long mTime = -888L;
        /**
         * Times and ls use -888 as their unset value.
         */
        private int ls = -888;

        /** 如果存在 rId/userId 条目则返回其 ls。 */
        public static int exists(Context context, Uri uri, String rId, String userId) {
            // ls of the first row with rId for the user, or -888 when there is none, so -888 here
            // also means "not stored".
            Cursor cursor = queryRows(context, uri, new String[]{"ls"},
                    "rId=? AND userId=?", new String[]{rId, userId});
            return queryIntOrDefault(cursor, -888);
        }

        /**
         * Sets status on the user's rows with rId and returns the count changed.
         */
        public static int updateContent(Context context, Uri uri, String rId, String userId, String status) {
            ContentValues values = new ContentValues(1);
            values.put("status", status);
            return updateRows(context, uri, values,
                    "rId=? AND userId=?",
                    new String[]{rId, userId});
        }

        public static ArrayList<String> listMsgIds(Context context, Uri uri,
                                                   String[] rId, String userId) {
            // Which of rId exist for the user, duplicates removed; null when none.
            return queryByColumnAndUser(context, uri, ridProjection,
                    "rId", rId, "userId", userId);
        }

        /**
         * Each setter stores the allColumns entry at the same position. For example, column 4
         * ("fuId") goes through setFuId into fuId, and column 14 ("nuIds") goes through setNuIds
         * into nuIds. Reordering allColumns breaks this mapping.
         */
        private static void fillFromCursor(Cursor cursor, NoticeRecord record) {
            record.setId(cursor.getLong(0));
            record.setRId(cursor.getString(1));
            record.setMId(cursor.getString(2));
            record.setGNo(cursor.getString(3));
            record.setFuId(cursor.getString(4));
            record.setFun(cursor.getString(5));
            record.setFua(cursor.getString(6));
            record.setContent(cursor.getString(7));
            record.setLs(cursor.getInt(8));
            record.setRefId(cursor.getString(9));
            record.setFcId(cursor.getString(10));
            record.setTuId(cursor.getString(11));
            record.setTuName(cursor.getString(12));
            record.setTuAvatar(cursor.getString(13));
            record.setNuIds(cursor.getString(14));
        }

        /**
         * Changes ls to -14 on the user's rows with rId whose ls is -12 or -13; true when a row
         * changed. With noNotifier true it also puts a boolean under the key "d'n".
         */
        public static boolean markDeleted(Context context, Uri uri, String rId, String userId, boolean noNotifier) {
            ContentValues values = new ContentValues(2);
            values.put("ls", Integer.valueOf(-14));
            if (noNotifier) {
                values.put("d'n", Boolean.valueOf(noNotifier));
            }
            int count = updateRows(context, uri, values,
                    "rId=? AND userId=? AND ls IN (?,?)",
                    new String[]{rId, userId,
                            String.valueOf(-12),
                            String.valueOf(-13)});
            return count > 0;
        }

        /**
         * Reads the ls of the row matching rId, mId and user; -888 when absent.
         */
        public static int updateEt(Context context, Uri uri, String rId, String mId, String userId) {
            Cursor cursor = queryRows(context, uri, new String[]{"ls"},
                    "rId=? AND mId=? AND userId=?",
                    new String[]{rId, mId, userId});
            return queryIntOrDefault(cursor, -888);
        }

        /**
         * Only reads: returns the first row with rId for the user, fully filled, or null.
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
         * Which of refId exist for the user, duplicates removed; null when none.
         */
        public static ArrayList<String> listRefIds(Context context, Uri uri, String[] refId, String userId) {
            return queryByColumnAndUser(context, uri, refIdProjection,
                    "refId", refId, "userId", userId);
        }

        /**
         * Deletes the user's rows with rId and mId and returns the count.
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
         * Does not call super. Strings go in when non-null and numbers when not -888; a record
         * read by updateLsToCanceled has status null, so status is left out.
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

        public String getRId() {
            return rId;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public void setRId(String rId) {
            this.rId = rId;
        }

        public String getMId() {
            return mId;
        }

        public void setMId(String mId) {
            this.mId = mId;
        }

        public String getGNo() {
            return gNo;
        }

        public void setGNo(String gNo) {
            this.gNo = gNo;
        }

        public String getFuId() {
            return fuId;
        }

        public void setFuId(String fuId) {
            this.fuId = fuId;
        }

        public String getFun() {
            return fun;
        }

        public void setFun(String fun) {
            this.fun = fun;
        }

        public String getFua() {
            return fua;
        }

        public void setFua(String fua) {
            this.fua = fua;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCTime() {
            return cTime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getLs() {
            return ls;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public String getStatus() {
            return status;
        }

        public void setFcId(String fcId) {
            this.fcId = fcId;
        }

        public String getRefId() {
            return refId;
        }

        public void setTuId(String tuId) {
            this.tuId = tuId;
        }

        public String getFcId() {
            return fcId;
        }

        public void setTuName(String tuName) {
            this.tuName = tuName;
        }

        public String getTuId() {
            return tuId;
        }

        public void setTuAvatar(String tuAvatar) {
            this.tuAvatar = tuAvatar;
        }

        public String getTuName() {
            return tuName;
        }

        public void setNuIds(String nuIds) {
            this.nuIds = nuIds;
        }

        public String getTuAvatar() {
            return this.tuAvatar;
        }

        public String getNuIds() {
            return nuIds;
        }
    }

    /**
     * Member rows of a message at a uri the caller passes; fullProjection fills every read field
     * and summaryProjection a subset.
     */
    public static class MsgMemberRecord extends ContentQueries {
        /** The remark of the praise (the value column). */
        public String getRemark() {
            return value;
        }

        /** Creation time in milliseconds as text, null when unset. */
        public String getCreateTime() {
            // cTime as decimal text, e.g. 1500 becomes "1500"; null while it is -888.
            return cTime == -888L ? null : String.valueOf(cTime);
        }

        public String getModifyTime() {
            return mTime == -888L ? null : String.valueOf(mTime);
        }

        /**
         * Positions read through the index fields below.
         */
        private static final String[] fullProjection = {
                "msgId", "mId", "muId", "name",
                "avatar", "pr", "fw", "refId",
                "type", "uType", "value", "es"
        };
        /**
         * DISTINCT covers all seven columns together, so two rows with the same muId but another
         * name still both appear.
         */
        private static final String[] summaryProjection = {
                "DISTINCT muId",
                "msgId", "name", "avatar",
                "pr", "fw", "refId"
        };
        private static final String[] mIdProjection = {"mId"};
        private static final String[] refIdProjection = {"refId"};
        /**
         * Positions in fullProjection; fillFromCursor reads through these.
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
        /**
         * Written to the column "gN" but never read from a cursor.
         */
        private String groupNo;
        /**
         * Holds the "es" column.
         */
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
         * pr, fw and the times use -888 as their unset value.
         */
        private int pr = -888;
        private int fw = -888;
        private long cTime = -888L;
        private long mTime = -888L;

        /** 根据 msgId + muId 查询单条记录（排除已删除行）。 */
        public static MsgMemberRecord updateContent(Context context, Uri uri,
                                                    String userId, String msgId, String muId) {
            // Only reads: the user's live row matching msgId and muId, or null.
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

        public static ArrayList<String> listMsgIds(Context context, Uri uri,
                                                   String[] mId, String userId) {
            // Which of mId exist for the user, duplicates removed; null when none.
            return queryByColumnAndUser(context, uri, mIdProjection,
                    "mId", mId, "userId", userId);
        }

        /**
         * Every row of msgId for the user with no status filter; null when none.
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
         * Same as queryByMsg with type also matched.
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
         * through setMuId (and is the member's userId), and "es" at extraIndex goes into extra.
         */
        public static void fillFromCursor(Cursor cursor, MsgMemberRecord r) {
            r.setMsgId(cursor.getString(msgIdIndex));
            r.setMId(cursor.getString(mIdIndex));
            r.setMuId(cursor.getString(muIdIndex));
            // The same muId column also becomes the record's userId, so fillValues writes the
            // member's id as userId.
            r.setUserId(cursor.getString(muIdIndex));
            r.setName(cursor.getString(nameIndex));
            r.setAvatar(cursor.getString(avatarIndex));
            r.setPr(cursor.getInt(prIndex));
            r.setFw(cursor.getInt(fwIndex));
            r.setRefId(cursor.getString(refIdIndex));
            r.setType(cursor.getString(typeIndex));
            r.setUType(cursor.getString(uTypeIndex));
            r.setValue(cursor.getString(valueIndex));
            r.extra = cursor.getString(extraIndex);
        }

        /**
         * Rows of msgId for the user using summaryProjection, filled through fillSummary; null
         * when none.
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
            // Positions follow summaryProjection, where "DISTINCT muId" is column 0.
            record.setMuId(cursor.getString(0));
            record.setMsgId(cursor.getString(1));
            record.setName(cursor.getString(2));
            record.setAvatar(cursor.getString(3));
            record.setPr(cursor.getInt(4));
            record.setFw(cursor.getInt(5));
            record.setRefId(cursor.getString(6));
        }

        public void setPr(int ls) {
            this.pr = ls;
        }

        /**
         * Does not call super. groupNo goes to "gN", extra to "es"; numbers are written when not
         * -888.
         */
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

            if (groupNo != null) {
                values.put("gN", groupNo);
            }

            if (extra != null) {
                values.put("es", extra);
            }
        }

        public void setFw(int lc) {
            this.fw = lc;
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public String getRefId() {
            return refId;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getMId() {
            return mId;
        }

        public void setMId(String mId) {
            this.mId = mId;
        }

        public String getMuId() {
            return muId;
        }

        public void setMuId(String muId) {
            this.muId = muId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getPr() {
            return pr;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setUType(String uType) {
            this.uType = uType;
        }

        public String getUType() {
            return uType;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public void setGroupNo(String groupNo) {
            this.groupNo = groupNo;
        }

        public String getGroupNo() {
            return this.groupNo;
        }

        // Accessors.

        public String getName() {
            return name;
        }

        public String getUserName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getStatus() {
            return status;
        }

        /** The member's user type. */
        public String getMemberType() {
            return uType;
        }
    }

    /**
     * Attachment rows at a uri the caller passes. ls starts at 0 and fillValues skips 0, so ls 0
     * is never written.
     */
    public static class AttachmentRecord extends ContentQueries {
        /** The local send/download state (the "ls" column). */
        public int getState() {
            return ls;
        }

        /** The local row id ("_id"). */
        public long getLocalId() {
            return getId();
        }

        /**
         * fillFromCursor reads positions 0 to 15 in this order.
         */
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
         * 0 doubles as the unset value for fillValues.
         */
        private int ls;
        private String status;
        private String rm;
        /**
         * A value carried with the record; it has no column.
         */
        private Object payload;
        private String ex;
        private String desc;
        private long dr = -888L;
        private long cTime = -888L;
        private long mTime = -888L;
        private long wTime = -888L;

        /** All attachments of a message. */
        public static ArrayList<AttachmentRecord> listByMsgId(Context context, Uri uri,
                                                              String msgId, String userId) {
            // Every attachment row of msgId for the user; null when none.
            ArrayList<AttachmentRecord> result = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, allColumns, "msgId=? AND userId=?",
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

        /** 查询 msgId 下 rUri 为空的附件列表。 */
        public static ArrayList<AttachmentRecord> exists(Context context, Uri uri,
                                                         String msgId, String userId) {
            // Attachment rows of msgId for the user whose rUri is empty or NULL; null when none.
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

        public static ArrayList<String> listMsgIds(Context context, Uri uri,
                                                   String[] aId, String userId) {
            // Which of aId exist for the user, duplicates removed; null when none.
            return queryByColumnAndUser(context, uri, aIdProjection,
                    "aId", aId, "userId", userId);
        }

        public static ArrayList<String> queryLUris(Context context, String uId, String msgId) {
            // Non-empty lUri values of msgId's attachments at ProviderUris.Attachment.imageUri;
            // duplicates kept, null when none.
            return readAllStrings(queryRows(context, ProviderUris.Attachment.imageUri, new String[]{"lUri"},
                    "msgId=? AND userId=? AND lUri IS NOT NULL AND lUri!=''",
                    new String[]{msgId, uId}));
        }

        public static ArrayList<String> queryLUrisByType(Context context, String cId, String uId, String type) {
            String tabName;
            // Type "1008" reads from the table name IMManager.buildIMMsgAlias(cId) gives; any
            // other type reads from IMMsg.
            if ("1008".equals(type)) {
                tabName = IMManager.buildIMMsgAlias(cId);
            } else {
                tabName = "IMMsg";
            }
            // The table name is joined into the SQL text; arguments follow the placeholders cId,
            // uId, uId.
            return readAllStrings(queryRows(context, ProviderUris.Attachment.imageUri, new String[]{"lUri"},
                    "msgId IN (SELECT msgId FROM " + tabName
                            + " WHERE cId=? AND userId=? AND type IS NOT NULL) AND userId=? AND lUri IS NOT NULL AND lUri!=''",
                    new String[]{cId, uId, uId}));
        }

        /**
         * Each setter stores the allColumns entry at the same position. For example, column 12
         * ("dr") goes through setDr into dr, and column 15 ("cTime") goes through setCTime into
         * cTime.
         */
        public static void fillFromCursor(Cursor cursor, AttachmentRecord r) {
            r.setId(cursor.getLong(0));
            r.setAId(cursor.getString(1));
            r.setMsgId(cursor.getString(2));
            r.setType(cursor.getString(3));
            r.setLUri(cursor.getString(4));
            r.setRUri(cursor.getString(5));
            r.setName(cursor.getString(6));
            r.setSize(cursor.getString(7));
            r.setLs(cursor.getInt(8));
            r.setRm(cursor.getString(9));
            r.setEx(cursor.getString(10));
            // wTime and dr are read with getInt and widened to long.
            r.setWTime(cursor.getInt(11));
            r.setDr(cursor.getInt(12));
            r.setStatus(cursor.getString(13));
            r.setDesc(cursor.getString(14));
            r.setCTime(cursor.getLong(15));
        }

        /**
         * Sets ls to -1 on the row with this _id when its ls is 2 or 1; true when changed.
         */
        public static boolean markCanceled2(Context context, Uri uri, long id) {
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(-1));
            int count = updateRows(context, uri, values,
                    "_id=? AND ls IN (?,?)",
                    new String[]{String.valueOf(id), String.valueOf(2), String.valueOf(1)});
            return count > 0;
        }

        /**
         * Sets ls on the row with this _id with no condition on the old value; true when changed.
         */
        public static boolean updateLsById(Context context, Uri uri, long id, int status) {
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(status));
            int count = updateRows(context, uri, values,
                    "_id=?",
                    new String[]{String.valueOf(id)});
            return count > 0;
        }

        /**
         * Applies the caller's values to rows matching lUri, msgId and user whose ls is 2 or 1;
         * true when one changed.
         */
        public static boolean updateByLUri(Context context, Uri uri, String lUri, ContentValues values, String msgId, String uId) {
            int count = updateRows(context, uri, values,
                    "lUri=? AND msgId=? AND ls IN (?,?) AND userId=?",
                    new String[]{lUri, msgId, String.valueOf(2), String.valueOf(1), uId});
            return count > 0;
        }

        /**
         * Sets ls on the user's rows with aId; true when one changed.
         */
        public static boolean updateRevC(Context context, Uri uri, String aId, String uId, int lStatus) {
            ContentValues values = new ContentValues(1);
            values.put("ls", Integer.valueOf(lStatus));
            int count = updateRows(context, uri, values,
                    "aId=? AND userId=?",
                    new String[]{aId, uId});
            return count > 0;
        }

        /**
         * Changes ls from originLsStatus to lsStatus only where the row still has originLsStatus;
         * true when a row changed.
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
         * Only raises wTime: with 100 stored, 80 changes nothing and returns false; 120 updates it
         * and returns true.
         */
        public static boolean updateWTimeBefore(Context context, Uri uri, String aId, String uId, long wTime) {
            ContentValues values = new ContentValues(1);
            values.put("wTime", Long.valueOf(wTime));
            int count = ContentQueries.updateRows(context, uri, values,
                    "aId=? AND userId=? AND wTime<?",
                    new String[]{aId, uId, String.valueOf(wTime)});
            return count > 0;
        }

        /**
         * Sets ls and lUri together in one update so both change at once.
         */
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
            // Only reads: every attachment row of msgId for the user; null when none.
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
            // Only reads: the first attachment row with aId for the user, or null.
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

        /**
         * Does not call super. userId goes first; strings go in when non-null, ls when not 0,
         * times when not -888.
         */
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

        public void setDr(long dr) {
            this.dr = dr;
        }

        public String getAId() {
            return aId;
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public void setAId(String aId) {
            this.aId = aId;
        }

        public String getMsgId() {
            return msgId;
        }

        /**
         * Sets mTime, which fillValues writes as "mTime".
         */
        public void setModifiedTime(long mTime) {
            this.mTime = mTime;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getType() {
            return type;
        }

        public void setWTime(long wTime) {
            this.wTime = wTime;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLUri() {
            return lUri;
        }

        public void setLUri(String lUri) {
            this.lUri = lUri;
        }

        public String getRUri() {
            return rUri;
        }

        public void setRUri(String rUri) {
            this.rUri = rUri;
        }

        public int getLs() {
            return ls;
        }

        public String getStatus() {
            return status;
        }

        public long getDr() {
            return dr;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public String getRm() {
            return rm;
        }

        public Object getPayload() {
            return payload;
        }

        public String getEx() {
            return this.ex;
        }

        public long getWTime() {
            return this.wTime;
        }

        public String getDesc() {
            return desc;
        }
    
        // Accessors.

        public String getAttachmentId() {
            return aId;
        }

        public void setAttachmentId(String aId) {
            this.aId = aId;
        }

        public String getMessageId() {
            return msgId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        /** The file on the server (its id or address). */
        public String getRemoteUri() {
            return rUri;
        }

        public void setRemoteUri(String rUri) {
            this.rUri = rUri;
        }

        public String getRemoteUrl() {
            return rUri;
        }

        public String getFileId() {
            return rUri;
        }

        /** The file on the device. */
        public String getLocalUri() {
            return lUri;
        }

        public void setLocalUri(String lUri) {
            this.lUri = lUri;
        }

        public String getLocalPath() {
            return lUri;
        }

        public String getPath() {
            return lUri;
        }

        public String getRemark() {
            return rm;
        }

        public void setRm(String rm) {
            this.rm = rm;
        }

        public String getExtension() {
            return ex;
        }

        public void setExtra(String ex) {
            this.ex = ex;
        }

        public void setExtension(String ex) {
            this.ex = ex;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setLocalStatus(int ls) {
            this.ls = ls;
        }

        public long getDuration() {
            return dr;
        }

        public void setDuration(long dr) {
            this.dr = dr;
        }

        /** The thumbnail address a media item carries; it has no column and is not stored. */
        private String thumbnail;

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getThumbUrl() {
            return thumbnail;
        }

        public long getRowId() {
            return getId();
        }

        public String getMediaId() {
            return aId;
        }

        public String getFileName() {
            return name;
        }

        public String getFileSize() {
            return size;
        }

        public String getMimeType() {
            return type;
        }

        /** The length (duration) column. */
        public long getLength() {
            return dr;
        }

        /** The length as text, kept in the size column. */
        public String getLengthText() {
            return size;
        }

        public Long getAudioTimes() {
            // dr as a boxed value, null while it is -888.
            return dr == -888L ? null : Long.valueOf(dr);
        }

        public Long getVideoTimes() {
            return dr == -888L ? null : Long.valueOf(dr);
        }

        public int getDownloadState() {
            return ls;
        }

        public long getCreateTime() {
            return cTime;
        }

        public long getSortTime() {
            return cTime;
        }

        /** The creation time as text, the value lists are sorted by. */
        public String getSortValue() {
            // cTime as decimal text, null while it is -888.
            return cTime == -888L ? null : String.valueOf(cTime);
        }

        public void setRTime(long cTime) {
            this.cTime = cTime;
        }

        public void setMTime2(long mTime) {
            this.mTime = mTime;
        }

        public void setWatchDuration(long wTime) {
            this.wTime = wTime;
        }
}

    /**
     * Message rows at a uri the caller passes, addressed by msgId and userId. Finders return null
     * when nothing matches, and the update helpers return true when at least one row changed.
     */
    public static class BaseRecord extends ContentQueries {
        // Message fields that a locally saved (not yet sent) message keeps in the message table
        // until SendMessageProcess sends it: uuid in clientId, source in smName, sub type in
        // mType, relation id in re, reply flag in lv, publish time in bh, double refer in iss,
        // anonymous in isc, begin time in hC and end time in et.

        public static BaseRecord findTimeAndType(Context context, Uri uri, String msgId, String userId) {
            // Returns a record with only mTime and type filled, or null.
            return queryTimeAndType(context, uri, msgId, userId);
        }

        /** The name of the author of a message, the one a reply to it goes to. */
        public static String findToName(Context context, Uri uri, String msgId, String userId) {
            // The fun column of the user's row with msgId, or null.
            return queryColumn(context, uri, "fun", msgId, userId);
        }

        public String getUuid() {
            return clientId;
        }

        public void setUuid(String uuid) {
            this.clientId = uuid;
        }

        public String getSource() {
            return smName;
        }

        public void setSource(String source) {
            this.smName = source;
        }

        public String getSubType() {
            return mType;
        }

        public void setSubType(String subType) {
            this.mType = subType;
        }

        public String getRelationId() {
            return re;
        }

        public void setRelationId(String relationId) {
            this.re = relationId;
        }

        public String getReplyFlag() {
            return lv;
        }

        public void setReplyFlag(String replyFlag) {
            this.lv = replyFlag;
        }

        public String getPublishTime() {
            return bh;
        }

        public void setPublishTime(String publishTime) {
            this.bh = publishTime;
        }

        public int getDoubleRefer() {
            return iss;
        }

        public void setDoubleRefer(int doubleRefer) {
            this.iss = doubleRefer;
        }

        public String getAnonymous() {
            return isc;
        }

        public void setAnonymous(String anonymous) {
            this.isc = anonymous;
        }

        public String getBeginTime() {
            return hC;
        }

        public void setBeginTime(String beginTime) {
            this.hC = beginTime;
        }

        public String getEndTime() {
            return et;
        }

        public void setEndTime(String endTime) {
            this.et = endTime;
        }

        public String getName() {
            return fun;
        }

        public String getContentText() {
            return content;
        }

        /**
         * 48 columns indexed 0 to 47; fillFromCursor reads most of them by position and takes
         * userId from 47. Columns 37 to 39 and 44 to 46 are projected but not read.
         */
        private static final String[] FIND_ENTITY_PROJECTION = new String[] {
                "_id",
                "msgId",
                "pMsgId",
                "gNo",
                "type",
                "cTime",
                "mTime",
                "refId",
                "content",
                "ls",
                "fuId",
                "fun",
                "fua",
                "fcId",
                "lc",
                "cc",
                "status",
                "ex",
                "nuIds",
                "tags",
                "title",
                "et",
                "isP",
                "readed",
                "rc",
                "gName",
                "cId",
                "cName",
                "nScore",
                "smId",
                "isc",
                "mType",
                "mJson",
                "hC",
                "cCount",
                "rcm",
                "clientId",
                "isTop",
                "topTime",
                "topType",
                "revC",
                "re",
                "mainDisplay",
                "parentType",
                "cardType",
                "action",
                "isInterface",
                "userId"
        };

        private static final String[] MSGID_COL_PROJECTION = new String[] { "msgId" };

        private static final String[] REFID_COL_PROJECTION = new String[] { "refId" };

        private String msgId;

        private String pMsgId;

        private String gNo;

        private String type;

        /**
         * cTime and mTime use -888 as their unset value.
         */
        private long cTime = -888;

        private long mTime = -888;

        private String refId;

        private String content;

        private int ls = -888;

        private String fuId;

        private String fun;

        private String fua;

        private String fcId;

        private int lc = -888;

        private int cc = -888;

        private String status;

        private String ex;

        private String title;

        private String nuIds;

        private String tags;

        private String et;

        private String tName;

        private int shc = -888;

        private String isP;

        /**
         * Starts at 0, and fillValues skips only -1, so a new record writes readed as 0.
         */
        private int readed = 0;

        private int rc = -888;

        private String gName;

        private String cId;

        private String cName;

        private int revC = -888;

        private String nScore;

        private String smId;

        private String smName;

        private String lv;

        private String isc;

        private String mType;

        private String mJson;

        private String bh;

        private int iss = -888;

        /**
         * Starts at 0, and fillValues skips only -888, so a new record writes cCount as 0.
         */
        private int cCount;

        private String hC;

        private String rcm;

        private String clientId;

        /**
         * Starts at 0, and fillValues skips only -1, so a new record writes isTop as 0.
         */
        private int isTop;

        private String topTime;

        private String topType;

        private String re;

        private String mainDisplay;

        private String parentType;

        private String cardType;

        private String action;

        private Integer isInterface;

        /**
         * Which of msgIds exist for the user, duplicates removed; null when none.
         */
        public static ArrayList<String> findExistingMsgIds(Context context, Uri uri, String[] msgIds, String userId) {
            return queryByColumnAndUser(context, uri, MSGID_COL_PROJECTION, "msgId", msgIds, "userId", userId);
        }

        // Column 20 (title) is not read here; callers set it themselves.
        private static void fillFromCursor(Cursor cursor, BaseRecord record) {
            // Column 0 becomes the base id; the message fields follow in projection order.
            record.setId(cursor.getLong(0));
            record.setMsgId(cursor.getString(1));
            record.setPMsgId(cursor.getString(2));
            record.setGNo(cursor.getString(3));
            record.setType(cursor.getString(4));
            record.setCTime(cursor.getLong(5));
            record.setMTime(cursor.getLong(6));
            record.setRefId(cursor.getString(7));
            record.setContent(cursor.getString(8));
            record.setLs(cursor.getInt(9));
            record.setFuId(cursor.getString(10));
            record.setFun(cursor.getString(11));
            record.setFua(cursor.getString(12));
            record.setFcId(cursor.getString(13));
            record.setLc(cursor.getInt(14));
            record.setCc(cursor.getInt(15));
            record.setStatus(cursor.getString(16));
            record.setEx(cursor.getString(17));
            record.setNuIds(cursor.getString(18));
            record.setTags(cursor.getString(19));
            record.setEt(cursor.getString(21));
            record.setIsP(cursor.getString(22));
            record.setReaded(cursor.getInt(23));
            record.setRc(cursor.getInt(24));
            record.setGName(cursor.getString(25));
            record.setCId(cursor.getString(26));
            record.setCName(cursor.getString(27));
            record.setNScore(cursor.getString(28));
            record.setSmId(cursor.getString(29));
            record.setIsc(cursor.getString(30));
            record.setMType(cursor.getString(31));
            record.setMJson(cursor.getString(32));
            // cCount from 34 is read before hC from 33; the two setters write different fields, so
            // the order changes nothing.
            record.setCCount(cursor.getInt(34));
            record.setHC(cursor.getString(33));
            record.setRcm(cursor.getString(35));
            record.setClientId(cursor.getString(36));
            record.setRevC(cursor.getInt(40));
            record.setRe(cursor.getString(41));
            record.setMainDisplay(cursor.getString(42));
            record.setParentType(cursor.getString(43));
            // userId comes from column 47, the last projected column.
            record.setUserId(cursor.getString(47));
        }

        /**
         * True when any row of msgId for the user exists, whatever its status.
         */
        public static boolean exists(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = queryRows(context, uri, PROJECTION_ID, "msgId=? AND userId=?", new String[]{msgId, userId});
            try {
                return moveToFirstSafely(cursor);
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Sets revC on the user's row with msgId; true when one changed.
         */
        public static boolean updateRevC(Context context, Uri uri, String msgId, String userId, int revC) {
            ContentValues cv = new ContentValues(1);
            cv.put("revC", Integer.valueOf(revC));
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        /**
         * Changes ls from oldLs to newLs only where the row still has oldLs; true when one
         * changed.
         */
        public static boolean updateLs(Context context, Uri uri, String msgId, String userId, int oldLs, int newLs) {
            ContentValues cv = new ContentValues(1);
            cv.put("ls", Integer.valueOf(newLs));
            return updateRows(context, uri, cv, "msgId=? AND userId=? AND ls =?",
                    new String[]{msgId, userId, String.valueOf(oldLs)}) > 0;
        }

        /**
         * Always sets readed; rc is set too when readCount is non-null.
         */
        public static boolean updateReaded(Context context, Uri uri, String msgId, String userId, Integer readCount,
                int readed) {
            ContentValues cv;
            if (readCount != null) {
                cv = new ContentValues(2);
                cv.put("rc", readCount);
            } else {
                cv = new ContentValues(1);
            }
            cv.put("readed", Integer.valueOf(readed));
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        /**
         * Replaces content on the user's row with msgId; true when one changed.
         */
        public static boolean updateContent(Context context, Uri uri, String msgId, String userId, String content) {
            ContentValues cv = new ContentValues(1);
            cv.put("content", content);
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        /**
         * Sets cName and cId together in one update.
         */
        public static boolean updateCategory(Context context, Uri uri, String msgId, String userId, String cName,
                String cId) {
            ContentValues cv = new ContentValues(2);
            cv.put("cName", cName);
            cv.put("cId", cId);
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        public static ArrayList<String> findExistingRefIds(Context context, Uri uri, String[] refIds, String userId) {
            // Which of refIds exist for the user, duplicates removed; null when none.
            return queryByColumnAndUser(context, uri, REFID_COL_PROJECTION, "refId", refIds, "userId", userId);
        }

        // Sets the list status to -14 where it is currently -12 or -13.
        public static boolean updatePendingListStatus(Context context, Uri uri, String msgId, String userId) {
            ContentValues cv = new ContentValues(1);
            cv.put("ls", Integer.valueOf(-14));
            return updateRows(context, uri, cv, "msgId=? AND userId=? AND ls IN (?,?)",
                    new String[]{msgId, userId, String.valueOf(-12), String.valueOf(-13)}) > 0;
        }

        /**
         * Sets et on the user's row with msgId; true when one changed.
         */
        public static boolean updateEndTime(Context context, Uri uri, String msgId, String userId, String et) {
            ContentValues cv = new ContentValues(1);
            cv.put("et", et);
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        /**
         * Reads only mTime and type of the first matching row into a new record; its other fields
         * keep their starting values.
         */
        public static BaseRecord queryTimeAndType(Context context, Uri uri, String msgId, String userId) {
            BaseRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, new String[]{"mTime", "type"}, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new BaseRecord();
                    record.setMTime(cursor.getLong(0));
                    record.setType(cursor.getString(1));
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * Sets re on the user's row with msgId; true when one changed.
         */
        public static boolean updateRelated(Context context, Uri uri, String msgId, String userId, String re) {
            ContentValues cv = new ContentValues(1);
            cv.put("re", re);
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        /**
         * Full row through FIND_ENTITY_PROJECTION, with title from column 20 set after
         * fillFromCursor; null when absent.
         */
        public static BaseRecord queryRecord(Context context, Uri uri, String msgId, String userId) {
            BaseRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, FIND_ENTITY_PROJECTION, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                if (moveToFirstSafely(cursor)) {
                    record = new BaseRecord();
                    fillFromCursor(cursor, record);
                    record.setTitle(cursor.getString(20));
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * Reads whichever column the caller names from the user's row with msgId; null when none.
         */
        public static String queryColumn(Context context, Uri uri, String column, String msgId, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{column}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}));
        }

        public static String queryHC(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, new String[]{"hC"}, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                // Finds the hC column by name rather than by position.
                return moveToFirstSafely(cursor) ? cursor.getString(cursor.getColumnIndex("hC")) : null;
            } finally {
                closeQuietly(cursor);
            }
        }

        // Latest record of the given type sent by the user.
        public static BaseRecord queryLatestByType(Context context, Uri uri, String type, String userId) {
            // The newest row of this type sent by the user (fuId equal to userId), by cTime, with
            // title set after filling.
            Cursor cursor = null;
            BaseRecord record;
            try {
                cursor = queryRowsSorted(context, uri, FIND_ENTITY_PROJECTION, "type=? AND userId=? AND fuId=?",
                        new String[]{type, userId, userId}, "cTime DESC LIMIT 1");
                if (moveToFirstSafely(cursor)) {
                    record = new BaseRecord();
                    fillFromCursor(cursor, record);
                    record.setTitle(cursor.getString(20));
                } else {
                    record = null;
                }
            } finally {
                closeQuietly(cursor);
            }
            return record;
        }

        /**
         * ls of the user's row with msgId, or -888 when none.
         */
        public static int queryLs(Context context, Uri uri, String msgId, String userId) {
            return queryIntOrDefault(queryRows(context, uri, new String[]{"ls"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}), -888);
        }

        /**
         * Deletes the user's rows with msgId and returns the count.
         */
        public static int deleteRecord(Context context, Uri uri, String msgId, String userId) {
            return deleteRows(context, uri, "msgId=? AND userId=?", new String[]{msgId, userId});
        }

        /**
         * tName of the first matching row, or null.
         */
        public static String queryTName(Context context, Uri uri, String msgId, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{"tName"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}));
        }

        public static String queryEx(Context context, Uri uri, String msgId, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{"ex"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}));
        }

        public static String queryType(Context context, Uri uri, String msgId, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{"type"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}));
        }

        /**
         * cTime of the user's row with msgId, or -1 when none.
         */
        public static long queryCTime(Context context, Uri uri, String msgId, String userId) {
            return queryLongOrDefault(queryRows(context, uri, new String[]{"cTime"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}), -1L);
        }

        public static String queryMJson(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, new String[]{"mJson"}, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                // mJson from column 0, or null when no row matches.
                return moveToFirstSafely(cursor) ? cursor.getString(0) : null;
            } finally {
                closeQuietly(cursor);
            }
        }

        public String getIsc() {
            return isc;
        }

        public void setSmId(String smId) {
            this.smId = smId;
        }

        public String getMType() {
            return mType;
        }

        public void setSmName(String smName) {
            this.smName = smName;
        }

        public String getMJson() {
            return mJson;
        }

        public void setLv(String lv) {
            this.lv = lv;
        }

        public String getRcm() {
            return rcm;
        }

        public void setIsc(String isc) {
            this.isc = isc;
        }

        public String getNScore() {
            return nScore;
        }

        public void setMType(String mType) {
            this.mType = mType;
        }

        public int getLc() {
            return lc;
        }

        public void setMJson(String mJson) {
            this.mJson = mJson;
        }

        public int getRevC() {
            return revC;
        }

        public void setNScore(String nScore) {
            this.nScore = nScore;
        }

        public String getRe() {
            return re;
        }

        public void setHC(String hC) {
            this.hC = hC;
        }

        public void setRcm(String rcm) {
            this.rcm = rcm;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }


        public void setTopTime(String topTime) {
            this.topTime = topTime;
        }

        public void setTopType(String topType) {
            this.topType = topType;
        }

        public void setRe(String re) {
            this.re = re;
        }

        public void setMainDisplay(String mainDisplay) {
            this.mainDisplay = mainDisplay;
        }

        public void setParentType(String parentType) {
            this.parentType = parentType;
        }


        public void setLs(int ls) {
            this.ls = ls;
        }

        /**
         * Does not call super. userId goes first; strings go in when non-null and numbers when not
         * -888, except readed and isTop, which are skipped only at -1.
         */
        @Override
        public void fillValues(ContentValues cv) {
            String uid = getUserId();
            if (uid != null) {
                cv.put("userId", uid);
            }
            if (msgId != null) {
                cv.put("msgId", msgId);
            }
            if (pMsgId != null) {
                cv.put("pMsgId", pMsgId);
            }
            if (gNo != null) {
                cv.put("gNo", gNo);
            }
            if (type != null) {
                cv.put("type", type);
            }
            if (cTime != -888) {
                cv.put("cTime", cTime);
            }
            if (mTime != -888) {
                cv.put("mTime", mTime);
            }
            if (refId != null) {
                cv.put("refId", refId);
            }
            if (content != null) {
                cv.put("content", content);
            }
            if (ls != -888) {
                cv.put("ls", ls);
            }
            if (fuId != null) {
                cv.put("fuId", fuId);
            }
            if (fun != null) {
                cv.put("fun", fun);
            }
            if (fua != null) {
                cv.put("fua", fua);
            }
            if (fcId != null) {
                cv.put("fcId", fcId);
            }
            if (lc != -888) {
                cv.put("lc", lc);
            }
            if (cc != -888) {
                cv.put("cc", cc);
            }
            if (status != null) {
                cv.put("status", status);
            }
            if (ex != null) {
                cv.put("ex", ex);
            }
            if (title != null) {
                cv.put("title", title);
            }
            if (nuIds != null) {
                cv.put("nuIds", nuIds);
            }
            if (tags != null) {
                cv.put("tags", tags);
            }
            if (et != null) {
                cv.put("et", et);
            }
            if (tName != null) {
                cv.put("tName", tName);
            }
            if (shc != -888) {
                cv.put("shc", shc);
            }
            if (isP != null) {
                cv.put("isP", isP);
            }
            // readed starts at 0, so it is written unless set to -1.
            if (readed != -1) {
                cv.put("readed", readed);
            }
            if (rc != -888) {
                cv.put("rc", rc);
            }
            if (gName != null) {
                cv.put("gName", gName);
            }
            if (cId != null) {
                cv.put("cId", cId);
            }
            if (cName != null) {
                cv.put("cName", cName);
            }
            if (revC != -888) {
                cv.put("revC", revC);
            }
            if (nScore != null) {
                cv.put("nScore", nScore);
            }
            if (iss != -888) {
                cv.put("iss", iss);
            }

            if (bh!= null) {
                cv.put("bh", bh);
            }

            if (smId != null) {
                cv.put("smId", smId);
            }

            if (smName != null) {
                cv.put("smName", smName);
            }

            if (lv != null) {
                cv.put("lv", lv);
            }

            if (isc != null) {
                cv.put("isc", isc);
            }

            if (mType != null) {
                cv.put("mType", mType);
            }

            if (mJson != null) {
                cv.put("mJson", mJson);
            }

            if (cCount != -888) {
                cv.put("cCount", cCount);
            }


            if (hC!= null) {
                cv.put("hC", hC);
            }

            if (rcm!= null) {
                cv.put("rcm", rcm);
            }


            if (clientId!= null) {
                cv.put("clientId", clientId);
            }


            if (isTop!= -1) {
                cv.put("isTop", isTop);
            }

            if (topTime!= null) {
                cv.put("topTime", topTime);
            }

            if (topType!= null) {
                cv.put("topType", topType);
            }

            if (re   != null) {
                cv.put("re", re);
            }

            if (mainDisplay   != null) {
                cv.put("mainDisplay", mainDisplay);
            }
            if (parentType   != null) {
                cv.put("parentType", parentType);
            }
            if (cardType != null) {
                cv.put("cardType", cardType);
            }

            if (action  != null) {
                cv.put("action", action);
            }
            if (isInterface != null) {
                cv.put("isInterface",isInterface);
            }
        }

        public void setIsInterface(Integer isInterface) {
            this.isInterface = isInterface;
        }

        public void setLc(int lc) {
            this.lc = lc;
        }

        public void setCTime(long cTime) {
            this.cTime = cTime;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setCc(int cc) {
            this.cc = cc;
        }

        public void setMTime(long mTime) {
            this.mTime = mTime;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getPMsgId() {
            return pMsgId;
        }

        public void setShc(int shc) {
            this.shc = shc;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getGNo() {
            return gNo;
        }

        public void setReaded(int readed) {
            this.readed = readed;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getType() {
            return type;
        }

        public void setRc(int rc) {
            this.rc = rc;
        }

        public void setPMsgId(String pMsgId) {
            this.pMsgId = pMsgId;
        }

        public long getCTime() {
            return cTime;
        }

        public void setRevC(int revC) {
            this.revC = revC;
        }

        public void setGNo(String gNo) {
            this.gNo = gNo;
        }

        public long getMTime() {
            return mTime;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setIss(int iss) {
            this.iss = iss;
        }

        public String getRefId() {
            return refId;
        }

        public void setCCount(int cCount) {
            this.cCount = cCount;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public String getContent() {
            return content;
        }

        public void setIsTop(int isTop) {
            this.isTop = isTop;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFuId() {
            return fuId;
        }

        public void setFuId(String fuId) {
            this.fuId = fuId;
        }

        public String getFun() {
            return fun;
        }

        public void setFun(String fun) {
            this.fun = fun;
        }

        public String getFua() {
            return fua;
        }

        public void setFua(String fua) {
            this.fua = fua;
        }

        public String getFcId() {
            return fcId;
        }

        public void setFcId(String fcId) {
            this.fcId = fcId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getEx() {
            return ex;
        }

        public void setEx(String ex) {
            this.ex = ex;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNuIds() {
            return nuIds;
        }

        public void setNuIds(String nuIds) {
            this.nuIds = nuIds;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getEt() {
            return et;
        }

        public void setEt(String et) {
            this.et = et;
        }

        public String getTName() {
            return tName;
        }

        public void setTName(String tName) {
            this.tName = tName;
        }

        public String getIsP() {
            return isP;
        }

        public void setIsP(String isP) {
            this.isP = isP;
        }

        public int getReaded() {
            return readed;
        }

        public void setGName(String gName) {
            this.gName = gName;
        }

        public String getCId() {
            return cId;
        }

        public void setCId(String cId) {
            this.cId = cId;
        }

        public String getCName() {
            return cName;
        }

        public void setCName(String cName) {
            this.cName = cName;
        }

        public String getSmId() {
            return smId;
        }

        public void setBh(String bh) {
            this.bh = bh;
        }

        // Further lookups and fields.

        public static BaseRecord findEntity(Context context, Uri uri, String msgId, String userId) {
            return queryRecord(context, uri, msgId, userId);
        }

        /** The newest record of a message type. */
        public static BaseRecord findByFuId(Context context, Uri uri, String type, String userId) {
            return queryLatestByType(context, uri, type, userId);
        }

        public String getMessageId() {
            return msgId;
        }

        public String getParentId() {
            return pMsgId;
        }

        public String getGroupNumber() {
            return gNo;
        }

        public String getMessageType() {
            return type;
        }

        public String getSenderId() {
            return fuId;
        }

        public String getSenderName() {
            return fun;
        }

        public String getUserName() {
            return fun;
        }

        public String getAvatar() {
            return fua;
        }

        public String getExtension() {
            return ex;
        }

        public String getExtra() {
            return ex;
        }

        public String getObjectJson() {
            return mJson;
        }

        public String getNotifyUserIds() {
            return nuIds;
        }

        public String getTypeName() {
            return tName;
        }

        /** The kind of record, shown as text: its type name. */
        public String getInfoType() {
            return tName;
        }

        /** The record's extension JSON (ex). */
        public String getExtJson() {
            return ex;
        }

        public long getCreateTime() {
            return cTime;
        }

        /** The message's group; the message table keys it by the group's number (gNo). */
        public String getGroupId() {
            return gNo;
        }

        /** The message's data object as JSON (mJson). */
        public String getData() {
            return mJson;
        }

        /** The stored html content (hC) of a message; see {@link #queryHC}. */
        public static String findHC(Context context, Uri uri, String msgId, String userId) {
            return queryHC(context, uri, msgId, userId);
        }

        public String getIsPrivate() {
            return isP;
        }
    }

    /**
     * Column names shared by GroupInfo2 and ChatInfo, which read them from the enclosing class.
     */
    private static final String USER_ID = "userId";
    private static final String PROPERTY_MSG_ID = "msgId";
    private static final String PROPERTY_STATUS = "status";

    /**
     * Projection that returns each msgId once.
     */
    private static final String[] PROJECTION_MSG_ID = new String[] {"DISTINCT " + PROPERTY_MSG_ID};

    /**
     * Column-name holders. GroupInfo2 and ChatInfo each declare their own TableColumns, which
     * hides this one inside them.
     */
    private static final class TableColumns {
        private static final class DynamicMessage {
            private static final String COLUMN_PROPERTY_MSG_ID = "msgId";
        }

        private static final class PushMessage {
            private static final String COLUMN_PROPERTY_NAME = "name";

            private static final String COLUMN_PROPERTY_PERSON_ID = "personId";
            private static final String COLUMN_PROPERTY_USER_ID = "userId";

            /**
             * Built from the column names above: "personId=? AND userId=?".
             */
            private static final String SELECTION_GET_PERSON_NAME = TableColumns.PushMessage.COLUMN_PROPERTY_PERSON_ID + "=? AND " + TableColumns.PushMessage.COLUMN_PROPERTY_USER_ID + "=?";

            private static final String COLUMNS_GET_PERSON_NAME[] = {COLUMN_PROPERTY_NAME};
        }

        private static final class Message {
            private static final String COLUMN_PROPERTY_USER_ID = "userId";
        }
    }

    /**
     * Group rows of the user. Its int and long fields start at -888 except isTop, and fillValues
     * writes only the fields that were set.
     */
    public static class GroupInfo2 extends ContentQueries {
        /** The school a group belongs to: its parent (the pId column). */
        public String getSchoolId() {
            return pId;
        }

        /** The class ids a group covers, as the server keeps them in the group's extra (ex column). */
        public String getClassIds() {
            return ex;
        }

        /** The grade of a class group: its year (the year column). */
        public String getGradeId() {
            return year;
        }

        /** The id (gId) of the current user's group with the given number. */
        public static String queryGroupId(Context context, String number) {
            // Takes the user id from UserInfo.getInstance() rather than a parameter; returns the
            // gId of the first row with this number, or null.
            return readFirstString(queryRows(context, ProviderUris.Group2.uri, new String[]{TableColumns.gId},
                    TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, UserInfo.getInstance().getUserId()}));
        }

        /** 1 when members may reply to the group's messages (the isReview column). */
        public int getAllowReply() {
            // Returns the isReview field.
            return isReview;
        }

        public int getReplyPermission() {
            return isReview;
        }


        // -888 表示未设置，不写入数据库
        private String gId;
        private String number;
        private String name;
        private String py;
        private String type;
        private String desc;
        private String status;
        private int count = -888;
        private String cTime;
        private String lTime;
        private String campus;
        private String year;
        private String logo;
        private String sN;
        private String title;
        private long time = -888;
        private int sort = -888;
        private String pId;
        private String ex;
        private String identify;
        private String oType;
        private int isOpen = -888;
        private String qCode;
        private int isTop;
        private String vType;
        private int isChat = -888;
        private int isNew = -888;
        private int isReview = -888;
        private int isInvite = -888;
        private int isAddressList = -888;
        private int isAudit = -888;
        private int isOver = -888;
        private int isMN = -888;
        private String nId;
        private int elective = -888;
        private int isStuNew = -888;
        private int isWithdraw = -888;
        private int isShowApp = -888;

        public void setGId(String action) {
            this.gId = action;
        }

        public void setCount(int cardType) {
            this.count = cardType;
        }

        public void setType(String gNo) {
            this.type = gNo;
        }

        public void setDesc(String type) {
            this.desc = type;
        }

        public void setStatus(String refId) {
            this.status = refId;
        }

        public void setCTime(String content) {
            this.cTime = content;
        }

        public void setLTime(String fuId) {
            this.lTime = fuId;
        }

        public void setCampus(String fun) {
            this.campus = fun;
        }

        public void setYear(String fua) {
            this.year = fua;
        }

        public void setSN(String refId) {
            this.sN = refId;
        }

        public void setSort(int readed) {
            this.sort = readed;
        }

        public void setTitle(String ex) {
            this.title = ex;
        }

        public void setPId(String title) {
            this.pId = title;
        }

        public void setEx(String nuIds) {
            this.ex = nuIds;
        }


        public void setIdentify(String tags) {
            this.identify = tags;
        }

        public void setOType(String et) {
            this.oType = et;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public void setQCode(String tName) {
            this.qCode = tName;
        }

        public void setIsTop(int isTop) {
            this.isTop = isTop;
        }

        public void setVType(String vType) {
            this.vType = vType;
        }

        public void setIsChat(int isChat) {
            this.isChat = isChat;
        }

        // 是否是新的
        public int getIsNew() {
            return isNew;
        }

        public void setIsNew(int isNew) {
            this.isNew = isNew;
        }

        public int getIsReview() {
            return isReview;
        }

        public void setIsReview(int isTop) {
            this.isReview = isTop;
        }

        public int getIsInvite() {
            return isInvite;
        }

        public void setIsInvite(int isInvite) {
            this.isInvite = isInvite;
        }

        public int getIsAddressList() {
            return isAddressList;
        }

        public void setIsAddressList(int recommend) {
            this.isAddressList = recommend;
        }

        public int getIsAudit() {
            return isAudit;
        }

        public void setIsAudit(int scoreType) {
            this.isAudit = scoreType;
        }

        public int getIsOver() {
            return isOver;
        }

        public void setIsOver(int isOver) {
            this.isOver = isOver;
        }

        public int getIsMN() {
            return isMN;
        }

        public void setIsMN(int isMN) {
            this.isMN = isMN;
        }

        public void setNId(String nId) {
            this.nId = nId;
        }

        public void setElective(int elective) {
            this.elective = elective;
        }

        public void setIsStuNew(int isStuNew) {
            this.isStuNew = isStuNew;
        }

        public void setIsWithdraw(int isWithdraw) {
            this.isWithdraw = isWithdraw;
        }

        public void setIsShowApp(int isShowApp) {
            this.isShowApp = isShowApp;
        }

        public int getIsShowApp() {
            return isShowApp;
        }

        public int getIsStuNew() {
            return isStuNew;
        }

        public String getGId() {
            return gId;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getPy() {
            return py;
        }

        public String getGroupType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public String getGroupStatus() {
            return status;
        }

        public String getCampus() {
            return campus;
        }

        public String getYear() {
            return year;
        }

        public String getLogo() {
            return logo;
        }

        public String getSN() {
            return sN;
        }

        public String getLTime() {
            return lTime;
        }

        public long getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getPId() {
            return pId;
        }

        /** The same as getPId, under the name that callers outside the app use. */
        public String getTags() {
            return pId;
        }

        public String getExtra() {
            return ex;
        }

        public String getIdentify() {
            return identify;
        }

        public String getOType() {
            return oType;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public String getQCode() {
            return qCode;
        }

        public String getVType() {
            return vType;
        }

        public int getIsChat() {
            return isChat;
        }

        /**
         * Writes only the fields that were set. A null String or an int/long still equal to -888
         * leaves its column out, so an update with these values does not overwrite that column.
         * isTop starts at 0, not -888, so isTop is always written: as 0 unless a value was set.
         */
        @Override
        public void fillValues(ContentValues values) {
            final String userId = getUserId();
            if (userId != null) {
                values.put(USER_ID, userId);
            }

            if (gId!= null) {
                values.put(TableColumns.gId, gId);
            }
            if (number!= null) {
                values.put(TableColumns.number, number);
            }
            if (name!= null) {
                values.put(TableColumns.name, name);
            }
            if (py!= null) {
                values.put(TableColumns.py, py);
            }
            if (type!= null) {
                values.put(TableColumns.type, type);
            }
            if (desc!= null) {
                values.put(TableColumns.desc, desc);
            }
            if (status!= null) {
                values.put(TableColumns.status, status);
            }
            if (count!= -888) {
                values.put(TableColumns.count, count);
            }
            if (cTime!= null) {
                values.put(TableColumns.cTime, cTime);
            }
            if (lTime!= null) {
                values.put(TableColumns.lTime, lTime);
            }
            if (campus!= null) {
                values.put(TableColumns.campus, campus);
            }
            if (year!= null) {
                values.put(TableColumns.year, year);
            }
            if (logo!= null) {
                values.put(TableColumns.logo, logo);
            }
            if (sN!= null) {
                values.put(TableColumns.sN, sN);
            }
            if (title!= null) {
                values.put(TableColumns.title, title);
            }
            if (time!= -888) {
                values.put(TableColumns.time, time);
            }
            if (sort!= -888) {
                values.put(TableColumns.sort, sort);
            }
            if (pId!= null) {
                values.put(TableColumns.pId, pId);
            }
            if (ex!= null) {
                values.put(TableColumns.ex, ex);
            }
            if (identify!= null) {
                values.put(TableColumns.identify, identify);
            }
            if (oType!= null) {
                values.put(TableColumns.oType, oType);
            }
            if (isOpen!= -888) {
                values.put(TableColumns.isOpen, isOpen);
            }
            if (qCode!= null) {
                values.put(TableColumns.qCode, qCode);
            }
            if (isTop!= -888) {
                values.put(TableColumns.isTop, isTop);
            }
            if (vType!= null) {
                values.put(TableColumns.vType, vType);
            }
            if (isChat!= -888) {
                values.put(TableColumns.isChat, isChat);
            }
            if (isNew!= -888) {
                values.put(TableColumns.isNew, isNew);
            }
            if (isReview!= -888) {
                values.put(TableColumns.isReview, isReview);
            }
            if (isInvite!= -888) {
                values.put(TableColumns.isInvite, isInvite);
            }
            if (isAddressList!= -888) {
                values.put(TableColumns.isAddressList, isAddressList);
            }
            if (isAudit!= -888) {
                values.put(TableColumns.isAudit, isAudit);
            }
            if (isOver!= -888) {
                values.put(TableColumns.isOver, isOver);
            }
            if (isMN!= -888) {
                values.put(TableColumns.isMN, isMN);
            }
            if (nId!= null) {
                values.put(TableColumns.nId, nId);
            }
            if (elective!= -888) {
                values.put(TableColumns.elective, elective);
            }
            if (isStuNew!= -888) {
                values.put(TableColumns.isStuNew, isStuNew);
            }
            if (isWithdraw!= -888) {
                values.put(TableColumns.isWithdraw, isWithdraw);
            }
            if (isShowApp!= -888) {
                values.put(TableColumns.isShowApp, isShowApp);
            }
        }

        /**
         * Column names for this class; isStuNew, isWithdraw and isShowApp use underscored names.
         */
        private static final class TableColumns {
            private static final String gId = "gId";
            private static final String number = "number";
            private static final String name = "name";
            private static final String py = "py";
            private static final String type = "type";
            private static final String desc = "desc";
            private static final String status = "status";
            private static final String count = "count";
            private static final String cTime = "cTime";
            private static final String lTime = "lTime";
            private static final String campus = "campus";
            private static final String year = "year";
            private static final String logo = "logo";
            private static final String sN = "sN";
            private static final String title = "title";
            private static final String time = "time";
            private static final String sort = "sort";
            private static final String pId = "pId";
            private static final String ex = "ex";
            private static final String identify = "identify";
            private static final String oType = "oType";
            private static final String isOpen = "isOpen";
            private static final String qCode = "qCode";
            private static final String isTop = "isTop";
            private static final String vType = "vType";
            private static final String isChat = "isChat";
            private static final String isNew = "isNew";
            private static final String isReview = "isReview";
            private static final String isInvite = "isInvite";
            private static final String isAddressList = "isAddressList";
            private static final String isAudit = "isAudit";
            private static final String isOver = "isOver";
            private static final String isMN = "isMN";
            private static final String nId = "nId";
            private static final String elective = "elective";
            private static final String isStuNew = "is_stu_new";
            private static final String isWithdraw = "is_withdraw";
            private static final String isShowApp = "is_show_app";
        }
        /**
         * Order read by fillFromCursor; it differs from TableColumns: count sits at 5 before desc
         * at 6, vType at 22 before isTop at 23.
         */
        private static final String[] columns = {
                TableColumns.gId,
                TableColumns.number,
                TableColumns.name,
                TableColumns.py,
                TableColumns.type,
                TableColumns.count,
                TableColumns.desc,
                TableColumns.status,
                TableColumns.cTime,
                TableColumns.lTime,
                TableColumns.campus,
                TableColumns.year,
                TableColumns.logo,
                TableColumns.sN,
                TableColumns.title,
                TableColumns.sort,
                TableColumns.pId,
                TableColumns.ex,
                TableColumns.identify,
                TableColumns.oType,
                TableColumns.isOpen,
                TableColumns.qCode,
                TableColumns.vType,
                TableColumns.isTop,
                TableColumns.isChat,
                TableColumns.isNew,
                TableColumns.isReview,
                TableColumns.isInvite,
                TableColumns.isAddressList,
                TableColumns.isAudit,
                TableColumns.isOver,
                TableColumns.isMN,
                TableColumns.nId,
                TableColumns.isStuNew,
                TableColumns.isWithdraw,
                TableColumns.isShowApp
        };
        private static final String[] PROJECTION_GID = {TableColumns.gId};
        private static final String[] PROJECTION_NUMBER = {TableColumns.number};

        /**
         * Row whose gId equals action for the user, or null.
         */
        public static GroupInfo2 exists(Context c, Uri uri, String action,
                                                 String userId) {
            GroupInfo2 entity = null;
            // Arguments follow the placeholders: action for gId, then userId.
            final Cursor cursor = queryRows(c, uri, columns, TableColumns.gId + "=? AND " + USER_ID + "=?", new String[]{action, userId});
            if (moveToFirstSafely(cursor)) {
                entity = new GroupInfo2();
                fillFromCursor(cursor, entity);
            }

            closeQuietly(cursor);

            return entity;
        }

        /**
         * Only reads: the row whose pId is cardType and whose type is msgId, for the user; null
         * when none.
         */
        public static GroupInfo2 updateContent(Context c, Uri uri, String cardType,
                                                        String userId, String msgId) {
            GroupInfo2 entity = null;
            final Cursor cursor = queryRows(c, uri, columns, TableColumns.pId + "=? AND " + USER_ID + "=? AND " + TableColumns.type + "=?", new String[]{cardType, userId, msgId});
            if (moveToFirstSafely(cursor)) {
                entity = new GroupInfo2();
                fillFromCursor(cursor, entity);
            }

            closeQuietly(cursor);

            return entity;
        }

        /**
         * Positions follow columns; time is not projected and stays -888.
         */
        private static void fillFromCursor(Cursor cursor, GroupInfo2 entity) {
            entity.setGId(cursor.getString(0));
            entity.setNumber(cursor.getString(1));
            entity.setName(cursor.getString(2));
            entity.setPy(cursor.getString(3));
            entity.setType(cursor.getString(4));
            entity.setCount(cursor.getInt(5));
            entity.setDesc(cursor.getString(6));
            entity.setStatus(cursor.getString(7));
            entity.setCTime(cursor.getString(8));
            entity.setLTime(cursor.getString(9));
            entity.setCampus(cursor.getString(10));
            entity.setYear(cursor.getString(11));
            entity.setLogo(cursor.getString(12));
            entity.setSN(cursor.getString(13));
            entity.setTitle(cursor.getString(14));
            entity.setSort(cursor.getInt(15));
            entity.setPId(cursor.getString(16));
            entity.setEx(cursor.getString(17));
            entity.setIdentify(cursor.getString(18));
            entity.setOType(cursor.getString(19));
            entity.setIsOpen(cursor.getInt(20));
            entity.setQCode(cursor.getString(21));
            entity.setVType(cursor.getString(22));
            entity.setIsTop(cursor.getInt(23));
            // isNew comes from 25 and isChat from 24; they go to different fields, so the order of
            // these calls changes nothing.
            entity.setIsNew(cursor.getInt(25));
            entity.setIsChat(cursor.getInt(24));
            entity.setIsReview(cursor.getInt(26));
            entity.setIsInvite(cursor.getInt(27));
            entity.setIsAddressList(cursor.getInt(28));
            entity.setIsAudit(cursor.getInt(29));
            entity.setIsOver(cursor.getInt(30));
            entity.setIsMN(cursor.getInt(31));
            entity.setNId(cursor.getString(32));
            entity.setIsStuNew(cursor.getInt(33));
            entity.setIsWithdraw(cursor.getInt(34));
            entity.setIsShowApp(cursor.getInt(35));
        }

        /**
         * Only reads: the row whose number equals msgId for the user, or null.
         */
        public static GroupInfo2 updateLsToCanceled(Context c, Uri uri, String msgId,
                                                         String userId) {
            GroupInfo2 entity = null;
            final Cursor cursor = queryRows(c, uri, columns, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{msgId, userId});
            if (moveToFirstSafely(cursor)) {
                entity = new GroupInfo2();
                fillFromCursor(cursor, entity);
            }

            closeQuietly(cursor);

            return entity;
        }

        /**
         * Numbers of the user's live groups whose isChat is 0; duplicates kept, null when none.
         */
        public static ArrayList<String> queryNumbersNotChat(Context context, String userId) {
            final Cursor cursor = queryRows(context, ProviderUris.Group2.uri, PROJECTION_NUMBER, USER_ID + "=? AND " + TableColumns.status + " NOT IN ('d')" + " AND " + TableColumns.isChat+ "=?", new String[]{userId, String.valueOf(0) });
            return readAllStrings(cursor);
        }

        /**
         * Takes the user id from UserInfo.getInstance(); returns the pId of the first row with
         * this number, or null.
         */
        public static String queryPIdByNumber(Context context, String number) {
            return readFirstString(queryRows(context, ProviderUris.Group2.uri, new String[]{TableColumns.pId}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, UserInfo.getInstance().getUserId()}));
        }

        /**
         * Rows of the user whose number is among numbers; null for null or empty numbers and when
         * none match. The list is not batched, so every number goes into one query.
         */
        public static ArrayList<GroupInfo2> queryByNumbers(Context context, Uri uri, String userId,
                                                            ArrayList<String> numbers) {
            ArrayList<GroupInfo2> result = null;
            Cursor cursor = null;
            if (numbers != null && !numbers.isEmpty()) {
                final int count = numbers.size();
                String[] selectionArgs = new String[count + 1];

                selectionArgs[0] = userId;
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append(USER_ID + "=?");
                selectionBuilder.append(" AND ");
                selectionBuilder.append(TableColumns.number);
                // Example: numbers ["1","2"] give "userId=? AND number IN (?,?)" with arguments
                // {userId,"1","2"}.
                appendInClause(count, selectionBuilder);

                final String[] array = numbers.toArray(new String[count]);
                System.arraycopy(array, 0, selectionArgs, 1, count);

                try {
                    cursor = queryRows(context, uri, columns, selectionBuilder.toString(), selectionArgs);
                    final int cursorCount = countRows(cursor);
                    if (cursorCount > 0) {
                        result = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            GroupInfo2 entity = new GroupInfo2();
                            fillFromCursor(cursor, entity);
                            result.add(entity);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        closeQuietly(cursor);
                    }
                }
            }
            return result;
        }

        /**
         * Returns every group row of this user, or null when there are none.
         */
        public static ArrayList<GroupInfo2> queryAll(Context context, Uri uri, String userId) {
            ArrayList<GroupInfo2> result = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, columns, USER_ID + "=?", new String[]{userId});
                // countRows returns 0 for a null cursor, so the loop only runs on real rows.
                if (countRows(cursor) > 0) {
                    result = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        GroupInfo2 entity = new GroupInfo2();
                        fillFromCursor(cursor, entity);
                        result.add(entity);
                    }
                }
            } finally {
                if (cursor != null) {
                    closeQuietly(cursor);
                }
            }
            return result;
        }

        /**
         * Rows of the user whose type is "5"; null when none.
         */
        public static ArrayList<GroupInfo2> queryType5List(Context context, Uri uri, String userId) {
            ArrayList<GroupInfo2> result = null;
            Cursor cursor = null;
                try {
                    cursor = queryRows(context, uri, columns, TableColumns.type + "=? AND " + USER_ID + "=?", new String[]{"5",userId});
                    final int cursorCount = countRows(cursor);
                    if (cursorCount > 0) {
                        result = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            GroupInfo2 entity = new GroupInfo2();
                            fillFromCursor(cursor, entity);
                            result.add(entity);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        closeQuietly(cursor);
                    }
                }
            return result;
        }

        /**
         * First row of the user with type "5" and pId equal to uuid, or null.
         */
        public static GroupInfo2 findTimeAndType(Context c,Uri uri, String userId, String uuid) {
            GroupInfo2 entity = null;
            Cursor cursor =null;
                try {
                    cursor = queryRows(c, uri , columns, TableColumns.type + "=? AND " + USER_ID + "=? AND " + TableColumns.pId + "=?", new String[]{"5",userId, uuid });
                    if(cursor.moveToFirst()){
                        entity = new GroupInfo2();
                        fillFromCursor(cursor, entity);
                    }
                } finally {
                    if (cursor != null) {
                        closeQuietly(cursor);
                    }
                }
            return entity;
        }

        /**
         * type of the first row with this number for the user, or null.
         */
        public static String findType(Context context, Uri uri, String number, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{TableColumns.type}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        /**
         * Returns the name column of the first matching row.
         */
        public static String findHC(Context context, Uri uri, String number, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{TableColumns.name}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        /**
         * Returns the pId column of the first matching row.
         */
        public static String findByFuId(Context context, Uri uri, String number, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{TableColumns.pId}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        /**
         * True when the count of rows with this number for the user is 1 or more.
         */
        public static boolean findLs(Context context, Uri uri, String number, String userId) {
            return hasRows(queryRows(context, uri, PROJECTION_COUNT, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] selectArgs, String userId) {
            // Which of selectArgs exist as gId for the user, duplicates removed; null when none.
            return queryByColumnAndUser(context, uri, PROJECTION_GID, TableColumns.gId, selectArgs, USER_ID, userId);
        }

        // The lookups by number are updateLsToCanceled, the lookup of a type under a parent is
        // updateContent; the getters give the group's id (getGId), number (getNumber), name
        // (getName), type (getType) and parent number (getPId).

        public String getType() {
            return type;
        }

        /** The row with this number for the user, or null. */
        public static GroupInfo2 findEntity(Context c, Uri uri, String number, String userId) {
            // Delegates to updateLsToCanceled, the lookup by number.
            return updateLsToCanceled(c, uri, number, userId);
        }

        /** The isMN (manager) flag of the group with this number, as text ("1" = manager). */
        public static String queryManageFlag(Context context, Uri uri, String number, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{TableColumns.isMN}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        public void setGroupId(String groupId) {
            this.gId = groupId;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPy(String py) {
            this.py = py;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getGroupId() {
            return gId;
        }

        public String getGroupNumber() {
            return number;
        }

        public String getGroupName() {
            return name;
        }

        public String getDisplayName() {
            return name;
        }

        public String getAvatar() {
            return logo;
        }

        public String getDescription() {
            return desc;
        }

        public String getInfo() {
            return desc;
        }

        public String getAuthStatus() {
            return identify;
        }

        public String getCampusName() {
            return campus;
        }

        public String getParentName() {
            return nId;
        }

        public String getParentId() {
            return pId;
        }

        public String getEduDate() {
            return year;
        }

        public String getCourseTitle() {
            return title;
        }

        public String getSubType() {
            return oType;
        }

        public Long getOpenStatus() {
            // isOpen as a boxed long, null while it is -888.
            return isOpen == -888 ? null : Long.valueOf(isOpen);
        }

        public String getQrCode() {
            return qCode;
        }

        public String getQrCodeUrl() {
            return qCode;
        }

        public int getIsWithdraw() {
            return isWithdraw;
        }

        public int isChat() {
            return isChat;
        }

    }

    /**
     * User profile rows at ProviderUris.User2, one per userId. accountType starts at -888, llTime
     * at 0.
     */
    public static class ChatInfo extends ContentQueries {
        private String type;
        private String name;
        private String mobile;
        private String phone;
        private String email;
        private String qq;
        private String avatar;
        private String status;
        private int accountType = -888;
        private String sId;
        /**
         * Written only when positive, so 0 leaves the column out.
         */
        private long llTime;

        /**
         * avatar of the first row for userId, or null.
         */
        public static String queryAvatar(Context context, String userId) {
            return readFirstString(queryRows(context, contentUri, TableColumns.User2.COLUMNS_SINGLE_AVATAR, TableColumns.User2.SELECTION_SINGLE, new String[]{userId}));
        }

        /**
         * type of the first row for userId, or null.
         */
        public static String queryType(Context context, String userId) {
            return readFirstString(queryRows(context, contentUri, TableColumns.User2.COLUMNS_SINGLE_TYPE, TableColumns.User2.SELECTION_SINGLE, new String[]{userId}));
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public void setLlTime(long llTime) {
            this.llTime = llTime;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getType() {
            return type;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Does not call super. Strings go in when non-null, accountType when not -888, llTime when
         * above 0.
         */
        @Override
        public void fillValues(ContentValues values) {

            final String userId = getUserId();
            if (userId != null) {
                values.put(USER_ID, userId);
            }
            if (name != null) {
                values.put(TableColumns.User2.name, name);
            }
            if (mobile != null) {
                values.put(TableColumns.User2.mobile, mobile);
            }
            if (phone != null) {
                values.put(TableColumns.User2.phone, phone);
            }
            if (email != null) {
                values.put(TableColumns.User2.email, email);
            }
            if (avatar != null) {
                values.put(TableColumns.User2.avatar, avatar);
            }
            if (status != null) {
                values.put(TableColumns.User2.status, status);
            }
            if (accountType != -888) {
                values.put(TableColumns.User2.accountType, accountType);
            }
            if (type != null) {
                values.put(TableColumns.User2.type, type);
            }
            if (qq != null) {
                values.put(TableColumns.User2.qq, qq);
            }
            if (sId != null) {
                values.put(TableColumns.User2.sId, sId);
            }
            if (llTime > 0) {
                values.put(TableColumns.User2.llTime, llTime);
            }
        }

        public void setSId(String sId) {
            this.sId = sId;
        }

        private static final class TableColumns {
            private static final class User2 {
                private static final String type = "type";
                private static final String name = "name";
                private static final String mobile = "mobile";
                private static final String phone = "phone";
                private static final String email = "email";
                private static final String avatar = "avatar";
                private static final String status = "status";
                private static final String accountType = "accountType";
                private static final String qq = "qq";
                private static final String sId = "sId";
                private static final String llTime = "llTime";
                private static final String SELECTION_SINGLE = USER_ID + "=?";
                private static final String COLUMNS_SINGLE_AVATAR[] = {avatar};
                private static final String COLUMNS_SINGLE_TYPE[] = {type};
                /**
                 * fillFromCursor reads positions 0 to 9 in this order; llTime is not projected.
                 */
                private static final String COLUMNS_All[] = {
                        type,
                        name,
                        mobile,
                        phone,
                        email,
                        qq,
                        avatar,
                        status,
                        accountType,
                        sId
                };
            }
        }

        private static final Uri contentUri = ProviderUris.User2.uri;

        /**
         * Null or empty userId returns null without a query; otherwise the first row for userId,
         * or null.
         */
        public static ChatInfo queryByUserId(Context context, String userId) {
            ChatInfo entity = null;
            if (!StringUtils.isEmpty(userId)) {
                final Cursor cursor = queryRows(context, contentUri, TableColumns.User2.COLUMNS_All, TableColumns.User2.SELECTION_SINGLE, new String[]{userId});
                if (moveToFirstSafely(cursor)) {
                    entity = new ChatInfo();
                    fillFromCursor(cursor, entity);
                }

                closeQuietly(cursor);
            }

            return entity;
        }

        /**
         * Indexes follow COLUMNS_All. Examples: 0 is type (setType), 5 is qq (setQq), 6 is
         * avatar (setAvatar) and 9 is sId (setSId). llTime is not in the projection, so it stays 0
         * and fillValues skips it.
         */
        private static void fillFromCursor(Cursor cursor, ChatInfo entity) {
            entity.setType(cursor.getString(0));
            entity.setName(cursor.getString(1));
            entity.setMobile(cursor.getString(2));
            entity.setPhone(cursor.getString(3));
            entity.setEmail(cursor.getString(4));
            entity.setQq(cursor.getString(5));
            entity.setAvatar(cursor.getString(6));
            entity.setStatus(cursor.getString(7));
            entity.setAccountType(cursor.getInt(8));
            entity.setSId(cursor.getString(9));
        }
    }

    /**
     * Stored accounts at ProviderUris.Label. autoLogin and lastLoginTime start at 0.
     */
    public static class LoginAccount extends ContentQueries {
        private String accountName;
        private String password;
        private String token;
        private int autoLogin;
        private long lastLoginTime;
        private String csv;
        private String fsv;
        private String bsv;
        private String sId;
        private String pasv;
        private String color;
        private String fColor;
        private String pColor;
        private String tColor;

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setAutoLogin(int autoLogin) {
            this.autoLogin = autoLogin;
        }

        public void setLastLoginTime(long lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getToken() {
            return token;
        }

        public void setCsv(String ccv) {
            this.csv = ccv;
        }

        public void setFsv(String fsv) {
            this.fsv = fsv;
        }

        public String getBsv() {
            return bsv;
        }

        public void setBsv(String bsv) {
            this.bsv = bsv;
        }

        /**
         * Puts every one of the fifteen columns, nulls included, so an update with a partly filled
         * object sets the unfilled columns to NULL.
         */
        @Override
        public void fillValues(ContentValues values) {
            values.put(TableColumns.Label.COLUMN_PROPERTY_ACCOUNT_NAME, accountName);
            values.put(TableColumns.Label.COLUMN_PROPERTY_PASSWORD, password);
            values.put(TableColumns.Label.COLUMN_PROPERTY_TOKEN, token);
            values.put(TableColumns.Label.COLUMN_PROPERTY_AUTO_LOGIN, autoLogin);
            values.put(TableColumns.Label.COLUMN_PROPERTY_LAST_LOGIN_TIME, lastLoginTime);
            values.put(TableColumns.Label.COLUMN_PROPERTY_USER_ID, getUserId());
            values.put(TableColumns.Label.COLUMN_PROPERTY_CSV, csv);
            values.put(TableColumns.Label.COLUMN_PROPERTY_FSV, fsv);
            values.put(TableColumns.Label.COLUMN_PROPERTY_SID, sId);
            values.put(TableColumns.Label.COLUMN_PROPERTY_BSV, bsv);
            values.put(TableColumns.Label.COLUMN_PROPERTY_PASV, pasv);
            values.put(TableColumns.Label.COLUMN_PROPERTY_COLOR, color);
            values.put(TableColumns.Label.COLUMN_PROPERTY_FCOLOR, fColor);
            values.put(TableColumns.Label.COLUMN_PROPERTY_PCOLOR, pColor);
            values.put(TableColumns.Label.COLUMN_PROPERTY_TCOLOR, tColor);
        }

        public void setSId(String name) {
            this.sId = name;
        }

        public String getCsv() {
            return csv;
        }

        public String getFsv() {
            return fsv;
        }

        public String getPasv() {
            return pasv;
        }

        public String getColor() {
            return color;
        }

        public void setPasv(String name) {
            this.pasv = name;
        }

        public String getFColor() {
            return fColor;
        }

        public String getPColor() {
            return pColor;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getTColor() {
            return tColor;
        }

        public void setFColor(String name) {
            this.fColor = name;
        }

        public void setPColor(String name) {
            this.pColor = name;
        }

        public void setTColor(String name) {
            this.tColor = name;
        }

        private static final class TableColumns {
            private static final class Label {
                private static final String COLUMN_PROPERTY_ACCOUNT_NAME = "accountName";
                private static final String COLUMN_PROPERTY_PASSWORD = "password";
                private static final String COLUMN_PROPERTY_TOKEN = "token";
                private static final String COLUMN_PROPERTY_AUTO_LOGIN = "autoLogin";
                private static final String COLUMN_PROPERTY_USER_ID = "userId";
                private static final String COLUMN_PROPERTY_LAST_LOGIN_TIME = "lastLoginTime";
                private static final String COLUMN_PROPERTY_CSV = "csv";
                private static final String COLUMN_PROPERTY_FSV = "fsv";
                private static final String COLUMN_PROPERTY_BSV = "bsv";
                private static final String COLUMN_PROPERTY_PASV = "pasv";
                private static final String COLUMN_PROPERTY_COLOR = "color";
                private static final String COLUMN_PROPERTY_FCOLOR = "fColor";
                private static final String COLUMN_PROPERTY_PCOLOR = "pColor";

                private static final String COLUMN_PROPERTY_SID = "sId";
                private static final String COLUMN_PROPERTY_TCOLOR = "tColor";
                /**
                 * fillFromCursor reads positions 0 to 14; index 4 is userId.
                 */
                private static final String COLUMNS_ALL_LOGIN_ACCOUNT[] = {
                        COLUMN_PROPERTY_ACCOUNT_NAME,
                        COLUMN_PROPERTY_PASSWORD,
                        COLUMN_PROPERTY_TOKEN,
                        COLUMN_PROPERTY_AUTO_LOGIN,
                        COLUMN_PROPERTY_USER_ID,
                        COLUMN_PROPERTY_LAST_LOGIN_TIME,
                        COLUMN_PROPERTY_CSV,
                        COLUMN_PROPERTY_FSV,
                        COLUMN_PROPERTY_BSV,
                        COLUMN_PROPERTY_SID,
                        COLUMN_PROPERTY_PASV,
                        COLUMN_PROPERTY_COLOR,
                        COLUMN_PROPERTY_FCOLOR,
                        COLUMN_PROPERTY_PCOLOR,
                        COLUMN_PROPERTY_TCOLOR
                };
                /**
                 * Selection for one autoLogin value bound as text.
                 */
                private static final String SELECTION_AUTO_LOGIN = COLUMN_PROPERTY_AUTO_LOGIN + "=?";
            }
        }

        private static final Uri accountUri = ProviderUris.Label.uri;

        /**
         * First account whose autoLogin equals the given value, or null; fromCursor closes the
         * cursor.
         */
        private static LoginAccount queryByAutoLogin(Context context, int autoLogin) {
            Cursor cursor = queryRows(context, accountUri, TableColumns.Label.COLUMNS_ALL_LOGIN_ACCOUNT, TableColumns.Label.SELECTION_AUTO_LOGIN, new String[]{String.valueOf(autoLogin)});
            return fromCursor(cursor);
        }

        /**
         * Indexes follow COLUMNS_ALL_LOGIN_ACCOUNT. Index 4 is userId, 8 is bsv (setBsv) and 9 is
         * sId (setSId). Reading 9 before 8 is harmless because the two setters write different
         * fields.
         */
        private static void fillFromCursor(Cursor cursor, LoginAccount entity) {
            entity.setAccountName(cursor.getString(0));
            entity.setPassword(cursor.getString(1));
            entity.setToken(cursor.getString(2));
            entity.setAutoLogin(cursor.getInt(3));
            entity.setUserId(cursor.getString(4));
            entity.setLastLoginTime(cursor.getLong(5));
            entity.setCsv(cursor.getString(6));
            entity.setFsv(cursor.getString(7));
            entity.setSId(cursor.getString(9));
            entity.setBsv(cursor.getString(8));
            entity.setPasv(cursor.getString(10));
            entity.setColor(cursor.getString(11));
            entity.setFColor(cursor.getString(12));
            entity.setPColor(cursor.getString(13));
            entity.setTColor(cursor.getString(14));
        }

        public static boolean hasAutoLoginAccount(Context context) {
            // Counts rows with autoLogin 2; the value is part of the SQL text, and args is null
            // since there are no placeholders.
            Cursor cursor = queryRows(context, accountUri, PROJECTION_COUNT, TableColumns.Label.COLUMN_PROPERTY_AUTO_LOGIN + "=2", null);
            return hasRows(cursor);
        }

        public static LoginAccount queryAutoLoginAccount(Context context) {
            // Reads the first row with autoLogin 2, the same value hasAutoLoginAccount counts.
            return queryByAutoLogin(context, 2);
        }

        /**
         * Fills an account from the first row when there is one, then closes the cursor.
         */
        private static LoginAccount fromCursor(Cursor cursor) {
            LoginAccount account = null;
            if (moveToFirstSafely(cursor)) {
                account = new LoginAccount();
                fillFromCursor(cursor, account);
            }

            closeQuietly(cursor);
            return account;
        }
    }

    /**
     * Member rows at ProviderUris.GroupRecord keyed by group number and person id. age, sex,
     * isStay, healthStatus, wh, shS and openAccount start at 0, so fillValues writes 0 unless set
     * to -888.
     */
    public static class GroupMember extends ContentQueries {
        /** The tags of a member of a group, null when the member is not stored. */
        public static String getTag(Context context, String groupNumber, String parentId, String userId) {
            // Uses queryMember's newest live row and returns its headTeacher (the iHteacher
            // column).
            GroupMember member = queryMember(context, groupNumber, parentId, userId);
            return member == null ? null : member.getHeadTeacher();
        }


        private static final Uri CONTENT_URI = ProviderUris.GroupRecord.uri;

        /**
         * Twenty-seven columns read by position 0 to 25, plus openAccount, which fillFromCursor
         * finds by name.
         */
        private static final String[] MEMBER_PROJECTION = {"rId", "pId", "gNo", "name", "avatar", "type", "status", "cTime", "lTime",
                "userType", "birth", "parentId", "mobile", "studentNo", "age", "sex", "isStay", "idCard", "job", "heH",
                "wh", "shS", "cJson", "iHteacher", "uJson", "qrcode", "openAccount"};

        private static final String[] PROJECTION_RECORD_ID = {"rId"};

        private static final String[] PROJECTION_GROUP_NUMBER = {"gNo"};

        /**
         * type of the newest live row by lTime matching group, pId (the msgId argument) and user;
         * null when none.
         */
        public static String queryType(Context context, String groupNumber, String msgId, String userId) {
            Cursor cursor = queryRowsSorted(context, CONTENT_URI, new String[]{"type"}, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, msgId, userId}, "lTime DESC LIMIT 1");
            return readFirstString(cursor);
        }

        /**
         * Live members of the group for the user, ordered by rId as a number; null when none.
         */
        public static ArrayList<GroupMember> queryByGroupAndUser(Context context, String groupNum, String userId) {
            Cursor cursor = null;
            try {
                // The cast sorts rId as integers, so "10" comes after "9".
                cursor = queryRowsSorted(context, CONTENT_URI, MEMBER_PROJECTION, "gNo=? AND userId=? AND status NOT IN ('d')", new String[]{groupNum, userId}, "CAST(rId AS INTEGER) ASC");

                ArrayList<GroupMember> groupMembers = null;
                if (countRows(cursor) > 0) {
                    groupMembers = new ArrayList<GroupMember>();
                    while (cursor.moveToNext()) {
                        GroupMember member = new GroupMember();
                        fillFromCursor(cursor, member);
                        groupMembers.add(member);
                    }
                }
                return groupMembers;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Live members with this parentId and userType in the group, rId order; null when none.
         */
        public static ArrayList<GroupMember> queryByParentAndType(Context context, String groupNum, String userId, String userType, String parentId) {
            Cursor cursor = null;
            try {
                // Arguments follow the placeholders: parentId, userType, groupNum, userId.
                cursor = queryRowsSorted(context, CONTENT_URI, MEMBER_PROJECTION, "parentId=? AND userType=? AND gNo=? AND userId=? AND status NOT IN ('d')", new String[]{parentId, userType, groupNum, userId}, "CAST(rId AS INTEGER) ASC");

                ArrayList<GroupMember> groupMembers = null;
                if (countRows(cursor) > 0){
                    groupMembers = new ArrayList<GroupMember>();
                    while (cursor.moveToNext()) {
                        GroupMember member = new GroupMember();
                        fillFromCursor(cursor, member);
                        groupMembers.add(member);
                    }
                }
                return groupMembers;
            } finally {
                closeQuietly(cursor);
            }

        }

        // 移除已有本人 type=1 记录的组号
        public static ArrayList<String> filterNewGroupNumbers(Context context, String userId, ArrayList<String> groups) {
            // Returns the same list object it is given, with stored numbers removed in place.
            if (groups == null || groups.isEmpty()) {
                return groups;
            }

            StringBuilder columnsOr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            columnsOr.append("type=?");
            params.add("1");
            columnsOr.append(" AND pId=?");
            params.add(userId);
            columnsOr.append(" AND userId=?");
            params.add(userId);
            columnsOr.append(" AND status NOT IN ('d')");
            columnsOr.append(" AND gNo");
            // One placeholder per group number; the numbers are the last arguments.
            appendInClause(groups.size(), columnsOr);
            params.addAll(groups);

            // 结果集只需要一列
            String[] projection = {"gNo"};
            Cursor cursor = queryRows(context, CONTENT_URI, projection, columnsOr.toString(), params.toArray(new String[params.size()]));
            List<String> strings = readAllStrings(cursor);
            if (strings != null && !strings.isEmpty()){
                for (String groupNum : strings) {
                    if (groups.contains(groupNum)){
                        // remove(Object) drops the first equal item per call; e.g. groups
                        // ["a","b"] with "a" stored becomes ["b"].
                        groups.remove(groupNum);
                    }
                }
            }
            return groups;
        }

        public static ArrayList<String> queryMsgIds(Context context, String[] ids, String userId) {
            return queryByColumnAndUser(context, CONTENT_URI, PROJECTION_RECORD_ID, "rId", ids, "userId", userId);
        }

        /**
         * True when the user has a member row of type "1" in a group that MGroup lists with type
         * "5" for the user.
         */
        public static boolean hasManagedGroup(Context context, String userId) {
            Cursor cursor = null;
            try {
                String columnsOr = "type=? AND gNo IN (SELECT number FROM MGroup WHERE type=? AND userId=?) AND userId=?";
                String[] params = new String[]{"1", "5", userId, userId};
                cursor = queryRowsSorted(context, ProviderUris.GroupRecord.uri, PROJECTION_COUNT, columnsOr, params, null);
                // readFirstInt closes the cursor; closeQuietly in finally then finds it closed and
                // does nothing.
                return readFirstInt(cursor) > 0;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Live group numbers where the user is a type "1" member with pId equal to userId, limited
         * to groups MGroup lists with type "8" for the user; duplicates kept.
         */
        public static ArrayList<String> queryGroupNumbers(Context context, String userId) {
            String columnsOr = "userId=? AND " + "type=? AND " + "pId=? AND "
                    + "status NOT IN ('d') AND " + "gNo IN ("
                    + " SELECT number FROM " + "MGroup WHERE "
                    + "userId=? AND " + "type=? AND " + "status NOT IN ('d')" + ")";
            // Arguments follow the placeholders: userId, "1", userId for pId, then userId and "8"
            // for the subquery.
            String[] params = new String[]{userId, "1", userId, userId, "8"};
            Cursor cursor = queryRows(context, ProviderUris.GroupRecord.uri, PROJECTION_GROUP_NUMBER, columnsOr, params);

            return readAllStrings(cursor);
        }

        /**
         * True when a live member row with userType "2" and pId equal to memberFuA exists in a
         * group MGroup lists with type "2" for the user.
         */
        public static boolean hasUserTypeMember(Context context, String userId, String memberFuA) {
            String columnsOr = "userId=? AND "
                    + "userType=? AND "
                    + "pId=? AND "
                    + "status NOT IN ('d') AND " + "gNo IN ("
                    + " SELECT number FROM " + "MGroup WHERE "
                    + "userId=? AND " + "type=? AND " + "status NOT IN ('d')" + ")";
            String[] params = new String[]{userId, "2", memberFuA, userId, "2"};

            Cursor cursor = queryRows(context, ProviderUris.GroupRecord.uri, PROJECTION_COUNT, columnsOr, params);
            return hasRows(cursor);
        }

        /** True when the person is not a manager (type "1") of the group. */
        public static boolean isNormalMember(Context context, String groupNum, String parentId, String userId) {
            return !isNormalType(context, groupNum, parentId, userId);
        }

        /** The person ids of the group's live members other than parentId. */
        public static ArrayList<String> getMemberIds(Context context, String groupNumber, String parentId, String userId) {
            Cursor cursor = queryRows(context, CONTENT_URI, new String[]{"pId"},
                    "gNo=? AND userId=? AND pId!=? AND status NOT IN ('d')", new String[]{groupNumber, userId, parentId});
            return readAllStrings(cursor);
        }

        /**
         * True when the newest live row for this person has type "1".
         */
        public static boolean isNormalType(Context context, String groupNum, String parentId, String userId) {
            return "1".equals(queryType(context, groupNum, parentId, userId));
        }

        /**
         * name of the newest live row by lTime for this person in the group, or null.
         */
        public static String queryName(Context context, String groupNumber, String parentId, String userId) {
            Cursor cursor = queryRowsSorted(context, CONTENT_URI, new String[]{"name"}, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, parentId, userId}, "lTime DESC LIMIT 1");
            return readFirstString(cursor);
        }

        /**
         * userType of the newest live row by lTime for this person in the group, or null.
         */
        public static String queryUserType(Context context, String groupNumber, String parentId, String userId) {
            Cursor cursor = queryRowsSorted(context, CONTENT_URI, new String[]{"userType"}, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, parentId, userId}, "lTime DESC LIMIT 1");
            return readFirstString(cursor);
        }

        /**
         * The newest live row by lTime for this person in the group, fully filled, or null.
         */
        public static GroupMember queryMember(Context context, String groupNumber, String parentId, String userId) {
            GroupMember member = null;
            Cursor cursor = null;
            try {
                cursor = queryRowsSorted(context, CONTENT_URI, MEMBER_PROJECTION, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, parentId, userId}, "lTime DESC LIMIT 1");
                if (moveToFirstSafely(cursor)) {
                    member = new GroupMember();
                    fillFromCursor(cursor, member);
                }
            } finally {
                closeQuietly(cursor);
            }
            return member;
        }

        /**
         * Returns an empty list, never null, when nothing matches; excludes the row whose pId is
         * parentId.
         */
        public static List<GroupMember> queryMembers(Context context, String groupNumber, String parentId, String userId) {
            List<GroupMember> members = new ArrayList<GroupMember>();
            Cursor cursor = null;
            try {
                cursor = queryRows(context, CONTENT_URI, MEMBER_PROJECTION,
                        "gNo=? AND userId=? AND pId!=? AND status NOT IN ('d')", new String[]{groupNumber, userId, parentId});
                if (countRows(cursor) > 0) {
                    while (cursor.moveToNext()) {
                        GroupMember member = new GroupMember();
                        fillFromCursor(cursor, member);
                        members.add(member);
                    }
                }
            } finally {
                closeQuietly(cursor);
            }
            return members;
        }

        /**
         * True when the person has a live row in the group with a positive _id.
         */
        public static boolean existsMember(Context context, String groupNumber, String parentId, String userId) {
            Cursor cursor = queryRows(context, CONTENT_URI, PROJECTION_ID, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, parentId, userId});
            return hasRows(cursor);
        }

        /**
         * True when a live row with this personId and parentId exists for the user.
         */
        public static boolean existsChildMember(Context context, String personId, String parentId, String userId) {
            StringBuilder columns = new StringBuilder();
            columns.append("pId=?");
            columns.append(" AND ");
            columns.append("parentId=?");
            columns.append(" AND ");
            columns.append("userId=?");
            columns.append(" AND status NOT IN ('d')");
            Cursor cursor = queryRows(context, CONTENT_URI, PROJECTION_ID, columns.toString(), new String[]{personId, parentId, userId});
            return hasRows(cursor);
        }

        /**
         * Live members of the group whose parentId is memberUserId, ordered by rId as a number;
         * null when none.
         */
        public static ArrayList<GroupMember> queryChildren(Context context, String groupNum, String userId, String memberUserId) {
            Cursor cursor = null;
            try {
                cursor = queryRowsSorted(context, CONTENT_URI, MEMBER_PROJECTION, "parentId=? AND gNo=? AND userId=? AND status NOT IN ('d')", new String[]{memberUserId, groupNum, userId}, "CAST(rId AS INTEGER) ASC");
                ArrayList<GroupMember> values = null;
                if (countRows(cursor) > 0){
                    values = new ArrayList<GroupMember>();
                    while (cursor.moveToNext()) {
                        GroupMember member = new GroupMember();
                        fillFromCursor(cursor, member);
                        values.add(member);
                    }
                }
                return values;
            } finally {
                closeQuietly(cursor);
            }
        }

        /**
         * Copies one row read with MEMBER_PROJECTION onto this member by column position, so the
         * order here must match that array entry for entry.
         */
        private static void fillFromCursor(Cursor cursor, GroupMember groupMember) {
            groupMember.setRecordId(cursor.getString(0));
            groupMember.setPersonId(cursor.getString(1));
            // Column 1 (pId) also becomes the base class userId.
            groupMember.setUserId(cursor.getString(1));
            groupMember.setGroupNumber(cursor.getString(2));
            groupMember.setName(cursor.getString(3));
            groupMember.setAvatar(cursor.getString(4));
            groupMember.setType(cursor.getString(5));
            groupMember.setStatus(cursor.getString(6));
            groupMember.setCreateTime(cursor.getString(7));
            groupMember.setUpdateTime(cursor.getString(8));
            groupMember.setUserType(cursor.getString(9));
            groupMember.setBirth(cursor.getString(10));
            groupMember.setParentId(cursor.getString(11));
            groupMember.setMobile(cursor.getString(12));
            groupMember.setStudentNo(cursor.getString(13));
            groupMember.setAge(cursor.getInt(14));
            groupMember.setSex(cursor.getInt(15));
            groupMember.setIsStay(cursor.getInt(16));
            groupMember.setIdCard(cursor.getString(17));
            groupMember.setJob(cursor.getString(18));
            groupMember.setHealthStatus(cursor.getInt(19));
            groupMember.setWh(cursor.getInt(20));
            groupMember.setShS(cursor.getInt(21));
            groupMember.setClassJson(cursor.getString(22));
            groupMember.setHeadTeacher(cursor.getString(23));
            groupMember.setUserJson(cursor.getString(24));
            groupMember.setQrCode(cursor.getString(25));
            // Found by name, so its place in MEMBER_PROJECTION does not matter here.
            groupMember.setOpenAccount(cursor.getInt(cursor.getColumnIndex("openAccount")));
        }

        /** 填充到 ContentValues */
        @Override
        public void fillValues(ContentValues values) {

            /** 用户id */
            String userId = getUserId();
            // Does not call super. Strings go in when non-null, ints when not -888; healthStatus
            // goes to "heH", pinyin to "py", headTeacher to "iHteacher".
            if (null != userId) {
                values.put("userId", userId);
            }
            if (null != recordId) {
                values.put("rId", recordId);
            }
            if (null != personId) {
                values.put("pId", personId);
            }
            if (null != groupNumber) {
                values.put("gNo", groupNumber);
            }
            if (null != name) {
                values.put("name", name);
            }
            if (null != avatar) {
                values.put("avatar", avatar);
            }
            if (null != type) {
                values.put("type", type);
            }
            if (null != status) {
                values.put("status", status);
            }
            if (null != createTime) {
                values.put("cTime", createTime);
            }
            if (null != updateTime) {
                values.put("lTime", updateTime);
            }
            if (null != userType) {
                values.put("userType", userType);
            }
            if (null != birth) {
                values.put("birth", birth);
            }
            if (null != parentId) {
                values.put("parentId", parentId);
            }
            if (null != mobile) {
                values.put("mobile", mobile);
            }
            if (null != studentNo) {
                values.put("studentNo", studentNo);
            }
            if (age != -888) {
                values.put("age", age);
            }
            if (sex != -888) {
                values.put("sex", sex);
            }
            if (isStay != -888) {
                values.put("isStay", isStay);
            }
            /* 身份证号 */
            if (null != idCard) {
                values.put("idCard", idCard);
            }
            /* 职业 */
            if (null != job) {
                values.put("job", job);
            }
            if (healthStatus != -888) {
                values.put("heH", healthStatus);
            }
            if (wh != -888) {
                values.put("wh", wh);
            }
            if (shS != -888) {
                values.put("shS", shS);
            }
            // pinyin is written when set but is not part of MEMBER_PROJECTION.
            if (null != pinyin) {
                values.put("py", pinyin);
            }
            if (null != classJson) {
                values.put("cJson", classJson);
            }
            if (null != headTeacher) {
                values.put("iHteacher", headTeacher);
            }
            if (null != userJson) {
                values.put("uJson", userJson);
            }
            if (null != qrCode) {
                values.put("qrcode", qrCode);
            }
            if (openAccount != -888) {
                values.put("openAccount", openAccount);
            }
        }

        public void setRecordId(String v) {
            recordId = v;
        }


        public String getRecordId() {
            return recordId;
        }

        public String getPersonId() {
            return personId;
        }

        public String getType() {
            return type;
        }

        public void setType(String v) {
            type = v;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String v) {
            status = v;
        }

        public void setCreateTime(String v) {
            createTime = v;
        }

        public String getBirth() {
            return birth;
        }

        public void setUpdateTime(String v) {
            updateTime = v;
        }

        public String getParentId() {
            return parentId;
        }

        /** The member's user type. */
        public void setUserType(String v) {
            userType = v;
        }

        public void setBirth(String v) {
            birth = v;
        }

        public String getStudentNo() {
            return studentNo;
        }

        public void setParentId(String v) {
            parentId = v;
        }

        public void setMobile(String v) {
            mobile = v;
        }

        public String getJob() {
            return job;
        }

        public void setStudentNo(String v) {
            studentNo = v;
        }

        public void setAge(int v) {
            age = v;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int v) {
            sex = v;
        }

        public void setIsStay(int v) {
            isStay = v;
        }

        public String getClassJson() {
            return classJson;
        }

        public void setIdCard(String v) {
            idCard = v;
        }

        public String getHeadTeacher() {
            return headTeacher;
        }

        public void setJob(String v) {
            job = v;
        }

        public void setPinyin(String v) {
            pinyin = v;
        }

        public void setHealthStatus(int v) {
            healthStatus = v;
        }

        public void setWh(int v) {
            wh = v;
        }

        public void setShS(int v) {
            shS = v;
        }

        public void setClassJson(String v) {
            classJson = v;
        }

        public void setHeadTeacher(String v) {
            headTeacher = v;
        }

        public void setUserJson(String v) {
            userJson = v;
        }

        public void setOpenAccount(int v) {
            openAccount = v;
        }

        public int getOpenAccount() {
            return openAccount;
        }

        public void setQrCode(String v) {
            qrCode = v;
        }

        public String getQrCode() {
            return qrCode;
        }

        public void setGroupNumber(String v) {
            groupNumber = v;
        }

        public void setPersonId(String v) {
            personId = v;
        }

        private String pinyin;        // 拼音
        private String classJson;
        private String headTeacher;
        private String userJson;
        private String qrCode;
        /**
         * Starts at 0, so it is written unless set to -888.
         */
        private int openAccount;

        private String recordId;
        private String personId;
        private String groupNumber;
        private String name;
        private String avatar;
        private String type;
        private String status;
        private String createTime;
        private String updateTime;
        private String userType;
        private String birth;
        private String parentId;
        private String mobile;
        private String studentNo;
        /**
         * These start at 0 as well and are written unless set to -888.
         */
        private int age;
        private int sex;
        private int isStay;
        private String idCard;         // 身份证号
        private String job;            // 职业
        private int healthStatus;

        private int wh;
        private int shS;
    
        // Type "1" of a member row marks a manager of the group (see hasManagedGroup).

        // Accessors.

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMemberName() {
            return name;
        }

        public String getUserName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserType() {
            return userType;
        }

        /** The member's role in the group: its type ("1" manager). */
        public String getRole() {
            return type;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMemberId() {
            return personId;
        }

        public int getIsStay() {
            return isStay;
        }

        public String getHeadTeacherFlag() {
            return headTeacher;
        }

        public void setHeadTeacherFlag(String headTeacher) {
            this.headTeacher = headTeacher;
        }
}
}
