/*
 * Declares Retrofit endpoints for class ratings and school-affairs ratings. They save a class
 * RatingSummary, read categories and per-item detail, and list ratings by date or by type. They
 * also read and submit school rating results. Class rating paths sit under /business/rating,
 * school results under /business/schoolrating, and the category list under /rest/rating.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingRecordResp;
import cn.soldalix.groups.logic.transport.data.RatingSummary;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GroupEvaluateServer {

    /**
     * The whole RatingSummary is posted as the body, and the server's RatingSummary comes back.
     */
    @POST("/business/rating/class.json")
    Call<RatingSummary> saveGroupEvaluates(@Body RatingSummary result);

    @GET("/rest/rating/category/{group_number}.json")
    Call<CategoryResp> getRatingCategoryList(@Path("group_number") String group_number);

    /**
     * Each options entry becomes a query parameter, and Retrofit rejects a null key or value.
     */
    @GET("/business/rating/query/item/detail/{groupId}")
    Call<RatingItem> getRatingCategory(@Path("groupId") String groupId, @QueryMap Map<String, String> options);

    /**
     * sdate is sent as a plain string query parameter; a null sdate omits it, so the server
     * receives no date.
     */
    @GET("/business/rating/list/rating/items/{groupId}")
    Call<RatingSummary> getGroupEvaluateByGroupNumber(@Path("groupId") String groupId, @Query("sdate") String sdate);

    /**
     * Same options rules as the item detail query: each entry becomes a parameter, and null values
     * are rejected.
     */
    @GET("/business/rating/list/rating/item/class/{groupId}")
    Call<RatingSummary> getGroupEvaluateByType(@Path("groupId") String groupId, @QueryMap Map<String, String> options);

    /**
     * 获取学校评分结果
     *
     * @param groupId 群组id
     * @return cn.soldalix.groups.logic.transport.data.RatingRecordResp
     */
    @GET("/business/schoolrating/list/result/{groupId}")
    Call<RatingRecordResp> getSchoolAffairsResult(@Path("groupId") String groupId);

    /**
     * 获取用户评价列表
     *
     * @param groupId 群组id
     * @return cn.soldalix.groups.logic.transport.data.CategoryResp
     */
    @GET("/business/rating/list/user/rating/items/{groupId}")
    Call<CategoryResp> getRattingItems(@Path("groupId") String groupId);

    /**
     * 提交评分
     *
     * @param result cn.soldalix.groups.logic.transport.data.RatingRecordResp
     */
    @POST("/business/schoolrating/school")
    Call<BaseResp> submitRatting(@Body RatingRecordResp result);
}
