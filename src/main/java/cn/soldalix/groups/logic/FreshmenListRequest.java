/*
 * Wraps FreshmenServer's notice endpoints. It covers the school's list, a publication's list with
 * the user's read state, and marking one notice read. Each call is enqueued under its constant id
 * with null as the cache key. submitRead only sends the read mark and loads nothing, so an updated
 * list needs another requestFreshmenList call.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FreshmenServer;
import cn.soldalix.groups.logic.transport.data.vc.freshmen.FreshmenReadBody;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the freshmen notice ("新生须知") screens through FreshmenServer: the school's
 * notices, a user's notices in a publication and marking one read. Each reply carries the
 * request id its screen checks.
 */
public class FreshmenListRequest extends ServiceRequestBase {

    /**
     * The three ids are distinct so that one listener can serve all three calls.
     */
    public static final int REQUEST_NOTICE_LIST = 155649;
    public static final int REQUEST_USER_NOTICES = 155650;
    public static final int REQUEST_READ = 155651;

    private final FreshmenServer server;

    public FreshmenListRequest(Context context) {
        super(context);
        server = createServer(FreshmenServer.class);
    }

    /** The school's freshmen notices. */
    public void getFreshmenList(String schoolId, Response.ResponseListener listener) {
        enqueueCall(server.getFreshmenNoticeList(schoolId), REQUEST_NOTICE_LIST, null, listener);
    }

    /** The notices of a publication with the user's read state. */
    public void requestFreshmenList(String publishId, String userId, Response.ResponseListener listener) {
        enqueueCall(server.getFreshmenNoticeListByUser(publishId, userId), REQUEST_USER_NOTICES, null, listener);
    }

    /** Marks a notice read by the user. */
    public void submitRead(FreshmenReadBody.FreshmenReadItem item, Response.ResponseListener listener) {
        enqueueCall(server.readFreshmenNotice(item), REQUEST_READ, null, listener);
    }
}
