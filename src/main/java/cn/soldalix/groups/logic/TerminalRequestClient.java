package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Binds a smart terminal of a kind ("vstation" ...) to a place of a school by its serial number
 * (request 17172) and unbinds it again (request 17173).
 */
public class TerminalRequestClient extends ServiceRequestBase {

    /** The terminal paths, by kind, as the other terminals' ("/terminal/vpos/bind") are. */
    interface TerminalBindServer {
        @POST("/terminal/{type}/bind")
        Call<TerminalResp> bind(@Path("type") String type, @Body TerminalResp terminal);

        @POST("/terminal/{type}/unbind")
        Call<TerminalResp> unbind(@Path("type") String type, @Body TerminalResp terminal);
    }

    public TerminalRequestClient(Context context) {
        super(context);
    }

    public void addTerminal(TerminalResp param, String type, Response.ResponseListener rl) {
        enqueueCall(createServer(TerminalBindServer.class).bind(type, param), 17172, null, rl);
    }

    public void unbindTerminal(TerminalResp param, String type, Response.ResponseListener rl) {
        enqueueCall(createServer(TerminalBindServer.class).unbind(type, param), 17173, null, rl);
    }
}
