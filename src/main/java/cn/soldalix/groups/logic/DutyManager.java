/*
 * Sends duty-roster requests through a DutyServer and, for the campus list and duty table, saves
 * successful refreshed replies to a per-user cache file. Student and metadata queries go through
 * enqueueCall with a cache key built from the caller's key, userId and the request id. Adding
 * students goes through enqueueCall with no key. The campus-list and duty-table calls go to
 * httpEngine with a DutyRequestData attached and this manager as listener, so onResponse can read
 * back the ids and the refresh flag and pick a file name.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DutyServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ScheduleDays;
import cn.soldalix.groups.logic.transport.data.TimetableResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * 值日相关接口
 */
public class DutyManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Created once in the constructor from the DutyServer interface; every request method builds
     * its call from it.
     */
    private DutyServer mDutyServer;

    public DutyManager(Context context) {
        super(context);
        mDutyServer = createServer(DutyServer.class);
    }

    /**
     * Joins the non-empty ids after a fixed prefix, with no separator between parts. For example,
     * userId "7", schoolId "3" and classId null give "duty_file_u_7s_3". Null or empty ids are
     * skipped, so all-empty input gives just "duty_file_".
     */
    public static String buildFileName(String userId, String schoolId, String classId) {
        StringBuilder builder = new StringBuilder();
        builder.append("duty_file_");

        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(schoolId)) {
            builder.append("s_").append(schoolId);
        }
        if (!StringUtils.isEmpty(classId)) {
            builder.append("c_").append(classId);
        }

        return builder.toString();
    }

    public void addDutyStudents(ScheduleDays obj, Response.ResponseListener l) {
        // Uses request id 5125 with a null cache key, so enqueueCall gets no cache key for this
        // call.
        enqueueCall(mDutyServer.addDutyStudents(obj), 5125, null, l);
    }

    /**
     * Carried on the Request so onResponse can rebuild the cache file name and know whether to
     * save. It is an inner (non-static) class, so each instance belongs to a DutyManager.
     */
    public class DutyRequestData {
        private String userId;
        private String schoolId;
        private String classId;
        private boolean refresh;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }

    /**
     * 获取值日学生列表
     *
     * @param userId 用户ID
     */
    public void queryDutyStudents(String userId, String cacheKey, Response.ResponseListener l) {
        // The cache key mixes in userId and the id 5124, so the same caller key used for another
        // user gives a different entry.
        enqueueCall(mDutyServer.queryDutyStudents(userId), 5124,
                buildCacheKey(cacheKey, new String[]{userId, String.valueOf(5124)}), l);
    }

    /**
     * 请求值日校区列表
     *
     * @param userId     用户ID
     * @param schoolId   学校ID
     * @param refresh    是否刷新
     * @param l          监听器
     */
    public void requestDutyCampusList(String userId, String schoolId, boolean refresh, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(5122);
        DutyRequestData data = new DutyRequestData();
        data.setUserId(userId);
        data.setSchoolId(schoolId);
        data.setRefresh(refresh);
        request.setData(data);
        // Passing this as the internal listener routes the reply to the 5122 branch of onResponse
        // for caching; l is the caller's listener.
        httpEngine.enqueue(mDutyServer.getDutyCampusList(schoolId), getContext(), request, this, l);
    }

    /**
     * 查询值日元数据
     *
     * @param userId       用户ID
     * @param l            监听器
     */
    public void queryMetaData(String userId, String cacheKey, Response.ResponseListener l) {
        // Keyed the same way as queryDutyStudents but with id 5126, which keeps metadata and
        // student-list entries apart.
        enqueueCall(mDutyServer.queryMetaData(userId), 5126,
                buildCacheKey(cacheKey, new String[]{userId, String.valueOf(5126)}), l);
    }

    /**
     * 请求值日表
     *
     * @param userId  用户ID
     * @param classId 班级ID
     * @param refresh 是否刷新
     * @param l       监听器
     */
    public void requestDutyTable(String userId, String classId, boolean refresh, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(5123);
        DutyRequestData data = new DutyRequestData();
        data.setUserId(userId);
        data.setClassId(classId);
        data.setRefresh(refresh);
        r.setData(data);
        // Only classId goes to the server; userId and refresh ride along in the request data for
        // the 5123 branch of onResponse.
        httpEngine.enqueue(mDutyServer.getDutyTable(classId), getContext(), r, this, l);
    }

    @Override
    public void onResponse(Response response) {
        // Base handling runs first, then the id picks the caching branch. Ids not listed here get
        // only the base handling.
        super.onResponse(response);
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        switch (requestId) {
            case 5122: {
                DutyRequestData data = (DutyRequestData) requestInfo.getData();
                boolean refresh = data.isRefresh();
                // The reply is saved only when refresh was asked for and the response is non-null
                // with code 1; otherwise nothing is written.
                if (refresh) {
                    GroupResp resp = (GroupResp) response.getData();
                    if ((null != resp) && (1 == resp.getCode())) {
                        String userId = data.getUserId();
                        // Names the file from userId and schoolId only, e.g. "duty_file_u_7s_3";
                        // the 5123 branch uses classId with the c_ marker instead.
                        String fileName = buildFileName(userId, data.getSchoolId(), null);
                        Utility.saveContentToCache(getContext(), userId, fileName, resp);
                    }
                }
            }
            break;
            case 5123: {
                DutyRequestData data = (DutyRequestData) requestInfo.getData();
                boolean refresh = data.isRefresh();
                if (refresh) {
                    TimetableResp resp = (TimetableResp) response.getData();
                    if ((null != resp) && (1 == resp.getCode())) {
                        String userId = data.getUserId();
                        String fileName = buildFileName(userId, null, data.getClassId());
                        Utility.saveContentToCache(getContext(), userId, fileName, resp);
                    }
                }
            }
            break;
        }
    }
}
