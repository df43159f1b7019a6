/*
 * Declares Retrofit endpoints for dormitory membership. They list a school's dormitories, a
 * class's users and the users in one place, add a person, and delete a relation by id.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.DormitoryList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DormitoryApi {

    @GET("/business/dormitory/list/dormitory/{schoolId}")
    Call<DormitoryList> getSchoolList(@Path("schoolId") String schoolId);

    @GET("/business/dormitory/list/classInfo/{group_number}")
    Call<DormitoryList> getUsersListInClass(@Path("group_number") String group_number);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root; a null placeId is rejected.
     */
    @GET("business/dormitory/list/dormitory/user/{placeId}")
    Call<DormitoryList> getUsersInDormitory(@Path("placeId") Integer placeId);

    @POST("/business/dormitory/userInfo/add")
    Call<DormitoryList> addPerToDormitory(@Body DormitoryList item);

    /**
     * Deletion uses a GET with the id in the path and returns a plain BaseResp.
     */
    @GET("/business/dormitory/userInfo/delete/{id}")
    Call<BaseResp> delRelativePer(@Path("id") Integer id);

}
