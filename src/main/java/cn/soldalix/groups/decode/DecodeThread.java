/*
 * Runs a dedicated looper thread that hosts a DecodeHandler and hands that handler to camera code
 * through CameraController.PreviewThread. The constructor builds a hint table with the barcode
 * formats, falling back to 1D, QR and Data Matrix when none are given, plus an optional character
 * set and result-point callback. run() prepares the looper, creates the handler and then releases
 * a one-shot latch, so getHandler() blocks until the handler exists. quit() posts message 2004 and
 * waits for the thread to end. The latch opens once and the thread can run once, so each instance
 * serves one start-to-quit cycle.
 */
package cn.soldalix.groups.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import cn.soldalix.groups.camera.CameraController;
import cn.soldalix.groups.camera.HandlerProvider;

/**
 * 这个类只能初始化一次并且使用一次.
 */
public final class DecodeThread extends Thread implements CameraController.PreviewThread {
    private final HandlerProvider activity;
    private final Hashtable<DecodeHintType, Object> hints;
    /**
     * Written on the decode thread in run() and read by other threads only after the latch opens.
     */
    private Handler handler;
    /**
     * Count of one, released in run() right after the handler is created.
     */
    private final CountDownLatch handlerLatch;

    public DecodeThread(HandlerProvider activity,
                        Vector<BarcodeFormat> decodeFormats,
                        String characterSet,
                        ResultPointCallback resultPointCallback
    ) {
        this.activity = activity;
        handlerLatch = new CountDownLatch(1);

        // Sized for the three hints that can be put below.
        hints = new Hashtable<DecodeHintType, Object>(3);

        // A null or empty format list is replaced by the combined default set, so the formats hint
        // is always present.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        if (resultPointCallback != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
    }

    @Override
    public Handler getHandler() {
        try {
            // If the thread is never started, this waits forever. If the wait is interrupted, the
            // interruption is swallowed and handler may still be null.
            handlerLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void quit() {
        // getHandler() blocks until run() has created the handler, so calling quit() before
        // start() does not return.
        Message quit = Message.obtain(getHandler(), 2004);
        quit.sendToTarget();
        try {
            // Returns once the handler has processed 2004 and Looper.loop() has exited.
            join();
        } catch (InterruptedException e) {
            // continue
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // Must follow Looper.prepare() so the handler binds to this thread's looper, and must
        // precede countDown() so waiting callers never see null.
        handler = new DecodeHandler(activity, hints);
        handlerLatch.countDown();
        Looper.loop();
    }

}
