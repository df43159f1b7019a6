/*
 * Decodes camera preview frames on the thread whose looper runs this handler. A message with what
 * 2001 carries the frame bytes in obj and the width and height in arg1 and arg2. The frame is
 * rotated 90 degrees and passed to the ZBar scanner. The outcome is posted to the
 * HandlerProvider's handler, as 2002 with the decoded text or as 2003 when nothing was found.
 * Message 2004 quits the looper. The hints argument is accepted but not stored.
 */
package cn.soldalix.groups.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.DecodeHintType;

import java.util.Hashtable;

import net.sourceforge.zbar.BarcodeResult;
import net.sourceforge.zbar.ZBarScanner;

import cn.soldalix.groups.camera.HandlerProvider;

/**
 * QR code解码器.
 */
final class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();
    private final HandlerProvider activity;
    /**
     * Created once in the constructor and reused for every frame, so all decoding must stay on
     * this handler's thread.
     */
    private ZBarScanner scanner;

    /**
     *
     * @param activity Provides the handler that decode results are posted to. Cannot be null.
     * @param hints Decode hints (not used by this handler)
     */
    DecodeHandler(HandlerProvider activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        scanner = new ZBarScanner();
    }

    @Override
    public void handleMessage(Message message) {
        // arg1 is the width and arg2 the height of the unrotated frame; other what values are
        // ignored.
        if (message.what == 2001) {
            decodeRotated((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == 2004) {
            // Quits the looper of the current thread, which is the one that created this handler,
            // so the Looper.loop call in the owning thread returns.
            Looper.myLooper().quit();
        }
    }

    private void decode(int width, int height, byte[] data) {
        // A null result means no barcode was found, and the 2003 branch below is taken.
        BarcodeResult barcodeResult = scanner.getBarcodeResult(data, width, height, null);

        if (barcodeResult != null) {
            Message message = Message.obtain(activity.getHandler(), 2002, barcodeResult.getContents());
            Bundle bundle = new Bundle();
            // The bundle always holds the "barcode_bitmap" key with a null value, so receivers
            // that read it get null rather than a missing key.
            bundle.putParcelable("barcode_bitmap", null);
            message.setData(bundle);
            Log.d(TAG, "Sending decode succeeded message..." + barcodeResult.getContents());
            message.sendToTarget();
        } else {
            Message message = Message.obtain(activity.getHandler(), 2003);
            message.sendToTarget();
        }
    }

    /**
     * Rotates the frame data 90 degrees, then decodes it.
     */
    private void decodeRotated(byte[] data, int width, int height) {
        // Maps pixel (x, y) of the width-by-height input to index x*height + (height-1-y), a
        // clockwise quarter turn. With width 4 and height 2, (0,0) goes to index 1 and (3,1) to
        // index 6. Only the first width*height bytes are written, so any bytes after them stay
        // zero.
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++){
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }

        // The scanner must be given the swapped dimensions, or the rotated rows would be read at
        // the wrong stride.
        int tmp = width; // the rotated frame has width and height swapped
        width = height;
        height = tmp;

        decode(width, height, rotatedData);
    }
}
