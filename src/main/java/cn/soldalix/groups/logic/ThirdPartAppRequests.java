/*
 * Sends third-party app requests for details, subscription, push and settings, each built on
 * ThirdPartAppServer and enqueued with a request id and a cache key or other value.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ThirdPartAppServer;
import cn.soldalix.groups.logic.transport.data.CoursePushSettings;
import cn.soldalix.groups.logic.transport.data.UseRecordRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class ThirdPartAppRequests extends ServiceRequestBase {
    private ThirdPartAppServer thirdPartAppServer;

    public ThirdPartAppRequests(Context context) {
        super(context);
        thirdPartAppServer = createServer(ThirdPartAppServer.class);
    }

    /**
     * The cache key covers the user, favor_id and request id, so each app detail has its own
     * cache entry per user. No check is made for a null user.
     */
    public void getAppDetail(String favor_id, Response.ResponseListener l) {
        final String userId = UserInfo.getInstance().getUserId();
        final String key = String.valueOf(16129);
        enqueueCall(thirdPartAppServer.getAppDetail(favor_id), 16129, buildCacheKey(userId, favor_id, key), l);
    }

    /**
     * Passes the request object itself in the position where the other methods give a cache key or
     * null.
     */
    public void subscribeApp(UseRecordRequest resource_id, Response.ResponseListener l) {
        enqueueCall(thirdPartAppServer.subscribe(resource_id), 16130, resource_id, l);
    }

    /**
     * A push has no cache key.
     */
    public void pushApp(CoursePushSettings coursePushSettings, Response.ResponseListener l) {
        enqueueCall(thirdPartAppServer.push(coursePushSettings), 16132, null, l);
    }

    /**
     * Uses the caller's userId rather than UserInfo. The key parts are ordered user, group number,
     * favorId, id, so the same user and app in different groups get separate entries.
     */
    public void getAppSettings(String userId, String groupNumber, String favorId, Response.ResponseListener l) {
        String key = String.valueOf(16131);
        enqueueCall(thirdPartAppServer.getAppSettingS(groupNumber, favorId), 16131, buildCacheKey(userId, groupNumber, favorId, key), l);
    }
}
