/*
 * A camera preview view for face capture. After startDetection binds the child views, sets up GL
 * rendering and initializes the tracking engine, onPreview detects faces in each frame. It stores
 * their count, keeps a cropper only when exactly one face is found, and returns the rects that
 * onAfterRender draws in green. Take-photo freezes the preview only when there is exactly one
 * face; confirm crops that face, rotates it by displayRotation and passes it to the
 * FaceCaptureCallback. startDetection must run before any clicks or touches arrive.
 */
package cn.soldalix.groups.ui.view.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.brushface.crop.FaceRegionCropper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.ToastUtils;

import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.guo.android_extend.tools.CameraHelper;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 刷脸-相机预览
 */
public class DetectFaceCameraPreviewView extends RelativeLayout implements Camera.AutoFocusCallback,
        View.OnClickListener, View.OnTouchListener,
        CameraSurfaceView.OnCameraListener {

    private static final String TAG = "DetectFaceCameraPreview";

    private final int defaultCameraId = 1;//默认相机Id 1-前置 ； 0-后置
    private int cameraId = defaultCameraId;
    /**
     * Set by setupCamera, and null when opening or configuring fails; isCameraOpened and the
     * touch-focus path test it.
     */
    private Camera camera;//android.hardware.Camera

    private CameraSurfaceView surfaceView;
    private CameraGLSurfaceView glSurfaceView;

    private Button recaptureButton;//重新拍照
    private Button confirmButton;

    private ImageButton switchCameraButton;//切换相机按钮
    private ImageButton takePhotoButton;//拍照按钮

    private AFT_FSDKEngine faceEngine = new AFT_FSDKEngine();

    /**
     * Face count of the latest preview frame; the take-photo click requires exactly 1.
     */
    private int faceCount;
    /**
     * Reused output list for detection, cleared at the end of each onPreview so faces never carry
     * over between frames.
     */
    private List<AFT_FSDKFace> detectedFaces = new ArrayList<>();
    /**
     * Degrees from Utility for the current camera, used for the camera's display orientation, the
     * GL view setup and rotating the confirmed bitmap.
     */
    private int displayRotation;
    private boolean mirrored;
    /**
     * Non-null only after a frame with exactly one face; it holds that frame's data and face rect
     * for the confirm click.
     */
    private FaceRegionCropper faceCrop;
    private FaceCaptureCallback faceCallback;

    public DetectFaceCameraPreviewView(Context context) {
        super(context);
        inflateLayout();
    }

    public DetectFaceCameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public DetectFaceCameraPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    /**
     * Inflates into this view, so the layout's children become children here and bindViews can
     * find them by id.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_detect_face_camera_preview, this);
    }

    private void bindViews() {
        glSurfaceView = (CameraGLSurfaceView) findViewById(R.id.glsurfaceView);
        surfaceView = (CameraSurfaceView) findViewById(R.id.surfaceView);

        switchCameraButton = (ImageButton) findViewById(R.id.switchCameraButton);
        takePhotoButton = (ImageButton) findViewById(R.id.takePhotoButton);
        recaptureButton = (Button) findViewById(R.id.recaptureButton);
        confirmButton = (Button) findViewById(R.id.confirmButton);
    }

    /**
     * Routes the camera callbacks and button clicks back to this view, and sends touches on the GL
     * view to touch focus.
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        recaptureButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);

        glSurfaceView.setOnTouchListener(this);
        surfaceView.setOnCameraListener(this);

        switchCameraButton.setOnClickListener(this);
    }

    private void logPreviewSizes(Camera.Parameters params, List<Camera.Size> previewSizes) {
        for (Camera.Size size : previewSizes) {
            Log.d(TAG, "SIZE:" + size.width + "x" + size.height);
        }

        for (Integer format : params.getSupportedPreviewFormats()) {
            Log.d(TAG, "FORMAT:" + format);
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    private void updateRotation() {
        displayRotation = Utility.getCameraDisplayOrientation((Activity) getContext(), cameraId, false);
        mirrored = cameraId != 0;
    }

    private void switchCamera() {
        // The id flips before resetCamera so that a reopened camera uses the new id.
        cameraId = cameraId == 0 ? 1 : 0;
        surfaceView.resetCamera();//注意顺序

        updateRotation();

        final ViewGroup.LayoutParams layoutParams = glSurfaceView.getLayoutParams();
        //将glSurfaceView从父布局移除，并重新添加布局
        final ViewGroup parent = (ViewGroup) surfaceView.getParent();
        parent.removeView(glSurfaceView);

        // Re-adding is posted to a later pass of the UI thread. The GL view goes back at child
        // index 1 with its old layout params and is rebound with the new mirror flag and rotation.
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.addView(glSurfaceView, 1, layoutParams);
                surfaceView.setupGLSurafceView(glSurfaceView, true, mirrored, displayRotation);
            }
        });
    }

    /**
     * 人脸检测前准备工作
     */
    public void startDetection() {
        bindViews();//初始化控件和listener
        bindListeners();

        updateRotation();
        surfaceView.setupGLSurafceView(glSurfaceView, true, mirrored, displayRotation);
        surfaceView.debug_print_fps(true, false);

        //初始化人脸检测引擎
        faceEngine.AFT_FSDK_InitialFaceEngine(
                "YOUR_ARCSOFT_APP_ID",
                "YOUR_ARCSOFT_SDK_KEY",
                5, 16, 2);
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public void updateButtons() {
        ViewUtil.hide(recaptureButton);
        ViewUtil.hide(confirmButton);
        ViewUtil.show(takePhotoButton);
    }

    @Override
    public void onAfterRender(CameraFrameData cameraFrameData) {
        // Null until startDetection binds views; the frame's params are cast to the Rect[] that
        // onPreview returns.
        if (glSurfaceView != null) {
            glSurfaceView.getGLES2Render().draw_rect((Rect[]) cameraFrameData.getParams(), Color.GREEN, 2);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    @Override
    public void onBeforeRender(CameraFrameData cameraFrameData) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switchCameraButton:
                switchCamera();
                updateButtons();
                break;

            case R.id.takePhotoButton:
                // Exactly one face stops the preview and swaps take-photo for recapture and
                // confirm. Otherwise a toast says no face (0) or more than one (e.g. 2), and the
                // preview keeps running.
                if (faceCount == 1) {
                    surfaceView.stopPreview();
                    ViewUtil.show(recaptureButton);
                    ViewUtil.show(confirmButton);
                    ViewUtil.hide(takePhotoButton);
                } else {
                    if (faceCount == 0) {
                        ToastUtils.showShortRes(getContext(), R.string.detect_face_err_no_face);
                    } else {
                        ToastUtils.showShortRes(getContext(), R.string.detect_face_err_more_than_1_face);
                    }
                }
                break;

            // While the preview is stopped no frames arrive, so faceCrop stays the one from the
            // frozen frame; restarting resumes updates and resets the buttons.
            case R.id.recaptureButton:
                surfaceView.startPreview();
                updateButtons();
                break;

            case R.id.confirmButton:
                // Confirm does nothing unless a callback is set and the latest frame held exactly
                // one face.
                if (faceCallback != null && faceCrop != null) {
                    Bitmap bmp = faceCrop.cropRegion(200);

                    Matrix matrix = new Matrix();
                    // Rotates the crop by displayRotation; at 90 degrees, a crop 300 wide and 200
                    // tall comes out 200 wide and 300 tall.
                    matrix.postRotate(displayRotation);
                    Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

                    faceCallback.onFaceCaptured(rotated);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the engine when the view leaves the window; only startDetection initializes it
        // again.
        faceEngine.AFT_FSDK_UninitialFaceEngine();
    }

    @Override
    public Object onPreview(byte[] data, int width, int height, int format, long timestamp) {
        // Runs on each preview frame and fills detectedFaces; the rects go back to the surface
        // view. With two faces, faceCount is 2, two rects are returned and faceCrop is set to
        // null.
        faceEngine.AFT_FSDK_FaceFeatureDetect(data, width, height, 2050, detectedFaces);

        faceCount = detectedFaces.size();

        Rect[] rects = new Rect[faceCount];
        for (int i = 0; i < faceCount; i++) {
            // Each rect is copied, so the returned array shares no Rect objects with the detected
            // face records.
            rects[i] = new Rect(detectedFaces.get(i).getRect());
        }

        // Only a single face gets a cropper over this frame's NV21 data; zero or several faces
        // clear it, so confirm is skipped.
        if (rects.length == 1) {
            faceCrop = new FaceRegionCropper(data, width, height, rects[0]);
        } else {
            faceCrop = null;
        }

        detectedFaces.clear();
        return rects;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches before a camera is open are ignored; focus errors are printed, and returning
        // false leaves the event unconsumed.
        if (isCameraOpened()) {
            try {
                CameraHelper.touchFocus(camera, event, v, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setOnDetectFaceCallBack(FaceCaptureCallback mCallBack) {
        faceCallback = mCallBack;
    }

    @Override
    public Camera setupCamera() {
        try {
            camera = Camera.open(cameraId);
            if (!isCameraOpened()) return null;

            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);

            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            logPreviewSizes(parameters, previewSizes);

            // 按像素面积从大到小排序
            Collections.sort(previewSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size s1, Camera.Size s2) {
                    // Sorts by descending area: 1920x1080 (2073600 pixels) comes before 1280x720
                    // (921600).
                    return s2.width * s2.height - s1.width * s1.height;
                }
            });

            if (!previewSizes.isEmpty()) {
                Camera.Size previewSize = previewSizes.get(0);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }

            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayRotation);
        } catch (Exception e) {
            FileLogger.logError(TAG, "setParameters error", e);
            if (isCameraOpened()) {
                // The camera is released and cleared, so the caller receives null when setup fails.
                camera.release();
                camera = null;
            }
        }
        return camera;
    }

    @Override
    public void setupChanged(int format, int width, int height) {
    }

    @Override
    public boolean startPreviewImmediately() {
        return true;
    }

    /**
     * 人脸图片捕获回调接口
     */
    public interface FaceCaptureCallback {
        /**
         * Receives the rotated face crop; it is called on the confirm click.
         */
        void onFaceCaptured(Bitmap bitmap);
    }
}
