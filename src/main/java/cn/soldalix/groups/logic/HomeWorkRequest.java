/*
 * Sends homework requests through HomeWorkServer: settings edits and lookups, score lists,
 * read/unread and uncommitted member lists, and an IM reminder to students who have not submitted.
 * List requests attach a HomeWorkParams with a caching flag as Request data. For ids 6656 and
 * 6657, onResponse saves a code-1 ScoreReport under a key from buildHomeWorkFileKey when that flag
 * is set. The key parts come from the params' userId, msgId and type fields. Each method fills
 * these from different arguments, so code that reads the cache must mirror that mapping.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.HomeWorkServer;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ScoreReport;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 作业相关的Request
 */
public class HomeWorkRequest extends ServiceRequestBase implements Response.ResponseListener {

    private HomeWorkServer homeWorkServer;

    public HomeWorkRequest(Context context) {
        super(context);
        homeWorkServer = createServer(HomeWorkServer.class);
    }

    /**
     * This is a non-static inner class, so instances need an enclosing HomeWorkRequest. userId,
     * msgId and type become the u_, t_ and m_ key parts, and userId is also the cache name.
     */
    public class HomeWorkParams {
        /**
         * 缓存键参数（里面给哪些参数和缓存键有关系，有需求也一样可以自己添加）
         */
        private String userId;
        private String type;
        private String msgId;
        /**
         * Defaults to false, so nothing is cached unless the caller asks.
         */
        private boolean flag;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public boolean getFlag() {
            return flag;
        }
    }


    /**
     * 设置请求
     *
     * @param h        作业设置
     * @param listener
     */
    public void editHomeWorkSettings(CategoryResp h, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(6660);
        // The settings object is sent as the body and also kept as Request data; onResponse has no
        // case for 6660.
        request.setData(h);
        httpEngine.enqueue(homeWorkServer.editHomeWorkSettings(h), getContext(), request, this, listener);
    }

    /**
     * 获取群组成员中读/未读的用户列表
     *
     * @param msgId
     * @param categoryType
     * @param ts
     * @param readed
     * @param fromId
     * @param flag         是否缓存结果
     * @param listener
     */
    public void getReadMembersByMsgIdReadType(String msgId, String categoryType, long ts, int readed,
                                              String fromId, boolean flag, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(6656);
        HomeWorkParams obj = new HomeWorkParams();
        // Key mapping: categoryType becomes the u_ part and the cache name, fromId the t_ part and
        // msgId the m_ part.
        obj.setUserId(categoryType);
        obj.setType(msgId);
        obj.setMsgId(fromId);
        obj.setFlag(flag);
        request.setData(obj);
        // ts and readed travel as query values, while msgId is passed to the server method on its
        // own.
        Map<String, String> params = new HashMap<>();
        params.put("ts", String.valueOf(ts));
        params.put("readed", String.valueOf(readed));
        httpEngine.enqueue(homeWorkServer.getReadMembersByMsgIdReadType(msgId, params), getContext(),
                request, this, listener);
    }

    /**
     * 获取默认作业设置
     */
    public void getDefaultHomeWorkSetting(String cId, String type,
                                          Response.ResponseListener listener) {

        getHomeWorkSetting(cId, type, null, listener);
    }

    /**
     * 获取作业详细设置
     *
     * @param cId
     * @param type
     * @param msgId
     * @param listener
     */
    public void getHomeWorkSetting(String cId, String type, String msgId,
                                   Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(6659);
        Call<CategoryResp> call = homeWorkServer.getHomeWorkSetting(cId, msgId, type);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 获取得分的学生列表
     *
     * @param groupId
     * @param l
     * @param occu
     * @param msgId
     * @param flag    是否缓存结果
     * @param lis
     */
    public void getHomeWorkScores(String groupId, String l, String occu,
                                  String msgId, boolean flag, Response.ResponseListener lis) {
        Request request = new Request();
        request.setRequestId(6657);
        HomeWorkParams obj = new HomeWorkParams();
        // groupId becomes the u_ part and the cache name, and occu the m_ part. msgId in the
        // params stays null, so there is no t_ part: groupId 5 and occu 88 give
        // home_work_file_u_5m_88.
        obj.setUserId(groupId);
        obj.setType(occu);
        obj.setFlag(flag);
        request.setData(obj);
        // Empty arguments are dropped from the query map rather than being sent blank.
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(l)) {
            params.put("groupId", l);
        }
        if (!StringUtils.isEmpty(occu)) {
            params.put("msgId", occu);
        }
        if (!StringUtils.isEmpty(msgId)) {
            params.put("range", msgId);
        }
        httpEngine.enqueue(homeWorkServer.getHomeWorkScores(params), getContext(), request, this, lis);
    }

