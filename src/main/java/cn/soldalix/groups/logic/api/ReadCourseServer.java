package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CourseResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * 暑假阅读
 */
public interface ReadCourseServer {

    /**
     * 查询年级列表
     */
    @GET("/base/school/grade/{groupId}.json")
    Call<CourseResp> getReadCourseGradeList(@Path("groupId") String groupId);

    /**
     * 查询书目详情
     */
    @GET("/business/reading/query/detail/{courseId}.json")
    Call<CourseResp> getReadCourseDetail(@Path("courseId") String courseId);

    /**
     * 查询书目列表
     */
    @GET("/rest/reading/query/article/{groupId}/{courseId}.json")
    Call<CourseResp> getReadCourseList(@Path("groupId") String groupId, @Path("courseId") String courseId);

    /**
     * 查询阅读周列表
     */
    @GET("/rest/reading/query/week/{groupId}/{courseId}.json")
    Call<CourseResp> getReadCourseWeekList(@Path("groupId") String groupId, @Path("courseId") String courseId);

    /**
     * 添加班级阅读关系
     * @param data
     */
    @POST("/rest/reading/add/relation.json")
    Call<CourseResp> addReadCourseRelation(@Body CourseResp data);

    /**
     * 设置阅读周
     * @param data
     */
    @POST("/rest/reading/setting/week.json")
    Call<CourseResp> setReadCourseWeek(@Body CourseResp data);

    /**
     * 查询班级阅读关系
     */
    @GET("/rest/reading/query/class/{group_number}.json")
    Call<CourseResp> getClassReadCourseList(@Path("group_number") String groupId,
                                            @QueryMap Map<String, String> query);

    /**
     * 查询年级阅读关系
     */
    @GET("/rest/reading/query/grade/{group_number}.json")
    Call<CourseResp> getGradeReadCourseList(@Path("group_number") String groupId,
                                            @QueryMap Map<String, String> query);

}
