/*
 * Sends the sign-in history request with id 6912, passing this manager and the caller's listener
 * to httpEngine.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SignInServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 签到服务类
 */
public class SignInManager extends ServiceRequestBase implements Response.ResponseListener {

    private SignInServer signInServer;

    public SignInManager(Context context) {
        super(context);
        signInServer = createServer(SignInServer.class);
    }

    // 签到历史记录
    public void requestSignInHistory(String id,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(6912);
        httpEngine.enqueue(signInServer.getSignInHistory(id),getContext(),request,this, listener);
    }

    /**
     * Empty, so this manager does no caching or other work on results; only the caller's listener
     * acts on them.
     */
    @Override
    public void onResponse(Response response) {
    }
}
