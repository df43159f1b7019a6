/*
 * Declares Retrofit endpoints to search subscription accounts by keyword and page, list them, and
 * add them. addSubscriber sends the whole ArrayList of SubscriberInfo as one request body, so
 * several accounts can be added in a single call.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.SubscriberResp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SubscriberServer {

    /**
     * 搜索订阅号
     *  @param keyword 关键字
     *
     */
    @GET("/rest/subscribe/query/list/keyword.json")
    Call<SubscriberResp> searchSubscriberList(@Query("keyword") String keyword,
                                              @Query("page") int page);


    /**
     * 查询订阅号列表
     */
    @GET("/rest/subscribe/query.json")
    Call<SubscriberResp> getSubscriberList();

    /**
     * 关注
     */
    @POST("/rest/subscribe/add.json")
    Call<SubscriberResp> addSubscriber(@Body ArrayList<SubscriberResp.SubscriberInfo> data);
}
