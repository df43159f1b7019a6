package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.LockBindData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service for the smart locks bound through messages (type 122104).
 */
public interface LockServer {

    /**
     * Removes the bindings of the listed messages' locks.
     */
    @POST("/terminal/vlock/unbind")
    Call<LockBindData> unbind(@Body LockBindData data);
}
