/*
 * Digests host names through HashUtils and compares them, so matches can tell whether a server
 * URL's host gives a stored digest; containsUrl and decrypt do not take part in that path.
 */
package cn.soldalix.groups.utils;

import android.net.Uri;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;

/**
 * Host digests and checks: whether a page's host is one of the user's own servers (the business
 * or file server URL saved at login), compared by MD5 digest of the host name; and whether a text
 * holds a web address.
 */
public class CryptoUtils {

    /** MD5 hex of the host name (lower-cased); null for a null host. */
    public static String hash(String host) {
        // A null host gives null, which matches never accepts, because equalsIgnoreCase of null is
        // false.
        if (host == null) {
            return null;
        }
        try {
            // Lower-casing before hashing makes the digest ignore case, so "Files.Host.test" and
            // "files.host.test" give the same value.
            return HashUtils.hash(host.toLowerCase().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** True when the digest is that of the host of the given server URL (or bare host). */
    public static boolean matches(String digest, String serverUrl) {
        if (digest == null || serverUrl == null) {
            return false;
        }
        String host = Uri.parse(serverUrl).getHost();
        return digest.equalsIgnoreCase(hash(host != null ? host : serverUrl));
    }

    /** True when the text contains a web address. */
    public static boolean containsUrl(String text) {
        // find() accepts an address anywhere in the text, not only one that spans the whole text.
        return text != null && Patterns.WEB_URL.matcher(text).find();
    }

    /**
     * The MQTT password as the login reply stores it. The tree holds neither the key nor the scheme
     * of any encryption of it, so no decoding is done here: this returns null, and the caller then
     * uses the stored value as it is.
     */
    public static String decrypt(String password) {
        return null;
    }
}
