/*
 * Declares place endpoints: places of a type on a date, place categories, broadcast places of a
 * school, inspection items of a place, and booking time slots and periods. The slot and period
 * calls take caller-built query maps, and Retrofit rejects null keys or values in them.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp2;
import cn.soldalix.groups.logic.transport.data.DetailsResponse;
import cn.soldalix.groups.logic.transport.data.PlaceListResp;
import cn.soldalix.groups.logic.transport.data.PlaceListResp2;
import cn.soldalix.groups.logic.transport.data.PlaceReserveResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface PlaceReserveServer {

    /**
     * Each of type, date and groupId is optional at the HTTP level, since a null value leaves that
     * parameter out.
     */
    @GET("/business/placesubscribe/placeList.json")
    Call<PlaceListResp> getPlaceList(@Query("type") String type,
                                     @Query("date") String date,
                                     @Query("groupId") String groupId);


    /**
     * The category type is fixed in the URL, so the call takes no arguments.
     */
    @GET("/base/category/queryByType.json?type=153")
    Call<CategoryResp2> getPlaceType();

    @GET("/business/broadcast/list/places/{schoolId}")
    Call<PlaceListResp2> getVBoxPlaces(@Path("schoolId") String schoolId);

    /**
     * userId and placeId fill path segments, and msgId goes to the query string.
     */
    @GET("/business/inspection/list/result/{userId}/{placeId}")
    Call<DetailsResponse> getPatrolItems(@Path("userId") String userId, @Path("placeId") String placeId, @Query("msgId") String msgId);

    /** The time slots of a place type on a day, with their free places. */
    @GET("/business/placesubscribe/timeList.json")
    Call<PlaceReserveResp> getPlaceTimes(@QueryMap Map<String, String> params);

    /** The period made of the chosen slots (timeIds) and its free places. */
    @GET("/business/placesubscribe/periodPlaces.json")
    Call<PlaceReserveResp> getPeriodPlaces(@QueryMap Map<String, String> params);
}
