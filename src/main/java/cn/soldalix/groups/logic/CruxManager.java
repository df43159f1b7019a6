/*
 * Sends crux queries through cruxServer and caches one kind of reply. queryRelationFile tags its
 * request with id 11264 and a RelationFileRequest; onResponse caches code-1 replies for that id
 * under buildRelationFileKey. queryCruxSummary uses id 11265 with the subject string as request
 * data, and onResponse has no case for that id, so its reply reaches only the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.api.CruxServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.SeasonCountResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class CruxManager extends ServiceRequestBase implements Response.ResponseListener {
    private CruxServer cruxServer;
    public CruxManager(Context context) {
        super(context);
        cruxServer = createServer(CruxServer.class);
    }

    public void queryRelationFile(String subjectId, String groupId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(11264);
        RelationFileRequest args = new RelationFileRequest();
        // subjectId is stored as the holder's groupId and groupId as its season; only groupId is
        // sent to the server.
        args.setGroupId(subjectId);
        args.setSeason(groupId);
        r.setData(args);
        Call<SeasonCountResp> call = cruxServer.getCruxRelation(groupId);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }


    public void queryCruxSummary(String subject, String groupId, String userId, String  season, Response.ResponseListener listener) {
        Request r = new Request();
        r.setData(subject);
        r.setRequestId(11265);
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("groupId", groupId);
        // season is URL-encoded with Uri.encode before it goes into the query map, while userId
        // and groupId are added as given.
        param.put("season", Uri.encode(season));
        Call<? extends BaseResp> call = cruxServer.getCruxSummary(param);
        httpEngine.enqueue(call, getContext(), r, this, listener);
    }



    /**
     * For example, ("s1", "g2") gives "crux_relation_file_s1_g2"; a null part is printed as
     * "null".
     */
    public static String buildRelationFileKey(String subjectId, String groupId) {
        return String.format("crux_relation_file_%s_%s", subjectId, groupId);
    }

    @Override
    public void onResponse(Response response) {
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 11264:
                SeasonCountResp resp = (SeasonCountResp)response.getData();
                if (resp == null) {
                    return;
                }
                if (resp.getCode() == 1) {
                    RelationFileRequest request = (RelationFileRequest)r.getData();
                    if (request != null) {
                        // The stored groupId, which holds the subjectId given to
                        // queryRelationFile, serves as cache owner and as both key parts. For
                        // example, subjectId "s1" caches under owner "s1" with key
                        // "crux_relation_file_s1_s1".
                        String userId = request.getGroupId();
                        String key = buildRelationFileKey(userId, request.getGroupId());
                        Utility.saveContentToCache(getContext(), userId, key, resp);
                    }
                }
                break;
        }
    }

    /**
     * Carries the queryRelationFile parameters from the request to onResponse through the Request
     * data.
     */
    public static class RelationFileRequest {
        private String groupId;

        private String season;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setSeason(String season) {
            this.season = season;
        }
    }
}
