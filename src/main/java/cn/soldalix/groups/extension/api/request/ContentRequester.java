/*
 * Wraps one Retrofit GET whose call is handed to the base class's enqueueCall with request id
 * 1795, so the listener gets the reply as a SchoolAreaResp.
 */
package cn.soldalix.groups.extension.api.request;

import android.content.Context;

import cn.soldalix.groups.extension.api.request.content.model.SchoolAreaResp;
import cn.soldalix.groups.logic.ServiceRequestBase;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Looks up shared content of a kind by a key, such as the area id of a place name
 * (request 1795, answered by a SchoolAreaResp).
 */
public class ContentRequester extends ServiceRequestBase {

    /** The back-end path of the lookup. */
    public interface ContentServer {
        /**
         * The leading '/' makes Retrofit resolve this against the host root, dropping any path in
         * the base URL; type fills the path, while key and source become query parameters, and a
         * null one is left out.
         */
        @GET("/base/content/{type}.json")
        Call<SchoolAreaResp> getContent(@Path("type") String type, @Query("key") String key, @Query("source") String source);
    }

    private final ContentServer server;

    public ContentRequester(Context context) {
        super(context);
        server = createServer(ContentServer.class);
    }

    /** The content of this type for key, as the source app names it (request 1795). */
    public void requestContent(String type, String key, String source, Response.ResponseListener rl) {
        enqueueCall(server.getContent(type, key, source), 1795, null, rl);
    }
}
