/*
 * Defines the calls the scan screen makes on the camera, in this order: initCamera with the view
 * size, setPreviewDisplay and startPreview, then requestPreviewFrame once for each frame wanted,
 * and stopPreview or closeDriver to end. getFramingRect gives the same box to the drawing and to
 * the cropping, so both agree on the scan area.
 */
package cn.soldalix.groups.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scan screen's camera: shows the preview on a surface, hands single preview frames to the
 * decoder and tells where the scan box lies (ViewfinderView draws it, the decoder crops to it).
 */
public interface CameraController {

    /** A thread that decodes the preview frames posted to its handler. */
    interface PreviewThread {
        Handler getHandler();

        void quit();
    }

    /** Remembers the size of the preview view (width x height), from which the scan box is placed. */
    void initCamera(Context context, int width, int height);

    /** Opens the camera if needed and shows its preview on the surface. */
    void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IOException;

    void startPreview();

    void stopPreview();

    /** Sends the next preview frame to handler as message what (arg1/arg2: width/height, obj: the bytes). */
    void requestPreviewFrame(Handler handler, int what);

    /** The scan box in view coordinates; null until the size is known. */
    Rect getFramingRect();

    /** Stops the preview and releases the camera. */
    void closeDriver();
}
