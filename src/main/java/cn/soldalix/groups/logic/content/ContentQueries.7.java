package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class ContentQueries {

    private static final String USER_ID = "userId";
    private static final String PROPERTY_MSG_ID = "msgId";
    private static final String PROPERTY_STATUS = "status";

    /**
     * DISTINCT goes inside the projection string, so duplicate msgIds come back only once.
     */
    private static final String[] PROJECTION_MSG_ID = new String[] {"DISTINCT " + PROPERTY_MSG_ID};
    public static final String[] PROJECTION_COUNT = new String[] { "COUNT(1)" };

    private static final class TableColumns {
        private static final class DynamicMessage {
            private static final String COLUMN_PROPERTY_MSG_ID = "msgId";
        }

        private static final class PushMessage {
            private static final String COLUMN_PROPERTY_NAME = "name";

            private static final String COLUMN_PROPERTY_PERSON_ID = "personId";
            private static final String COLUMN_PROPERTY_USER_ID = "userId";

            /**
             * Personal names are scoped by user. The same personId under another userId does not
             * match.
             */
            private static final String SELECTION_GET_PERSON_NAME = TableColumns.PushMessage.COLUMN_PROPERTY_PERSON_ID + "=? AND " + TableColumns.PushMessage.COLUMN_PROPERTY_USER_ID + "=?";

            private static final String COLUMNS_GET_PERSON_NAME[] = {COLUMN_PROPERTY_NAME};
        }

        private static final class Message {
            private static final String COLUMN_PROPERTY_USER_ID = "userId";
        }
    }

    /**
     * 根据msgId查询指定ids
     */
    public static class MsgIdQuery extends ContentQueries {
        /**
         * Returns the distinct msgId values in DynamicMessage that are among selectArgs and belong
         * to userId.
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] selectArgs, String userId) {
            return queryByColumnAndUser(context, ProviderUris.DynamicMessage.uri, PROJECTION_MSG_ID,
                    TableColumns.DynamicMessage.COLUMN_PROPERTY_MSG_ID, selectArgs,
                    TableColumns.Message.COLUMN_PROPERTY_USER_ID, userId);
        }
    }

    /**
     * 根据personId查询人员名字
     */
    public static class PersonNameQuery extends ContentQueries {
        public static String queryPersonName(Context context, String personId, String userId) {
            // The arguments are bound in the order personId, userId, matching the selection.
            return readFirstString(queryRows(context, uri, TableColumns.PushMessage.COLUMNS_GET_PERSON_NAME, TableColumns.PushMessage.SELECTION_GET_PERSON_NAME, new String[]{personId, userId}));
        }

        private static final Uri uri = ProviderUris.PushMessage.uri;
    }

    /**
     * 将消息标记为状态4，更新读状态并通知刷新通知列表
     */
    public static class MarkNotifier extends BaseRecord {

        /**
         * The row's status is updated first, then the message state, and the broadcast goes out
         * last. This way receivers that refresh the notify list read the already updated data.
         */
        public static void updateStatusAndNotify(final Context context, Uri baseRecordUri,
                                                 final String groupNumber, final String msgId, final String userId) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(PROPERTY_STATUS, "4");
            // Only rows matching both this user and this msgId are changed. Status is stored as
            // the string "4".
            ContentQueries.updateRows(context, baseRecordUri, contentValues, "userId=? AND msgId=?", new String[]{userId, msgId});

            MessageState.updateState(context, userId, msgId, 1);

            // group_number tells the receiver which group's notify list to refresh. It may be null
            // if the caller passes null.
            MGReceiver.sendBroadcast("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST", new MGReceiver.ActionCallback() {
                @Override
                public void fillIntent(Intent intent) {
                    intent.putExtra("group_number", groupNumber);
                }
            });
        }
    }

    public static class GroupInfo2 extends ContentQueries {

        // -888 表示未设置，不写入数据库
        private String gId;
        private String number;
        private String name;
        private String py;
        private String type2;
        private String desc;
        private String status2;
        private int count = -888;
        private String cTime2;
        private String lTime;
        private String campus;
        private String year;
        private String logo;
        private String sN;
        private String title3;
        private long time = -888;
        private int sort = -888;
        private String pId;
        private String ex2;
        private String identify;
        private String oType;
        private int isOpen = -888;
        private String qCode;
        private int isTop2;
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

        public void setAction(String action) {
            this.gId = action;
        }

        public void setShc(int cardType) {
            this.count = cardType;
        }

        public void setCardType(String cardType) {
            this.number = cardType;
        }

        public void setMsgId(String msgId) {
            this.name = msgId;
        }

        public void setPMsgId(String pMsgId) {
            this.py = pMsgId;
        }

        public void setGNo(String gNo) {
            this.type2 = gNo;
        }

        public void setType(String type) {
            this.desc = type;
        }

        public void setRefId(String refId) {
            this.status2 = refId;
        }

        public void setContent(String content) {
            this.cTime2 = content;
        }

        public void setFuId(String fuId) {
            this.lTime = fuId;
        }

        public void setFun(String fun) {
            this.campus = fun;
        }

        public void setFua(String fua) {
            this.year = fua;
        }

        public void setFcId(String fcId) {
            this.logo = fcId;
        }

        public void setStatus(String refId) {
            this.sN = refId;
        }

        public void setCTime(long cTime) {
            this.time = cTime;
        }

        public void setReaded(int readed) {
            this.sort = readed;
        }

        public void setEx(String ex) {
            this.title3 = ex;
        }

        public void setTitle(String title) {
            this.pId = title;
        }

        public void setNuIds(String nuIds) {
            this.ex2 = nuIds;
        }


        public void setTags(String tags) {
            this.identify = tags;
        }

        public void setEt(String et) {
            this.oType = et;
        }

        public void setRc(int isOpen) {
            this.isOpen = isOpen;
        }

        public void setTName(String tName) {
            this.qCode = tName;
        }

        public void setRevC(int isTop) {
            this.isTop2 = isTop;
        }

        public void setIsP(String vType) {
            this.vType = vType;
        }

        public void setIss(int isChat) {
            this.isChat = isChat;
        }

        // 是否是新的
        public int getIsc() {
            return isNew;
        }

        public void setCCount(int isNew) {
            this.isNew = isNew;
        }

        public int getMType() {
            return isReview;
        }

        public void setIsTop(int isTop) {
            this.isReview = isTop;
        }

        public int getMJson() {
            return isInvite;
        }

        public void setIsInvite(int isInvite) {
            this.isInvite = isInvite;
        }

        public int getRcm() {
            return isAddressList;
        }

        public void setIsAddressList(int recommend) {
            this.isAddressList = recommend;
        }

        public int getNScore() {
            return isAudit;
        }

        public void setIsAudit(int scoreType) {
            this.isAudit = scoreType;
        }

        public int getLc() {
            return isOver;
        }

        public void setIsOver(int isOver) {
            this.isOver = isOver;
        }

        public int getRevC() {
            return isMN;
        }

        public void setIsMN(int isMN) {
            this.isMN = isMN;
        }

        public void setGName(String nId) {
            this.nId = nId;
        }

        public void setElective(int elective) {
            this.elective = elective;
        }

        public void setCc(int isStuNew) {
            this.isStuNew = isStuNew;
        }

        public void setLc(int isWithdraw) {
            this.isWithdraw = isWithdraw;
        }

        public void setLs(int isShowApp) {
            this.isShowApp = isShowApp;
        }

        public int getMsgId() {
            return isShowApp;
        }

        public int getPMsgId() {
            return isWithdraw;
        }

        public int getGNo() {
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
            return type2;
        }

        public String getDesc() {
            return desc;
        }

        public String getGroupStatus() {
            return status2;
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

        public long getTime() {
            return time;
        }

        public String getTitle() {
            return title3;
        }

        public String getPId() {
            return pId;
        }

        public String getExtra() {
            return ex2;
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
         * isTop2 starts at 0, not -888, so isTop is always written: as 0 unless a value was set.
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
            if (type2!= null) {
                values.put(TableColumns.type, type2);
            }
            if (desc!= null) {
                values.put(TableColumns.desc, desc);
            }
            if (status2!= null) {
                values.put(TableColumns.status, status2);
            }
            if (count!= -888) {
                values.put(TableColumns.count, count);
            }
            if (cTime2!= null) {
                values.put(TableColumns.cTime, cTime2);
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
            if (title3!= null) {
                values.put(TableColumns.title, title3);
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
            if (ex2!= null) {
                values.put(TableColumns.ex, ex2);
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
            if (isTop2!= -888) {
                values.put(TableColumns.isTop, isTop2);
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
            /**
             * These three column names use underscores, unlike the others in this table.
             */
            private static final String isStuNew = "is_stu_new";
            private static final String isWithdraw = "is_withdraw";
            private static final String isShowApp = "is_show_app";
        }
        /**
         * The order here fixes the cursor indexes used by fillFromCursor. count sits at 5 before
         * desc, and vType sits at 22 before isTop.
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

        public static GroupInfo2 exists(Context c, Uri uri, String action,
                                                 String userId) {
            GroupInfo2 entity = null;
            // Looks up the row whose gId equals action for this user and returns it as a
            // GroupInfo2, or null when no row matches. The cursor is closed whether or not a row
            // was found.
            final Cursor cursor = queryRows(c, uri, columns, TableColumns.gId + "=? AND " + USER_ID + "=?", new String[]{action, userId});
            if (moveToFirstSafely(cursor)) {
                entity = new GroupInfo2();
                fillFromCursor(cursor, entity);
            }

            closeQuietly(cursor);

            return entity;
        }

        /**
         * Matches pId against cardType and type against msgId, together with userId. Returns the
         * first matching row, or null.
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
         * Copies one cursor row into the entity. The indexes follow the order of the columns
         * array, not the order of the setters. Examples: 5 is count, 14 is title, 15 is sort, 23
         * is isTop, 24 is isChat and 25 is isNew. Any change to columns must shift these indexes
         * the same way. The columns array has no time or elective column, so an entity read here
         * keeps -888 for both, and fillValues will not write them back.
         */
        private static void fillFromCursor(Cursor cursor, GroupInfo2 entity) {
            entity.setAction(cursor.getString(0));
            entity.setCardType(cursor.getString(1));
            entity.setMsgId(cursor.getString(2));
            entity.setPMsgId(cursor.getString(3));
            entity.setGNo(cursor.getString(4));
            entity.setShc(cursor.getInt(5));
            entity.setType(cursor.getString(6));
            entity.setRefId(cursor.getString(7));
            entity.setContent(cursor.getString(8));
            entity.setFuId(cursor.getString(9));
            entity.setFun(cursor.getString(10));
            entity.setFua(cursor.getString(11));
            entity.setFcId(cursor.getString(12));
            entity.setStatus(cursor.getString(13));
            entity.setEx(cursor.getString(14));
            entity.setReaded(cursor.getInt(15));
            entity.setTitle(cursor.getString(16));
            entity.setNuIds(cursor.getString(17));
            entity.setTags(cursor.getString(18));
            entity.setEt(cursor.getString(19));
            entity.setRc(cursor.getInt(20));
            entity.setTName(cursor.getString(21));
            entity.setIsP(cursor.getString(22));
            entity.setRevC(cursor.getInt(23));
            // Index 25 (isNew) is read before index 24 (isChat). The order of the calls does not
            // matter because each setter writes a separate field.
            entity.setCCount(cursor.getInt(25));
            entity.setIss(cursor.getInt(24));
            entity.setIsTop(cursor.getInt(26));
            entity.setIsInvite(cursor.getInt(27));
            entity.setIsAddressList(cursor.getInt(28));
            entity.setIsAudit(cursor.getInt(29));
            entity.setIsOver(cursor.getInt(30));
            entity.setIsMN(cursor.getInt(31));
            entity.setGName(cursor.getString(32));
            entity.setCc(cursor.getInt(33));
            entity.setLc(cursor.getInt(34));
            entity.setLs(cursor.getInt(35));
        }

        /**
         * Matches the number column against msgId for this user. Returns the first matching row,
         * or null.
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

        public static ArrayList<String> queryNumbersNotChat(Context context, String userId) {
            // Returns the numbers of this user's groups whose status is not 'd' and whose isChat
            // is 0. The 0 is passed as the string "0" because selection arguments are always
            // strings.
            final Cursor cursor = queryRows(context, ProviderUris.Group2.uri, PROJECTION_NUMBER, USER_ID + "=? AND " + TableColumns.status + " NOT IN ('d')" + " AND " + TableColumns.isChat+ "=?", new String[]{userId, String.valueOf(0) });
            return readAllStrings(cursor);
        }

        /**
         * Uses the logged-in user's id from UserInfo instead of taking a userId parameter.
         */
        public static String queryPIdByNumber(Context context, String number) {
            return readFirstString(queryRows(context, ProviderUris.Group2.uri, new String[]{TableColumns.pId}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, UserInfo.getInstance().getUserId()}));
        }

        /**
         * Reads all rows for this user whose number is in the given list. Returns null when the
         * list is null or empty, or when no row matches, and never returns an empty list.
         */
        public static ArrayList<GroupInfo2> queryByNumbers(Context context, Uri uri, String userId,
                                                            ArrayList<String> numbers) {
            ArrayList<GroupInfo2> result = null;
            Cursor cursor = null;
            if (numbers != null && !numbers.isEmpty()) {
                final int count = numbers.size();
                // Slot 0 holds userId and the numbers follow it, matching the order of the
                // placeholders. For example, 3 numbers give 4 arguments: userId, n1, n2, n3, bound
                // to "userId=? AND number IN (?,?,?)".
                String[] selectionArgs = new String[count + 1];

                selectionArgs[0] = userId;
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append(USER_ID + "=?");
                selectionBuilder.append(" AND ");
                selectionBuilder.append(TableColumns.number);
                // The IN clause must contain exactly count placeholders to match the count
                // arguments copied into slots 1 to count.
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
         * Returns every row of type "5" for this user, or null when there are none.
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

        public static GroupInfo2 findTimeAndType(Context c,Uri uri, String userId, String uuid) {
            GroupInfo2 entity = null;
            Cursor cursor =null;
                try {
                    // Matches type "5", this user and pId equal to uuid, and keeps only the first
                    // row.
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
         * Returns the type column of the first row with this number for the user, or whatever
         * readFirstString gives when there is no row.
         */
        public static String findEntity(Context context, Uri uri, String number, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{TableColumns.type}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        /**
         * Returns the name column of the first row with this number for the user.
         */
        public static String findHC(Context context, Uri uri, String number, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{TableColumns.name}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        /**
         * Returns the pId column of the first row with this number for the user.
         */
        public static String findByFuId(Context context, Uri uri, String number, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{TableColumns.pId}, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        /**
         * Runs a COUNT(1) query for this number and user, and reports whether hasRows sees a
         * result.
         */
        public static boolean findLs(Context context, Uri uri, String number, String userId) {
            return hasRows(queryRows(context, uri, PROJECTION_COUNT, TableColumns.number + "=? AND " + USER_ID + "=?", new String[]{number, userId}));
        }

        /**
         * Returns the gId values of this user's rows whose gId is among selectArgs.
         */
        public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] selectArgs, String userId) {
            return queryByColumnAndUser(context, uri, PROJECTION_GID, TableColumns.gId, selectArgs, USER_ID, userId);
        }
    }

    public static class ChatInfo extends ContentQueries {
        private String type3;
        private String name;
        private String mobile;
        private String phone;
        private String email;
        private String qq;
        private String avatar;
        private String status4;
        private int accountType = -888;
        private String sId;
        private long llTime;

        public static String queryAvatar(Context context, String userId) {
            return readFirstString(queryRows(context, contentUri, TableColumns.User2.COLUMNS_SINGLE_AVATAR, TableColumns.User2.SELECTION_SINGLE, new String[]{userId}));
        }

        public static String queryType(Context context, String userId) {
            return readFirstString(queryRows(context, contentUri, TableColumns.User2.COLUMNS_SINGLE_TYPE, TableColumns.User2.SELECTION_SINGLE, new String[]{userId}));
        }

        public void setAction(String name) {
            this.name = name;
        }

        public void setCardType(String mobile) {
            this.mobile = mobile;
        }

        public void setMsgId(String phone) {
            this.phone = phone;
        }

        public void setPMsgId(String email) {
            this.email = email;
        }

        public void setGNo(String qq) {
            this.qq = qq;
        }

        public void setRefId(String status) {
            this.status4 = status;
        }

        public void setLs(int accountType) {
            this.accountType = accountType;
        }

        public void setCTime(long llTime) {
            this.llTime = llTime;
        }

        public String getMsgId() {
            return name;
        }

        public String getPMsgId() {
            return mobile;
        }

        public String getGNo() {
            return avatar;
        }

        public String getType() {
            return type3;
        }

        public void setType(String avatar) {
            this.avatar = avatar;
        }

        public void setContent(String type) {
            this.type3 = type;
        }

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
            if (status4 != null) {
                values.put(TableColumns.User2.status, status4);
            }
            // -888 means accountType was not set.
            if (accountType != -888) {
                values.put(TableColumns.User2.accountType, accountType);
            }
            if (type3 != null) {
                values.put(TableColumns.User2.type, type3);
            }
            if (qq != null) {
                values.put(TableColumns.User2.qq, qq);
            }
            if (sId != null) {
                values.put(TableColumns.User2.sId, sId);
            }
            // llTime is written only when it is positive, so the default 0 leaves the column
            // unchanged.
            if (llTime > 0) {
                values.put(TableColumns.User2.llTime, llTime);
            }
        }

        public void setFuId(String sId) {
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
                /**
                 * Each user id has its own row, so these lookups read at most the first match.
                 */
                private static final String SELECTION_SINGLE = USER_ID + "=?";
                private static final String COLUMNS_SINGLE_AVATAR[] = {avatar};
                private static final String COLUMNS_SINGLE_TYPE[] = {type};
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
         * An empty or null userId returns null without running a query.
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
         * Indexes follow COLUMNS_All. Examples: 0 is type (setContent), 5 is qq (setGNo), 6 is
         * avatar (setType) and 9 is sId (setFuId). llTime is not in the projection, so it stays 0
         * and fillValues skips it.
         */
        private static void fillFromCursor(Cursor cursor, ChatInfo entity) {
            entity.setContent(cursor.getString(0));
            entity.setAction(cursor.getString(1));
            entity.setCardType(cursor.getString(2));
            entity.setMsgId(cursor.getString(3));
            entity.setPMsgId(cursor.getString(4));
            entity.setGNo(cursor.getString(5));
            entity.setType(cursor.getString(6));
            entity.setRefId(cursor.getString(7));
            entity.setLs(cursor.getInt(8));
            entity.setFuId(cursor.getString(9));
        }
    }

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

        public void setAction(String accountName) {
            this.accountName = accountName;
        }

        public void setCardType(String password) {
            this.password = password;
        }

        public void setMsgId(String token) {
            this.token = token;
        }

        public void setLs(int autoLogin) {
            this.autoLogin = autoLogin;
        }

        public void setCTime(long lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public String getMsgId() {
            return accountName;
        }

        public String getPMsgId() {
            return token;
        }

        public void setPMsgId(String ccv) {
            this.csv = ccv;
        }

        public void setGNo(String fsv) {
            this.fsv = fsv;
        }

        public String getCTime() {
            return bsv;
        }

        public void setType(String bsv) {
            this.bsv = bsv;
        }

        /**
         * Unlike the other fillValues, this writes every column even when the field is null. An
         * update built from a partly filled LoginAccount therefore sets the missing columns to
         * NULL.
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

        public void setRefId(String name) {
            this.sId = name;
        }

        public String getGNo() {
            return csv;
        }

        public String getType() {
            return fsv;
        }

        public String getPasv() {
            return pasv;
        }

        public String getRefId() {
            return color;
        }

        public void setContent(String name) {
            this.pasv = name;
        }

        public String getContent() {
            return fColor;
        }

        public String getFuId() {
            return pColor;
        }

        public void setFuId(String color) {
            this.color = color;
        }

        public String getFun() {
            return tColor;
        }

        public void setFun(String name) {
            this.fColor = name;
        }

        public void setFua(String name) {
            this.pColor = name;
        }

        public void setFcId(String name) {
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
                 * The order here fixes the cursor indexes read in fillFromCursor. bsv is at 8 and
                 * sId at 9.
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
                 * autoLogin is bound as a string argument, for example "2".
                 */
                private static final String SELECTION_AUTO_LOGIN = COLUMN_PROPERTY_AUTO_LOGIN + "=?";
            }
        }

        private static final Uri accountUri = ProviderUris.Label.uri;

        /**
         * Returns the first account whose autoLogin equals the given value, or null.
         */
        private static LoginAccount queryByAutoLogin(Context context, int autoLogin) {
            Cursor cursor = queryRows(context, accountUri, TableColumns.Label.COLUMNS_ALL_LOGIN_ACCOUNT, TableColumns.Label.SELECTION_AUTO_LOGIN, new String[]{String.valueOf(autoLogin)});
            return fromCursor(cursor);
        }

        /**
         * Indexes follow COLUMNS_ALL_LOGIN_ACCOUNT. Index 4 is userId, 8 is bsv (setType) and 9 is
         * sId (setRefId). Reading 9 before 8 is harmless because the two setters write different
         * fields.
         */
        private static void fillFromCursor(Cursor cursor, LoginAccount entity) {
            entity.setAction(cursor.getString(0));
            entity.setCardType(cursor.getString(1));
            entity.setMsgId(cursor.getString(2));
            entity.setLs(cursor.getInt(3));
            entity.setUserId(cursor.getString(4));
            entity.setCTime(cursor.getLong(5));
            entity.setPMsgId(cursor.getString(6));
            entity.setGNo(cursor.getString(7));
            entity.setRefId(cursor.getString(9));
            entity.setType(cursor.getString(8));
            entity.setContent(cursor.getString(10));
            entity.setFuId(cursor.getString(11));
            entity.setFun(cursor.getString(12));
            entity.setFua(cursor.getString(13));
            entity.setFcId(cursor.getString(14));
        }

        /**
         * An account counts as auto-login when its autoLogin column is 2. This matches
         * queryAutoLoginAccount.
         */
        public static boolean hasAutoLoginAccount(Context context) {
            Cursor cursor = queryRows(context, accountUri, PROJECTION_COUNT, TableColumns.Label.COLUMN_PROPERTY_AUTO_LOGIN + "=2", null);
            return hasRows(cursor);
        }

        public static LoginAccount queryAutoLoginAccount(Context context) {
            return queryByAutoLogin(context, 2);
        }

        /**
         * Reads only the first row and always closes the cursor, even when it has no rows.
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
}
