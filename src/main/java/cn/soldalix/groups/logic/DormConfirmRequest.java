/*
 * Wraps DormitoryServer's dormitory-selection endpoints. Each method makes one call on the proxy
 * built in the constructor and enqueues it under a constant id. Only two calls pass cache keys
 * built with buildCacheKey. The school's dormitory list is keyed by school, and a student's pick
 * is keyed by group, publication and student. loadDormInfo and queryDorm hit the same endpoint
 * under the same id and differ only in caching.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBedResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the dormitory pick ("选宿舍") screens through DormitoryServer: the school's
 * dormitories, a publication's buildings, floors' dorms and beds, a student's pick, and saving
 * a pick. Each reply carries the request id its screen switches on.
 */
public class DormConfirmRequest extends ServiceRequestBase {

    /**
     * A listener sees only these ids, so each must stay distinct from the others and from the
     * other request classes that may share a listener.
     */
    public static final int REQUEST_DORMITORY_LIST = 143361;
    public static final int REQUEST_BEDS = 143362;
    public static final int REQUEST_DORMITORY_INFO = 143363;
    public static final int REQUEST_BUILDINGS = 143364;
    public static final int REQUEST_FLOOR_DORMS = 143365;
    public static final int REQUEST_CONFIRM = 143367;
    public static final int REQUEST_STUDENT_DORM = 143368;

    private final DormitoryServer server;

    public DormConfirmRequest(Context context) {
        super(context);
        server = createServer(DormitoryServer.class);
    }

    /** The school's dormitories. */
    public void getDormitoryList(String schoolId, Response.ResponseListener listener) {
        // Keyed by schoolId and the request id as text, so each school's list has its own key.
        enqueueCall(server.getDormitoryList(schoolId), REQUEST_DORMITORY_LIST,
                buildCacheKey(schoolId, String.valueOf(REQUEST_DORMITORY_LIST)), listener);
    }

    /** The beds of one dormitory. */
    public void loadBeds(String dormId, Response.ResponseListener listener) {
        enqueueCall(server.getBeds(dormId), REQUEST_BEDS, null, listener);
    }

    /** The school's dormitory introduction for a publication. */
    public void loadDormitoryInfo(String schoolId, String publishId, Response.ResponseListener listener) {
        enqueueCall(server.getDormitoryInfo(schoolId, publishId), REQUEST_DORMITORY_INFO, null, listener);
    }

    /** The buildings of a publication. */
    public void loadBuildings(String publishId, Response.ResponseListener listener) {
        // The buildings come from getDormitoryFloorInfos. loadFloors then asks for the dorms of
        // one of them, passing that building's id as floorId.
        enqueueCall(server.getDormitoryFloorInfos(publishId), REQUEST_BUILDINGS, null, listener);
    }

    /** The dorms of one building of a publication. */
    public void loadFloors(String publishId, String floorId, Response.ResponseListener listener) {
        enqueueCall(server.getDorms(publishId, floorId), REQUEST_FLOOR_DORMS, null, listener);
    }

    /** A student's pick in a publication. */
    public void loadDormInfo(String publishId, String studentId, Response.ResponseListener listener) {
        enqueueCall(server.getDormitoryUserDetail(publishId, studentId), REQUEST_STUDENT_DORM, null, listener);
    }

    /** A student's pick, cached under the group it was opened from. */
    public void queryDorm(String publishId, String studentId, String groupId, Response.ResponseListener listener) {
        // Unlike loadDormInfo, this call supplies a key built from groupId, the request id,
        // publishId and studentId. Both reply as REQUEST_STUDENT_DORM.
        enqueueCall(server.getDormitoryUserDetail(publishId, studentId), REQUEST_STUDENT_DORM,
                buildCacheKey(groupId, String.valueOf(REQUEST_STUDENT_DORM), publishId, studentId), listener);
    }

    /** Saves the bed picked. */
    public void confirmDorm(DormBedResp bed, Response.ResponseListener listener) {
        // The whole DormBedResp the user picked is sent as the body of the save.
        enqueueCall(server.saveBedInfo(bed), REQUEST_CONFIRM, null, listener);
    }
}
