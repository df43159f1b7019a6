/*
 * Asks VVRServer for the file id of a panorama moment, tagging the request 14848 and handing both
 * this manager and the caller's listener to httpEngine.enqueue.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VVRServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class PanoramaManager extends ServiceRequestBase implements Response.ResponseListener {


    private VVRServer vvrServer;

    public PanoramaManager(Context context) {
        super(context);
        vvrServer = createServer(VVRServer.class);
    }


    /**
     * 获取全景图fileId
     *
     * @param momentId         全景令牌
     * @param responseListener 回调接口
     */
    public void fetchPanoramaMomentFileId(final String momentId, Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(14848);
        httpEngine.enqueue(vvrServer.getPanoramaMomentFileId(momentId), getContext(), reqApi, this, responseListener);
    }

    /**
     * Has an empty body, so this manager stores nothing from the reply.
     */
    @Override
    public void onResponse(Response response) {

    }
}
