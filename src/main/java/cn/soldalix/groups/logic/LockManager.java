/*
 * Sends lock unbinding through LockServer. It builds the Request itself with id 12290 and sets the
 * same LockBindData both as the request data and as the call's body. The listener can therefore
 * read what was asked to unbind next to the LockBindData returned.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.LockServer;
import cn.soldalix.groups.logic.transport.data.LockBindData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Requests for the smart locks bound through messages.
 */
public class LockManager extends ServiceRequestBase {

    private final LockServer lockServer;

    public LockManager(Context context) {
        super(context);
        lockServer = createServer(LockServer.class);
    }

    /**
     * Unbinds the locks in {@code data}; the reply comes as request 12290 with a
     * {@link LockBindData}.
     */
    public void unbind(LockBindData data, Response.ResponseListener listener) {
        Request request = new Request(12290);
        request.setData(data);
        Call<LockBindData> call = lockServer.unbind(data);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }
}
