/*
 * Requests a user's group list under request id 6400. When the reply has code 1, it hands the
 * reply to a new GroupManager as if it were that manager's own group-list reply with id 291, then
 * switches the id back.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.OpenVersionServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class GroupListManager extends ServiceRequestBase implements Response.ResponseListener {

    private OpenVersionServer openVersionServer = createServer(OpenVersionServer.class);

    public GroupListManager(Context context) {
        super(context);
    }


    /**
     * userId is stored as the request data, and this manager plus the caller's listener go to
     * httpEngine.enqueue, so onResponse sees the reply tagged 6400.
     */
    public void loadGroupList(String userId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(6400);
        request.setData(userId);
        httpEngine.enqueue(openVersionServer.getGroupList(), getContext(), request, this, responseListener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 6400:
                GroupResp resp = (GroupResp) response.getData();
                // A null reply or any code other than 1 skips the hand-off, but the id is still
                // restored below.
                if (resp != null && resp.getCode() == 1) {
                    // 临时换成群列表请求的Id交给GroupManager处理
                    request.setRequestId(291);
                    new GroupManager(this.getContext()).onResponse(response);
                }

                // Runs whether or not the hand-off happened, so anything reading this Request
                // after onResponse sees 6400 rather than 291.
                request.setRequestId(requestId);
                break;

        }
    }

}
