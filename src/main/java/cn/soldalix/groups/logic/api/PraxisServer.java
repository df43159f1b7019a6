/*
 * Declares the Retrofit endpoints for answering practice cases, correcting them, reviewing wrong
 * answers, home visits and questionnaires. Reads are GETs whose identifiers go into {placeholder}
 * path segments. Writes are POSTs that send a transport object such as PraxisRequest,
 * EvaluationResp or MessageWrapper as the body. getPraxisInfo and getPraxisDetailList share
 * /business/praxis/query/{msgId}.json, and only the first adds @QueryMap entries.
 * getPraxisAnswerDetail and getFillPraxisAnswerDetail also share one path; the second adds a
 * questionType query and parses the reply as PraxisGroupListResp. getPraxisList is overloaded: one
 * form is a GET with a query map under /business, the other a POST with a QuestionQuery body under
 * /rest.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.PraxisGroupListResp;
import cn.soldalix.groups.logic.transport.data.PraxisInfoResp;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.PraxisResp;
import cn.soldalix.groups.logic.transport.data.QuestionPage;
import cn.soldalix.groups.logic.transport.data.QuestionQuery;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.TitledUserListResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;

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
 *  练案回答问题，订阅者添加订阅推送，列表 ，作废等数据
 */
public interface PraxisServer {

	/**
	 * 查询练案列表
	 * @param options
	 */
	@GET("/business/praxis/query.json")
	Call<QuestionPage> getPraxisList(@QueryMap Map<String, String> options);

	/**
	 * 查询练案列表
	 */
	@POST("/rest/praxis/query.json")
	Call<QuestionPage> getPraxisList(@Body QuestionQuery query);

	/**
	 * 查询练案详情
	 * @param msgId 消息ID
	 * @return 练案详情
	 */
	@GET("/business/praxis/query/{msgId}.json")
	Call<PraxisDetailResp> getPraxisInfo(@Path("msgId") String msgId, @QueryMap Map<String, String> options);

	/**
	 * 查询练案明细列表
	 * @param msgId 消息ID
	 */
	@GET("/business/praxis/query/{msgId}.json")
	Call<PraxisDetailResp> getPraxisDetailList(@Path("msgId") String msgId);
	/**
	 *    检查问题的回答
	 * @param options
	 */
	@POST("/business/classroom/checkquestions/submit")
	Call<BaseResp> sumitCheckQuestions(@Body Question.AnswerList options);

	/**
	 * Posts the MessageWrapper body to the message update endpoint, not to a praxis path, and
	 * parses the reply as a MessageListResp. As with every method here, the returned Call does
	 * nothing until it is executed. A caller that wants to send the request again must clone the
	 * Call rather than run the same one a second time.
	 */
	@POST("/business/message/update")
	Call<MessageListResp> submitPraxis(@Body MessageWrapper wrapper);

	/**
	 * 签到回答列表
	 * @param msgId
	 */
	@GET("/business/praxis/query/answer/situation/{msgId}.json")
	Call<PraxisInfoResp> getPraxisAnswerInfo(@Path("msgId") String msgId);

	/**
	 * 查询任务明细
	 * @param msgId
	 */
	@GET("/business/praxis/query/student/{msgId}/{personId}.json")
	Call<PraxisDetailResp> getPraxisInfoByStudent(@Path("msgId") String msgId,
												  @Path("personId") String personId);

	/**
	 * 查询任务明细
	 * @param questionId
	 * @param type
	 */
	@GET("/rest/praxis/query/question/detail/{questionId}/{type}.json")
	Call<PraxisResp> getPraxisAnswerMembers(@Path("questionId") String questionId, @Path("type") String type);


	/**
	 * 获取客观题详情
	 * */
	@GET("/business/praxis/query/answer/detail/{praxisId}/{optionId}.json")
	Call<TitledUserListResp> getPraxisAnswerDetail(@Path("praxisId") String praxisId,
												   @Path("optionId") String optionId);

	/**
	 * 获取填空题详情
	 * @param optionId
	 * @param questionType
	 */
	@GET("/business/praxis/query/answer/detail/{praxisId}/{optionId}.json")
	Call<PraxisGroupListResp> getFillPraxisAnswerDetail(@Path("praxisId") String praxisId,
														@Path("optionId") String optionId,
														@Query("questionType") String questionType);
	/**
	 * 客观题练案批改详情查看
	 * @param msgId
	 */
	@GET("/business/praxis/query/user/answer/situation/{msgId}.json")
	Call<AnswerStat> getPraxisSituation(@Path("msgId") String msgId);

	/**
	 * 客观题的练案批改排行
	 * @param msgId
	 */
	@GET("/business/praxis/query/ranking/{msgId}.json")
	Call<PraxisResp> getPraxisRank(@Path("msgId") String msgId);
	/**
	 * 家长班级查看批改
	 * @param msgId
	 */
	@GET("/business/praxis/query/{praxisId}/{questionId}.json")
	Call<PraxisDetailResp> getPraxisCorrectList(@Path("praxisId") String msgId,
												@Path("questionId") String questionId, @Query("type") String type);

