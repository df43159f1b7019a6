/*
 * Fetches a position list for a user's group under id 10240 and, on a code-1 reply, caches it in a
 * file named from the user, group and class ids. loadPositionList records the three ids in a
 * PositionParams attached to the request. onResponse reads them back and builds the file name
 * through buildPositionFileName, so that params object is what links the request to its cache
 * write.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PositionServer;
import cn.soldalix.groups.logic.transport.data.ResourceListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

public class PositionManager extends ServiceRequestBase implements Response.ResponseListener{
    private PositionServer positionServer = createServer(PositionServer.class);

    public PositionManager(Context context){
        super(context);
    }

    /**
     * Joins the four parts with underscores in a fixed order. String.format renders null as
     * "null", so userId "u1", type null, groupId "g1" and classId "c1" give
     * "position_file_u1_null_g1_c1".
     */
    public static final String buildPositionFileName(String userId, String type, String groupId, String classId) {
        return String.format("position_file_%s_%s_%s_%s", userId, type, groupId, classId);
    }

    public void loadPositionList(String userId, String groupId, String classId, Response.ResponseListener responseListener){
        Request request = new Request();
        request.setRequestId(10240);

        PositionParams positionParams = new PositionParams();
        positionParams.setUserId(userId);
        positionParams.setGroupId(groupId);
        positionParams.setClassId(classId);
        request.setData(positionParams);
        // Only userId and groupId go to the server; classId rides on the request just for naming
        // the cache file.
        httpEngine.enqueue(positionServer.getPositionList(userId, groupId), getContext(), request, this, responseListener);

    }


    @Override
    public void onResponse(Response response){
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId){
            case 10240:
                // For this id the request data must be the PositionParams set by loadPositionList,
                // or the cast below fails.
                ResourceListResp resp= (ResourceListResp)response.getData();
                if(resp != null && resp.getCode() == 1){
                    PositionParams positionParams = (PositionParams) request.getData();
                    String userId = positionParams.getUserId();
                    String groupId = positionParams.getGroupId();
                    String classId = positionParams.getClassId();
                    // type is passed as null, so each cache file written here has "null" in its
                    // second slot.
                    String str = buildPositionFileName(userId, null, groupId, classId);
                    Utility.saveContentToCache(this.getContext(), classId,str , resp);
                }
                break;
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing
     * PositionManager.
     */
    public class PositionParams {
        private String userId;
        private String groupId;
        private String classId;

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

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }
    }
}
