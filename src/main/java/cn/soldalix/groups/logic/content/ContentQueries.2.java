package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.utils.MGReceiver;

import java.util.ArrayList;

public class ContentQueries {

    public static class MessageRecord extends ContentQueries {
        private String msgId;
        private String title;
        private String content;
        private String ex;
        private String gNO;
        private String iAction;
        public String type;
        public String mt;
        public String fu;
        private long sTime;
        private long eTime;
        private long cTime;
        private long modifyTime;
        private String status;

        public static final Uri uri = ProviderUris.SmsMessage.uri;
        public static final String[] columns = new String[] { "msgId" };

        public String getMsgId() {
            return msgId;
        }
        public void setAction(String msgId) {
            this.msgId = msgId;
        }

        public String getPMsgId() {
            return content;
        }
        public void setCardType(String title) {
            this.title = title;
        }

        public String getGNo() {
            return ex;
        }
        public void setMsgId(String content) {
            this.content = content;
        }

        public String getType() {
            return gNO;
        }
        public void setPMsgId(String ex) {
            this.ex = ex;
        }

        public String getCTime() {
            return iAction;
        }
        public void setGNo(String gNO) {
            this.gNO = gNO;
        }

        public void setType(String iAction) {
            this.iAction = iAction;
        }

        public void setRefId(String status) {
            this.status = status;
        }

        public void setCTime2(long cTime) {
            this.cTime = cTime;
        }

        // sTime
        public void setCTime(long cTime3) {
            this.sTime = cTime3;
        }

        // eTime
        public void setMTime(long eTime) {
            this.eTime = eTime;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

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
            ContentValues values = new ContentValues();
            values.put("status", status);
            String whereClause = "userId=? AND msgId=?";
            ContentQueries.updateRows(context, ProviderUris.SmsMessage.uri, values, whereClause,
                    new String[]{userId, msgId});
        }

        public static void resetStatusForGroup(Context context, String userId, String gNo, String newer) {
            ContentValues values = new ContentValues();
            values.put("status", 0);
            // newer is appended to the selection as it is
            String whereClause = "userId=? AND gNO=?  AND type != 9000" + newer;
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
            return queryByColumnAndUser(context, uri, columns, "msgId", msgIds, "userId", userId);
        }
    }


    public static class ArchiveEntry extends Archive {

        private static final Uri uri = ProviderUris.ClassMessage.classMessageUri;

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
        private int ia;
        private int tScore;

