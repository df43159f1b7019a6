/*
 * Declares Retrofit endpoints for the freshmen handbook: listing a school's notices, listing them
 * for one publish entry and user, and posting a read receipt for a single item.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.freshmen.FreshmenListResponse;
import cn.soldalix.groups.logic.transport.data.vc.freshmen.FreshmenReadBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 新生手册列表请求服务
 */
public interface FreshmenServer {

    /**
     * Takes only the schoolId, so its result holds nothing tied to a user.
     */
    @GET("/business/freshmennotice/list")
    Call<FreshmenListResponse> getFreshmenNoticeList(@Query("schoolId") String schoolId);

    /**
     * 新生手册列表，带有已读/未读状态
     */
    @GET("/business/freshmennotice/readed/list")
    Call<FreshmenListResponse> getFreshmenNoticeListByUser(@Query("publishId") String publishId, @Query("userId") String userId);

    /**
     * 新生手册-已读回执
     */
    @POST("/business/freshmennotice/readed")
    Call<CommonResp> readFreshmenNotice(@Body FreshmenReadBody.FreshmenReadItem body);
}
