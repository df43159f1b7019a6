/*
 * Declares the teacher-side endpoints as Retrofit service methods: leave-approver and
 * approval-rule setup, staff profile read and update, archive, job and résumé queries, appraisal
 * items and results, and teaching report histories. Each method only builds a Call; nothing is
 * sent until the caller executes or enqueues it. Paths that begin with "/" resolve from the host
 * root, while those without it resolve under the base URL's own path. A @Query argument that is
 * null is left out of the URL.
 */
package cn.soldalix.groups.logic.api;

import android.support.annotation.NonNull;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.AppraisalResp;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.data.LeaveRuleData;
import cn.soldalix.groups.logic.transport.data.TeacherLeaveResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 教师信息
 */
public interface TeacherServer {

    // 教师考勤审核人设置
    @POST("business/teacherleave/add/approve/person.json")
    Call<TeacherLeaveResp> addTeacherLeaveApprovePersonList(@Body @NonNull TeacherLeaveResp leaveRuleData);

    /**
     * Posts a LeaveRuleData body to the host-root path with no ".json" suffix, and reads the reply
     * back as LeaveRuleData.
     */
    @POST("/business/teacherleave/add/approve/person")
    Call<LeaveRuleData> addApprovePerson(@Body LeaveRuleData leaveRuleData);

    /**
     * The rule to delete is named only by the posted body, since no id goes into the URL.
     */
    @POST("/business/teacherleave/approve/rule/delete")
    Call<LeaveRuleData> delTeacherLeaveApproveRule(@Body LeaveRuleData leaveRuleData);

    /**
     * With a null groupId the request goes out with no groupId parameter at all.
     */
    @GET("business/teacherleave/list/approve/person.json")
    Call<TeacherLeaveResp> getTeacherLeaveApproveList(@Query("groupId") String groupId);

    /**
     * Each map entry becomes one query parameter; Retrofit throws while building the request if a
     * key or value is null.
     */
    @GET("/business/teacherleave/list/approve/person")
    Call<LeaveRuleData> queryTeacherLeaveApprovePersons(@QueryMap Map<String, String> options);

    /**
     * groupId fills a whole path segment and is URL-encoded; a null value makes Retrofit throw.
     */
    @GET("/business/teacherleave/approve/rule/{groupId}")
    Call<LeaveRuleData> getTeacherLeaveApproveRules(@Path("groupId") String groupId);

    /**
     * The edited StaffProfile is the whole request body, and the server's version of it is parsed
     * from the reply.
     */
    @POST("/rest/user/modify.json")
    Call<StaffProfile> modify(@Body StaffProfile user);

    /**
     * The id and ".json" share one segment, e.g. userId "42" gives /rest/user/query/42.json.
     */
    @GET("/rest/user/query/{userId}.json")
    Call<StaffProfile> getTeacherBaseInfo(@Path("userId") String userId);

    /**
     * With userId "7" and version 100 the URL is
     * /rest/teacherarchives/query/teacher/job/7.json?ts=100; a null version drops ts.
     */
    @GET("/rest/teacherarchives/query/teacher/job/{userId}.json")
    Call<CategoryResp> getTeacherDuty(@Path("userId") String userId, @Query("ts") Long version);

    /**
     * Reads the teacher's archive, parsed as a StaffProfile.
     */
    @GET("/rest/teacherarchives/query/teacher/archives/{userId}.json")
    Call<StaffProfile> getEvaluactionItems(@Path("userId") String userId);

    /**
     * Reads the résumé through the same StaffProfile type used for reading and writing it.
     */
    @GET("/rest/teacherarchives/query/teacher/curriculumVitae/{userId}.json")
    Call<StaffProfile> getResumefDetail(@Path("userId") String userId);

    /**
     * Writes the résumé by posting to the add endpoint with the full StaffProfile as the body.
     */
    @POST("/rest/teacherarchives/add/teacher/curriculumVitae.json")
    Call<StaffProfile> updateResume(@Body StaffProfile user);

    //根据userId获取老师被考评的项目选项
    @GET("/business/teacherappraisal/appraise/query/{msgId}")
    Call<AppraisalResp> getAppraisalTeacher(@Path("msgId") String msgId, @Query("userId") String userId);


    //根据userId获取老师被考评的结果
    @GET("/business/teacherappraisal/query/result/{msgId}")
    Call<AppraisalResp> getHistoryDetail(@Path("msgId") String msgId, @Query("userId") String userId);


    //根据userId获取老师考评的目标信息
    @GET("/business/teacherappraisal/history/target/detail")
    Call<EvaluationResp> getTargeByUserId(@Query("appraisalId") String appraisalId, @Query("userId") String userId);

    //教学过程报表接口
    @GET("/rest/teacherarchives/teach/process/report/history.json")
    Call<ReportPage> getTeachingProcessHistory(@Query("teacherId") String teacherId);

    //教学成果报表接口
    @GET("/rest/entranceexam/report/history.json")
    Call<ReportPage> getTeachingGradeHistory(@Query("teacherId") String teacherId);

    //教学过程历史报表列表接口
    @GET("/rest/teacherarchives/teach/process/report.json")
    Call<ReportData> getTeachingProcessTableDetail(@QueryMap Map<String, String> options);

    //升学成绩历史报表列表接口
    @GET("/rest/entranceexam/report.json")
    Call<ReportData> getTeachingGradeTableDetail(@QueryMap Map<String, String> options);

    //教学质量报表接口
    @GET("/rest/teacherappraisal/history/question/{questionId}.json")
    Call<ReportData> getTableDetail(@Path("questionId") String questionId, @QueryMap Map<String, String> options);

}
