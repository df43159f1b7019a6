package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppDetailResp;
import cn.soldalix.groups.logic.transport.data.UseRecordRequest;
import cn.soldalix.groups.logic.transport.data.CoursePushSettings;
import cn.soldalix.groups.logic.transport.data.BaseResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 第三方应用信息
 */
public interface ThirdPartAppServer {
    // 订阅应用
    @POST("/business/thirdpartyapp/useRecord/add")
    Call<BaseResp> subscribe(@Body UseRecordRequest useRecordRequest);

    // 获得应用详情
    @GET("/business/thirdpartyapp/detail/{appType}")
    Call<AppDetailResp> getAppDetail(@Path("appType") String appType);

    // 获取应用推送设置信息
    @GET("/business/course/query/push/setting")
    Call<CoursePushSettings> getAppSettingS(@Query("groupId") String groupId,@Query("appType") String appType);

    // 推送设置
    @POST("/business/course/setting/push")
    Call<CoursePushSettings> push(@Body CoursePushSettings coursePushSettings);
}
