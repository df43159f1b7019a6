/*
 * Wraps MonitoringServer's timetable calls as queued requests. The server proxy is built once in
 * the constructor through createServer. Each public method passes its call, a request id and the
 * caller's listener to ServiceRequestBase's enqueueCall.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.api.MonitoringServer;
import cn.soldalix.groups.logic.transport.data.MonitoringResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the monitoring opening rules screens through MonitoringServer: a school's opening
 * timetables (request id R.id.mg_request_openmonitorlist) and saving timetables, deleted ones
 * included (86017).
 */
public class MonitoringLogic extends ServiceRequestBase {

    /**
     * Public, unlike the list request's id, which is a resource id, so code outside this class can
     * refer to the save request's id.
     */
    public static final int REQUEST_SAVE_TIMETABLES = 86017;

    private final MonitoringServer server;

    public MonitoringLogic(Context context) {
        super(context);
        // This runs after super(context), since createServer comes from ServiceRequestBase.
        server = createServer(MonitoringServer.class);
    }

    /** The opening timetables of a school. */
    public void requestOpenMonitorList(String schoolId, Response.ResponseListener listener) {
        enqueueCall(server.getTimeTable(schoolId), R.id.mg_request_openmonitorlist, null, listener);
    }

    /** Saves timetables (status "d" deletes one). */
    public void saveTimeTables(MonitoringResp timetables, Response.ResponseListener listener) {
        enqueueCall(server.addTimeTable(timetables), REQUEST_SAVE_TIMETABLES, null, listener);
    }
}
