/*
 * Declares live-session endpoints: joining and leaving a session by message id, and reading its
 * text messages through caller-built query parameters.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface LiveServer {

    /**
     * Join and leave are GETs with no body, so only the path identifies the session.
     */
    @GET("/business/live/join/{msgId}.json")
    Call<BaseResp> joinLive(@Path("msgId") String msgId);

    @GET("/business/live/leave/{msgId}.json")
    Call<BaseResp> leaveLive(@Path("msgId") String msgId);

    /**
     *直播:文本消息
     */
    @GET("/im/query/live/message.json")
    Call<MessageListResp> getLiveChatMessageList(@QueryMap Map<String ,String > params);
}
