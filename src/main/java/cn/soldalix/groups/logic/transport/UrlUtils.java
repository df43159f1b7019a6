/*
 * Builds file and image addresses through ServerUrls, and appends query parameters to an address.
 */
package cn.soldalix.groups.logic.transport;

/**
 * File addresses on the server: the file itself, or its image view.
 */
public class UrlUtils {

    public static String getFileUrl(String path) {
        return ServerUrls.resolveFileUrl(path);
    }

    /**
     * An id is shown through the file server's image view; a full address is kept.
     */
    public static String getImageFileUrl(String path) {
        // A null path is returned unchanged; any path starting with http, https included, counts
        // as a full address.
        if (path == null || path.startsWith("http")) {
            return path;
        }
        // Example: path abc becomes the pattern /commons/file/view/abc, formatted by ServerUrls.
        return ServerUrls.formatUrl("/commons/file/view/%1$s", path);
    }

    /** Adds name=value (encoded) to the address's query. */
    public static String appendParam(String url, String name, String value) {
        if (url == null) {
            return null;
        }
        // Uses & when the address already has a query; only the value is encoded, not the name.
        return url + (url.contains("?") ? "&" : "?") + name + "=" + android.net.Uri.encode(value);
    }
}
