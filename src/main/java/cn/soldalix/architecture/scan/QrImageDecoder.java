/*
 * Holds BitmapLoader, which reads an image file in two passes: first the size only, then a
 * subsampled decode.
 */
package cn.soldalix.architecture.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helpers for decoding a code from a picked image file rather than the live preview.
 */
public final class QrImageDecoder {

    private QrImageDecoder() {
    }

    /**
     * Loads an image for decoding, scaled down by a power of two so that its longer side stays
     * near MAX_SIDE pixels: large photos would cost memory and time without helping the decoder.
     */
    public static final class BitmapLoader {

        private static final int MAX_SIDE = 1024;

        private BitmapLoader() {
        }

        /** The decoded image, or null when the file is missing or not an image. */
        public static Bitmap loadBitmap(String path) {
            if (path == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            // A missing or non-image file leaves the sizes non-positive, so null is returned
            // before any pixel decode.
            if (longer <= 0) {
                return null;
            }
            int sampleSize = 1;
            // For a longer side of 4000, 4000/2 = 2000 ≥ 1024 gives 2, and then 4000/4 = 1000
            // stops, so the image loads at 2000. A longer side under 2048 stays at sample size 1.
            while (longer / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }
            // A fresh Options drops inJustDecodeBounds, so the second pass returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
