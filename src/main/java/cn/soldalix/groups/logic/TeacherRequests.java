/*
 * Builds and enqueues the teacher-related server calls. Each public method wraps a TeacherServer
 * call in a Request tagged with a numeric id and passes both, with the caller's listener, to the
 * shared HTTP engine through enqueueCall. That method also hands this instance to the engine, and
 * its onResponse stores successful replies for four ids in the local cache. Those four requests
 * first go through fillRequestData, which attaches a RequestData holding a key and the id;
 * onResponse reads it back to build the cache name with joinKey.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.soldalix.groups.logic.api.TeacherServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.LeaveRuleData;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.data.TeacherLeaveResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import java.util.Map;

import retrofit2.Call;

public class TeacherRequests extends ServiceRequestBase implements Response.ResponseListener {
    private TeacherServer teacherServer;

    public TeacherRequests(Context context) {
        super(context);
        teacherServer = createServer(TeacherServer.class);
    }

    /**
     * Returns the Retrofit Call so the caller can cancel it. The RequestData holds groupId and
     * 11010, which onResponse turns into the cache name groupId_11010, for example "g7_11010".
     */
    public Call<StaffProfile> fetchTeacherBaseInfo(String groupId, Response.ResponseListener l) {
        Request r = new Request();
        fillRequestData(r, groupId, 11010);
        r.setRequestId(11010);
        Call<StaffProfile> call = teacherServer.getTeacherBaseInfo(groupId);
        enqueueCall(call, r, l);
        return call;
    }

    /**
     * Same flow as fetchTeacherBaseInfo under id 11009, so a successful reply is cached as
     * groupId_11009.
     */
    public Call<StaffProfile> fetchEvaluationItems(String groupId, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(11009);
        fillRequestData(r, groupId, 11009);
        Call<StaffProfile> call = teacherServer.getEvaluactionItems(groupId);
        enqueueCall(call, r, l);
        return call;
    }

    /**
     * Attaches the inputs onResponse needs for caching. The key goes to the cache as is and is
     * also the prefix of the cache name. Each caller passes its own request id as count, so the
     * name ends with that id.
     */
    public void fillRequestData(Request request, String key, Integer count) {
        RequestData data = new RequestData();
        data.setCount(count);
        data.setKey(key);
        request.setData(data);
    }

    /**
     * No RequestData is attached and 11017 is not in the onResponse switch, so nothing is cached.
     * The same holds for every method here that skips fillRequestData.
     */
    public void updateResume(StaffProfile p, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(11017);
        enqueueCall(teacherServer.updateResume(p), r, l);
    }

    public void modifyTeacherInfo(StaffProfile p, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(11012);
        enqueueCall(teacherServer.modify(p), r, l);
    }

    /**
     * A successful reply is cached under userId as userId_11018, for example "u42_11018".
     */
    public void loadResumeDetail(String userId, Response.ResponseListener l) {
        Request r = new Request();
        fillRequestData(r, userId, 11018);
        r.setRequestId(11018);
        enqueueCall(teacherServer.getResumefDetail(userId), r, l);
    }

    /**
     * The server call takes userId before key, the reverse of this method's parameter order.
     */
    public void loadHistoryDetail(String key, String userId, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(11014);
        enqueueCall(teacherServer.getHistoryDetail(userId, key), r, l);
    }

    /**
     * groupId and userId also reach the server in swapped order: userId first.
     */
    public void loadTargetByUserId(String groupId, String userId, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(11015);
        enqueueCall(teacherServer.getTargeByUserId(userId, groupId), r, l);
    }

    public void loadTeacherDuty(String groupId, Long studentMid, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(11013);
        enqueueCall(teacherServer.getTeacherDuty(groupId, studentMid), r, l);
    }

    public void loadAppraisalTeacher(String userId, String teacherId, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(11011);
        enqueueCall(teacherServer.getAppraisalTeacher(userId, teacherId), r, l);
    }

    @NonNull
    public static String teacherFileKey(Integer key) {
        return joinKey("teacher_file", String.valueOf(key));
    }

    /**
     * The cache data uses groupId, but the server call sends only studentId. onResponse names this
     * entry teacher_file_9732 whatever the group is, and passes groupId as the raw key.
     */
    public void loadLeaveApproveList(String groupId, String studentId, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(9732);
        fillRequestData(r, groupId, 9732);
        enqueueCall(teacherServer.getTeacherLeaveApproveList(studentId), r, l);
    }

    public void addLeaveApprovePersons(@NonNull TeacherLeaveResp teacherLeaveResp, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(9733);
        enqueueCall(teacherServer.addTeacherLeaveApprovePersonList(teacherLeaveResp), r, l);
    }

    public void loadLeaveApproveRules(String groupId, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(9741);
        enqueueCall(teacherServer.getTeacherLeaveApproveRules(groupId), r, l);
    }

    public void deleteLeaveApproveRule(LeaveRuleData leaveRuleData, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(9742);
        enqueueCall(teacherServer.delTeacherLeaveApproveRule(leaveRuleData), r, l);
    }

    /**
     * The flag picks the process table when true and the grade table when false. Both use id
     * 10496, so the listener cannot tell them apart by id.
     */
    public void loadTeachingTableDetail(Map<String, String> map, Response.ResponseListener l, boolean group) {
        Request r = new Request();
        r.setRequestId(10496);
        enqueueCall(group ? teacherServer.getTeachingProcessTableDetail(map) : teacherServer.getTeachingGradeTableDetail(map), r, l);
    }

    /**
     * Same choice as loadTeachingTableDetail; both history calls share id 10497.
     */
    public void loadTeachingHistory(String userId, Response.ResponseListener l, boolean group) {
        Request r = new Request();
        r.setRequestId(10497);
        enqueueCall(group ? teacherServer.getTeachingProcessHistory(userId) : teacherServer.getTeachingGradeHistory(userId), r, l);

    }

    public void queryLeaveApprovePersons(Map<String, String> params, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(9743);
        enqueueCall(teacherServer.queryTeacherLeaveApprovePersons(params), r, l);
    }

    public void addApprovePerson(LeaveRuleData leaveRuleData, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(9744);
        enqueueCall(teacherServer.addApprovePerson(leaveRuleData), r, l);
    }


    /**
     * Passes this instance to the engine along with the caller's listener, which gives the engine
     * the onResponse below for caching.
     */
    public void enqueueCall(Call call, Request r, Response.ResponseListener
            l) {
        Context context = getContext();
        httpEngine.enqueue(call, context, r, this, l);
    }

    /**
     * Only the four listed ids are handled; any other id does nothing. An id added here must also
     * go through fillRequestData, because its request data is cast to RequestData.
     */
    @Override
    public void onResponse(Response response) {
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9732:
            case 11018:
            case 11010:
            case 11009: {
                // Successful responses are cached under a key built from the request data.
                BaseResp resp = (BaseResp) response.getData();
                // A null body, or any code other than 1, leaves the cache untouched.
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                RequestData data = (RequestData) response.getRequestInfo().getData();
                String key = data.getKey();
                Integer count = data.getCount();
                String cachedKey;
                // Example: for 9732 the count is 9732, giving teacher_file_9732. The other ids
                // give key_count, such as u42_11018.
                if (requestId == 9732) {
                    cachedKey = TeacherRequests.teacherFileKey(count);
                } else {
                    cachedKey = joinKey(key, String.valueOf(count));
                }

                // Both the raw key and the joined cachedKey go to the cache along with the
                // response body.
                Utility.saveContentToCache(getContext(), key, cachedKey, resp);
            }
            break;
        }
    }

    /**
     * Appends each part followed by "_" and then drops the final separator. For example,
     * ("teacher_file", "9732") becomes "teacher_file_9732". A null part is appended as "null".
     */
    public static String joinKey(String... keys) {
        StringBuilder keyBuilder = new StringBuilder();
        for (String key : keys) {
            keyBuilder.append(key)
                    .append("_");
        }
        // With no keys the builder is empty, so deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        keyBuilder.deleteCharAt(keyBuilder.length() - 1);
        return keyBuilder.toString();
    }

    /**
     * Carries the key and request id from fillRequestData to onResponse inside the Request.
     * Because the class is not static, it can only be created from an instance.
     */
    private class RequestData {
        Integer count;

        String key;

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Integer getCount() {
            return count;
        }

        public String getKey() {
            return key;
        }
    }

    public static class RequestOptions {
        public String first;
        public String second;
        public String third;
    }
}
