/*
 * Declares the Retrofit endpoint that fetches offline push messages.
 */
package cn.soldalix.groups.logic.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * GeTui离线消息调用接口
 */

public interface GTMessageServer {

    /**
     * The response type is Object, so the configured converter gives back an untyped value that
     * the caller must inspect.
     */
    @GET("/commons/client/message")
    Call<Object> getGtOffLineMessage(@QueryMap Map<String, String> queryMap);
}
