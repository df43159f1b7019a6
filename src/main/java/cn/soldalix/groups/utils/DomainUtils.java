/*
 * Reduces a host to its last two dot-separated labels, or to three when the last label has two
 * letters and the one before it is in SECOND_LEVEL, and compares two hosts by that result.
 * isSameDomain strips a scheme, path and port from its second argument only, then runs both
 * arguments through getTopDomain. IP addresses pass through whole.
 */
package cn.soldalix.groups.utils;

import java.util.Locale;

/**
 * Compares host names by their top (registrable) domain, e.g. "www.a.example.com" -> "example.com".
 */
public class DomainUtils {

    /** Second-level suffixes under which the registrable domain has three labels (a.com.cn). */
    private static final String[] SECOND_LEVEL = {"com", "net", "org", "gov", "edu", "ac"};

    /** The host's top domain (the last two labels, three under suffixes like com.cn); null for null. */
    public static String getTopDomain(String host) {
        if (host == null) {
            return null;
        }
        String h = host.trim().toLowerCase(Locale.US);
        if (h.endsWith(".")) {
            h = h.substring(0, h.length() - 1);
        }
        if (IpUtils.isValidIp(h)) {
            return h;
        }
        String[] labels = h.split("\\.");
        // Hosts like "example.com" or "localhost" are already top domains.
        if (labels.length <= 2) {
            return h;
        }
        int count = 2;
        String second = labels[labels.length - 2];
        // Example: for "a.b.com.cn" the last label "cn" has two letters and "com" is listed, so
        // count becomes 3 and the result is "b.com.cn". "a.b.com" gives "b.com" because "com" has
        // three letters.
        if (labels[labels.length - 1].length() == 2) {
            for (String s : SECOND_LEVEL) {
                if (s.equals(second)) {
                    count = 3;
                    break;
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = labels.length - count; i < labels.length; i++) {
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(labels[i]);
        }
        return builder.toString();
    }

    /** True when both hosts (or domains, or URLs' hosts) share the same top domain. */
    public static boolean isSameDomain(String host, String domain) {
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(domain)) {
            return false;
        }
        String d = domain.trim();
        int scheme = d.indexOf("://");
        if (scheme >= 0) {
            d = d.substring(scheme + 3);
        }
        int slash = d.indexOf('/');
        if (slash >= 0) {
            d = d.substring(0, slash);
        }
        int colon = d.indexOf(':');
        if (colon >= 0) {
            d = d.substring(0, colon);
        }
        String a = getTopDomain(host);
        String b = getTopDomain(d);
        return a != null && a.equals(b);
    }
}
