/*
 * Scrambles text reversibly by shifting each character by the matching character of a repeating
 * key. encode adds the key character's code and decode subtracts it. Null and empty strings are
 * returned unchanged.
 */
package cn.soldalix.groups.logic.content;

import android.os.SystemClock;

public class TextCodec {

    /**
     * The key index wraps back to 0 every keyLength characters.
     */
    private static final int keyLength = "Soldalix.Groups".length();

    public static String encode(String content) {
        if (content != null) {
            if (content.length() > 0) {
                SystemClock.uptimeMillis();
                return encodeChars(content);
            }
            return content;
        }
        return content;
    }

    public static String decode(String content) {
        if (content != null) {
            if (content.length() > 0) {
                SystemClock.uptimeMillis();
                return decodeChars(content);
            }
            return content;
        }
        return content;
    }

    private static String encodeChars(String content) {
        int index = 0, codePoint;
        String key = "Soldalix.Groups";
        int length = content.length();
        char[] encodeChars = new char[length];
        for (int i = 0; i < length; i++) {
            if (index > keyLength - 1) {
                index = index % keyLength;
            }
            // For 'A' (65) under key 'S' (83) this gives 148. Sums above 0xFFFF wrap modulo
            // 0xFFFF: 65520 + 83 = 65603 becomes 68.
            codePoint = content.codePointAt(i) + key.codePointAt(index);
            if (codePoint > 0xFFFF) {
                codePoint = codePoint % 0xFFFF;
            }
            encodeChars[i] = (char) codePoint;
            index++;
        }
        return String.valueOf(encodeChars);
    }

    private static String decodeChars(String content) {
        int index = 0, codePoint;
        String key = "Soldalix.Groups";
        int length = content.length();
        int max = 0xFFFF;
        char[] encodeChars = new char[length];
        for (int i = 0; i < length; i++) {
            if (index > keyLength - 1) {
                index = index % keyLength;
            }
            // Adding 0xFFFF before subtracting keeps the value from going negative. 148 + 65535 -
            // 83 = 65600, which wraps to 65. 68 + 65535 - 83 = 65520 needs no wrap, restoring both
            // encoded values.
            codePoint = content.codePointAt(i) + max - key.codePointAt(index);
            if (codePoint > max){
                codePoint = codePoint % max;
            }
            encodeChars[i] = (char) codePoint;
            index++;
        }
        return String.valueOf(encodeChars);
    }
}
