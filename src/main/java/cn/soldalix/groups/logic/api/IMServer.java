/*
 * Declares one endpoint that posts a chat message wrapper and decodes the resulting message list.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IMServer {

    @POST("/im/chat.json")
    Call<MessageListResp> publish(@Body MessageWrapper message);

}
