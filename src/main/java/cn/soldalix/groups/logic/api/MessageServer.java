/*
 * Declares the app's message endpoints: publishing, forwarding, reading and updating group
 * messages, plus replies, likes, questionnaires, homework scoring, resources, templates, shares
 * and query lists. Many methods are overloads or aliases onto one URL with different body or
 * response types. For example, publishGroupMessage has four overloads spread over
 * /business/message/add and /rest/message/add.json, so changing a path means finding every method
 * that uses it. Calls whose body is an OkHttp RequestBody bypass the converter and send the body
 * exactly as the caller built it.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ApprovalList;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ComplainRequest;
import cn.soldalix.groups.logic.transport.data.CountResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.ChatMessage2;
import cn.soldalix.groups.logic.transport.data.ForwardMessageRequest;
import cn.soldalix.groups.logic.transport.data.GreetingCardInfo;
import cn.soldalix.groups.logic.transport.data.HomeworkSubmit;
import cn.soldalix.groups.logic.transport.data.LeaveMessageRequest;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.data.MediaPage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.ReplyResp;
import cn.soldalix.groups.logic.transport.data.ItemInfo;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.data.MessageQuery;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.OnlineUsersResp;
import cn.soldalix.groups.logic.transport.data.PraiseListResp;
import cn.soldalix.groups.logic.transport.data.PraiseReq;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.RecordResp;
import cn.soldalix.groups.logic.transport.data.ReadStatusRequest;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.ReplyRequest;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ResourceInfo;
import cn.soldalix.groups.logic.transport.data.MessageRequest;
import cn.soldalix.groups.logic.transport.data.TodoResp;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 消息相关接口
 */
public interface MessageServer {

    /**
     * The PraiseReq is posted as the body, and the reply decodes into a PraiseListResp.
     */
    @POST("/base/praise/add")
    Call<PraiseListResp> like(@Body PraiseReq req);

    @POST("/rest/subscribe/submit/questionnaire.json")
    Call<MessageListResp> submitQuestion(@Body QuestionInfo.Question questionnaire);

    /**
     * Posts the list as the request body. oneKeyScore posts a whole CourseDetailResp to this same
     * URL.
     */
    @POST("/business/homework/score.json")
    Call<MessageListResp> encourageMessage(@Body ArrayList<CourseDetailResp.HomeworkData> homeworkList);

    /**
     * Same body shape as encourageMessage, but sent to a separate merged-subject URL.
     */
    @POST("/rest/subjectmerge/score.json")
    Call<MessageListResp> encourageMessageMerge(@Body ArrayList<CourseDetailResp.HomeworkData> homeworkList);

    @POST("/rest/subjectmerge/submit/praxis.json")
    Call<MessageListResp> sumitMergePraxis(@Body QuestionInfo.Question questionnaire);

    @POST("/rest/person/addEnroll.json")
    Call<MessageListResp> markMessageEnroll(@Body ArrayList<Message> requestList);

    @POST("/rest/readed/add.json")
    Call<MessageListResp> markMessageReaded(@Body ReadStatusRequest readStatus);

    /**
     * Both forward overloads hit this URL. Java picks one by the static type of the argument:
     * Message here, ForwardMessageRequest below.
     */
    @POST("/business/message/forward.json")
    Call<MessageListResp> forward(@Body Message message);

    @POST("/business/message/forward.json")
    Call<MessageListResp> forward(@Body ForwardMessageRequest requests);

    /**
     * The argument gId fills the {group_number} segment.
     */
    @GET("/rest/punchclock/hisPunchClock/{group_number}.json")
    Call<RecordResp> getCommuterRecord(@Path("group_number") String gId);

    @POST("/business/questionnaire/submit/answer")
    Call<BaseResp>  submitQuestionnaire(@Body QuestionInfo questionnaire);

    /**
     * Returns a QuestionInfo, the same type that submitQuestionnaire posts as its body.
     */
    @GET("/business/questionnaire/query/detail/{msgId}")
    Call<QuestionInfo> getQuestionnaireDetail(@Path("msgId") String msgId);

