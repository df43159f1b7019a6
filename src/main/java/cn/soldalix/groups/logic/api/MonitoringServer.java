/*
 * Declares Retrofit endpoints for cloud monitoring: cameras, watch URLs, and reading or adding
 * timetables, each as a MonitoringResp Call.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.MonitoringResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 云监控请求接口
 */
public interface MonitoringServer {

    /**
     * Uses the school in the path and the message as a query.
     */
    @GET("/terminal/monitoring/camara/list/{schoolId}")
    Call<MonitoringResp> getCamaraList(@Path("schoolId") String schoolId, @Query("msgId") String msgId);

    /**
     * Gets the watch URL for one device.
     */
    @GET("/terminal/monitoring/watch/{deviceId}")
    Call<MonitoringResp> getWatchUrl(@Path("deviceId") String deviceId);

    /**
     * Reads the school's monitoring timetable.
     */
    @GET("/terminal/monitoring/timetable/{schoolId}")
    Call<MonitoringResp> getTimeTable(@Path("schoolId") String schoolId);

    /**
     * Posts a MonitoringResp as the request body.
     */
    @POST("/terminal/monitoring/timetable/add")
    Call<MonitoringResp> addTimeTable(@Body MonitoringResp monitoringResp);
}
