/*
 * Declares Retrofit endpoints for dormitory rating. Callers fetch the places and items to rate for
 * a group, read results by place or by item, and save a rating. DormRatingData is the request and
 * response type throughout.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.DormRatingData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 宿舍评分 Web 服务
 */
public interface DormRatingServer {

    @GET("/business/dormitoryrating/list/rating/place/{groupId}")
    Call<DormRatingData> getRatingPlaces(@Path("groupId") String groupId);
    @GET("/business/dormitoryrating/list/user/items/{groupId}")
    Call<DormRatingData> getRatingItems(@Path("groupId") String groupId);
    @GET("/business/dormitoryrating/list/place/result/{placeId}")
    Call<DormRatingData> getItemsFromPlace(@Path("placeId") String placeId);
    /**
     * The groupId path segment is filled from the argument named userId, and itemId is sent as
     * categoryId; a null itemId drops that query parameter.
     */
    @GET("/business/dormitoryrating/list/item/result/{groupId}")
    Call<DormRatingData> getPlacesFromItem(@Path("groupId") String userId,@Query("categoryId") Long itemId);
    @POST("/business/dormitoryrating/dormitory")
    Call<DormRatingData> saveRating(@Body DormRatingData data);

}
