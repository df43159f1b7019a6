/*
 * Joins and leaves a live room and fetches its chat messages through LiveServer. The chat fetch
 * stores the user id as Request data. On a code-1 reply with a non-empty message list, onResponse
 * hands the messages and that user id to IMManager.saveMessages. Join and leave get no handling
 * here beyond the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.LiveServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class LiveRequest extends ServiceRequestBase implements Response.ResponseListener {

    private LiveServer liveServer;

    public LiveRequest(Context context) {
        super(context);
        liveServer = createServer(LiveServer.class);
    }

    /**
     * 加入直播间
     */
    public void joinLive(String id, Response.ResponseListener listener) {
        Request may = new Request();
        may.setRequestId(5376);
        Call<BaseResp> call = liveServer.joinLive(id);
        httpEngine.enqueue(call, getContext(), may, this, listener);
    }

    /**
     * 获取聊天消息
     */
    public void getLiveChatMessages(Map<String, String> paramsMap, String userId, Response.ResponseListener listener) {
        Request may = new Request();
        may.setRequestId(5378);
        // Read back in onResponse as the owner of the saved messages; it must be a String because
        // it is cast there.
        may.setData(userId);
        httpEngine.enqueue(liveServer.getLiveChatMessageList(paramsMap), getContext(), may, this, listener);
    }

    /**
     * 退出浏览直播
     */
    public void leaveLive(String id, Response.ResponseListener listener) {
        Request may = new Request();
        may.setRequestId(5377);
        httpEngine.enqueue(liveServer.leaveLive(id), getContext(), may, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request req = response.getRequestInfo();
        int type = req.getRequestId();
        switch (type) {
            case 5378:
                MessageListResp response1 = (MessageListResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    List<Message> list = response1.getMessages();
                    // Null or empty lists are skipped, so saveMessages gets no empty batch from
                    // here.
                    if (list != null && !list.isEmpty()) {
                        String userId = (String) req.getData();
                        IMManager.getInstance(getContext()).saveMessages(list, userId, null, null);
                    }
                }
                break;
        }
    }

}
