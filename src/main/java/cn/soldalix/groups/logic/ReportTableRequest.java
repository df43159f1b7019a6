package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.TrafficServer;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficConfirmBody;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the arrival traffic report ("报到交通") screens through TrafficServer: the school's
 * stations, a station's buses and the means of transport, a student's traffic report and its
 * confirmation, and the report tables (by message, by group, by station and day). Each reply
 * carries the request id its screen switches on.
 */
public class ReportTableRequest extends ServiceRequestBase {

    public static final int REQUEST_STATIONS = 159744;
    public static final int REQUEST_BUSES = 159745;
    public static final int REQUEST_TOOLS = 159746;
    public static final int REQUEST_TRAFFIC_DETAIL = 159747;
    public static final int REQUEST_CONFIRM = 159748;
    public static final int REQUEST_REPORT = 159749;

    private final TrafficServer server;

    public ReportTableRequest(Context context) {
        super(context);
        server = createServer(TrafficServer.class);
    }

    /** The school's stations. */
    public void queryStations(String schoolId, Response.ResponseListener listener) {
        enqueueCall(server.getStationList(schoolId), REQUEST_STATIONS, null, listener);
    }

    /** The buses (shifts) stopping at a station. */
    public void loadDockingShifts(String stationId, Response.ResponseListener listener) {
        enqueueCall(server.getBusNumberList(stationId), REQUEST_BUSES, null, listener);
    }

    /** The means of transport a student may report. */
    public void loadTrafficTools(Response.ResponseListener listener) {
        enqueueCall(server.getTrafficToolList(), REQUEST_TOOLS, null, listener);
    }

    /** The traffic report of a personal message. */
    public void loadTrafficDetail(String msgId, Response.ResponseListener listener) {
        enqueueCall(server.getTrafficDetail(msgId), REQUEST_TRAFFIC_DETAIL, null, listener);
    }

    /** A student's traffic report in a published message, as a teacher or parent reads it. */
    public void loadTeacherTrafficDetail(String msgId, String userId, Response.ResponseListener listener) {
        enqueueCall(server.getTrafficDetail(msgId, userId), REQUEST_TRAFFIC_DETAIL, null, listener);
    }

    /** Confirms (verifies) a traffic report. */
    public void confirmTraffic(TrafficConfirmBody body, Response.ResponseListener listener) {
        enqueueCall(server.trafficConfirm(body), REQUEST_CONFIRM, null, listener);
    }

    /** The report table of a published message. */
    public void queryReportByMessageId(String msgId, Response.ResponseListener listener) {
        enqueueCall(server.getTrafficReportDetail(msgId), REQUEST_REPORT, null, listener);
    }

    /** The report table of one group for a published message. */
    public void queryGroupReport(String groupId, String msgId, Response.ResponseListener listener) {
        enqueueCall(server.getTrafficItemReportDetail(groupId, msgId), REQUEST_REPORT, null, listener);
    }

    /** The buses' report of a station on a day. */
    public void queryStationReport(String day, String schoolId, String stationId, Response.ResponseListener listener) {
        enqueueCall(server.getTrafficReportBusitemDetail(day, schoolId, stationId), REQUEST_REPORT, null, listener);
    }
}
