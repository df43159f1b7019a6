/*
 * Issues group evaluation and rating requests through a GroupEvaluateServer created in the
 * constructor. Most methods wrap a query object in a Request with a numeric id and pass it to
 * httpEngine.enqueue with this requester and the caller's listener. submitRatting,
 * requestSchoolAffairsResult and loadRatingRecord go through enqueueCall with an id and a cache
 * key argument instead. onResponse first lets the base class handle the response, then sends a
 * broadcast after a successful save (4867) and caches a successful rating category list (4868).
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.GroupEvaluateServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RatingRecordResp;
import cn.soldalix.groups.logic.transport.data.RatingSummary;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class GroupEvaluateRequester extends ServiceRequestBase
    implements Response.ResponseListener {
    private GroupEvaluateServer evaluateServer;

    public GroupEvaluateRequester(Context context) {
        super(context);
        this.evaluateServer = createServer(GroupEvaluateServer.class);
    }

    /**
     * The query classes are non-static inner classes, so each instance keeps a reference to this
     * requester; they are only created inside its methods.
     */
    public class EvaluateQueryBase {
        private int type;

        public void setType(int i) {
            this.type = i;
        }
    }

    public class EvaluateQuery extends EvaluateQueryBase {
        private Long categoryId;
        private String groupNumber;

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }
    }

    /**
     * ratingType is a public field set directly by getRatingCategory; the other methods leave it
     * null.
     */
    public class RatingCategoryQuery {
        private String evaluateId;
        public String ratingType;
        private String groupId;

        public String getEvaluateId() {
            return evaluateId;
        }

        public void setEvaluateId(String v) {
            this.evaluateId = v;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

    }

    /**
     * The format is positional: arguments "a" and "b" give "a_b_rating_category". Readers of the
     * cache must pass the same values in the same order that onResponse uses.
     */
    public static String buildRatingCategoryKey(String groupNumber, String evaluateId) {
        return String.format("%1$s_%2$s_rating_category", groupNumber, evaluateId);
    }

    public void saveGroupEvaluates(RatingSummary data, int type, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(4867);
        // The save type travels with the request as data, while the body sent to the server is the
        // RatingSummary.
        EvaluateQueryBase evaluateQueryBase = new EvaluateQueryBase();
        evaluateQueryBase.setType(type);
        request.setData(evaluateQueryBase);
        httpEngine.enqueue(evaluateServer.saveGroupEvaluates(data), getContext(), request, this, l);
    }

    public void submitRatting(RatingRecordResp data,Response.ResponseListener l){
        // Uses id 4872 with a null cache key; onResponse adds no handling for it.
        enqueueCall(evaluateServer.submitRatting(data),4872,null,l);
    }

    public void getGroupEvaluateByType(Long id, String groupNumber, int type, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(4866);
        EvaluateQuery evaluateQuery = new EvaluateQuery();
        evaluateQuery.setCategoryId(id);
        evaluateQuery.setType(type);
        request.setData(evaluateQuery);
        Map<String, String> extraQuery = new HashMap<String, String>();
        // id.toString() throws NullPointerException for a null id. The category id is sent both as
        // the categoryId query value and in the request data.
        extraQuery.put("categoryId", id.toString());
        httpEngine.enqueue(evaluateServer.getGroupEvaluateByType(groupNumber, extraQuery),
                getContext(), request, this, l);
    }

    public void getGroupEvaluateByGroupNumber(String groupNumber, int type, String key, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(4865);
        EvaluateQuery evaluateQuery = new EvaluateQuery();
        evaluateQuery.setGroupNumber(groupNumber);
        evaluateQuery.setType(type);
        request.setData(evaluateQuery);
        // The key argument goes straight to the service next to the group number; the query data
        // keeps group number and type.
        httpEngine.enqueue(evaluateServer.getGroupEvaluateByGroupNumber(groupNumber, key), 
                getContext(), request, this, l);
    }

    public void getRatingCategoryList(String evaluateId, String groupId, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(4868);
        RatingCategoryQuery data = new RatingCategoryQuery();
        data.setEvaluateId(evaluateId);
        data.setGroupId(groupId);
        request.setData(data);
        // Only groupId reaches the service. evaluateId is carried in the request data because
        // onResponse needs it to name the cache entry.
        httpEngine.enqueue(evaluateServer.getRatingCategoryList(groupId),
                getContext(), request, this, l);
    }

    public void getRatingCategory(String evaluateId, String ratingType, String groupId, Map<String, String> options, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(4869);
        RatingCategoryQuery data = new RatingCategoryQuery();
        data.setEvaluateId(evaluateId);
        data.ratingType = ratingType;
        data.setGroupId(groupId);
        request.setData(data);
        // The options map is handed to the service unchanged.
        this.httpEngine.enqueue(this.evaluateServer.getRatingCategory(groupId, options), getContext(), request, this, l);
    }

    public void getRatingItems(String evaluateId, String groupId, Response.ResponseListener l) {
        Request request = new Request();
        request.setRequestId(4870);
        RatingCategoryQuery data = new RatingCategoryQuery();
        data.setEvaluateId(evaluateId);
        data.setGroupId(groupId);
        request.setData(data);
        // Uses the same query shape as the category list, but id 4870 gets no caching in
        // onResponse.
        httpEngine.enqueue(evaluateServer.getRattingItems(groupId),
                getContext(), request, this, l);
    }



    public void requestSchoolAffairsResult(String ratingRecordId, String ratingType, final Response.ResponseListener l) {
        // The cache key is built from the rating type, the record id and the text "4871".
        enqueueCall(evaluateServer.getSchoolAffairsResult(ratingRecordId),
                4871,
                buildCacheKey(ratingType, ratingRecordId, String.valueOf(4871)),
                l);
    }



    @Override
    public void onResponse(Response response) {
        // The base class sees every response first; the switch below adds work only for 4867 and
        // 4868.
        super.onResponse(response);
        Request request = response.getRequestInfo();
        Object data;
        switch (request.getRequestId()) {
            case 4867:
                data = response.getData();
                BaseResp saveResult = (BaseResp) data;
                if (saveResult != null && saveResult.getCode() == 1) {
                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process get the SAVE_GROUP_EVALUATES action.
                    LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES"));
                }
                break;
            case 4868:
                data = response.getData();
                CategoryResp result = (CategoryResp) data;
                if (result != null && result.getCode() == 1) {
                    // The request data is read only after the code check. The cast expects the
                    // RatingCategoryQuery that getRatingCategoryList attaches.
                    RatingCategoryQuery query = (RatingCategoryQuery) request.getData();
                    String evaluateId = query.getEvaluateId();
                    // The key puts evaluateId first and groupId second, and the entry is filed
                    // under evaluateId. For example, evaluateId "5" and groupId "9" give
                    // "5_9_rating_category".
                    String sign = buildRatingCategoryKey(evaluateId, query.getGroupId());
                    Utility.saveContentToCache(getContext(), evaluateId, sign, result);
                }
                break;
            default:
                break;
        }
    }

    /** Loads the school affairs rating record of a group (request 4871, answered by a RatingRecordResp). */
    public void loadRatingRecord(String groupId, String userId, Response.ResponseListener l) {
        // Uses the same endpoint and id as requestSchoolAffairsResult, but sends groupId as the
        // service argument and builds the cache key from userId and groupId.
        enqueueCall(evaluateServer.getSchoolAffairsResult(groupId), 4871,
                buildCacheKey(userId, groupId, String.valueOf(4871)), l);
    }
}
