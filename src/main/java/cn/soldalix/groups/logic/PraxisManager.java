/*
 * Sends the app's exercise requests to the server and handles what comes back. Each request method
 * builds a Request with a numeric id, often attaching a PraxisParams or a cache key as its data.
 * It then gets a Retrofit Call from praxisServer and enqueues it on httpEngine, passing both this
 * manager and the caller's listener. onResponse switches on that id. Question pages (4352, 4360)
 * are written to the content provider through savePraxisList. A successful submit (4353) or
 * correction (4357) sends a local broadcast. Several detail responses are stored in a per-user
 * cache under keys from buildFileKey, most only when the request's first flag was set. The
 * PraxisParams attached to a request is how the values a request method knew reach onResponse.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.logic.transport.data.TitledUserListResp;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.api.PraxisServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.PraxisDetailListResp;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.PraxisGroupListResp;
import cn.soldalix.groups.logic.transport.data.PraxisInfoResp;
import cn.soldalix.groups.logic.transport.data.PraxisResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionPage;
import cn.soldalix.groups.logic.transport.data.QuestionQuery;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 练习相关的管理器.
 */
public class PraxisManager extends ServiceRequestBase implements Response.ResponseListener {
    /**
     * Created once per manager through createServer. Every request method below gets its Call from
     * it.
     */
    private PraxisServer praxisServer = createServer(PraxisServer.class);

    public PraxisManager(Context context) {
        super(context);
    }

    /**
     * 构建存储练习相关的key.
     *
     * @return 存储的key
     */
    public static String buildFileKey(String userId, String type, String groupId, String msgId,
                                      String questionId, String categoryId, String subjectId,
                                      String versionId, String praxisId, String objectId,
                                      String mediaType) {
        // Each non-empty argument is appended as a letter prefix plus the value, with no separator
        // between fields, and empty or null arguments are skipped. For example, userId "7", type
        // "1", groupId "3", msgId "9" and the rest null give "praxis_fileu_7t_1g_3m_9". The prefix
        // marks which slot a value came from, so the same value in a different slot gives a
        // different key.
        StringBuilder b = new StringBuilder();
        b.append("praxis_file");
        if (!StringUtils.isEmpty(userId)) {
            b.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(type)) {
            b.append("t_").append(type);
        }
        if (!StringUtils.isEmpty(groupId)) {
            b.append("g_").append(groupId);
        }
        if (!StringUtils.isEmpty(msgId)) {
            b.append("m_").append(msgId);
        }
        if (!StringUtils.isEmpty(questionId)) {
            b.append("q_").append(questionId);
        }
        if (!StringUtils.isEmpty(categoryId)) {
            b.append("c_").append(categoryId);
        }
        if (!StringUtils.isEmpty(subjectId)) {
            b.append("s_").append(subjectId);
        }
        if (!StringUtils.isEmpty(versionId)) {
            b.append("v_").append(versionId);
        }
        if (!StringUtils.isEmpty(praxisId)) {
            b.append("p_").append(praxisId);
        }
        if (!StringUtils.isEmpty(objectId)) {
            b.append("o_").append(objectId);
        }
        if (!StringUtils.isEmpty(mediaType)) {
            b.append("mt_").append(mediaType);
        }
        return b.toString();
    }

