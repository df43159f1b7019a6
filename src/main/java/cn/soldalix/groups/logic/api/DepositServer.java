/*
 * Declares Retrofit endpoints for storage allotment: returning a room, confirming that return, and
 * a help-open request. Each posts an AllotRequest and receives one back.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AllotRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DepositServer {

    @POST("/business/storage/allot/back")
    Call<AllotRequest> backRoom(@Body AllotRequest request);

    @POST("/business/storage/allot/back/confirm")
    Call<AllotRequest> confirmBackRoom(@Body AllotRequest request);

    @POST("/business/storage/user/helpopen")
    Call<AllotRequest> helpOpen(@Body AllotRequest request);
}
