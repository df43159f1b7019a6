/*
 * Three independent helpers that turn Base64 text, an image file or a string into a Bitmap. Each
 * returns null instead of throwing when the input is empty or cannot become an image.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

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

    /** The image file at path, or null when the path is empty or not an image. */
    public static Bitmap decodeBitmap(Context context, String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        // decodeFile returns null for a missing or undecodable file; the context is not used.
        return android.graphics.BitmapFactory.decodeFile(path);
    }

    /**
     * A black on white QR code of the text, 240dp square; null when the text is empty or too long
     * for a QR code.
     */
    public static Bitmap createQrCode(Context context, String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        // 240dp in pixels, rounded to the nearest pixel: at density 2, 480.5 gives 480.
        int size = (int) (240 * context.getResources().getDisplayMetrics().density + 0.5f);
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Leaves a quiet zone only one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        // The size is read back from the matrix rather than assumed, since the writer may return a
        // size other than the one asked for.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: pixel (x, y) sits at y * width + x, so (3, 2) in a
                // 480-wide matrix is index 963.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
