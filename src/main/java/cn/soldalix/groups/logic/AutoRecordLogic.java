/*
 * Each method maps one recording-screen action onto an AutoRecordServer call and enqueues it with
 * a REQUEST_* id and a null cache key. Browsing takes two steps: getAutoRecordList fetches the
 * days that have recordings for a place, then getAutoRecordChildren fetches one of those days by
 * its group key. Settings are read with querySettingList and written back whole as an
 * AutoRecordResp with submitSetting.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AutoRecordServer;
import cn.soldalix.groups.logic.transport.data.AutoRecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the automatic recording ("自动录播") and online classroom tour screens through
 * AutoRecordServer: a school's recording settings and saving them, the recorded groups of a
 * message, the days with recordings of a place and the recordings of one day, and asking a
 * classroom box to push its stream. Each reply carries the request id its screen switches on.
 */
public class AutoRecordLogic extends ServiceRequestBase {

    /**
     * Reply tags the screens switch on; no reply from this class carries 77827.
     */
    public static final int REQUEST_SETTINGS = 77825;
    public static final int REQUEST_SUBMIT_SETTING = 77826;
    public static final int REQUEST_DAYS = 77828;
    public static final int REQUEST_DAY_RECORDS = 77829;
    public static final int REQUEST_PUSH_STREAM = 77830;
    public static final int REQUEST_GROUP_RECORDS = 77831;

    /**
     * Created once in the constructor and shared by every request of this instance.
     */
    private final AutoRecordServer server;

    public AutoRecordLogic(Context context) {
        super(context);
        server = createServer(AutoRecordServer.class);
    }

    /** The school's recording settings of an app. */
    public void querySettingList(String schoolId, String appType, Response.ResponseListener listener) {
        enqueueCall(server.getAutoRecordSettings(schoolId, appType), REQUEST_SETTINGS, null, listener);
    }

    /** Saves recording settings. */
    public void submitSetting(AutoRecordResp settings, Response.ResponseListener listener) {
        enqueueCall(server.settingAutoRecord(settings), REQUEST_SUBMIT_SETTING, null, listener);
    }

    /** The groups recorded for a message. */
    public void queryGroupRecords(String msgId, Response.ResponseListener listener) {
        // Answered under REQUEST_GROUP_RECORDS with the message id as the only argument.
        enqueueCall(server.getAutorecordGroups(msgId), REQUEST_GROUP_RECORDS, null, listener);
    }

    /** The days with recordings of a place (and category); null filters are left out. */
    public void getAutoRecordList(String schoolId, String appType, String placeId, String categoryId,
                                  Response.ResponseListener listener) {
        enqueueCall(server.getOnLineAutoRecordTimeTable(schoolId, appType, placeId, categoryId), REQUEST_DAYS, null, listener);
    }

    /**
     * The recordings of one day: the day is named by its group key; the day's start and end
     * times are not part of this query.
     */
    public void getAutoRecordChildren(String schoolId, String appType, String startTime, String endTime, String dayKey,
                                      Response.ResponseListener listener) {
        // Place and category go out as null, so only school, app type and dayKey pick the day's
        // records.
        enqueueCall(server.getOnLineAutoRecordTimeTableByDate(schoolId, appType, null, null, dayKey), REQUEST_DAY_RECORDS,
                null, listener);
    }

    /** Asks the classroom box of a recording to push its stream. */
    public void requestPushStream(AutoRecordResp.PushStreamBody body, Response.ResponseListener listener) {
        // The body is passed through as given; the reply comes back tagged REQUEST_PUSH_STREAM.
        enqueueCall(server.pushStreamVBox(body), REQUEST_PUSH_STREAM, null, listener);
    }
}
