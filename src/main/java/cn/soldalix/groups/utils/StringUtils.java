/*
 * Static helpers that accept null: emptiness and blankness checks, null-to-default conversions,
 * equality tests, joins, address and number format checks, and percent-encoding of non-ASCII text.
 * No state is kept apart from the two precompiled patterns. The nested Builder offers a chainable
 * way to append values.
 */
package cn.soldalix.groups.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Null-safe string checks, comparisons and joins used across the app.
 */
public class StringUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Six pairs of hex digits, with each separator checked on its own, so "00:1A:2B:3C:4D:5E" and
     * "00-1a-2b-3c-4d-5e" both match.
     */
    private static final Pattern MAC = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$");

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** True when the text holds something other than white space. */
    public static boolean isNotBlank(CharSequence s) {
        // trim removes every character up to U+0020, so "  \t" counts as blank.
        return s != null && s.toString().trim().length() > 0;
    }

    public static boolean allNotBlank(CharSequence... values) {
        // A null array fails, but an empty array passes because the loop finds nothing to reject.
        if (values == null) {
            return false;
        }
        for (CharSequence v : values) {
            if (!isNotBlank(v)) {
                return false;
            }
        }
        return true;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The value as text; "" for null. */
    public static String emptyIfNull(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Text of a value; "" for null. */
    public static String toText(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Trimmed text; "" for null. */
    public static String clean(String s) {
        return s == null ? "" : s.trim();
    }

    public static String defaultIfNull(String s, String def) {
        return s == null ? def : s;
    }

    public static String defaultIfEmpty(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean nullSafeEquals(Object a, Object b) {
        // The result rests on a.equals(b), so objects of different types are unequal unless a's
        // equals says otherwise.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameOrEqual(Object a, Object b) {
        // The identity test answers first, before equals is called.
        return a == b || nullSafeEquals(a, b);
    }

    /** Null-safe case-insensitive equality. */
    public static boolean isSameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Joins the values' texts; a null value adds nothing. */
    public static String concat(Object... parts) {
        // Unlike Builder.append, null parts are skipped rather than written as "null": concat("a",
        // null, 1) gives "a1".
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object p : parts) {
                if (p != null) {
                    sb.append(p);
                }
            }
        }
        return sb.toString();
    }

    public static String joinWithComma(String[] values) {
        // A null array and an empty array both give "". A null element is written as "null": {"a",
        // null} gives "a,null".
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static boolean hasHttpScheme(String s) {
        if (s == null) {
            return false;
        }
        String l = s.toLowerCase(Locale.US);
        return l.startsWith("http://") || l.startsWith("https://");
    }

    public static boolean isWebUrl(String s) {
        // The scheme check and the pattern both run on the trimmed text, so surrounding spaces are
        // tolerated.
        return s != null && hasHttpScheme(s.trim()) && android.util.Patterns.WEB_URL.matcher(s.trim()).matches();
    }

    /** A server address: a web address with or without its scheme (host, IP, optional port). */
    public static boolean isValidAddress(String s) {
        // Unlike isWebUrl, no scheme is required here.
        return s != null && android.util.Patterns.WEB_URL.matcher(s.trim()).matches();
    }

    public static boolean isIpv4Address(String s) {
        return s != null && IPV4.matcher(s).matches();
    }

    public static boolean isMacAddress(String s) {
        return s != null && MAC.matcher(s).matches();
    }

    /** Percent-encodes every non-ASCII character, so the text can stand in an HTTP header. */
    public static String toSafeAscii(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // ASCII characters, spaces and reserved characters included, are copied unchanged.
            // Only characters from U+0080 upward are encoded.
            if (c < 0x80) {
                sb.append(c);
            } else {
                String chunk = String.valueOf(c);
                // A surrogate pair is encoded as one chunk, so the UTF-8 bytes of a single code
                // point come out as one sequence. For example, "é" becomes "%C3%A9".
                if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
                    chunk = s.substring(i, i + 2);
                    i++;
                }
                try {
                    sb.append(URLEncoder.encode(chunk, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform supports UTF-8, so this branch is not reached in
                    // practice; if it were, the chunk would be written as '?'.
                    sb.append('?');
                }
            }
        }
        return sb.toString();
    }

    public static boolean isDifferent(Object a, Object b) {
        return !nullSafeEquals(a, b);
    }

    /** True for an optionally signed run of decimal digits. */
    public static boolean isInteger(String s) {
        // matches tests the whole string: "+12" and "-0" pass, while "1.0", " 1" and "" fail. The
        // length is not limited, so a passing value can still overflow int or long.
        return s != null && s.matches("[-+]?\\d+");
    }

    /** Trimmed, with the inner white space removed; "" for null. */
    public static String normalize(String s) {
        // \s+ removes every run of white space anywhere in the text, so "a b\tc " becomes "abc".
        return s == null ? "" : s.replaceAll("\\s+", "");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Appends pieces into one string. */
    public static class Builder {
        private final StringBuilder sb = new StringBuilder();

        /**
         * A null argument is written as "null", unlike concat.
         */
        public Builder append(Object o) {
            sb.append(o);
            return this;
        }

        public String build() {
            return sb.toString();
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
