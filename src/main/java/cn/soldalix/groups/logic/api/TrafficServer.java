package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.data.vc.traffic.BusListResp;
import cn.soldalix.groups.logic.transport.data.vc.traffic.StationListResp;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficConfirmBody;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficDetailResp;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficToolListResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 校园通(交通安全)请求服务
 */
public interface TrafficServer {

    /**
     * 班车列表
     */
    @GET("/business/traffic/busnumber/list")
    Call<BusListResp> getBusNumberList(@Query("stationId") String stationId);
    
    /**
     * 校园通列表
     */
    @GET("/business/traffic/traffictool")
    Call<TrafficToolListResp> getTrafficToolList();

    /**
     * 校园通
     */
    @POST("/business/traffic/verify")
    Call<CommonResp> trafficConfirm(@Body TrafficConfirmBody trafficConfirmBody);

    /**
     * 校区列表
     */
    @GET("/business/traffic/station/list")
    Call<StationListResp> getStationList(@Query("schoolId") String schoolId);

    /**
     * 班车列表
     */
    @GET("/business/traffic/busitem/list")
    Call<BusListResp> getBusList(@QueryMap Map<String, String> queryMap);

    /**
     * 家长获取校园通消息详情
     */
    @POST("/business/traffic/trafficpersonbyparent")
    Call<TrafficDetailResp> getTrafficDetail(@Query("msgId") String msgId, @Query("userId") String userId);

    /**
     * 获取校园通消息详情
     */
    @POST("/business/traffic/trafficpersonbypersonalmsgid")
    Call<TrafficDetailResp> getTrafficDetail(@Query("msgId") String msgId);
    
    /**
     * 获取校园通校园通消息验证列表及统计
     */
    @GET("/business/traffic/report/traffic/{msgId}")
    Call<ReportDetailResponse> getTrafficReportDetail(@Path("msgId") String msgId);
    
    /**
     * 老师获取校园通消息验证列表及统计
     */
    @GET("/business/traffic/report/traffic/detail")
    Call<ReportDetailResponse> getTrafficItemReportDetail(@Query("groupId") String groupId, @Query("msgId") String msgId);

    /**
     * 获取班车验证学生列表
     */
    @GET("/business/traffic/report/busitemdetail")
    Call<ReportDetailResponse> getTrafficReportBusitemDetail(@Query("day") String day,
                                                             @Query("schoolId") String schoolId, @Query("stationId") String stationId);
}
