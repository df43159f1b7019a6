/*
 * Declares the timetable endpoints: class, teacher, personal and school course sheets, plus the
 * swap and substitution calls that fetch exchangeable cells, periods and candidate teachers, then
 * commit or cancel a change. The swap queries take a start and end date as plain strings, and a
 * null date is left out of the query. The map-based queries pass their map entries straight
 * through as query parameters, so no entry may be null. Nothing in the interface itself enforces
 * the order in which these calls are made, and each method only builds a Call.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.logic.transport.data.SeatChangeRequest;
import cn.soldalix.groups.logic.transport.data.TableResp;
import cn.soldalix.groups.logic.transport.data.SchoolCourseResp;
import cn.soldalix.groups.logic.transport.data.CourseTableData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.TableResp2;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 课表服务
 */
public interface TimeTableServer {
    /**
     * 获取课表
     */
    @GET("/business/coursetable/class/sheet.json")
    Call<CourseTableData> getTimeTable(@Query("groupId") String classId);

    /**
     * 获取课表交换接口
     * @param cellId 课程单元id
     */
    @GET("/business/coursetable/exchange/cells")
    Call<TableResp> getTeacherExchangeCourseTable(@Query("cellId") String cellId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * 获取教师调代课的课表
     */
    @GET("/business/coursetable/teacher/sheet")
    Call<TableResp> getTeacherMediationCourseTable(@Query("schoolId") String schoolId, @Query("userId") String userId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    // 添加老师的调代课
    @POST("/business/coursetable/exchange/commit")
    Call<BaseResp> commitTeacherMediationCourse(@Body SeatChangeRequest batchCourseRequest);

    // 撤销调代课
    @GET("/business/coursetable/exchange/cancel")
    Call<BaseResp> cancelMediationCourse(@Query("schoolId") String schoolId, @Query("userId") String userId, @Query("type") String type);


    // 获取老师调代课的节次
    @GET("/business/coursetable/exchange/periods")
    Call<CourseTablePeriodResp> getTeacherMediationCoursePeriods(@QueryMap Map<String, String> options);


    /**
     * 获取班级课表
     * @param groupId 班级Id
     */
    @GET("/business/coursetable/class/sheet")
    Call<TableResp2> getClassCourseTable(@Query("groupId") String groupId, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("version") String version);


    /**
     * The fixed query "version=3" is part of the path, so it is sent on every call and cannot be
     * changed per request. The whole list of course cells goes out as a single request body
     * through the configured converter, and the reply is parsed as CourseTableData.
     */
    @POST("/rest/coursetable/addNew.json?version=3")
    Call<CourseTableData> addTimeTable(@Body ArrayList<CourseTableData.CourseCell> list_course);


    // 获取需要调代课的老师接口
    @GET("/business/coursetable/substitution/teachers")
    Call<SubstitutionCourseUserResp> getSubstitutionTeachers(@QueryMap Map<String,String> options);

    // 获得个人课表
    @GET("/business/coursetable/user/sheet")
    Call<TableResp2> getPersonCourseTable(@QueryMap Map<String,String> options);

    // 教师端获得校内课表
    @GET("/business/coursetable/school/sheet")
    Call<SchoolCourseResp> getSchoolCourses(@QueryMap Map<String, String> options);
}
