package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FoodOrderRequest;
import cn.soldalix.groups.logic.transport.data.MealOrderInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 食堂服务器查询的Service层
 */
public interface FoodServer {

    /**
     * 获取菜单详情
     *
     * @param msgId  msgId
     * @param userId 用户id
     * @return cn.soldalix.groups.logic.transport.data.MealOrderInfo
     */
    @GET("/business/cookbook/detail/{msgId}.json")
    Call<MealOrderInfo> getFoodDetail(@Path("msgId") String msgId, @Query("userId") String userId);


    /**
     * 获取菜单详情
     *
     * @param msgId  msgId
     * @param userId 用户id
     * @return cn.soldalix.groups.logic.transport.data.MealOrderInfo
     */
    @GET("/business/cookbook/detailV2/{msgId}.json")
    Call<MealOrderInfo> getMenuList(@Path("msgId") String msgId, @Query("userId") String userId);

    /**
     * 根据id获取已点食物详情
     *
     * @param msgId    msgId
     * @param groupId  群组id
     * @param personId personId
     * @return cn.soldalix.groups.logic.transport.data.CategoryResp
     */
    @GET("/business/cookbook/query/order/detail.json")
    Call<CategoryResp> getFoodList(@Query("cookbookId") String msgId, @Query("groupId") String groupId,
                                   @Query("userId") String personId);

    /**
     * 点餐
     *
     * @param foodOrderRequest foodOrderRequest
     * @return cn.soldalix.groups.logic.transport.data.MealOrderInfo
     */
    @POST("/business/cookbook/user/order.json")
    Call<MealOrderInfo> orderFood(@Body FoodOrderRequest foodOrderRequest);
}
