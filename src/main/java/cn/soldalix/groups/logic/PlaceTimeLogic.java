/*
 * Wraps two PlaceReserveServer calls as queued requests. The server proxy is built once in the
 * constructor through createServer, and load and update each pass their call, a fixed request id
 * and the caller's listener to ServiceRequestBase's enqueueCall.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PlaceReserveServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.Map;

/**
 * The place reservation time picker's requests: a day's time slots (10765) and the period the
 * chosen slots make (10766), both answered by a PlaceReserveResp.
 */
public class PlaceTimeLogic extends ServiceRequestBase {

    private final PlaceReserveServer server;

    public PlaceTimeLogic(Context context) {
        super(context);
        server = createServer(PlaceReserveServer.class);
    }

    /** The time slots for the query (group, type, date). */
    public void load(Map<String, String> params, Response.ResponseListener listener) {
        // The params map goes straight into the server call; this class adds no keys to it.
        enqueueCall(server.getPlaceTimes(params), 10765, null, listener);
    }

    /** The period and free places of the chosen slots (params carry timeIds). */
    public void update(Map<String, String> params, Response.ResponseListener listener) {
        enqueueCall(server.getPeriodPlaces(params), 10766, null, listener);
    }
}
