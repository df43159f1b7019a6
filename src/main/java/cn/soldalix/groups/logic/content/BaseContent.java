/*
 * Reads and writes rows of content-provider tables through the inherited ContentQueries helpers.
 * MessageRecord looks up message ids, NotifyRecord marks a notification handled and broadcasts a
 * list refresh, and GroupMember queries and maps rows of the group-record table. GroupMember loads
 * rows with MEMBER_PROJECTION, copying them by column position in fillFromCursor, and writes back
 * through fillValues, which puts only the fields that hold a value. Most member queries filter by
 * the owning userId and drop rows whose status is 'd', and several keep only the newest row by
 * lTime. List queries differ on no match: three return null, while queryMembers returns an empty
 * list.
 */
package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.utils.MGReceiver;

import java.util.ArrayList;
import java.util.List;

public class BaseContent extends ContentQueries {

    /**
     * Single-column projection. A query with it yields one row holding the match count, which
     * hasManagedGroup reads with readFirstInt.
     */
    public static final String[] PROJECTION_COUNT = {"COUNT(1)"};
    /**
     * Smallest projection for existence checks such as existsMember and existsChildMember, where
     * only whether a row came back matters.
     */
    public static final String[] PROJECTION_ID = {"_id"};

    public static class MessageRecord extends BaseContent {

        /**
         * Selects msgId from the dynamic-message table, matching column msgId against ids and
         * userId against userId through queryByColumnAndUser; the DISTINCT in the projection
         * collapses repeated msgId values into one.
         */
        public static ArrayList<String> queryMsgIds(Context resolver, String[] ids, String userId) {
            return queryByColumnAndUser(resolver, ProviderUris.DynamicMessage.uri, new String[]{"DISTINCT msgId"}, "msgId", ids, "userId", userId);
        }

    }

    public static class NotifyRecord extends BaseRecord {

        // 更新记录状态，并发送刷新通知列表的广播
        public static void updateStatusAndNotify(Context resolver, Uri uri, final String groupNumber, String refMsgId, String userId) {
            // Status "4" goes to every row of uri matching both userId and refMsgId, and the
            // message state for the same id is then set to 1. Both writes come before the
            // broadcast, so a receiver that reloads the list on it reads the new values.
            ContentValues values = new ContentValues();
            values.put("status", "4");
            BaseContent.updateRows(resolver, uri, values, "userId=? AND msgId=?", new String[]{userId, refMsgId});
            MessageState.updateState(resolver, userId, refMsgId, 1);
            // The callback adds groupNumber to the intent as group_number; groupNumber is declared
            // final because the anonymous class captures it.
            MGReceiver.sendConfiguredBroadcast("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST", new MGReceiver.ActionCallback() {
                @Override
                public void configure(Intent intent) {
                    intent.putExtra("group_number", groupNumber);
                }
            });
        }
    }

    public static class GroupMember extends BaseContent {

        private static final Uri CONTENT_URI = ProviderUris.GroupRecord.uri;

        /**
         * The order of this array fixes the indices fillFromCursor reads, from rId at 0 to
         * openAccount at 26. Column py is written by fillValues but is not listed here, so pinyin
         * is never filled on loaded members.
         */
        private static final String[] MEMBER_PROJECTION = {"rId", "pId", "gNo", "name", "avatar", "type", "status", "cTime", "lTime",
                "userType", "birth", "parentId", "mobile", "studentNo", "age", "sex", "isStay", "idCard", "job", "heH",
                "wh", "shS", "cJson", "iHteacher", "uJson", "qrcode", "openAccount"};

        private static final String[] PROJECTION_RECORD_ID = {"rId"};

        private static final String[] PROJECTION_GROUP_NUMBER = {"gNo"};

        /**
         * Compares pId with the msgId argument. The sort "lTime DESC LIMIT 1" keeps only the most
         * recently updated row when several match.
         */
        public static String queryType(Context context, String groupNumber, String msgId, String userId) {
            Cursor cursor = queryRowsSorted(context, CONTENT_URI, new String[]{"type"}, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, msgId, userId}, "lTime DESC LIMIT 1");
            return readFirstString(cursor);
        }

        public static ArrayList<GroupMember> queryByGroupAndUser(Context context, String groupNum, String userId) {
            Cursor cursor = null;
            try {
                // CAST(rId AS INTEGER) orders record ids numerically, so "10" comes after "9"
                // instead of between "1" and "2".
                cursor = queryRowsSorted(context, CONTENT_URI, MEMBER_PROJECTION, "gNo=? AND userId=? AND status NOT IN ('d')", new String[]{groupNum, userId}, "CAST(rId AS INTEGER) ASC");

                // Stays null when nothing matches, so callers get null rather than an empty list.
                ArrayList<GroupMember> groupMembers = null;
                if (countRows(cursor) > 0) {
                    groupMembers = new ArrayList<GroupMember>();
                    // The loop starts with moveToNext, so it relies on the cursor still sitting
                    // before its first row after countRows.
                    while (cursor.moveToNext()) {
                        GroupMember member = new GroupMember();
                        fillFromCursor(cursor, member);
                        groupMembers.add(member);
                    }
                }
                return groupMembers;
            } finally {
                // Closing in finally releases the cursor even if mapping a row throws.
                closeQuietly(cursor);
            }
        }

