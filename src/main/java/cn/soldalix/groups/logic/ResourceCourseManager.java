/*
 * Adds resource courses and queries resource course lists through a ResourceCourseServer, caching
 * successful results in onResponse. getResourceCourseList stores a ResourceCourseQuery in the
 * Request under id 7169, and onResponse rebuilds a key from it with buildCourseListKey. onResponse
 * also caches id 7171 responses under buildTeacherSpaceKey, reading the request data as a user id
 * String.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ResourceCourseServer;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

/**
 * 资源课List查询
 */

public class ResourceCourseManager extends ServiceRequestBase implements Response.ResponseListener {
    private ResourceCourseServer resourceCourseServer;

    public ResourceCourseManager(Context context) {
        super(context);
        resourceCourseServer = createServer(ResourceCourseServer.class);
    }

    /**
     * User 7 gives "resource_teacher_space_7", and a null id gives "resource_teacher_space_null".
     */
    public static String buildTeacherSpaceKey(String userId) {
        return String.format("resource_teacher_space_%s", userId);
    }

    /**
     * Joins all five values by position with underscores, and a missing value shows as "null"
     * rather than being dropped. onResponse passes owner, class, stage, term and course in that
     * order, so 7, 3, 2, 1, 5 give "resource_course_list_7_3_2_1_5".
     */
    public static String buildCourseListKey(String userId, String schoolId, String stageId, String termId, String gradeId) {
        return String.format("resource_course_list_%s_%s_%s_%s_%s", userId, schoolId, stageId, termId, gradeId);
    }

    /**
     * Carries the list query's arguments from getResourceCourseList to onResponse for the cache
     * key.
     */
    public class ResourceCourseQuery {
        private String ownerId;
        private String classId;
        private String courseId;
        private String stageId;
        private String termId;

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getStageId() {
            return stageId;
        }

        public void setStageId(String stageId) {
            this.stageId = stageId;
        }

        public String getTermId() {
            return termId;
        }

        public void setTermId(String termId) {
            this.termId = termId;
        }
    }

    /**
     * 添加资源课程请求
     *
     * @param resource 请求数据
     * @param listener 请求结果回调函数
     */
    public void addResourceCourse(String userId, ResourceCourseResp resource, Response.ResponseListener listener) {
        // onResponse has no case for 7170, so a result leads to no cache write here.
        Request request = new Request();
        request.setRequestId(7170);
        request.setData(userId);
        httpEngine.enqueue(resourceCourseServer.addResourceCourse(resource), getContext(), request, this, listener);
    }

    /**
     * 获取资源课程请求
     *
     * @param userId   用户id
     * @param classId  班级id
     * @param courseId 课程id
     * @param stageId  学段id
     * @param termId   学期id
     * @param listener 请求结果回调函数
     */
    public void getResourceCourseList(String userId, String classId, String courseId, String stageId, String termId, Response.ResponseListener listener) {
        // Only stage, term and course are sent to the server; owner and class serve only the cache
        // key.
        ResourceCourseQuery queryData = new ResourceCourseQuery();
        queryData.setOwnerId(userId);
        queryData.setClassId(classId);
        queryData.setCourseId(courseId);
        queryData.setStageId(stageId);
        queryData.setTermId(termId);

        Request request = new Request();
        request.setRequestId(7169);
        request.setData(queryData);
        httpEngine.enqueue(resourceCourseServer.getResourceCourseList(stageId, termId, courseId), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 7169:
                ResourceCourseResp resp1 = (ResourceCourseResp) response.getData();
                // Only code 1 is cached; the owner id is both the cache owner and the key's first
                // part.
                if (resp1 != null && resp1.getCode() == 1) {
                    ResourceCourseQuery queryData = (ResourceCourseQuery) request.getData();
                    String userId = queryData.getOwnerId();
                    String classId = queryData.getClassId();
                    String courseId = queryData.getCourseId();
                    String cacheKey = buildCourseListKey(userId, classId, queryData.getStageId(), queryData.getTermId(), courseId);
                    Utility.saveContentToCache(getContext(), userId, cacheKey, resp1);
                }
                break;
            case 7171: {
                ResourceCourseResp resp = (ResourceCourseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // The cast assumes whoever issues id 7171 stores the user id String as request
                    // data.
                    String userId = (String) request.getData();
                    String cacheKey = buildTeacherSpaceKey(userId);
                    Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                }
                break;
            }
        }
    }
}