    /**
     * 保存练习.
     *
     * @param context 上下文
     * @param pl 练习信息
     * @param userId 当前用户
     */
    public static void savePraxisList(Context context,
                                      List<Question> pl,
                                      String userId,
                                      String cardType,
                                      String action) {
        // A null or empty list does nothing: no lookup and no batch.
        if (pl != null && !pl.isEmpty()) {
            // Ids are deduplicated here only for the stored-id lookup. The loop over pl below
            // still makes one operation per occurrence, so a repeated id gets more than one.
            List<String> ids = new ArrayList<String>();
            for (Question question : pl) {
                String id = String.valueOf(question.getId());
                if (!StringUtils.isEmpty(id)) {
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }

            // Stays null when no ids were collected. In that case every question that is not
            // marked "d" becomes an insert.
            List<String> msgIds = null;
            if (!ids.isEmpty()) {
                String[] idArray = new String[ids.size()];
                // The result is used as the set of question ids already stored for this user: an
                // id in it gets an update, any other id gets an insert.
                msgIds = ContentQueries.Question.queryMsgIds(context, ids.toArray(idArray), userId);
            }

            SystemClock.uptimeMillis();
            // A single ContentValues is reused and cleared before each fill, so no values from the
            // previous question carry over into an operation.
            ContentValues sv = new ContentValues();
            final List<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            // One record object is refilled per question. userId, cId and cName stay the
            // same across the batch.
            ContentQueries.Question qq = new ContentQueries.Question();
            qq.setUserId(userId);
            qq.setCId(cardType);
            qq.setCName(action);
            for (Question p : pl) {
                String id = String.valueOf(p.getId());

                // Status "d" turns into a delete of the row matching this user and question id.
                // Nothing is written for that question. For example, user "7" and question 42
                // delete where userId=7 AND qId=42.
                if ("d".equals(p.getStatus())) {
                    operationList.add(ContentProviderOperation.newDelete(ProviderUris.Praise.uri)
                            .withSelection("userId=? AND qId=?",
                                    new String[] { userId, id })
                            .build());
                } else {
                    // Overwrites status, sender, type, difficulty, JSON content and qId on the
                    // shared record. userId, cId and cName were set once before the loop.
                    copyPraxisToRecord(qq, p);
                    sv.clear();
                    if (msgIds != null && msgIds.contains(id)) {
                        qq.fillValues(sv);
                        operationList.add(ContentProviderOperation.newUpdate(ProviderUris.Praise.uri)
                                .withValues(sv)
                                .withSelection("userId=? AND qId=?",
                                        new String[] { userId, id })
                                .build());
                    } else {
                        qq.fillValues(sv);
                        operationList.add(ContentProviderOperation.newInsert(ProviderUris.Praise.uri)
                                .withValues(sv)
                                .build());
                    }
                }
            }
            //下面为执行部分
            if (!operationList.isEmpty()) {
                try {
                    SystemClock.uptimeMillis();
                    ContentProviderResult[] result = context.getContentResolver().applyBatch("cn.soldalix.yjl.ly", (ArrayList<ContentProviderOperation>) operationList);
                    // The save counts as failed if there is no result, the result count differs
                    // from the number of operations, or MGProvider reports a failed step. The
                    // failure is only logged; callers get no signal.
                    if (result == null || result.length != operationList.size() || !MGProvider.isBatchSuccessful(result)) {
                        FileLogger.logWarnText("PraxisManager", "savePraxisList failed." );
                        return;
                    }

                } catch (Exception e) {
                    // Any exception from the batch is logged and swallowed, so the network
                    // response flow continues.
                    FileLogger.logError("PraxisManager", "savePraxisList error.", e);
                    return;
                } finally {
                    // Runs on success, failure and exception alike, so the list is always emptied
                    // after the batch.
                    operationList.clear();
                }
            }

        }
    }

    /**
     * 复制练习到数据库对象里.
     *
     * @param qq 数据库对象
     * @param p 练习
     */
    public static void copyPraxisToRecord(ContentQueries.Question qq, Question p) {
        // The full question is kept as JSON in content. The other fields copy single properties
        // that can be read without parsing it.
        qq.setStatus(p.getStatus());
        qq.setFromU(p.getFromUserId());
        qq.setType(p.getType());
        qq.setDiff(p.getDifficulty());
        qq.setContent(p.toJson());
        qq.setQId(String.valueOf(p.getId()));
    }

    public Call<QuestionPage> fetchMistakeAnswerList(Integer stuId, String id, ResponseListener responseListener) {
        // onResponse has no case for 4372, so only the caller's listener handles the page.
        Request request = new Request();
        request.setRequestId(4372);
        Map<String, String> params = new HashMap<>();
        // Each query parameter is sent only when present. stuId is sent as the page number under
        // "currentPage".
        if (!StringUtils.isEmpty(id)) {
            params.put("categoryId", id);
        }
        if (stuId != null) {
            params.put("currentPage", String.valueOf(stuId));
        }
        Call<QuestionPage> mistakeAnswerList = praxisServer.getMistakeAnswerList(params);
        httpEngine.enqueue(mistakeAnswerList, getContext(), request, this, responseListener);
        // The Call is returned so the caller keeps a handle on the request it started.
        return mistakeAnswerList;

    }

    /**
     * 提交一个练习.
     *
     * @param refId 用户ID
     * @param msgId 消息ID
     * @param type 类型
     * @param praxisId 练习ID
     * @param praxisItem 练习信息
     * @param listener 监听器
     */
    public void submitPraxis(Context context, String refId, String msgId, String type, String praxisId, boolean isFirstRequest,
                       Praxis praxisItem, ResponseListener listener) {
        Request request = new Request();
        // The PraxisParams attached here is read back in onResponse case 4353. There, the first
        // flag decides whether the returned messages are saved locally.
        request.setRequestId(4353);

        PraxisParams p = new PraxisParams();
        p.setUserId(refId);
        p.setPraxisId(praxisId);
        p.setFirst(isFirstRequest);
        request.setData(p);
        Message msg = new Message();
        // The message id is set only when one is given. Long.valueOf throws NumberFormatException
        // for a non-numeric msgId.
        if(!StringUtils.isEmpty(msgId)){

            msg.setId(Long.valueOf(msgId));
        }
        Utility.fillMessageSender(msg);
        Utility.fillMessageMember(context, msg, praxisId, refId);
        // praxisId serves as the message's group id. onResponse also uses it to pick the message,
        // member and reply URIs.
        msg.setGroupId(praxisId);
        // Each submit gets a fresh reference id from MessageManager.newUuid.
        msg.setRefId(MessageManager.newUuid());
        ((BaseData) msg).setStatus("1");
        msg.setMsgType("submit");
        msg.setType(type);
        if(praxisItem!=null) {
            // refId becomes the sender of the exercise before it is turned into JSON. A
            // non-numeric refId makes Long.valueOf throw.
            if (!StringUtils.isEmpty(refId)) {
                praxisItem.setFromUserId(Long.valueOf(refId));
            }

            msg.setMsgJson(praxisItem.toJson());
        }
        MessageWrapper messageWrapper = new MessageWrapper();
        messageWrapper.setMessage(msg);
        Call<MessageListResp> call = praxisServer.submitPraxis(messageWrapper);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 提交练习题答案
     */
    public void submitCheckQuestions(Question.AnswerRecord answerList, ResponseListener listener){
        // The single answer record is wrapped in a one-element list, because that list is the body
        // the server call takes.
        Question.AnswerList answerLists = new Question.AnswerList();
        answerLists.answers = new ArrayList<>();
        answerLists.answers.add(answerList);
        Request request = new Request();
        request.setRequestId(4375);
        Call<BaseResp> call = praxisServer.sumitCheckQuestions(answerLists);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 提交错题
     */
    public void submitMistakeAnswer(PraxisRequest praxisRequest, ResponseListener listener){
        Request request = new Request();
        // onResponse has no case for 4374, so only the caller's listener acts on the result.
        request.setRequestId(4374);
        Call<PraxisDetailResp> call = praxisServer.submitMistakeAnswer(praxisRequest);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 获取错题类别
     */
    public void getMistakeAnswerCategory( ResponseListener listener){
        Request request = new Request();
        // No local handling exists for 4373. The categories are passed on to the caller's listener
        // only.
        request.setRequestId(4373);
        Call<CategoryResp> call = praxisServer.getMistakeAnswerCategory();
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * The groups a teacher may look at wrong answers in (request 4380, a PraxisGroupResp).
     */
    public void requestMistakeAnswerRange(ResponseListener listener){
        Request request = new Request();
        // onResponse has no case for 4380.
        request.setRequestId(4380);
        httpEngine.enqueue(praxisServer.getMistakeAnswerRange(),getContext(),request,this,listener);
    }

    /**
     * 提交拍照批改照片
     */
    public void fetchSubmitImage(String path, PraxisRequest praxisRequest, ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(4368);
        // The local image path rides along as request data, so the listener can read it back from
        // the response's request info. It is not sent to the server.
        request.setData(path);
        Call<MessageListResp> call = praxisServer.getSumbitImage(praxisRequest);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 错题详情
     */
    public void getMistakeAnswerQuiz( String config, ResponseListener listener){
        Request request = new Request();
        // Uses the same id, 4372, as fetchMistakeAnswerList, so a listener that switches on the id
        // treats both alike.
        request.setRequestId(4372);
        Call<PraxisDetailResp> call = praxisServer.getMistakeAnswerQuiz(config);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 家访-获取待批阅的家访
     */
    public void getHomeVisitsQuestion(  String homeVisitsId,String categoryId,ResponseListener listener){
        Request request = new Request();
        // onResponse has no case for 4376.
        request.setRequestId(4376);
        Call<EvaluationResp> call = praxisServer.getHomeVisitsQuestion(homeVisitsId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 针对个人作答情况-整页显示
     */
    public void getPraxisInfoByStudent(String testId,String categoryId,String stuId,ResponseListener listener){
        Request request = new Request();
        request.setRequestId(4358);
        // testId is kept as request data for the listener, while categoryId and stuId go to the
        // server.
        request.setData(testId);
        Call<PraxisDetailResp> call = praxisServer.getPraxisInfoByStudent(categoryId,stuId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 针对测验批改-整页显示(待批阅和已批阅)
     */
    public void getPraxisCorrectList(String testId,String groupId,String categoryId,String isReading,ResponseListener listener){
        Request request = new Request();
        request.setRequestId(4356);
        // testId is kept as request data; groupId, categoryId and isReading are what the server
        // receives.
        request.setData(testId);
        Call<PraxisDetailResp> call = praxisServer.getPraxisCorrectList(groupId,categoryId,isReading);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 学生作答的练习列表.
     */
    public void getStudentAnswerPraxisList(String userId,String categoryId,String groupId,String type,String id,ResponseListener listener){
        Request request = new Request();
        // Shares id 4360's handling with 4352 in onResponse, so a successful page is saved through
        // savePraxisList. studentId is left unset, so the saved rows get a null cName.
        request.setRequestId(4360);
        PraxisParams p = new PraxisParams();
        p.setGroupId(groupId);
        p.setUserId(userId);
        request.setData(p);
        Map<String, String> params = new HashMap<>();
        // type and id are sent only when non-empty. categoryId and groupId always go to the
        // server.
        if (!StringUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!StringUtils.isEmpty(id)) {
            params.put("id", id);
        }
        Call<QuestionPage> call = praxisServer.getStudentAnswerPraxisList(categoryId,groupId,params);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 获取班级排行榜
     * 班级内--作业排行榜.
     */
    public void getPraxisRank(String userId,String groupId,String taskId,String submitType,boolean isBind,ResponseListener listener){
        Request request = new Request();
        // onResponse case 4354 reads these fields to build the cache key. groupId is stored as
        // praxisId and taskId as questionId. isBind is the flag that allows caching.
        request.setRequestId(4354);
        PraxisParams p = new PraxisParams();
        p.setUserId(userId);
        p.setPraxisId(groupId);
        p.setQuestionId(taskId);
        p.setSubmitType(submitType);
        p.setFirst(isBind);
        request.setData(p);
        // Only taskId goes to the server; the rest of the values are just for caching.
        Call<PraxisResp> call = praxisServer.getPraxisRank(taskId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 班级内--收作业.
     */
    public void getPraxisInfo(String userId,String taskId,String submitType,boolean first,ResponseListener listener){
        Request request = new Request();
        // Uses 4355, the same id as queryPraxisInfo, so both responses are cached the same way in
        // onResponse.
        request.setRequestId(4355);
        PraxisParams p = new PraxisParams();
        p.setUserId(userId);
        p.setQuestionId(taskId);
        p.setSubmitType(submitType);
        p.setFirst(first);
        request.setData(p);
        Map<String, String> params = new HashMap<>();
        // submitType is sent as "type" only when non-empty.
        if (!StringUtils.isEmpty(submitType)) {
            params.put("type", submitType);
        }
        Call<PraxisDetailResp> call = praxisServer.getPraxisInfo(taskId,params);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 作业列表.
     */
    public void getPraxisList(boolean isTeacher,boolean isGroup,  Integer id,String userId,
                              String groupId, String studentId, String categoryId, String type,
                              String fromUserId, String questionTypes, String difficulties,
                              String range, boolean isOverd, ResponseListener listener){
        Request request = new Request();
        // onResponse case 4352 saves the returned questions. It uses userId as the owner, groupId
        // as cId and studentId as cName.
        request.setRequestId(4352);
        PraxisParams p = new PraxisParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setCategoryId(categoryId);
        p.setStudentId(studentId);
        request.setData(p);
        QuestionQuery queryData = new QuestionQuery();
        queryData.setType(type);
        if(!StringUtils.isEmpty(fromUserId)){
            queryData.setFromUserId(fromUserId);
        }
        Map<String, String> params = new HashMap<>();
        if(id!=null){
            params.put("currentPage", String.valueOf(id));
        }
        if (!StringUtils.isEmpty(groupId)) {
            // The same groupId value goes to the server as "groupId" or as "categoryId", depending
            // on isGroup.
            String key = isGroup? "groupId" : "categoryId";
            params.put(key, groupId);
        }
        if (!StringUtils.isEmpty(questionTypes)) {
            params.put("questionTypes", questionTypes);
        }
        // When isOverd is set, "isFirst" is sent with the enabled flag value from Constants. When
        // it is not set, the parameter is left out.
        if (isOverd) {
            params.put("isFirst", String.valueOf(Constants.EnableFlag.ENABLED));
        }
        if (!StringUtils.isEmpty(difficulties)) {
            params.put("difficulys", difficulties);
        }
        if (!StringUtils.isEmpty(range)) {
            params.put("range", range);
        }
        // Teachers add a fixed queryType parameter; for other users the parameter is left out.
        if (isTeacher){
            params.put("queryType", "1073");
        }
        Call<QuestionPage> call = praxisServer.getPraxisList(params);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 批改.
     */
    public void submitCorrect(String userId,PraxisRequest praxisRequest, ResponseListener listener){
        Request request = new Request();
        // A success code (1) in the response makes onResponse send the PRAXIS_CORRECT local
        // broadcast.
        request.setRequestId(4357);
        PraxisParams p = new PraxisParams();
        p.setUserId(userId);
        request.setData(p);
        Call<BaseResp> call = praxisServer.submitCorrect(praxisRequest);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 成绩单.
     */
    public void getPraxisSituation(String taskId,ResponseListener listener){
        Request request = new Request();
        // onResponse has no case for 4367, so the result only reaches the caller's listener.
        request.setRequestId(4367);
        Call<AnswerStat> call = praxisServer.getPraxisSituation(taskId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 答题情况.
     */
    public void getQuestionnaireDetail(String userId, String unitId,String submitType,ResponseListener listener){
        Request request = new Request();
        request.setRequestId(4365);
        // The request data is a key from buildCacheKey rather than a PraxisParams. onResponse has
        // no case for 4365.
        request.setData(buildCacheKey(userId, submitType, unitId));
        Call<EvaluationResp> call = praxisServer.getQuestionnaireDetail(unitId,userId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 试卷作答情况-问卷答题情况.
     */
    public void getQuestionnaireAnswerDetail(String userId, String refId, String praxisId, String questionId, ResponseListener listener){
        Request request = new Request();
        request.setRequestId(4366);
        // The request id itself is part of the cache key, which sets it apart from keys built from
        // the same three ids.
        request.setData(buildCacheKey(userId, praxisId, questionId, String.valueOf(4366)));
        Call<EvaluationResp> call = praxisServer.getQuestionnaireAnswerDetail(questionId,refId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 测验详情.
     */
    public void queryPraxisInfo(String userId, String questionId, String type,String group,boolean first,ResponseListener listener){
        Request request = new Request();
        // Same id as getPraxisInfo (4355), so onResponse caches the result when first is set.
        // group is sent as "queryType" only when non-empty.
        request.setRequestId(4355);
        PraxisParams p = new PraxisParams();
        p.setUserId(userId);
        p.setQuestionId(questionId);
        p.setSubmitType(type);
        p.setFirst(first);
        request.setData(p);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(group)) {
            params.put("queryType", group);
        }
        Call<PraxisDetailResp> call = praxisServer.getPraxisInfo(questionId,params);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 单个试题的作答情况.--测验部分
     */
    public void getPraxisDetailList(String userId, String questionId, String type, boolean first,ResponseListener listener){
        PraxisParams p = new PraxisParams();
        Request request = new Request();
        // onResponse has no case for 4371, even though a PraxisParams with the first flag is
        // attached.
        request.setRequestId(4371);
        p.setUserId(userId);
        p.setQuestionId(questionId);
        p.setSubmitType(type);
        p.setFirst(first);
        request.setData(p);
        Call<PraxisDetailResp> call = praxisServer.getPraxisDetailList(questionId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 家访-家访答题情况.
     */
    public void getHomeVisitAnswerInfo( String userId, String answerId, String taskId, ResponseListener listener){
        Request request = new Request();
        request.setRequestId(4377);
        // The request data is a key from buildCacheKey. onResponse has no case for 4377.
        request.setData(buildCacheKey(userId,taskId,answerId));
        Call<EvaluationResp> call = praxisServer.getHomeVisitAnswerInfo(answerId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }


    /**
     * 学生单元总结.
     */
    public void getStudentUnitSummary( String userId, String answerId, String subjectId,String taskId,boolean first, ResponseListener listener){
        Request request = new Request();
        // subjectId is stored in the groupId field and taskId in submitType. onResponse case 4359
        // reads them back from there.
        request.setRequestId(4359);
        PraxisParams p= new PraxisParams();
        p.setUserId(userId);
        p.setAnswerId(answerId);
        p.setGroupId(subjectId);
        p.setSubmitType(taskId);
        p.setFirst(first);
        request.setData(p);
        Call<CategoryResp> call = praxisServer.getStudentUnitSummary(answerId,subjectId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 作答名单.
     */
    public void getPraxisAnswerMembers( String userId, String groupId,String type,boolean first,ResponseListener listener){
        Request request = new Request();
        PraxisParams p = new PraxisParams();
        // groupId is kept in the categoryId field. onResponse case 4369 places it in the
        // questionId slot of the cache key.
        request.setRequestId(4369);
        p.setUserId(userId);
        p.setSubmitType(type);
        p.setCategoryId(groupId);
        p.setFirst(first);
        request.setData(p);
        Call<PraxisResp> call =  praxisServer.getPraxisAnswerMembers(groupId,type);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 获取地图数据.
     *
     * @param id  用户id, 可为空
     * @param listener 响应监听器
     */
    public void getMapInfo(String lat, String lon, @Nullable String id, ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(4378);
        // Capacity 1, since at most one parameter is added.
        Map<String, String> params = new HashMap<>(1);
        // The user id is sent only when not blank. lat and lon are always sent.
        if (StringUtils.isNotBlank(id)) {
            params.put("userId", id);
        }
        Call<EvaluationResp> call = praxisServer.getMapInfo(lat,lon, params);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 作答详情.
     */
    public void getPraxisAnswerDetail( String userId, String questionId, String stuId,String type,boolean first,ResponseListener listener){
        Request request = new Request();
        // stuId is stored in the categoryId field. onResponse case 4363 caches a success without
        // checking the first flag.
        request.setRequestId(4363);
        PraxisParams p = new PraxisParams();
        p.setUserId(userId);
        p.setQuestionId(questionId);
        p.setCategoryId(stuId);
        p.setFirst(first);
        p.setSubmitType(type);
        request.setData(p);
        Call<TitledUserListResp> call = praxisServer.getPraxisAnswerDetail(questionId,stuId);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 作答详情.
     * 调查问卷--作答详情(按组）
     */
    public void getFillPraxisAnswerDetail( String groupId,String answerId, String isMy,String type,boolean first,ResponseListener listener){
        Request request = new Request();
        // The fields are reused for other values: groupId goes in userId, answerId in questionId,
        // isMy in categoryId and type in groupId. onResponse case 4364 reads them back in that
        // mapping.
        request.setRequestId(4364);
        PraxisParams p = new PraxisParams();
        p.setUserId(groupId);
        p.setQuestionId(answerId);
        p.setCategoryId(isMy);
        p.setGroupId(type);
        p.setFirst(first);
        request.setData(p);
        Call<PraxisGroupListResp> call = praxisServer.getFillPraxisAnswerDetail(answerId,isMy,type);
        httpEngine.enqueue(call,getContext(),request,this,listener);
    }

    /**
     * 参数.
     */
    public class PraxisParams {
        private String userId;
        private String categoryId;
        private String groupId;
        private String praxisId;
        private String questionId;
        private String answerId;
        private String studentId;
        private String submitType;
        private boolean first;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getPraxisId() {
            return praxisId;
        }

        public void setPraxisId(String praxisId) {
            this.praxisId = praxisId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public void setSubmitType(String submitType) {
            this.submitType = submitType;
        }

        public boolean isFirst() {
            return first;
        }

        public String getSubmitType() {
            return submitType;
        }
    }

    @Override
    public void onResponse(Response response) {
        // This is the Request built by the method that sent the call, so what getData holds
        // depends on the request id.
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Question pages from getPraxisList and getStudentAnswerPraxisList are saved only when
            // the code is 1 and the list is non-empty.
            case 4352:
            case 4360: {
                QuestionPage pp = (QuestionPage) response.getData();
                if (pp != null && pp.getCode() == 1) {
                    List<Question> ar = pp.getQuestions();

                    if (ar != null && !ar.isEmpty()) {
                        PraxisParams pm = (PraxisParams) request.getData();
                        if(pm != null){
                            String userId = pm.getUserId();
                            String action = pm.getGroupId();
                            String cardType = pm.getStudentId();
                            // The arguments are passed in this order, so groupId lands in
                            // savePraxisList's cardType slot (cId) and studentId in its action
                            // slot (cName).
                            savePraxisList(getContext(), ar, userId, action, cardType);
                        }
                    }
                }
                break;
            }
            case 4353: {
                MessageListResp mmsr = (MessageListResp) response.getData();
                if (mmsr != null && mmsr.getCode() == 1) {
                    // The broadcast goes out on every successful submit, whether or not the first
                    // flag is set.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    PraxisParams pm = (PraxisParams) request.getData();
                    // No null check is needed on pm here, because submitPraxis always attaches a
                    // PraxisParams for 4353.
                    if (pm.isFirst()) {
                        String userId = pm.getUserId();
                        String praxisId = pm.getPraxisId();
                        Context context = MGApp.getInstance().getApplicationContext();

                        // Saves the returned messages under this praxis's message, member and
                        // reply URIs, using the application context.
                        MessageManager.Flag flag = MessageManager.getInstance(context).saveMessages(mmsr.getMessages(), userId, MessageManager.getMessagesUri(praxisId), null,
                                MessageManager.getMemberUri(praxisId), MessageManager.getReplyUri(praxisId),
                                MessageManager.getMessagesUri(praxisId), false,
                                false, true, false, null);
                        // Observers of the praxis messages URI are notified only when the save
                        // reports a change.
                        if (flag != null && flag.isFlag()) {
                            Uri uri = MessageManager.getMessagesUri(praxisId);
                            MessageManager.notifyChange(getContext(), uri);
                        }
                    }
                }
                break;
            }
            case 4354: {
                PraxisParams pm = (PraxisParams) request.getData();
                if (pm.isFirst()) {
                    PraxisResp pr = (PraxisResp) response.getData();
                    if (pr != null && pr.getCode() == 1) {
                        String userId = pm.getUserId();
                        String praxisId = pm.getPraxisId();
                        // The praxis id fills the group slot and the task id fills the message
                        // slot. For example, user "7", type "1", praxis "3", task "9" give
                        // "praxis_fileu_7t_1g_3m_9".
                        String fileKey = buildFileKey(userId, pm.getSubmitType(), praxisId,
                                pm.getQuestionId(), null, null, null, null, null, null, null);
                        Utility.saveContentToCache(getContext(), userId, fileKey, pr);
                    }
                }
                break;
            }
            case 4355:
            case 4362: {
                PraxisParams pm = (PraxisParams) request.getData();
                if (pm.isFirst()) {
                    PraxisInfoResp pr = (PraxisInfoResp) response.getData();
                    if (pr != null && pr.getCode() == 1) {
                        String userId = pm.getUserId();
                        String praxisId = pm.getQuestionId();
                        // The question id fills the message slot and the category id fills the
                        // question slot. getPraxisInfo leaves the category null, so user "7", type
                        // "1", question "9" give "praxis_fileu_7t_1m_9".
                        String fileKey = buildFileKey(userId, pm.getSubmitType(), null,
                                praxisId, pm.getCategoryId(), null, null, null, null, null, null);
                        Utility.saveContentToCache(getContext(), userId, fileKey, pr);
                    }
                }
                break;
            }
            case 4357: {
                BaseResp br = (BaseResp) response.getData();
                if (br != null && br.getCode() == 1) {
                    // Sent only when the correction succeeded (code 1). Receivers registered for
                    // PRAXIS_CORRECT can then refresh.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_CORRECT");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            }
            case 4359: {
                PraxisParams pm = (PraxisParams) request.getData();
                if (pm.isFirst()) {
                    CategoryResp pr = (CategoryResp) response.getData();
                    if (pr != null && pr.getCode() == 1) {
                        String userId = pm.getUserId();
                        String answerId = pm.getAnswerId();
                        String subjectId = pm.getGroupId();
                        // The answer id fills the subject slot and the subject id fills the
                        // version slot. For example, user "7", task "2", answer "5", subject "8"
                        // give "praxis_fileu_7t_2s_5v_8".
                        String fileKey = buildFileKey(userId, pm.getSubmitType(), null,
                                null, null, null, answerId, subjectId, null, null, null);
                        Utility.saveContentToCache(getContext(), userId, fileKey, pr);
                    }
                }
                break;
            }
            case 4361: {
                PraxisParams pm = (PraxisParams) request.getData();
                if (pm.isFirst()) {
                    PraxisDetailListResp pr = (PraxisDetailListResp) response.getData();
                    if (pr != null && pr.getCode() == 1) {
                        String userId = pm.getUserId();
                        String questionId = pm.getQuestionId();
                        // The question id goes in the message slot, giving for example
                        // "praxis_fileu_7t_1m_9".
                        String fileKey = buildFileKey(userId, pm.getSubmitType(), null,
                                questionId, null, null, null, null, null, null, null);
                        Utility.saveContentToCache(getContext(), userId, fileKey, pr);
                    }
                }
                break;
            }
            case 4363: {
                PraxisDetailResp pr = (PraxisDetailResp) response.getData();
                if (pr != null && pr.getCode() == 1) {
                    PraxisParams pm = (PraxisParams) request.getData();
                    String userId = pm.getUserId();
                    String questionId = pm.getQuestionId();
                    String subjectId = pm.getCategoryId();
                    // Cached on every success; this case does not check the first flag. The
                    // question id fills the praxis slot and the student id the object slot. For
                    // example, user "7", type "1", question "9", student "4" give
                    // "praxis_fileu_7t_1p_9o_4".
                    String fileKey = buildFileKey(userId, pm.getSubmitType(), null,
                            null, null, null, null, null, questionId, subjectId, null);
                    Utility.saveContentToCache(getContext(), userId, fileKey, pr);
                }
                break;
            }
            case 4364: {
                PraxisParams pm = (PraxisParams) request.getData();
                if (pm.isFirst()) {
                    PraxisGroupListResp pr = (PraxisGroupListResp) response.getData();
                    if (pr != null && pr.getCode() == 1) {
                        String userId = pm.getUserId();
                        String questionId = pm.getQuestionId();
                        String categoryId = pm.getCategoryId();
                        // The userId field actually holds the group id, so the cache is stored
                        // under the group. For example, group "3", type "2", answer "9", isMy "1"
                        // give "praxis_fileu_3t_2p_9o_1".
                        String fileKey = buildFileKey(userId, pm.getGroupId(), null, null,
                                null, null, null, null, questionId, categoryId, null);
                        Utility.saveContentToCache(getContext(), userId, fileKey, pr);
                    }
                }
                break;
            }
            case 4369: {
                PraxisParams pm = (PraxisParams) request.getData();
                if (pm.isFirst()) {
                    PraxisResp pr = (PraxisResp) response.getData();
                    if (pr != null && pr.getCode() == 1) {
                        String userId = pm.getUserId();
                        String subjectId = pm.getCategoryId();
                        // The group id, kept in categoryId, fills the question slot. For example,
                        // user "7", type "1", group "3" give "praxis_fileu_7t_1q_3".
                        String fileKey = buildFileKey(userId, pm.getSubmitType(), null,
                                null, subjectId, null, null, null, null, null, null);
                        Utility.saveContentToCache(getContext(), userId, fileKey, pr);
                    }
                }
                break;
            }
            // Ids without a case here, such as 4367 or 4378, need no local work. Their results are
            // left to the caller's listener.
            default:
                break;
        }
    }

}
