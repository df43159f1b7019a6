/*
 * Sends timetable and course-exchange requests through one TimeTableServer proxy. Unlike the other
 * request classes it bypasses enqueueCall. Its private enqueue builds a Request with the id and
 * any data, then gives the call to httpEngine along with this object and the caller's listener.
 * Query maps are filled through putIfNotEmpty, so blank values are left out rather than sent
 * empty. The two load methods copy the caller's map before adding to it, so the caller's map is
 * never modified. Reply ids are either literals or R.id resource values.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.api.TimeTableServer;
import cn.soldalix.groups.logic.transport.data.SeatChangeRequest;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 课表服务类: class, teacher, school and personal course tables, and the teacher's course
 * exchange / substitution (调代课) requests. Each reply reaches the listener under the request id
 * its callers switch on.
 */
public class CourseTableManager extends ServiceRequestBase implements Response.ResponseListener {

    private TimeTableServer timeTableServer;

    public CourseTableManager(Context context) {
        super(context);
        timeTableServer = createServer(TimeTableServer.class);
    }

    /**
     * Every caller in this class passes null data. In that case setData is skipped and the Request
     * keeps its own default.
     */
    private void enqueue(Call<?> call, int requestId, Object data, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        if (data != null) {
            request.setData(data);
        }
        // This manager is handed over as a ResponseListener as well as the caller's listener.
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * A value that StringUtils.isEmpty rejects leaves the key out entirely, so the server sees no
     * parameter rather than an empty one.
     */
    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /** 教师调代课的周课表 (15873). */
    public void getTeacherMediationCourseTable(String schoolId, String userId, String startDate, String endDate,
                                               Response.ResponseListener listener) {
        enqueue(timeTableServer.getTeacherMediationCourseTable(schoolId, userId, startDate, endDate), 15873, null, listener);
    }

    /** 可调换的课表 of one cell (15874). */
    public void getTeacherExchangeCourseTable(String cellId, String startDate, String endDate,
                                              Response.ResponseListener listener) {
        enqueue(timeTableServer.getTeacherExchangeCourseTable(cellId, startDate, endDate), 15874, null, listener);
    }

    /** 调代课的节次 (weeks), with the caller's filters (15875). */
    public void getTeacherMediationCoursePeriods(Map<String, String> options, Response.ResponseListener listener) {
        // A null filter map is replaced by an empty one, so the server method never receives null.
        if (options == null) {
            options = new HashMap<>();
        }
        enqueue(timeTableServer.getTeacherMediationCoursePeriods(options), 15875, null, listener);
    }

    /** 调代课的节次 (weeks) with no filter, answered as R.id.time_table_get_course_periods. */
    public void getTeacherMediationCoursePeriods(Response.ResponseListener listener) {
        // This is the same endpoint as the overload above, but it answers under a resource id. A
        // listener can therefore tell an unfiltered load from a filtered one by the id alone.
        enqueue(timeTableServer.getTeacherMediationCoursePeriods(new HashMap<String, String>()),
                R.id.time_table_get_course_periods, null, listener);
    }

    /** 提交调代课 (15876). */
    public void commitTeacherMediationCourse(SeatChangeRequest request, Response.ResponseListener listener) {
        enqueue(timeTableServer.commitTeacherMediationCourse(request), 15876, null, listener);
    }

    /** 撤销调代课 (15878). */
    public void cancelMediationCourse(String schoolId, String userId, String type, Response.ResponseListener listener) {
        enqueue(timeTableServer.cancelMediationCourse(schoolId, userId, type), 15878, null, listener);
    }

    /** 班级课表 of one class between two dates (R.id.time_table_get_class_course). */
    public void getClassCourseTable(String userId, String groupId, String startDate, String endDate,
                                    Response.ResponseListener listener) {
        // The fourth server argument is always null here, and the class is chosen by groupId with
        // the two dates.
        enqueue(timeTableServer.getClassCourseTable(groupId, startDate, endDate, null),
                R.id.time_table_get_class_course, null, listener);
    }

    /** 可代课的老师 for one cell (R.id.time_table_get_substitution_user). */
    public void getSubstitutionTeachers(String userId, String cellId, String startDate, String endDate,
                                        String subjectId, Response.ResponseListener listener) {
        // Only non-empty filters are sent. For example, with subjectId empty and the rest set, the
        // map holds userId, cellId, startDate and endDate.
        Map<String, String> options = new HashMap<>();
        putIfNotEmpty(options, "userId", userId);
        putIfNotEmpty(options, "cellId", cellId);
        putIfNotEmpty(options, "startDate", startDate);
        putIfNotEmpty(options, "endDate", endDate);
        putIfNotEmpty(options, "subjectId", subjectId);
        enqueue(timeTableServer.getSubstitutionTeachers(options), R.id.time_table_get_substitution_user, null, listener);
    }

    /** 校内课表 seen by a teacher (R.id.comm_course_table_get). */
    public void loadSchoolCourses(String userId, Map<String, String> params, Response.ResponseListener listener) {
        // The new HashMap copy keeps the put below from altering the caller's map, and a null
        // params starts from an empty map.
        Map<String, String> options = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        // A userId already in params wins, and the argument is only a fallback that is itself
        // skipped when empty. For example, params {userId: 7} with argument 9 sends 7, and params
        // {} with argument 9 sends 9.
        if (!options.containsKey("userId")) {
            putIfNotEmpty(options, "userId", userId);
        }
        enqueue(timeTableServer.getSchoolCourses(options), R.id.comm_course_table_get, null, listener);
    }

    /** 个人课表 (2564). */
    public void loadPersonCourseTable(String userId, Map<String, String> params, Response.ResponseListener listener) {
        // Follows the same copy-and-fallback rule as loadSchoolCourses, but answers under 2564.
        Map<String, String> options = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        if (!options.containsKey("userId")) {
            putIfNotEmpty(options, "userId", userId);
        }
        enqueue(timeTableServer.getPersonCourseTable(options), 2564, null, listener);
    }
}