    /** The text-message send report of a message. */
    @GET("/business/message/sms/report/{msgId}.json")
    Call<cn.soldalix.groups.logic.transport.data.SmsReportResp> getSmsSendReport(@Path("msgId") String msgId, @Query("groupNumber") String groupNumber);

    /**
     * getMessageDetail uses the same URL but decodes into MessageResp instead of MessageListResp.
     */
    @GET("/business/message/query/detail/{msgId}.json")
    Call<MessageListResp> getMessageById(@Path("msgId") String msgId);

    /**
     * ts is a primitive long, so it is always sent, even as 0.
     */
    @GET("/business/message/query/todolist")
    Call<ChatMessage2> getAppTodoList(@Query("groupId") String groupId, @Query("ts") long ts);

    @GET(" /business/message/query/latest/{groupId}")
    Call<MessageListResp> getLatestDes(@Path("groupId") String groupId);

    @GET("/business/message/query/latest")
    Call<MessageListResp> getLatestMessages();

    /**
     * recommendApprove posts to the same URL and decodes into MessageListResp instead of BaseResp.
     */
    @POST("/rest/message/recommend.json")
    Call<BaseResp> recommend(@Body Message message);

    @POST("/business/teacherappraisal/appraise/add")
    Call<BaseResp> submitTeacherAppaisal(@Body QuestionInfo teacherAppaisal);

    /**
     * resourceId fills the {id} segment. The map supplies the remaining query values, and Retrofit
     * rejects null keys or values in it.
     */
    @GET("/business/readingtask/query/book/review/{id}.json")
    Call<MessageListResp> getBookComment(@Path("id") String resourceId, @QueryMap Map<String ,String > params );

    @GET("/business/readingtask/query/book/review/hottest/{id}.json")
    Call<MessageListResp> getHotBookComment(@Path("id") String resourceId);

    @POST("/business/readingtask/add/book/review.json")
    Call<MessageListResp> publishAddBookComment(@Body MessageWrapper message);

    /**
     * Takes a MessageQuery body, whereas publishVcMessage posts a single Message to a different
     * URL.
     */
    @POST("/rest/vke/publish.json")
    Call<MessageListResp> publishVcMessageList(@Body MessageQuery message);

    @POST("/business/resource/courseresource/publish.json")
    Call<MessageListResp> publishCourseWare(@Body MessageWrapper message);

    @POST("/rest/resource/add.json")
    Call<BaseResp> addResource(@Body ResourceInfo resourceInfo);

    @POST("/business/resource/publish.json")
    Call<MessageListResp> publishResource(@Body MessageRequest request);


    /**
     * queryCourseWares uses the same map style on the course-resource URL; Retrofit rejects null
     * keys or values in either map.
     */
    @GET("/business/resource/query.json")
    Call<MessageListResp> queryResources(@QueryMap Map<String ,String > params );

    @GET("/business/resource/courseresource/query.json")
    Call<MessageListResp> queryCourseWares(@QueryMap Map<String ,String > params );

    /**
     * Deletion is a POST with no body; the id travels only in the path.
     */
    @POST("/business/resource/delete/{id}.json")
    Call<MessageListResp> deleteResource(@Path("id") String resourceId);

    @POST("/rest/complain/new.json")
    Call<BaseResp> report(@Body ComplainRequest request);

    @POST("/rest/vke/publishVkeInteraction")
    Call<MessageListResp> publishVcMessage(@Body Message message);

    @GET("/business/message/query/redot")
    Call<TodoResp> queryNotifyGroups(@Query("ts") long ts);

    /**
     * The argument named msgId is a whole Message sent as the body. getShareInfo posts the same
     * way but decodes a MessageResp.
     */
    @POST("/rest/message/share.json")
    Call<MessageListResp> getShareUri(@Body Message msgId);

    @POST("/business/message/share")
    Call<MessageListResp> getShareUrlFromType(@Body MessageListResp messageListResp);

