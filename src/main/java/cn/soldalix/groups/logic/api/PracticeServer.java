/*
 * Declares the practice-case HTTP endpoints as a Retrofit service. Retrofit builds an
 * implementation from the annotations: it fills each {placeholder} segment from the matching @Path
 * argument and adds @Query and @QueryMap entries to the URL. Each method returns an unexecuted
 * Call, so no request is sent until the caller runs execute or enqueue, and a single Call can run
 * only once.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MemberGroupListResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PracticeResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Three lookups take a group number in the {group_number} segment, and all three parse their reply
 * as PracticeResp. practiceSubscriber is the only POST; it sends a whole PracticeResp as the
 * request body instead of separate parameters.
 */
public interface PracticeServer {

	/**
	 * 查询订阅者的练案列表
	 */
	@GET("/business/practice/query/suitable/teachbook/{group_number}.json")
	Call<PracticeResp> getMySubscriberPracticeList(
			@Path("group_number") String groupId,
			@Query("type") String type
	);

	/**
	 * 订阅者查看新练案消息
	 */
	@GET("/business/message/query/{groupId}.json")
	Call<MessageListResp> getNewPracticeMessageDetail(
			@Path("groupId")  String groupId,
			@QueryMap Map<String, String> query
	);

	/**
	 * 打开练案订阅者分类列表
	 */
	@GET("/business/practice/query/version/{versionId}.json")
	Call<CategoryResp> getPracticeCategoryList(
			@Path("versionId") String versionId,
			@QueryMap Map<String, String> options
	);

	/**
	 * 打开练案订阅者消息列表
	 */
	@GET("/business/practice/query/{chapterId}/{practiceId}.json")
	Call<MessageListResp> getPracticeMessageList(
			@Path("chapterId") String chapterId,
			@Path("practiceId") String practiceId
	);

	/**
	 * 获取练案通过情况
	 */
	@GET("/business/practice/query/pass/situation/{msgId}.json")
	Call<MemberGroupListResp> getPracticePassList(
			@Path("msgId") String msgId
	);

	/**
	 * 家长或学生界面点击某个具体的练案查询出推送过的练案列表
	 */
	@GET("/business/practice/query/group/{group_number}/{practiceId}.json")
	Call<PracticeResp> getPracticePushList(
			@Path("group_number") String groupId,
			@Path("practiceId") String practiceId
	);

	/**
	 * 订阅练案
	 */
	@POST("/business/practice/subscribe.json")
	Call<BaseResp> practiceSubscriber(
			@Body PracticeResp practiceResp
	);


	/**
	 * 查询班级已经订阅的练案列表
	 */
	@GET("/business/practice/query/summary/{group_number}.json")
	Call<PracticeResp> practiceSummary(
			@Path("group_number") String groupId
	);

}
