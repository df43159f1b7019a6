/*
 * Issues growth-record requests (subjects, appraisal children, evaluation questions and reports,
 * year books, stage info, archives) through GrowRecordServer and caches selected successful
 * results. Each method packs the values that later form a cache key into a GrowRecordParams stored
 * as the Request data, along with a numeric id. onResponse switches on that id. When the params'
 * flag is set and the response code is 1, it builds a key with buildGrowFileKey and saves the body
 * through Utility.saveContentToCache, using the user id as the cache name. One handled id instead
 * sends the ACTION_ADD_STAGE_INFO local broadcast.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.transport.data.ValueListResp;
import cn.soldalix.groups.logic.transport.data.EvaluationResult;
import cn.soldalix.groups.logic.api.GrowRecordServer;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.AppraisalReport;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.EvaluateStudentResp;
import cn.soldalix.groups.logic.transport.data.GrowArchiveInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 成长记录相关的Request（测评，档案等相关）
 */
public class GrowRecordRequest extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Local broadcast action sent from onResponse after a successful 9986 response.
     */
    public static String ACTION_ADD_STAGE_INFO = "cn.soldalix.yjl.ly.action.ADD_STAGE_INFO";

    private GrowRecordServer growRecordServer;

    public GrowRecordRequest(Context context) {
        super(context);
        growRecordServer = createServer(GrowRecordServer.class);
    }


    /**
     * 获取需要我指定小孩填写测评内容的小孩群列表
     */
    public void requestAppraisalChilds(String groupId, Message2 m2, Response.ResponseListener listener) {
        // Only groupId goes to the server; the params record the message type and its readed
        // value, stringified into classId. onResponse has no case for 9996.
        Request request = new Request();
        GrowRecordParams params = new GrowRecordParams();
        params.setMetaType(m2.getType());
        params.setGroupId(groupId);
        params.setClassId(String.valueOf(m2.getReaded()));
        request.setData(params);
        request.setRequestId(9996);
        Call<GroupResp> call = growRecordServer.getAppraisalChilds(groupId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 获取学科
     *
     * @param userId
     * @param groupId
     * @param listener
     */
    public void requestSubjects(String userId, String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9988);
        GrowRecordParams params = new GrowRecordParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setMetaType("m_teach_course");
        // Flag is forced to true, so every non-null subject list with code 1 is cached by the 9988
        // case in onResponse.
        params.setFlag(true);
        request.setData(params);
        // The same three values are sent to the server as a query map, while the copy in params is
        // what onResponse reads to rebuild the cache key.
        Map<String, String> params2 = new HashMap<>();
        params2.put("userId", userId);
        params2.put("metaType", "m_teach_course");
        params2.put("groupId", groupId);
        Call<GroupResp> call = growRecordServer.getSubject(params2);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }


    /**
     * 向服务器提交答题内容
     *
     * @param groupid         组id
     * @param classId         班级id
     * @param msgid           消息id
     * @param appraisalReport 提交内容
     * @param listener
     */
    public void addEvaluateQuestions(String groupid, String classId, String msgid, AppraisalReport appraisalReport, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9995);
        Call<AppraisalReport> call = growRecordServer.addEvaluateQuestions(groupid, classId, msgid, appraisalReport);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 获取年册列表
     *
     * @param userId
     * @param gropId
     * @param listener
     */
    public void requestYearBookList(String userId, String gropId, String gropMeta, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9992);
        // The Request data here is the raw gropMeta string rather than GrowRecordParams;
        // onResponse has no case for 9992.
        request.setData(gropMeta);
        // Empty or null arguments are left out of the query map instead of being sent as blank
        // values.
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(userId)) {
            params.put("groupId", userId);
        }
        if (!StringUtils.isEmpty(gropId)) {
            params.put("userId", gropId);
        }
        Call<ValueListResp> call = growRecordServer.getYearBookList(params);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 展示评估学生列表
     *
     * @param classId
     * @param groupId
     * @param listener
     */
    public void requestAssessStudentList(String classId, String groupId, String metaType, String msgId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9993);
        GrowRecordParams params = new GrowRecordParams();
        params.setUserId(msgId);
        params.setGroupId(groupId);
        params.setMetaType(metaType);
        request.setData(params);
        // The server receives classId and msgId; groupId and metaType travel only in the Request
        // data.
        Call<EvaluateStudentResp> call = growRecordServer.getAssessStudentList(classId, msgId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    // 读取评测问题
    public void requestEvaluateQuestions(String mgId, String userId, String groupId, String metaType, String msgId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9994);
        GrowRecordParams params = new GrowRecordParams();
        params.setGroupId(groupId);
        params.setMetaType(metaType);
        request.setData(params);
        Call<AppraisalReport> call = growRecordServer.getEvaluateQuestions(mgId, userId, msgId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 获取成长档案
     *
     * @param userId
     * @param groupId
     * @param metaType
     * @param flag     是否缓存结果
     * @param listener
     */
    public void requestGrowEvaluateStudentList(String userId, String groupId, String metaType, boolean flag, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9984);
        GrowRecordParams params = new GrowRecordParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setMetaType(metaType);
        // When the caller passes true, the 9984 case caches a code-1 result under a key built from
        // userId, groupId and metaType. Only groupId is sent to the server.
        params.setFlag(flag);
        request.setData(params);
        Call<EvaluateStudentResp> call = growRecordServer.getGrowEvaluateStudentList(groupId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 获取分阶段数据
     *
     * @param userId
     * @param groupId
     * @param flag
     * @param metaType
     * @param userId2
     * @param listener
     */
    public void requestEvaluateStageInfoList(String userId, String groupId, boolean flag, String metaType, String userId2, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9985);
        GrowRecordParams params = new GrowRecordParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setClassId(metaType);
        params.setFlag(flag);
        request.setData(params);
        Call<EvaluationResult> call = growRecordServer.getEvaluateStageInfoList(groupId, userId2);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 获取测评详情
     *
     * @param groupid
     * @param userId
     * @param stageId
     * @param userId2
     * @param listener
     */
    public void requestEvaluateDetail(String groupid, String userId, String stageId, String userId2, Response.ResponseListener listener) {
        Request request = new Request();
        GrowRecordParams params = new GrowRecordParams();
        params.setUserId(groupid);
        params.setGroupId(userId);
        params.setMetaType(stageId);
        request.setData(params);
        request.setRequestId(9990);
        // Only userId2 reaches the server; the other three arguments are kept in the Request data.
        Call<EvaluationResult> call = growRecordServer.getEvaluateDetail(userId2);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        // Does not call super.onResponse, so all caching for this class happens in the cases
        // below.
        Request req = response.getRequestInfo();
        int type = req.getRequestId();
        switch (type) {
            // 获取学科
            case 9988: {
                GroupResp resp2 = (GroupResp) response.getData();
                // The cast relies on requestSubjects having stored GrowRecordParams as the 9988
                // Request data.
                GrowRecordParams params = (GrowRecordParams) req.getData();
                if (params.getFlag()) {
                    if (resp2 != null && resp2.getCode() == 1) {
                        String userId = params.getUserId();
                        // Key from user, group and meta type: user 7 and group 3 give
                        // grow_file_u_7g_3m_m_teach_course. The user id is also passed as the
                        // cache name.
                        String key = buildGrowFileKey(userId, params.getGroupId(), null, params.getMetaType(), null);
                        Utility.saveContentToCache(getContext(), userId, key, resp2);
                    }
                }
            }
            break;
            // 成长档案信息
            case 9987: {
                GrowArchiveInfo growArchiveInfo = (GrowArchiveInfo) response.getData();
                GrowRecordParams params = (GrowRecordParams) req.getData();
                if (params.getFlag()) {
                    if (growArchiveInfo != null && growArchiveInfo.getCode() == 1) {
                        String userId = params.getUserId();
                        // Here classId fills the c_ part and extraId the a_ part, while group and
                        // meta type are left out.
                        String key = buildGrowFileKey(userId, null, params.getClassId(), null, params.getExtraId());
                        Utility.saveContentToCache(getContext(), userId, key, growArchiveInfo);
                    }
                }
            }
            break;
            // 通知刷新分阶段数据
            case 9986: {
                BaseResp baseResp = (BaseResp) response.getData();
                // Only a non-null body with code 1 triggers the broadcast; anything else is
                // dropped silently.
                if (baseResp != null && baseResp.getCode() == 1) {
                    Intent intent = new Intent(ACTION_ADD_STAGE_INFO);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            }
            // 获取成长档案
            case 9984: {
                GrowRecordParams params = (GrowRecordParams) req.getData();
                // The flag is checked before the body is cast, so nothing is cast when caching was
                // not asked for.
                if (params.getFlag()) {
                    EvaluateStudentResp resp1 = (EvaluateStudentResp) response.getData();
                    if (resp1 != null && resp1.getCode() == 1) {
                        String userId = params.getUserId();
                        String key = buildGrowFileKey(userId, params.getGroupId(), null, params.getMetaType(), null);
                        Utility.saveContentToCache(getContext(), userId, key, resp1);
                    }
                }
            }
            break;

        }
    }

    /**
     * Appends tagged parts to a fixed grow_file_ prefix in argument order (u_, g_, c_, m_, a_),
     * skipping any that StringUtils.isEmpty rejects, with no separator between parts. For example
     * ("7", "3", null, "m_teach_course", null) gives grow_file_u_7g_3m_m_teach_course, and
     * all-empty arguments give just grow_file_. Code that reads the cache must pass the same
     * values in the same positions.
     */
    public static String buildGrowFileKey(String prefix, String userId, String groupid, String invokePosition, String pesronId) {
        StringBuilder jsonStr = new StringBuilder();
        jsonStr.append("grow_file_");
        if (!StringUtils.isEmpty(prefix)) {
            jsonStr.append("u_").append(prefix);
        }
        if (!StringUtils.isEmpty(userId)) {
            jsonStr.append("g_").append(userId);
        }
        if (!StringUtils.isEmpty(groupid)) {
            jsonStr.append("c_").append(groupid);
        }
        if (!StringUtils.isEmpty(invokePosition)) {
            jsonStr.append("m_").append(invokePosition);
        }
        if (!StringUtils.isEmpty(pesronId)) {
            jsonStr.append("a_").append(pesronId);
        }
        return jsonStr.toString();
    }


    /**
     * Holds the values a response handler needs to rebuild a cache key, plus flag, which says
     * whether to cache. It is attached as Request data and read back in onResponse.
     */
    public static class GrowRecordParams {
        /**
         * 缓存键参数（里面给哪些参数和缓存键有关系，有需求也一样可以自己添加）
         */
        private String userId;
        private String groupId;
        private String metaType;
        /**
         * False by default, so requests that never call setFlag are not cached.
         */
        private boolean flag;
        private String classId;
        private String extraId;

        public String getExtraId() {
            return extraId;
        }

        public void setMetaType(String metaType) {
            this.metaType = metaType;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public String getMetaType() {
            return metaType;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getClassId() {
            return classId;
        }

        public boolean getFlag() {
            return flag;
        }
    }
}
