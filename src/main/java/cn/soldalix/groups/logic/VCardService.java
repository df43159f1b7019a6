/*
 * Wraps VCardServer to submit a punch evaluation by id, returning the MessageBundle that
 * httpEngine.execute produces for that call.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VCardServer;
import cn.soldalix.groups.logic.transport.data.MessageBundle;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class VCardService extends ServiceRequestBase implements Response.ResponseListener {

    private VCardServer vCardServer;

    public VCardService(Context context) {
        super(context);
        // The server proxy is created once in the constructor and reused by every request.
        vCardServer = createServer(VCardServer.class);
    }

    public MessageBundle evaluatePunch(String id, String jsonString, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(5889);
        request.setData(jsonString);
        // The result is whatever execute yields for the punchVcardEvaluate call on this id.
        return httpEngine.execute(vCardServer.punchVcardEvaluate(id));
    }

    @Override
    public void onResponse(Response response) {

    }
}
