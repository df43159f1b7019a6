/*
 * Keeps one user's local group data in step with a group web service. Each instance request method
 * builds a Request that holds a request id plus the data needed later. It then hands a retrofit
 * Call from GroupServer to httpEngine together with this object and the caller's listener. When
 * the answer arrives, onResponse switches on that id and either stores the answer in the content
 * provider in one applyBatch, writes it to a per-user file cache, or sends an in-process
 * broadcast. The static build*Operations methods turn server lists into delete, update and insert
 * operations keyed by server id and user id, and the static query methods read the stored rows
 * back. sGroupLock, sPersonMemoLock and the class monitor of the synchronized static save methods
 * keep those batch writes from interleaving.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.group.GroupEntries;
import cn.soldalix.groups.logic.model.LanguageName;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupAppRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupList;
import cn.soldalix.groups.logic.transport.data.GroupList2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationResp;
import cn.soldalix.groups.logic.transport.data.GroupUserList;
import cn.soldalix.groups.logic.transport.data.ReportData2;
import cn.soldalix.groups.logic.transport.data.UserRelationInfo;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.RelationList;
import cn.soldalix.groups.logic.transport.data.RemindData;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.data.SeatTableData;
import cn.soldalix.groups.logic.transport.data.UserListResp;
import cn.soldalix.groups.logic.transport.data.UserNickname;
import cn.soldalix.groups.logic.transport.data.UserNicknameReq;
import cn.soldalix.groups.logic.transport.data.UserNicknameResp;
import cn.soldalix.groups.logic.transport.data.UserStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;

/**
 * Group相关
 */
