/*
 * Sends prize, exchange-record and encouragement-ranking requests through an EvaluateServer and
 * caches successful refreshed replies per user. Each query method puts an EvaluateRequestData
 * (user, term, class, student, refresh flag) on a Request with its own id. It then hands the call
 * to httpEngine, with this manager as the internal listener and the caller's listener beside it.
 * onResponse switches on that id and reads the stored data back. When refresh was asked for and
 * the reply has code 1, it saves the reply under a name from buildFileName. Exchanging a prize
 * attaches no request data and has no onResponse case, so its reply is never cached.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.EvaluateServer;
import cn.soldalix.groups.logic.transport.data.GroupUserPageRequest;
import cn.soldalix.groups.logic.transport.data.PrizeListResult;
import cn.soldalix.groups.logic.transport.data.PrizeRecordResult;
import cn.soldalix.groups.logic.transport.data.PrizeRecordWrapper;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * 奖品管理类<br>
 */
public class EvaluateManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Built once in the constructor; all request methods create their calls from it.
     */
    private EvaluateServer mEvaluateServer;

    public EvaluateManager(Context context) {
        super(context);
        mEvaluateServer = createServer(EvaluateServer.class);
    }

    /**
     * Static, so it needs no outer instance. The object itself is not passed to the server calls;
     * its fields are read back in onResponse.
     */
    public static class EvaluateRequestData {
        private String userId;
        /**
         * 学期ID
         */
        private String termId;
        /**
         * 班级ID
         */
        private String groupId;
        /**
         * 学生ID
         */
        private String studentId;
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

        public String getTermId() {
            return termId;
        }

        public void setTermId(String termId) {
            this.termId = termId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }

    /**
     * Appends each non-empty id with its marker and no separator; ("1","2","3","4") gives
     * "evaluate_file_u_1t_2g_3s_4". Null or empty ids are left out, so with only userId "1" the
     * result is "evaluate_file_u_1".
     */
    public static String buildFileName(String userId, String termId, String groupId, String studentId) {
        StringBuilder builder = new StringBuilder();
        builder.append("evaluate_file_");

        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(termId)) {
            builder.append("t_").append(termId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            builder.append("g_").append(groupId);
        }
        if (!StringUtils.isEmpty(studentId)) {
            builder.append("s_").append(studentId);
        }

        return builder.toString();
    }

    /**
     * 优化兑换奖品
     *
     * @param id      记录ID
     * @param groupId 班级ID
     * @param userId  用户ID
     * @param l       监听器
     */
    public void optimizeExchangePrize(long id, String groupId, String userId, Response.ResponseListener l) {
        Request r = new Request();
        // Id 4611 has no branch in onResponse and no request data is set, so nothing is cached for
        // this call.
        r.setRequestId(4611);
        PrizeRecordWrapper wrapper = new PrizeRecordWrapper();
        // PrizeRecord is an inner class of PrizeRecordWrapper, so it must be created through the
        // wrapper instance. The wrapper holding the record is what the server call receives.
        PrizeRecordWrapper.PrizeRecord record = wrapper.new PrizeRecord();
        record.setPrizeId(id);
        record.setGroupId(groupId);
        record.setUserId(userId);
        wrapper.setRecord(record);
        httpEngine.enqueue(mEvaluateServer.optimizeExchangePrize(wrapper), getContext(), r, this, l);
    }

    /**
     * 获取班级下所有奖品兑换记录
     *
     * @param termId    学期ID
     * @param userId    用户ID
     * @param studentId 学生ID
     * @param page      页码
     * @param l         监听器
     */
    public void queryExchangeRecords(String userId, String termId, String groupId, int page, String studentId, boolean refresh, Response.ResponseListener l) {
        Request r = new Request();
        r.setRequestId(4612);
        // groupId and studentId are stored only for the cache file name; the server call below
        // gets termId, userId and page.
        EvaluateRequestData data = new EvaluateRequestData();
        data.setUserId(userId);
        data.setTermId(termId);
        data.setGroupId(groupId);
        data.setRefresh(refresh);
        data.setStudentId(studentId);
        r.setData(data);
        GroupUserPageRequest req = new GroupUserPageRequest();
        req.setTermId(termId);
        req.setGroupId(groupId);
        req.setPage(page);
        // page is sent to the server but not kept in the request data, so onResponse cannot tell
        // pages apart when naming the cache file.
        httpEngine.enqueue(mEvaluateServer.getExchangeRecords(termId, userId, page), getContext(), r, this, l);
    }

    /**
     * 获取奖品列表
     *
     * @param userId          用户ID
     * @param termId          学期ID
     * @param studentId       学生ID
     * @param refresh         是否刷新
     * @param page           页码
     * @param l               监听器
     */
    public void queryPrizeList(String userId, String termId, String studentId, boolean refresh, int page, String groupId,
                               Response.ResponseListener l) {
        Request r = new Request();
        // Id 4610 selects the PrizeListResult branch of onResponse.
        r.setRequestId(4610);
        EvaluateRequestData data = new EvaluateRequestData();
        data.setUserId(userId);
        data.setTermId(termId);
        data.setStudentId(studentId);
        data.setGroupId(groupId);
        data.setRefresh(refresh);
        r.setData(data);
        // groupId goes to the server and is also stored in the request data, so onResponse for
        // 4610 can use it in the cache file name.
        httpEngine.enqueue(mEvaluateServer.getPrizeList(termId, groupId, page), getContext(), r, this, l);
    }


    /**
     * 获取激励汇总列表
     *
     * @param userId    用户ID
     * @param termId    学期ID
     * @param studentId 学生ID
     * @param refresh   是否刷新
     * @param l         监听器
     */

    public void queryEncourageSummary(String userId, String termId, String studentId, boolean refresh, Response.ResponseListener l) {
        Request r = new Request();
        // Ids 4608 and 4613 share one onResponse branch, since both replies are read as
        // RankingResp.
        r.setRequestId(4608);
        EvaluateRequestData data = new EvaluateRequestData();
        data.setUserId(userId);
        data.setTermId(termId);
        data.setStudentId(studentId);
        data.setRefresh(refresh);
        r.setData(data);
        // Only termId reaches the server; userId, studentId and refresh are kept for caching.
        httpEngine.enqueue(mEvaluateServer.getEncourageSummaryList(termId), getContext(), r, this, l);
    }

    /**
     * 获取班级激励汇总列表
     *
     * @param userId    用户ID
     * @param termId    学期ID
     * @param studentId 学生ID
     * @param refresh   是否刷新
     * @param l         监听器
     */
    public void queryGroupEncourageSummary(String userId, String termId, String studentId, boolean refresh, Response.ResponseListener l) {
        Request r = new Request();
        // Differs from queryEncourageSummary only in the id and the class-level server call.
        // groupId is never set, so it stays null in the request data.
        r.setRequestId(4613);
        EvaluateRequestData data = new EvaluateRequestData();
        data.setUserId(userId);
        data.setTermId(termId);
        data.setStudentId(studentId);
        data.setRefresh(refresh);
        r.setData(data);
        httpEngine.enqueue(mEvaluateServer.getGroupEncourageSummaryList(termId), getContext(), r, this, l);
    }

    @Override
    public void onResponse(Response response) {
        // Only ids 4610, 4612, 4608 and 4613 are handled; any other id, including 4611, is left
        // alone here.
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        switch (requestId) {
            case 4610:
                // The data and refresh locals declared in this case are shared by the later cases,
                // which assign them instead of redeclaring.
                EvaluateRequestData data = (EvaluateRequestData) requestInfo.getData();
                boolean refresh = data.isRefresh();
                if (refresh) {       // 刷新时缓存结果
                    PrizeListResult result = (PrizeListResult) response.getData();
                    // A null result or any code other than 1 is not cached, so nothing is written
                    // for a failed reply.
                    if ((null != result) && (1 == result.getCode())) {
                        String userId = data.getUserId();
                        String termId = data.getTermId();
                        String fileName = buildFileName(userId, data.getStudentId(), termId, data.getGroupId());
                        Utility.saveContentToCache(getContext(), userId, fileName, result);
                    }
                }
                break;
            case 4612:
                data = (EvaluateRequestData) requestInfo.getData();
                refresh = data.isRefresh();
                if (refresh) {       // 刷新时缓存结果
                    // Follows the same rule as the 4610 branch but for PrizeRecordResult; here the
                    // groupId stored by queryExchangeRecords goes into the file name.
                    PrizeRecordResult result = (PrizeRecordResult) response.getData();
                    if ((null != result) && (1 == result.getCode())) {
                        String userId = data.getUserId();
                        String termId = data.getTermId();
                        String groupId = data.getGroupId();
                        String fileName = buildFileName(userId, data.getStudentId(), termId, groupId);
                        Utility.saveContentToCache(getContext(), userId, fileName, result);
                    }
                }
                break;
            case 4608:
            // Both encouragement ids fall into this branch, since their replies share the
            // RankingResp type.
            case 4613:
                data = (EvaluateRequestData) requestInfo.getData();
                refresh = data.isRefresh();
                if (refresh) {       // 刷新时缓存结果
                    RankingResp rs = (RankingResp) response.getData();
                    if ((null != rs) && (1 == rs.getCode())) {
                        String userId = data.getUserId();
                        String termId = data.getTermId();
                        // The last argument is null, so that part adds nothing to the name.
                        String fileName = buildFileName(userId, data.getStudentId(), termId, null);
                        Utility.saveContentToCache(getContext(), userId, fileName, rs);
                    }
                }
                break;
        }
    }
}