	/**
	 * 查询单个主观题详情
	 * @param questionId
	 */
	@GET("/business/praxis/query/question/detail/{questionId}.json")
	Call<PraxisDetailResp> getSinglePraxisInfo(@Path("questionId") String questionId);


	/**
	 * 学生查询回答的数目
	 * @param personId
	 * @param chapterId
	 */
	@GET("/rest/praxis/query/student/answer/{personId}/{chapterId}.json")
	Call<QuestionPage> getStudentAnswerPraxisList(@Path("personId") String personId,
												  @Path("chapterId") String chapterId,
												  @QueryMap Map<String, String> options);

	/**
	 * 家长 老师查看批改图片回答的数目
	 * @param personId
	 * @param chapterId
	 */
	@GET("/rest/category/query/student/unit/{personId}/{versionId}.json")
	Call<CategoryResp> getStudentUnitSummary(@Path("personId") String personId,
											 @Path("versionId") String chapterId);

	/**
	 * 老师批改
	 * @param data
	 */
	@POST("/business/praxis/teacher/correnting")
	Call<BaseResp> submitCorrect(@Body PraxisRequest data);

	/**
	 * 老师圈阅客观题和填空题 和 提交
	 */
	@POST("/business/praxis/merge/image.json")
	Call<MessageListResp> getSumbitImage(@Body PraxisRequest data);


	/**
	 * 查询订阅的错题图片
	 * @param size
	 */
	@GET("/business/praxis/mistakeAnswer/quiz")
	Call<PraxisDetailResp> getMistakeAnswerQuiz(@Query("size") String size);

	/**
	 * 查询订阅的错题列表
	 * @param query
	 */
	@GET("/business/praxis/mistakeAnswer/list.json")
	Call<QuestionPage> getMistakeAnswerList(@QueryMap Map<String, String> query);

	/**
	 * 查询错题订阅类目
	 */
	@GET("/business/praxis/mistakeAnswer/category")
	Call<CategoryResp> getMistakeAnswerCategory();

	/**
	 * The groups a teacher may look at wrong answers in
	 */
	@GET("/business/praxis/mistakeAnswer/range")
	Call<cn.soldalix.groups.logic.transport.data.PraxisGroupResp> getMistakeAnswerRange();


	/**
	 * Submits a PraxisRequest to the wrong-answer endpoint and parses the reply as a
	 * PraxisDetailResp. submitCorrect takes the same body type but reads only a BaseResp. This
	 * method shares the /business/praxis/mistakeAnswer prefix with the wrong-answer GETs above.
	 */
	@POST("/business/praxis/mistakeAnswer/submit")
	Call<PraxisDetailResp> submitMistakeAnswer(@Body PraxisRequest data);

	/**
	 * 查询问题调查列表
	 * @param schoolId
	 */
	@GET("/business/homevisit/list/question/{schoolId}")
	Call<EvaluationResp> getHomeVisitsQuestion(@Path("schoolId") String schoolId);

	/**
	 * 家访报告
	 * @param msgId
	 */
	@GET("/business/homevisit/query/detail/{msgId}")
	Call<EvaluationResp> getHomeVisitAnswerInfo(@Path("msgId") String msgId);
	/**
	 *
	 * 修改家访列表
	 */
	@POST("/business/homevisit/modify/questionList")
	Call<BaseResp> modifyHomeVisitQuestionList(@Body EvaluationResp data);

	/**
	 * 查询家长回答的详情
	 * @param msgId
	 */
	@GET("/business/questionnaire/queryMap/detail/{msgId}/{questionId}")
	Call<EvaluationResp> getMapInfo(@Path("msgId") String msgId,
									@Path("questionId") String questionId,
									@QueryMap Map<String, String> query);

	/**
	 * Uses the same two path segments as getMapInfo, msgId then questionId, but under query/essay
	 * instead of queryMap/detail. It has no query map, so no extra parameters can be added, and
	 * both methods parse their reply as EvaluationResp. Retrofit URL-encodes each path value, so
	 * an id that contains a slash is encoded and does not split the path.
	 */
	@GET("/business/questionnaire/query/essay/{msgId}/{questionId}")
	Call<EvaluationResp> getQuestionnaireAnswerDetail(@Path("msgId") String msgId,
													  @Path("questionId") String  questionId);

	/**
	 * 查询调查问卷报告
	 * @param msgId
	 * @param userId
	 */
	@GET("/business/questionnaire/query/detail/{msgId}.json")
	Call<EvaluationResp> getQuestionnaireDetail(@Path("msgId") String msgId, @Query("userId") String userId);



}
