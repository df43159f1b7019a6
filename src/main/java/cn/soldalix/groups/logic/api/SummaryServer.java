/*
 * Declares Retrofit endpoints for evaluation summaries, usage and group reports, report tabs and
 * templates, approval records and praise. The older report calls are POSTs whose filters travel in
 * a free-form JsonObject body. The /report/business calls are GETs keyed by a type and a group id
 * in the path, with filters in a query map. Report content comes back as ReportData, and history
 * or period lists come back as ReportPage.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PraiseResp;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.TemplateTabs;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 *
 *  点评， 作业点评， 点评老师， 本周公告列表
 */
public interface SummaryServer {

	/**
	 * Overloaded with the next method: this one adds a userId path segment, while the other
	 * requests the group-level summary with the same query map.
	 */
	@GET("/business/evaluation/summary/{groupId}/{userId}.json")
	Call<ReportData.ReportUser> getEvaluationChartURL(@Path("groupId") String groupId, @Path("userId") String userId,
			@QueryMap Map<String, String> params);

	@GET("/business/evaluation/summary/{groupId}.json")
	Call<ReportData.ReportUser> getEvaluationChartURL(@Path("groupId") String groupId,
			@QueryMap Map<String, String> params);

    /**
     * The JsonObject is sent as the body as it stands, so the caller must set the field names the
     * server expects.
     */
    @POST("/rest/message/group/report.json")
    Call<ReportData> getSummaryReport(@Body JsonObject params);

	@POST("/rest/statistics/usedreport.json")
	Call<ReportData> getUsageSummaryReport(@Body JsonObject params);


	@POST("/rest/statistics/usedreport/history.json")
	Call<ReportPage> getUsageSummaryHistory(@Body JsonObject params);

	@POST("/rest/message/group/report/history.json")
	Call<ReportPage> getSummaryHistory(@Body JsonObject params);

	@GET("report/business/userReport/tab/{type}")
	Call<ReportData> getBooksTab(@Path("type") String type);

	@GET("/report/business/userReport/{type}")
	Call<ReportData> getBookTableDetails(@Path("type") String type, @QueryMap Map<String, String> params);

	/**
	 * Has the same path shape as getDetailTable but without the .json suffix, so the two calls
	 * resolve to different URLs.
	 */
	@GET("/report/business/{type}/{groupId}")
	Call<ReportData> getNewSummaryReport(@Path("type") String type, @Path("groupId") String groupId, @QueryMap Map<String, String> params);


	@GET("/report/business/tab/{type}/{groupId}.json")
	Call<ReportData> getTabInfo(@Path("type") String type, @Path("groupId") String groupId, @QueryMap Map<String, String> params);

	@GET("/report/business/history/{type}/{groupId}")
	Call<ReportPage> getNewSummaryHistory(@Path("type") String type, @Path("groupId") String groupId, @QueryMap Map<String, String> params);

	@GET("/report/business/{type}/{groupId}.json")
	Call<ReportData> getDetailTable(@Path("type") String type, @Path("groupId") String groupId,
			@QueryMap Map<String, String> params);

	/**
	 * Shares its path with the overload above, but fixes the filters to extension and msgId
	 * queries instead of a map; a null value is left out of the URL.
	 */
	@GET("/report/business/{type}/{groupId}.json")
	Call<ReportData> getDetailTable(@Path("type") String type, @Path("groupId") String groupId,
			@Query("extension") String extension, @Query("msgId") String msgId);

	@GET("/report/business/history/periods/{type}/{groupId}")
	Call<ReportPage> getSelectTimes(@Path("type") String type, @Path("groupId") String groupId, @Query("timeType") String timeType);

	@GET("/business/evaluation/list/history/report/{groupId}")
	Call<ReportPage> getEvalutionHistoryTable(@Path("groupId") String groupId);

	@GET("/business/entranceexam/query/subjects.json")
	Call<ReportPage> getExamSubjects(@QueryMap Map<String, String> params);

	@GET("/business/evaluation/list/child/{groupId}")
	Call<SubscriberResp> getChidList(@Path("groupId") String groupId);

	@GET("/business/evaluation/query/user/approve/{reportId}")
	Call<ReportData.ApproveRecord> getApprovePermission(@Path("reportId") String reportId);

	@GET("/business/evaluation/list/approve/{reportId}")
	Call<ReportData.ApproveRecord> getApproveList(@Path("reportId") String reportId);

	/**
	 * The group id goes in the path and the approval record is the body. The reply is parsed back
	 * into the same ApproveRecord type.
	 */
	@POST("/business/evaluation/add/approve/{groupId}")
	Call<ReportData.ApproveRecord> approveTable(@Path("groupId") String groupId, @Body ReportData.ApproveRecord body);

	@GET("/report/business/templet/{groupId}/{type}.json")
	Call<TemplateTabs> getAllTabs(@Path("groupId") String groupId, @Path("type") String type,
			@QueryMap Map<String, String> params);

	@POST("/report/business/praise")
	Call<BaseResp> rankPraise(@Body PraiseResp data);
}
