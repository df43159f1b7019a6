package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 物联网接口列表
 */
public interface VIotServer {

    /**
     * 物联网物品列表根据场所Id
     *
     * @param placeId
     * @return
     */
    @GET("/terminal/viot/list/{placeId}")
    Call<VIotsResp> getVIotDevcies(@Path("placeId") String placeId);


    /**
     * 获取场所列表
     *
     * @param schoolId
     * @return
     */
    @GET("/terminal/viot/list/places/{schoolId}")
    Call<VIotPlacesResp> getPlaces(@Path("schoolId") String schoolId);


    /**
     * 获取场所列表2，(忽略组状态)
     *
     * @param schoolId
     * @return
     */
    @GET("/terminal/viot/list/placesHaveBind/{schoolId}")
    Call<VIotPlacesResp> getBindPlaces(@Path("schoolId") String schoolId);

    /**
     * 根据组名获取场所id
     *
     * @param groupId
     * @return
     */
    @GET("/terminal/viot/getPlaceId/{groupId}")
    Call<PlacesResp> getPlaceId(@Path("groupId") String groupId);


    /**
     * 获取场景列表
     *
     * @param schoolId
     * @return
     */
    @GET("/terminal/viot/listStyle/{schoolId}")
    Call<VIotsResp> getStyles(@Path("schoolId") String schoolId);

    /**
     * 根据Id获取详情
     *
     * @param id
     * @return
     */
    @GET("/terminal/viot/getStyleById/{id}")
    Call<VIotsResp> getStyleById(@Path("id") String id);

    /**
     * 物联网物品状态列表
     *
     * @param placeId
     * @return
     */
    @GET("/terminal/viot/listStatus/{placeId}")
    Call<VIotsResp> getVIotsStatus(@Path("placeId") String placeId, @Query("schoolId") String schoolId);


    /**
     * 保存修改物品的状态
     *
     * @param body
     * @return
     */
    @POST("/terminal/viot/viot/modifyStatus")
    Call<BaseResp> modifyStatus(@Body VIotRequestBody body);

    /**
     * 添加物联网物品
     *
     * @param addViotBody
     * @return
     */
    @POST("/terminal/viot/add/")
    Call<BaseResp> addVIotDevice(@Body VIotRequestBody addViotBody);


    /**
     * 添加场景
     *
     * @param addViotBody
     * @return
     */
    @POST("/terminal/viot/style/add")
    Call<BaseResp> addVIotStyle(@Body VIotRequestBody addViotBody);

    /**
     * 关闭场景
     *
     * @param placeId 场所Id
     * @param id      场景id
     * @return
     */
    @GET(" /terminal/viot/closeStyle/{placeId}/{id}")
    Call<BaseResp> closeStyle(@Path("placeId") Long placeId, @Path("id") Long id);


    /**
     * 选用某个场景变为正在使用场景
     *
     * @param placeId 场所Id
     * @param id      场景Id
     * @return
     */
    @GET(" /terminal/viot/selectStyle/{placeId}/{id}")
    Call<BaseResp> selectStyle(@Path("placeId") Long placeId, @Path("id") Long id);
}
