/*
 * Queues video meeting HTTP calls from a VideoMeetingServer proxy, tagging each Request with an id
 * and handing httpEngine this object and the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VideoMeetingServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class VideoMeetingRequester extends ServiceRequestBase {

    private final VideoMeetingServer videoMeetingServer;

    public VideoMeetingRequester(Context context) {
        super(context);
        videoMeetingServer = createServer(VideoMeetingServer.class);
    }

    /**
     * Shared queuing path that fills in the context and this requester, so callers supply only the
     * call, the Request and the listener.
     */
    private void enqueueCall(Call<? extends BaseResp> call, Request request, Response.ResponseListener listener) {
        Context context = getContext();
        httpEngine.enqueue(call, context, request, this, listener);
    }

    public void requestTrtcToken(String roomId,Response.ResponseListener responseListener) {
        Request req = new Request();
        req.setRequestId(69634);
        enqueueCall(videoMeetingServer.getTrtcToken(roomId), req, responseListener);
    }

    /**
     * Queues directly through httpEngine with the same arguments enqueueCall would pass; only
     * roomId goes into the server call.
     */
    public void requestUserInfo(String roomId, Response.ResponseListener responseListener){
        Request req = new Request();
        req.setRequestId(12);
        Map<String,String> map = new HashMap<>();
        httpEngine.enqueue(videoMeetingServer.getUserInfo(roomId), getContext(), req, this, responseListener);
    }
}
