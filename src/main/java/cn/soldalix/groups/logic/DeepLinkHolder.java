/*
 * Holds one process-wide deep link string and its parsed Uri, created lazily by getInstance with a
 * second null check inside the lock; setLink keeps both values in step and clear resets them.
 */
package cn.soldalix.groups.logic;

import android.net.Uri;

import cn.soldalix.groups.utils.StringUtils;

public class DeepLinkHolder {
    private static DeepLinkHolder instance;
    private String link;
    private Uri uri;

    public static DeepLinkHolder getInstance() {
        if (instance == null) {
            synchronized (DeepLinkHolder.class) {
                if (instance == null) {
                    instance = new DeepLinkHolder();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty link, or any exception while parsing, leaves uri null while link still keeps
     * the raw string.
     */
    public void setLink(String link) {
        this.link = link;
        if (!StringUtils.isEmpty(link)) {
            try {
                uri = Uri.parse(link);
            } catch (Exception e) {
                uri = null;
            }
        } else {
            uri = null;
        }
    }

    public String getLink() {
        return link;
    }

    public Uri getUri() {
        return uri;
    }

    public void clear() {
        link = null;
        uri = null;
    }
}
