/*
 * Builds summary, report, history, tab and approval requests for a group and enqueues them through
 * httpEngine. Each request gets a numeric request id and passes this manager along with the
 * caller's listener. Many public methods are thin wrappers that pick an id and feed the same
 * SummaryServer calls; getNewSummaryReport serves ids 10496, 10499, 10507 and 10509. When a
 * request carries SummaryParams, onResponse can perform the only local write in this class. A
 * successful 10496 answer whose params have refresh set is written to the cache under a name from
 * buildSummaryFileName.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SummaryServer;
import cn.soldalix.groups.logic.transport.data.PraiseResp;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SummaryManager extends ServiceRequestBase implements Response.ResponseListener {
    private SummaryServer summaryServer;

    public SummaryManager(Context context) {
        super(context);
        summaryServer = createServer(SummaryServer.class);
    }

    /**
     * Callers check has() first, because Gson's get returns null for a missing member and
     * getAsString would then fail.
     */
    private String jsonString(JsonObject jsonObject, String obj) {
        return jsonObject.get(obj).getAsString();
    }

    /**
     * Build SummaryFile Name.
     * 构建摘要文件名
     *
     * @param userId user id
     * @param type   type
     * @param groupId group id
     * @return SummaryFile Name
     */
    public static final String buildSummaryFileName(String userId, String type, String groupId) {
        // Parts are appended without separators and empty ones are skipped: user "42", type "1005"
        // and group "g7" give summary_file_u_42t_1005gN_g7, while a missing type gives
        // summary_file_u_42gN_g7.
        StringBuilder sb = new StringBuilder();
        sb.append("summary_file_");
        if (!StringUtils.isEmpty(userId)) {
            sb.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(type)) {
            sb.append("t_").append(type);
        }
        if (!StringUtils.isEmpty(groupId)) {
            sb.append("gN_").append(groupId);
        }
        return sb.toString();
    }


    /**
     * Every type counts as new-style here, which selects the getNewSummaryReport or
     * getNewSummaryHistory path in the callers that branch on it.
     */
    private boolean isNewSummaryType(String type) {
        return true;
    }
    /**
     * 获取排行详情
     */
    public void requestRankPraise(PraiseResp praiseResp, Response.ResponseListener listener) {
        // Goes through enqueueCall with id 10513 and null data instead of building a Request here.
        enqueueCall(summaryServer.rankPraise(praiseResp), 10513, null, listener);
    }

    /**
     * 汇总数据中心审批
     *
     * @param groupId groupId
     * @param data    审批改变的数据
     * @param listener Response listener
     */
    public void approveTable(String groupId, ReportData.ApproveRecord data, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10504);
        httpEngine.enqueue(summaryServer.approveTable(groupId, data), getContext(), request, this, listener);
    }

    // 10496
    public void requestUsageSummaryJson(String desc, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10496);
        // desc is parsed as JSON and sent as is; no SummaryParams are attached, so even a
        // successful 10496 answer is not cached.
        JsonObject jsonObject = GsonUtil.getGson().fromJson(desc, JsonObject.class);
        httpEngine.enqueue(summaryServer.getUsageSummaryReport(jsonObject), getContext(), request, this, listener);
    }

    // 10496
    public void requestSummaryReport(String type, String desc, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10496);
        // desc is parsed twice: as a JsonObject for the timeType lookup, and as a map that becomes
        // the query parameters.
        JsonObject jsonObject = GsonUtil.getGson().fromJson(desc, JsonObject.class);
        if(isNewSummaryType(type)){
            //获取groupId
            Map<String, String> map = null;
            if (!StringUtils.isEmpty(desc)) {
                map = Utility.parseJsonToMap(desc);
            }
            // With an empty desc the map stays null and nothing is enqueued, so the listener is
            // never handed on from this call.
            if (map != null) {
                String groupId = map.get("groupId");
                // For type 1005 the map also gets timeType, read as a string from the JSON when
                // present, and reportType fixed to "2"; e.g. desc {"groupId":"g7","timeType":3}
                // ends with timeType "3" and reportType "2".
                if ("1005".equals(type)) {
                    if (jsonObject.has("timeType")) {
                        map.put("timeType", jsonString(jsonObject, "timeType"));
                    }
                    map.put("reportType", "2");
                }
                httpEngine.enqueue(summaryServer.getNewSummaryReport(type, groupId, map), getContext(), request, this, listener);
            }
        }else {
            httpEngine.enqueue(summaryServer.getSummaryReport(jsonObject), getContext(), request, this, listener);
        }
    }

    // 10496
    public void requestUsageSummary(String groupId, String startDate, String endDate, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10496);
        // Gson's addProperty stores JSON null for a null String, so missing dates are sent as null
        // rather than dropped.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        jsonObject.addProperty("startDate", startDate);
        jsonObject.addProperty("endDate", endDate);
        httpEngine.enqueue(summaryServer.getUsageSummaryReport(jsonObject), getContext(), request, this, listener);
    }

    //请求评选次数
    public void requestSelectTimes(String appType, String groupId, String srcMsgId, String target, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10512);
        // The cache key combines appType, groupId, srcMsgId and the id itself; appType goes only
        // into the key, not into the server call.
        CacheKey json = buildCacheKey(appType, groupId, srcMsgId, String.valueOf(10512));
        request.setData(json);
        httpEngine.enqueue(summaryServer.getSelectTimes(groupId, srcMsgId, target), getContext(), request, this, listener);
    }

    // 10497
    public void requestNewSummaryHistory(String userId, String type, String groupId, String startDate, String endDate, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10497);
        // These SummaryParams do not lead to caching, since this class's onResponse handles only
        // 10496.
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setGroupNo(groupId);
        request.setData(summaryParams);
        // Dates are added only when non-empty, so the map can be empty.
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(startDate)) {
            map.put("startDate", startDate);
        }
        if (!StringUtils.isEmpty(endDate)) {
            map.put("endDate", endDate);
        }
        httpEngine.enqueue(summaryServer.getNewSummaryHistory(type, groupId, map), getContext(), request, this, listener);
    }

    // 10496
    public void requestSummaryByQuery(String userId, String type, String groupId,
                                      String startDate, String endDate, String queryType, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10496);
        // No type is set and refresh stays false, so this answer is not cached.
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setGroupNo(groupId);
        request.setData(summaryParams);
        if(isNewSummaryType(type)){
            // Only non-empty date and queryType values enter the map.
            Map<String, String> map = new HashMap<>();
            if(!StringUtils.isEmpty(startDate)) {
                map.put("startDate", startDate);
            }
            if(!StringUtils.isEmpty(endDate)) {
                map.put("endDate", endDate);
            }
            if(!StringUtils.isEmpty(queryType)) {
                map.put("queryType", queryType);
            }
            httpEngine.enqueue(summaryServer.getNewSummaryReport(type, groupId, map), getContext(), request, this, listener);
        }else {
            JsonObject jsonObject = new JsonObject();
            if (!StringUtils.isEmpty(type)) {
                jsonObject.addProperty("type", type);
            }
            if (!StringUtils.isEmpty(groupId)) {
                jsonObject.addProperty("groupId", groupId);
            }
            if (!StringUtils.isEmpty(startDate)) {
                jsonObject.addProperty("startDate", startDate);
            }
            if (!StringUtils.isEmpty(endDate)) {
                jsonObject.addProperty("endDate", endDate);
            }
            if (!StringUtils.isEmpty(queryType)) {
                jsonObject.addProperty("queryType", queryType);
            }
            httpEngine.enqueue(summaryServer.getSummaryReport(jsonObject), getContext(), request, this, listener);
        }
    }

    /**
     * 获取新版摘要报表
     *
     * @param groupId 群组Id
     * @param listener listener
     */
    public void requestNewSummaryReport(String userId, String groupId, String usrSummaryUrl, Map<String, String> map,
                                        Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10496);
        // usrSummaryUrl takes the place of the type argument of getNewSummaryReport; refresh is
        // left false, so nothing is cached.
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setGroupNo(groupId);
        request.setData(summaryParams);
        httpEngine.enqueue(summaryServer.getNewSummaryReport(usrSummaryUrl, groupId, map), getContext(), request, this, listener);
    }

    // 10496
    public void requestSummaryWithFlag(String userId, String type, String groupId, boolean refresh, Response.ResponseListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("groupId", groupId);
        Request request = new Request();
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setType(type);
        summaryParams.setGroupNo(groupId);
        // The caller's refresh flag decides caching: true makes onResponse save a successful
        // answer as summary_file_u_<user>t_<type>gN_<group>.
        summaryParams.setRefresh(refresh);
        request.setData(summaryParams);
        request.setRequestId(10496);
        if(isNewSummaryType(type)){
            Map<String, String> map = new HashMap<>();
            // An empty map sends no extra query parameters.
            httpEngine.enqueue(summaryServer.getNewSummaryReport(type, groupId, map), getContext(), request, this, listener);
        }else {
            httpEngine.enqueue(summaryServer.getSummaryReport(jsonObject), getContext(), request, this, listener);
        }
    }

    /** The report of a group for a type, with the query's own parameters (request 10496, not cached). */
    public void querySummaryByType(String userId, String groupId, String type, Map<String, String> map,
                                   Response.ResponseListener listener) {
        requestNewSummaryReportFlag(userId, type, groupId, false, map, listener);
    }

    // 10496
    public void requestNewSummaryReportFlag(String userId, String type, String groupId, boolean refresh, Map<String, String> map, Response.ResponseListener listener) {
        // The general form behind querySummaryByType, requestReport and requestReportData, which
        // all pass refresh false; callers that want the answer cached pass refresh true.
        Request request = new Request();
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setType(type);
        summaryParams.setGroupNo(groupId);
        summaryParams.setRefresh(refresh);
        request.setData(summaryParams);
        request.setRequestId(10496);
        httpEngine.enqueue(summaryServer.getNewSummaryReport(type, groupId, map), getContext(), request, this, listener);
    }


    /**
     * 获取考评图表URL
     *
     */
    public void requestEvaluationChart(String target, String send, HashMap<String, String> publish, Response.ResponseListener listener) {
        Request request = new Request();
        // Id 10502 with no request data; publish is passed straight to the server call.
        request.setRequestId(10502);
        httpEngine.enqueue(summaryServer.getEvaluationChartURL(target, send, publish), getContext(), request, this, listener);
    }


    // 10509
    public void requestNewSummaryByType(String groupId, String type, Map<String, String> map, Response.ResponseListener listener) {
        Request request = new Request();
        // Id 10509 with no request data, so the response handler has nothing of it to read.
        request.setRequestId(10509);
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setGroupNo(groupId);
        summaryParams.setType(type);
        httpEngine.enqueue(summaryServer.getNewSummaryReport(type, groupId, map), getContext(), request, this, listener);
    }

    /**
     * 获取群组的使用摘要
     *
     * @param userId 用户Id
     * @param groupId 群组Id
     * @param refresh 是否保存到本地
     * @param listener listener
     */
    public void requestUsageSummaryByGroup(String userId, String groupId,
                                           boolean refresh, Response.ResponseListener listener) {
        Request request = new Request();
        // Refresh comes from the caller, but no type is set, so a cached file has no t_ part: user
        // 42 and group g7 give summary_file_u_42gN_g7, distinct from a typed report of the same
        // group.
        request.setRequestId(10496);
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setGroupNo(groupId);
        summaryParams.setRefresh(refresh);
        request.setData(summaryParams);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        httpEngine.enqueue(summaryServer.getUsageSummaryReport(jsonObject), getContext(), request, this, listener);
    }

    // 10499
    public void requestNewSummaryWithMap(Map<String, String> map, String type, String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        // Id 10499 with no request data; the map goes to the server as given.
        request.setRequestId(10499);
        httpEngine.enqueue(summaryServer.getNewSummaryReport(type, groupId, map), getContext(), request, this, listener);
    }

    // 10499
    public void requestNewSummaryWithMapAndIds(Map<String, String> map, String groupId, String userId, String type, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10499);
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setType(type);
        summaryParams.setGroupNo(groupId);
        httpEngine.enqueue(summaryServer.getNewSummaryReport(type, groupId, map), getContext(), request, this, listener);
    }

    public void requestUsageSummaryHistory(String groupId,
                                           Response.ResponseListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("groupId", groupId);
        Request request = new Request();
        // Usage-history call with only groupId in the JSON body, under id 10497.
        request.setRequestId(10497);
        httpEngine.enqueue(summaryServer.getUsageSummaryHistory(jsonObject), getContext(), request, this, listener);
    }

    /**
     * 获取下拉列表
     */
    public void requestChildList(String groupId, String type, Response.ResponseListener listener) {
        Request request = new Request();
        // Only groupId reaches getChidList; type is not sent.
        request.setRequestId(10506);
        httpEngine.enqueue(summaryServer.getChidList(groupId), getContext(), request, this, listener);
    }

    // 10501
    public void requestDetailTable(String groupId, String type, String msgId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10501);
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setGroupNo(groupId);
        summaryParams.setType(type);
        Map<String, String> map = new HashMap<>();
        // msgId and noTempletReport "1" are the only query parameters.
        map.put("msgId", msgId);
        map.put("noTempletReport", "1");
        httpEngine.enqueue(summaryServer.getDetailTable(type, groupId, map), getContext(), request, this, listener);
    }

    // 10501
    public void requestDetailTableWithTemplate(String groupId, String type, String msgId, String userId, String featureId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10501);
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setGroupNo(groupId);
        summaryParams.setType(type);
        summaryParams.setUserId(userId);
        // Uses the getDetailTable overload that takes msgId and featureId directly instead of a
        // map.
        httpEngine.enqueue(summaryServer.getDetailTable(type, groupId, msgId, featureId), getContext(), request, this, listener);
    }

    /**
     * A student's assessment table (request 10499): params carry msgId, type, groupId and the
     * optional userId; the report is the group's (groupNumber).
     */
    public void queryAssessment(Map<String, String> params, String groupNumber, String groupId,
                                Response.ResponseListener listener) {
        // type is read from params, so params must not be null; groupNumber is used as the group
        // argument.
        requestNewSummaryWithMap(params, params.get("type"), groupNumber, listener);
    }

    /** The relations (children) of the user in a group (request 10506, answered by a SubscriberResp). */
    public void getGroupRelations(String groupNumber, String userId, Response.ResponseListener listener) {
        // Delegates to requestChildList with a null type, which that method does not send anyway.
        requestChildList(groupNumber, null, listener);
    }

    // 10508
    public void requestTabInfo(String userId, String type, String groupId, Map<String, String> map, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10508);
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setGroupNo(groupId);
        request.setData(summaryParams);
        // Id 10508; the attached SummaryParams are not used for caching, which covers only 10496.
        httpEngine.enqueue(summaryServer.getTabInfo(type, groupId, map), getContext(), request, this, listener);
    }


    //获取数据中心中tab
    public void requestNewSummaryTab(String groupId, String type, Map<String, String> map, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10507);
        // Same endpoint as the report calls, told apart only by id 10507.
        httpEngine.enqueue(summaryServer.getNewSummaryReport(type,groupId,map),getContext(),request,this,listener);
    }

    // 10497
    public void requestSummaryHistory(String type, String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10497);
        JsonObject jsonObject = new JsonObject();
        if(!StringUtils.isEmpty(type)){
            jsonObject.addProperty("type", type);
        }
        if(!StringUtils.isEmpty(groupId)){
            jsonObject.addProperty("groupId", groupId);
        }
        // On the new-style path an empty map is sent, with type and groupId passed as separate
        // arguments.
        if(isNewSummaryType(type)){
            Map<String, String> map = new HashMap<>();
            httpEngine.enqueue(summaryServer.getNewSummaryHistory(type, groupId, map), getContext(), request, this, listener);
        }else {
            httpEngine.enqueue(summaryServer.getSummaryHistory(jsonObject), getContext(), request, this, listener);
        }
    }

    /**
     * 问题报告查询
     */
    public void requestQuestionReport(String groupId, String fromUserId, String userId,
                                      String categoryId, String questionId,
                                      Response.ResponseListener listener) {
        Request request = new Request();
        SummaryParams summaryParams = new SummaryParams();
        // refresh false and no user or type: a 10496 answer that onResponse does not cache.
        summaryParams.setRefresh(false);
        request.setData(summaryParams);
        request.setRequestId(10496);
        // HashMap accepts null values, so any null argument becomes a null entry in the query map.
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("noTempletReport", "1");
        map.put("questionId", questionId);
        map.put("categoryId", categoryId);
        map.put("fromUserId",fromUserId);
        // The report type is fixed for question reports regardless of the caller.
        httpEngine.enqueue(summaryServer.getNewSummaryReport("1178",groupId,map), getContext(), request, this, listener);
    }

    // 10511
    public void requestAllTabs(String userId, String type, String groupId, Map<String, String> map, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10511);
        SummaryParams summaryParams = new SummaryParams();
        summaryParams.setUserId(userId);
        summaryParams.setGroupNo(groupId);
        // The request data is a cache key built from userId, type, groupId and the id 10511.
        request.setData(buildCacheKey(userId, type, groupId, String.valueOf(10511)));
        httpEngine.enqueue(summaryServer.getAllTabs(groupId, type, map), getContext(), request, this, listener);
    }

    /**
     * 获取书籍表详情
     */
    public void requestBookTableDetails(String userId, String type, Map<String, String> bookInfo, Response.ResponseListener listener) {
        // The cache key is built only from userId and the id, so different bookInfo queries by the
        // same user give the same key inputs.
        enqueueCall(summaryServer.getBookTableDetails(type, bookInfo), 10515, buildCacheKey(userId, String.valueOf(10515)), listener);
    }


    // 10497
    public void requestNewSummaryHistoryNoFilter(String type, String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10497);
        JsonObject jsonObject = new JsonObject();
        if(!StringUtils.isEmpty(type)){
            jsonObject.addProperty("type", type);
        }
        if(!StringUtils.isEmpty(groupId)){
            jsonObject.addProperty("groupId", groupId);
        }
        Map<String, String> map = new HashMap<>();
        httpEngine.enqueue(summaryServer.getNewSummaryHistory(type, groupId, map), getContext(), request, this, listener);
    }


    //获取审核列表
    public void requestApproveList(String groupId, String type, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(10510);
        httpEngine.enqueue(summaryServer.getApproveList(groupId), getContext(), request, this, listener);
    }

    /**
     * 获取书籍tab
     */
    public void requestBooksTab(String publish, String type, Response.ResponseListener listener) {
        // The cache key comes from publish and the id; type goes only to the server call.
        enqueueCall(summaryServer.getBooksTab(type), 10514, buildCacheKey(publish, String.valueOf(10514)), listener);
    }

    @Override
    public void onResponse(Response response) {
        // Base-class handling runs first, then the 10496 caching below.
        super.onResponse(response);
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 10496: {
                ReportData resp = (ReportData) response.getData();
                // Caching needs code 1, SummaryParams as request data and refresh true; every
                // 10496 request here carries SummaryParams or no data, so the cast holds.
                if (resp != null && resp.getCode() == 1) {
                    SummaryParams summaryParams = (SummaryParams) request.getData();
                    if (summaryParams != null && summaryParams.isRefresh()) {
                        ReportData reportData = (ReportData) response.getData();
                        if (reportData != null && reportData.getCode() == 1) {
                            String userId = summaryParams.getUserId();
                            String summaryFileName = buildSummaryFileName(userId, summaryParams.getType(), summaryParams.getGroupNo());
                            // Saved in userId's cache under the name from buildSummaryFileName.
                            Utility.saveContentToCache(getContext(), userId, summaryFileName, reportData);
                        }
                    }

                }
            }
            // Other ids leave the switch with nothing done here.
            return;
        }
    }


    /**
     * Request data for summary calls: userId, type and groupNo name the cache file, and refresh,
     * false by default, decides whether a 10496 answer is cached.
     */
    public class SummaryParams {

        private String userId;
        private String type;
        private String groupNo;
        private boolean refresh;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }


        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getGroupNo() {
            return groupNo;
        }

        public void setGroupNo(String groupNo) {
            this.groupNo = groupNo;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }


    /** A report table of a message type in a group (request 10496). */

    public void requestReport(String userId, String groupId, String type, Map<String, String> params,
                              Response.ResponseListener listener) {
        // Same as querySummaryByType: refresh false, so nothing is cached.
        requestNewSummaryReportFlag(userId, type, groupId, false, params, listener);
    }

    public void requestReportData(String userId, String groupId, String type, Map<String, String> params,
                                  Response.ResponseListener listener) {
        // Same request as requestReport.
        requestNewSummaryReportFlag(userId, type, groupId, false, params, listener);
    }

    /** The usage summary of a group (request 10496). */
    public void requestSummary(String groupId, String userId, Response.ResponseListener listener) {
        // Calls requestUsageSummaryByGroup with the arguments reordered to its userId, groupId
        // order and refresh false, so nothing is cached.
        requestUsageSummaryByGroup(userId, groupId, false, listener);
    }
}