    /**
     * 获取作业未提交的学生列表
     *
     * @param occu
     * @param type
     * @param msgId
     * @param flag
     * @param lis
     */
    public void getUnCommitStudents(String occu, String type, String msgId,
                                    boolean flag, Response.ResponseListener lis) {
        Request request = new Request();
        // Shares id 6656 with getReadMembersByMsgIdReadType, so both go through the same caching
        // case in onResponse.
        request.setRequestId(6656);
        HomeWorkParams obj = new HomeWorkParams();
        obj.setUserId(occu);
        obj.setType(type);
        obj.setMsgId(msgId);
        obj.setFlag(flag);
        request.setData(obj);
        // Only type reaches the server; occu, type and msgId in the params form the cache key.
        httpEngine.enqueue(homeWorkServer.getUnCommitStudents(type), getContext(), request, this, lis);
    }

    /**
     * 提醒没有提交的学生提交作业
     *
     * @param from
     * @param toUsers
     * @param listener
     */
    public void notifyUnCommitStudents(String from, ArrayList<Long> toUsers,
                                       Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(6658);

        // 发送的消息
        JsonObject message = new JsonObject();
        // Long.parseLong throws NumberFormatException if from is not a decimal long, before
        // anything is sent.
        message.add("id", new JsonPrimitive(Long.parseLong(from)));
        // Builds {"messages":[{"id":from,"toUsers":[{"userId":...},...]}]}, one message addressed
        // to every id in toUsers. An empty list gives an empty toUsers array, and a null list
        // throws NullPointerException in the loop.
        JsonArray t = new JsonArray();
        for (Long to : toUsers) {
            JsonObject top = new JsonObject();
            top.add("userId", new JsonPrimitive(to));
            t.add(top);
        }
        message.add("toUsers", t);

        JsonArray messages = new JsonArray();
        messages.add(message);

        JsonObject body = new JsonObject();
        body.add("messages", messages);
        httpEngine.enqueue(homeWorkServer.notifyUnCommitStudentsByIm(body), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        // No call to super.onResponse, so all caching for this class happens in the switch below.
        Request req = response.getRequestInfo();
        int type = req.getRequestId();
        switch (type) {
            // 获取读取成员列表
            case 6656:
                // 获取得分的学生列表
            case 6657: {
                // Both ids are handled alike: the body is cast to ScoreReport and cached only when
                // flag is set and code is 1.
                HomeWorkParams params = (HomeWorkParams) req.getData();
                if (params.getFlag()) {
                    ScoreReport scoreReport = (ScoreReport) response.getData();
                    if (scoreReport != null && scoreReport.getCode() == 1) {
                        String id = params.getType();
                        String eventTag = params.getUserId();
                        String cacheKey = buildHomeWorkFileKey(eventTag, params.getMsgId(), id);
                        Utility.saveContentToCache(getContext(), eventTag, cacheKey, scoreReport);
                    }
                }
                break;
            }
        }
    }

    /**
     * Appends u_, t_ and m_ parts to the home_work_file_ prefix with no separator, skipping empty
     * ones; ("5", null, "88") gives home_work_file_u_5m_88.
     */
    public static String buildHomeWorkFileKey(String userId, String msgId, String type) {
        StringBuilder jsonStr = new StringBuilder();
        jsonStr.append("home_work_file_");
        if (!StringUtils.isEmpty(userId)) {
            jsonStr.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(msgId)) {
            jsonStr.append("t_").append(msgId);
        }
        if (!StringUtils.isEmpty(type)) {
            jsonStr.append("m_").append(type);
        }
        return jsonStr.toString();
    }

}
