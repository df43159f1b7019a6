/*
 * Converts images to and from Base64 text using android.util.Base64, and separately encodes raw
 * bytes to Base64 with its own table-driven encoder. decodeToBitmap and encodeToBase64String pair
 * the platform codec with BitmapFactory and JPEG compression. encodeBase64 packs every 3 input
 * bytes into 4 alphabet characters and pads the last group with '='. DECODE_TABLE, the inverse of
 * ENCODE_TABLE, is built once in the static block.
 */
package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64Utils {

    /**
     * Standard Base64 alphabet: the position of a character is the 6-bit value it stands for, from
     * 0 ('A') to 63 ('/').
     */
    private final static byte[] ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '+', '/'
    };

    /**
     * Indexed by ASCII code (0 to 127), so each entry maps a character back to its 6-bit value.
     */
    private final static byte[] DECODE_TABLE = new byte[128];

    static {
        // Every slot starts at -1, so any character outside the alphabet, including '=', keeps -1
        // as its mark.
        for (int i = 0; i < DECODE_TABLE.length; ++i) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 'A'; i <= 'Z'; ++i) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'a'; i <= 'z'; ++i) {
            // Lowercase letters follow the 26 uppercase ones, so 'c' maps to 26 + 2 = 28.
            DECODE_TABLE[i] = (byte) (26 + i - 'a');
        }

        for (int i = '0'; i <= '9'; ++i) {
            // Digits follow the 52 letters, so '7' maps to 59.
            DECODE_TABLE[i] = (byte) (52 + i - '0');
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /**
     * 将一个Base64编码的String解码成一个Bitmap
     *
     * @return Bitmap
     */
    public static Bitmap decodeToBitmap(String base64String) {
        // With DEFAULT, the platform decoder skips line breaks and throws IllegalArgumentException
        // on malformed input. BitmapFactory returns null if the bytes are not a decodable image.
        byte[] bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        return bitmap;
    }

    /**
     * 将Bitmap转化为String
     */
    public static String encodeToBase64String(Bitmap bitmap) {
        // A null bitmap skips the work, and the method returns null.
        ByteArrayOutputStream baos = null;
        String result = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps the most JPEG detail, but JPEG has no alpha, so transparency
                // is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // A ByteArrayOutputStream still returns its bytes after close, because closing it
                // has no effect.
                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT inserts a line break every 76 characters and ends with a newline.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns ASCII Base64 bytes with no line breaks. An empty array yields an empty result.
     */
    public static byte[] encodeBase64(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Data must be not null");
        }

        // For 10 input bytes this gives 3 full groups and other = 1, so totalGroups is 4 and the
        // output holds 16 bytes.
        int groups = (data.length - data.length % 3) / 3;
        int other = data.length % 3;
        int totalGroups = other == 0 ? groups : groups + 1;

        byte[] outputBytes = new byte[4 * totalGroups];

        int inputIndex = 0;
        int outputIndex = 0;
        // Only whole 3-byte groups are handled here. The 1 or 2 leftover bytes are encoded by the
        // switch below.
        while (inputIndex < data.length - other) {
            // Masking with 0xff makes each byte unsigned, so the shifts below bring in no sign
            // bits.
            int i1 = data[inputIndex] & 0xff;
            int i2 = data[inputIndex + 1] & 0xff;
            int i3 = data[inputIndex + 2] & 0xff;

            // 首个字节有高6位
            outputBytes[outputIndex] = ENCODE_TABLE[(i1 >>> 2) & 0x3f];

            // Low 2 bits of the first byte join the high 4 of the second. For "Man" (0x4D 0x61
            // 0x6E) the four indices are 19, 22, 5 and 46, which encode to "TWFu".
            outputBytes[outputIndex + 1] = ENCODE_TABLE[((i1 << 4) | (i2 >>> 4)) & 0x3f];

            outputBytes[outputIndex + 2] = ENCODE_TABLE[((i2 << 2) | (i3 >>> 6)) & 0x3f];

            outputBytes[outputIndex + 3] = ENCODE_TABLE[i3 & 0x3f];

            inputIndex += 3;
            outputIndex += 4;
        }

        // One leftover byte gives 8 bits, so two characters plus "=="; two leftover bytes give 16
        // bits, so three characters plus "=".
        switch (other) {
            case 1: {
                int i = data[data.length - 1] & 0xff;
                outputBytes[outputBytes.length - 4] = ENCODE_TABLE[(i >>> 2) & 0x3f];
                outputBytes[outputBytes.length - 3] = ENCODE_TABLE[(i << 4) & 0x3f];
                outputBytes[outputBytes.length - 2] = '=';
                outputBytes[outputBytes.length - 1] = '=';
            }
            break;

            case 2: {
                int i1 = data[data.length - 2] & 0xff;
                int i2 = data[data.length - 1] & 0xff;
                outputBytes[outputBytes.length - 4] = ENCODE_TABLE[(i1 >>> 2) & 0x3f];
                outputBytes[outputBytes.length - 3] = ENCODE_TABLE[((i1 << 4) | (i2 >>> 4)) & 0x3f];
                outputBytes[outputBytes.length - 2] = ENCODE_TABLE[(i2 << 2) & 0x3f];
                outputBytes[outputBytes.length - 1] = '=';
            }
            break;
        }

        return outputBytes;
    }
}
