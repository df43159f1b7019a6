/*
 * Declares the Retrofit endpoints for student appraisal records: a message's child appraisals, the
 * question set for one student, result and stage summaries, student lists, and submitting or
 * updating answers. Retrofit builds the implementation from the annotations. Each method returns
 * an unexecuted Call, and the caller must execute or enqueue it once. Every path starts with a
 * slash, so it resolves against the root of the base URL's host.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppraisalReport;
import cn.soldalix.groups.logic.transport.data.EvaluateStudentResp;
import cn.soldalix.groups.logic.transport.data.EvaluationResult;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ValueListResp;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GrowRecordServer {


    @GET("/business/studentappraisal/list/childrens/{msgId}.json")
    Call<GroupResp> getAppraisalChilds(@Path("msgId") String msgId);

    /**
     * The msgId goes into the query string. The item list becomes the whole request body,
     * serialized by the converter the Retrofit instance was built with.
     */
    @POST("/rest/appraisal/update.json")
    Call<AppraisalReport> updateEvaluateData(@Query("msgId") String msgId, @Body List<EvaluationResult.EvaluationItem> list);

    /**
     * The argument named version fills the {msgId} segment. appraisalUserId is a query parameter
     * that Retrofit leaves out when it is null.
     */
    @GET("/business/studentappraisal/list/content/{msgId}/{userId}.json")
    Call<AppraisalReport> getEvaluateQuestions(@Path("msgId") String version, @Path("userId") String studentId, @Query("appraisalUserId") String appraisalUserId);

    @GET("/business/appraisal/list/result/{msgId}")
    Call<EvaluationResult> getEvaluateDetail(@Path("msgId") String version);

    /**
     * classId fills the {groupId} segment, and Retrofit URL-encodes path values before
     * substituting them.
     */
    @GET("/business/appraisal/list/item/{groupId}/{subjectId}")
    Call<EvaluationResult> getEvaluateStageInfoList(@Path("groupId") String classId, @Path("subjectId") String subjectId);

    /**
     * 成长档案获取当前班级学生列表
     */
    @GET("/business/appraisal/list/appraisal/student/{groupId}")
    Call<EvaluateStudentResp> getGrowEvaluateStudentList(@Path("groupId") String classId);

    /**
     * 老师给学生提交评价
     * @param msgId 消息的ID
     * @param studentId 孩子的ID
     */
    @POST("/business/studentappraisal/add/{msgId}/{userId}.json")
    Call<AppraisalReport> addEvaluateQuestions(@Path("msgId") String msgId, @Path("userId") String studentId,
                                               @Query("appraisalUserId") String appraisalUserId, @Body AppraisalReport appraisalReport);

    /**
     * 获取所有班级的孩子学生列表
     * @param msgId 消息的ID
     */
    @GET("/business/studentappraisal/students/{msgId}/{userId}.json")
    Call<EvaluateStudentResp> getAssessStudentList(@Path("msgId") String msgId, @Path("userId") String userId);
    /**
     *  获系统科目分类
     */
    @GET("/rest/metadata/query.json")
    Call<GroupResp> getSubject(@QueryMap Map<String, String> options);

    /**
     * 往期查询
     */
    @GET("/business/yearbook/query/history.json")
    Call<ValueListResp> getYearBookList(@QueryMap Map<String ,String > params);
}
