package cn.soldalix.groups.logic;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens WeChat mini programs (by the program's original id and a page path) for the home page and
 * the app list.
 */
public class ShareDialogHelper {
    /** The app's WeChat id, as the login and pay paths use it. */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static ShareDialogHelper instance;

    private final IWXAPI api;

    public ShareDialogHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WECHAT_APP_ID);
        api.registerApp(WECHAT_APP_ID);
    }

    public static synchronized ShareDialogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareDialogHelper(context);
        }
        return instance;
    }

    /** Opens the mini program userName at path; false when WeChat is missing or refused. */
    public boolean openMiniProgram(Context context, String userName, String path) {
        if (!api.isWXAppInstalled()) {
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        return api.sendReq(req);
    }

    /**
     * What a share dialog sends: ShareLoginManager's share fields, set as content, thumbnail,
     * image, description and target url.
     */
    public static class ShareParams extends ShareLoginManager.ShareParams {

        public void setContent(String content) {
            setText(content);
        }

        public void setDescription(String description) {
            setText(description);
        }

        /** The thumbnail is the local image file the share shows. */
        public void setThumbnail(String path) {
            setImagePath(path);
        }

        public void setImage(String path) {
            setImagePath(path);
        }

        public void setTargetUrl(String url) {
            setTitleUrl(url);
        }
    }

    /** Shares params on platform, or lets the user pick a platform when it is null. */
    public void share(Context context, ShareParams params, String platform) {
        ShareLoginManager.create(context).share(context, params, platform);
    }
}
