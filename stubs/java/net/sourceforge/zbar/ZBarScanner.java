// Stand-in for the ZBar wrapper's ZBarScanner (native ZBar is not served): decodes a barcode from a
// camera frame (Y plane first, as a preview frame gives it) or from a bitmap with ZXing's
// MultiFormatReader; null when no barcode is found.
package net.sourceforge.zbar;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZBarScanner {
    private final MultiFormatReader reader = new MultiFormatReader();

    public BarcodeResult getBarcodeResult(byte[] data, int width, int height, Rect crop) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        Rect area = crop == null ? new Rect(0, 0, width, height) : crop;
        try {
            LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    area.left, area.top, area.width(), area.height(), false);
            return decode(source);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public BarcodeResult getBarcodeResult(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private BarcodeResult decode(LuminanceSource source) {
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return new BarcodeResult(result.getText());
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
