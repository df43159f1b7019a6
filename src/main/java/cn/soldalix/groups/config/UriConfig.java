/*
 * Looks up replacement server addresses in a fixed map.
 */
package cn.soldalix.groups.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Server addresses this build replaces with others (push server overrides). This build maps none,
 * so every address is used as the login reply gave it.
 */
public class UriConfig {

    /**
     * Never filled, so getMappedUri returns null for every address.
     */
    private static final Map<String, String> MAPPED = new HashMap<String, String>();

    /** The address to use instead of the given one, or null when it is not mapped. */
    public static String getMappedUri(String uri) {
        return uri == null ? null : MAPPED.get(uri);
    }
}
