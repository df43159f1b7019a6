package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 资源课程
 */
public interface ResourceCourseServer {

    /**
     * 查询我的收藏订阅的课程
     */
    @GET("/rest/course/query/school/{personId}.json")
    Call<ResourceCourseResp> getResourceCourseList(@Path("personId") String groupId,
                                                   @Query("userType") String type,
                                                   @Query("range") String originId);
    /**
     * 从原来的课程添加到我的课程
     * @param data
     */
    @POST("/rest/course/add/myself.json")
    Call<ResourceCourseResp> addResourceCourse(@Body ResourceCourseResp data);

}
