/*
 * Wraps third-party sharing and sign-in. share fills a fresh OnekeyShare from a ShareParams,
 * copying only non-empty fields, and shows it. loginWeChat first registers a broadcast receiver
 * and then sends a WeChat auth request. When the "action_wx_login" broadcast arrives, the receiver
 * stores the intent's "text" extra and forwards it to UserManager to bind or log in. loginQq hands
 * QQ login to the Tencent SDK with the caller's listener. The receiver field is shared between
 * loginWeChat and unregister, which releases whatever receiver the last WeChat login left.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.config.AppConfig;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareLoginManager extends ServiceRequestBase {
    /**
     * Holds at most one live receiver from loginWeChat; each call unregisters the old one before
     * replacing it.
     */
    private MGReceiver receiver;
    /**
     * Set only by the WeChat receiver callback, so getText returns null until a WeChat broadcast
     * has arrived.
     */
    private String text;

    public ShareLoginManager(Context context) {
        super(context);

    }

    public static ShareLoginManager create(Context context) {
        return new ShareLoginManager(context);
    }

    public void onExit(Context context) {
    }

    /**
     * Makes a new instance for each share, so settings never carry over between calls; the context
     * argument is not used.
     */
    private OnekeyShare createShareInstance(Context context) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        return oks;
    }

    public String getText() {
        return text;
    }

    /**
     * Plain value holder read by share, which skips each empty value.
     */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String imagePath;
        private String url;
        private String comment;
        private String site;
        private String siteUrl;
        private String filePath;

        public String getFilePath() {
            return filePath;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl =titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getComment() {
            return comment;
        }

        public String getSite() {
            return site;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public String getTitle() {
            return title;
        }
    }
    /**
     * 第三方分享
     *
     * @param context
     */
    public void share(Context context,ShareParams params,String paltform) {
        // When sharing is turned off in AppConfig, the call does nothing, not even opening the
        // share UI.
        if (!(AppConfig.isShareEnabled())) {
            return;
        }
        OnekeyShare share = createShareInstance(context);
        String titleUrl = params.getTitleUrl();
        if (!StringUtils.isEmpty(titleUrl)){
            share.setTitleUrl(titleUrl);
        }
        // Title and text pass through AtMentionSpans.toDisplayText before being set; the other
        // values are set as given.
        String categoryTitle = params.getTitle();
        if (!StringUtils.isEmpty(categoryTitle)) {
            share.setTitle(AtMentionSpans.toDisplayText(categoryTitle));
        }
        String categoryContent = params.getText();
        if (!StringUtils.isEmpty(categoryContent)) {
            share.setText(AtMentionSpans.toDisplayText(categoryContent));
        }
        String imagePath = params.getImagePath();
        if (!StringUtils.isEmpty(imagePath)) {
            share.setImagePath(imagePath);
        }
        String imageUrl = params.getImageUrl();
        if (!StringUtils.isEmpty(imageUrl)) {
            share.setImageUrl(imageUrl);
        }
        String url = params.getUrl();
        if (!StringUtils.isEmpty(url)) {
            share.setUrl(url);
        }
        String comment = params.getComment();
        if (!StringUtils.isEmpty(comment)) {
            share.setComment(comment);
        }
        String site = params.getSite();
        if (!StringUtils.isEmpty(site)) {
            share.setSite(site);
        }
        String siteUrl = params.getSiteUrl();
        if (!StringUtils.isEmpty(siteUrl)) {
            share.setSiteUrl(siteUrl);
        }
        String filePath = params.getFilePath();
        if (!StringUtils.isEmpty(filePath)) {
            share.setFilePath(filePath);
        }
        // An empty platform leaves the platform unset on the OnekeyShare.
        if (!StringUtils.isEmpty(paltform)) {
            share.setPlatform(paltform);
        }

        share.show(context);
    }

    /**
     * 微信登录
     *
     * @param fragment
     * @param l
     * @param isBind   true 绑定， false 登录
     */
    public void loginWeChat(final BaseResponseFragment fragment, final Response.ResponseListener l, final boolean isBind) {

        final IWXAPI api = WXAPIFactory.createWXAPI(fragment.getActivity().getApplicationContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // 登录请求之前先注册广播接收器,
        if (receiver != null) {
            // Unregistering the previous receiver first keeps a repeated login from leaving two
            // receivers that would both forward the code to UserManager.
            receiver.unregister();
        }
        // Both UserManager and the WeChat API are given the application context rather than the
        // activity.
        final UserManager userManager = new UserManager(fragment.getActivity().getApplicationContext());
        receiver = new MGReceiver(fragment, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int broadcastRequestId) {
                // The "text" extra is both kept in the text field and passed on. isBind picks
                // bindWechatWithToken over loginWithWechatCode, and the caller's listener is
                // wrapped in WeakRefResponseListener either way.
                text = intent.getStringExtra("text");

                if (isBind) {
                    userManager.bindWechatWithToken(text, new WeakRefResponseListener(l));
                } else {
                    userManager.loginWithWechatCode(text, new WeakRefResponseListener(l));
                }
            }
        }, "action_wx_login");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * QQ登录
     *
     * @param fragment
     * @param listener
     */
    public void loginQq(final BaseResponseFragment fragment, final IUiListener listener) {
        // Creates a Tencent instance on each call; login results go straight to the given
        // IUiListener, not through this manager.
        Tencent t = Tencent.createInstance("YOUR_QQ_APP_ID", fragment.getActivity().getApplicationContext());
        t.login(fragment, "all", listener);
    }


    /**
     * Does nothing when no WeChat login has run, since receiver is then still null.
     */
    public void unregister() {
        if (receiver != null) {
            receiver.unregister();
        }
    }
}
