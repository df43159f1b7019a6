/*
 * Wraps the uniform-order endpoints of ClothingServer. Each public method builds one Retrofit call
 * on the proxy made in the constructor and hands it to the inherited enqueueCall together with a
 * request id from the constants below. The caller's listener later tells the replies apart by that
 * id. loadClothing and queryClothing hit the same endpoint under the same id and differ only in
 * that queryClothing supplies a cache key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.List;

import cn.soldalix.groups.logic.api.ClothingServer;
import cn.soldalix.groups.logic.transport.data.vc.clothing.ClothingList;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the school uniform order ("校服预定") screens through ClothingServer: the school's
 * uniforms, a student's order in a publication, and saving an order. Each reply carries the
 * request id its screen switches on.
 */
public class ClothingConfirmRequest extends ServiceRequestBase {

    /**
     * loadClothing and queryClothing both reply as REQUEST_STUDENT_CLOTHING, and submit and
     * confirmClothing both reply as REQUEST_SUBMIT, so a listener cannot tell either pair apart by
     * id alone.
     */
    public static final int REQUEST_CLOTHING_LIST = 151552;
    public static final int REQUEST_STUDENT_CLOTHING = 151553;
    public static final int REQUEST_SUBMIT = 151554;

    private final ClothingServer server;

    public ClothingConfirmRequest(Context context) {
        super(context);
        // The proxy is built once per instance, and every method below reuses it.
        server = createServer(ClothingServer.class);
    }

    /** The uniforms the school offers. */
    public void getClothingList(String schoolId, Response.ResponseListener listener) {
        enqueueCall(server.getClothingList(schoolId), REQUEST_CLOTHING_LIST, null, listener);
    }

    /** A student's order in a publication. */
    public void loadClothing(String publishId, String userId, Response.ResponseListener listener) {
        enqueueCall(server.getStudentClothingList(publishId, userId), REQUEST_STUDENT_CLOTHING, null, listener);
    }

    /** A student's order, cached under the group it was opened from. */
    public void queryClothing(String publishId, String userId, String groupId, Response.ResponseListener listener) {
        // The cache key is built from groupId, the request id as text, publishId and userId.
        // loadClothing passes null in its place for the same endpoint.
        enqueueCall(server.getStudentClothingList(publishId, userId), REQUEST_STUDENT_CLOTHING,
                buildCacheKey(groupId, String.valueOf(REQUEST_STUDENT_CLOTHING), publishId, userId), listener);
    }

    /** Saves the current user's order. */
    public void submit(List<ClothingList.ClothingSubmitItem> items, Response.ResponseListener listener) {
        enqueueCall(server.submitClothig(items), REQUEST_SUBMIT, null, listener);
    }

    /** Saves the order of another user (a teacher confirming a student's order). */
    public void confirmClothing(List<ClothingList.ClothingSubmitItem> items, String userId, Response.ResponseListener listener) {
        // This is the two-argument overload of the server method that submit uses. It adds the
        // target userId, and both replies arrive as REQUEST_SUBMIT.
        enqueueCall(server.submitClothig(items, userId), REQUEST_SUBMIT, null, listener);
    }
}
