/*
 * Four GETs, each scoped by a userId query value that is left out when null; getAppMessage also
 * puts the app id in the path.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BannerResp;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The home page's own data: the banner, the notices, and the latest message of an app.
 */
public interface HomeServer {

    @GET("/business/home/banner.json")
    Call<BannerResp> getBanner(@Query("userId") String userId);

    @GET("/business/home/notice/list.json")
    Call<TemplateListResp> getNotices(@Query("userId") String userId);

    /**
     * Retrofit percent-encodes appId before it fills the path.
     */
    @GET("/business/home/app/{appId}/latest.json")
    Call<TemplateListResp> getAppMessage(@Path("appId") String appId, @Query("userId") String userId);

    /**
     * The app list reuses GroupResp as its reply type.
     */
    @GET("/business/home/app/list.json")
    Call<cn.soldalix.groups.logic.transport.data.GroupResp> getHomeApps(@Query("userId") String userId);
}
