/*
 * Exposes the server base address and two address builders, all taken from ServerUrls.
 */
package cn.soldalix.groups.logic.transport;

/**
 * Server addresses for the official-account pages: the server's base address, a file's address
 * from its id or path, and an address from a path pattern.
 */
public class UrlHelper {

    /**
     * Read once, when this class is initialized, and fixed from then on.
     */
    public static final String BASE_URL = ServerUrls.getBaseUrl();

    public static String getUrl(String path) {
        return ServerUrls.resolveFileUrl(path);
    }

    public static String getUrl(String pattern, Object[] args) {
        return ServerUrls.formatUrl(pattern, args);
    }
}
