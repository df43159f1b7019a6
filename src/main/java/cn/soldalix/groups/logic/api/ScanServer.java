/*
 * Declares Retrofit endpoints for scan flows: reading a scanned file or QR code, confirming the
 * scan, and listing and binding places and screen categories. Most calls build their URL from a
 * fixed path plus query parameters or a query map. confirmScan is the exception and posts to a URL
 * the caller supplies.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PasswordResp;
import cn.soldalix.groups.logic.transport.data.ScanResp;
import cn.soldalix.groups.logic.transport.data.SurfaceData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ScanServer {

    @GET("/rest/common/scanning.json")
    Call<SurfaceData> getScanInfo(@Query("fileId") String fileId);

    @POST("/rest/common/confirm.json")
    Call<BaseResp> confirm(@Body SurfaceData model);

    /**
     * 查询班牌指定状态下的所有位置
     */
    @GET("/business/place/list.json")
    Call<ScanResp> getPlaceList(@QueryMap Map<String, String> queries);

    /**
     * 根据二维码获取信息
     *
     * @param queries
     */
    @GET("/base/aas/qrcode")
    Call<ScanResp> getQRCodeInfo(@QueryMap Map<String, String> queries);

    /**
     * 点名扫码后，根据二维码，服务器返回的消息
     */
    @GET("/base/aas/qrcode/scank")
    Call<ScanResp> getScankInfo(@QueryMap Map<String, String> queries);

    @POST
    Call<ScanResp> confirmScan(@Url String url);

    /**
     * 获取班牌
     * @param schoolId
     */
    @GET("/business/vscreen/categories.json")
    Call<ScanResp> getVScreenCategoryList(@Query("schoolIds") String schoolId);

    /**
     * 绑定班牌
     * @param data
     */
    @POST("/business/vscreen/modify.json")
    Call<BaseResp> bindVScreenPlace(@Body ScanResp data);

    @GET("/business/vscreen/validate/bind/authority.json")
    Call<ScanResp> scanAuthority(@Query("serialNumber") String serialNumber);

    /**
     *  设备端验证密码
     * @param serialNumber
     */
    @GET("/terminal/vscreen/query/pwd")
    Call<PasswordResp> getManagerPassword(@Query("serialNumber") String serialNumber, @Query("index") String index);


}
