/*
 * Declares meeting-room endpoints: a school's rooms for a start and end time, and the reservation
 * list of a message.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.RoomListResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MettingServer {

    /**
     * startTime and endTime are plain strings whose format the caller sets; a null value leaves
     * that parameter out.
     */
    @GET("/business/meeting/rooms/{schoolId}.json")
    Call<RoomListResp> getMeetingRoomList(@Path("schoolId") String schoolId,
                                          @Query("startTime") String startTime,
                                          @Query("endTime") String endTime);


    @GET("/rest/meeting/listRoomReserve/{msgId}.json")
    Call<RoomListResp> getMeetingUserList(@Path("msgId") String msgId);

}
