/*
 * Declares Retrofit endpoints for medal pools, medal lists, rankings, praise lists and
 * subscriptions; calling a method only builds a Call, and no request is sent until it is executed
 * or enqueued. Paths start with a slash, so Retrofit resolves them against the host of its base
 * URL.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RankingResp2;
import cn.soldalix.groups.logic.transport.data.RankingResp2.PoolQuery;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit implements this at runtime; getVPoolsList sends its groupNumber argument as the userId
 * query, each getVRankList map entry becomes a query parameter, and a null currentPage is omitted.
 */
public interface VShowServer {

    /**
     * 勋章池详细列表
     *
     * @return
     */
    @GET("/rest/vshow/personPool.json")
    Call<RankingResp2> getVPoolsList(@Query("userId") String groupNumber);

    /**
     * 获取勋章列表
     *
     * @param poolQuery
     * @return
     */
    @POST("/rest/vshow/medal.json")
    Call<CategoryResp> getMedalList(@Body PoolQuery poolQuery);

    /**
     * 排行列表
     *
     * @param query
     * @return
     */
    @GET("/rest/vshow/queryRanking.json")
    Call<RankingResp2> getVRankList(@QueryMap Map<String, String> query);


    /**
     * 点赞列表
     *
     * @return
     */
    @GET("/base/praise/query/{msgId}.json")
    Call<RankingResp2> getPraiseList(@Path("msgId") String msgId, @Query("currentPage") Integer currentPage);


    /**
     * 获取订阅者提示
     *
     * @return
     */
    @GET("/rest/vshow/hasSubscribe.json")
    Call<RankingResp2> getSubscriberTip();

    /**
     * 获取我的订阅者
     *
     * @return
     */
    @GET("/rest/vshow/mysubscribe.json")
    Call<RankingResp2> getSubscriberList();


    /**
     * 更新订阅者状态
     *
     * @return
     */
    @GET("/rest/vshow/mysubscribe/modify.json")
    Call<BaseResp> updateSubscriber(@Query("id") String id);


}
