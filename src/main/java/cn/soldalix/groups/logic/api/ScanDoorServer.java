/*
 * The check and the open take the same groupId, terminalType, clientId and signTime, so the values
 * from one scan can serve both calls.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.DoorStatusData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * A scanned terminal's door: may the user open it, and open it.
 */
public interface ScanDoorServer {

    /**
     * manager is a primitive boolean and is always sent, as true or false; the String values are
     * dropped when they are null.
     */
    @GET("/business/terminal/door/check")
    Call<DoorStatusData> checkOpenDoor(@Query("groupId") String groupId, @Query("terminalType") String terminalType,
                                       @Query("userId") String userId, @Query("clientId") String clientId,
                                       @Query("signTime") String signTime, @Query("manager") boolean manager);

    /**
     * A POST with no body: every value rides in the query string, and no userId is sent.
     */
    @POST("/business/terminal/door/open")
    Call<CommonResp> openDoor(@Query("groupId") String groupId, @Query("terminalType") String terminalType,
                              @Query("clientId") String clientId, @Query("signTime") String signTime);
}
