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
