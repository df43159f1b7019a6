/*
 * Queues place-reservation lookups through httpEngine with fixed request ids: place types, the
 * places of a school, filtered place lists and patrol items. onResponse here is empty, so nothing
 * is cached and callers handle results through the listener they pass. Both patrol methods use id
 * 11523, so a listener that switches on the id treats their replies alike.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PlaceReserveServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 场所预定
 */
public class PlaceReserveManager extends ServiceRequestBase implements Response.ResponseListener{

    private PlaceReserveServer placeReserveServer = createServer(PlaceReserveServer.class);

    public PlaceReserveManager(Context context) {
        super(context);
    }

    @Override
    public void onResponse(Response response) {

    }

    /**
     * Takes no scope arguments, so place types are fetched without any school or user id.
     */
    public void loadPlaceTypes(Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(11521);

        httpEngine.enqueue(placeReserveServer.getPlaceType(), getContext(), request, this, responseListener);

    }

    public void loadVBoxPlaces(String schoolId, Response.ResponseListener responseListener) {
        Request request = new Request();
        // 10760 falls outside the 11521–11523 range used by the other calls here, so a listener
        // keyed on those ids must list it separately.
        request.setRequestId(10760);

        httpEngine.enqueue(placeReserveServer.getVBoxPlaces(schoolId), getContext(), request, this, responseListener);

    }

    public void loadPlaceList(String schoolId, String buildId, String placeId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(11522);

        httpEngine.enqueue(placeReserveServer.getPlaceList(schoolId, buildId, placeId), getContext(), request, this, responseListener);

    }

    public void loadPatrolItems(String schoolId, String placeId, String userId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(11523);

        httpEngine.enqueue(placeReserveServer.getPatrolItems(schoolId, placeId, userId), getContext(), request, this, responseListener);

    }

    /**
     * Loads the patrol items of a place with the results of patrol message msgId, tagged 11523.
     */
    public void getPatrolDetails(String userId, String placeId, String msgId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(11523);

        httpEngine.enqueue(placeReserveServer.getPatrolItems(userId, placeId, msgId), getContext(), request, this, responseListener);
    }
}
