package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CourseListResponse;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.ReplyRequest;
import cn.soldalix.groups.logic.transport.data.VVisionResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 智慧视频监控接口集合
 */
public interface VVisionServer {

    /**
     * 获取指定父组织下的用户拥有的监控设备列表
     *
     * @param schoolId
     * @return
     */
    @GET("/terminal/vision/device/list")
    Call<VVisionResp> getAllDeviceList(@Query("schoolId") String schoolId);

    /**
     * 获取已绑定的设备列表
     * @return
     */
    @GET("/terminal/vision/device/list")
    Call<VVisionResp> getAllBindVisionDeviceList(@Query("schoolId") String schoolId);


    /**
     * 添加场所
     * @param vVisionResp
     * @return
     */
    @POST("/terminal/vision/place/add")
    Call<VVisionResp> addVisionPlace(@Body VVisionResp vVisionResp);


    /**
     * 查询场所列表
     * @param schoolId
     * @return
     */
    @GET("/terminal/vision/place/{schoolId}")
    Call<VVisionResp> getVisionPlaceList(@Path("schoolId") String schoolId);


    /**
     *  查看场所详情
     * @param query
     * @return
     */
    @GET("/terminal/vision/place/detail")
    Call<VVisionResp> getVisionPlaceDetail(@QueryMap Map<String, String> query);

    /**
     * 查询监控日期列表
     * @param schoolId
     * @return
     */
    @GET("/business/monitoring/date/list")
    Call<VVisionResp> getMonitoringDateList(@Query("schoolId") String schoolId,@Query("currentPage") int currentPage);

    /**
     * 查询监控录像列表
     * @param query
     * @return
     */
    @GET("/business/monitoring/footage/list.json")
    Call<VVisionResp> getMonitoringFootageList(@QueryMap Map<String, String> query);



    /**
     * 查询监控直播地址
     * @param deviceId
     * @return
     */
    @GET("/business/monitoring/watch")
    Call<VVisionResp> getMonitoringLiveUrl(@Query("deviceId") String deviceId);
    /**
     * 获取观众列表
     * @param deviceId
     * @return
     */
    @GET("/business/streaming/audience/{msgId}")
    Call<VVisionResp> queryAudience(@Path("msgId") String deviceId);


    /**
     * 保存录屏
     * @param vVisionResp
     * @return
     */
    @POST("/business/streaming/footage/add.json")
    Call<VVisionResp> saveRecord(@Body VVisionResp vVisionResp);

    /**
     * 获取用户录屏列表
     * @param currentPage
     * @return
     */
    @GET("/business/streaming/footage/list.json")
    Call<VVisionResp> getUserRecordList(@Query("currentPage") int currentPage);

    /**
     * 添加协议账号
     * @param vVisionResp
     * @return
     */

    @POST("/terminal/vision/protocolaccount/add")
    Call<VVisionResp> addProtocolAccount(@Body VVisionResp vVisionResp);

    /**
     * get协议账号
     * @param groupId
     * @return
     */
    @GET("/terminal/vision/protocolaccount/{groupId}")
    Call<VVisionResp> getProtocolAccount(@Path("groupId") String groupId);

    /**
     * 课堂回看列表
     * @param schoolId
     * @return
     */
    @GET("/business/tourclassroom/group/{schoolId}")
    Call<VVisionResp> getTourClassRoomGroups(@Path("schoolId") String schoolId);


    /**
     *课堂回看详情
     * @param msgId
     * @return
     */
    @GET("/business/tourclassroom/detail/{msgId}")
    Call<CourseListResponse> getTourClassRoomDetail(@Path("msgId") String msgId);

    /**
     * 发表评论
     * @param body
     * @return
     */
    @POST("/business/streaming/reply/add")
    Call<ReplyListResp> reply(@Body ReplyRequest body);

    /**
     * 评论列表
     * @param msgId
     * @param  query
     * @return
     */
    @GET("/business/streaming/replys/{msgId}")
    Call<ReplyListResp> queryReplys(@Path("msgId") String msgId, @QueryMap Map<String, String> query);
    /**
     * 获取消息设置
     * @param groupId
     * @return
     */
    @GET("/business/streaming/console/setting/{groupId}")
    Call<VVisionResp> getConsoleSetting(@Path("groupId") String groupId);

    //查询课堂实录模板列表
    @GET("/business/course/query/template/list/{groupId}")
    Call<VVisionResp> queryTourClassTemplates(@Path("groupId") String groupId,@Query("appType") String clientType);

    //查询课堂实录模板详情
    @GET("/business/course/query/template/{templateId}")
    Call<VVisionResp> queryTourClassTemplateDetail(@Path("templateId") String templateId);

}