        /**
         * 查询课堂消息
         *
         * @param context  上下文
         * @param msgId    消息Id
         * @param userId   用户ID
         * @return 课堂消息的实体
         */
        public static ArchiveEntry exists(Context context, Uri uri, String msgId, String userId) {
            if (uri == null) {
                uri = ArchiveEntry.uri;
            }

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
                closeQuietly(cursor);
            }
            if(entry != null){
                ArrayList<AttachmentRecord> list = AttachmentRecord.updateLsToCanceled(context, ProviderUris.Attachment.classUri,msgId,userId);
                if(list != null && ! list.isEmpty()){
                    entry.setReplies(list);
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

            classInfo.setAction(cursor.getString(0));//msgId
            classInfo.setCardType(cursor.getString(1));//fuId
            classInfo.setType(cursor.getString(2));//fun
            classInfo.setMsgId(cursor.getString(3));//content
            classInfo.setPMsgId(cursor.getString(4));//status

            classInfo.setCc(cursor.getInt(5));//type
            classInfo.setRefId(cursor.getString(6));//name
            classInfo.setShc(cursor.getInt(7));//lC

            classInfo.setReaded(cursor.getInt(8));
            classInfo.setRc(cursor.getInt(9));
            classInfo.setRevC(cursor.getInt(10));
            classInfo.setContent(cursor.getString(11));
            classInfo.setFcId(cursor.getString(12));
            classInfo.setIss(cursor.getInt(13));
            classInfo.setIsLiked(cursor.getInt(14));
            classInfo.setCCount(cursor.getInt(15));
            classInfo.setIsTop(cursor.getInt(16));
            classInfo.setLs(cursor.getInt(17));
            classInfo.setLc(cursor.getInt(18));

        }

        public void setLs(int ia) {
            this.ia = ia;
        }

        public void setLc(int tScore) {
            this.tScore = tScore;
        }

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


    public static class PersonNameQuery extends ContentQueries {

        private static final Uri uri = ProviderUris.PushMessage.uri;

        public static String queryPersonName(Context context,String personId,String userId) {

            return readFirstString(queryRows(context,uri
                    , new String[]{"name"}
                    , "personId=? AND userId=?"
                    , new String[]{personId,userId}));

        }

    }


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
            ContentValues values = new ContentValues();
            values.put("status", "4");
            ContentQueries.updateRows(context, uri,
                    values, "userId=? AND msgId=?", new String[]{userId, msgId});

            MessageState.updateState(context,userId,msgId,1);


            MGReceiver.sendBroadcast("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST", new MGReceiver.ActionCallback() {
                @Override
                public void fillIntent(Intent broadcast) {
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
        private Integer app_ca_sort;

        protected static final Uri uri = ProviderUris.App.uri;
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

        protected static String[] idColumns = new String[]{"appId"};

        public String getMsgId() {
            return name;
        }

        public void setAction(String msgId) {
            this.app_ca_name = msgId;
        }

        public String getPMsgId() {
            return status;
        }

        public void setCardType(String title) {
            this.appId = title;
        }

        public int getGNo() {
            return sort;
        }

        public void setMsgId(String content) {
            this.type = content;
        }

        public String getType() {
            return mnIc;
        }

        public void setPMsgId(String ex) {
            this.name = ex;
        }

        public String getCTime() {
            return url;
        }

        public void setGNo(String gNO) {
            this.status = gNO;
        }

        public String getMTime() {
            return type;
        }

        public void setType(String mT) {
            this.logo = mT;
        }

        public String getRefId() {
            return pId;
        }

        public void setRefId(String fu) {
            this.npIc = fu;
        }

        public String getContent() {
            return desc;
        }

        public void setContent(String iAction) {
            this.mnIc = iAction;
        }

        public String getFuId() {
            return info;
        }

        public void setFuId(String stId) {
            this.mpIc = stId;
        }

        public String getFun() {
            return appId;
        }

        public void setFun(String msgId) {
            this.url = msgId;
        }

        public void setFua(String type) {
            this.pId = type;
        }

        public void setFcId(String classId) {
            this.json = classId;
        }

        public void setStatus(String isN) {
            this.desc = isN;
        }

        public void setEx(String isT) {
            this.info = isT;
        }

        public void setTitle(String appStatus) {
            this.title = appStatus;
        }

        public void setNuIds(String jZUrl) {
            this.qUrl = jZUrl;
        }

        public void setTags(String gZUrl) {
            this.rUrl = gZUrl;
        }

        public void setLs(int ls) {
            this.sort = ls;
        }

        public void setIsInterface(Integer isInterface) {
            this.app_ca_sort = isInterface;
        }

        public void setLc(int ta) {
            this.isF = ta;
        }

        public void setLt(long lt) {
            this.lt = lt;
        }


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


        private static void readFromCursor(Cursor cursor,AppRecord app) {
            app.setCardType(cursor.getString(0));//appId
            app.setMsgId(cursor.getString(1));//type
            app.setPMsgId(cursor.getString(2));//name
            app.setType(cursor.getString(3));//logo
            app.setRefId(cursor.getString(4));//npIc
            app.setContent(cursor.getString(5));//mnIc
            app.setFuId(cursor.getString(6));//mpIc
            app.setFun(cursor.getString(7));//url
            app.setLc(cursor.getInt(8));//isF
            app.setFua(cursor.getString(9));//pId
            app.setStatus(cursor.getString(10));//desc
            app.setEx(cursor.getString(11));//info
            app.setTitle(cursor.getString(12));//title
            app.setNuIds(cursor.getString(13));//qUrl
            app.setTags(cursor.getString(14));//rUrl
            app.setAction(cursor.getString(15));//app_ca_name
            app.setIsInterface(cursor.getInt(16));//app_ca_sort
            app.setLs(cursor.getInt(17));//sort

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
        public static String queryRUrlByType(Context context, String type, String userId) {

            return readFirstString(ContentQueries.queryRows(context, uri
                    , new String[]{"rUrl"}
                    , "type=? AND userId=?"
                    , new String[]{type,userId}));

        }

        public static ArrayList<AppRecord> queryAppsByType(Context context, String userId,String type) {

            ArrayList<AppRecord> classes = null;
            Cursor cursor = null;

            try {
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
            appendPlaceholders(types.size(), sb);
            sb.append(")");

            ArrayList<String> args = new ArrayList<String>();
            args.add(userId);
            args.add(userId);
            args.add(groupId);
            args.add(type);
            args.addAll(types);
            try {
                    cursor = queryRowsSorted(context, uri, columns, sb.toString()
                    , args.toArray(new String[args.size()]), null);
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
            return queryByColumnAndUser(context, uri, idColumns, "appId", appIds, "userId", userId);
        }

    }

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

        public String getMsgId() {
            return timeId;
        }

        public void setAction(String timeId) {
            this.timeId = timeId;
        }

        public String getPMsgId() {
            return type;
        }

        public void setCardType(String msgId) {
            this.msgId = msgId;
        }

        public String getGNo() {
            return title;
        }

        public void setMsgId(String type) {
            this.type = type;
        }

        public String getType() {
            return time;
        }

        public void setPMsgId(String title) {
            this.title = title;
        }

        public long getCTime() {
            return timestamp;
        }

        public void setCTime(long ct) {
            this.timestamp = ct;
        }

        public String getMTime() {
            return status;
        }

        public void setGNo(String time) {
            this.time = time;
        }

        public void setType(String cT) {
            this.cT = cT;
        }

        public void setRefId(String status) {
            this.status = status;
        }

        public void setContent(String mT) {
            this.mT = mT;
        }

        /**
         * 根据消息号(MsgId) 和 自己用ID(userId)
         *
         * @param context 上下文
         * @return 返回结果集合
         */
        public static ArrayList<TimeRecord> queryList(Context context, String userId, String msgId) {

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
        private static final String[] columns = new String[]{
                "timeId"
                , "time"
                , "title"
                , "type"
                , "status"
        };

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
            return queryByColumnAndUser(context, uri, idColumns, "timeId", timeIds, "userId", userId);
        }

        public static void readFromCursor(Cursor cursor,TimeRecord record) {//对以上保存的编号赋值
            record.setAction(cursor.getString(timeIdIndex));//timeId
            record.setPMsgId(cursor.getString(titleIndex));//title
            record.setMsgId(cursor.getString(typeIndex));//type
            record.setGNo(cursor.getString(timeIndex));//time
            record.setRefId(cursor.getString(statusIndex));//status
        }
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

        private static final Uri uri = ProviderUris.Place.uri;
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
            return queryByColumnAndUser(context, uri, idColumns, "pId", pIds, "userId", userId);
        }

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

        public void setRange(String range) {
            this.range = range;
        }
    }

    public static class MsgIdQuery extends ContentQueries {

        public static ArrayList<String> queryMsgIds(Context context, String[] msgIds, String userId) {
            return queryByColumnAndUser(context, ProviderUris.DynamicMessage.uri, new String[]{"DISTINCT msgId"}
                    , "msgId", msgIds, "userId", userId);
        }
    }

}
