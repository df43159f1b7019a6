/*
 * Sends approval-related HTTP requests through an ApprovalServer and handles their results in
 * onResponse. Each public method tags a Request with a numeric id and sometimes a data object, and
 * passes this manager to httpEngine.enqueue as a response listener beside the caller's listener.
 * For ids 9730 and 9728, the ApprovalQuery carried in the request decides whether a response with
 * code 1 is saved to the per-user cache, under a key from buildApprovalPersonKey or
 * buildApprovalManagerKey. For id 9729, a successful add sends a local broadcast announcing the
 * added approval person.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.ApprovalServer;
import cn.soldalix.groups.logic.transport.data.ApprovalList;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.MetaDataResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 审批相关请求的管理类
 */
public class ApprovalManager extends ServiceRequestBase implements
        Response.ResponseListener {
    /**
     * Built once in the constructor by createServer; every request method uses it to build the
     * call handed to httpEngine or enqueueCall.
     */
    public ApprovalServer approvalServer;

    public ApprovalManager(Context context) {
        super(context);
        approvalServer = createServer(ApprovalServer.class);
    }

    /**
     * Builds the key under which onResponse caches id 9730 results. Group, category and type are
     * appended behind their prefixes only when StringUtils.isEmpty reports them non-empty, and no
     * separator follows the user id. For user 7, group 3, category 5 and type 2 the key is
     * "approval_person_u7g_3c_5t_2"; with only category 5 it is "approval_person_u7c_5". A reader
     * of this cache must pass the same four values to hit the same entry.
     */
    public static String buildApprovalPersonKey(String userId, String groupId, String categoryId, String type) {
        StringBuilder contactCache = new StringBuilder();
        contactCache.append("approval_person_u").append(userId);
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(groupId)) contactCache.append("g_").append(groupId);
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(categoryId)) contactCache.append("c_").append(categoryId);
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(type)) contactCache.append("t_").append(type);
        return contactCache.toString();
    }

    /**
     * Cache key for a group's approval manager list, e.g. user 7, group 3 gives
     * "approval_manager_u7g_3"; kept apart from the approver list of the same user and group.
     */
    public static String buildApprovalManagerKey(String userId, String groupId) {
        return "approval_manager_u" + userId + (StringUtils.isEmpty(groupId) ? "" : "g_" + groupId);
    }

    /**
     * Request data for ids 9730 and 9728, read back in onResponse. userId, groupId, categoryId and
     * type rebuild the cache key, and enabled decides whether a successful response is stored at
     * all. Fields a caller does not set stay null; the manager-list query sets only userId,
     * groupId and enabled.
     */
    public static class ApprovalQuery {
        private String userId;
        private String categoryId;
        private String groupId;
        private String type;
        private boolean enabled;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * 添加公文审批请求
     *
     * @param approvalItem   公文审批数据
     * @param listener      请求结果回调函数
     */
    public void addDocumentApprovers(ApprovalList.ApprovalItem approvalItem, Response.ResponseListener listener) {
        // Ids 9737, 9738, 9735 and 9734 go through enqueueCall and have no case in onResponse
        // below; all but getDocumentType pass a null cache key.
        enqueueCall(approvalServer.addDocumentApprovers(approvalItem), 9737, null, listener);
    }

    /**
     * 查询下级人员请求
     *
     * @param approvalList   查询下级人员请求参数
     * @param listener      请求结果回调函数
     */
    public void addLookupUser(ApprovalList approvalList, Response.ResponseListener listener) {
        enqueueCall(approvalServer.addLookuUser(approvalList), 9738, null, listener);
    }

    /**
     * 修改工单审核请求
     *
     * @param metaData   修改工单审核请求参数
     * @param listener      请求结果回调函数
     */
    public void editWorkOrderAudit(MetaDataResp metaData, Response.ResponseListener listener) {
        // Id 9739 has no case in onResponse, so editing an audit leads to no cache write or
        // broadcast here.
        Request request = new Request(9739);
        httpEngine.enqueue(approvalServer.editWorkOrderAudit(metaData), getContext(), request, this, listener);
    }

    /**
     * 添加工单负责人请求
     *
     * @param groupId   群id
     * @param metaData   添加工单审核请求参数
     * @param listener      请求结果回调函数
     */
    public void addWorkOrderPrincipal(String groupId, ApprovalResp metaData, Response.ResponseListener listener) {
        // Shares id 9729 with addApprovalPerson, so adding a principal with code 1 also sends the
        // ADD_APPROVAL_PERSON broadcast; that branch does not read the group id set as data.
        Request request = new Request();
        request.setRequestId(9729);
        request.setData(groupId);
        httpEngine.enqueue(approvalServer.addWorkOrderPricipal(metaData), getContext(), request, this, listener);
    }

    /**
     * 获取公文审批下级人员列表
     *
     * @param userId   用户id
     * @param listener      请求结果回调函数
     */
    public void getDocumentApprovers(String userId, Response.ResponseListener listener) {
        enqueueCall(approvalServer.getDocumentApprovers(userId), 9735, null, listener);
    }

    /**
     * 添加审批人员请求
     *
     * @param userId   用户id
     * @param groupId   群id
     * @param metaData   审批信息
     * @param listener      请求结果回调函数
     */
    public void addApprovalPerson(String userId, String groupId, ApprovalResp metaData, Response.ResponseListener listener) {
        // userId goes into the server call, while the group id travels only as request data.
        Request request = new Request();
        request.setRequestId(9729);
        request.setData(groupId);
        httpEngine.enqueue(approvalServer.addApprovalPerson(userId,metaData), getContext(), request, this, listener);
    }

    /**
     * 获取审批签名设置
     * @param userId 用户ID
     * @param id         id 事件ID
     * @param listener      请求结果回调函数
     */
    public void getApproveSignSetting(String userId, String id, Response.ResponseListener listener) {
        // Id 9745 has no case in onResponse, so nothing is cached for it here.
        Request request = new Request(9745);
        httpEngine.enqueue(approvalServer.getApproveSignSetting(userId, id), getContext(), request, this, listener);
    }

    /**
     * 获取公文类型
     *
     * @param userId   用户id
     * @param listener      请求结果回调函数
     */
    public void getDocumentType(String userId, String categoryId, String type, Response.ResponseListener listener) {
        // The cache key is built by buildCacheKey from the user id and an array of a fixed first
        // element, categoryId and type; only categoryId and type go to the server.
        enqueueCall(approvalServer.getDocumentType(categoryId, type), 9734, buildCacheKey(userId, new String[]{"1248", categoryId, type}), listener);
    }

    /**
     * 获取审批人员列表请求
     *
     * @param categoryId 分类id
     * @param groupId 群id
     * @param type 公文编号
     * @param enabled       是否从缓存中获取数据
     * @param listener      请求结果回调函数
     */
    public void getApprovalPerson(String userId, String categoryId, String groupId, String type, boolean enabled, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9730);
        // The query mirrors the arguments so that onResponse can rebuild the approver-list key;
        // with enabled true a response with code 1 is cached.
        ApprovalQuery queryData = new ApprovalQuery();
        queryData.setUserId(userId);
        queryData.setCategoryId(categoryId);
        queryData.setGroupId(groupId);
        queryData.setType(type);
        queryData.setEnabled(enabled);
        request.setData(queryData);
        // groupId is always put, even if null; categoryId and type are added only when non-empty.
        // For example, group 3, empty category and type 2 give {groupId=3, type=2}. userId and
        // enabled are never sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        if (!StringUtils.isEmpty(categoryId)) params.put("categoryId", categoryId);
        if (!StringUtils.isEmpty(type)) params.put("type", type);
        httpEngine.enqueue(approvalServer.getApprovalPerson( params), getContext(), request, this, listener);
    }

    /**
     * 获取群审批人员列表请求
     *
     * @param groupId 群id
     * @param enabled       是否从缓存中获取数据
     * @param listener      请求结果回调函数
     */
    public void getApprovalManagerList(String userId, String groupId, boolean enabled, Response.ResponseListener listener) {
        // Request id 9728 is cached like 9730, but under the manager-list key of user plus group.
        Request request = new Request();
        request.setRequestId(9728);
        ApprovalQuery queryData = new ApprovalQuery();
        queryData.setUserId(userId);
        queryData.setGroupId(groupId);
        queryData.setEnabled(enabled);
        request.setData(queryData);
        // Only groupId reaches the server.
        httpEngine.enqueue(approvalServer.getApprovalManagerList(groupId), getContext(), request, this, listener);
    }

    /**
     * 获取工单审核人请求
     *
     * @param groupId 群id
     * @param listener      请求结果回调函数
     */
    public void getWorkOrderAudit(String groupId, Response.ResponseListener listener) {
        Request request = new Request(9740);
        ApprovalQuery queryData = new ApprovalQuery();
        // The user id is read from UserInfo at call time, not taken from the caller.
        queryData.setUserId(UserInfo.getInstance().getUserId());
        queryData.setGroupId(groupId);
        queryData.setEnabled(true);
        request.setData(queryData);
        httpEngine.enqueue(approvalServer.getWorkOrderAudit(groupId), getContext(), request, this, listener);
    }

    /**
     * 获取工单审核人列表请求
     *
     * @param categoryId 分类id
     * @param groupId 群id
     * @param type 公文编号
     * @param enabled       是否从缓存中获取数据
     * @param listener      请求结果回调函数
     */
    public void getWorkOrderPrincipalList(String userId, String categoryId, String groupId, String type, boolean enabled, Response.ResponseListener listener) {
        // Uses id 9730 like getApprovalPerson. A response with code 1 and enabled true is
        // therefore cached under the same buildApprovalPersonKey key as an approver list with
        // identical user, group, category and type; only the server endpoint differs.
        Request request = new Request();
        request.setRequestId(9730);
        ApprovalQuery queryData = new ApprovalQuery();
        queryData.setUserId(userId);
        queryData.setCategoryId(categoryId);
        queryData.setGroupId(groupId);
        queryData.setType(type);
        queryData.setEnabled(enabled);
        request.setData(queryData);
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        if (!StringUtils.isEmpty(categoryId)) params.put("categoryId", categoryId);
        if (!StringUtils.isEmpty(type)) params.put("type", type);
        httpEngine.enqueue(approvalServer.getWorkOrderPricipalList(params), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        // The Request is the one built by the calling method, so its id selects the branch; ids
        // without a case fall through with no effect.
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 9730:
            case 9728:
                // Both ids carry an ApprovalQuery as data, set by getApprovalPerson,
                // getWorkOrderPrincipalList or getApprovalManagerList.
                ApprovalQuery queryData = (ApprovalQuery) request.getData();
                if (queryData.isEnabled()) {
                    ApprovalResp resp = (ApprovalResp) response.getData();
                    // Only code 1 is cached; a null body or any other code leaves any earlier
                    // cache entry in place.
                    if (resp != null && resp.getCode() == 1) {
                        String userId = queryData.getUserId();
                        String cacheKey = request.getRequestId() == 9728 ? buildApprovalManagerKey(userId, queryData.getGroupId())
                                : buildApprovalPersonKey(userId, queryData.getGroupId(), queryData.getCategoryId(), queryData.getType());
                        // The user id serves both as the cache owner and as part of the key.
                        Utility.saveContentToCache(getContext(), userId, cacheKey, resp);
                    }
                }
                break;
            // Reached from both addApprovalPerson and addWorkOrderPrincipal. On code 1 an intent
            // with no extras is sent through LocalBroadcastManager, so only receivers in this
            // app's process that are registered for that action get it.
            case 9729: {
                ApprovalResp resp = (ApprovalResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.ADD_APPROVAL_PERSON");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            }
        }
    }
}
