package cn.soldalix.groups.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the whiteboard and code screens.
 */
public class BitmapUtils {

    /**
     * Decodes a picture sent as Base64 text (a whiteboard background); null when the text is
     * empty or not an image.
     */
    public static Bitmap decode(String picture) {
        if (StringUtils.isEmpty(picture)) {
            return null;
        }
        try {
            return Base64Utils.decodeToBitmap(picture);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
