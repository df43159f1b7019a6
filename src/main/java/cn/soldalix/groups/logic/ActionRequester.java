/*
 * Wraps the report endpoints of ActionServer. Each public method builds a call from its arguments
 * and passes it to enqueueCall with a fixed request id, so one listener can tell the replies
 * apart. Only the time-list request supplies a cache key; the other three pass null.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ActionServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.Map;

/**
 * Report requests of the app screens, by message type (action code): the report table (10496),
 * its time periods (10512), an app's report tabs for a group (10511) and a user's report records
 * (10514).
 */
public class ActionRequester extends ServiceRequestBase {

    /**
     * Created once from ActionServer.class in the constructor and reused by every request of this
     * instance.
     */
    private final ActionServer server;

    public ActionRequester(Context context) {
        super(context);
        server = createServer(ActionServer.class);
    }

    /** The report table of a message type in a group (request 10496). */
    public void getReportList(String userId, String groupNumber, String messageType, Map<String, String> params,
                              Response.ResponseListener listener) {
        enqueueCall(server.getReportList(messageType, groupNumber, params), 10496, null, listener);
    }

    /** The periods a report can be read for (request 10512), cached by user, type and group. */
    public void getTimeList(String userId, String messageType, String groupNumber, Map<String, String> params,
                            Response.ResponseListener listener) {
        // The key is built from user, type, group and the request id, so periods cached for one
        // group or user are kept apart from another's; user "7", type "3" and group "12" give a
        // key from "7", "3", "12" and "10512".
        enqueueCall(server.getTimeList(messageType, groupNumber, params), 10512,
                buildCacheKey(userId, messageType, groupNumber, String.valueOf(10512)), listener);
    }

    /** The report tabs of an app in a group (request 10511). */
    public void request(String userId, String type, String groupNumber, Map<String, String> params,
                        Response.ResponseListener listener) {
        // Two overloads are named request: the one with a group number asks for that group's tabs
        // (10511), and the one without asks for the user's records (10514).
        enqueueCall(server.getReportTabs(type, groupNumber, params), 10511, null, listener);
    }

    /** The report records of an app for the user (request 10514). */
    public void request(String userId, String type, Map<String, String> params, Response.ResponseListener listener) {
        enqueueCall(server.getUserReportTabs(type, params), 10514, null, listener);
    }
}
