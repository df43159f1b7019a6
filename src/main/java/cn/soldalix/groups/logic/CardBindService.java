/*
 * Two unrelated device requests, each building its Retrofit service at call time instead of
 * keeping one. A card change goes through HardwareService's unbindBand, and the rope-skipping
 * history goes through the nested RopeServer interface. Both are enqueued with a null cache key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.HardwareService;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.RopeHistoryResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Requests about a user's cards and devices: changing a card (e.g. status "d" unbinds it,
 * request 12033) and the rope-skipping history of a user (request 12041).
 */
public class CardBindService extends ServiceRequestBase {

    /** The back-end path of the rope-skipping history. */
    interface RopeServer {
        /**
         * Package-private; this class reaches it through createServer, and all three values go out
         * as query parameters.
         */
        @GET("/business/sport/rope/history")
        Call<RopeHistoryResponse> getRopeSkippingHistories(@Query("reportType") String reportType,
                                                           @Query("userId") String userId,
                                                           @Query("endDate") String endDate);
    }

    public CardBindService(Context context) {
        super(context);
    }

    /** Sends the changed card of request.card (request 12033, answered by a BandRequest). */
    public void updateCard(BandRequest request, Response.ResponseListener rl) {
        // Every card change goes through unbindBand; what changes depends on the status set in
        // request.card.
        enqueueCall(createServer(HardwareService.class).unbindBand(request), 12033, null, rl);
    }

    /** The rope-skipping sessions of a user up to a day (request 12041). */
    public void getRopeSkippingHistories(String reportType, String userId, String endDate, Response.ResponseListener rl) {
        enqueueCall(createServer(RopeServer.class).getRopeSkippingHistories(reportType, userId, endDate), 12041, null, rl);
    }
}
