/*
 * Drives android.hardware.Camera for scanning. setPreviewDisplay opens and configures the camera
 * once and listens to the surface, startPreview and stopPreview toggle the preview, and
 * requestPreviewFrame arms a one-shot callback that posts a single frame. The view size from
 * initCamera feeds both the preview size that configure picks and the cached scan box, so
 * initCamera must come before the camera opens. A destroyed surface runs closeDriver, after which
 * setPreviewDisplay and startPreview are needed again.
 */
package cn.soldalix.groups.camera.impl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import cn.soldalix.groups.camera.CameraController;

import java.io.IOException;
import java.util.List;

/**
 * The scan screen's camera on android.hardware.Camera: the back camera shown in portrait, a
 * square scan box in the middle of the preview view, and single preview frames handed to the
 * decoder on request. The camera is opened when a preview surface is attached and released when
 * that surface goes away.
 */
public class DefaultCameraController implements CameraController, SurfaceHolder.Callback {

    /**
     * Smallest side of the scan box in pixels, unless the view's shorter side is smaller still.
     */
    private static final int MIN_FRAME_SIZE = 240;

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Keeps the preview from being started or stopped twice, and gates requestPreviewFrame.
     */
    private boolean previewing;
    private int viewWidth;
    private int viewHeight;
    private Rect framingRect;
    /**
     * Size of the camera's landscape frames, sent with each frame as arg1 and arg2; null while the
     * camera is closed.
     */
    private Point previewSize;

    public DefaultCameraController() {
    }

    /** Remembers the preview view's size, from which the scan box is placed. */
    @Override
    public void initCamera(Context context, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // The next getFramingRect recomputes the box; a camera that is already open keeps the
        // preview size it was configured with.
        this.framingRect = null;
    }

    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IOException {
        Camera theCamera = camera;
        // Only the first call opens and configures the camera; later calls reuse it with the new
        // surface.
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("no camera");
            }
            camera = theCamera;
            configure(theCamera);
        }
        theCamera.setPreviewDisplay(surfaceHolder);
        // Only one holder is listened to at a time, so only the current surface's destruction
        // releases the camera.
        if (holder != surfaceHolder) {
            if (holder != null) {
                holder.removeCallback(this);
            }
            holder = surfaceHolder;
            if (holder != null) {
                holder.addCallback(this);
            }
        }
    }

    /** Portrait display, and the supported preview size closest to the (turned) view size. */
    private void configure(Camera theCamera) {
        theCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = theCamera.getParameters();
        if (parameters == null) {
            return;
        }
        // The camera's frames are landscape: the view's height is their width.
        int wantWidth = viewHeight > 0 ? viewHeight : 1280;
        // Without a view size the target is 1280x720. Example: a 1080x1920 view wants 1920x1080; a
        // supported 1920x1080 scores 0 and 1280x720 scores 640+360=1000, so 1920x1080 wins; on a
        // tie the earlier listed size stays, since only a strictly smaller difference replaces it.
        int wantHeight = viewWidth > 0 ? viewWidth : 720;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                long diff = Math.abs(size.width - wantWidth) + Math.abs(size.height - wantHeight);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            previewSize = new Point(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // Some devices refuse a parameter; the camera keeps its defaults then.
            previewSize = null;
        }
        // Reading back the size the camera actually uses keeps previewSize right when
        // setParameters failed or no size was chosen.
        if (previewSize == null) {
            Camera.Parameters current = theCamera.getParameters();
            Camera.Size size = current == null ? null : current.getPreviewSize();
            if (size != null) {
                previewSize = new Point(size.width, size.height);
            }
        }
    }

    @Override
    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    @Override
    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing an armed callback first keeps a frame requested before the stop from
            // arriving after it.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as (what, width, height, data). */
    @Override
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // Without a running preview nothing is armed, so a caller waiting for a frame gets none
        // and must ask again.
        if (camera == null || !previewing || handler == null) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera theCamera) {
                // Read once, since closeDriver may null the field while this callback runs.
                Point size = previewSize;
                if (size == null || data == null) {
                    return;
                }
                // The bytes keep the camera's landscape orientation; setDisplayOrientation turns
                // only the on-screen preview.
                handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
            }
        });
    }

    /** The square scan box, centred in the preview view (5/8 of its shorter side). */
    @Override
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (viewWidth <= 0 || viewHeight <= 0) {
                return null;
            }
            // Example: a 1080x1920 view gives side 675 and the box (202,622)-(877,1297); a
            // 300-wide view gives 187, which is raised to 240; a 200-wide view gets a 200 box, its
            // whole shorter side.
            int side = Math.min(viewWidth, viewHeight) * 5 / 8;
            if (side < MIN_FRAME_SIZE) {
                side = Math.min(MIN_FRAME_SIZE, Math.min(viewWidth, viewHeight));
            }
            int left = (viewWidth - side) / 2;
            int top = (viewHeight - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** Stops the preview and releases the camera. */
    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            previewSize = null;
        }
        if (holder != null) {
            holder.removeCallback(this);
            holder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // surfaceCreated and surfaceChanged do nothing, so after this the owner must attach a
        // surface and start the preview again.
        closeDriver();
    }
}