        public static ArrayList<GroupMember> queryByParentAndType(Context context, String groupNum, String userId, String userType, String parentId) {
            Cursor cursor = null;
            try {
                // Same shape as queryByGroupAndUser, narrowed to rows whose parentId and userType
                // also match, with the same numeric rId order and null on no match.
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
            // A null or empty list is returned as is, and no query runs.
            if (groups == null || groups.isEmpty()) {
                return groups;
            }

            // Placeholders and params are appended in step so each ? lines up with its value: type
            // takes "1", pId and userId both take userId, then come the group numbers.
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
            // appendInClause is given groups.size(), and params.addAll(groups) then adds exactly
            // that many values after the three fixed ones, keeping placeholder and value counts
            // equal.
            appendInClause(groups.size(), columnsOr);
            params.addAll(groups);

            // 结果集只需要一列
            String[] projection = {"gNo"};
            Cursor cursor = queryRows(context, CONTENT_URI, projection, columnsOr.toString(), params.toArray(new String[params.size()]));
            List<String> strings = readAllStrings(cursor);
            if (strings != null && !strings.isEmpty()){
                // The passed list is changed in place and also returned. Example: groups [A, B, C]
                // where the user has a type "1" record only in B leaves [A, C]. Each returned row
                // removes one occurrence, so if B appeared twice in groups and came back once, one
                // B remains.
                for (String groupNum : strings) {
                    if (groups.contains(groupNum)){
                        groups.remove(groupNum);
                    }
                }
            }
            return groups;
        }

        public static ArrayList<String> queryRecordIds(Context context, String[] ids, String userId) {
            // Selects rId from the group-record table, matching rId against ids and userId against
            // userId through queryByColumnAndUser.
            return queryByColumnAndUser(context, CONTENT_URI, PROJECTION_RECORD_ID, "rId", ids, "userId", userId);
        }

        public static boolean hasManagedGroup(Context context, String userId) {
            Cursor cursor = null;
            try {
                // Params fill the placeholders in order: outer type "1", MGroup type "5", MGroup
                // userId, outer userId. Unlike most queries here, this one has no status
                // condition.
                String columnsOr = "type=? AND gNo IN (SELECT number FROM MGroup WHERE type=? AND userId=?) AND userId=?";
                String[] params = new String[]{"1", "5", userId, userId};
                cursor = queryRowsSorted(context, ProviderUris.GroupRecord.uri, PROJECTION_COUNT, columnsOr, params, null);
                // True only when the COUNT(1) value read by readFirstInt is above zero.
                return readFirstInt(cursor) > 0;
            } finally {
                closeQuietly(cursor);
            }
        }

        public static ArrayList<String> queryGroupNumbers(Context context, String userId) {
            // Matches the user's own record (pId equal to userId) of type "1" in groups that
            // MGroup lists for the user with type "8"; rows with status 'd' are skipped on both
            // sides.
            String columnsOr = "userId=? AND " + "type=? AND " + "pId=? AND "
                    + "status NOT IN ('d') AND " + "gNo IN ("
                    + " SELECT number FROM " + "MGroup WHERE "
                    + "userId=? AND " + "type=? AND " + "status NOT IN ('d')" + ")";
            // Order follows the placeholders: userId, type "1", pId, MGroup userId, MGroup type
            // "8".
            String[] params = new String[]{userId, "1", userId, userId, "8"};
            Cursor cursor = queryRows(context, ProviderUris.GroupRecord.uri, PROJECTION_GROUP_NUMBER, columnsOr, params);

            return readAllStrings(cursor);
        }

        public static boolean hasUserTypeMember(Context context, String userId, String memberFuA) {
            // Like queryGroupNumbers, but it keys on userType "2" and on pId equal to memberFuA,
            // within MGroup groups of type "2".
            String columnsOr = "userId=? AND "
                    + "userType=? AND "
                    + "pId=? AND "
                    + "status NOT IN ('d') AND " + "gNo IN ("
                    + " SELECT number FROM " + "MGroup WHERE "
                    + "userId=? AND " + "type=? AND " + "status NOT IN ('d')" + ")";
            // Order follows the placeholders: userId, userType "2", pId memberFuA, MGroup userId,
            // MGroup type "2".
            String[] params = new String[]{userId, "2", memberFuA, userId, "2"};

            Cursor cursor = queryRows(context, ProviderUris.GroupRecord.uri, PROJECTION_COUNT, columnsOr, params);
            return hasRows(cursor);
        }

        public static boolean isNormalType(Context context, String groupNum, String parentId, String userId) {
            // Calling equals on the constant returns false for a null result instead of throwing.
            return "1".equals(queryType(context, groupNum, parentId, userId));
        }

        public static String queryName(Context context, String groupNumber, String parentId, String userId) {
            // Same filter and newest-by-lTime choice as queryType, reading the name column
            // instead.
            Cursor cursor = queryRowsSorted(context, CONTENT_URI, new String[]{"name"}, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, parentId, userId}, "lTime DESC LIMIT 1");
            return readFirstString(cursor);
        }

