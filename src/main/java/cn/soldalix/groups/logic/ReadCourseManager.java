/*
 * Requests reading-course lists, details, week lists and settings through a ReadCourseServer, and
 * handles the results in onResponse. Each query method puts a ReadCourseQuery with a numeric id
 * into the Request. For ids 7680, 7681, 7684, 7685 and 7686, onResponse reads the query back and,
 * when enabled is true and the response code is 1, caches the CourseResp under a key from
 * buildReadCourseFileKey. Setting the readable weeks (7683) broadcasts ACTION_READ_SETTING_SUCCESS
 * locally on success, while adding a course relation (7682) has no branch.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.ReadCourseServer;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class ReadCourseManager extends ServiceRequestBase implements
        Response.ResponseListener {
    /**
     * Built once in the constructor by createServer and used by every request method.
     */
    private ReadCourseServer readCourseServer;
    /**
     * Action of the local broadcast sent after a successful setReadCourseWeek; receivers must
     * register for this exact string.
     */
    public static String ACTION_READ_SETTING_SUCCESS = "cn.soldalix.yjl.ly.action.READ_SETTING_SUCCESS";
    public ReadCourseManager(Context context) {
        super(context);
        readCourseServer = createServer(ReadCourseServer.class);
    }
    /**
     * Appends each non-empty part behind its prefix in the order user, reader, type, group,
     * course, with no separator between parts. For user 7, reader 9, group 3, course 5 and empty
     * type the key is "read_course_file_u_7r_9g_3c_5". Since empty parts are dropped, two queries
     * get different keys only through the fields they set.
     */
    public static String buildReadCourseFileKey(String userId, String readerId, String type, String groupId, String courseId) {
        StringBuilder contactCache = new StringBuilder();
        contactCache.append("read_course_file_");
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(userId)) contactCache.append("u_").append(userId);
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(readerId)) contactCache.append("r_").append(readerId);
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(type)) contactCache.append("t_").append(type);
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(groupId)) contactCache.append("g_").append(groupId);
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(courseId)) contactCache.append("c_").append(courseId);
        return contactCache.toString();
    }
    /**
     * Request data for the cached ids, read back in onResponse to rebuild the key; enabled decides
     * whether a successful response is stored. Each method sets a different subset: only the class
     * and grade list methods set type, and only the detail, week-list and course-list methods set
     * courseId.
     */
    public static class ReadCourseQuery {
        private String userId;
        private String groupId;
        private String type;
        private String courseId;
        private String readerId;
        private boolean enabled;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getReaderId() {
            return readerId;
        }

        public void setReaderId(String readerId) {
            this.readerId = readerId;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
    /**
     * 按班级查看阅读课程列表信息列表
     *
     * @param groupId  群id
     * @param userId   当前用户id
     * @param type     阅读类型
     * @param readerId 阅读人
     * @param listener 请求结果回调函数
     */
    public void getClassReadCourseList(String groupId, String userId, String type, String readerId, boolean enabled, Response.ResponseListener listener) {
        // Only groupId and a non-empty type are sent to the server; userId and readerId serve only
        // the cache key.
        Request request = new Request();
        ReadCourseQuery queryData = new ReadCourseQuery();
        queryData.setGroupId(groupId);
        queryData.setUserId(userId);
        queryData.setType(type);
        queryData.setReaderId(readerId);
        queryData.setEnabled(enabled);
        request.setData(queryData);
        request.setRequestId(7680);
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(type)) params.put("type", type);
        httpEngine.enqueue(readCourseServer.getClassReadCourseList(groupId, params), getContext(), request, this, listener);
    }

    /**
     * 按年级查看阅读课程列表信息列表
     *
     * @param groupId  群id
     * @param userId   当前用户id
     * @param type     阅读类型
     * @param readerId 阅读人
     * @param listener 请求结果回调函数
     */
    public void getGradeReadCourseList(String groupId, String userId, String type, String readerId, boolean enabled, Response.ResponseListener listener) {
        // Id 7681 goes through the same caching branch as 7680, and with equal arguments both
        // build the same key, so class and grade lists share one cache entry.
        Request request = new Request();
        ReadCourseQuery queryData = new ReadCourseQuery();
        queryData.setGroupId(groupId);
        queryData.setUserId(userId);
        queryData.setType(type);
        queryData.setReaderId(readerId);
        queryData.setEnabled(enabled);
        request.setData(queryData);
        request.setRequestId(7681);
        ServerUrls.formatUrl("/rest/reading/query/grade/%1$s.json", new Object[]{groupId});
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(type)) params.put("type", type);
        httpEngine.enqueue(readCourseServer.getGradeReadCourseList(groupId, params), getContext(), request, this, listener);
    }

    /**
     * 根据年级id，查询阅读课程年级列表
     *
     * @param userId   当前用户id
     * @param groupId  群id
     * @param readerId 阅读人
     * @param listener 请求结果回调函数
     */
    public void getReadCourseGradeList(String userId, String groupId, String readerId, boolean enabled, Response.ResponseListener listener) {
        // Shares id 7684 with getReadCourseWeekList. The week list also sets courseId, so for the
        // same user, group and reader its key gains a "c_" part and the two lists are cached
        // apart.
        Request request = new Request();
        request.setRequestId(7684);
        ReadCourseQuery queryData = new ReadCourseQuery();
        queryData.setUserId(userId);
        queryData.setGroupId(groupId);
        queryData.setEnabled(enabled);
        queryData.setReaderId(readerId);
        request.setData(queryData);
        httpEngine.enqueue(readCourseServer.getReadCourseGradeList(groupId), getContext(), request, this, listener);
    }

    /**
     * 根据课程Id，查询阅读课程详情
     *
     * @param userId   当前用户id
     * @param courseId 课程id
     * @param readerId 阅读人
     * @param listener 请求结果回调函数
     */
    public void getReadCourseDetail(String userId, String courseId, String readerId, boolean enabled, Response.ResponseListener listener) {
        // Sets no groupId, so the detail key comes from user, reader and course; the server
        // receives only courseId.
        Request request = new Request();
        request.setRequestId(7686);
        ReadCourseQuery queryData = new ReadCourseQuery();
        queryData.setCourseId(courseId);
        queryData.setUserId(userId);
        queryData.setReaderId(readerId);
        queryData.setEnabled(enabled);
        request.setData(queryData);
        httpEngine.enqueue(readCourseServer.getReadCourseDetail(courseId), getContext(), request, this, listener);
    }

    /**
     * 根据课程id，查询阅读课程周次列表
     *
     * @param userId   当前用户id
     * @param groupId  群id
     * @param courseId 课程id
     * @param readerId 阅读人
     * @param listener 请求结果回调函数
     */
    public void getReadCourseWeekList(String userId, String groupId, String courseId, String readerId, boolean enabled, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(7684);
        ReadCourseQuery queryData = new ReadCourseQuery();
        queryData.setUserId(userId);
        queryData.setGroupId(groupId);
        queryData.setCourseId(courseId);
        queryData.setEnabled(enabled);
        queryData.setReaderId(readerId);
        request.setData(queryData);
        httpEngine.enqueue(readCourseServer.getReadCourseWeekList(groupId, courseId), getContext(), request, this, listener);
    }

    /**
     * 根据周次id，查询阅读课程列表
     *
     * @param userId   当前用户id
     * @param groupId  群id
     * @param courseId 周次id
     * @param readerId 阅读人
     * @param listener 请求结果回调函数
     */
    public void getReadCourseList(String userId, String groupId, String courseId, String readerId, boolean enabled, Response.ResponseListener listener) {
        // Id 7685 sets the same fields as getReadCourseWeekList, so with equal arguments both
        // compute the same cache key.
        Request request = new Request();
        request.setRequestId(7685);
        ReadCourseQuery queryData = new ReadCourseQuery();
        queryData.setUserId(userId);
        queryData.setGroupId(groupId);
        queryData.setCourseId(courseId);
        queryData.setEnabled(enabled);
        queryData.setReaderId(readerId);
        request.setData(queryData);
        httpEngine.enqueue(readCourseServer.getReadCourseList(groupId, courseId), getContext(), request, this, listener);
    }

    /**
     * 设置可阅读课的周次
     *
     * @param groupId  群id
     * @param resource 请求数据
     * @param listener 请求结果回调函数
     */
    public void setReadCourseWeek(String groupId, CourseResp resource, Response.ResponseListener listener) {
        // onResponse's 7683 branch does not read the group id set as data; it only checks the
        // response code before broadcasting.
        Request request = new Request();
        request.setData(groupId);
        request.setRequestId(7683);
        httpEngine.enqueue(readCourseServer.setReadCourseWeek(resource), getContext(), request, this, listener);
    }

    /**
     * 添加阅读课程与相关联的请求
     *
     * @param groupId  群id
     * @param resource 请求数据
     * @param listener 请求结果回调函数
     */
    public void addReadCourseRelation(String groupId, CourseResp resource, Response.ResponseListener listener) {
        // onResponse has no case for 7682, so a result leads to no cache write or broadcast here.
        Request request = new Request();
        request.setRequestId(7682);
        request.setData(groupId);
        httpEngine.enqueue(readCourseServer.addReadCourseRelation(resource), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 7680:
            case 7681:
            case 7684:
            case 7685:
            case 7686:
                // All five ids carry a ReadCourseQuery set by the query methods above.
                ReadCourseQuery queryData = (ReadCourseQuery) request.getData();
                if (queryData.isEnabled()) {
                    CourseResp resp = (CourseResp) response.getData();
                    // Only enabled queries with code 1 are cached; otherwise any earlier entry
                    // stays.
                    if (resp != null && resp.getCode() == 1) {
                        String userId = queryData.getUserId();
                        String groupId = queryData.getGroupId();
                        String type = queryData.getType();
                        String courseId = queryData.getCourseId();
                        String cacheKey = buildReadCourseFileKey(userId, queryData.getReaderId(), type, groupId, courseId);
                        // The user id is both the cache owner and the key's first part.
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
                break;
            case 7683:
                CourseResp resp2 = (CourseResp) response.getData();
                // Success means code 1; the broadcast carries no extras.
                if (resp2 != null && resp2.getCode() == 1) {
                    Intent intent = new Intent(ACTION_READ_SETTING_SUCCESS);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
        }
    }
}
