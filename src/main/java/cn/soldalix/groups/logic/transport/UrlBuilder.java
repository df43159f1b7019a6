/*
 * Builds a file address from an id, or an address from a pattern and its arguments, by handing
 * both to ServerUrls.
 */
package cn.soldalix.groups.logic.transport;

/**
 * Builds server addresses: a file's address from its id, or an address from a path pattern.
 */
public class UrlBuilder {

    public static String getFileUrl(String fileId) {
        return ServerUrls.resolveFileUrl(fileId);
    }

    public static String buildUrl(String pattern, Object[] args) {
        return ServerUrls.formatUrl(pattern, args);
    }
}