public class GroupManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Retrofit service made once in the constructor; every request method except updateCourse
     * takes its Call from this one instance.
     */
    private GroupServer groupServer;

    public GroupManager(Context context) {
        // The base class receives the context as given; create passes the application context
        // instead.
        super(context);
        groupServer = createServer(GroupServer.class);
    }

    /**
     * Passes the application context rather than the caller's, so a long-lived manager is tied to
     * the application's lifetime rather than to the calling component's.
     */
    public static GroupManager create(Context context) {
        return new GroupManager(context.getApplicationContext());
    }

    /**
     * Finds the number of the user's type "5" group that shares its pId with the group numbered
     * groupNumber. userId is bound twice, once inside the sub-select and once for the outer row,
     * so both rows must belong to the same user.
     */
    public static String findGroupNumber(Context context, String groupNumber, String userId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderUris.Group2.uri, new String[]{"number"},
                    "pId=(SELECT pId FROM MGroup WHERE number=? AND userId=?) AND type=? AND userId=?",
                    new String[]{groupNumber, userId, "5", userId}, null);
            return ContentQueries.readFirstString(cursor);
        } finally {
            // The cursor is closed in finally, so it is released even when reading the first value
            // throws.
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * 获取群的编号
     *
     * @param groupInfo 群数据
     * @return 群编号
     */
    public static String getGroupNumber(GroupInfo groupInfo) {
        // Returns the number field as it is, with no lookup; a null groupInfo throws
        // NullPointerException.
        return groupInfo.getNumber();
    }

    /**
     * 生成缓存文件的key
     */
    public static String buildFileGroupKey(String userId, String keyword, String groupId, String extra) {
        // Each non-empty part is appended after its own prefix, with no separator between parts,
        // and empty or null parts are dropped. Example: userId "42", keyword null, groupId "9",
        // extra "3" gives "group_file_u_42g_9p_3". With all four parts empty the key is just
        // "group_file_". onResponse writes cached answers under this key and getCachedData reads
        // them back, so both sides must pass the same four values.
        StringBuilder sb = new StringBuilder();
        sb.append("group_file_");
        if (!StringUtils.isEmpty(userId)) {
            sb.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(keyword)) {
            sb.append("t_").append(keyword);
        }
        if (!StringUtils.isEmpty(groupId)) {
            sb.append("g_").append(groupId);
        }
        if (!StringUtils.isEmpty(extra)) {
            sb.append("p_").append(extra);
        }
        return sb.toString();
    }

    /**
     * 查询应用
     *
     * @param context     上下文
     * @param groupId     所在群id
     * @param displayMode 显示方式; 为空时排除dm为2的应用
     * @param userId      用户id
     */
    public static ArrayList<ContentQueries.GroupAppRecord> queryGroupApps(Context context, String groupId,
                                                                          String displayMode, String userId) {

        Cursor cursor = null;
        String whereString = null;
        String[] args = null;
        // An empty displayMode selects every relation except those with dm "2"; a non-empty one
        // selects only rows with exactly that dm. Both filters keep rows whose hc is null or
        // mentions none of client, android or all, and drop relations or apps whose status is "d".
        if (!StringUtils.isEmpty(displayMode)) {
            whereString = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
            args = new String[]{groupId, displayMode, userId};
        } else {
            whereString = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm!=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
            args = new String[]{groupId, "2", userId};
        }
        // Column order matters because the loop below reads by index: 0 is the relation type, 10
        // is App.json, 13 the admin flag and 17 the relation count.
        String[] projection = {"GroupAppRelation.type", "App.name", "GroupAppRelation.name", "GroupAppRelation.dm",
                "App.logo", "App.npIc", "App.mnIc", "App.mpIc", "App.url", "GroupAppRelation.hc", "App.json",
                "App.rUrl", "App.qUrl", "GroupAppRelation.iAd", "App.info", "App.app_ca_name", "App.app_ca_sort",
                "GroupAppRelation.count"};
        try {
            ArrayList<ContentQueries.GroupAppRecord> list = null;
            // Rows come back ordered by App.app_ca_sort first and by the relation sort ascending
            // within each category.
            cursor = context.getContentResolver().query(ProviderUris.GroupAppRel.appUri,
                    projection, whereString, args, "App.app_ca_sort , GroupAppRelation.sort ASC");
            // When there are no rows, list stays null, so callers get null rather than an empty
            // list and must check for it.
            int count = ContentQueries.countRows(cursor);
            if (count > 0) {
                // The language is read once, before the loop, and applies to every row.
                String lang = MGApp.getInstance().getLanguage();
                list = new ArrayList<ContentQueries.GroupAppRecord>();
                while (cursor.moveToNext()) {
                    ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
                    list.add(record);
                    record.setType(cursor.getString(0));
                    String name = null;
                    // Name choice per row: for a language starting with "en", the en field parsed
                    // from App.json is tried first. If that gives nothing, App.name is used, then
                    // GroupAppRelation.name. Example: lang "en-US" with an en value "Homework"
                    // gives "Homework"; lang "zh" skips the json and takes App.name, or the
                    // relation name when App.name is empty.
                    if (lang != null && lang.startsWith("en")) {
                        String json = cursor.getString(10);
                        if (!StringUtils.isEmpty(json)) {
                            LanguageName languageName = LanguageName.parse(json);
                            if (languageName != null) {
                                name = languageName.getEn();
                            }
                        }
                    }
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(1);
                        if (StringUtils.isEmpty(name)) { // 没有应用名称时用群应用名称
                            name = cursor.getString(2);
                        }
                    }
                    record.setName(name);
                    record.setDisplayMode(cursor.getInt(3));
                    record.setNewIconNormal(cursor.getString(4));
                    record.setNewIconPressed(cursor.getString(5));
                    record.setMsgIconNormal(cursor.getString(6));
                    record.setMsgIconPressed(cursor.getString(7));
                    record.setUrl(cursor.getString(8));
                    record.setHideClient(cursor.getString(9));
                    record.setReportUrl(cursor.getString(11));
                    record.setQueryUrl(cursor.getString(12));
                    record.setIsAdmin(cursor.getInt(13));
                    record.setAlias(cursor.getString(14));
                    record.setAppCategoryName(cursor.getString(15));
                    // count is assigned to the field directly; it holds GroupAppRelation.count
                    // from index 17.
                    record.count = cursor.getInt(17);
                }
            }
            return list;
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * 查询应用
     *
     * @param context 上下文
     * @param groupId 所在群id
     * @param userId  用户id
     * @param types   应用类型
     */
    public static ArrayList<ContentQueries.GroupAppRecord> queryGroupAppsByTypes(Context context, String groupId,
                                                                                 String userId, String[] types) {

        // A null types array returns null before any query is made.
        if (types == null || types.length < 0) {
            return null;
        }
        // This is the same row filter as queryGroupApps without any dm condition; an IN test on
        // the relation type is appended after it.
        StringBuilder where = new StringBuilder();
        where.append("GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?");
        int length = types.length;
        ContentQueries.appendInClause(length, where.append(" AND GroupAppRelation.type"));
        String[] PROJECTION = {
                "GroupAppRelation.type",
                "App.name",
                "GroupAppRelation.name",
                "GroupAppRelation.dm",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "App.url",
                "GroupAppRelation.hc",
                "App.json",
        };
        Cursor cursor = null;
        // The argument layout follows the placeholders in order: groupId, userId, then every type
        // copied from index 2. Example: types {"a","b"} gives {groupId, userId, "a", "b"}.
        String[] args = new String[length + 2];
        args[0] = groupId;
        args[1] = userId;
        System.arraycopy(types, 0, args, 2, length);
        try {
            ArrayList<ContentQueries.GroupAppRecord> list = null;
            cursor = context.getContentResolver().query(ProviderUris.GroupAppRel.appUri,
                    PROJECTION, where.toString(), args, "GroupAppRelation.sort ASC");
            int count = ContentQueries.countRows(cursor);
            if (count > 0) {
                list = new ArrayList<ContentQueries.GroupAppRecord>();
                String lang = MGApp.getInstance().getLanguage();
                while (cursor.moveToNext()) {
                    ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
                    list.add(record);
                    record.setType(cursor.getString(0));
                    String name = null;
                    if (lang != null && lang.startsWith("en")) {
                        String json = cursor.getString(10);
                        if (!StringUtils.isEmpty(json)) {
                            LanguageName languageName = LanguageName.parse(json);
                            if (languageName != null) {
                                name = languageName.getEn();
                            }
                        }
                    }
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(1);
                        if (StringUtils.isEmpty(name)) { // 没有应用名称时用群应用名称
                            name = cursor.getString(2);
                        }
                    }
                    record.setName(name);
                    record.setDisplayMode(cursor.getInt(3));
                    record.setNewIconNormal(cursor.getString(4));
                    record.setNewIconPressed(cursor.getString(5));
                    record.setMsgIconNormal(cursor.getString(6));
                    record.setMsgIconPressed(cursor.getString(7));
                    record.setUrl(cursor.getString(8));
                    record.setHideClient(cursor.getString(9));
                }
            }
            return list;
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * 注销广播(同一个进程中)
     *
     * @param context          上下文
     * @param broadcastReceive 广播接收者
     */
    public static void unregisterReceiver3(Context context, BroadcastReceiver broadcastReceive) {
        // Uses the in-process LocalBroadcastManager. It removes a receiver added through
        // registerReceiver3, not one added with Context.registerReceiver.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.unregisterReceiver(broadcastReceive);
    }

    /**
     * 注册广播(同一个进程中)
     *
     * @param context          上下文
     * @param broadcastReceive 广播接收者
     * @param filter           过滤条件
     */
    public static void registerReceiver3(Context context, BroadcastReceiver broadcastReceive, IntentFilter filter) {
        // LocalBroadcastManager holds the receiver until unregisterReceiver3 is called with the
        // same object, so callers pair the two calls over the receiver's lifetime.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(broadcastReceive, filter);
    }

    /**
     * 发送广播(同一个进程中)
     *
     * @param context 上下文
     * @param intent  广播意图
     */
    public static void sendBroadcast2(Context context, Intent intent) {
        // Delivery reaches only receivers registered through LocalBroadcastManager in this
        // process; onResponse uses it for the add, join and exit group actions.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Static, so one lock is shared by every GroupManager. onResponse holds it around the saves
     * for 256, 279 and the 259 family, so that for 259 the stale-ts check, the batch and the ts
     * write happen as one step.
     */
    private static final ReentrantLock sGroupLock = new ReentrantLock();

    /**
     * 批量创建群操作
     *
     * @param context 数据处理者
     * @param uri     uri
     * @param ops     批量操作
     * @param userId  登录用户Id
     * @param list    群数据
     * @param values  值对象
     */
    @SuppressWarnings("ConstantConditions")
    private static void buildGroupOperations(Context context, Uri uri, ArrayList<ContentProviderOperation> ops, String userId,
                                             List<GroupInfo> list, ContentValues values, boolean checkExists, int ds, String extQuery, String parentId) {
        // Works in two passes over list: the first finds which ids already exist locally, and the
        // second adds one delete, update or insert per valid entry to ops. Entries that are null
        // or have an id below 1 are skipped in both passes. A null or empty list adds nothing.
        if (list == null || list.isEmpty()) {
            return;
        }

        // Holds the ids known to be stored for this user. It decides update versus insert and
        // grows as inserts are queued, so a repeated id later in the same list becomes an update,
        // not a second insert. Example: ids 5, 5 with an empty table give one insert, then one
        // update.
        ArrayList<String> msgIdList = null;
        // 创建读取过滤器
        if (checkExists && StringUtils.isEmpty(parentId)) {
            ArrayList<String> idLists = new ArrayList<String>();

            for (GroupInfo data : list) {
                if (data == null) {
                    continue;
                }
                Long id = data.getId();
                if (id == null || id < 1) {
                    continue;
                }
                if ("d".equals(data.getStatus())) {
                    // 忽略删除的
                    continue;
                }
                String msgId = String.valueOf(id);
                // Duplicates are dropped, so each id is queried once. contains on an ArrayList
                // scans the list, which makes this pass quadratic in the list size.
                if (!idLists.contains(msgId)) {
                    idLists.add(msgId);
                }
            }
            if (!idLists.isEmpty()) {
                String[] ids = idLists.toArray(new String[idLists.size()]);
                // listMsgIds reports which of these ids already have rows under uri for userId;
                // the result seeds the update-or-insert decision below.
                msgIdList = ContentQueries.GroupInfo2.listMsgIds(context, uri, ids, userId);
                idLists.clear();
            }
        }

        // One record object serves every entry. fillGroupValues sets its fields again for each
        // entry, and the setStatus("1") below affects only the entry being inserted.
        ContentQueries.GroupInfo2 opt = new ContentQueries.GroupInfo2();
        opt.setUserId(userId);
        for (GroupInfo data : list) {
            if (data == null) {
                continue;
            }
            Long id = data.getId();
            if (id == null || id < 1) {
                continue;
            }
            String msgId = String.valueOf(id);
            // A group marked "d" is deleted by gId and userId and is never inserted. Its id is
            // also removed from msgIdList, so if the same id appears again later in the list it is
            // treated as new and inserted.
            if ("d".equals(data.getStatus())) {
                // 删除Group
                ops.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("gId=? AND userId=?",
                                new String[]{msgId, userId})
                        .build());
                // 删除这个群在消息表里保存的summary内容
                if ("8".equals(data.getType())) {
                    // The summary rows are matched by gNo, which holds the group number, not by
                    // the group id.
                    ops.add(ContentProviderOperation.newDelete(ProviderUris.Message2.subUri)
                            .withSelection("gNo=? AND userId=?",
                                    new String[]{data.getNumber(), userId})
                            .build());
                }
                if (msgIdList != null) {
                    msgIdList.remove(msgId);
                }
                FileLogger.logInfo("GroupEvent", String.format("delete g id: %s", msgId));
                continue;
            }

            // update is true only when the first pass found the id, or when an earlier entry in
            // this same list already queued its insert.
            boolean update = msgIdList != null && msgIdList.contains(msgId);
            fillGroupValues(context, data, opt);

            // The ContentValues is cleared and refilled for every entry. With a null argument, one
            // new object is made on the first entry and reused for the rest.
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }
            // Updates are matched by gId and userId and do not write ds, so a row keeps the ds it
            // was inserted with.
            if (update) {
                opt.fillValues(values);
                ops.add(ContentProviderOperation.newUpdate(uri).withValues(values)
                        .withSelection("gId=? AND userId=?",
                                new String[]{msgId, userId}).build());
            } else {
                // On insert, a group with no campus gets status "1".
                if (opt.getCampus() == null) {
                    opt.setStatus("1");
                }
                opt.fillValues(values);
                // Only inserts write ds; clear deletes in saveGroupInfos match on this column.
                values.put("ds", Integer.valueOf(ds));
                ops.add(ContentProviderOperation.newInsert(uri)
                        .withValues(values).build());
                if (msgIdList == null) {
                    msgIdList = new ArrayList<String>();
                }
                msgIdList.add(msgId);
            }
            // With extQuery ":all", each non-deleted group also has its MessageDetail rows whose
            // ex equals the group number deleted, queued after the group's own insert or update.
            if (":all".equals(extQuery)) {
                ops.add(ContentProviderOperation.newDelete(ProviderUris.MessageDetail.uri)
                        .withSelection("ex=? AND userId=?", new String[]{data.getNumber(), userId}).build());
            }
        }

        // Only the local lookup list is emptied; the operations stay in ops for the caller to
        // apply.
        if (msgIdList != null) {
            msgIdList.clear();
        }
    }

    /**
     * On insert, a record with no status has its status set to "1".
     */
    private static void fillAppValues(Context context, AppInfo info, ContentQueries.AppRecord record) {

        // Copies an AppInfo into the shared AppRecord. Missing numbers are stored as -888, and the
        // id becomes the appId text that buildAppOperations matches on.
        record.setAppId(String.valueOf(info.getId()));
        record.setType(info.getType());
        record.setName(info.getName());
        record.setStatus(info.getStatus());
        // createTime is parsed as GMT through DateTimeUtil and stored as epoch milliseconds in lt;
        // empty text or a null parse result gives -888.
        String cTime = info.getCreateTime();
        if (StringUtils.isEmpty(cTime)) {
            record.setLt(-888L);
        } else {
            Date date = DateTimeUtil.parseGmtTime(context, cTime);
            if (date == null) {
                record.setLt(-888L);
            } else {
                record.setLt(date.getTime());
            }
        }
        Integer l = info.getSort();
        record.setSort(l == null ? -888 : l);
        record.setLogo(info.getLogo());
        record.setNpIc(info.getPressLogo());
        record.setMnIc(info.getCardShowLogo());
        record.setMpIc(info.getCardShowPressLogo());
        record.setUrl(info.getUrl());
        l = info.getIsForward();
        record.setIsF(l == null ? -888 : l);
        // A null parent id stays null instead of becoming the text "null".
        record.setPId(info.getParentId() != null ? String.valueOf(info.getParentId()) : null);
        record.setDesc(info.getDescription());
        record.setJson(info.getAppJson());
        record.setInfo(info.getInfo());
        record.setTitle(info.getTitle());
        record.setQUrl(info.getQueryUrl());
        record.setRUrl(info.getReportUrl());
        record.setAppCaName(info.getAppCategoryName());
        record.setIsInterface(info.getAppCategorySort());
    }

    /**
     * The parent (pId) is the school.
     */
    private static void fillGroupValues(Context context, GroupInfo data, ContentQueries.GroupInfo2 opt) {
        // callers pass only entries whose id is non-null and at least 1, so gId is always the
        // decimal text of a real id.
        opt.setGId(String.valueOf(data.getId()));
        opt.setNumber(data.getNumber());
        opt.setName(data.getName());
        opt.setPy(data.getPinyin());
        opt.setType(data.getType());
        opt.setOType(data.getOrgType());
        opt.setStatus(data.getStatus());
        opt.setDesc(data.getDescription());
        opt.setCampus(data.getCampus());
        opt.setYear(data.getYear());
        opt.setSN(data.getSchoolName());
        // Each nullable Integer below follows the same rule: null becomes -888 and any other value
        // is kept as it is.
        Integer i = data.getSort();
        opt.setSort(i == null ? -888 : i);
        Integer s = data.getCount();
        opt.setCount(s == null ? -888 : s);
        opt.setCTime(data.getCreateTime());
        opt.setLTime(data.getModifyTime());
        opt.setLogo(data.getLogo());
        opt.setTitle(data.getTitle());
        // pId is the parent id as text, or null. findGroupNumber and the child delete in
        // saveGroupInfos both match groups on this pId.
        Long id = data.getParentId();
        opt.setPId(id != null ? String.valueOf(id) : null);
        opt.setEx(data.getExtension());
        opt.setIdentify(data.getIdentify());
        // time holds the creation time in epoch milliseconds, or -888 when the text is empty or
        // cannot be parsed; cTime keeps the raw text.
        String cTime = data.getCreateTime();
        if (StringUtils.isEmpty(cTime)) {
            opt.setTime(-888L);
        } else {
            Date date = DateTimeUtil.parseGmtTime(context, cTime);
            opt.setTime(date != null ? date.getTime() : -888L);
        }
        Integer rc = data.getIsOpen();
        opt.setIsOpen(rc != null ? rc : -888);
        opt.setQCode(data.getQrcode());
        opt.setVType(data.getViewType());
        i = data.getIsTop();
        opt.setIsTop(i == null ? -888 : i);
        i = data.getIsNew();
        opt.setIsNew(i == null ? -888 : i);
        i = data.getIsChat();
        opt.setIsChat(i == null ? -888 : i);
        i = data.getIsReview();
        opt.setIsReview(i == null ? -888 : i);
        i = data.getIsInvite();
        opt.setIsInvite(i == null ? -888 : i);
        i = data.getIsAddressList();
        opt.setIsAddressList(i == null ? -888 : i);
        i = data.getIsAudit();
        opt.setIsAudit(i == null ? -888 : i);
        i = data.getIsOver();
        opt.setIsOver(i == null ? -888 : i);
        i = data.getIsModifyNickname();
        opt.setIsMN(i == null ? -888 : i);
        opt.setNId(data.getNId() != null ? String.valueOf(data.getNId()) : null);
        i = data.getIsElectiveClass();
        opt.setElective(i == null ? -888 : i);
        i = data.getIsStudentNew();
        opt.setIsStuNew(i == null ? -888 : i);
        // isWithdraw and isShowApp are read as public fields rather than through getters, with the
        // same -888 rule.
        i = data.isWithdraw;
        opt.setIsWithdraw(i == null ? -888 : i);
        // 是否在应用区显示
        i = data.isShowApp;
        opt.setIsShowApp(i == null ? -888 : i);
    }

    /**
     * 通知群数据变化
     *
     * @param context 上下文
     * @param data    群数据
     */
    @SuppressWarnings("ConstantConditions")
    public static void notifyGroupChanged(Context context, GroupResp data) {
        // Only the list from getGroups() is walked. Each entry with an id gets one notifyChange on
        // Group2.uri with that id appended, so observers of a single group's uri are told. A null
        // or empty list does nothing.
        List<GroupInfo> list = data.getGroups();
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        for (GroupInfo info : list) {
            Long id = info.getId();
            if (id != null) {
                cr.notifyChange(ContentUris.withAppendedId(ProviderUris.Group2.uri, id), null);
            }
        }
    }

    /**
     * 批量应用操作
     *
     * @param context 数据处理者
     * @param ops     批量操作
     * @param userId  登录用户Id
     * @param list    应用数据
     * @param values  值对象
     */
    @SuppressWarnings("ConstantConditions")
    private static void buildAppOperations(Context context, ArrayList<ContentProviderOperation> ops, String userId,
                                           List<AppInfo> list, ContentValues values, boolean checkExists) {
        // Uses the same two-pass scheme as buildGroupOperations, keyed by appId in the App table.
        // Unlike groups, relations and metadata, no ds value is written on insert.
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = list.size();

        ArrayList<String> msgIdList = null;
        // 创建读取过滤器
        if (checkExists) {
            ArrayList<String> idLists = new ArrayList<String>();

            for (AppInfo data : list) {
                if (data == null) {
                    continue;
                }
                Long msgId = data.getId();
                if (msgId == null || msgId < 1) {
                    continue;
                }
                if ("d".equals(data.getStatus())) {
                    // 忽略删除的
                    continue;
                }
                String msgIdStr = String.valueOf(msgId);
                if (!idLists.contains(msgIdStr)) {
                    idLists.add(msgIdStr);
                }
            }
            if (!idLists.isEmpty()) {
                String[] ids = idLists.toArray(new String[idLists.size()]);
                // queryMsgIds reports which of these appIds already have App rows for userId.
                msgIdList = ContentQueries.AppRecord.queryMsgIds(context, ids, userId);
                idLists.clear();
            }
        }

        ContentQueries.AppRecord opt = new ContentQueries.AppRecord();
        opt.setUserId(userId);
        for (AppInfo data : list) {
            if (data == null) {
                continue;
            }
            Long id = data.getId();
            if (id == null || id < 1) {
                continue;
            }
            String msgId = String.valueOf(id);
            // A deleted app is removed by appId and userId, and its id leaves msgIdList, so a
            // later entry with the same id is inserted again.
            if ("d".equals(data.getStatus())) {
                // 删除
                ops.add(ContentProviderOperation.newDelete(ProviderUris.App.uri)
                        .withSelection("appId=? AND userId=?",
                                new String[]{msgId, userId})
                        .build());
                if (msgIdList != null) {
                    msgIdList.remove(msgId);
                }
                FileLogger.logInfo("GroupEvent", String.format("delete a id: %s", msgId));
                continue;
            }

            // True when the app was found in the first pass or was inserted by an earlier entry of
            // this list.
            boolean update = msgIdList != null && msgIdList.contains(msgId);

            fillAppValues(context, data, opt);
            if (values == null) {
                values = new ContentValues();
            } else {
                values.clear();
            }
            // Existing apps are updated in place by appId and userId; fillAppValues overwrites the
            // fields it sets, so stale values for those fields are replaced.
            if (update) {
                opt.fillValues(values);
                ops.add(ContentProviderOperation.newUpdate(ProviderUris.App.uri).withValues(values)
                        .withSelection("appId=? AND userId=?",
                                new String[]{msgId, userId}).build());
            } else {
                // A new app with no status gets status "1".
                if (opt.getStatus() == null) {
                    // Setting the status here changes only this insert; the next entry's
                    // fillAppValues sets the status again from its own data.
                    opt.setStatus("1");
                }
                opt.fillValues(values);
                ops.add(ContentProviderOperation.newInsert(ProviderUris.App.uri)
                        .withValues(values).build());
                if (msgIdList == null) {
                    msgIdList = new ArrayList<String>();
                }
                msgIdList.add(msgId);
            }
        }

        if (msgIdList != null) {
            msgIdList.clear();
        }
    }

    /**
     * 批量群关系操作
     *
     * @param context 数据处理者
     * @param ops     批量操作
     * @param userId  登录用户Id
     * @param list    群关系数据
     * @param values  值对象
     */
    @SuppressWarnings("ConstantConditions")
    private static void buildRelationOperations(Context context, ArrayList<ContentProviderOperation> ops, String userId,
                                                List<GroupRelationInfo> list, ContentValues values, boolean checkExists, int ds) {
        // Uses the same two-pass scheme, keyed by the relation id (rId) in GroupRecord. Each
        // entry's MetaData list is handled right after that entry's own operation, whether the
        // relation was deleted, updated or inserted.
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = list.size();

        ArrayList<String> msgIdList = null;
        // 创建读取过滤器
        if (checkExists) {
            ArrayList<String> idLists = new ArrayList<String>();
            for (GroupRelationInfo data : list) {
                if (data == null) {
                    continue;
                }
                // Relations are keyed by getRelationId; an entry without one, or with one below 1,
                // is skipped and so are its metadata.
                Long msgId = data.getRelationId();
                if (msgId == null || msgId < 1) {
                    continue;
                }
                if ("d".equals(data.getStatus())) {
                    // 忽略删除的
                    continue;
                }
                String msgIdStr = String.valueOf(msgId);
                if (!idLists.contains(msgIdStr)) {
                    idLists.add(msgIdStr);
                }
            }
            if (!idLists.isEmpty()) {
                String[] ids = idLists.toArray(new String[idLists.size()]);
                // GroupMember.queryMsgIds reports which rIds are already stored for userId.
                msgIdList = ContentQueries.GroupMember.queryMsgIds(context, ids, userId);
                idLists.clear();
            }
        }

        ContentQueries.GroupMember opt = new ContentQueries.GroupMember();
        opt.setUserId(userId);
        for (GroupRelationInfo data : list) {
            if (data == null) {
                continue;
            }
            Long id = data.getRelationId();
            if (id == null || id < 1) {
                continue;
            }
            String msgId = String.valueOf(id);
            if ("d".equals(data.getStatus())) {
                // 删除
                ops.add(ContentProviderOperation.newDelete(ProviderUris.GroupRecord.uri)
                        .withSelection("rId=? AND userId=?",
                                new String[]{msgId, userId})
                        .build());
                if (msgIdList != null) {
                    msgIdList.remove(msgId);
                }
                FileLogger.logInfo("GroupEvent", String.format("delete r id: %s", msgId));
            } else {
                // True for relations found in the first pass or inserted earlier in this list.
                boolean update = msgIdList != null && msgIdList.contains(msgId);

                fillRelationValues(data, opt);
                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }
                if (update) {
                    opt.fillValues(values);
                    ops.add(ContentProviderOperation.newUpdate(ProviderUris.GroupRecord.uri).withValues(values)
                            .withSelection("rId=? AND userId=?",
                                    new String[]{msgId, userId}).build());
                } else {
                    // A new relation with no status defaults it to "1".
                    if (opt.getStatus() == null) {
                        opt.setStatus("1");
                    }
                    opt.fillValues(values);
                    // Like the other inserts, only new relation rows get ds; updates leave it as
                    // it is.
                    values.put("ds", Integer.valueOf(ds));
                    ops.add(ContentProviderOperation.newInsert(ProviderUris.GroupRecord.uri)
                            .withValues(values).build());
                    if (msgIdList == null) {
                        msgIdList = new ArrayList<String>();
                    }
                    msgIdList.add(msgId);
                }
            }
            // 扩展信息
            List<MetaData> ms = data.getMetaDatas();
            // The nested call always checks for existing metadata, even when this call was told
            // not to. It appends its operations straight after this relation's operation, so in
            // the batch each relation comes before its own metadata.
            if (ms != null && !ms.isEmpty()) {
                buildMetaOperations(context, ops, userId, ms, values, true, ds, null);
            }
        }

        if (msgIdList != null) {
            msgIdList.clear();
        }
    }

    /**
     * 批量扩展信息操作
     *
     * @param context 数据处理者
     * @param ops     批量操作
     * @param userId  登录用户Id
     * @param list    扩展信息数据
     * @param values  值对象
     */
    public synchronized static void buildMetaOperations(Context context, ArrayList<ContentProviderOperation> ops, String userId,
                                                        List<MetaData> list, ContentValues values, boolean checkExists, int ds, String itemAction) {
        // Uses the same two-pass scheme, keyed by mId in MessageDetail. It is synchronized on the
        // class, the same monitor as the synchronized save methods. Because Java monitors are
        // reentrant, the calls from saveGroupInfos and buildRelationOperations do not block.
        if (list == null || list.isEmpty()) {
            return;
        }

        int size = list.size();

        ArrayList<String> msgIdList = null;
        // 创建读取过滤器
        if (checkExists) {
            ArrayList<String> idLists = new ArrayList<String>();
            for (MetaData data : list) {
                if (data == null) {
                    continue;
                }
                Long msgId = data.getId();
                if (msgId == null || msgId < 1) {
                    continue;
                }
                if ("d".equals(data.getStatus())) {
                    // 忽略删除的
                    continue;
                }
                String idStr = String.valueOf(msgId);
                if (!idLists.contains(idStr)) {
                    idLists.add(idStr);
                }
            }
            if (!idLists.isEmpty()) {
                String[] ids = idLists.toArray(new String[idLists.size()]);
                // MsgExtRecord.queryMsgIds reports which mIds already exist for userId.
                msgIdList = ContentQueries.MsgExtRecord.queryMsgIds(context, ids, userId);
                idLists.clear();
            }
        }

        ContentQueries.MsgExtRecord opt = new ContentQueries.MsgExtRecord();
        opt.setUserId(userId);
        for (MetaData data : list) {
            if (data == null) {
                continue;
            }
            Long id = data.getId();
            if (id == null || id < 1) {
                continue;
            }
            String msgId = String.valueOf(id);
            // A deleted meta is removed by mId and userId, and its id leaves msgIdList, so a
            // repeat later in the list is inserted again.
            if ("d".equals(data.getStatus())) {
                // 删除
                ops.add(ContentProviderOperation.newDelete(ProviderUris.MessageDetail.uri)
                        .withSelection("mId=? AND userId=?",
                                new String[]{msgId, userId})
                        .build());
                if (msgIdList != null) {
                    msgIdList.remove(msgId);
                }
                FileLogger.logInfo("GroupEvent", String.format("delete m id: %s", msgId));
            } else {
                // True when the meta is stored already or was queued for insert earlier in this
                // list.
                boolean update = msgIdList != null && msgIdList.contains(msgId);
                fillMetaValues(opt, data);

                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }
                if (update) {
                    opt.fillValues(values);
                    ops.add(ContentProviderOperation.newUpdate(ProviderUris.MessageDetail.uri).withValues(values)
                            .withSelection("mId=? AND userId=?",
                                    new String[]{msgId, userId}).build());
                } else {
                    if (opt.getMT() == null) {
                        opt.setStatus("1");
                    }
                    opt.fillValues(values);
                    // ds is written only for new metadata rows; updates keep the stored value.
                    values.put("ds", Integer.valueOf(ds));
                    ops.add(ContentProviderOperation.newInsert(ProviderUris.MessageDetail.uri)
                            .withValues(values).build());
                    if (msgIdList == null) {
                        msgIdList = new ArrayList<String>();
                    }
                    msgIdList.add(msgId);
                }
            }
        }

        if (msgIdList != null) {
            msgIdList.clear();
        }
    }

    /**
     * The meta's own id goes in mId and its message id in cId. String.valueOf turns
     * a null message id into the text "null".
     */
    public static void fillMetaValues(ContentQueries.MsgExtRecord opt, MetaData data) {
        opt.setMId(String.valueOf(data.getId()));
        opt.setCId(String.valueOf(data.getMsgId()));
        opt.setKey(data.getKey());
        opt.setObj(data.getObj());
        opt.setMT(data.getMetaType());
        opt.setCTime(data.getType());
        opt.setLTime(data.getRefId());
        opt.setStatus(data.getStatus());
        opt.setEx(data.getExtension());
    }

    /**
     * @param info 群应用关系
     * @param opt  opt
     */
    private static void fillAppRelationValues(GroupAppRelationInfo info, ContentQueries.GroupAppRecord opt) {
        // Copies one group-app relation into the shared record. Its id becomes the relation id,
        // the same value buildGroupAppOperations matches as aId.
        opt.setRelationId(String.valueOf(info.getId()));
        opt.setGroupNumber(info.getGroupId());
        opt.setType(info.getType());
        opt.setName(info.getName());
        opt.setStatus(info.getStatus());
        // A missing display mode is stored as -888. queryGroupApps without a displayMode still
        // returns such rows, since it excludes only dm "2".
        Integer l = info.getDisplayMode();
        opt.setDisplayMode(l == null ? -888 : l);
        opt.setCreateTime(info.getCreateTime());
        opt.setLastModifyTime(info.getModifyTime());
        // A missing sort becomes 99999, so under the ascending relation sort used by the queries
        // these apps come after any app with a smaller sort value.
        l = info.getSort();
        opt.setSort(l == null ? 99999 : l);
        opt.setHideClient(info.getHideClient());
        opt.setNewIconNormal(info.getLogo());
        opt.setNewIconPressed(info.getPressLogo());
        opt.setMsgIconNormal(info.getCardShowLogo());
        opt.setMsgIconPressed(info.getCardShowPressLogo());
        opt.setRecommend(info.getRecommend());
        // The admin flag and the count also fall back to -888 when the server leaves them out.
        opt.setIsAdmin(info.getIsAdmin() != null ? info.getIsAdmin() : -888);
        opt.count = info.count != null ? info.count : -888;
    }

    /**
     * @param info 群关系
     * @param opt  opt
     */
    private static void fillRelationValues(GroupRelationInfo info, ContentQueries.GroupMember opt) {
        // rId comes from getRelationId, the key buildRelationOperations matches on; personId holds
        // the member's own user id.
        opt.setRecordId(String.valueOf(info.getRelationId()));
        opt.setPersonId(info.getUserId());
        opt.setGroupNumber(info.getGroupId());
        opt.setName(info.getName());
        opt.setAvatar(info.getAvatar());
        opt.setType(info.getType());
        opt.setStatus(info.getStatus());
        opt.setCreateTime(info.getCreateTime());
        opt.setUpdateTime(info.getModifyTime());
        opt.setUserType(info.getUserType());
        opt.setBirth(info.getBirthDay());
        opt.setParentId(info.getParentId());
        opt.setMobile(info.getMobile());
        opt.setStudentNo(info.getStudentNo());
        opt.setJob(info.getJob());
        // Each nullable number below is stored as -888 when missing.
        Integer i = info.getAge();
        opt.setAge(i == null ? -888 : i);
        i = info.getSex();
        opt.setSex(i == null ? -888 : i);
        i = info.getIsStay();
        opt.setIsStay(i == null ? -888 : i);
        i = info.getHeight();
        opt.setHealthStatus(i == null ? -888 : i);
        i = info.getWeight();
        opt.setWh(i == null ? -888 : i);
        i = info.getShoeSize();
        opt.setShS(i == null ? -888 : i);
        opt.setIdCard(info.getIdcard());
        opt.setPinyin(info.getPinyin());
        opt.setClassJson(info.getCommonJson());
        opt.setHeadTeacher(info.getIsHeadteacher());
        opt.setUserJson(info.getUserJson());
        opt.setQrCode(info.getQrcode());
        i = info.getOpenAccount();
        opt.setOpenAccount(i == null ? -888 : i);
    }

    /**
     * 保存群组信息数据到数据库
     *
     * @param context    数据处理者
     * @param uri        uri
     * @param data       群信息数据
     * @param clear      清除原始数据
     * @param userId     用户Id
     * @param checkExt   true 检查扩展操作
     * @param appGroupId 要清除应用关系的群id
     * @return 是否保存成功
     */
    @SuppressWarnings("unused")
    public synchronized static boolean saveGroupInfosToUri(Context context, Uri uri, GroupResp data, String userId,
                                                           boolean clear, boolean checkExt, int ds, String appGroupId) {
        // No extQuery, ex or parentId is passed, so the metadata delete keyed on them and the
        // child delete are skipped, and metadata is checked for existence whenever clear is false.
        // appGroupId becomes appEquipIds, the group whose app relations are dropped when checkExt
        // is set.
        return saveGroupInfos(context, uri, data, userId, clear, checkExt, ds, null, null, null, appGroupId);
    }

    /**
     * 保存群组信息数据到数据库
     *
     * @param context     数据处理者
     * @param groupUri    群的uri
     * @param data        群信息数据
     * @param clear       清除原始数据
     * @param userId      用户Id
     * @param checkExt    true 检查扩展操作
     * @param appEquipIds 要清除应用关系的群id
     * @return 是否保存成功
     */
    @SuppressWarnings("unused")
    public synchronized static boolean saveGroupInfos(Context context, Uri groupUri, GroupResp data, String userId,
                                                      boolean clear, boolean checkExt, int ds, String extQuery, String ex, String parentId, String appEquipIds) {
        // A null groupUri falls back to Group2.uri; onResponse passes officialUri for request 307
        // instead.
        if (groupUri == null) {
            groupUri = ProviderUris.Group2.uri;
        }
        GroupInfo groupInfo = data.getGroup();
        List<GroupInfo> list = data.getGroups();
        // The single group and the single relation of an answer are added to the lists, so they go
        // through the same operations as list entries. A non-empty relations list gets r appended;
        // a null or empty one is replaced by a new list holding only r.
        if (groupInfo != null) {
            if (list == null) {
                list = new ArrayList<GroupInfo>();
            }
            list.add(groupInfo);
        }
        List<GroupRelationInfo> relations = data.getRelations();
        GroupRelationInfo r = data.getRelation();
        if (r != null) {
            if (relations == null || relations.isEmpty()) {
                relations = new ArrayList<GroupRelationInfo>();
            }
            relations.add(r);
        }

        List<GroupAppRelationInfo> appRelations = data.getAppRelations();
        List<AppInfo> appInfos = data.getApps();
        List<MetaData> metas = data.getMetaDatas();
        // With nothing to write and clear false, the method returns true at once. With clear true
        // it goes on, so the batch holds only the deletes below and empties this user's tables for
        // ds.
        if ((list == null || list.isEmpty())
                && (relations == null || relations.isEmpty())
                && (appRelations == null || appRelations.isEmpty())
                && (metas == null || metas.isEmpty())
                && (appInfos == null || appInfos.isEmpty())
                ) {
            FileLogger.logInfo("GroupManager", "saveGroupInfos all data is Null.");
            if (!clear) {
                // 不是清除数据，直接返回true
                return true;
            }
        }
        SystemClock.uptimeMillis();
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Clearing deletes this user's groups, member records and metadata for the given ds before
        // anything is written. Metadata of types m_is_forbid_im and m_is_forbid_setting is kept
        // here; those rows are replaced only by the 302 branch of onResponse. Apps are deleted for
        // the user without a ds filter, and only when ds is 0.
        if (clear) {
            //每次更新前都删除数据
            ops.add(ContentProviderOperation.newDelete(groupUri).withSelection(
                    "userId=? AND ds=?",
                    new String[]{userId, String.valueOf(ds)}).build());

            ops.add(ContentProviderOperation.newDelete(ProviderUris.GroupRecord.uri).withSelection(
                    "userId=? AND ds=?",
                    new String[]{userId, String.valueOf(ds)}).build());

            ops.add(ContentProviderOperation.newDelete(ProviderUris.MessageDetail.uri).withSelection(
                    "userId=? AND ds=? AND mT NOT IN (?,?)",
                    new String[]{userId, String.valueOf(ds), "m_is_forbid_im", "m_is_forbid_setting"}).build());
            if (ds == 0) {
                ops.add(ContentProviderOperation.newDelete(ProviderUris.App.uri).withSelection(
                        "userId=?", new String[]{userId}).build());
            }
        }
        // 删除该群的应用关系
        if (checkExt && !StringUtils.isEmpty(appEquipIds)) {
            ops.add(ContentProviderOperation.newDelete(ProviderUris.GroupAppRel.uri).withSelection(
                    "userId=? AND ds=? AND gId=?",
                    new String[]{userId, String.valueOf(ds), appEquipIds}).build());
        }
        // 删除父群下的子群
        if (!clear && !StringUtils.isEmpty(parentId)) {
            ops.add(ContentProviderOperation.newDelete(groupUri).withSelection(
                    "pId=? AND userId=?",
                    new String[]{parentId, userId}).build());
        }
        // Existence checks are skipped after a clear because the deletes above run earlier in the
        // same batch, which makes every row new. applyBatch runs the operations in the order they
        // were added to ops.
        buildGroupOperations(context, groupUri, ops, userId, list, values, !clear, ds, extQuery, parentId);
        // For a metadata query (extQuery set and not ":all") that returned no groups, the stored
        // rows with this ex and meta type are deleted. Metadata existence checks below run only
        // when not clearing, extQuery is not ":all", and there are groups or no extQuery at all.
        if (!clear && (list == null || list.isEmpty()) && !StringUtils.isEmpty(extQuery) && !":all".equals(extQuery) && !StringUtils.isEmpty(ex)) {
            ops.add(ContentProviderOperation.newDelete(ProviderUris.MessageDetail.uri).
                    withSelection("ex=? AND mT=? AND userId=?",
                            new String[]{ex, extQuery, userId}).build());
        }
        // 群和群用户的关系
        buildRelationOperations(context, ops, userId, relations, values, !clear, ds);

        // 应用关系
        buildGroupAppOperations(context, ops, userId, appRelations, values, !clear && !checkExt, ds);
        // 构建群扩展数据
        buildMetaOperations(context, ops, userId, metas, values, !clear && !":all".equals(extQuery) && ((list != null && !list.isEmpty()) || StringUtils.isEmpty(extQuery)), ds, extQuery);
        // 应用
        buildAppOperations(context, ops, userId, appInfos, values, !clear);
        // The batch counts as saved only when there is a result for every operation and
        // MGProvider.isBatchSuccessful accepts them. Any exception is logged and gives false, and
        // ops is emptied in every case.
        try {
            SystemClock.uptimeMillis();
            ContentProviderResult[] result = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", ops);
            if (result != null && result.length == ops.size() && MGProvider.isBatchSuccessful(result)) {
                return true;
            } else {
                FileLogger.logWarnText("GroupManager", "saveGroupInfos failed.");
                return false;
            }
        } catch (Exception e) {
            FileLogger.logError("GroupManager", "saveGroupInfos error.", e);
            return false;
        } finally {
            ops.clear();
        }
    }

    /**
     * 保存群组信息数据到数据库
     *
     * @param context  数据处理者
     * @param data     群信息数据
     * @param clear    清除原始数据
     * @param userId   用户Id
     * @param checkExt true 检查扩展操作
     * @return 是否保存成功
     */
    @SuppressWarnings("unused")
    public synchronized static boolean saveGroupInfosDefault(Context context, GroupResp data, String userId,
                                                             boolean clear, boolean checkExt, int ds) {
        // Uses Group2.uri and passes no extQuery, ex, parentId or app group, so only clear,
        // checkExt and ds shape the save.
        return saveGroupInfos(context, null, data, userId, clear, checkExt, ds, null, null, null, null);
    }

    public static boolean hasJoinedGroup(Context mCtx, String userId) {
        // Counts GroupRecord rows of type "1" whose gNo is the number of one of the user's type
        // "5" groups; a count above zero gives true.
        Cursor cursor = mCtx.getContentResolver().query(ProviderUris.GroupRecord.uri,
                ContentQueries.PROJECTION_COUNT,
                "type=? AND gNo IN (SELECT number FROM MGroup WHERE type=? AND userId=?) AND userId=?",
                new String[]{"1", "5", userId, userId}, null);
        return ContentQueries.readFirstInt(cursor) > 0;
    }

    /**
     * 查询群应用
     *
     * @param context 上下文
     * @param groupId 群id
     * @param type    应用类型
     * @param userId  用户id
     * @return 群应用信息
     */
    public static ContentQueries.GroupAppRecord queryGroupAppInfo(Context context, String groupId, String type, String userId) {
        // Looks the app up in two steps. First it tries the relation of this type in groupId
        // joined to its app; if there is none, it falls back to the user's App row of that type
        // alone.
        final String[] PROJECTION_SIMPLE_DETAIL_APP = new String[]{
                "GroupAppRelation.type",
                "App.name",
                "GroupAppRelation.name",
                "GroupAppRelation.dm",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "GroupAppRelation.hc"
        };
        String selection = "GroupAppRelation.gId=? AND GroupAppRelation.type=? AND GroupAppRelation.userId=?";
        String[] args = new String[]{groupId, type, userId};
        Cursor cursor = null;
        ContentQueries.GroupAppRecord record = null;
        try {
            cursor = context.getContentResolver().query(ProviderUris.GroupAppRel.appUri, PROJECTION_SIMPLE_DETAIL_APP, selection, args, null);
            // Only the first matching row is read. This step has no status or hc filter, unlike
            // queryGroupApps, and no English name lookup.
            if (cursor != null && cursor.moveToFirst()) {
                // 找到群应用
                record = new ContentQueries.GroupAppRecord();
                record.setType(cursor.getString(0));
                String name = cursor.getString(1);
                if (StringUtils.isEmpty(name)) { // 没有应用名称时用群应用名称
                    name = cursor.getString(2);
                }
                record.setName(name);
                record.setDisplayMode(cursor.getInt(3));
                record.setNewIconNormal(cursor.getString(4));
                record.setNewIconPressed(cursor.getString(5));
                record.setMsgIconNormal(cursor.getString(6));
                record.setMsgIconPressed(cursor.getString(7));
                record.setHideClient(cursor.getString(8));
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }

        // The fallback record carries only the name and the four icons; display mode, hc and url
        // stay unset. When neither table has a row, null is returned.
        if (record == null) {
            // 未找到群应用, 找应用
            final String[] APP_PROJECTION_SIMPLE_DETAIL_APP = new String[]{
                    "name",
                    "logo",
                    "npIc",
                    "mnIc",
                    "mpIc",
            };
            selection = "type=? AND userId=?";
            args = new String[]{type, userId};

            try {
                cursor = context.getContentResolver().query(ProviderUris.App.uri, APP_PROJECTION_SIMPLE_DETAIL_APP, selection, args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    record = new ContentQueries.GroupAppRecord();
                    record.setName(cursor.getString(0));
                    record.setNewIconNormal(cursor.getString(1));
                    record.setNewIconPressed(cursor.getString(2));
                    record.setMsgIconNormal(cursor.getString(3));
                    record.setMsgIconPressed(cursor.getString(4));
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }
        }

        return record;
    }

    /**
     * 查询应用
     *
     * @param context 上下文
     * @param userId  用户id
     * @return 查询结果
     */

    public static ArrayList<ContentQueries.GroupAppRecord> queryAppInfos(Context context, String userId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderUris.App.uri,
                    new String[]{
                            "type",
                            "name",
                            "logo",
                            "npIc",
                            "mnIc",
                            "mpIc",
                            "url",
                            "isF",
                            "json"
                    },
                    "userId=?",
                    new String[]{userId},
                    null);
            // A null cursor or a cursor with no rows gives null, not an empty list.
            if (cursor == null || ContentQueries.countRows(cursor) <= 0) {
                return null;
            }
            ArrayList<ContentQueries.GroupAppRecord> list = new ArrayList<ContentQueries.GroupAppRecord>();
            String lang = MGApp.getInstance().getLanguage();
            while (cursor.moveToNext()) {
                ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
                list.add(record);
                record.setType(cursor.getString(0));
                String name = null;
                // English locales try the en field of the json column first and fall back to
                // App.name; unlike the group queries there is no relation name to fall back to.
                if (lang != null && lang.startsWith("en")) {
                    String json = cursor.getString(8);
                    if (!StringUtils.isEmpty(json)) {
                        LanguageName languageName = LanguageName.parse(json);
                        if (languageName != null) {
                            name = languageName.getEn();
                        }
                    }
                }
                if (StringUtils.isEmpty(name)) {
                    name = cursor.getString(1);
                }
                record.setName(name);
                record.setNewIconNormal(cursor.getString(2));
                record.setNewIconPressed(cursor.getString(3));
                record.setMsgIconNormal(cursor.getString(4));
                record.setMsgIconPressed(cursor.getString(5));
                record.setUrl(cursor.getString(6));
                // Index 7 is the isF column, stored as the forward flag.
                record.setForward(cursor.getInt(7));
            }
            return list;
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * 群应用
     *
     * @param context     上下文
     * @param ops         批量操作
     * @param userId      用户Id
     * @param list        群应用
     * @param values      值对象
     * @param checkExists 是否检查已存在的数据
     */
    @SuppressWarnings("ConstantConditions")
    private static void buildGroupAppOperations(Context context, ArrayList<ContentProviderOperation> ops, String userId,
                                                List<GroupAppRelationInfo> list, ContentValues values, boolean checkExists, int ds) {
        // Uses the same two-pass scheme, keyed by aId in GroupAppRel, and inserts also write ds.
        // saveGroupInfos turns the existence check off after a clear or after deleting the group's
        // relations for checkExt.
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = list.size();

        ArrayList<String> msgIdList = null;
        // 创建读取过滤器
        if (checkExists) {
            ArrayList<String> idLists = new ArrayList<String>();
            for (GroupAppRelationInfo data : list) {
                if (data == null) {
                    continue;
                }
                Long id = data.getId();
                if (id == null || id < 1) {
                    continue;
                }
                if ("d".equals(data.getStatus())) {
                    // 忽略删除的
                    continue;
                }
                String msgId = String.valueOf(id);
                if (!idLists.contains(msgId)) {
                    idLists.add(msgId);
                }
            }
            if (!idLists.isEmpty()) {
                String[] ids = idLists.toArray(new String[idLists.size()]);
                // GroupAppRecord.queryMsgIds reports which aIds are already stored for userId.
                msgIdList = ContentQueries.GroupAppRecord.queryMsgIds(context, ids, userId);
                idLists.clear();
            }
        }

        ContentQueries.GroupAppRecord opt = new ContentQueries.GroupAppRecord();
        opt.setUserId(userId);
        for (GroupAppRelationInfo data : list) {
            if (data == null) {
                continue;
            }
            Long id = data.getId();
            if (id == null || id < 1) {
                continue;
            }
            String msgId = String.valueOf(id);
            // A deleted relation is removed by aId and userId, and its id leaves msgIdList, so a
            // repeat later in the list is inserted again.
            if ("d".equals(data.getStatus())) {
                // 删除
                ops.add(ContentProviderOperation.newDelete(ProviderUris.GroupAppRel.uri)
                        .withSelection("aId=? AND userId=?",
                                new String[]{msgId, userId})
                        .build());
                if (msgIdList != null) {
                    msgIdList.remove(msgId);
                }
                FileLogger.logInfo("GroupEvent", String.format("delete gap id: %s", msgId));
            } else {
                // True for relations found in the first pass or inserted earlier in this list.
                boolean update = msgIdList != null && msgIdList.contains(msgId);

                fillAppRelationValues(data, opt);
                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }
                if (update) {
                    opt.fillValues(values);
                    ops.add(ContentProviderOperation.newUpdate(ProviderUris.GroupAppRel.uri).withValues(values)
                            .withSelection("aId=? AND userId=?",
                                    new String[]{msgId, userId}).build());
                } else {
                    // A new app relation with no type defaults its status to "1".
                    if (opt.getType() == null) {
                        opt.setStatus("1");
                    }
                    opt.fillValues(values);
                    values.put("ds", Integer.valueOf(ds));
                    ops.add(ContentProviderOperation.newInsert(ProviderUris.GroupAppRel.uri)
                            .withValues(values).build());
                    if (msgIdList == null) {
                        msgIdList = new ArrayList<String>();
                    }
                    msgIdList.add(msgId);
                }
            }
        }

        if (msgIdList != null) {
            msgIdList.clear();
        }
    }

    public static List<ContentQueries.GroupAppRecord> queryCrmApps(Context context, String userId) {

        // Reads the user's apps that have a parent, belong to the 'CRM' category and are not
        // marked "d", ordered by App.sort ascending.
        Cursor cursor = context.getContentResolver().query(ProviderUris.App.uri,
                new String[]{
                        "App.type",
                        "App.name",
                        "App.logo",
                        "App.npIc",
                        "App.mnIc",
                        "App.mpIc",
                        "App.sort",
                        "App.app_ca_name"
                },
                "App.pId NOT NULL  AND App.app_ca_name = 'CRM'  AND App.status NOT IN ('d') AND App.userId=?",
                new String[]{userId},
                "App.sort ASC");
        List<ContentQueries.GroupAppRecord> lm = null;
        try {
            // No rows leaves lm null, so callers get null rather than an empty list.
            if (ContentQueries.countRows(cursor) > 0) {
                lm = new ArrayList<ContentQueries.GroupAppRecord>();
                while (cursor.moveToNext()) {
                    ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
                    lm.add(record);
                    record.setType(cursor.getString(0));
                    record.setName(cursor.getString(1));
                    record.setNewIconNormal(cursor.getString(2));
                    record.setNewIconPressed(cursor.getString(3));
                    record.setMsgIconNormal(cursor.getString(4));
                    record.setMsgIconPressed(cursor.getString(5));
                    record.setSort(cursor.getInt(6));
                    record.setAppCategoryName(cursor.getString(7));
                }
            } else {
                lm = null;
            }
        } catch (Exception e) {

        } finally {
            ContentQueries.closeQuietly(cursor);
        }
        return lm;
    }

    /**
     * @param groupId 群id
     */
    public Call<GroupResp> findGroupByGroupId(String groupId, Response.ResponseListener rl) {


        // onResponse has no case for 258, so nothing is stored by this class. The Call is returned
        // so callers can keep or cancel it.
        Request request = new Request();
        request.setRequestId(258);
        Call<GroupResp> c = groupServer.findGroupByGroupId(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);

        return c;
    }

    /**
     * 获取群列表
     */
    public Call<GroupResp> getGroupList(String userId, Long ts,
                                        Response.ResponseListener rl) {

        // Request 259. A null ts resumes from the ts saved after the last successful list. The
        // same value goes into SyncParams, so onResponse can tell a full list (ts 0) from an
        // incremental one.
        Request request = new Request();
        request.setRequestId(259);

        if (ts == null) {
            // 上次请求时的ts
            ts = UserSettings.getQueryGroupListV2Ts(getContext(), userId);
        }
        SyncParams params = new SyncParams();
        params.setTimestamp(ts.longValue());
        // The user id is carried in the groupId slot; case 259 of onResponse reads it back from
        // there.
        params.setGroupId(userId);
        request.setData(params);

        Call<GroupResp> c = groupServer.getGroupList(ts);
        httpEngine.enqueue(c, getContext(), request, this, rl);

        return c;
    }

    /**
     * 学校/班级/群 的帐号列表(班级成员信息)
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param ts      时间戳
     * @param keyword 搜索词
     * @param flag    是否缓存
     * @return 结果
     */
    public Call<GroupResp> getGroupAccountList(String userId, final String groupId, final long ts, String keyword,
                                               boolean flag, Response.ResponseListener rl) {
        // Request 282: the RequestParams hold userId, groupId, keyword and refresh. When refresh
        // is set and the answer has relations or groups, onResponse caches it under
        // buildFileGroupKey(userId, keyword, groupId, null).
        Request request = new Request();
        request.setRequestId(282);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);

        Map<String, String> ps = new HashMap<String, String>();
        // ts goes to the server as a query map entry in decimal text.
        ps.put("ts", String.valueOf(ts));
        Call<GroupResp> c = groupServer.getGroupAccountList(groupId, ps);
        httpEngine.enqueue(c, getContext(), request, this, rl);

        return c;
    }

    /**
     * 获取群应用管理员信息
     *
     * @param userId   用户id
     * @param schoolId 学校id
     * @param groupId  群id
     * @param appType  应用类型
     */
    public Call<GroupResp> getAppManager(String userId, String schoolId, String groupId, String appType,
                                         Response.ResponseListener rl) {


        // Request 311: onResponse caches every successful answer under userId, parentId, groupId
        // and extraId. parentId is not set here, so the keyword slot is empty and appType does not
        // enter the key. Example: userId "1", groupId "2", schoolId "3" gives
        // "group_file_u_1g_2p_3".
        Request request = new Request();
        request.setRequestId(311);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setExtraId(schoolId);
        params.setGroupId(groupId);
        params.setKeyword(appType);
        request.setData(params);

        Map<String, String> psmap = new HashMap<String, String>();
        // groupId is sent only when non-empty; schoolId and appType always go in the path
        // arguments.
        if (!StringUtils.isEmpty(groupId)) {
            psmap.put("groupId", groupId);
        }
        Call<GroupResp> c = groupServer.getAppManager(schoolId, appType, psmap);
        httpEngine.enqueue(c, getContext(), request, this, rl);

        return c;
    }

    /**
     * 群成员列表
     */
    public Call<GroupResp> getMembers(String userId, String parentId, String groupId, String keyword, boolean flag,
                                      long ts, Response.ResponseListener rc) {
        // Request 261 uses the shared caching branch of onResponse. parentId, set only when
        // non-empty, is not part of that cache key.
        Request request = new Request();
        request.setRequestId(261);

        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        if (!StringUtils.isEmpty(parentId)) {
            params.setParentId(parentId);
        }
        request.setData(params);

        Call<GroupResp> c = groupServer.getMembers(groupId, ts);
        // When the server gives no Call, null is returned and nothing is queued.
        if (c == null) {
            return null;
        }
        httpEngine.enqueue(c, getContext(), request, this, rc);
        return c;
    }

    /**
     * 拉取子群列表
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param keyword 搜索词
     * @param flag    是否缓存
     * @param ts      时间戳
     * @return 结果
     */
    public Call<GroupResp> getChildList(String userId, String groupId, String keyword, boolean flag,
                                        long ts, Response.ResponseListener rl) {
        // Request 283 is cached, when refresh is set, under userId, keyword and groupId like the
        // other list requests.
        Request request = new Request();
        request.setRequestId(283);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);

        Call<GroupResp> c = groupServer.getChildList(groupId, ts);
        httpEngine.enqueue(c, getContext(), request, this, rl);
        return c;
    }

    /**
     * 活动参与人列表
     *
     * @param userId  用户id
     * @param groupId 群id
     * @return 结果
     */
    public Call<GroupResp> getActivityMembersList(String userId, String groupId, String keyword, boolean flag,
                                                  Response.ResponseListener rl) {

        // Request 289: keyword and refresh only shape the cache key in onResponse; the server
        // receives just groupId.
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        Request request = new Request();
        request.setRequestId(289);
        request.setData(params);

        Call<GroupResp> c = groupServer.getActivityMembersList(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
        return c;
    }

    /**
     * 切换群的置顶状态
     *
     * @param entry  群条目
     * @param userId 用户id
     */
    public void addGroupFromEntry(int requestId, GroupEntries.Entry entry, String userId, Response.ResponseListener rl) {
        // Sends a group holding only its id and the flipped isTop flag: ENABLED becomes DISABLED
        // and any other value becomes ENABLED. The request data is userId, which is what the
        // group-saving branches of onResponse read.
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);

        GroupList list = new GroupList();
        ArrayList<GroupInfo> groupInfos = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();

        // Long.parseLong throws NumberFormatException when the entry's group id is not decimal
        // text.
        info.setId(Long.valueOf(Long.parseLong(entry.getGroupId())));
        info.setIsTop(entry.getIsTop() == Constants.EnableFlag.ENABLED.intValue()
                ? Constants.EnableFlag.DISABLED : Constants.EnableFlag.ENABLED);

        groupInfos.add(info);
        list.setGroups(groupInfos);

        Call<GroupResp> c = groupServer.addGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 创建或修改群
     *
     * @param requestId 请求id
     * @param groupInfo 群信息
     * @param userId    用户ID
     */
    public void addGroupInfo(int requestId, GroupInfo groupInfo, String userId, Response.ResponseListener rl) {

        // Wraps one GroupInfo in a GroupList. The caller's requestId picks the onResponse branch;
        // for example, 256 from addGroup saves the answer and broadcasts ADD_GROUP.
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);

        GroupList list = new GroupList();
        ArrayList<GroupInfo> groupInfos = new ArrayList<GroupInfo>(1);
        groupInfos.add(groupInfo);
        list.setGroups(groupInfos);

        Call<GroupResp> c = groupServer.addGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 通过群id查找群
     *
     * @param requestId 请求id
     * @param groupId   群id
     * @param userId    用户id
     */
    public void findGroupByIdWithRequest(int requestId, String groupId, String userId, Response.ResponseListener rl) {
        // Like findGroupByGroupId, but with the caller's request id and the userId as data, so an
        // id such as 279 (used by requestGroupInfo) gets the answer stored.
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);

        Call<GroupResp> c = groupServer.findGroupByGroupId(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 删除群
     *
     * @param groupId 群id
     * @param userId  用户id
     */
    public void deleteGroup(long groupId, String userId, Response.ResponseListener rl) {
        // Request 263 with a group whose only fields are its id and status "d". If the answer
        // returns the group marked "d", the 263 branch of onResponse deletes it locally through
        // buildGroupOperations.
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);

        GroupList list = new GroupList();
        ArrayList<GroupInfo> groupInfos = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        info.setStatus("d");

        groupInfos.add(info);
        list.setGroups(groupInfos);

        Call<GroupResp> c = groupServer.addGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 修改群名称
     *
     * @param groupId   群id
     * @param groupName 群名称
     * @param userId    用户id
     */
    public void updateGroupInfo(long groupId, String groupName,String userId, Response.ResponseListener rl){
        // Sends only the id and the new name under request 263, so a successful answer is saved
        // with clear false like other edits.
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);

        GroupList list = new GroupList();
        ArrayList<GroupInfo> groupInfos = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        info.setName(groupName);

        groupInfos.add(info);
        list.setGroups(groupInfos);

        Call<GroupResp> c = groupServer.addGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 更改群的配置信息
     *
     * @param groupId     群id
     * @param name        名称
     * @param description 描述
     * @param userId      用户id
     */
    public void updateGroupDetail(long groupId, String name, String description,
                                  String userId, Response.ResponseListener rl) {
        // Sets the display name rather than the name, plus the description, again under request
        // 263.
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);

        GroupList list = new GroupList();
        ArrayList<GroupInfo> groupInfos = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        info.setDisplayName(name);
        info.setDescription(description);

        groupInfos.add(info);
        list.setGroups(groupInfos);

        Call<GroupResp> c = groupServer.addGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 加入群
     *
     * @param groupId  群id
     * @param name     名称
     * @param number   群号码
     * @param userId   用户id
     * @param isInvite true 管理员邀请 false 普通加入
     */
    public void joinGroupWithRelation(long groupId, String name, String number, String userId, boolean isInvite, Response.ResponseListener rl) {
        // Request 269: onResponse saves the relations returned. A groupId of 0 or less is left
        // out, so the number alone identifies the group. Join type is "1" for an invite and "2"
        // otherwise, and status is always "1".
        Request request = new Request();
        request.setRequestId(269);

        RelationList list = new RelationList();
        ArrayList<GroupRelationInfo> groupInfos = new ArrayList<GroupRelationInfo>(1);
        GroupRelationInfo info = new GroupRelationInfo();
        if (groupId > 0) {
            info.setGroupId(String.valueOf(groupId));
        }
        info.setName(name);
        info.setNumber(number);
        if (isInvite) {
            info.setJoinType("1");
        } else {
            info.setJoinType("2");
        }
        ((BaseData) info).setStatus("1");

        groupInfos.add(info);
        list.setRelations(groupInfos);
        request.setData(userId);
        Call<GroupResp> c = groupServer.joinGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 创建群的请求
     *
     * @param groupInfo GroupInfo
     * @param userId    用户id
     */
    public void addGroup(GroupInfo groupInfo, String userId, Response.ResponseListener rl) {
        // Request 256: on success onResponse saves the answer, notifies the changed groups and
        // broadcasts ADD_GROUP.
        addGroupInfo(256, groupInfo, userId, rl);
    }

    public void setSchoolManager(GroupRelationInfo relationInfo, String userId, Response.ResponseListener rl) {
        // Shares request id 269 with joins, so any relations in a successful answer are saved the
        // same way.
        Request request = new Request();
        request.setRequestId(269);

        RelationList list = new RelationList();
        ArrayList<GroupRelationInfo> groupInfos = new ArrayList<GroupRelationInfo>();
        groupInfos.add(relationInfo);
        list.setRelations(groupInfos);
        request.setData(userId);
        Call<GroupResp> c = groupServer.setSchoolManager(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    public void approveGroupAndClass(GroupResp dataRe, Response.ResponseListener rl) {
        // Request 331 carries no data, and onResponse has no case for it.
        Request request = new Request();
        request.setRequestId(331);
        Call<GroupResp> c = groupServer.approveGroupAndClass(dataRe);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    public void applyAuth(GroupResp dataRe, String userId, Response.ResponseListener rl) {
        // onResponse has no case for request 290; the userId stored as data is not read back here.
        Request request = new Request();
        request.setRequestId(290);
        request.setData(userId);
        Call<BaseResp> c = groupServer.applyAuth(dataRe);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 课程群创建
     *
     * @param detailResp 课程数据
     * @param userId     用户id
     */
    public void addCourseGroup(CourseDetailResp detailResp, String userId, Response.ResponseListener rl) {
        // Uses request id 256 with the user id as data, so the answer is saved and ADD_GROUP is
        // broadcast just as for addGroup.
        Request request = new Request();
        request.setRequestId(256);
        request.setData(userId);
        Call<GroupResp> c = groupServer.addCourseGroup(detailResp);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 创建或修改群
     *
     * @param groupList GroupList
     * @param userId    用户id
     */
    public void addGroups(GroupList groupList, String userId, Response.ResponseListener rl) {

        // Request 263 saves the returned groups with clear false once the server accepts the list.
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);

        Call<GroupResp> c = groupServer.addGroup(groupList);
        httpEngine.enqueue(c, getContext(), request, this, rl);

    }

    /**
     * 加入群
     *
     * @param relationList RelationList
     * @param userId       用户id
     */
    public void joinGroups(RelationList relationList, String userId, Response.ResponseListener rl) {

        // Request 269: onResponse saves the relations of a successful answer for userId.
        Request request = new Request();
        request.setRequestId(269);
        request.setData(userId);
        Call<GroupResp> c = groupServer.joinGroup(relationList);

        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    public void submitRemindSetting(RemindData remindData, Response.ResponseListener rl) {
        // Goes through enqueueCall with request id 352 and no extra data.
        enqueueCall(groupServer.submitRemindSetting(remindData), 352, null, rl);
    }

    public void applyBelong(SchoolList schoolList, Response.ResponseListener rl) {
        // Goes through enqueueCall with request id 354 and no extra data.
        enqueueCall(groupServer.applyBelong(schoolList), 354, null, rl);
    }

    public void operateSeat(SeatTableData seatTableData, String userId, Response.ResponseListener rl) {
        // onResponse has no case for request 347; only the caller's listener handles the BaseResp.
        Request request = new Request();
        request.setRequestId(347);
        request.setData(userId);
        Call<BaseResp> c = groupServer.operationSeat(seatTableData);
        httpEngine.enqueue(c, getContext(), request, this, rl);

    }

    public void getUserListByType(String groupId, int type, String userId, Response.ResponseListener rc) {
        // Request 319 always sets refresh and uses the type as keyword. A successful answer with
        // relations or groups is therefore always cached, under a key that includes the type.
        Request request = new Request();
        RequestParams params = new RequestParams();
        params.setGroupId(groupId);
        params.setRefresh(true);
        params.setUserId(userId);
        params.setKeyword(String.valueOf(type));

        request.setData(params);
        request.setRequestId(319);
        Call<GroupResp> c = groupServer.getUserListByType(groupId, type);
        httpEngine.enqueue(c, getContext(), request, this, rc);
    }

    /**
     * 批量审核
     *
     * @param userId            用户id
     * @param groupUserResponse 回复的内容
     * @param rl                响应
     */
    public void updateGroupApply(String userId, GroupResp groupUserResponse, Response.ResponseListener rl) {
        // onResponse has no case for request 296.
        Request request = new Request();
        request.setRequestId(296);
        request.setData(userId);
        Call<BaseResp> c = groupServer.updateGroupApply(groupUserResponse);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 设置管理员
     *
     * @param userId  用户id
     * @param setHaur 管理员数据
     */
    public void setManHaur(String userId, MetaData setHaur, Response.ResponseListener rl) {
        // Request 10498 belongs to the group-saving branch of onResponse, so a successful answer
        // is stored with clear false.
        Request request = new Request();
        request.setRequestId(10498);
        request.setData(userId);

        Call<GroupResp> c = groupServer.setManHaur(setHaur);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 评价班级学生
     *
     * @param groupId 群id
     * @param rl      响应
     */
    public void getTeacherAppraisalChildList(String groupId, WeakRefResponseListener rl) {
        // Request 335 carries no data, and onResponse has no case for it.
        Request request = new Request();
        request.setRequestId(335);

        Call<GroupResp> c = groupServer.getTeacherAppraisalChildList(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 请求群的详细信息
     *
     * @param userId  用户id
     * @param groupId 群id
     */
    public void findGroupByGroupIdWithRequest(String userId, String groupId, int requestId, Response.ResponseListener rl) {
        // Same as findGroupByIdWithRequest with the parameters in another order; the caller's
        // request id decides what onResponse does.
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);

        Call<GroupResp> c = groupServer.findGroupByGroupId(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     *
     * @param groupId 群id
     * @param userId  用户id
     * @param ts      时间戳
     * @param keyword 关键词
     * @param flag    是否缓存
     * @param type    类型
     * @param rl      响应
     */
    public void getSchoolInfoByGroupIdParentId(String groupId, String userId, long ts, String keyword, boolean flag,
                                               String type, Response.ResponseListener rl){

        // Request 266: with refresh set, a successful SchoolList is cached under userId, keyword,
        // groupId and extraId. extraId is not set here, so type is sent to the server but does not
        // enter the key.
        Request request = new Request();
        request.setRequestId(266);
        RequestParams params = new RequestParams();
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        params.setUserId(userId);
        request.setData(params);

        Map<String,String> map = new HashMap<String, String>();
        map.put("ts", String.valueOf(ts));
        map.put("type", type);
        Call<SchoolList> c = groupServer.getSchoolInfoByGroupIdParentId(groupId,map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取人员信息
     */
    public void getPersonInfo(String userId, String type, Message2 message, Response.ResponseListener rl) {
        // Request 346 carries the Message2 as data; onResponse has no case for it.
        Request request = new Request();
        request.setRequestId(346);
        request.setData(message);
        Call<GroupResp> c = groupServer.getPersonInfo(userId, type);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 创建加群的请求
     *
     * @param name   名称
     * @param number 群编号
     */
    public void joinGroupByNumber(String name, String number, Response.ResponseListener rl) {
        // Request 257 keeps the number as data. onResponse does not save this answer; it only
        // broadcasts JOIN_GROUP, with group_id when the first returned group has status "1" and an
        // id.
        Request request = new Request();
        request.setRequestId(257);
        request.setData(number);

        RelationList list = new RelationList();
        ArrayList<GroupRelationInfo> groupInfos = new ArrayList<GroupRelationInfo>(1);
        GroupRelationInfo info = new GroupRelationInfo();
        info.setName(name);
        info.setNumber(number);
        ((BaseData) info).setStatus("1");
        groupInfos.add(info);
        list.setRelations(groupInfos);

        Call<GroupResp> c = groupServer.joinGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取群应用
     *
     * @param groupId 群id
     * @param ts      请求返回的时间戳
     * @param userId  用户id
     */
    public void getGroupAppRelations(String groupId, String userId, Long ts, Response.ResponseListener rl) {

        // Request 320: the answer's groups, relations, app relations and metadata are saved by the
        // group-saving branch of onResponse.
        Request request = new Request();
        request.setRequestId(320);

        // When no ts is given: if isFirstRequestToday answers false, ts becomes 0 and
        // setFirstRequestTime records this request; if it answers true, the ts saved after the
        // last successful save for this group and user is used. A ts from the caller skips all of
        // this.
        if (ts == null) {
            boolean isFirstQuery = UserSettings.isFirstRequestToday(MGApp.getInstance(), userId, groupId);
            if (!isFirstQuery) {
                ts = 0L;
            } else {
                // 用上次请求时的ts
                ts = UserSettings.getGroupRelationListTs(getContext(), groupId, userId);
            }
            if (!isFirstQuery) {
                UserSettings.setFirstRequestTime(MGApp.getInstance(), userId, groupId);
            }
        }

        // groupId holds the group and secondaryId the user; case 320 reads both back to save the
        // answer and to record the new ts.
        SyncParams params = new SyncParams();
        params.setTimestamp(ts.longValue());
        params.setGroupId(groupId);
        params.setSecondaryId(userId);
        request.setData(params);

        // The server is asked by userId and ts; groupId stays local and picks the app relations to
        // replace and the ts entry to update.
        Call<GroupResp> c = groupServer.getGroupAppRelations(userId, ts);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 设置学校应用
     *
     * @param userId     用户id
     * @param fColor     字体颜色
     * @param background 背景色
     * @param rl         响应
     */
    public void setSchoolApp(String userId, String fColor, String background, int ds, Response.ResponseListener rl) {
        // onResponse has no case for request 305; ds is passed to the server as given.
        Request request = new Request();
        request.setRequestId(305);
        request.setData(userId);

        Call<BaseResp> c = groupServer.setSchoolApp(background, fColor, ds);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    public void getRemindSets(String pMessageId, String selectedDate, String userId, Response.ResponseListener rl) {
        // Request 351 goes through enqueueCall with no extra data.
        enqueueCall(groupServer.getRemindSets(pMessageId, selectedDate), 351, null, rl);
    }

    /**
     * 判断用户是否是群应用管理员
     *
     * @param userId       用户id
     * @param schoolId     学校id
     * @param groupId      群id
     * @param appType      应用类型
     * @param targetUserId 要判断的用户id
     */
    public void getIsAppManager(String userId, String schoolId, String groupId, String appType, String targetUserId,
                                Response.ResponseListener rl) {
        // Request 309: onResponse caches every successful answer under userId, parentId (unset
        // here), groupId and schoolId as extraId. The target user and the group go into the query
        // map only when non-empty.
        Request request = new Request();
        request.setRequestId(309);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setExtraId(schoolId);
        params.setGroupId(groupId);
        params.setKeyword(appType);
        request.setData(params);

        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(targetUserId)) {
            map.put("userId", targetUserId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }
        Call<GroupResp> c = groupServer.getIsAppManager(schoolId, appType, map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }


    /**
     * 获取群的申请详情
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param applyId 申请id
     * @param keyword 搜索词
     * @param flag    是否缓存
     */
    public void getGroupApplyDetail(String userId, String groupId, String applyId, String keyword, boolean flag,
                                    Response.ResponseListener rl) {
        // Request 295: applyId is stored in type, so the cache key in onResponse ends with "p_"
        // plus the apply id instead of an extraId.
        Request request = new Request();
        request.setRequestId(295);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        params.setGroupId(groupId);
        params.setType(applyId);
        request.setData(params);

        Call<GroupResp> c = groupServer.getGroupApplyDetail(groupId, applyId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取在线成员列表
     *
     * @param userId     用户id
     * @param groupId    群id
     * @param msgId      消息id
     * @param userIdList 成员id列表
     */
    public void getVCOnlineMembers(String userId, String groupId, String msgId, List<String> userIdList, Response.ResponseListener rl) {
        // onResponse has no case for request 322.
        Request request = new Request();
        request.setRequestId(322);
        request.setData(userId);
        // IdentityHashMap 允许多个同名的 userId 参数
        Map<String, String> map = new IdentityHashMap<String, String>();
        if (!StringUtils.isEmpty(msgId)) {
            map.put("msgId", msgId);
        }
        if (userIdList != null && !userIdList.isEmpty()) {
            for (String remindUserIds : userIdList) {
                if (!StringUtils.isEmpty(remindUserIds)) {
                    // IdentityHashMap compares keys by reference, and each new String is a
                    // separate object, so every user id gets its own entry. A plain "userId"
                    // literal is interned and would be the same object every time, so each put
                    // would overwrite the last.
                    map.put(new String("userId"), remindUserIds);
                }
            }
        }
        Call<GroupResp> c = groupServer.getVCOnlineMembers(map);
        httpEngine.enqueue(c, getContext(), request, this, rl);

    }


    /**
     * 请求学校班级列表
     *
     * @param groupId 群id
     * @param userId  用户id
     * @param isAll   是否带评分
     * @param keyword 搜索词
     * @param isCache true 缓存 false 不是
     */
    public void getSchoolClassByGroupId(String groupId, String userId, boolean isAll, long ts, String keyword,
                                        boolean isCache, Response.ResponseListener rl) {
        // Request 270: with refresh set and groups returned, the answer is cached under userId,
        // keyword and groupId. rating "1" is sent only when isAll is true; ts is always sent.
        Request request = new Request();
        request.setRequestId(270);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(isCache);
        request.setData(params);

        Map<String, String> map = new HashMap<String, String>();
        map.put("ts", String.valueOf(ts));
        if (isAll) {
            map.put("rating", "1");
        }
        Call<GroupResp> c = groupServer.getSchoolClassByGroupId(groupId, map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 查看值日班级评价
     *
     * @param userId  用户id
     * @param keyword 关键词
     * @param isCache true 缓存 false 不是缓存
     */
    public void getSchoolDutyClassRating(String userId, String keyword, boolean isCache, Response.ResponseListener rl) {
        // Request 293: the server gets no arguments. A cached answer is keyed by userId and
        // keyword only, as groupId is not set.
        Request request = new Request();
        request.setRequestId(293);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setKeyword(keyword);
        params.setRefresh(isCache);
        request.setData(params);
        Call<GroupResp> c = groupServer.getSchoolDutyClassRating();
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取当前用户所属学校
     *
     * @param userId  用户id
     * @param isAdmin 是否管理员
     * @param keyword 关键词
     * @param flag    缓存
     */
    public void getAllSchoolList(String userId, boolean isAdmin, String keyword, boolean flag,
                                 Response.ResponseListener rl) {
        // Request 299: a cached answer is keyed by userId and keyword only.
        Request request = new Request();
        request.setRequestId(299);
        RequestParams params = new RequestParams();
        params.setKeyword(keyword);
        params.setRefresh(flag);
        params.setUserId(userId);
        request.setData(params);

        Map<String, String> map = new HashMap<String, String>();
        // isAdmin is sent as the int value of EnableFlag ENABLED or DISABLED.
        map.put("isAdmin", String.valueOf((isAdmin ? Constants.EnableFlag.ENABLED : Constants.EnableFlag.DISABLED).intValue()));
        Call<SchoolList> c = groupServer.getAllSchoolList(map);

        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    public void joinGroupRelationList(ArrayList<GroupRelationInfo> relationInfos, String userId, Response.ResponseListener rl) {

        // onResponse has no case for request 298.
        Request request = new Request();
        request.setRequestId(298);
        request.setData(userId);

        RelationList list = new RelationList();
        list.setRelations(relationInfos);

        Call<GroupResp> c = groupServer.joinGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 批量修改群排序
     *
     * @param groupSortList 群编号队列
     * @param userId        用户id
     * @param rl            响应
     */
    public void updateGroupSort(LinkedList<String> groupSortList, String userId, Response.ResponseListener rl) {
        // Request 278: each group carries only its number, in the order the list is iterated. On
        // success onResponse writes the sort values from the answer to the user's rows with the
        // same numbers.
        Request request = new Request();
        request.setRequestId(278);
        request.setData(userId);
        GroupList list = new GroupList();
        ArrayList<GroupInfo> infos = new ArrayList<GroupInfo>(1);
        for (String groupSortNumber : groupSortList) {
            GroupInfo info = new GroupInfo();
            info.setNumber(groupSortNumber);
            infos.add(info);
        }
        list.setGroups(infos);

        Call<GroupResp> c = groupServer.updateGroupSort(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    public void setAppManager(List<AppInfos.AppManager> appManagerList, String userId, String groupId, Response.ResponseListener rl) {
        // onResponse has no case for request 310.
        Request request = new Request();
        AppInfos infos = new AppInfos();
        infos.setAppManagers(appManagerList);
        request.setRequestId(310);

        request.setData(userId);

        Call<GroupResp> c = groupServer.setAppManager(infos);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    public void getGroupInfoByType(Map<String, String> map, String userId, Response.ResponseListener listener) {
        // Request 357 goes through enqueueCall with a key built from userId and the schoolId and
        // type entries of map; map must not be null.
        Call<GroupResp> c = groupServer.getGroupInfoByType(map);
        enqueueCall(c, 357, buildCacheKey(userId, map.get("schoolId"), map.get("type")), listener);
    }

    /**
     * 退出群
     *
     * @param groupIds    群ids
     * @param groupNumber 群编号
     * @param reqId       请求id
     */
    public void exitGroups(long[] groupIds, String groupNumber, final int reqId, Response.ResponseListener rl) {
        // The request id comes from the caller. The GroupIdsParams data is read back only by case
        // 260, which broadcasts EXIT_GROUP with the group number. groupIds must not be null, since
        // its length sizes the list.
        Request request = new Request();
        request.setRequestId(reqId);
        GroupIdsParams data = new GroupIdsParams();
        data.setGroupIds(groupIds);
        data.setGroupNumber(groupNumber);
        request.setData(data);

        RelationList list = new RelationList();
        ArrayList<GroupRelationInfo> relationCollection = new ArrayList<GroupRelationInfo>(groupIds.length);
        for (long groupId : groupIds) {
            GroupRelationInfo info = new GroupRelationInfo();
            info.setGroupId(String.valueOf(groupId));
            ((BaseData) info).setStatus("d");
            // Each group id becomes a relation with status "d", sent through the join endpoint.
            relationCollection.add(info);
        }
        list.setRelations(relationCollection);

        Call<GroupResp> c = groupServer.joinGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 请求群作业
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param ts      请求返回的时间戳
     * @return 结果
     */
    public Call<GroupResp> getGroupWorks(String userId, String groupId,
                                         final long ts, String keyword, boolean flag, Response.ResponseListener rl) {
        // Request 277 is cached, when refresh is set, under userId, keyword and groupId.
        Request request = new Request();
        request.setRequestId(277);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);
        Call<GroupResp> c = groupServer.getGroupWorks(groupId, ts);
        httpEngine.enqueue(c, getContext(), request, this, rl);

        return c;
    }

    /**
     * 获取群管理员列表
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param keyword 关键词
     * @param flag    true缓存false没有缓存
     * @param ts      时间戳
     * @param rl      响应
     */
    public Call<GroupResp> getGroupManagers(String userId, String groupId, String keyword, boolean flag,
                                            final long ts, Response.ResponseListener rl) {
        // Request 264 is cached, when refresh is set, under userId, keyword and groupId.
        Request request = new Request();
        request.setRequestId(264);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);
        Call<GroupResp> c = groupServer.getGroupManagers(groupId, ts);
        httpEngine.enqueue(c, getContext(), request, this, rl);

        return c;
    }

    /**
     * 可聊天的群帐号列表
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param keyword 搜索词
     * @param flag    是否缓存
     * @param rl      响应
     */
    public Call<GroupResp> getChatGroupAccountList(String userId, String groupId, String keyword, boolean flag,
                                                   Response.ResponseListener rl) {
        // Request 306 is cached like 282 and uses the same account list endpoint with an isChat
        // entry added.
        Request request = new Request();
        request.setRequestId(306);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);
        Map<String,String> map = new HashMap<String, String>();
        map.put("isChat", String.valueOf(Constants.EnableFlag.ENABLED));
        Call<GroupResp> c = groupServer.getGroupAccountList(groupId,map);
        httpEngine.enqueue(c, getContext(), request, this, rl);

        return c;
    }

    /**
     * 根据群id查询群
     *
     * @param requestId 请求id
     * @param groupId   群id
     * @param userId    用户id
     */
    public void getGroupInfoByGroupId(int requestId, String groupId, String userId, Response.ResponseListener rl) {
        // The caller's request id picks the onResponse branch; the data is the plain userId that
        // the saving branches expect.
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);

        Call<GroupResp> c = groupServer.getGroupInfoByGroupId(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 修改群排序
     *
     * @param groupId   群id
     * @param sortOrder 群顺序
     * @param userId    用户id
     */
    public void addGroupWithSort(long groupId, String sortOrder, String userId,
                                 Response.ResponseListener rl) {

        // Request 263 carries a group with only its id and the sort text; a successful answer is
        // saved with clear false.
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);

        GroupList list = new GroupList();
        ArrayList<GroupInfo> groupInfos = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        info.setSort(sortOrder);

        groupInfos.add(info);
        list.setGroups(groupInfos);

        Call<GroupResp> c = groupServer.addGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 提交群关系
     *
     * @param info   关系
     * @param userId 用户id
     */

    /** Sends one relation change of a group (request 269, answered by a GroupResp). */
    public void addGroupRelation(GroupRelationInfo info, String userId, Response.ResponseListener rl) {
        // Goes through joinGroups, so the request data is userId and onResponse saves any
        // relations returned.
        RelationList list = new RelationList();
        List<GroupRelationInfo> relationInfos = new ArrayList<GroupRelationInfo>();
        relationInfos.add(info);
        list.setRelations(relationInfos);
        joinGroups(list, userId, rl);
    }

    /**
     * Makes the member uid of group groupNumber a manager (add) or an ordinary member again;
     * relationId 0 means no relation id is sent (request 269).
     */
    public void editGroupManager(long relationId, String uid, String groupNumber, String userId, boolean add,
                                 Response.ResponseListener rl) {
        GroupRelationInfo info = new GroupRelationInfo();
        if (relationId > 0) {
            info.setId(relationId);
        }
        info.setUserId(uid);
        info.setGroupNumber(groupNumber);
        // The manager flag is "1" to add and "0" to remove; a negative relationId is left out just
        // like 0.
        info.setManagerFlag(add ? "1" : "0");
        addGroupRelation(info, userId, rl);
    }

    public void joinGroupRelation(GroupRelationInfo info, String userId, Response.ResponseListener rl) {
        // Request 301 shares the 269 branch of onResponse, so returned relations are saved for
        // userId.
        Request request = new Request();
        request.setRequestId(301);
        request.setData(userId);
        RelationList list = new RelationList();
        List<GroupRelationInfo> relationInfos = new ArrayList<GroupRelationInfo>();
        relationInfos.add(info);
        list.setRelations(relationInfos);
        Call<GroupResp> c = groupServer.joinGroup(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 同意半公开
     *
     * @param childResp 数据
     * @param rl        响应
     */
    public void approveSemiOpen(GroupResp childResp, Response.ResponseListener rl) {
        Request request = new Request();
        request.setRequestId(302);

        Call<GroupResp> c = groupServer.approveSemiOpen(childResp);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 修改应用
     *
     * @param groupResp GroupResp
     */
    public void editGroupApp(GroupResp groupResp, String userId, Response.ResponseListener rl) {
        Request request = new Request();
        // Request 284: on success onResponse updates dm and sort of relations already stored for
        // userId and skips the rest.
        request.setRequestId(284);
        request.setData(userId);
        Call<GroupResp> c = groupServer.editGroupApp(groupResp);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    public void applyBelongAuth(SchoolList schoolList, Response.ResponseListener rl) {
        // Request 355 goes through enqueueCall with no extra data.
        enqueueCall(groupServer.applyBelongAuth(schoolList), 355, null, rl);
    }

    public void getSchoolBelongInfo(String schoolId, Response.ResponseListener rl) {
        // Request 353 goes through enqueueCall with no extra data.
        enqueueCall(groupServer.getSchoolBelongInfo(schoolId), 353, null, rl);
    }

    /**
     * 督导员接口
     *
     * @param schoolId 学校id
     * @param type     1 按项目查询
     * @param rl       响应
     */

    /**
     * 查询应用的管理员 (request 309, answered by a GroupResp whose appManagers is set)
     *
     * @param userId       用户id
     * @param recommend    群的推荐标记
     * @param cTime        群的创建时间, 可为空
     * @param appType      应用类型
     * @param targetUserId 要判断的用户id
     */
    public void queryAppManagers(String userId, int recommend, String cTime, String appType, String targetUserId,
                                 Response.ResponseListener rl) {
        // Request 309 is cached by onResponse under userId, parentId and groupId (both unset here)
        // and extraId (unset too), so every answer for this user lands under "group_file_u_" plus
        // the user id.
        Request request = new Request();
        request.setRequestId(309);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setKeyword(appType);
        request.setData(params);

        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(targetUserId)) {
            map.put("userId", targetUserId);
        }
        // recommend is always sent; cTime only when non-empty, and the target user only when
        // given.
        map.put("recommend", String.valueOf(recommend));
        if (!StringUtils.isEmpty(cTime)) {
            map.put("cTime", cTime);
        }
        Call<GroupResp> c = groupServer.getAppManagers(appType, map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /** Saves a course's outline (request R.id.extend_version_for_create_course, answered by a GroupResp). */
    public void updateCourse(CourseDetailResp course, String userId, Response.ResponseListener rl) {
        // Builds a separate CategoryServer for this call; the resource id serves as the request id
        // and userId as the data passed to enqueueCall.
        Call<GroupResp> c = createServer(cn.soldalix.groups.logic.api.CategoryServer.class).updateCourseCatagpry(course);
        enqueueCall(c, cn.soldalix.groups.R.id.extend_version_for_create_course, userId, rl);
    }

    public void getSupervisors(String userId, String schoolId, int type, Response.ResponseListener rl) {
        Request request = new Request();
        // type 1 asks for supervisors by project under request 317; any other value asks for the
        // plain list under 332. onResponse has no case for either.
        if (type == 1) {
            request.setRequestId(317);
            Call<ReportData2> c = groupServer.getSupervisorListByProject(schoolId);
            httpEngine.enqueue(c, getContext(), request, this, rl);
        } else {
            request.setRequestId(332);
            Call<ReportData2> c = groupServer.getSupervisorList(schoolId);
            httpEngine.enqueue(c, getContext(), request, this, rl);
        }
    }

    /**
     * 获取包括人员
     *
     * @param schoolId  学校id
     * @param includeId 包括id
     * @param rl        响应
     */
    public void getIncludingPeopleList(String schoolId, String includeId, Response.ResponseListener rl) {
        Request request = new Request();
        // onResponse has no case for request 312.
        request.setRequestId(312);
        Call<GroupResp> c = groupServer.getIncludingPeopleList(schoolId, includeId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 查看用户关系
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param type    类型
     * @param rl      响应
     */
    public void queryUserRelation(String userId, String groupId, String type, Response.ResponseListener rl) {
        // Uses request id 261, the caching branch shared with getMembers, but refresh keeps its
        // default false, so nothing is cached.
        Request request = new Request();
        request.setRequestId(261);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        request.setData(params);

        HashMap<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(type)) {
            map.put("type", type);
        }
        Call<GroupResp> c = groupServer.queryUserRelation(groupId, userId, map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 评价群
     *
     * @param groupId 群id
     * @param userId  用户id
     * @param keyword 关键词
     * @param type    类型
     * @param rl      响应
     */
    public void getRattingGroups(String groupId, String userId, String keyword, String type, Response.ResponseListener rl) {
        // onResponse has no case for request 325.
        Request request = new Request();
        request.setRequestId(325);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setKeyword(keyword);
        params.setGroupId(groupId);
        params.setRefresh(true);
        request.setData(params);
        Call<GroupResp> c = groupServer.getRattingGroups(groupId, type);

        httpEngine.enqueue(c, getContext(), request, this, rl);
    }
    /**
     * 获取父群下的子群信息
     *
     * @param groupId  群id
     * @param userId   用户id
     * @param parentId 父id
     * @param keyword  关键词
     * @param isCache  缓存
     * @param ts       时间戳
     * @param rl       响应
     */
    public void getSchoolInfoByParentIdWithTs(String groupId, String userId, String parentId, String keyword,
                                              boolean isCache, long ts, Response.ResponseListener rl) {
        // Request 266 with parentId stored as extraId, so a cached answer's key ends with "p_"
        // plus the parent id.
        Request request = new Request();
        request.setRequestId(266);
        RequestParams params = new RequestParams();
        params.setGroupId(groupId);
        params.setUserId(userId);
        params.setKeyword(keyword);
        params.setExtraId(parentId);
        params.setRefresh(isCache);
        request.setData(params);
        Map<String,String> map = new HashMap<String, String>();
        map.put("ts", String.valueOf(ts));
        map.put("parentId", parentId);
        Call<SchoolList> c = groupServer.getSchoolInfoByGroupIdParentId(groupId,map);
        httpEngine.enqueue(c, getContext(), request, this, rl);

    }

    /**
     * 通过用户种类获取不同用户列表
     *
     * @param userId    用户id
     * @param userType  用户种类
     * @param groupId   群id
     * @param queryType 查询类型
     * @param cache     缓存
     * @param rl        响应
     */
    public void getGroupUserInfos(String userId, String userType, String groupId, String queryType, boolean cache,
                                  Response.ResponseListener rl) {
        // Request 316: queryType is stored as extraId and becomes the last key part, since type is
        // not set. Both map entries are sent only when non-empty.
        Request request = new Request();
        request.setRequestId(316);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(userType);
        params.setExtraId(queryType);
        params.setRefresh(cache);
        request.setData(params);
        HashMap<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(userType)) {
            map.put("userType", userType);
        }
        if (!StringUtils.isEmpty(queryType)) {
            map.put("queryType", queryType);
        }
        Call<GroupResp> c = groupServer.getGroupUserInfos(groupId, map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 修改扩展数据
     *
     * @param list   扩展数据集合
     * @param userId 用户id
     * @param rl     响应
     */
    public void updateMetaDatas(ArrayList<MetaData> list, String userId, Response.ResponseListener rl) {
        // onResponse has no case for request 303.
        Request request = new Request();
        request.setRequestId(303);
        request.setData(userId);
        Call<GroupResp> c = groupServer.updateMetaDatas(list);
        httpEngine.enqueue(c, getContext(), request, this, rl);

    }

    /**
     * 添加群扩展信息
     *
     * @param report 数据
     * @param userId 用户id
     * @param rl     响应
     */
    public void addGroupMetaData(GroupResp report, String userId, Response.ResponseListener rl) {
        // Request 285 belongs to the group-saving branch, so groups, relations and metadata in the
        // answer are stored for userId.
        Request request = new Request();
        request.setRequestId(285);
        request.setData(userId);
        Call<GroupResp> c = groupServer.addGroupMetaData(report);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 查询用户关系
     *
     * @param userId 用户id
     * @param rl     响应
     */
    public void queryUserRelationByPerson(String userId, Response.ResponseListener rl) {
        // onResponse has no case for request 345.
        Request request = new Request();
        request.setRequestId(345);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        request.setData(params);
        Call<GroupResp> c = groupServer.queryUserRelation(userId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 拉取学校信息
     *
     * @param groupId 群id
     * @param userId  用户id
     * @param ts      请求返回的时间戳
     * @param keyword 搜索词
     * @param isCache true 缓存 false 不是
     * @param rl      响应
     */
    public void getSchoolInfoByGroupId(String groupId, String userId, long ts, String keyword, boolean isCache, Response.ResponseListener rl) {
        // Request 266: cached, when refresh is set, under userId, keyword and groupId with no
        // extra part.
        Request request = new Request();
        request.setRequestId(266);
        RequestParams params = new RequestParams();
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(isCache);
        params.setUserId(userId);
        request.setData(params);

        Call<SchoolList> c = groupServer.getSchoolInfoByGroupId(groupId, ts);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 查看别名
     *
     * @param personId 要查看的人员id
     * @param userId   用户id
     * @param rl       响应
     */
    public void getPersonMemoName(String personId, String userId, Response.ResponseListener rl) {
        // Request 273: onResponse writes the returned nickname into local messages and sessions
        // with userId as the operator.
        Request request = new Request();
        request.setRequestId(273);
        request.setData(userId);

        Call<UserNicknameResp> c = groupServer.getPersonMemoName(personId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 设置个人别名
     *
     * @param personId   人员id
     * @param nickname   昵称
     * @param operatorId 操作人id
     */
    public void modifyPersonMemoName(String personId, String nickname, String operatorId, Response.ResponseListener rl) {
        // Both ids are parsed with Long.parseLong, which throws NumberFormatException on
        // non-decimal text before anything is sent. The UserNickname is stored as data so the 271
        // branch can write it locally.
        Request request = new Request();
        request.setRequestId(271);
        UserNicknameReq nicknameReq = new UserNicknameReq();
        UserNickname nicknames = new UserNickname();
        nicknames.setOperatorId(Long.valueOf(Long.parseLong(operatorId)));
        nicknames.setUserId(Long.valueOf(Long.parseLong(personId)));
        nicknames.setNickname(nickname);
        request.setData(nicknames);

        nicknameReq.setUserNickname(nicknames);

        Call<BaseResp> c = groupServer.modifyPersonMemoName(nicknameReq);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 未激活成员列表
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param keyword 关键词
     * @param flag    是否缓存
     * @param rl      响应
     */
    public void getUnActiveMember(String userId, String groupId, String keyword, boolean flag, Response.ResponseListener rl) {
        // Request 276 is cached, when refresh is set, under userId, keyword and groupId.
        Request request = new Request();
        request.setRequestId(276);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);

        Call<GroupResp> c = groupServer.getUnActiveMember(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取申请详情
     *
     * @param applyId 申请id
     * @param rl      响应
     */
    public void getApplyDetail(String applyId, Response.ResponseListener rl) {
        // onResponse has no case for request 330.
        Request request = new Request();
        request.setRequestId(330);

        Call<GroupResp> c = groupServer.getApplyDetail(applyId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 查询可发布的群
     *
     * @param schoolId 学校id
     * @param userId   用户id
     * @param rl       响应
     */
    public void queryPublishGroups(String schoolId, String userId, Response.ResponseListener rl) {
        // Request 349 goes through enqueueCall with a key built from userId, schoolId and the id
        // text "349".
        Map<String, String> map = CollectionFactory.newHashMap(1);
        map.put("schoolId", schoolId);
        Call<GroupResp> c = groupServer.queryPublishGroups(map);
        enqueueCall(c, 349, buildCacheKey(userId, schoolId, String.valueOf(349)), rl);
    }

    /**
     * 查询学校人员信息
     *
     * @param userId 用户id
     * @param rl     响应
     */
    public void getSchoolPersonInfo(String userId, String schoolId, String personId, Response.ResponseListener rl) {
        // onResponse has no case for request 287.
        Request request = new Request();
        request.setRequestId(287);
        request.setData(userId);

        Call<GroupUserList> c = groupServer.getSchoolPersonInfo(schoolId, personId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 查看群成员数
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param keyword 关键词
     * @param flag    是否缓存
     * @param rl      响应
     */
    public void getGroupMemberCount(String userId, String groupId, String keyword, boolean flag, Response.ResponseListener rl) {
        // Request 286: with refresh set, a successful UserStatisticsResp is cached under userId,
        // keyword and groupId.
        Request request = new Request();
        request.setRequestId(286);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);

        Call<UserStatisticsResp> c = groupServer.getGroupMemberCount(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取共同关系
     *
     * @param personId 人员id
     * @param rl       响应
     */
    public void getCommonRelationsByPersonId(String personId, Response.ResponseListener rl) {
        // onResponse has no case for request 272.
        Request request = new Request();
        request.setRequestId(272);
        Call<UserRelationInfo> c = groupServer.getCommonRelationsByPersonId(personId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 班级列表
     *
     * @param schoolId 学校id
     * @param userId   用户id
     * @param rl       响应
     */
    public void getSchoolClassList(String schoolId, String userId, Response.ResponseListener rl) {
        // The data is a key built from userId twice and "341"; onResponse has no case for this id.
        Request request = new Request();
        request.setRequestId(341);
        request.setData(buildCacheKey(userId, userId, String.valueOf(341)));

        Call<GroupResp> c = groupServer.getSchoolClassList(schoolId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 推荐的学生
     *
     * @param groupId 群id
     * @param userId  用户id
     * @param keyword 关键词
     * @param rl      响应
     */
    public void getCommendStudent(String groupId, String userId, String keyword, Response.ResponseListener rl) {
        // Request 337 is in the caching branch, but refresh keeps its default false here, so
        // nothing is cached.
        Request request = new Request();
        request.setRequestId(337);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setKeyword(keyword);
        request.setData(params);

        Call<GroupResp> c = groupServer.getCommendStudent(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 请求群申请列表
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param keyword 关键词
     * @param flag    是否缓存
     * @param rl      响应
     */
    public void getGroupApplyList(String userId, String groupId, String keyword, boolean flag,
                                  Response.ResponseListener rl) {
        // Request 294: with refresh set, a successful MessageListResp is cached under userId,
        // keyword and groupId.
        Request request = new Request();
        request.setRequestId(294);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);

        Call<MessageListResp> c = groupServer.getGroupApplyList(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 学生列表
     *
     * @param groupId 群id
     * @param rl      响应
     */
    public void getStudentList(String groupId, Response.ResponseListener rl) {
        // onResponse has no case for request 324.
        Request request = new Request();
        request.setRequestId(324);
        Call<GroupResp> c = groupServer.getStudentList(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);

    }

    /**
     * 督导员详情
     *
     * @param userId     用户id
     * @param mainUserId 督导人员id
     * @param rl         响应
     */
    public void getSupervisorDetail(String userId, String mainUserId, Response.ResponseListener rl) {
        // onResponse has no case for request 318.
        Request request = new Request();
        request.setRequestId(318);
        Call<ReportData2> c = groupServer.getSupervisorDetail(userId, mainUserId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取群树
     *
     * @param schoolId   学校id
     * @param reportName 类型
     * @param rl         响应
     */
    public void getTreeGroup(String schoolId, String reportName, String type, Response.ResponseListener rl) {
        // Request 350 goes through enqueueCall with no extra data; type is not sent.
        Call<GroupResp> c = groupServer.getTreeGroup(schoolId, reportName);
        enqueueCall(c, 350, null, rl);
    }

    /**
     * 获取毕业列表
     *
     * @param userId   用户id
     * @param schoolId 学校id
     * @param keyword  关键词
     * @param flag     是否缓存
     * @param rl       响应
     */
    public void getGraduateList(String userId, String schoolId, String keyword, boolean flag, Response.ResponseListener rl) {
        // Request 297: with refresh set, a successful GroupList2 is cached under userId, keyword
        // and schoolId as the extra part.
        Request request = new Request();
        request.setRequestId(297);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setExtraId(schoolId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);

        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(schoolId)) {
            map.put("schoolId", schoolId);
        }
        Call<GroupList2> c = groupServer.getGraduateList(map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 选座
     *
     * @param groupId 群id
     * @param rl      响应
     */
    public void getSelectSeatUserList(String groupId, Response.ResponseListener rl) {
        // onResponse has no case for request 348.
        Request request = new Request();
        request.setRequestId(348);
        Call<GroupResp> c = groupServer.getSelectSeatUserList(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 按项目获取督导员详情
     *
     * @param userId      用户id
     * @param superUserId 督导人员id
     * @param rl          响应
     */
    public void getSupervisorDetailByProject(String userId, String superUserId, Response.ResponseListener rl) {
        // Shares request id 318 with getSupervisorDetail; onResponse has no case for it.
        Request request = new Request();
        request.setRequestId(318);
        Call<ReportData2> c = groupServer.getSupervisorDetailByProject(userId, superUserId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 按类型拉取学校信息
     *
     * @param userId   用户id
     * @param groupId  群id
     * @param parentId 父群id
     * @param rl       响应
     */
    public void getSchoolInfoByType(String userId, String groupId, String parentId, Response.ResponseListener rl) {
        // Request 334 goes through enqueueCall with a key built from userId, groupId, parentId and
        // "334".
        Call<GroupResp> c = groupServer.getSchoolInfoByType(groupId, parentId);
        enqueueCall(c, 334, buildCacheKey(userId, new String[]{groupId, parentId, String.valueOf(334)}), rl);
    }

    /**
     * 学校应用列表
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param keyword 关键词
     * @param flag    是否缓存
     * @param rl      响应
     */
    public void getSchoolAppList(String userId, String groupId, String keyword, boolean flag, Response.ResponseListener rl) {
        // Request 304: with refresh set, a successful answer is cached under userId, keyword and
        // groupId.
        Request request = new Request();
        request.setRequestId(304);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        params.setGroupId(groupId);
        request.setData(params);

        Call<GroupResp> c = groupServer.getSchoolAppList(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 禁言信息
     *
     * @param userId 用户id
     * @param rl     响应
     */
    public void getForbidImData(String userId, Response.ResponseListener rl) {
        // Request 302: on success onResponse replaces all of the user's stored forbid metadata
        // with the answer's and broadcasts GET_FORBID_IM_DATA.
        Request request = new Request();
        request.setRequestId(302);
        request.setData(userId);

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("metaType", "m_is_forbid_im");
        Call<GroupResp> c = groupServer.getForbidImData(map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 应用汇总统计
     *
     * @param userId  用户id
     * @param groupId 群id
     * @param rl      响应
     */
    public void getAppsSummarys(String userId, String groupId, Response.ResponseListener rl) {
        // The data is a key built from userId, groupId and "342"; onResponse has no case for this
        // id.
        Request request = new Request();
        request.setRequestId(342);
        request.setData(buildCacheKey(userId, groupId, String.valueOf(342)));

        Call<AppSummaryResp> c = groupServer.getAppsSummarys(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取在线应用列表
     *
     * @param userId   用户id
     * @param schoolId 学校id
     * @param keyword  关键词
     * @param flag     是否缓存
     * @param rl       响应
     */
    public void getOnlineAppList(String userId, String schoolId, String keyword, boolean flag, Response.ResponseListener rl) {
        // Request 308: with refresh set, a successful answer is cached under userId, keyword and
        // schoolId as the extra part.
        Request request = new Request();
        request.setRequestId(308);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setExtraId(schoolId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        request.setData(params);

        Call<GroupResp> c = groupServer.getOnlineAppList(schoolId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 学校用户列表
     *
     * @param groupId 群id
     * @param rl      响应
     */
    public void getUserList(String groupId, Response.ResponseListener rl) {
        // The user id comes from the UserInfo singleton. onResponse caches a successful answer on
        // every call, under the fixed keyword "get_user_list" and groupId.
        Request request = new Request();
        request.setRequestId(333);
        RequestParams params = new RequestParams();
        params.setGroupId(groupId);
        params.setUserId(UserInfo.getInstance().getUserId());
        request.setData(params);
        Call<GroupRelationResp> c = groupServer.getUserList(groupId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 学校基本信息
     *
     * @param userId   用户id
     * @param keyword  关键词
     * @param schoolId 学校id
     * @param flag     是否缓存
     * @param rl       响应
     */
    public void getSchoolBasicInfo(String userId, String keyword, String schoolId, boolean flag, Response.ResponseListener rl) {
        // Request 314 sends the access token from UserInfo; a cached answer is keyed by userId,
        // keyword and schoolId.
        Request request = new Request();
        request.setRequestId(314);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setKeyword(keyword);
        params.setRefresh(flag);
        params.setExtraId(schoolId);
        request.setData(params);

        String token = UserInfo.getInstance().accessToken;
        Call<GroupResp> c = groupServer.getSchoolBasicInfo(schoolId, token);

        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取待认证的学校列表
     *
     * @param userId   用户id
     * @param keyword  关键词
     * @param schoolId 学校id
     * @param flag     是否缓存
     * @param rl       响应
     */
    public void getSchoolWaitToAuthList(String userId, String keyword, String schoolId, boolean flag, Response.ResponseListener rl) {
        // Request 356 goes through enqueueCall with a key built from userId, schoolId and keyword.
        Call<SchoolList> c = groupServer.getSchoolWaitToAuthList(schoolId);
        enqueueCall(c, 356, buildCacheKey(userId, schoolId, keyword), rl);
    }

    /**
     * 待认证人员列表
     *
     * @param userId   用户id
     * @param keyword  关键词
     * @param schoolId 学校id
     * @param refresh  是否缓存
     * @param rl       响应
     */
    public void getWaitAuthList(String userId, String keyword, String schoolId, boolean refresh, Response.ResponseListener rl) {
        // Request 315: cached, when refresh is set, under userId, keyword and schoolId.
        Request request = new Request();
        request.setRequestId(315);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setKeyword(keyword);
        params.setRefresh(refresh);
        params.setExtraId(schoolId);
        request.setData(params);

        Call<GroupResp> c = groupServer.getWaitAuthList(schoolId);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 群用户信息
     *
     * @param userId   用户id
     * @param userType 用户种类
     * @param groupId  群id
     * @param rl       响应
     */
    public void getGroupUserInfosByType(String userId, String userType, String groupId, boolean isDefault,
                                        Response.ResponseListener rl) {
        // Request 316 without a queryType, so the cache key has no extra part.
        Request request = new Request();
        request.setRequestId(316);
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setKeyword(userType);
        params.setRefresh(isDefault);
        request.setData(params);
        HashMap<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(userType)) {
            map.put("userType", userType);
        }
        Call<GroupResp> c = groupServer.getGroupUserInfos(groupId, map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取学校分组群列表
     *
     * @param userId   用户id
     * @param schoolId 学校id
     * @param keyword  关键词
     * @param flag     是否缓存
     * @param rl       响应
     */
    public void getSchoolGroupList(String userId, String schoolId, String keyword, boolean flag, Response.ResponseListener rl) {
        // Request 323: cached, when refresh is set, under userId, keyword and schoolId.
        Request request = new Request();
        request.setRequestId(323);
        RequestParams params = new RequestParams();
        params.setKeyword(keyword);
        params.setRefresh(flag);
        params.setExtraId(schoolId);
        params.setUserId(userId);
        request.setData(params);
        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(schoolId)) {
            map.put("schoolId", schoolId);
        }
        // userId is added to the query only when keyword is exactly "1160"; level is always "1".
        if ("1160".equals(keyword)) {
            map.put("userId", userId);
        }
        map.put("level", "1");
        Call<GroupResp> c = groupServer.getSchoolGroupList(map);
        httpEngine.enqueue(c, getContext(), request, this, rl);
    }

    /**
     * 获取学校学生列表
     *
     * @param userId   用户id
     * @param keyword  关键词
     * @param schoolId 学校id
     * @param flag     是否缓存
     * @param rl       响应
     */
    public Call<GroupResp> getSchoolStudentList(String userId, String keyword, String schoolId, boolean flag, Response.ResponseListener rl) {
        // Request 326: cached, when refresh is set, under userId, keyword and schoolId. The Call
        // is returned to the caller.
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setExtraId(schoolId);
        params.setKeyword(keyword);
        params.setRefresh(flag);

        Request request = new Request();
        request.setRequestId(326);
        request.setData(params);

        Call<GroupResp> c = groupServer.getSchoolStudentList(userId, schoolId);
        httpEngine.enqueue(c, getContext(), request, this, rl);

        return c;
    }

    @Override
    public void onResponse(Response response) {
        // The base class handles the response first, then the branch for this request id. Each
        // branch casts request.getData() and response.getData() to the types its senders used, so
        // any new sender reusing an id must store the same data type.
        super.onResponse(response);
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();

        switch (requestId) {
            case 256:
            case 279: {
                // 256 and 279 save only when the answer's code is 1; the data stored with these
                // ids is the plain user id.
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                List<GroupInfo> list = resp.getGroups();
                String userId = (String) request.getData();
                boolean result;
                try {
                    // The save runs under sGroupLock with clear and checkExt false and ds 0;
                    // notifyGroupChanged follows only when the batch succeeded.
                    sGroupLock.lock();
                    result = saveGroupInfosDefault(getContext(), resp, userId, false, false, 0);
                } finally {
                    sGroupLock.unlock();
                }
                if (result) {
                    notifyGroupChanged(getContext(), resp);
                }
                // Only 256 broadcasts ADD_GROUP. It is sent even when the save failed or no groups
                // came back, just without the extras.
                if (256 == requestId) {
                    // 添加群
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.ADD_GROUP");
                    if (list != null && !list.isEmpty()) {
                        GroupInfo info = list.get(0);
                        if ("1".equals(info.getStatus()) && info.getId() != null) {
                            String type = info.getType();
                            if (type != null) {
                                intent.putExtra("group_type", type);
                            }
                            intent.putExtra("group_id", String.valueOf(info.getId()));
                        }
                    }
                    sendBroadcast2(getContext(), intent);
                }
            }
            break;

            // The join answer is not stored here; only the JOIN_GROUP broadcast is sent.
            case 257: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                List<GroupInfo> list = resp.getGroups();
                Intent intent = new Intent("cn.soldalix.yjl.ly.action.JOIN_GROUP");
                if (list != null && !list.isEmpty()) {
                    GroupInfo info = list.get(0);
                    if ("1".equals(info.getStatus()) && info.getId() != null) {
                        intent.putExtra("group_id", String.valueOf(info.getId()));
                    }
                }
                sendBroadcast2(getContext(), intent);
            }
            break;

            case 259:
            case 263:
            case 265:
            case 285:
            case 291:
            case 307:
            case 320:
            case 2844:
            case 10498: {
                GroupResp resp = (GroupResp) response.getData();
                String appGroupId = null;
                if (resp != null && resp.getCode() == 1) {
                    // Only 259 and 291 start with clear true. For 259 a non-zero request ts makes
                    // the save incremental, and updateFlag 1 from the server forces a full clear
                    // again. Example: ts 0 without the flag clears; ts 5 with flag 1 clears; ts 5
                    // without the flag merges.
                    boolean clear = requestId == 259 || requestId == 291;
                    boolean checkExt;
                    String userId;
                    if (requestId == 259) { // 查询群列表
                        SyncParams params = (SyncParams) request.getData();
                        userId = params.getGroupId();
                        // 增量拉取时不清除原始数据
                        if (params.getTimestamp() != 0L) {
                            clear = false;
                        }
                        // 有强制更新标记
                        if (resp.getUpdateFlag() != null && resp.getUpdateFlag().equals(1)) {
                            FileLogger.logInfo("GroupEvent", "force clear all");
                            clear = true;
                        }
                        checkExt = false;
                    } else if (requestId == 320) {
                        // For 320, updateFlag 1 turns on checkExt, which deletes the group's
                        // stored app relations before saving; otherwise they are merged.
                        SyncParams params = (SyncParams) request.getData();
                        userId = params.getSecondaryId();
                        appGroupId = params.getGroupId();
                        if (resp.getUpdateFlag() != null && resp.getUpdateFlag().equals(1)) {
                            FileLogger.logInfo("GroupEvent", "force clear all");
                            checkExt = true;
                        } else {
                            checkExt = false;
                        }
                    } else {
                        // Every other id in this branch carries the plain user id as data.
                        userId = (String) request.getData();
                        checkExt = false;
                    }
                    boolean result = false;
                    try {
                        sGroupLock.lock();
                        if (259 == requestId) {
                            // Guards against stale incremental answers: if the answer's ts is
                            // older than the ts saved since this request was sent, break leaves
                            // the switch without saving. The finally still releases the lock, and
                            // no change notice is sent. Example: saved 200, answer 150, so the
                            // answer is dropped.
                            long ts = ((SyncParams) request.getData()).getTimestamp();
                            Long respTs = resp.getTs();
                            if (ts != 0L && respTs != null) {
                                // 返回的ts比记录的ts旧, 丢弃这次返回.
                                long nowTs = UserSettings.getQueryGroupListV2Ts(getContext(), userId);
                                if (respTs < nowTs) {
                                    break;
                                }
                            }
                        }
                        Uri groupUri = ProviderUris.Group2.uri;
                        // Request 307 writes to the official groups uri; every other id uses
                        // Group2.uri. ds is always 0 here.
                        Uri uri = requestId == 307 ? ProviderUris.Group2.officialUri : groupUri;
                        result = saveGroupInfosToUri(getContext(), uri, resp, userId, clear, checkExt, 0, appGroupId);
                        // The new ts is stored only after a successful batch, so after a failed
                        // save the next request starts from the old ts.
                        if (result && 259 == requestId) {
                            // 记录ts
                            Long ts = resp.getTs();
                            if (ts != null) {
                                UserSettings.setQueryGroupListV2Ts(getContext(), userId, ts.longValue());
                            }
                        } else if (result && 320 == requestId) {
                            // 记录ts
                            Long ts = resp.getTs();
                            if (ts != null) {
                                SyncParams params = (SyncParams) request.getData();
                                String groupId = params.getGroupId();
                                UserSettings.setGroupRelationListTs(getContext(), groupId, params.getSecondaryId(), ts.longValue());
                            }
                        }
                    } finally {
                        sGroupLock.unlock();
                    }

                    // No per-group notice is sent after a clear, only after merging saves.
                    if (result && !clear) {
                        GroupManager.notifyGroupChanged(getContext(), resp);
                    }
                }
            }
            break;

            case 260: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.EXIT_GROUP");
                    // The data must be GroupIdsParams, as stored by exitGroups when it is called
                    // with reqId 260.
                    intent.putExtra("group_number", ((GroupIdsParams) request.getData()).getGroupNumber());
                    sendBroadcast2(getContext(), intent);
                }
            }
            break;

            case 261:
            case 264:
            case 267:
            case 276:
            case 277:
            case 282:
            case 283:
            case 289:
            case 295:
            case 306:
            case 316:
            case 319:
            case 323:
            case 326:
            case 337: {
                GroupResp resp = (GroupResp) response.getData();
                // Nothing is cached unless the sender set refresh and the answer has relations or
                // groups. The last key part is type when set, otherwise extraId.
                if (resp != null && resp.getCode() == 1) {
                    RequestParams params = (RequestParams) request.getData();
                    if (params.isRefresh()) {
                        List<GroupRelationInfo> list = resp.getRelations();
                        if ((list != null && !list.isEmpty())
                                || (resp.getGroups() != null && !resp.getGroups().isEmpty())) {
                            String userId = params.getUserId();
                            String groupId = params.getGroupId();
                            String keyword = params.getKeyword();
                            String type = params.getType();
                            String extraId = params.getExtraId();
                            String cacheKey = buildFileGroupKey(userId, keyword, groupId,
                                    !StringUtils.isEmpty(type) ? type : extraId);
                            Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                        }
                    }
                }
            }
            break;

            case 266: {
                // Here refresh is checked before the answer is cast; the last key part is extraId.
                RequestParams params = (RequestParams) request.getData();
                if (params.isRefresh()) {
                    SchoolList resp = (SchoolList) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = params.getUserId();
                        String groupId = params.getGroupId();
                        String extraId = params.getExtraId();
                        String keyword = params.getKeyword();
                        String cacheKey = buildFileGroupKey(userId, keyword, groupId, extraId);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            case 269:
            case 301: {
                GroupResp resp = (GroupResp) response.getData();
                // Only answers with relations are saved. The save uses the class monitor of
                // saveGroupInfosDefault but not sGroupLock.
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                String userId = (String) request.getData();
                List<GroupRelationInfo> list = resp.getRelations();
                if (list != null && !list.isEmpty()) {
                    saveGroupInfosDefault(getContext(), resp, userId, false, false, 0);
                }
            }
            break;

            case 270:
            case 293:
            case 300: {
                GroupResp resp = (GroupResp) response.getData();
                RequestParams params = (RequestParams) request.getData();
                // Cached only with refresh set and groups returned; the key has userId, keyword
                // and groupId and no extra part.
                if (params.isRefresh() && resp != null && resp.getCode() == 1) {
                    List<GroupInfo> list = resp.getGroups();
                    if (list != null && !list.isEmpty()) {
                        String userId = params.getUserId();
                        String groupId = params.getGroupId();
                        String keyword = params.getKeyword();
                        String cacheKey = buildFileGroupKey(userId, keyword, groupId, (String) null);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            // 修改别名
            case 271:
            case 273: {
                // 271 and 273 both need a successful BaseResp; for 273 it is the UserNicknameResp
                // subtype.
                BaseResp data = (BaseResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    break;
                }
                UserNickname userNickname;
                String operatorId;
                // For 273 the nickname comes from the answer and the operator is the user id
                // stored as data. For 271 both come from the UserNickname that was sent. Nothing
                // is written when either is missing, the nickname's user id is null, or the note
                // is empty.
                if (requestId == 273) {
                    userNickname = ((UserNicknameResp) data).getUserNickname();
                    operatorId = (String) request.getData();
                } else {
                    userNickname = (UserNickname) request.getData();
                    operatorId = userNickname.getOperatorId() != null ? String.valueOf(userNickname.getOperatorId()) : null;
                }
                if (userNickname == null || operatorId == null) {
                    break;
                }
                Long uid = userNickname.getUserId();
                String note = userNickname.getNickname();
                if (uid == null || StringUtils.isEmpty(note)) {
                    break;
                }
                String personId = String.valueOf(uid);
                try {
                    // Under sPersonMemoLock the note is written to the person's PushMessage rows
                    // (name) and ImSession rows (wuName) for this operator in one batch. A failure
                    // is logged and not retried.
                    sPersonMemoLock.lock();
                    ContentResolver resolver = getContext().getContentResolver();
                    ContentValues cv = new ContentValues(3);
                    cv.put("personId", personId);
                    cv.put("name", note);
                    cv.put("userId", operatorId);
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    ops.add(ContentProviderOperation.newUpdate(ProviderUris.PushMessage.uri)
                            .withValues(cv)
                            .withSelection("personId=? AND userId=?",
                                    new String[]{personId, operatorId})
                            .build());
                    cv.clear();
                    cv.put("wuName", note);
                    ops.add(ContentProviderOperation.newUpdate(ProviderUris.ImSession.uri)
                            .withValues(cv)
                            .withSelection("wuId=? AND userId=?",
                                    new String[]{personId, operatorId})
                            .build());
                    try {
                        resolver.applyBatch("cn.soldalix.yjl.ly", ops);
                    } catch (Exception e) {
                        FileLogger.logError("GroupManager", "save person memo info error", e);
                    } finally {
                        ops.clear();
                    }
                } finally {
                    sPersonMemoLock.unlock();
                }

            }
            break;

            case 278: {
                GroupResp resp = (GroupResp) response.getData();
                // The sort values come from the answer, not from the list that was sent.
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                SystemClock.uptimeMillis();
                String userId = (String) request.getData();
                ContentValues cv = new ContentValues();
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                List<GroupInfo> l = resp.getGroups();
                // One update per returned group, matched by userId and number, setting only sort.
                if (l != null && !l.isEmpty()) {
                    for (GroupInfo g : l) {
                        String[] args = new String[]{userId, g.getNumber()};
                        cv.clear();
                        cv.put("sort", g.getSort());
                        ops.add(ContentProviderOperation.newUpdate(ProviderUris.Group2.uri).withValues(cv)
                                .withSelection("userId=? AND number=?", args)
                                .build());
                    }
                    if (!ops.isEmpty()) {
                        try {
                            SystemClock.uptimeMillis();
                            ContentProviderResult[] result = getContext().getContentResolver().applyBatch("cn.soldalix.yjl.ly", ops);
                            if (result == null || result.length != ops.size() || !MGProvider.isBatchSuccessful(result)) {
                                FileLogger.logWarnText("GroupManager", "groupDrop failed.");
                            }
                        } catch (Exception e) {
                            FileLogger.logError("GroupManager", "groupDrop error.", e);
                        } finally {
                            ops.clear();
                        }
                    }
                }
            }
            break;

            case 284: {
                // Only relations already stored for the user are updated; ids not found locally
                // are skipped. dm and sort are written only when the answer carries them.
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                List<GroupAppRelationInfo> list = resp.getAppRelations();
                if (list == null || list.isEmpty()) {
                    break;
                }
                String userId = (String) request.getData();
                if (StringUtils.isEmpty(userId)) {
                    break;
                }
                ArrayList<String> msgIdList = null;
                ArrayList<String> idLists = new ArrayList<String>();
                for (GroupAppRelationInfo data : list) {
                    if (data == null) {
                        continue;
                    }
                    Long id = data.getId();
                    if (id == null || id < 1) {
                        continue;
                    }
                    if ("d".equals(data.getStatus())) {
                        continue;
                    }
                    String msgId = String.valueOf(id);
                    if (!idLists.contains(msgId)) {
                        idLists.add(msgId);
                    }
                }
                if (!idLists.isEmpty()) {
                    String[] ids = idLists.toArray(new String[idLists.size()]);
                    msgIdList = ContentQueries.GroupAppRecord.queryMsgIds(getContext(), ids, userId);
                    idLists.clear();
                }
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (GroupAppRelationInfo data : list) {
                    ContentValues cv = new ContentValues();
                    String id = String.valueOf(data.getId());
                    if (msgIdList == null || !msgIdList.contains(id)) {
                        continue;
                    }
                    if (data.getDisplayMode() != null) {
                        cv.put("dm", data.getDisplayMode());
                    }
                    if (data.getSort() != null) {
                        cv.put("sort", data.getSort());
                    }
                    ops.add(ContentProviderOperation.newUpdate(ProviderUris.GroupAppRel.uri).withValues(cv)
                            .withSelection("aId=? AND userId=?",
                                    new String[]{id, userId}).build());
                }
                try {
                    ContentProviderResult[] result = getContext().getContentResolver().applyBatch("cn.soldalix.yjl.ly", ops);
                    if (result == null || result.length != ops.size() || !MGProvider.isBatchSuccessful(result)) {
                        FileLogger.logInfo("GroupManager", "save success");
                    }
                } catch (Exception e) {
                    FileLogger.logError("GroupManager", "save error.", e);
                } finally {
                    ops.clear();
                }
            }
            break;

            case 286: {
                RequestParams params = (RequestParams) request.getData();
                // With refresh set, a successful count answer is cached under userId, keyword and
                // groupId.
                if (params.isRefresh()) {
                    UserStatisticsResp resp = (UserStatisticsResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = params.getUserId();
                        String groupId = params.getGroupId();
                        String cacheKey = buildFileGroupKey(userId, params.getKeyword(), groupId, (String) null);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            case 294: {
                RequestParams params = (RequestParams) request.getData();
                // With refresh set, a successful apply list is cached under userId, keyword and
                // groupId.
                if (params.isRefresh()) {
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = params.getUserId();
                        String groupId = params.getGroupId();
                        String cacheKey = buildFileGroupKey(userId, params.getKeyword(), groupId, (String) null);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            case 297: {
                RequestParams params = (RequestParams) request.getData();
                // The key uses userId, keyword, groupId (not set by getGraduateList) and extraId,
                // the school id.
                if (params.isRefresh()) {
                    GroupList2 resp = (GroupList2) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String keyword = params.getKeyword();
                        String userId = params.getUserId();
                        String extraId = params.getExtraId();
                        String cacheKey = buildFileGroupKey(userId, keyword, params.getGroupId(), extraId);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            case 299: {
                RequestParams params = (RequestParams) request.getData();
                // The key has only userId and keyword, matching getAllSchoolList.
                if (params.isRefresh()) {
                    SchoolList resp = (SchoolList) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String keyword = params.getKeyword();
                        String userId = params.getUserId();
                        String cacheKey = buildFileGroupKey(userId, keyword, (String) null, (String) null);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            case 302: {
                GroupResp resp = (GroupResp) response.getData();
                // The user's stored forbid metadata rows are deleted first and the answer's
                // metadata is inserted without existence checks, all in one batch, so afterwards
                // the stored set matches the answer. An answer with no metadata just deletes them.
                // GET_FORBID_IM_DATA is broadcast only when every operation succeeded.
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                String userId = (String) request.getData();
                Context context = getContext();
                List<MetaData> metaDatas = resp.getMetaDatas();
                SystemClock.uptimeMillis();
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.newDelete(ProviderUris.MessageDetail.uri).withSelection(
                        "mT IN (?,?) AND userId=?",
                        new String[]{"m_is_forbid_im", "m_is_forbid_setting", userId}).build());
                GroupManager.buildMetaOperations(context, ops, userId, metaDatas, null, false, 0, null);
                try {
                    SystemClock.uptimeMillis();
                    ContentProviderResult[] result = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", ops);
                    if (result != null && result.length == ops.size() && MGProvider.isBatchSuccessful(result)) {
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.GET_FORBID_IM_DATA");
                        Utility.sendBroadcastIntent(context, intent);
                    } else {
                        FileLogger.logWarnText("GroupManager", "saveForbidImData failed.");
                    }
                } catch (Exception e) {
                    FileLogger.logError("GroupManager", "saveForbidImData error.", e);
                } finally {
                    ops.clear();
                }
            }
            break;

            case 304: {
                RequestParams params = (RequestParams) request.getData();
                // With refresh set, the school app list is cached under userId, keyword and
                // groupId.
                if (params.isRefresh()) {
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        String userId = params.getUserId();
                        String groupId = params.getGroupId();
                        String cacheKey = buildFileGroupKey(userId, params.getKeyword(), groupId, (String) null);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            case 308: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    RequestParams params = (RequestParams) response.getRequestInfo().getData();
                    // The refresh field is read directly; the key uses userId, keyword and the
                    // school id as the extra part.
                    if (params.refresh) {
                        String extraId = params.getExtraId();
                        String userId = params.getUserId();
                        String cacheKey = buildFileGroupKey(userId, params.getKeyword(), null, extraId);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            case 309: {
                GroupResp resp = (GroupResp) response.getData();
                // Cached on every success without consulting refresh, under userId, parentId,
                // groupId and extraId.
                if (resp != null && resp.getCode() == 1) {
                    RequestParams params = (RequestParams) response.getRequestInfo().getData();
                    String userId = params.getUserId();
                    String extraId = params.getExtraId();
                    String groupId = params.getGroupId();
                    String cacheKey = buildFileGroupKey(userId, params.getParentId(), groupId, extraId);
                    Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                }
            }
            break;

            case 311: {
                GroupResp resp = (GroupResp) response.getData();
                // Same key scheme as 309, again without a refresh check.
                if (resp != null && resp.getCode() == 1) {
                    RequestParams params = (RequestParams) response.getRequestInfo().getData();
                    String userId = params.getUserId();
                    String extraId = params.getExtraId();
                    String groupId = params.getGroupId();
                    String cacheKey = buildFileGroupKey(userId, params.getParentId(), groupId, extraId);
                    Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                }
            }
            break;

            case 314:
            case 315: {
                GroupResp resp = (GroupResp) response.getData();
                // With refresh set, the key ends with type when set, otherwise with extraId (the
                // school id from both senders).
                if (resp != null && resp.getCode() == 1) {
                    RequestParams params = (RequestParams) request.getData();
                    if (params.isRefresh()) {
                        String userId = params.getUserId();
                        String groupId = params.getGroupId();
                        String keyword = params.getKeyword();
                        String type = params.getType();
                        String extraId = params.getExtraId();
                        String cacheKey = buildFileGroupKey(userId, keyword, groupId,
                                !StringUtils.isEmpty(type) ? type : extraId);
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
            }
            break;

            case 333:{
                UserListResp resp = (UserListResp) response.getData();
                // Cached on every success, refresh not consulted, under the fixed keyword
                // "get_user_list".
                if (resp != null && resp.getCode() == 1) {
                    RequestParams params = (RequestParams) response.getRequestInfo().getData();
                    String userId = params.getUserId();
                    String cacheKey = buildFileGroupKey(userId, "get_user_list", params.getGroupId(), (String) null);
                    Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Holds the values a request needs again in onResponse: the cache key parts and the flag that
     * says whether to cache. Being a non-static inner class, each instance keeps a reference to
     * its GroupManager.
     */
    public class RequestParams {
        private String userId;
        /**
         * Defaults to false. onResponse caches only when it is true, except in the 309, 311 and
         * 333 branches, which cache on every success.
         */
        private boolean refresh;
        private String groupId;
        /**
         * Read as the keyword slot of the cache key by the 309 and 311 branches only.
         */
        private String parentId;
        /**
         * When non-empty it replaces extraId as the last key part in the 261-family and 314/315
         * branches.
         */
        private String type;
        private String keyword;
        /**
         * Last key part in most branches; senders put a school id or parent id here.
         */
        private String extraId;


        public RequestParams() {
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String mGId) {
            this.userId = mGId;
        }

        public void setRefresh(boolean cache) {
            this.refresh = cache;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isRefresh() {
            return refresh;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setExtraId(String extraId) {
            this.extraId = extraId;
        }

        public String getExtraId() {
            return extraId;
        }
    }

    /**
     * 同步群, ts的请求参数
     *
     */
    public class SyncParams {
        /**
         * 0 means the request asked for the whole list; case 259 treats that as a full replace and
         * skips the stale-ts check.
         */
        private long timestamp;
        /**
         * For 259 this holds the user id; for 320 it holds the group id.
         */
        private String groupId;
        /**
         * Used only by 320, for the user id.
         */
        private String secondaryId;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setSecondaryId(String secondaryId) {
            this.secondaryId = secondaryId;
        }

        public String getSecondaryId() {
            return secondaryId;
        }
    }

    /**
     * Data for exit requests; case 260 reads only the group number, for its broadcast.
     */
    public class GroupIdsParams {
        private String groupNumber;
        private long[] groupIds;

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setGroupIds(long[] groupIds) {
            this.groupIds = groupIds;
        }

        public long[] getGroupIds() {
            return groupIds;
        }
    }

    /**
     * Static lock that keeps the nickname writes of the 271/273 branch from running at the same
     * time.
     */
    private static final ReentrantLock sPersonMemoLock = new ReentrantLock();

    /**
     * The cached answer stored under buildFileGroupKey(userId, keyword, groupId, extra), as text;
     * null when nothing is cached.
     */
    public static String getCachedData(String userId, String keyword, String groupId, String extra) {
        // Looks in the user's cache directory for a file named by buildFileGroupKey and returns
        // its contents decoded as UTF-8 text, without parsing. A missing file gives null; a read
        // error is logged and also gives null.
        java.io.File file = new java.io.File(Utility.getUserCacheDir(MGApp.getInstance(), userId),
                buildFileGroupKey(userId, keyword, groupId, extra));
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            FileLogger.logError("GroupManager", "getCachedData error", e);
            return null;
        }
    }

    /** Loads a group by id; the answer is stored locally like a created group (request 279). */
    public void requestGroupInfo(String groupId, String userId, long ts, Response.ResponseListener rl) {
        // Request 279 saves the answer like 256 but sends no ADD_GROUP broadcast.
        findGroupByIdWithRequest(279, groupId, userId, rl);
    }

    /**
     * Loads the groups of a school that have an app (request 3870, answered by a GroupResp with
     * the groups).
     */
    public void loadAppGroups(String userId, String token, String groupId, String appType, String memberId,
                              Response.ResponseListener rl) {
        Map<String, String> options = new HashMap<String, String>();
        // A null groupId is sent as an empty string; memberId and token are added only when
        // non-empty.
        options.put("groupId", groupId == null ? "" : groupId);
        options.put("type", appType);
        if (!StringUtils.isEmpty(memberId)) {
            options.put("userId", memberId);
        }
        if (!StringUtils.isEmpty(token)) {
            options.put("tokenId", token);
        }
        Request request = new Request();
        request.setRequestId(3870);
        request.setData(userId);
        // onResponse has no case for request 3870, so the answer is not stored by this class.
        httpEngine.enqueue(groupServer.getGroupInfoByType(options), getContext(), request, this, rl);
    }
}
