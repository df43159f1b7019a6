/*
 * Declares classroom endpoints: the MQTT server address for a message, classroom place addresses
 * through caller-built query maps, and a message update.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryDataResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface PainterServer {

    /**
     * 获取mqtt链接地址
     */
    @POST("/rest/vke/query/server/{msgId}.json")
    Call<Object> getVcMqttAddress(@Path("msgId") String msgId);

    @GET("/business/classroom/place/query")
    Call<CategoryDataResp> queryClassroomPlaceIpAddress(@QueryMap Map<String, String> params);


    /**
     * Posts to the same URL as MessageServer.updateGroupMessage with the same MessageWrapper body
     * type.
     */
    @POST("/business/message/update")
    Call<MessageListResp> vcModifyFlag(@Body MessageWrapper message);
}
