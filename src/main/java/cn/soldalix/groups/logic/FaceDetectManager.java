/*
 * Sends face-recognition requests through faceDetectServer. modifyFace2 and listUserFaces2 build a
 * Request with ids 15362 and 15361, enqueue it through the private three-argument enqueueCall, and
 * return the same Call that was enqueued. searchUserByFace instead uses the inherited
 * four-argument enqueueCall with id 15363 and a null cache key, and returns nothing.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FaceDetectServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.FaceResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/*
    人脸识别 数据请求
 */
public class FaceDetectManager extends ServiceRequestBase {

    private FaceDetectServer faceDetectServer;

    public FaceDetectManager(Context context) {
        super(context);
        faceDetectServer = createServer(FaceDetectServer.class);
    }

    /**
     * Passes this manager as the internal listener alongside the caller's listener, with the
     * context taken at call time.
     */
    private void enqueueCall(Call<? extends BaseResp> call, Request r, Response.ResponseListener listener) {
        Context context = getContext();
        httpEngine.enqueue(call, context, r, this, listener);
    }

    public FaceDetectServer getFaceDetectServer() {
        return faceDetectServer;
    }

    public Call<FaceResp> modifyFace2(FaceResp faceResp, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(15362);
        // The FaceResp is attached as request data, so listeners can read back what was sent.
        r.setData(faceResp);
        Call<FaceResp> call = getFaceDetectServer().modifyFace(faceResp);
        enqueueCall(call, r, listener);
        return call;
    }

    public Call<FaceResp> listUserFaces2(Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(15361);
        Call<FaceResp> call = getFaceDetectServer().listUserFaces();
        enqueueCall(call, r, listener);
        return call;
    }

    public void searchUserByFace(FaceResp faceResp, Response.ResponseListener listener) {
        Call<? extends BaseResp> call = faceDetectServer.searchUserByFaceData(faceResp);
        // This overload takes the request id directly and gets a null cache key, so no Request
        // data is attached.
        enqueueCall(call, 15363, null, listener);
    }
}
