package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import cn.soldalix.groups.utils.MGReceiver;

import java.util.ArrayList;

/**
 * 公共查询和更新消息的数据表相关操作的封装
 */
public class ContentQueries {
    public static final String[] PROJECTION_ID = new String[] { "_id" };

    public static class BaseRecord extends ContentQueries {
        /**
         * Column order is relied on by fillFromCursor and by the getString(20) title read; append
         * new columns at the end rather than inserting, or every index after the insertion point
         * reads the wrong column.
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
                "isInterface"
        };

        private static final String[] MSGID_COL_PROJECTION = new String[] { "msgId" };

        private static final String[] REFID_COL_PROJECTION = new String[] { "refId" };

        private String msgId;

        private String pMsgId;

        private String gNo;

        private String type;

        /**
         * -888 marks "not set" for numeric fields; fillValues leaves a column out of the
         * ContentValues while it holds this value, so a partial update does not overwrite stored
         * data. A real value of -888 can therefore never be written.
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
         * Unlike the other numeric fields, readed starts at 0 and its "not set" marker in
         * fillValues is -1, so a fresh record always writes readed = 0.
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
         * cCount defaults to 0, not -888, so fillValues always writes it; isTop likewise defaults
         * to 0 against a -1 marker and is always written.
         */
        private int cCount;

        private String hC;

        private String rcm;

        private String clientId;

        private int isTop;

        private String topTime;

        private String topType;

        private String re;

        private String mainDisplay;

        private String parentType;

        private String cardType;

        private String action;

        /**
         * Boxed so null can mean "not set"; fillValues skips it only when null.
         */
        private Integer isInterface;

        /**
         * Returns the subset of msgIds already stored for this user, so callers can tell new
         * messages from ones already present.
         */
        public static ArrayList<String> findExistingMsgIds(Context context, Uri uri, String[] msgIds, String userId) {
            return queryByColumnAndUser(context, uri, MSGID_COL_PROJECTION, "msgId", msgIds, "userId", userId);
        }

        // Column 20 (title) is not read here; callers set it themselves.
        private static void fillFromCursor(Cursor cursor, BaseRecord record) {
            // Reads by position, so FIND_ENTITY_PROJECTION order is the contract here: index N
            // must be the N-th name in that array (e.g. 21 is "et", 33 is "hC", 40 is "revC").
            // Inserting or reordering a projection entry shifts every later index silently.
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
            // Index 34 is "cCount" and 33 is "hC"; the two lines are out of index order but each
            // matches its projection position.
            record.setCCount(cursor.getInt(34));
            record.setHC(cursor.getString(33));
            record.setRcm(cursor.getString(35));
            record.setClientId(cursor.getString(36));
            // Indices 37 to 39 (isTop, topTime, topType) are skipped, so those fields keep their
            // defaults on a record loaded here; 44 to 46 (cardType, action, isInterface) are not
            // read either.
            record.setRevC(cursor.getInt(40));
            record.setRe(cursor.getString(41));
            record.setMainDisplay(cursor.getString(42));
            record.setParentType(cursor.getString(43));
        }

        /**
         * True only when at least one row matches; only _id is fetched.
         */
        public static boolean exists(Context context, Uri uri, String msgId, String userId) {
            return moveToFirst(queryRows(context, uri, PROJECTION_ID, "msgId=? AND userId=?", new String[]{msgId, userId}));
        }

        public static boolean updateRevC(Context context, Uri uri, String msgId, String userId, int revC) {
            ContentValues cv = new ContentValues(1);
            cv.put("revC", Integer.valueOf(revC));
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        /**
         * Conditional update: succeeds only while the stored ls still equals oldLs, so two writers
         * racing on the same row cannot both move it. Returns false when the row is missing or ls
         * already changed.
         */
        public static boolean updateLs(Context context, Uri uri, String msgId, String userId, int oldLs, int newLs) {
            ContentValues cv = new ContentValues(1);
            cv.put("ls", Integer.valueOf(newLs));
            return updateRows(context, uri, cv, "msgId=? AND userId=? AND ls =?",
                    new String[]{msgId, userId, String.valueOf(oldLs)}) > 0;
        }

        /**
         * readCount null leaves rc unchanged; only readed is written then.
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

        public static boolean updateContent(Context context, Uri uri, String msgId, String userId, String content) {
            ContentValues cv = new ContentValues(1);
            cv.put("content", content);
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        public static boolean updateCategory(Context context, Uri uri, String msgId, String userId, String cName,
                String cId) {
            ContentValues cv = new ContentValues(2);
            cv.put("cName", cName);
            cv.put("cId", cId);
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        public static ArrayList<String> findExistingRefIds(Context context, Uri uri, String[] refIds, String userId) {
            return queryByColumnAndUser(context, uri, REFID_COL_PROJECTION, "refId", refIds, "userId", userId);
        }

        // Sets the list status to -14 where it is currently -12 or -13.
        public static boolean updatePendingListStatus(Context context, Uri uri, String msgId, String userId) {
            ContentValues cv = new ContentValues(1);
            cv.put("ls", Integer.valueOf(-14));
            return updateRows(context, uri, cv, "msgId=? AND userId=? AND ls IN (?,?)",
                    new String[]{msgId, userId, String.valueOf(-12), String.valueOf(-13)}) > 0;
        }

        public static boolean updateEndTime(Context context, Uri uri, String msgId, String userId, String et) {
            ContentValues cv = new ContentValues(1);
            cv.put("et", et);
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        /**
         * Returns null when no row matches; only mTime and type are set, other fields keep their
         * "not set" defaults.
         */
        public static BaseRecord queryTimeAndType(Context context, Uri uri, String msgId, String userId) {
            BaseRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, new String[]{"mTime", "type"}, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                if (moveToFirst(cursor)) {
                    record = new BaseRecord();
                    record.setMTime(cursor.getLong(0));
                    record.setType(cursor.getString(1));
                }
            } finally {
                closeCursor(cursor);
            }
            return record;
        }

