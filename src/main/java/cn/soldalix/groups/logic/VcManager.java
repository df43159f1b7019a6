/*
 * Reads and writes vc settings, team info, pictures and members through VcServer calls queued on
 * httpEngine, passing this manager as a listener alongside the caller's. onResponse acts on two
 * request ids. For settings replies (7433), each MetaData is saved through ContentQueries under
 * the current user. For member replies (7431), the reply is cached under getVcMembersKey using the
 * VcParams attached when the request was made. Replies with any other id, including the save and
 * picture requests, are not handled here.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VcServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClassroomResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class VcManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * vcId "7" gives "vc_members_7", and a null vcId becomes "vc_members_null" through
     * String.format.
     */
    public static String getVcMembersKey(String vcId) {
        return String.format("vc_members_%s", vcId);
    }

    public VcManager(Context context) {
        super(context);
        vcServer = createServer(VcServer.class);
    }

    private VcServer vcServer;

    public void saveSettings(CategoryResp category, Response.ResponseListener listener) {
        Request reqApi = new Request();
        reqApi.setRequestId(7434);
        // The category is stored as request data as well as sent as the body, but onResponse has
        // no 7434 case, so it is not read back here.
        reqApi.setData(category);

        httpEngine.enqueue(vcServer.editSettings(category), getContext(),
                reqApi, this, listener);
    }

    public void saveTeamInfo(ClassroomResp body, Response.ResponseListener listener) {
        Request reqApi = new Request(7435);
        httpEngine.enqueue(vcServer.setTeamInfo(body), getContext(), reqApi, this, listener);
    }

    /**
     * loadVcPictureList and convertFiles share id 7430 and the same server method; this one sends
     * type and stores vcId as data, the other sends fileIds and stores userId.
     */
    public void loadVcPictureList(String vcId, String type, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(7430);
        request.setData(vcId);

        httpEngine.enqueue(vcServer.getVcPictureList(type), getContext(), request, this, responseListener);
    }

    /** Converts the files (comma-separated ids) to pictures (request 7430, answered by a FileListResp). */
    public void convertFiles(String userId, String fileIds, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(7430);
        request.setData(userId);

        httpEngine.enqueue(vcServer.getVcPictureList(fileIds), getContext(), request, this, listener);
    }

    public void loadVcMembers(String userId, String vcId, Object extra, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(7431);
        VcParams vcParams = new VcParams();
        vcParams.setUserId(userId);
        vcParams.setVcId(vcId);
        vcParams.setExtra(extra);
        request.setData(vcParams);

        httpEngine.enqueue(vcServer.getVcMembers(vcId), getContext(), request, this, listener);
    }

    /**
     * The metaData array is reduced to one string by StringUtils.joinWithComma before the call.
     * pId goes to the server but is not kept on the request, so onResponse saves the returned
     * metadata under UserInfo's current user instead.
     */
    public void loadSettings(String pId, String[] metaData, Response.ResponseListener listener) {
        String meta = StringUtils.joinWithComma(metaData);
        Request reqApi = new Request();
        reqApi.setRequestId(7433);
        httpEngine.enqueue(vcServer.getSettings(meta, pId), getContext(),
                reqApi, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 7433: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<MetaData> list = resp.getMetaDatas();
                    // A null or empty list is skipped, and each item is saved one at a time.
                    if (Utility.isNotEmpty(list)) {
                        for (MetaData item : list) {
                            ContentQueries.MsgExtRecord.saveMetaData(getContext(), item,
                                    UserInfo.getInstance().getUserId());
                        }
                    }
                }
                break;
            }

            case 7431: {
                GroupResp resp = (GroupResp) response.getData();

                if (resp != null && resp.getCode() == 1) {
                    VcParams vcParams = (VcParams) request.getData();
                    Utility.saveContentToCache(getContext(), vcParams.getUserId(),
                            getVcMembersKey(vcParams.getVcId()), resp);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Request data for 7431; onResponse reads only userId and vcId, so extra is carried untouched
     * for anything else that reads the request back.
     */
    public class VcParams {
        private String vcId;
        private String userId;
        private Object extra;

        public String getVcId() {
            return vcId;
        }

        public void setExtra(Object o) {
            this.extra = o;
        }

        public void setVcId(String vcId) {
            this.vcId = vcId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public Object getExtra() {
            return extra;
        }
    }

}
