/*
 * Declares the product scheme REST interface inline and sends its three calls through enqueueCall
 * with literal request ids. Loading can be cached on request. In that case a CacheKey is filled
 * with the user id as the cache name and a key from CRMManager's own key builder, so this list is
 * keyed the same way as CRMManager's lists. Sorting and saving always pass null as the cache key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.SchemeResp;
import cn.soldalix.groups.logic.transport.data.SchemeSubmitRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The CRM product scheme requests: load a group's scheme (request 3877, cached per user under
 * {@link #getCacheKey}), submit the sort order of its items (3878) and save one item (3879).
 */
public class CrmRequestService extends ServiceRequestBase {

    /** The REST calls of the product scheme. */
    public interface SchemeServer {
        /**
         * resourceMetaId fills the path segment. The other four values are query parameters, and
         * Retrofit leaves out a query parameter whose value is null, so a null keyword sends no
         * keyword at all.
         */
        @GET("/business/crm/product/scheme/{resourceMetaId}")
        Call<SchemeResp> loadProducts(@Path("resourceMetaId") String resourceMetaId, @Query("userId") String userId,
                                      @Query("groupNumber") String groupNumber, @Query("type") String type,
                                      @Query("keyword") String keyword);

        @POST("/business/crm/product/scheme/sort")
        Call<CommonResp> submitSort(@Body SchemeSubmitRequest request);

        /**
         * The item is serialized as the JSON body, while groupNumber goes as a query parameter.
         */
        @POST("/business/crm/product/scheme/save")
        Call<CommonResp> saveScheme(@Body SchemeResp.SchemeItem item, @Query("groupNumber") String groupNumber);
    }

    private final SchemeServer server;

    public CrmRequestService(Context context) {
        super(context);
        server = createServer(SchemeServer.class);
    }

    /**
     * The cache key of a CRM list, the same key CRMManager caches its lists under
     * ({@link CRMManager#buildCrmFileKey}).
     */
    public static String getCacheKey(String userId, String groupNumber, String type, String clientId,
                                     String channelId, String msgId, String projectId) {
        // Delegates to CRMManager.buildCrmFileKey with the arguments in the same order. The two
        // classes therefore produce the same key for the same inputs.
        return CRMManager.buildCrmFileKey(userId, groupNumber, type, clientId, channelId, msgId, projectId);
    }

    /**
     * Loads the product scheme of the group's resource. With cache set, a successful reply is
     * saved for the user under getCacheKey(userId, groupNumber, type, null, null, null, null).
     */
    public void loadProducts(String userId, String groupNumber, String type, String resourceMetaId, String keyword,
                             boolean cache, Response.ResponseListener listener) {
        // When cache is false, cacheKey stays null and enqueueCall receives no cache key.
        CacheKey cacheKey = null;
        if (cache) {
            cacheKey = new CacheKey();
            cacheKey.cacheName = userId;
            // clientId, channelId, msgId and projectId are passed as null, so only userId,
            // groupNumber and type shape the key. Two loads that differ only in keyword or
            // resourceMetaId get the same key.
            cacheKey.cacheKey = getCacheKey(userId, groupNumber, type, null, null, null, null);
        }
        enqueueCall(server.loadProducts(resourceMetaId, userId, groupNumber, type, keyword), 3877, cacheKey, listener);
    }

    /** Sends the new order of the scheme items. */
    public void submitSort(SchemeSubmitRequest request, Response.ResponseListener listener) {
        enqueueCall(server.submitSort(request), 3878, null, listener);
    }

    /** Creates (no id) or updates one scheme item of the group. */
    public void saveScheme(SchemeResp.SchemeItem item, String groupNumber, Response.ResponseListener listener) {
        // An item is created or updated by the same endpoint, and the reply id is always 3879.
        enqueueCall(server.saveScheme(item, groupNumber), 3879, null, listener);
    }
}