    /**
     * getQrCodeFile reads the same URL into a MessageResp.
     */
    @GET("/business/activity/qrcode/{msgId}")
    Call<MessageListResp> getShareQrCode(@Path("msgId") String msgId);

    /**
     * This GET only reads the online users; updateVRClassOnlineUsers posts a Message to a separate
     * update URL.
     */
    @GET("/business/vrclassroom/query/online/{msgId}.json")
    Call<OnlineUsersResp> queryVRClassOnlineUsers(@Path("msgId") String msgId);

    @POST("/business/vrclassroom/update/online.json")
    Call<BaseResp> updateVRClassOnlineUsers(@Body Message message);

    @GET("/business/vke/query/initinfo/{msgId}.json")
    Call<MessageListResp> queryVcClassInitInfo(@Path("msgId") String msgId);

    /**
     * Here ts is a long query value, whereas queryCrmPlanExisted puts ts into a String path
     * segment.
     */
    @GET("/business/weekplan/check/{group_number}/{userId}.json")
    Call<BaseResp> queryWeekPlanExisted(@Path("group_number") String group_number, @Path("userId") String userId, @Query("ts") long ts);

    @GET("/rest/plan/check/isnew/{group_number}/{userId}/{ts}.json")
    Call<BaseResp> queryCrmPlanExisted(@Path("group_number") String group_number, @Path("userId") String userId, @Path("ts") String ts);

    /**
     * The version=1 query is fixed in the annotation, and Retrofit keeps it alongside any other
     * parameters. queryMessages posts a Message to the same URL, while this overload sends a
     * prebuilt RequestBody unchanged.
     */
    @POST("/rest/message/query.json?version=1")
    Call<MessageListResp> getGroupMessages(@Body RequestBody requestBody);

    @POST("/rest/message/query/exclusive.json")
    Call<MessageListResp> getExlusiveMessage(@Body RequestBody params);

    /**
     * queryMessageList posts to the same URL with the same body type.
     */
    @POST("/rest/message/query/user.json")
    Call<MessageListResp> getUserGroupMessages(@Body Message message);

    /**
     * version=2 is fixed in the URL, unlike the version=1 of getGroupMessages.
     */
    @POST("/rest/message/query/optimize.json?version=2")
    Call<MessageListResp> getOptimizeMessage(@Body RequestBody requestBody);

    /**
     * The request is the nested MessageQuery type of MessageQueryResp, which is also the response
     * type.
     */
    @POST("/rest/message/mid.json")
    Call<MessageQueryResp> getMessageMid(@Body MessageQueryResp.MessageQuery query);

    /**
     * The request is the nested TaggingRequest of CountResp, which is also the response type.
     */
    @POST("/rest/message/tagget/count.json")
    Call<CountResp> getGroupTaggentCount(@Body CountResp.TaggingRequest request);

    /**
     * currentPage is a boxed Integer, so passing null leaves the page parameter out.
     */
    @GET("/base/media/query/picture/{group_number}.json")
    Call<MediaPage> getGroupImages(@Path("group_number") String group_number, @Query("currentPage") Integer currentPage);

    @GET("/rest/praxis/query/qrcode/detail/{msgId}.json")
    Call<MessageListResp> getGroupQCodeMessageById(@Path("msgId") String msgId);

    @GET("/rest/crm/query/product/contract.json")
    Call<MessageListResp> getConvertMessagesByProductId(@QueryMap Map<String, String> params);

    /**
     * Overloads of publishGroupMessage: the MessageWrapper and LeaveMessageRequest forms post to
     * /business/message/add, while the Message and JsonObject forms post to
     * /rest/message/add.json.
     */
    @POST("/business/message/add")
    Call<MessageListResp> publishGroupMessage(@Body MessageWrapper message);

    @POST("/rest/message/add.json")
    Call<MessageListResp> publishGroupMessage(@Body Message message);

