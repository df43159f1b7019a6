/*
 * Fetches the members who read, joined or answered a message through a ReadMemberServer, and
 * caches successful results in onResponse. Each request method stores a ReadMemberQuery with
 * message, target and scope ids in the Request, and onResponse rebuilds a key from them with
 * buildReadMemberFileKey. Id 1044 decides by the question-member list and the other ids by the
 * member list whether the whole response is cached.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ReadMemberServer;
import cn.soldalix.groups.logic.transport.data.ReadMemberResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 通知已读用户的管理类
 */
public class ReadMemberManager extends ServiceRequestBase implements Response.ResponseListener {

    private ReadMemberServer readMemberServer;

    public ReadMemberManager(Context context) {
        super(context);
        readMemberServer = createServer(ReadMemberServer.class);
    }

    /**
     * The key uses only message, target and scope, so every request kind and stat value for the
     * same triple shares one entry. For example, msg 10, target 20 and scope 30 give
     * "read_member_file_10_20_30_readMembers", and a null argument is formatted as "null".
     */
    public static String buildReadMemberFileKey(String msgId, String targetId, String scopeId) {
        return String.format("read_member_file_%1$s_%2$s_%3$s_readMembers", msgId, targetId, scopeId);
    }

    /**
     * 回答问题 角标未回答请求
     *
     * @param msgId    消息Id
     * @param targetId consumer Id
     * @param scopeId  范围
     * @param signStat 加入状态
     * @param listener 请求结果回调函数
     */
    public void getQuestionJoinMembers(String msgId, String targetId, String scopeId, long signStat, Response.ResponseListener listener) {
        // signStat goes only to the server and is not part of the key; id 1044 makes onResponse
        // check the question-member list.
        Request request = new Request();
        request.setRequestId(1044);
        ReadMemberQuery queryData = new ReadMemberQuery();
        queryData.setTargetId(targetId);
        queryData.setMsgId(msgId);
        queryData.setScopeId(scopeId);
        request.setData(queryData);
        httpEngine.enqueue(readMemberServer.getQuestionJoinMembersByMsgId(msgId, signStat), getContext(), request, this, listener);
    }

    /**
     * 已读请求
     *
     * @param msgId    消息Id
     * @param targetId consumer Id
     * @param scopeId  范围
     * @param readStat 阅读状态
     * @param listener 请求结果回调函数
     */
    public void getReadMembers(String msgId, String targetId, String scopeId, long readStat, Response.ResponseListener listener) {
        // getReadMembers and getNewReadMembers share id 1040 and differ only in the server call.
        Request request = new Request();
        request.setRequestId(1040);
        ReadMemberQuery queryData = new ReadMemberQuery();
        queryData.setTargetId(targetId);
        queryData.setMsgId(msgId);
        queryData.setScopeId(scopeId);
        request.setData(queryData);
        httpEngine.enqueue(readMemberServer.getReadMembersByMsgId(msgId, readStat), getContext(), request, this, listener);
    }

    /**
     * 新的已读请求
     *
     * @param msgId    消息Id
     * @param targetId consumer Id
     * @param scopeId  范围
     * @param readStat 阅读状态
     * @param listener 请求结果回调函数
     */
    public void getNewReadMembers(String msgId, String targetId, String scopeId, long readStat, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1040);
        ReadMemberQuery queryData = new ReadMemberQuery();
        queryData.setTargetId(targetId);
        queryData.setMsgId(msgId);
        queryData.setScopeId(scopeId);
        request.setData(queryData);
        httpEngine.enqueue(readMemberServer.getNewReadMembersByMsgId(msgId, readStat), getContext(), request, this, listener);
    }

    /**
     * 加入班级 角标未加入请求
     *
     * @param msgId    消息Id
     * @param targetId consumer Id
     * @param scopeId  范围
     * @param signStat 加入状态
     * @param listener 请求结果回调函数
     */
    public void getEnroolMembers(String msgId, String targetId, String scopeId, long signStat, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1042);
        ReadMemberQuery queryData = new ReadMemberQuery();
        queryData.setTargetId(targetId);
        queryData.setMsgId(msgId);
        queryData.setScopeId(scopeId);
        request.setData(queryData);
        // Unlike the other requests, the server call here also receives scopeId.
        httpEngine.enqueue(readMemberServer.getEnroolMembersByMsgId(scopeId, msgId, signStat), getContext(), request, this, listener);
    }

    /**
     * 通知公告已读
     *
     * @param msgId    消息Id
     * @param targetId consumer Id
     * @param scopeId  范围
     * @param readStat 阅读状态
     * @param listener 请求结果回调函数
     */
    public void getNoticeBoardReadMembers(String msgId, String targetId, String scopeId, long readStat, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1064);
        ReadMemberQuery queryData = new ReadMemberQuery();
        queryData.setTargetId(targetId);
        queryData.setMsgId(msgId);
        queryData.setScopeId(scopeId);
        request.setData(queryData);
        httpEngine.enqueue(readMemberServer.getNoticeBoardReadMembers(msgId, readStat), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 1044:
            case 1042:
            case 1064:
            case 1040:
                ReadMemberResp resp = (ReadMemberResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ArrayList<ReadMemberResp.MemberInfo> arrayList;
                    if (request.getRequestId() == 1044) {
                        arrayList = resp.getQuestionMembers();
                    } else {
                        arrayList = resp.getMembers();
                    }
                    // A null or empty list writes nothing and leaves any earlier entry for the
                    // same key.
                    if (arrayList != null && !arrayList.isEmpty()) {
                        ReadMemberQuery queryData = (ReadMemberQuery) request.getData();
                        String msgId = queryData.getMsgId();
                        String targetId = queryData.getTargetId();
                        String scopeId = queryData.getScopeId();
                        String cacheKey = buildReadMemberFileKey(msgId, targetId, scopeId);
                        // The target id is the cache owner.
                        Utility.saveContentToCache(getContext(), targetId, cacheKey, resp);
                    }
                }
                break;
        }
    }

    /**
     * Holds the ids that the request methods hand to onResponse; being non-static, each instance
     * also refers to its enclosing manager.
     */
    public class ReadMemberQuery {
        private String msgId;
        private String targetId;
        private String scopeId;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getScopeId() {
            return scopeId;
        }

        public void setScopeId(String scopeId) {
            this.scopeId = scopeId;
        }
    }
}
