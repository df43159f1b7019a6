/*
 * Extends GroupManager with the group requests of the home screens. Several methods only give new
 * names to inherited ones: refresh, request, requestClock and the ts form of requestGroupInfo all
 * call getGroupList. The others build calls on two services created on first use, GroupServer and
 * the nested ClockServer, and enqueue them with a fixed request id plus optional request data that
 * returns with the reply. The static receiver and broadcast methods forward to inherited helpers,
 * so screens can reach them through this class.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.transport.data.ClassTreeInfo;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupList;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The group requests of the home screens: the group-list sync (request id 259) and the
 * in-process broadcasts of group changes, all done by GroupManager.
 */
public class ClockRequestLogic extends GroupManager {

    public ClockRequestLogic(Context context) {
        super(context);
    }

    public static ClockRequestLogic getInstance(Context context) {
        // Not a singleton: each call builds a new instance with its own services, bound to the
        // application context so that an Activity passed in is not retained.
        return new ClockRequestLogic(context.getApplicationContext());
    }

    /** Pulls the user's group list; a null ts continues from the last pull. */
    public Call<GroupResp> request(String userId, Long ts, Response.ResponseListener rl) {
        // Identical to refresh; both forward to getGroupList unchanged.
        return getGroupList(userId, ts, rl);
    }

    /** Loads the apps of the home screen (request 368, answered by a GroupResp). */
    public void requestHomeApps(String userId, Response.ResponseListener rl) {
        // The request data is the pair {userId, "368"}, which keeps each user's home apps apart.
        enqueueCall(createServer(cn.soldalix.groups.logic.api.HomeServer.class).getHomeApps(userId), 368,
                new String[]{userId, String.valueOf(368)}, rl);
    }

    /** Loads the groups the user clocks in for (request 371, answered by a GroupResp). */
    public void requestAttendanceGroups(Response.ResponseListener rl) {
        enqueueCall(createServer(cn.soldalix.groups.logic.api.AttendanceServer.class).getAttendanceGroups(), 371,
                null, rl);
    }

    /** Loads the group tree of a school (request 374, answered by a GroupResp). */
    public void requestSchoolTree(String schoolId, Response.ResponseListener rl) {
        // Passes null as the tree call's second argument and carries the school id as the request
        // data.
        enqueueCall(groups().getTreeGroup(schoolId, null), 374,
                schoolId, rl);
    }

    /** The group paths the home screens ask for beyond those of GroupServer. */
    interface ClockServer {
        @GET("/business/punchcard/query/children")
        Call<GroupResp> queryChildClockList(@Query("msgId") String msgId, @Query("sdate") String date,
                                            @Query("userId") String fromUserId);

        @POST("/base/school/tree/add.json")
        Call<GroupResp> createSchool(@Body ClassTreeInfo info);

        @GET("/base/group/user/search.json")
        Call<GroupResp> searchUsers(@QueryMap Map<String, String> options);

        @GET("/business/home/app/url.json")
        Call<GroupResp> getAppUrl(@Query("userId") String userId, @Query("appType") String appType);

        @POST("/base/group/avatar.json")
        Call<CommonResp> updateGroupAvatar(@Body GroupList groups);

        /**
         * The group number fills the {group_number} path segment, while ts goes as a query
         * parameter.
         */
        @POST("/rest/readed/group/{group_number}.json")
        Call<CommonResp> markGroupRead(@Path("group_number") String groupNumber, @Query("ts") long ts);
    }

    /** What a page of {@link #requestGroups(String, String, String, String, int, Response.ResponseListener)} asked for. */
    public static class GroupListRequest {
        /**
         * An immutable record of the query behind one page reply; pageNo holds the value after
         * clamping, not the caller's raw page.
         */
        private final String userId;
        private final String schoolId;
        private final String type;
        private final String keyword;
        private final int pageNo;

        GroupListRequest(String userId, String schoolId, String type, String keyword, int pageNo) {
            this.userId = userId;
            this.schoolId = schoolId;
            this.type = type;
            this.keyword = keyword;
            this.pageNo = pageNo;
        }

