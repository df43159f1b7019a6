/*
 * Declares the Retrofit endpoints for automatic recording: the groups tied to a message, reading
 * and saving recording settings, and the online recording flow. That flow lists classes, then
 * timetable dates for a place and category, then the timetable for one date, and finally asks for
 * a stream push. Every method returns an AutoRecordResp Call, so one response type carries all
 * these results.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AutoRecordResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AutoRecordServer {

    /**
     * 获取自动录播的群
     */
    @GET("/terminal/autorecording/groups/{msgId}")
    Call<AutoRecordResp> getAutorecordGroups(@Path("msgId") String msgId);


    /**
     * Both values are put into the URL path, so neither may be null, and Retrofit URL-encodes
     * them. The GET here and the POST below share the settings path, split only by HTTP method.
     */
    @GET("/terminal/autorecording/settings/{schoolId}/{appType}")
    Call<AutoRecordResp> getAutoRecordSettings(@Path("schoolId") String id, @Path("appType") String type);

    /**
     * The settings are sent as a request body in the same AutoRecordResp type that the GET
     * returns. The converter set on the Retrofit instance serializes it, so a settings object can
     * be read, changed and posted back.
     */
    @POST("/terminal/autorecording/settings")
    Call<AutoRecordResp> settingAutoRecord(@Body AutoRecordResp autoRecordResp);

    /**
     * 在线自动录播-班级列表
     */
    @GET("/business/tourclassroom/newtour/groupList/{schoolId}/{appType}")
    Call<AutoRecordResp> getOnLineAutoRecordPlaceList(@Path("schoolId") String schoolId,@Path("appType")String appType, @Query("queryType") String queryType);

    /**
     * 在线自动录播-课程表日期
     */
    @GET("/business/tourclassroom/newtour/timetable/days/{schoolId}/{appType}")
    Call<AutoRecordResp> getOnLineAutoRecordTimeTable(@Path("schoolId") String schoolId,
                                                      @Path("appType")String appType,
                                                      @Query("placeId") String placeId,
                                                      @Query("categoryId") String categoryId);

    /**
     * 在线自动录播-课程表
     */
    @GET("/business/tourclassroom/newtour/timetable/{schoolId}/{appType}")
    Call<AutoRecordResp> getOnLineAutoRecordTimeTableByDate(@Path("schoolId") String schoolId,
                                                      @Path("appType")String appType,
                                                      @Query("placeId") String placeId,
                                                      @Query("categoryId") String categoryId,
                                                      @Query("date") String date);


    /**
     * vbox 生成url推流至其他端
     */
    @POST("/business/tourclassroom/notify/pushStream")
    Call<AutoRecordResp> pushStreamVBox(@Body AutoRecordResp.PushStreamBody pushStreamBody);

}
