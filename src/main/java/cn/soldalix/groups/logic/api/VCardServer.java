package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.MessageBundle;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 微名片服务器接口
 */
public interface VCardServer {
    /**
     * 打卡评价
     */
    @GET("/business/evaluation/topspeed.json")
    Call<MessageBundle> punchVcardEvaluate(@Query("cardId") String cardId);
}
