package cn.soldalix.groups.logic.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soldalix.architecture.scan.QrCodeScanFragment;
import cn.soldalix.groups.camera.CameraController;
import cn.soldalix.groups.decode.DecodeThread;

/**
 * The scan screen's side of decoding (on the main thread): starts the camera preview and a
 * decode thread, feeds it one preview frame at a time, and hands a decoded text to the fragment.
 * A frame without a code asks for the next one. The fragment must return this handler from
 * getHandler, since the decode thread posts its results there.
 */
public final class DecodeHandler extends Handler {

    private static final int MSG_DECODE = 2001;
    private static final int MSG_DECODE_SUCCEEDED = 2002;
    private static final int MSG_DECODE_FAILED = 2003;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final QrCodeScanFragment fragment;
    private final CameraController camera;
    private final DecodeThread decodeThread;
    private State state;

    public DecodeHandler(QrCodeScanFragment fragment, CameraController camera) {
        this.fragment = fragment;
        this.camera = camera;
        decodeThread = new DecodeThread(fragment, null, null, null);
        decodeThread.start();
        state = State.SUCCESS;
        camera.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_DECODE_SUCCEEDED: {
                if (state == State.DONE) {
                    return;
                }
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
                fragment.handleDecodeResult((String) message.obj, barcode);
                break;
            }
            case MSG_DECODE_FAILED:
                if (state == State.DONE) {
                    return;
                }
                // Nothing in this frame: decode the next one.
                state = State.PREVIEW;
                camera.requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
                break;
            default:
                break;
        }
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            camera.requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
        }
    }

    /** Stops the preview and the decode thread; results still queued are dropped. */
    public void stopDecoding() {
        state = State.DONE;
        camera.stopPreview();
        decodeThread.quit();
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }
}
