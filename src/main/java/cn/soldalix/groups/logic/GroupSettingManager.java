/*
 * Declares the group settings endpoint inline and reads one group's settings with it. The call is
 * enqueued under the literal id 8458 with null as the cache key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.GroupSettingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Reads a group's settings (request 8458, a GroupSettingResp).
 */
public class GroupSettingManager extends ServiceRequestBase {

    /** The group settings path. */
    public interface GroupSettingServer {
        /**
         * Retrofit encodes groupId into the single path segment.
         */
        @GET("/base/group/setting/{groupId}")
        Call<GroupSettingResp> getGroupSetting(@Path("groupId") String groupId);
    }

    private final GroupSettingServer server;

    public GroupSettingManager(Context context) {
        super(context);
        server = createServer(GroupSettingServer.class);
    }

    public void requestGroupSetting(String groupId, Response.ResponseListener listener) {
        enqueueCall(server.getGroupSetting(groupId), 8458, null, listener);
    }
}
