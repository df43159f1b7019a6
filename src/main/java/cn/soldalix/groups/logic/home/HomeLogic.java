package cn.soldalix.groups.logic.home;

import android.content.Context;

import cn.soldalix.groups.logic.ServiceRequestBase;
import cn.soldalix.groups.logic.api.HomeServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the home page: the banner (request 360, a BannerResp), the notices (1067, a
 * TemplateListResp of messages) and an app's latest message (1086, a TemplateListResp with one
 * message), which the page opens.
 */
public class HomeLogic extends ServiceRequestBase {
    public static final int REQUEST_BANNER = 360;
    public static final int REQUEST_NOTICES = 1067;
    public static final int REQUEST_APP_MESSAGE = 1086;

    private final HomeServer server;

    public HomeLogic(Context context) {
        super(context);
        server = createServer(HomeServer.class);
    }

    /** The banner and the notices, which a guest sees without the group list's data. */
    public void loadForGuest(String userId, Response.ResponseListener listener) {
        enqueueCall(server.getBanner(userId), REQUEST_BANNER, null, listener);
        enqueueCall(server.getNotices(userId), REQUEST_NOTICES, null, listener);
    }

    /** The latest message of the app, which the home page opens (its link or its detail). */
    public void openApp(String userId, String appId, Response.ResponseListener listener) {
        enqueueCall(server.getAppMessage(appId, userId), REQUEST_APP_MESSAGE, null, listener);
    }
}
