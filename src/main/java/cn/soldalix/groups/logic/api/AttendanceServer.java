/*
 * Most lookups key on a group id in the path, the dormitory ones use userId query values, and one
 * POST submits a remark. Each method only builds a Retrofit Call.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.RecordResp;
import cn.soldalix.groups.logic.transport.data.TimeValueListResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Attendance calls: remarks on abnormal attendance, attendance types, class members by period,
 * wifi points, punch records, periods, and the dormitory's periods and students.
 */
public interface AttendanceServer {

    /**
     * The same AttendanceInnerEntinty type serves as both the posted remark and the parsed reply.
     */
    @POST("/business/attendance/remark/submit")
    Call<AttendanceInnerEntinty> sumitAttendanceRemark(@Body AttendanceInnerEntinty remark);

    @GET("/business/attendance/remark/{groupId}")
    Call<AttendanceInnerEntinty> getAttendanceRemark(@Path("groupId") String groupId);

    @GET("/business/attendance/type/{groupId}")
    Call<CategoryResp> getAttendanceType(@Path("groupId") String groupId);

    /**
     * Takes no arguments: the path alone selects what is returned.
     */
    @GET("/business/attendance/groups")
    Call<GroupResp> getAttendanceGroups();

    /**
     * All filters come from the map; a null key or value makes Retrofit throw while it builds the
     * request.
     */
    @GET("/business/attendance/members")
    Call<GroupResp> queryClassMembersByType(@QueryMap Map<String, String> params);

    @GET("/business/attendance/wifi/{groupId}")
    Call<AttendanceInnerEntinty> getWifiList(@Path("groupId") String groupId);

    /**
     * Unlike its neighbours, this path lives under /rest and ends in .json; the Java parameter
     * groupId fills the group_number placeholder.
     */
    @GET("/rest/punchclock/hisPunchClock/{group_number}.json")
    Call<RecordResp> getCommuterRecord(@Path("group_number") String groupId);

    @GET("/business/attendance/period/{groupId}")
    Call<TimeValueListResp> getPeriodInfos(@Path("groupId") String groupId);

    @GET("/business/attendance/dormitory/period")
    Call<TimeValueListResp> getAttendanceDormitoryPeriods(@Query("userId") String userId);

    /**
     * Both values go in the query string, and either one is dropped from the URL when it is null.
     */
    @GET("/business/attendance/dormitory/students")
    Call<GroupResp> getAttendanceDormitoryStudentList(@Query("userId") String userId, @Query("groupId") String groupId);
}
