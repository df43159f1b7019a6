package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * Message share helper: fills the share widget through {@link ShareLoginManager} and releases
 * its login receiver when the screen goes away.
 */
public class ShareHelper {
    private ShareLoginManager manager;

    public ShareHelper(Context context) {
        manager = ShareLoginManager.create(context);
    }

    /**
     * Share fields as message screens fill them: the summary is the shared text, the target url
     * the title link, the web url the link that is opened.
     */
    public static class ShareInfo extends ShareLoginManager.ShareParams {
        public void setSummary(String summary) {
            setText(summary);
        }

        public String getSummary() {
            return getText();
        }

        public void setTargetUrl(String targetUrl) {
            setTitleUrl(targetUrl);
        }

        public String getTargetUrl() {
            return getTitleUrl();
        }

        public void setWebUrl(String webUrl) {
            setUrl(webUrl);
        }

        public String getWebUrl() {
            return getUrl();
        }
    }

    public void share(Context context, ShareInfo info, String platform) {
        manager.share(context, info, platform);
    }

    public void release(Context context) {
        if (manager != null) {
            manager.unregister();
            manager.onExit(context);
        }
    }
}