        public static String queryUserType(Context context, String groupNumber, String parentId, String userId) {
            Cursor cursor = queryRowsSorted(context, CONTENT_URI, new String[]{"userType"}, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, parentId, userId}, "lTime DESC LIMIT 1");
            return readFirstString(cursor);
        }

        public static GroupMember queryMember(Context context, String groupNumber, String parentId, String userId) {
            GroupMember member = null;
            Cursor cursor = null;
            try {
                // Reads only the newest matching row; member stays null when moveToFirstSafely
                // reports no row.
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

        public static List<GroupMember> queryMembers(Context context, String groupNumber, String parentId, String userId) {
            // Unlike the other list queries, this one returns an empty list instead of null when
            // nothing matches.
            List<GroupMember> members = new ArrayList<GroupMember>();
            Cursor cursor = null;
            try {
                // pId!=? leaves out the member given by parentId, so the result is the group's
                // other members. No sort order is requested.
                cursor = queryRows(context, CONTENT_URI, MEMBER_PROJECTION,
                        "gNo=? AND userId=? AND pId!=? AND status NOT IN ('d')", new String[]{groupNumber, userId, parentId});
                if (moveToFirstSafely(cursor)) {
                    // A do-while loop is used because moveToFirstSafely has already put the cursor
                    // on the first row, and a leading moveToNext would skip it.
                    do {
                        GroupMember member = new GroupMember();
                        fillFromCursor(cursor, member);
                        members.add(member);
                    } while (cursor.moveToNext());
                }
            } finally {
                closeQuietly(cursor);
            }
            return members;
        }

        public static boolean existsMember(Context context, String groupNumber, String parentId, String userId) {
            // True when any non-deleted row matches the group, pId and owner; only its _id is
            // fetched.
            Cursor cursor = queryRows(context, CONTENT_URI, PROJECTION_ID, "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, parentId, userId});
            return hasRows(cursor);
        }

        public static boolean existsChildMember(Context context, String personId, String parentId, String userId) {
            // There is no gNo condition, so a matching child in any of the user's groups counts.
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

        public static ArrayList<GroupMember> queryChildren(Context context, String groupNum, String userId, String memberUserId) {
            Cursor cursor = null;
            try {
                // Rows whose parentId equals memberUserId, in numeric rId order; the method
                // returns null when none match.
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
            // Indices 0 to 25 are fixed to the order of MEMBER_PROJECTION. Inserting a column
            // there shifts every later index and silently moves values into the wrong setters.
            groupMember.setRecordId(cursor.getString(0));
            groupMember.setPersonId(cursor.getString(1));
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
            // age, sex, isStay, heH, wh, shS and openAccount are read with getInt; the rest are
            // read as strings.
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
            // openAccount alone is located by name through getColumnIndex, so it resolves wherever
            // it sits, as long as the projection still contains it.
            groupMember.setOpenAccount(cursor.getInt(cursor.getColumnIndex("openAccount")));
        }

        /** 填充到 ContentValues */
        @Override
        public void fillValues(ContentValues values) {

            /** 用户id */
            String userId = getUserId();
            // userId comes from the inherited getUserId rather than a field of this class, and
            // like the string fields it is skipped when null.
            if (null != userId) {
                values.put("userId", userId);
            }
            // A string column is put only when its field is non-null, so values built for an
            // update leave unset columns untouched.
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
            // Int fields cannot be null, so here -888 is the value that keeps the column out. Any
            // other value is written, 0 included: a member with age 0 puts age=0.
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
            // pinyin is stored in column py, which no query here reads back.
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
            // openAccount follows the same -888 rule as the other int fields.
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

        public void setName(String v) {
            name = v;
        }

        public String getPersonId() {
            return personId;
        }

        public void setAvatar(String v) {
            avatar = v;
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

        public String getUserType() {
            return userType;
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

        public void setUserType(String v) {
            userType = v;
        }

        public String getMobile() {
            return mobile;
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

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        /**
         * pinyin is set only through setPinyin and is not loaded by fillFromCursor.
         */
        private String pinyin;        // 拼音
        private String classJson;
        private String headTeacher;
        private String userJson;
        private String qrCode;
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
         * fillValues guards these int fields and openAccount with -888 rather than a null check; a
         * new instance holds 0 in each of them.
         */
        private int age;
        private int sex;
        private int isStay;
        private String idCard;         // 身份证号
        private String job;            // 职业
        private int healthStatus;

        /**
         * wh and shS map to the columns of the same names and are read with getInt at indices 20
         * and 21.
         */
        private int wh;
        private int shS;
    }
}
