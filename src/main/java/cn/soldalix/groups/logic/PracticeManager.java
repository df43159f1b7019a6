/*
 * Queues practice-activity requests under ids 8705–8712, including subscribe, categories, pushed
 * lists, subscriptions, messages, process data, message details and summaries. Each load method
 * attaches a PracticeParams to its request. onResponse reads it back, checks needLoad and a
 * response code of 1, then saves the reply to a cache file whose name comes from
 * buildPracticeFileName. A successful subscribe sends a local broadcast instead. The request id
 * alone picks both the response class to cast to and the name fields used, so ids, casts and
 * params must stay in step.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.PracticeServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MemberGroupListResp;
import cn.soldalix.groups.logic.transport.data.PracticeResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class PracticeManager extends ServiceRequestBase implements Response.ResponseListener {

    private PracticeServer practiceServer = createServer(PracticeServer.class);

    public PracticeManager(Context mContext) {
        super(mContext);
    }

    /**
     * Adds a tagged segment for each argument StringUtils.isEmpty does not report as empty, in the
     * fixed order u_, t_, g_, p_, v_, c_, m_, with no separator between segments. Example: userId
     * "7", type "2", practiceId "5" and the rest empty give "practice_file_u_7t_2g_5".
     */
    public static String buildPracticeFileName(String userId, String type, String practiceId, String placeId, String categoryId, String messageId, String parentId) {
        StringBuilder builder = new StringBuilder();
        builder.append("practice_file_");
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }

        if (!StringUtils.isEmpty(type)) {
            builder.append("t_").append(type);
        }

        if (!StringUtils.isEmpty(practiceId)) {
            builder.append("g_").append(practiceId);
        }

        if (!StringUtils.isEmpty(placeId)) {
            builder.append("p_").append(placeId);
        }

        if (!StringUtils.isEmpty(categoryId)) {
            builder.append("v_").append(categoryId);
        }

        if (!StringUtils.isEmpty(messageId)) {
            builder.append("c_").append(messageId);
        }

        if (!StringUtils.isEmpty(parentId)) {
            builder.append("m_").append(parentId);
        }
        return builder.toString();
    }


    /**
     * 订阅实践活动
     * @param userId 用户Id
     * @param content 订阅内容
     * @param responseListener 响应回调
     */
    public void subscribePractice(String userId, PracticeResp content, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(8711);
        PracticeParams practiceParams = new PracticeParams();
        practiceParams.setUserId(userId);
        // No data is set on this request; the 8711 case reads only the response.
        httpEngine.enqueue(practiceServer.practiceSubscriber(content), getContext(), request, this, responseListener);
    }


    /**
     * 加载实践活动类目
     * @param extensionId 扩展Id
     * @param userId 用户Id
     * @param type 类型
     * @param placeId 场所Id
     * @param needLoad 是否写入本地缓存
     * @param timeStamp 时间戳
     * @param responseListener 响应回调
     */
    public void loadPracticeCategoryList(String extensionId, String userId, String type, String placeId, boolean needLoad, long timeStamp, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(8707);
        PracticeParams practiceParams = new PracticeParams();
        practiceParams.setUserId(userId);
        practiceParams.setExtensionId(extensionId);
        practiceParams.setType(type);
        practiceParams.setPlaceId(placeId);
        practiceParams.setNeedLoad(needLoad);
        // These fields are kept on the request so the 8707 case can decide whether to cache and
        // can name the file; extensionId fills the v_ segment there.
        request.setData(practiceParams);
        // ts is always sent, as the decimal text of timeStamp (42 becomes "42"). A non-empty
        // placeId is added under the key "extensionId", while the extensionId argument itself goes
        // to getPracticeCategoryList separately.
        Map<String, String> timeStampMap = new HashMap<String, String>();
        timeStampMap.put("ts", String.valueOf(timeStamp));
        if (!StringUtils.isEmpty(placeId)) {
            timeStampMap.put("extensionId", placeId);
        }
        httpEngine.enqueue(practiceServer.getPracticeCategoryList(extensionId, timeStampMap), getContext(), request, this, responseListener);
    }

    /**
     * 加载被推送的实践活动列表
     * @param userId 用户Id
     * @param practiceId 实践活动Id
     * @param placeId 场所Id
     * @param type 类型
     * @param needLoad 是否写入本地缓存
     * @param responseListener 响应回调
     */
    public void loadPracticePushList(String userId, String practiceId, String placeId, String type, boolean needLoad, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(8706);
        PracticeParams practiceParams = new PracticeParams();
        practiceParams.setPracticeId(practiceId);
        practiceParams.setUserId(userId);
        practiceParams.setPlaceId(placeId);
        practiceParams.setType(type);
        practiceParams.setNeedLoad(needLoad);
        // The 8706 case names its file from u_, t_, g_ and p_, so pushes for the same practice at
        // different places land in separate files.
        request.setData(practiceParams);
        httpEngine.enqueue(practiceServer.getPracticePushList(practiceId, placeId), getContext(), request, this, responseListener);
    }


    public void loadMySubscriberPracticeList(String practiceId, String userId, String type, boolean needLoad, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(8705);
        PracticeParams practiceParams = new PracticeParams();
        practiceParams.setPracticeId(practiceId);
        practiceParams.setUserId(userId);
        practiceParams.setType(type);
        practiceParams.setNeedLoad(needLoad);
        // No placeId is set, so the 8705 file name has only u_, t_ and g_ segments, even though
        // 8705 shares a case with 8706.
        request.setData(practiceParams);
        httpEngine.enqueue(practiceServer.getMySubscriberPracticeList(practiceId, type), getContext(), request, this, responseListener);

    }

    /**
     * 加载实践活动的“最新”信息
     * @param userId 用户Id
     * @param practiceId 实践活动Id
     * @param placeId 场所Id
     * @param type 类型
     * @param needLoad 是否写入本地缓存
     * @param responseListener 响应回调
     */
    public void loadPracticeMessageList(String userId, String practiceId, String placeId, String type, boolean needLoad, Response.ResponseListener responseListener) {
        Request request = new Request();

        PracticeParams practiceParams = new PracticeParams();

        practiceParams.setUserId(userId);
        // practiceId is stored as the messageId, so the 8708 file name tags it c_ rather than g_;
        // a name built with practiceId in the practiceId slot would not match.
        practiceParams.setMessageId(practiceId);
        practiceParams.setPlaceId(placeId);
        practiceParams.setType(type);
        practiceParams.setNeedLoad(needLoad);
        request.setData(practiceParams);

        // Setting the id after the data is harmless, because only the request's state when it is
        // enqueued matters.
        request.setRequestId(8708);

        httpEngine.enqueue(practiceServer.getPracticeMessageList(practiceId, placeId), getContext(), request, this, responseListener);
    }

    /**
     * 加载实践活动过程数据
     * @param userId 用户Id
     * @param parentId 父消息Id
     * @param type 类型
     * @param needLoad 是否写入本地缓存
     * @param responseListener 响应回调
     */
    public void loadPracticePassList(String userId, String parentId, String type, boolean needLoad, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(8710);
        PracticeParams practiceParams = new PracticeParams();
        practiceParams.setUserId(userId);
        practiceParams.setParentId(parentId);
        practiceParams.setType(type);
        practiceParams.setNeedLoad(needLoad);
        request.setData(practiceParams);
        httpEngine.enqueue(practiceServer.getPracticePassList(parentId), getContext(), request, this, responseListener);
    }

    /**
     * 获取新的管家消息
     * @param placeId 请求路径中的Id
     * @param userId 用户Id
     * @param parentId 父消息Id
     * @param type 类型
     * @param needLoad 是否写入本地缓存
     * @param responseListener 响应回调
     */
    public void loadNewPracticeMessageDetail(String placeId, String userId, String parentId, String type, boolean needLoad, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(8709);
        // placeId appears only in the request path and is not stored, so the 8709 file name
        // carries u_, t_ and m_ (the parentId) but no p_ segment.
        PracticeParams practiceParams = new PracticeParams();
        practiceParams.setUserId(userId);
        practiceParams.setParentId(parentId);
        practiceParams.setType(type);
        practiceParams.setNeedLoad(needLoad);
        request.setData(practiceParams);

        // The query fixes queryType to "parentId" and type to "1108" and repeats parentId as a
        // value; the type argument only affects the cache name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("queryType", "parentId");
        params.put("type", "1108");
        params.put("parentId", parentId);
        httpEngine.enqueue(practiceServer.getNewPracticeMessageDetail(placeId, params), getContext(), request, this, responseListener);
    }

    /**
     * 加载实践活动显示信息
     * @param userId 用户Id
     * @param practiceId 实践活动Id
     * @param type 类型
     * @param needLoad 是否写入本地缓存
     * @param responseListener 响应回调
     */
    public void loadPracticeSummary(String userId, String practiceId, String type, boolean needLoad, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(8712);
        PracticeParams practiceParams = new PracticeParams();
        practiceParams.setUserId(userId);
        practiceParams.setPracticeId(practiceId);
        practiceParams.setType(type);
        practiceParams.setNeedLoad(needLoad);
        // This request shares the 8705/8706 cache case; with no placeId set, its name is u_, t_
        // and g_ only.
        request.setData(practiceParams);
        httpEngine.enqueue(practiceServer.practiceSummary(practiceId), getContext(), request, this, responseListener);
    }



    @Override
    public void onResponse(Response response) {
        // Relies on getRequestInfo returning the id and PracticeParams that were set when the
        // request was queued.
        Request request = response.getRequestInfo();
        PracticeParams params;
        PracticeResp resp;
        MemberGroupListResp memberGroupListResp;
        MessageListResp messageListResp;
        CategoryResp categoryResp;
        String userId;
        String practiceId;
        BaseResp baseResp;

        switch (request.getRequestId()) {
            case 8705:
            case 8706:
            case 8712:

                // For these ids the request data must be a PracticeParams; if it is null, the call
                // to isNeedLoad throws.
                params = (PracticeManager.PracticeParams) request.getData();
                if (params.isNeedLoad()) {
                    resp = (PracticeResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        userId = params.getUserId();
                        practiceId = params.getPracticeId();
                        // Example: userId "7", type "2", practiceId "5" and placeId "9" give
                        // "practice_file_u_7t_2g_5p_9".
                        String fileName = PracticeManager.buildPracticeFileName(userId, params.getType(), practiceId, params.getPlaceId(), null, null, null);
                        Utility.saveContentToCache(this.getContext(), userId, fileName, resp);
                    }
                }
                break;
            case 8710:
                // Process data arrives as a MemberGroupListResp and is keyed by parentId in the m_
                // segment.
                params = (PracticeParams) request.getData();
                if (params.isNeedLoad()) {
                    memberGroupListResp = (MemberGroupListResp) response.getData();
                    if (memberGroupListResp != null && memberGroupListResp.getCode() == 1) {
                        userId = params.getUserId();
                        String parentId = params.getParentId();
                        String fileName = PracticeManager.buildPracticeFileName(userId, params.getType(), null, null, null, null, parentId);
                        Utility.saveContentToCache(this.getContext(), userId, fileName, memberGroupListResp);
                    }
                }
                break;
            case 8708:
            case 8709:
                params = (PracticeManager.PracticeParams) request.getData();
                if (params.isNeedLoad()) {
                    messageListResp = (MessageListResp) response.getData();
                    if (messageListResp != null && messageListResp.getCode() == 1) {
                        userId = params.getUserId();
                        String messageId = params.getMessageId();
                        String placeId = params.getPlaceId();
                        // 8708 and 8709 share this naming line. 8708 fills c_ (and p_ when a place
                        // is set), while 8709 fills m_, so their names differ whenever those ids
                        // are non-empty.
                        String fileName = PracticeManager.buildPracticeFileName(userId, params.getType(), null, placeId, null, messageId, params.getParentId());
                        Utility.saveContentToCache(this.getContext(), userId, fileName, messageListResp);
                    }
                }
                break;
            case 8707:
                params = (PracticeParams) request.getData();
                if (params.isNeedLoad()) {
                    categoryResp = (CategoryResp) response.getData();
                    if (categoryResp != null && categoryResp.getCode() == 1) {
                        userId = params.getUserId();
                        String extensionId = params.getExtensionId();
                        // extensionId occupies the categoryId slot and so gives a v_ segment;
                        // placeId adds p_ when set.
                        String fileName = PracticeManager.buildPracticeFileName(userId, params.getType(), null, params.getPlaceId(), extensionId, null, null);
                        Utility.saveContentToCache(this.getContext(), userId, fileName, categoryResp);
                    }
                }
                break;
            // A successful subscribe is announced by a local broadcast rather than a cache write,
            // and needLoad is not consulted.
            case 8711:
                baseResp = (BaseResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.setAction("cn.soldalix.yjl.ly.action.SUBSCRIBER_PRACTICE");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

            default:
                break;
        }



    }


    /**
     * A static nested holder: each load method fills only the fields its onResponse case reads,
     * and the rest stay null.
     */
    public static class PracticeParams {

        private String practiceId;

        private String userId;

        private String type;

        private String placeId;//场所Id

        private String extensionId;
        /**
         * In loadPracticeMessageList this field holds the practice id.
         */
        private String messageId;

        private String parentId;
        /**
         * Decides in onResponse whether a successful reply is written to cache; the network
         * request is queued either way.
         */
        private boolean needLoad;

        public String getPracticeId() {
            return practiceId;
        }

        public void setPracticeId(String practiceId) {
            this.practiceId = practiceId;
        }

        public void setNeedLoad(boolean needLoad) {
            this.needLoad = needLoad;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public String getExtensionId() {
            return extensionId;
        }

        public void setExtensionId(String extensionId) {
            this.extensionId = extensionId;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public boolean isNeedLoad() {
            return needLoad;
        }
    }


}
