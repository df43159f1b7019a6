/*
 * Fetches V-show activity data (subscriber lists, pools, medals, ranks, praise, tips) and submits
 * subscriptions through VShowServer calls queued on httpEngine. Each list request stores a
 * VShowParams as Request data, recording its query and an isSave flag. onResponse reads that back.
 * When the flag is set and the RankingResp2 reply has code 1, it caches the reply under a key from
 * buildVShowFileKey, with appType as the cache owner. A successful subscription update (9219)
 * caches nothing and sends a local broadcast instead.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.VShowServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.RankingResp2;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * V秀活动的管理器
 */
public class VShowManager extends ServiceRequestBase implements Response.ResponseListener {

    private VShowServer vShowServer;

    public VShowManager(Context context) {
        super(context);
        vShowServer = createServer(VShowServer.class);
    }

    /**
     * Concatenates only the non-empty parts, each with its tag and no separator between parts; the
     * timestamp tag is "t" without an underscore. For example gId "12", cId "5", t "100" and the
     * rest empty give "v_show_file_g_12c_5t100". onResponse passes appType as uId, subscriberId as
     * aId, remark as mId and categoryId as caId, so any reader of the cache must pass values in
     * that same order.
     */
    public final static String buildVShowFileKey(String gId, String cId, String uId, String aId, String mId, String caId, String t) {
        StringBuilder sb = new StringBuilder();
        sb.append("v_show_file_");
        if (!StringUtils.isEmpty(gId)) {
            sb.append("g_").append(gId);
        }
        if (!StringUtils.isEmpty(cId)) {
            sb.append("c_").append(cId);
        }
        if (!StringUtils.isEmpty(uId)) {
            sb.append("u_").append(uId);
        }
        if (!StringUtils.isEmpty(aId)) {
            sb.append("a_").append(aId);
        }
        if (!StringUtils.isEmpty(mId)) {
            sb.append("m_").append(mId);
        }
        if (!StringUtils.isEmpty(caId)) {
            sb.append("ca_").append(caId);
        }
        if (!StringUtils.isEmpty(t)) {
            sb.append("t").append(t);
        }
        return sb.toString();
    }

    /**
     * 提交订阅V秀的信息
     *
     * @param pType            订阅类型
     * @param resSubscriberId  订阅资源ID
     * @param responseListener 监听器
     */
    public void updateSubscriber(String pType, String resSubscriberId, Response.ResponseListener responseListener) {
        // Only pType reaches the server call; resSubscriberId is kept as request data, which the
        // 9219 case never reads.
        Request reqApi = new Request();
        reqApi.setRequestId(9219);
        reqApi.setData(resSubscriberId);
        httpEngine.enqueue(vShowServer.updateSubscriber(pType), getContext(), reqApi,
                this, responseListener);
    }

    /**
     * 点赞数据
     *
     * @param remark           通道
     * @param appType          后台应用类型
     * @param praiseType       请求版本参数
     * @param t                时间戳
     * @param isSave           是否需要缓存
     * @param responseListener 回调侦听器
     */
    public void getPraiseList(String remark, String appType, Integer praiseType, String t, boolean isSave,
                              Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(9222);

        // The timestamp travels in description and isSave in notify. praiseType is stored but not
        // used by buildVShowFileKey, so two praise types with the same remark, appType and t share
        // one key. Remark "r", appType "a" and t "9" give "v_show_file_u_am_rt9".
        VShowParams v = new VShowParams();
        v.setAppType(appType);
        v.setRemark(remark);
        v.setPraiseType(praiseType);
        v.setDescription(t);
        v.setNotify(isSave);
        reqApi.setData(v);
        httpEngine.enqueue(vShowServer.getPraiseList(remark, praiseType), getContext(), reqApi,
                this, responseListener);
    }

    /**
     * 订阅V秀数据
     *
     * @param pId              学校ID 类型
     * @param cId              班级ID 值
     * @param appType          后台应用类型
     * @param t                时间戳
     * @param isSave           是否需要缓存
     * @param responseListener 回调侦听器
     */
    public void getVPoolsList(String pId, String appType, String cId, String t, boolean isSave,
                              Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(9218);

        // Empty ids are left null so buildVShowFileKey skips them; the server call itself receives
        // only cId.
        VShowParams vRankParams = new VShowParams();
        if (!StringUtils.isEmpty(pId)) {
            vRankParams.setSchoolId(pId);
        }
        if (!StringUtils.isEmpty(cId)) {
            vRankParams.setClassId(cId);
        }
        if (!StringUtils.isEmpty(appType)) {
            vRankParams.setAppType(appType);
        }
        vRankParams.setDescription(t);
        vRankParams.setNotify(isSave);
        reqApi.setData(vRankParams);
        httpEngine.enqueue(vShowServer.getVPoolsList(cId), getContext(), reqApi,
                this, responseListener);
    }

    /**
     * 获取V秀活动表数据
     *
     * @param appType          后台应用类型
     * @param t                时间戳
     * @param isSave           是否需要缓存
     * @param responseListener 回调侦听器
     */
    public void getSubscriberList(String appType, String t, boolean isSave,
                                  Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(9217);
        VShowParams vShowParams = new VShowParams();
        vShowParams.setAppType(appType);
        vShowParams.setDescription(t);
        vShowParams.setNotify(isSave);
        reqApi.setData(vShowParams);
        httpEngine.enqueue(vShowServer.getSubscriberList(), getContext(), reqApi,
                this, responseListener);
    }

