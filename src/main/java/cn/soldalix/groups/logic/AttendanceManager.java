/*
 * Sends attendance requests for a group through AttendanceServer calls queued on httpEngine, and
 * caches some successful replies per user. Each request method tags its Request with a numeric id.
 * Where a reply is to be cached, it also attaches an AttendanceQuery holding the user, group and
 * period type. onResponse switches on that id and casts the reply to the type expected for it.
 * When the reply is non-null with code 1, it saves the reply through Utility.saveContentToCache
 * under a key from one of the static key builders, so readers of the cache must build keys with
 * the same helpers and arguments.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AttendanceServer;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.TimeValueListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 考勤管理器
 */
public class AttendanceManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * attendanceServer is assigned once here and every request method reads it, so it is ready as
     * soon as construction returns.
     */
    public AttendanceManager(Context context) {
        super(context);
        attendanceServer = createServer(AttendanceServer.class);
    }

    private AttendanceServer attendanceServer;

    /**
     * Keys are plain String.format results, so a null id becomes the text "null"; for example
     * userId "u1" and groupId "g2" give "attendance_type_file_u1_g2", the key case 1280 in
     * onResponse writes.
     */
    public static String getAttendanceTypeFileKey(String userId, String groupId) {
        return String.format("attendance_type_file_%s_%s", userId, groupId);
    }

    /**
     * Same scheme with the period type appended: ("u1", "g2", "3") gives
     * "attendance_period_members_u1_g2_3", matching what case 2054 writes, so one group cached
     * under two period types lands in two separate keys.
     */
    public static String getAttendancePeriodMembersKey(String userId, String groupId, String periodType) {
        return String.format("attendance_period_members_%s_%s_%s", userId, groupId, periodType);
    }

    public static String getAttendancePeriodFileKey(String userId, String groupId) {
        return String.format("attendance_period_file_%s_%s", userId, groupId);
    }

    /**
     * Inner (non-static) holder carried as Request data so onResponse can rebuild the cache key
     * from the ids the request was made with; each instance keeps a reference to its enclosing
     * manager.
     */
    public class AttendanceQuery {
        private String groupId;
        private String userId;
        private String periodType;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPeriodType() {
            return periodType;
        }

        public void setPeriodType(String periodType) {
            this.periodType = periodType;
        }
    }

    /**
     * 提交异常考勤
     *
     * @param innerEntinty 考勤备注信息
     */
    public void submitAttendanceRemark(AttendanceInnerEntinty innerEntinty,
                                       Response.ResponseListener responseListener) {
        new AttendanceQuery();
        Request request = new Request();
        request.setRequestId(8452);
        // The manager goes in first, wrapped in WeakRefResponseListener, and the caller's listener
        // second; onResponse has no case for 8452, so nothing from this reply is cached.
        httpEngine.enqueue(attendanceServer.sumitAttendanceRemark(innerEntinty), getContext(), request,
                new WeakRefResponseListener(this), responseListener);
    }

    /**
     * 获取异常考勤
     *
     * @param responseListener 回调侦听器
     */
    public void getAttendanceRemark(String groupId, Response.ResponseListener responseListener) {
        CacheKey cacheKey = buildCacheKey(UserInfo.getInstance().getUserId(), new String[]{groupId});
        new AttendanceQuery();
        Request request = new Request();
        request.setRequestId(8451);
        // The CacheKey built from the current user and groupId rides on the request as data;
        // onResponse has no case for 8451, so this manager does not read it back.
        request.setData(cacheKey);
        httpEngine.enqueue(attendanceServer.getAttendanceRemark(groupId), getContext(), request,
                new WeakRefResponseListener(this), responseListener);
    }

    /**
     * 获取考勤类型
     *
     * @param groupId          群id
     * @param responseListener 回调侦听器
     */
    public void getAttendanceType(String userId, String groupId, Response.ResponseListener responseListener) {
        AttendanceQuery attendanceQuery = new AttendanceQuery();
        attendanceQuery.setGroupId(groupId);
        attendanceQuery.setUserId(userId);

        Request request = new Request();
        request.setRequestId(1280);
        request.setData(attendanceQuery);
        // The order here differs from most methods: the manager is passed bare and it is the
        // caller's listener that gets wrapped in WeakRefResponseListener.
        httpEngine.enqueue(attendanceServer.getAttendanceType(groupId), getContext(), request, this,
                new WeakRefResponseListener(responseListener));
    }

    /**
     * Shared callback for every request this manager tags. A reply is cached only when its data is
     * non-null and getCode() is 1; otherwise it is dropped with no trace. Each cached case casts
     * request.getData() to AttendanceQuery, so any request sent with one of these ids must carry
     * one.
     */
    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    AttendanceQuery attendanceQuery = (AttendanceQuery) request.getData();
                    String userId = attendanceQuery.getUserId();
                    String key = getAttendanceTypeFileKey(userId, attendanceQuery.getGroupId());
                    Utility.saveContentToCache(getContext(), userId, key, resp);
                }
                break;
            }

            case 2054: {
                GroupResp resps = (GroupResp) response.getData();
                if (resps != null && resps.getCode() == 1) {
                    AttendanceQuery cityQuery = (AttendanceQuery) request.getData();
                    String userId = cityQuery.getUserId();
                    String key = getAttendancePeriodMembersKey(userId,
                            cityQuery.getGroupId(), cityQuery.getPeriodType());
                    Utility.saveContentToCache(getContext(), userId, key, resps);

                }
                break;
            }

            case 8450: {
                TimeValueListResp timeValueListResp = (TimeValueListResp) response.getData();
                if (timeValueListResp != null && timeValueListResp.getCode() == 1) {
                    AttendanceQuery attendanceQuery = (AttendanceQuery) request.getData();
                    String userId = attendanceQuery.getUserId();
                    String key = getAttendancePeriodFileKey(userId, attendanceQuery.getGroupId());
                    Utility.saveContentToCache(getContext(), userId, key, timeValueListResp);

                }
                break;
            }

            // Other ids, such as 1062 and 8451 to 8454, land here and leave the cache untouched.
            default:
                break;
        }
    }


    public void queryClassMembers(String userId, String groupId, String periodType, Response.ResponseListener responseListener) {
        AttendanceQuery attendanceQuery = new AttendanceQuery();
        attendanceQuery.setUserId(userId);
        attendanceQuery.setGroupId(groupId);
        attendanceQuery.setPeriodType(periodType);

        Request request = new Request();
        request.setRequestId(2054);

        request.setData(attendanceQuery);

        // Only non-empty values go into the query map, so an empty groupId or periodType is left
        // off the request rather than sent blank, while the AttendanceQuery still keeps the raw
        // values for the cache key.
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(periodType)) {
            map.put("periodType", periodType);
        }

        httpEngine.enqueue(attendanceServer.queryClassMembersByType(map), getContext(), request,
                new WeakRefResponseListener(this), responseListener);
    }

    /**
     * 获取无线列表
     *
     * @param responseListener 回调侦听器
     */
    public void loadWifiList(String groupId, Response.ResponseListener responseListener) {
        // The id is set through the Request constructor instead of setRequestId, and no data is
        // attached.
        Request reqApi = new Request(8453);
        httpEngine.enqueue(attendanceServer.getWifiList(groupId), getContext(), reqApi,
                new WeakRefResponseListener(this), responseListener);
    }

    /**
     * 获取考勤人员统计
     *
     * @param responseListener 回调侦听器
     */
    public void loadCommuterRecord(String userId, String groupId, Response.ResponseListener responseListener) {
        // An AttendanceQuery is attached as for cached requests, but onResponse has no 1062 case,
        // so this reply is passed on without being cached.
        AttendanceQuery attendanceQuery = new AttendanceQuery();
        attendanceQuery.setUserId(userId);
        attendanceQuery.setGroupId(groupId);

        Request request = new Request();
        request.setRequestId(1062);

        request.setData(attendanceQuery);
        httpEngine.enqueue(attendanceServer.getCommuterRecord(groupId), getContext(), request, this,

                new WeakRefResponseListener(responseListener));
    }

    /**
     * 获取考勤识别阶段列表
     *
     * @param responseListener 回调侦听器
     */
    public void loadPeriodInfos(String userId, String groupId, Response.ResponseListener responseListener) {
        AttendanceQuery attendanceQuery = new AttendanceQuery();
        attendanceQuery.setUserId(userId);
        attendanceQuery.setGroupId(groupId);

        Request request = new Request();
        request.setRequestId(8450);

        request.setData(attendanceQuery);
        httpEngine.enqueue(attendanceServer.getPeriodInfos(groupId), getContext(), request,
                new WeakRefResponseListener(this), responseListener);
    }

    ////////////////////////////////////////////////////
    // 宿舍考勤
    ////////////////////////////////////////////////////

    /**
     * 获取宿舍点名阶段
     *
     * @param userId           用户id
     * @param responseListener 回调侦听器
     */
    public void loadDormitoryPeriods(String userId, String groupId, Response.ResponseListener responseListener) {
        // Goes through enqueueCall from the base class with null data; only userId reaches the
        // server call, groupId is not used.
        enqueueCall(attendanceServer.getAttendanceDormitoryPeriods(userId),
                8453, null,
                responseListener);
    }

    /**
     * 获取宿舍学生列表
     *
     * @param userId           用户id
     * @param responseListener 回调侦听器
     */
    public void loadDormitoryStudentList(String userId, String groupId, Response.ResponseListener responseListener) {
        // Both userId and groupId reach the server call; id 8454 has no case in onResponse, so
        // nothing is cached.
        enqueueCall(attendanceServer.getAttendanceDormitoryStudentList(userId, groupId),
                8454, null,
                responseListener);
    }

}