    @POST("/business/message/add")
    Call<MessageListResp> publishGroupMessage(@Body LeaveMessageRequest message);

    /**
     * PainterServer.vcModifyFlag posts a MessageWrapper to this same URL.
     */
    @POST("/business/message/update")
    Call<MessageListResp> updateGroupMessage(@Body MessageWrapper message);

    /**
     * Same URL as recommend; only the decoded type differs.
     */
    @POST("/rest/message/recommend.json")
    Call<MessageListResp> recommendApprove(@Body Message message);

    @POST("/rest/message/add.json")
    Call<MessageListResp> publishGroupMessage(@Body JsonObject params);

    /**
     * publishHomeworkChildGrade and publishHomeworkGrade both post a HomeworkSubmit, but to
     * different URLs.
     */
    @POST("/business/homework/parent/rating.json")
    Call<MessageListResp> publishHomeworkChildGrade(@Body HomeworkSubmit message);

    @POST("/business/homework/score/create.json")
    Call<MessageListResp> publishHomeworkGrade(@Body HomeworkSubmit message);


    @POST("/rest/vke/message/add.json")
    Call<MessageListResp> publishGroupVCMessage(@Body Message message);

    @POST("/business/document/modify/approvers")
    Call<MessageListResp> modifyDocumentApprovers(@Body ApprovalList approvers);

    /**
     * Posts a GreetingCardInfo and decodes the reply into the same type.
     */
    @POST("/business/greetingcard/present")
    Call<GreetingCardInfo> giveGreetingCardAsPresent(@Body GreetingCardInfo card);

    //获取回复列表
    @GET("/base/reply/query/{msgId}.json")
    Call<ReplyListResp> getReplyList(@Path("msgId") String msgId, @Query("currentPage") Integer currentPage);

    //获取回复列表
    @GET("/base/reply/query/{msgId}.json")
    Call<ReplyListResp> getReplyList(@Path("msgId") String msgId, @Query("currentPage") Integer currentPage, @Query("pageSize") Integer pageSize);

    //回复聊天消息
    @POST("/base/reply/add.json")
    Call<ReplyListResp> reply(@Body ReplyRequest request);

    //取消回复
    @POST("/rest/reply/add.json")
    Call<ReplyListResp> deleteReply(@Body Reply request);

    /**
     * The argument named data fills the {msgId} segment.
     */
    @GET("/business/noticeboard/entered/{msgId}")
    Call<MessageListResp> noticeboardSignUp(@Path("msgId") String data);

    /*一键表扬*/
    @POST("/business/homework/score.json")
    Call<MessageListResp> oneKeyScore(@Body CourseDetailResp courseDetailResp);

    //消息个性化模板保存
    @POST("/business/message/modify/template")
    Call<MessageListResp> saveMessageTemplate(@Body MessageListResp message);

    //消息个性化模板加载
    @GET("/business/message/query/template")
    Call<MessageListResp> getMessageTemplateList(@Query("schoolId") String schoolId, @Query("appType") String appType);

    /** The templates of a message type for this client (clientId and clientVersion are query names of our own). */
    @GET("/business/message/query/template")
    Call<cn.soldalix.groups.logic.transport.data.TemplateListResp> getTemplateList(@Query("clientId") String clientId,
            @Query("appType") String appType, @Query("clientVersion") String clientVersion);

    /** Saves a template; status "d" deletes it. */
    @POST("/business/message/modify/template")
    Call<cn.soldalix.groups.logic.transport.data.TemplateListResp> updateTemplate(@Body cn.soldalix.groups.logic.transport.data.Template template);

    /**
     * Unlike the POST getGroupMessages overload, this one is a GET with the group id in the path
     * and filters in the query map.
     */
    @GET("/business/message/query/{groupId}.json")
    Call<MessageListResp> getGroupMessages(@Path("groupId") String groupId, @QueryMap Map<String, String> params);

    /**
     * Both model-essay calls take a caller-built query map and decode into MediaListResp.
     */
    @GET("/business/modelessay/childMsgs/count.json")
    Call<MediaListResp> getModelEssayReadedCounts(@QueryMap Map<String, String> params);

