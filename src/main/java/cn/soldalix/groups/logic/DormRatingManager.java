/*
 * Wraps the dorm-rating endpoints. Each method tags a Request with a distinct id from 69633 to
 * 69637, builds the Retrofit call from dormRatingServer, and enqueues it on httpEngine with this
 * manager and the caller's listener. No Request carries data, and nothing is cached or stored
 * here, so callers tell replies apart only by request id. The calls do not depend on one another
 * and can be made in any order.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DormRatingServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

public class DormRatingManager extends ServiceRequestBase {
    private final DormRatingServer dormRatingServer;

    public DormRatingManager(Context ctx) {
        super(ctx);
        dormRatingServer = createServer(DormRatingServer.class);
    }

    /**
     * Sends the whole DormRatingData as the body; the reply is typed only as BaseResp, unlike the
     * queries below, which return DormRatingData.
     */
    public void saveRating(DormRatingData dormRatingData, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(69637);
        Call<? extends BaseResp> call = dormRatingServer.saveRating(dormRatingData);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    public void getRatingItems(String regionId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(69633);
        Call<DormRatingData> call = dormRatingServer.getRatingItems(regionId);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    public void getPlacesFromItem(String regionId, Long itemId, String ignored, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(69635);
        // Only regionId and itemId are sent to the server.
        Call<DormRatingData> call = dormRatingServer.getPlacesFromItem(regionId, itemId);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    public void getRatingPlaces(String regionId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(69634);
        Call<DormRatingData> call = dormRatingServer.getRatingPlaces(regionId);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }

    public void getItemsFromPlace(String placeId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(69636);
        // The only query keyed by a place id rather than a region id.
        Call<DormRatingData> call = dormRatingServer.getItemsFromPlace(placeId);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }
}
