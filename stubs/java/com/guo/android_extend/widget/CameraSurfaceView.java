/*
 * Stand-in for com.guo.android_extend.widget.CameraSurfaceView of the android_extend camera library
 * (not served by any registry): the camera preview surface. A plain surface view here: it opens no
 * camera (never calls OnCameraListener.setupCamera) and delivers no frames (no device).
 */
package com.guo.android_extend.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView {

    /** What the owner of the preview supplies: the camera, and the work done on each frame. */
    public interface OnCameraListener {
        Camera setupCamera();

        void setupChanged(int format, int width, int height);

        boolean startPreviewImmediately();

        /** Works on one frame; the result reaches the render callbacks as the frame's params. */
        Object onPreview(byte[] data, int width, int height, int format, long timestamp);

        void onBeforeRender(CameraFrameData data);

        void onAfterRender(CameraFrameData data);
    }

    private OnCameraListener listener;
    private CameraGLSurfaceView glSurfaceView;

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    /** Names the GL view the frames would be drawn on, with mirroring and rotation in degrees. */
    public void setupGLSurafceView(CameraGLSurfaceView view, boolean autoFit, boolean mirror,
                                   int degrees) {
        glSurfaceView = view;
    }

    /** Would print frames per second on screen / in the log; no frames here. */
    public void debug_print_fps(boolean show, boolean log) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    /** Would close the camera so it is set up again; no camera is open here. */
    public void resetCamera() {
    }
}