    //标签接口
    @GET("/business/modelessay/keyword/search.json")
    Call<MediaListResp> getModelEssayTagLists(@QueryMap Map<String, String> params);


    // ---- message actions answered by a MessageResp ----

    /** Changes the state of a message for the user: status, mark, top, favourite, sign, assign ... */
    @POST("/business/message/status/update")
    Call<MessageResp> updateMessageStatus(@Body Message message);

    /**
     * Delete, hide, review, confirm and score each post a Message and decode a MessageResp; the
     * server tells them apart only by URL.
     */
    @POST("/business/message/delete")
    Call<MessageResp> deleteMessage(@Body Message message);

    @POST("/business/message/hide")
    Call<MessageResp> hideMessage(@Body Message message);

    @POST("/business/message/recommend/review")
    Call<MessageResp> reviewRecommend(@Body Message message);

    @POST("/business/message/confirm")
    Call<MessageResp> confirmMessage(@Body Message message);

    @POST("/business/message/score")
    Call<MessageResp> submitScore(@Body Message message);

    @GET("/business/message/query/detail/{msgId}.json")
    Call<MessageResp> getMessageDetail(@Path("msgId") String msgId);

    @POST("/rest/message/share.json")
    Call<MessageResp> getShareInfo(@Body Message message);

    @GET("/business/activity/qrcode/{msgId}")
    Call<MessageResp> getQrCodeFile(@Path("msgId") String msgId);

    @POST("/business/resource/publish/message.json")
    Call<MessageResp> publishResourceMessage(@Body Message message);

    /**
     * Unlike its neighbours, updateMessageText decodes into MessageListResp.
     */
    @POST("/business/message/update/text")
    Call<MessageListResp> updateMessageText(@Body Message message);

    @POST("/business/message/item/update")
    Call<MessageResp> updateItem(@Body ItemInfo item);

    /**
     * Third method on the template-save URL, after saveMessageTemplate and updateTemplate, each
     * with its own body type.
     */
    @POST("/business/message/modify/template")
    Call<MessageListResp> saveTemplate(@Body MessageItem item);

    /**
     * A POST that carries both query values and a raw RequestBody. type is an int path segment, so
     * it is always present.
     */
    @POST("/business/modelessay/query/{type}")
    Call<MessageListResp> queryModel(@Path("type") int type, @Query("msgId") String msgId,
                                 @Query("groupNumber") String groupNumber, @Body RequestBody body);

    @POST("/business/message/query/summary")
    Call<cn.soldalix.groups.logic.transport.data.ReportPage> querySummary(@Body Message message);

    // ---- replies ----

    @POST("/base/reply/add.json")
    Call<ReplyResp> addReply(@Body Reply reply);

    /**
     * Same URL as getReplyList but decoded into ReplyResp; a null currentPage leaves the page
     * parameter out.
     */
    @GET("/base/reply/query/{msgId}.json")
    Call<ReplyResp> queryReplies(@Path("msgId") String msgId, @Query("currentPage") Integer currentPage);

    /**
     * Deletion goes to /base/reply/delete.json, unlike deleteReply, which posts to
     * /rest/reply/add.json.
     */
    @POST("/base/reply/delete.json")
    Call<BaseResp> removeReply(@Body Reply reply);

    // ---- lists ----

    @POST("/rest/message/query.json?version=1")
    Call<MessageListResp> queryMessages(@Body Message query);

    /** Everything in a group matching a keyword: members, and a page of messages (request 1085). */
    @GET("/rest/message/search/all.json")
    Call<cn.soldalix.groups.logic.transport.data.TemplateListResp> searchAll(@Query("keyword") String keyword,
            @Query("groupNumber") String groupNumber, @Query("userId") String userId, @Query("type") String type);

    @POST("/rest/message/query/user.json")
    Call<MessageListResp> queryMessageList(@Body Message options);
}
