/*
 * Sends dormitory requests through the inherited enqueueCall, passing a request id and an optional
 * cache key. The three read queries build that key with buildCacheKey from groupId, the request id
 * as a string, and the query value. The two write operations pass null. onResponse only delegates
 * to the base class, so all handling of the key and reply happens there.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DormitoryApi;
import cn.soldalix.groups.logic.transport.data.DormitoryList;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class DormitoryManager extends ServiceRequestBase implements Response.ResponseListener  {

    private DormitoryApi dormitoryApi;

    public static DormitoryManager create(Context ctx) {
        // Builds the manager on the application context rather than on the context passed in.
        return new DormitoryManager(ctx.getApplicationContext());
    }

    public DormitoryManager(Context ctx) {
        super(ctx);
        dormitoryApi = createServer(DormitoryApi.class);
    }

    public void addPersonToDormitory(DormitoryList dormitory, Response.ResponseListener listener ) {
        enqueueCall(dormitoryApi.addPerToDormitory(dormitory), 36868, null, listener);
    }

    public void deleteRelativePer(Integer perId, Response.ResponseListener listener) {
        enqueueCall(dormitoryApi.delRelativePer(perId), 36866, null, listener);
    }

    public void getUsersInDormitory(String groupId ,Integer dmtId, Response.ResponseListener listener) {
        final int requestId = 36867;
        // For example, group "g1" and dmtId 4 give buildCacheKey("g1", "36867", "4"); a null dmtId
        // becomes the text "null" in the key.
        enqueueCall(dormitoryApi.getUsersInDormitory(dmtId), requestId,
                buildCacheKey(groupId, String.valueOf(requestId), String.valueOf(dmtId)), listener);
    }

    public void getSchoolList(String groupId, String parentId, Response.ResponseListener listener) {
        final int requestId = 36865;
        // parentId is both the query value sent to the server and the last key part, so each
        // parent level gets its own cache key.
        enqueueCall(dormitoryApi.getSchoolList(parentId), requestId,
                buildCacheKey(groupId, String.valueOf(requestId), parentId), listener);
    }

    public void getUsersListInClass(String groupId, String classId, Response.ResponseListener listener) {
        final int requestId = 36869;
        enqueueCall(dormitoryApi.getUsersListInClass(classId), requestId,
                buildCacheKey(groupId, String.valueOf(requestId), classId), listener);
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
    }



}
