/*
 * Validates dotted-quad IPv4 text by splitting on dots and checking each part by hand, with no
 * regular expression or network lookup.
 */
package cn.soldalix.groups.utils;

/**
 * Checks for typed IP addresses.
 */
public class IpUtils {

    /** True for a dotted IPv4 address: four decimal parts of 0-255, without leading zeros. */
    public static boolean isValidIp(String ip) {
        if (StringUtils.isEmpty(ip)) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." yields five parts and fails the
        // count check.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            // "01" fails here even though its value is in range; "256" passes this check and fails
            // the next.
            if (part.length() > 1 && part.charAt(0) == '0') {
                return false;
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
