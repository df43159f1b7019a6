/*
 * Sends three deposit actions through depositServer. Each sends the given AllotRequest as the body
 * and tags its Request with its own id (12288, 12289 or 12290), so the caller's listener can tell
 * the replies apart. No Request carries data, and onResponse is empty, so no reply is cached or
 * stored here; results reach only the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DepositServer;
import cn.soldalix.groups.logic.transport.data.AllotRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

public class DepositManager extends ServiceRequestBase implements Response.ResponseListener {
    private DepositServer depositServer;
    public DepositManager(Context context) {
        super(context);
        depositServer = createServer(DepositServer.class);
    }

    public void openHelp(AllotRequest request, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(12288);
        // The Request has no data attached, so listeners cannot read the AllotRequest back from
        // the response's request info.
        Call<? extends BaseResp> call = depositServer.helpOpen(request);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }


    public void backRoom(AllotRequest request, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(12289);
        Call<? extends BaseResp> call = depositServer.backRoom(request);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }


    public void confirmBackRoom(AllotRequest request, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(12290);
        Call<? extends BaseResp> call = depositServer.confirmBackRoom(request);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    /**
     * Does nothing, so replies to all three ids are left entirely to the caller's listener.
     */
    @Override
    public void onResponse(Response response) {

    }
}
