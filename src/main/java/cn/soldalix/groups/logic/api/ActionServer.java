/*
 * Each method only builds a Retrofit Call; nothing goes out until it is executed or enqueued. type
 * and groupId fill the path, and the map adds its entries as query parameters.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.data.TimeListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The business report paths that ActionRequester calls: a report table by type and group, its
 * history periods, and the report tabs of an app (by type, with or without a group).
 */
public interface ActionServer {

    /**
     * Retrofit percent-encodes path values, so a "/" inside groupId cannot add a path segment; a
     * null key or value in params makes Retrofit throw when the request is built.
     */
    @GET("/report/business/{type}/{groupId}")
    Call<ReportDetailResponse> getReportList(@Path("type") String type, @Path("groupId") String groupId,
                                             @QueryMap Map<String, String> params);

    @GET("/report/business/history/periods/{type}/{groupId}")
    Call<TimeListResponse> getTimeList(@Path("type") String type, @Path("groupId") String groupId,
                                       @QueryMap Map<String, String> params);

    /**
     * The only one of these paths that ends in .json.
     */
    @GET("/report/business/tab/{type}/{groupId}.json")
    Call<JumpRopeReportData> getReportTabs(@Path("type") String type, @Path("groupId") String groupId,
                                           @QueryMap Map<String, String> params);

    /**
     * There is no group in this path, yet the reply is parsed the same way as getReportList's.
     */
    @GET("/report/business/userReport/tab/{type}")
    Call<ReportDetailResponse> getUserReportTabs(@Path("type") String type, @QueryMap Map<String, String> params);
}
