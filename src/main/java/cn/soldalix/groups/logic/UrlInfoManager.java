package cn.soldalix.groups.logic;

import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Addresses of link ("url") media: a full http(s) address is used as it is, a path is taken
 * relative to the user's school server.
 */
public class UrlInfoManager {

    /** The address a web page of a link media loads; "" for an empty path. */
    public static String getUrl(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        String p = path.trim();
        if (p.startsWith("http://") || p.startsWith("https://")) {
            return p;
        }
        // Adds the slash only when it is missing: " news/1 " becomes "/news/1", while "/news/1"
        // stays as it is.
        return ServerUrls.buildUrl(p.startsWith("/") ? p : "/" + p);
    }
}
