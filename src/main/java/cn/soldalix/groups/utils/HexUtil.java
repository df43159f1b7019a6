/*
 * Converts between ints, byte arrays and hex strings in both big- and little-endian byte order,
 * and widens ASCII text to full-width characters. intToHex is built on intToBytesLe, and
 * hexToBytes uses charToNibble for each digit.
 */
package cn.soldalix.groups.utils;

public class HexUtil {

    /**
     * 按大端序把前radix个字节转换成int
     */
    public static int bytesToInt(byte[] param, int radix) {
        int i = 0;
        // param[0] is the most significant byte: {0x01, 0x02} with radix 2 gives 0x0102 = 258.
        for (int j = 0; j < radix; j++)
            i += (param[j] & 0xFF) << 8 * (radix - 1 - j);

        return i;
    }

    public static String intToHex(int param, int radix) {
        // Bytes come out least significant first, so 258 with radix 2 becomes {0x02, 0x01} and the
        // string "0201".
        byte[] b = intToBytesLe(param, radix);

        StringBuilder s = new StringBuilder();

        for (int j = 0; j < b.length; j++) {
            s.append(String.format("%02x", b[j] & 0xFF));
        }

        return s.toString();
    }

    public static String decimalToHex8(String dec) {
        // Throws NumberFormatException for non-numeric text; padding only lengthens, so longer
        // results stay whole, e.g. "255" gives "000000FF".
        String hex = Long.toHexString(Long.parseLong(dec.trim()));

        if (hex.length() < 8) {
            int fillZero = 8 - hex.length();

            for (int i = 0; i < fillZero; i++) {
                hex = "0" + hex;
            }
        }

        return hex.toUpperCase();
    }

    public static String bytesToHexString(byte[] src) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");

        // Null or zero-length input returns null rather than an empty string; the digits produced
        // are lower case.
        if ((src != null) && (src.length > 0)) {
            for (int n = 0; n < src.length; n++) {
                stmp = Integer.toHexString(src[n] & 0xFF);

                if (stmp.length() < 2) {
                    sb.append(0);
                }

                sb.append(stmp);
            }

            return sb.toString();
        }
        return null;
    }

    public static byte[] intToBytes(int src) {
        byte[] b = new byte[4];

        b[0] = ((byte) ((src >> 24) & 0xFF));
        b[1] = ((byte) ((src >> 16) & 0xFF));
        b[2] = ((byte) ((src >> 8) & 0xFF));
        b[3] = ((byte) (src & 0xFF));

        return b;
    }

    public static byte[] intToBytesLe(int param, int radix) {
        byte[] b = new byte[radix];

        for (int j = 0; j < b.length; j++) {
            b[j] = ((byte) (param >> 8 * j & 0xFF));
        }

        return b;
    }

    private static byte charToNibble(char c) {
        return ((byte) "0123456789ABCDEF".indexOf(c));
    }


    /**
     * @param param 16进制字符串
     * @return 转换后的byte
     */
    public static byte[] hexToBytes(String param) {
        if ((param != null) && (!param.equals(""))) {
            // Upper-casing first lets lower-case digits match the upper-case lookup in
            // charToNibble.
            param = param.toUpperCase();

            // An odd-length string drops its last character, since only length / 2 digit pairs are
            // read.
            int length = param.length() / 2;

            char[] hexChars = param.toCharArray();
            byte[] d = new byte[length];

            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                d[i] = ((byte) (charToNibble(hexChars[pos]) << 4 | charToNibble(hexChars[(pos + 1)])));
            }

            return d;
        }
        return null;
    }

    public static String toFullWidth(String str) {
        char[] c = str.toCharArray();

        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                // Every other character below 127 is shifted by 65248, e.g. 'A' (65) becomes
                // 65313; characters at or above 127 stay as they are.
                c[i] = 12288;
            } else if (c[i] < 127) {
                c[i] = ((char) (c[i] + 65248));
            }
        }

        return new String(c);
    }

}
