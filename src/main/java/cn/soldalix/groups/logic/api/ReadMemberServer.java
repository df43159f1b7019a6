/*
 * Declares Retrofit GETs that list members recorded against a message. Each takes the message id
 * in the path and sends a long ts as a query parameter.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ReadMemberResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReadMemberServer {
	@GET("/rest/person/query/{group_number}/{msgId}.json")
	Call<ReadMemberResp> getEnroolMembersByMsgId(@Path("group_number") String groupId, @Path("msgId") String msgId, @Query("ts") long ts);

    @GET("/base/readed/query/{msgId}.json")
    Call<ReadMemberResp> getNewReadMembersByMsgId(@Path("msgId") String msgId, @Query("ts") long ts);

    /**
     * The fixed readed=4 query written into the path is sent along with the ts parameter, which
     * Retrofit appends after it.
     */
    @GET("/base/readed/query/{msgId}?readed=4")
    Call<ReadMemberResp> getNoticeBoardReadMembers(@Path("msgId") String groupId, @Query("ts") long ts);

    @GET("/rest/questionnaire/joined/{msgId}.json")
    Call<ReadMemberResp> getQuestionJoinMembersByMsgId(@Path("msgId") String msgId, @Query("ts") long ts);

    @GET("/rest/readed/query/{msgId}.json")
    Call<ReadMemberResp> getReadMembersByMsgId(@Path("msgId") String msgId, @Query("ts") long ts);

}
