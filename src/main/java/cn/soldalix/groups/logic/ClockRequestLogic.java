package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import retrofit2.Call;

/**
 * The group manager as the home screens name it: the group-list sync (request id 259) and the
 * in-process broadcasts of group changes, all done by GroupManager.
 */
public class ClockRequestLogic extends GroupManager {

    public ClockRequestLogic(Context context) {
        super(context);
    }

    public static ClockRequestLogic getInstance(Context context) {
        return new ClockRequestLogic(context.getApplicationContext());
    }

    /** Pulls the user's group list; a null ts continues from the last pull. */
    public Call<GroupResp> request(String userId, Long ts, Response.ResponseListener rl) {
        return getGroupList(userId, ts, rl);
    }

    /** Loads the apps of the home screen (request 368, answered by a GroupResp). */
    public void requestHomeApps(String userId, Response.ResponseListener rl) {
        enqueueCall(createServer(cn.soldalix.groups.logic.api.HomeServer.class).getHomeApps(userId), 368,
                new String[]{userId, String.valueOf(368)}, rl);
    }

    /** Loads the groups the user clocks in for (request 371, answered by a GroupResp). */
    public void requestAttendanceGroups(Response.ResponseListener rl) {
        enqueueCall(createServer(cn.soldalix.groups.logic.api.AttendanceServer.class).getAttendanceGroups(), 371,
                null, rl);
    }

    /** Loads the group tree of a school (request 374, answered by a GroupResp). */
    public void requestSchoolTree(String schoolId, Response.ResponseListener rl) {
        enqueueCall(createServer(cn.soldalix.groups.logic.api.GroupServer.class).getTreeGroup(schoolId, null), 374,
                schoolId, rl);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver3(context, receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver3(context, receiver);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        sendBroadcast2(context, intent);
    }
}
