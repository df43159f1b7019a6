// Stand-in for the WebP helper that the app's build of Universal Image Loader carried (not part of
// UIL 1.9.5): tells a WebP header apart and decodes WebP bytes with the platform decoder.
package com.nostra13.universalimageloader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class WebpUtils {

    private WebpUtils() {
    }

    /** True when the bytes start with a RIFF container holding WEBP data. */
    public static boolean isWebp(byte[] header) {
        return header != null && header.length >= 12
                && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P';
    }

    public static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