    /**
     * 勋章数据
     *
     * @param groupId          学校ID 类型
     * @param cId              班级ID 值
     * @param appType          后台应用类型
     * @param t                时间戳
     * @param isSave           是否需要缓存
     * @param responseListener 回调侦听器
     */
    public void getMedalList(String groupId, String appType, String cId, String t, boolean isSave,
                             Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(9220);

        // Values are set unconditionally here, unlike getVPoolsList, but empty strings are still
        // dropped when the cache key is built.
        VShowParams vRankParams = new VShowParams();
        vRankParams.setSchoolId(groupId);
        vRankParams.setAppType(appType);
        vRankParams.setClassId(cId);
        vRankParams.setDescription(t);
        vRankParams.setNotify(isSave);
        reqApi.setData(vRankParams);
        // The PoolQuery body sent to the server carries cId as its user id and groupId as its
        // group id.
        RankingResp2.PoolQuery poolQuery = new RankingResp2.PoolQuery();
        poolQuery.setUserId(cId);
        poolQuery.setGroupId(groupId);
        httpEngine.enqueue(vShowServer.getMedalList(poolQuery), getContext(), reqApi,
                this, responseListener);
    }


    /**
     * 获取活动提示内容
     *
     * @param appType          后台应用类型
     * @param t                时间戳
     * @param isSave           是否需要缓存
     * @param responseListener 回调侦听器
     */
    public void getSubscriberTip(String appType, String t, boolean isSave,
                                 Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(9223);
        VShowParams vShowParams = new VShowParams();
        vShowParams.setAppType(appType);
        vShowParams.setDescription(t);
        vShowParams.setNotify(isSave);
        reqApi.setData(vShowParams);
        httpEngine.enqueue(vShowServer.getSubscriberTip(), getContext(), reqApi,
                this, responseListener);
    }

    /**
     * 获取排名
     *
     * @param subscriberId     订阅ID
     * @param appType          后台应用类型
     * @param categoryId       组织结构Id
     * @param t                时间戳
     * @param isSave           是否需要缓存
     * @param responseListener 回调侦听器
     */
    public void getVRankList(String subscriberId, String appType, String categoryId, String t, boolean isSave,
                             Response.ResponseListener responseListener) {
        Request reqApi = new Request();
        reqApi.setRequestId(9221);

        VShowParams vShowParams = new VShowParams();
        vShowParams.setSubscriberId(subscriberId);
        vShowParams.setAppType(appType);
        vShowParams.setCategoryId(categoryId);
        vShowParams.setDescription(t);
        vShowParams.setNotify(isSave);
        reqApi.setData(vShowParams);
        // The "appType" query parameter carries subscriberId, and categoryId is added only when
        // non-empty; the cache key is built separately from subscriberId, appType, categoryId and
        // t stored in vShowParams.
        Map<String, String> params = new HashMap<>();
        params.put("appType", subscriberId);
        if (!StringUtils.isEmpty(categoryId)) {
            params.put("categoryId", categoryId);
        }
        httpEngine.enqueue(vShowServer.getVRankList(params), getContext(), reqApi,
                this, responseListener);
    }

    /**
     * Every cached case casts the reply to RankingResp2 and the request data to VShowParams, so
     * any request sent with one of these ids must use both types.
     */
    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 9217:
            case 9218:
            case 9220:
            case 9221:
            case 9222:
            case 9223:
                VShowParams vshowQueryParams = (VShowParams) request.getData();
                // When the caller passed isSave as false, caching is skipped entirely, even on a
                // successful reply.
                if (vshowQueryParams.isNotify()) {
                    RankingResp2 vRankingResp = (RankingResp2) response.getData();
                    if (vRankingResp == null || vRankingResp.getCode() != 1) {
                        return;
                    }
                    String gId = vshowQueryParams.getSchoolId();
                    String cId = vshowQueryParams.getClassId();
                    String aId = vshowQueryParams.getSubscriberId();
                    String m = vshowQueryParams.getRemark();
                    String c = vshowQueryParams.getCategoryId();
                    String t = vshowQueryParams.getDescription();
                    String uId = vshowQueryParams.getAppType();
                    String key = buildVShowFileKey(gId, cId, uId, aId, m, c, t);
                    // appType serves as the cache owner id here, in place of a user id.
                    Utility.saveContentToCache(getContext(), uId, key, vRankingResp);
                }
                break;
            case 9219:
                // A null or failed reply returns with no broadcast; on code 1 the intent goes
                // through LocalBroadcastManager, so only receivers in this process get it.
                BaseResp baseResp = (BaseResp) response.getData();
                if (baseResp == null || baseResp.getCode() != 1) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("cn.soldalix.yjl.ly.action.V_SHOW_SUBSCRIBER");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Inner class used only as request data: description holds the caller's timestamp t and notify
     * holds the isSave flag, both read back in onResponse.
     */
    public class VShowParams {
        private String schoolId;
        private String classId;
        private String subscriberId;
        private String remark;
        private String categoryId;
        private String description;
        private String appType;
        private boolean notify;
        private Integer praiseType;

        public String getSchoolId() {
            return schoolId;
        }

        public void setPraiseType(Integer praiseType) {
            this.praiseType = praiseType;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setNotify(boolean notify) {
            this.notify = notify;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public String getSubscriberId() {
            return subscriberId;
        }

        public void setSubscriberId(String subscriberId) {
            this.subscriberId = subscriberId;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isNotify() {
            return notify;
        }

        public Integer getPraiseType() {
            return praiseType;
        }
    }
}