        public static boolean updateRelated(Context context, Uri uri, String msgId, String userId, String re) {
            ContentValues cv = new ContentValues(1);
            cv.put("re", re);
            return updateRows(context, uri, cv, "msgId=? AND userId=? ", new String[]{msgId, userId}) > 0;
        }

        /**
         * Returns null when no row matches msgId and userId; if several match, only the first row
         * is used.
         */
        public static BaseRecord queryRecord(Context context, Uri uri, String msgId, String userId) {
            BaseRecord record = null;
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, FIND_ENTITY_PROJECTION, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                if (moveToFirst(cursor)) {
                    record = new BaseRecord();
                    fillFromCursor(cursor, record);
                    // fillFromCursor skips index 20, so title is read separately here.
                    record.setTitle(cursor.getString(20));
                }
            } finally {
                closeCursor(cursor);
            }
            return record;
        }

        public static String queryColumn(Context context, Uri uri, String column, String msgId, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{column}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}));
        }

        public static String queryHC(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, new String[]{"hC"}, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                // Looks the column up by name while queryMJson uses index 0; both work with a
                // single-column projection.
                return moveToFirst(cursor) ? cursor.getString(cursor.getColumnIndex("hC")) : null;
            } finally {
                closeCursor(cursor);
            }
        }

        // Latest record of the given type sent by the user.
        public static BaseRecord queryLatestByType(Context context, Uri uri, String type, String userId) {
            Cursor cursor = null;
            BaseRecord record;
            try {
                cursor = queryRowsSorted(context, uri, FIND_ENTITY_PROJECTION, "type=? AND userId=? AND fuId=?",
                        new String[]{type, userId, userId}, "cTime DESC LIMIT 1");
                if (moveToFirst(cursor)) {
                    record = new BaseRecord();
                    fillFromCursor(cursor, record);
                    record.setTitle(cursor.getString(20));
                } else {
                    record = null;
                }
            } finally {
                closeCursor(cursor);
            }
            return record;
        }

        /**
         * Returns -888, the same "not set" marker the fields use, when no row exists, so callers
         * cannot tell a missing row from a stored -888.
         */
        public static int queryLs(Context context, Uri uri, String msgId, String userId) {
            return readFirstInt(queryRows(context, uri, new String[]{"ls"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}), -888);
        }

        public static int deleteRecord(Context context, Uri uri, String msgId, String userId) {
            return deleteRows(context, uri, "msgId=? AND userId=?", new String[]{msgId, userId});
        }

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
         * -1 is returned when no row matches.
         */
        public static long queryCTime(Context context, Uri uri, String msgId, String userId) {
            return readFirstLong(queryRows(context, uri, new String[]{"cTime"}, "msgId=? AND userId=?",
                    new String[]{msgId, userId}), -1L);
        }

        public static String queryMJson(Context context, Uri uri, String msgId, String userId) {
            Cursor cursor = null;
            try {
                cursor = queryRows(context, uri, new String[]{"mJson"}, "msgId=? AND userId=?",
                        new String[]{msgId, userId});
                return moveToFirst(cursor) ? cursor.getString(0) : null;
            } finally {
                closeCursor(cursor);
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
    }

    public static class MsgIdQuery extends ContentQueries {

        /**
         * "DISTINCT msgId" goes in as a projection entry, so each id comes back once even when
         * several rows share it.
         */
        public static ArrayList<String> queryMsgIds(Context context, String[] ids, String userId) {
            return queryByColumnAndUser(context, ProviderUris.DynamicMessage.uri, new String[]{"DISTINCT msgId"}, "msgId", ids, "userId", userId);
        }
    }

    public static class PersonNameQuery extends ContentQueries {

        private static final Uri uri = ProviderUris.PushMessage.uri;

        /**
         * Returns the first matching name, or whatever readFirstString yields when there is no
         * row.
         */
        public static String queryPersonName(Context context, String pid, String userId) {
            return readFirstString(queryRows(context, uri, new String[]{"name"}, "personId=? AND userId=?", new String[]{pid, userId}));
        }
    }

    public static class MarkNotifier extends BaseRecord {

        /**
         * The row update result is not checked, so the state update and receiver registration run
         * even when no row matched.
         */
        public static void updateStatusAndNotify(final Context context, Uri uri, final String groupNumber, String msgId, String userId) {
            ContentValues cv = new ContentValues();
            // Status is stored as the string "4", matching the String type of the status column.
            cv.put("status", "4");
            updateRows(context, uri, cv, "userId=? AND msgId=?", new String[]{userId, msgId});
            MessageState.updateState(context, userId, msgId, 1);
            // The callback only adds group_number to the received intent; it keeps groupNumber
            // from this call for as long as it stays registered.
            MGReceiver.register("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST", new MGReceiver.ActionCallback() {
                @Override
                public void onReceive(Intent intent) {
                    intent.putExtra("group_number", groupNumber);
                }
            });
        }
    }
}