        public String getUserId() {
            return userId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public String getType() {
            return type;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getPageNo() {
            return pageNo;
        }
    }

    private ClockServer clockServer;

    /**
     * Built on the first request that needs it, then reused by this instance's later requests.
     */
    private ClockServer getClockServer() {
        if (clockServer == null) {
            clockServer = createServer(ClockServer.class);
        }
        return clockServer;
    }

    private GroupServer groupServer;

    /**
     * Created lazily like clockServer, so an instance that never makes a GroupServer request never
     * builds it.
     */
    private GroupServer groups() {
        if (groupServer == null) {
            groupServer = createServer(GroupServer.class);
        }
        return groupServer;
    }

    /** Syncs the user's group list (request 259); a null ts continues from the last pull. */
    public Call<GroupResp> refresh(String userId, Long ts, Response.ResponseListener rl) {
        return getGroupList(userId, ts, rl);
    }

    /** Syncs the user's group list again after a clock-in (request 259). */
    public Call<GroupResp> requestClock(String userId, Response.ResponseListener rl) {
        // Always passes a null ts, so it continues from the last pull, as refresh does with a null
        // ts.
        return getGroupList(userId, null, rl);
    }

    /** Pulls the groups again from ts 0 so the newest (e.g. a created school) is stored (request 259). */
    public Call<GroupResp> requestGroupInfo(String userId, Long ts, Response.ResponseListener rl) {
        return getGroupList(userId, ts, rl);
    }

    /** Loads a group by its number under the caller's request id (e.g. 307). */
    public void requestGroupInfo(String userId, String groupNumber, int requestId, Response.ResponseListener rl) {
        // The caller picks the reply id, so several screens can share this lookup and still tell
        // their replies apart.
        findGroupByGroupIdWithRequest(userId, groupNumber, requestId, rl);
    }

    /** Refreshes the app relations of a key (request 320), e.g. after a payment under a client key. */
    public void requestRefresh(String userId, String key, Long ts, Response.ResponseListener rl) {
        // The argument order flips here: getGroupAppRelations takes the key before userId.
        getGroupAppRelations(key, userId, ts, rl);
    }

    /** The children a clock-in message was sent for on a day (request 372, relations of a GroupResp). */
    public void queryChildClockList(String msgId, String date, String fromUserId, Response.ResponseListener rl) {
        // Sent under the clock service with a null request data.
        enqueueCall(getClockServer().queryChildClockList(msgId, date, fromUserId), 372, null, rl);
    }

    /** All classes of a school (request 341). */
    public void requestAllClasses(String groupNumber, String userId, Response.ResponseListener rl) {
        getSchoolClassList(groupNumber, userId, rl);
    }

    /** A page of the groups of a school of a type, optionally by keyword (request 378; its data is a GroupListRequest). */
    public void requestGroups(String userId, String schoolId, String type, String keyword, int page,
                              Response.ResponseListener rl) {
        Map<String, String> options = new HashMap<String, String>();
        // schoolId is always sent, as an empty string when null; type and keyword are sent only
        // when non-empty.
        options.put("schoolId", schoolId == null ? "" : schoolId);
        if (!StringUtils.isEmpty(type)) {
            options.put("type", type);
        }
        if (!StringUtils.isEmpty(keyword)) {
            options.put("keyword", keyword);
        }
        // Pages start at 1, so 0 or a negative page becomes 1: page -2 asks for page 1. The
        // clamped value is what GroupListRequest records, so the reply reports the page actually
        // requested.
        int pageNo = page < 1 ? 1 : page;
        options.put("pageNo", String.valueOf(pageNo));
        // The GroupListRequest travels as the call's data, so the listener knows which query and
        // page a reply belongs to.
        enqueueCall(groups().getGroupInfoByType(options), 378,
                new GroupListRequest(userId, schoolId, type, keyword, pageNo), rl);
    }

    /** The groups a message can be shown on the screens of (request 379). */
    public void requestGroups(String schoolId, Response.ResponseListener rl) {
        enqueueCall(groups().getVScreenGroup(schoolId), 379, null, rl);
    }

    /** The groups (classes and groups) under a group (request 349). */
    public void requestGroupList(String groupNumber, String userId, Response.ResponseListener rl) {
        Map<String, String> options = new HashMap<String, String>();
        options.put("ts", "0");
        enqueueCall(groups().getSchoolClassByGroupId(groupNumber, options), 349, null, rl);
    }

    /** The classes of a school a member can be moved to (request R.id.mg_edu_adjustclasslist). */
    public void requestGroupList(String schoolId, Response.ResponseListener rl) {
        // Uses a resource id as the request id instead of a plain number like the other calls;
        // listeners must compare against R.id.mg_edu_adjustclasslist.
        enqueueCall(groups().getSchoolClassList(schoolId), R.id.mg_edu_adjustclasslist, null, rl);
    }

    /** The members of a group (request 382, relations of a GroupResp). */
    public void loadGroupMembers(String userId, String groupNumber, Response.ResponseListener rl) {
        enqueueCall(groups().getMembers(groupNumber, 0L), 382, null, rl);
    }

    /** Creates a school in the class tree (request 373). */
    public void createSchool(ClassTreeInfo info, String userId, Response.ResponseListener rl) {
        // The user id travels as the request's data for the listener.
        enqueueCall(getClockServer().createSchool(info), 373, userId, rl);
    }

    /** Searches the users of a group by keyword, a page at a time (request 362). */
    public void searchGroupUsers(String groupNumber, String keyword, int page, Response.ResponseListener rl) {
        Map<String, String> options = new HashMap<String, String>();
        // Without a group number, groupId is left out, which is how searchUsers widens the search
        // to all users. The keyword is sent as empty when null, and the page is sent exactly as
        // given, with no clamping.
        if (!StringUtils.isEmpty(groupNumber)) {
            options.put("groupId", groupNumber);
        }
        options.put("keyword", keyword == null ? "" : keyword);
        options.put("pageNo", String.valueOf(page));
        enqueueCall(getClockServer().searchUsers(options), 362, null, rl);
    }

    /** Searches all users the user may see by keyword, a page at a time (request 362). */
    public void searchUsers(String keyword, int page, Response.ResponseListener rl) {
        searchGroupUsers(null, keyword, page, rl);
    }

    /**
     * The members of a group under a parent of the given user types (request 261, kept like the
     * other member lists when flag asks for a refresh).
     */
    public void requestRelations(String userId, String groupId, String parentId, String type, String userTypes,
                                 boolean flag, long ts, Response.ResponseListener rl) {
        // These RequestParams record what was asked, including the refresh flag, and travel as the
        // request's data; the flag itself is not sent to the server.
        RequestParams params = new RequestParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setParentId(parentId);
        params.setType(type);
        params.setRefresh(flag);
        Map<String, String> options = new HashMap<String, String>();
        // Each filter is sent only when non-empty, while ts is always sent: parentId null, type
        // "2", userTypes "" and ts 0 send {type=2, ts=0}.
        if (!StringUtils.isEmpty(parentId)) {
            options.put("parentId", parentId);
        }
        if (!StringUtils.isEmpty(type)) {
            options.put("type", type);
        }
        if (!StringUtils.isEmpty(userTypes)) {
            options.put("userType", userTypes);
        }
        options.put("ts", String.valueOf(ts));
        enqueueCall(groups().getGroupUserInfos(groupId, options), 261, params, rl);
    }

    /** The launch URL of an app (request 369, the url of a GroupResp). */
    public void requestAppUrl(String userId, String appType, Response.ResponseListener rl) {
        enqueueCall(getClockServer().getAppUrl(userId, appType), 369, null, rl);
    }

    /**
     * Sets a group's avatar to an uploaded file (request 263, answered by a CommonResp, which the
     * group save of request 263 does not read, so it goes straight to the listener).
     */
    public void updateGroupAvatar(long groupId, String fileId, String userId, Response.ResponseListener rl) {
        // The body holds a single group with only its id and new avatar set.
        GroupList list = new GroupList();
        ArrayList<GroupInfo> infos = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(groupId));
        info.setAvatar(fileId);
        infos.add(info);
        list.setGroups(infos);
        // Enqueued straight on httpEngine instead of through enqueueCall, with the user id as
        // request data and rl passed in both listener positions.
        Request request = new Request(263);
        request.setData(userId);
        // With no httpEngine the method returns before sending, and rl is never called.
        if (httpEngine == null) {
            return;
        }
        httpEngine.enqueue(getClockServer().updateGroupAvatar(list), getContext(), request, rl, rl);
    }

    /** Marks a group's messages read, here and on the server (request 380). */
    public void markRead(String userId, String groupNumber, Long ts, Response.ResponseListener rl) {
        // The local notifications are marked read before the server is asked, whatever the outcome
        // of the server request.
        MessageManager.markNotifyRead(getContext(), groupNumber, userId);
        // A null ts is sent as 0.
        enqueueCall(getClockServer().markGroupRead(groupNumber, ts == null ? 0L : ts.longValue()), 380, null, rl);
    }

    /**
     * These three static methods forward to inherited helpers, so screens can register, unregister
     * and broadcast group changes through this class.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver3(context, receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver3(context, receiver);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        sendBroadcast2(context, intent);
    }
}
