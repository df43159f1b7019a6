/*
 * Queues two meeting lookups through the shared httpEngine: user lists tagged 4097 and room lists
 * tagged 4096. Neither request carries data, and onResponse here does nothing, so nothing is
 * cached and callers handle results through the listener they pass.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.MettingServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class MeetingManager extends ServiceRequestBase implements Response.ResponseListener{

    private MettingServer meetingServer = createServer(MettingServer.class);

    public MeetingManager(Context mContext) {
        super(mContext);
    }

    /**
     * Left empty, so neither 4096 nor 4097 gets any post-processing in this manager.
     */
    @Override
    public void onResponse(Response response) {

    }

    public void loadMeetingUsers(String type, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(4097);

        httpEngine.enqueue(meetingServer.getMeetingUserList(type), getContext(), request, this, responseListener);

    }


    public void loadMeetingRooms(String schoolId, String userId, String campusId, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(4096);

        httpEngine.enqueue(meetingServer.getMeetingRoomList(schoolId, userId, campusId), getContext(), request, this, responseListener);

    }
}
