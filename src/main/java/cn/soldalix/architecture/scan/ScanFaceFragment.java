/*
 * Runs a live camera preview that tracks faces with the ArcSoft tracking engine, draws green boxes
 * around them, and when exactly one face is in view sends a cropped JPEG of it, Base64-encoded,
 * with the school ID to a face search service. The camera view calls setupCamera to open the
 * camera, then onPreview for each frame, and the rectangles onPreview returns come back in
 * onAfterRender to be drawn. The detecting and paused flags are shared by the preview callback,
 * the background search task and the response handlers, so a new search starts only when none is
 * pending and scanning is not paused. When a user is found, the first group relation opens a new
 * screen and scanning stays paused until onResume.
 */
package cn.soldalix.architecture.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import cn.soldalix.architecture.brushface.crop.FaceRegionCropper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FaceDetectManager;
import cn.soldalix.groups.logic.transport.data.FaceResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.Base64Utils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.guo.android_extend.tools.CameraHelper;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.schedulers.Schedulers;

/**
 * 微智能——刷脸识别用户
 */
@FragmentName("ScanFaceFragment")
public class ScanFaceFragment extends TitleBarFragment
        implements Camera.AutoFocusCallback, SurfaceHolder.Callback, View.OnTouchListener, CameraSurfaceView.OnCameraListener {

    /**
     * Passed to Camera.open; onViewCreated treats id 0 as the non-front camera, so the preview is
     * not mirrored.
     */
    private int cameraId = 0;
    private CameraSurfaceView cameraView;
    private CameraGLSurfaceView glSurfaceView;
    private int displayOrientation;
    /**
     * True only when cameraId is not 0; handed to setupGLSurafceView with the display orientation.
     */
    private boolean mirror;
    private AFT_FSDKEngine faceEngine;//人脸检测引擎
    /**
     * Reused output list that the engine fills for each frame; onPreview clears it after copying
     * the rectangles out.
     */
    private List<AFT_FSDKFace> faces;
    /**
     * Holds the frame of the last single-face hit and is read later on the background thread by
     * detectFace.
     */
    private FaceRegionCropper faceImage;//人脸裁剪
    private int faceCount;//人脸数目
    private Camera camera;
    private MGReceiver receiver;
    private String schoolId;//学校ID
    /**
     * Set true in onPreview just before detectFace, and set false by handleResponse, handleFailure
     * or the early-return path in detectFace.
     */
    private AtomicBoolean detecting = new AtomicBoolean(false);//检测状态
    private FaceDetectManager detectService;//人脸检测服务
    /**
     * Empty array returned when paused or when no face is found, so nothing is drawn.
     */
    private Rect[] faceRects = new Rect[0];//人脸信息
    /**
     * Set by onStop and after opening the result screen, cleared by onResume; read on the preview
     * and background threads.
     */
    private boolean paused=false;

    /**
     * Arguments start empty; SmartScanTabFragment replaces them with a bundle holding school_id.
     */
    public static ScanFaceFragment newInstance() {
        Bundle args = new Bundle();
        ScanFaceFragment fragment = new ScanFaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //人脸识别
    private void detectFace() {
        // Built once with the application context and reused for later searches.
        if (detectService == null) {
            detectService = new FaceDetectManager(getActivity().getApplicationContext());
        }
        // Shown on the calling thread before the background work; the response handlers or the
        // early return below dismiss it.
        showProgress(R.string.please_wait, true);
        // Cropping, JPEG encoding and the request run on RxJava's io scheduler, off the camera
        // preview callback.
        addDisposable(Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // This check runs on a background thread, so the fragment may have paused or the
                // request been cleared since the frame was taken. An early return here dismisses
                // the progress dialog and allows detection again.
                if (faceImage == null || !detecting.get() || paused) {
                    // Dismissing the dialog is UI work, so it is posted to the main looper instead
                    // of running on this io thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            detecting.set(false);
                        }
                    });
                    return;
                }
                // schoolId comes only from the school_id argument; Long.parseLong below cannot
                // take null.
                if (schoolId == null) {
                    FileLogger.logWarnText("ScanFaceFragment", "mSchooId == null");
                    return;
                }

                // The crop is compressed at JPEG quality 100, the highest, into memory, then
                // Base64-encoded into a string for the request body.
                Bitmap bitmap = faceImage.cropRegion(200);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String base64 = new String(Base64Utils.encodeBase64(baos.toByteArray()));

                if (!StringUtils.isEmpty(base64)) {
                    // The body is a single FaceRecord in the detects list; parseLong throws
                    // NumberFormatException if schoolId is not numeric.
                    FaceResp resp = new FaceResp();
                    FaceResp.FaceRecord record = new FaceResp.FaceRecord();
                    List<FaceResp.FaceRecord> records = new ArrayList<>(1);
                    records.add(record);
                    resp.detects = records;
                    record.face = base64;
                    record.schoolId = Long.parseLong(schoolId);

                    // The result is handled in handleResponse, or in handleFailure on error, and
                    // both clear detecting.
                    detectService.searchUserByFace(resp,
                            new WeakRefResponseListener(ScanFaceFragment.this));
                }
            }
        }));
    }

    /**
     * 自动聚焦
     */
    private void startAutoFocus() {
        // Does nothing until setupCamera has opened a camera; any exception from autoFocus is
        // printed and ignored.
        if (isCameraOpen()) {
            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the user-info request is handled here; other request IDs are ignored.
        switch (response.getRequestInfo().getRequestId()) {
            case 15363://查询用户基本信息
                dismissProgress();
                UserBaseInfoResp.UserBaseData user = ((UserBaseInfoResp) response.getData()).getUser();
                // With no user or no relations a toast is shown and detecting is cleared, so the
                // next single-face frame searches again.
                if (user == null) {
                    showLongToastRes(R.string.user_empty);
                    detecting.set(false);
                    return;
                }
                List<GroupRelationInfo> relations = user.getRelations();
                if (Utility.isEmpty((Collection) relations)) {
                    showLongToastRes(R.string.user_empty);
                    detecting.set(false);
                    return;
                }
                // Only the first relation is passed on, as a one-element list, and its group ID
                // fills both group-ID parameters.
                ArrayList<GroupRelationInfo> infos = new ArrayList<>();
                GroupRelationInfo uInfo = relations.get(0);
                infos.add(uInfo);
                Intent intent = NormalActivity.buildGroupRelationIntent(getActivity(), uInfo.getGroupId(), uInfo.getGroupName(),
                        uInfo.getGroupId(), "1005", infos, null);
                intent.putExtra("from_where", "3");
                startActivity(intent);
                // Stops onPreview from starting new searches while the result screen is open;
                // onResume clears it.
                paused=true;
                detecting.set(false);
                break;
        }
    }

    @Override
    protected void handleFailure(Response response) {
        // After the base handling, the dialog is dismissed and detecting is cleared so scanning
        // can try again.
        super.handleFailure(response);
        dismissProgress();
        detecting.set(false);
    }

    public boolean isCameraOpen() {
        return camera != null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_scan_face;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The engine is created and initialized here and released in onDestroyView; onPreview
        // needs it to be ready.
        faceEngine = new AFT_FSDKEngine();
        faces = new ArrayList<>();
        faceEngine.AFT_FSDK_InitialFaceEngine("YOUR_ARCSOFT_APP_ID",
                "YOUR_ARCSOFT_FT_SDK_KEY",
                5, 16, 1);//人脸识别初始化
        initHandler();
        // If no school_id is passed, schoolId stays null and detectFace returns before building a
        // request.
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("school_id");
        }
        // Closes this fragment when the close broadcast arrives, but only while it is still
        // attached; the receiver is unregistered in onDestroyView.
        receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int code) {
                if (isAdded()) closeSelf();
            }
        }, "cn.soldalix.yjl.ly.action.CLOSE_FRAGMENT");
    }

    @Override
    public void onAfterRender(CameraFrameData data) {
        // getParams carries the Rect array that onPreview returned for this frame; each one is
        // drawn in green with width 2.
        if (glSurfaceView != null) {
            Rect[] rects = (Rect[]) data.getParams();
            glSurfaceView.getGLES2Render().draw_rect((Rect[]) data.getParams(), Color.GREEN, 2);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        FileLogger.logDebug("ScanFaceFragment", "onAutoFocus() " + success);
    }

    @Override
    public void onBeforeRender(CameraFrameData data) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (faceEngine != null) faceEngine.AFT_FSDK_UninitialFaceEngine();
        if (receiver != null) {
            receiver.unregister();
        }
    }

    @Override
    public Object onPreview(byte[] data, int width, int height, int format, long timestamp) {
        Rect[] rects = null;
        AtomicBoolean flag = this.detecting;

        // While paused the engine is not run, and the empty array means no boxes are drawn.
        if(paused)return faceRects;//自定义暂停

        // The engine fills faces for this frame, so faceCount is the number of faces it found.
        faceEngine.AFT_FSDK_FaceFeatureDetect(data, width, height, 2050, faces);//获取人脸列表
        faceCount = faces.size();

        if (faceCount == 0) {//没人脸时返回空数组
            return faceRects;
        } else {
            // Each engine rectangle is copied into a new Rect because faces is cleared before this
            // array is drawn.
            rects = new Rect[faceCount];
            for (int i = 0; i < faceCount; i++) {
                rects[i] = new Rect(faces.get(i).getRect());
            }

            // Only one request may be in flight: detecting is set here and cleared only by the
            // response or failure handler. A new cropper is made only when exactly one face is
            // seen, and a request starts only then.
            if (!flag.get() && rects.length == 1) {
                detecting.set(true);
                if (rects.length == 1) {
                    faceImage = new FaceRegionCropper(data, width, height, rects[0]);
                }
                detectFace();
            }
            // Clearing lets the engine start the next frame with an empty list.
            faces.clear();
            return rects;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns detection back on after onStop or after the result screen set paused.
        paused=false;
    }

    @Override
    public void onStop() {
        super.onStop();
        paused=true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch focusing needs an open camera; returning false leaves the touch event unconsumed.
        if (isCameraOpen()) {
            try {
                CameraHelper.touchFocus(camera, event, v, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_v_pos_face_detect_switch);
        glSurfaceView = (CameraGLSurfaceView) findContentView(R.id.glsurfaceView);
        cameraView = (CameraSurfaceView) findContentView(R.id.surfaceView);

        glSurfaceView.setOnTouchListener(this);
        cameraView.setOnCameraListener(this);

        // With cameraId 0, backFrontExchanged is true and frontCamera is false, so mirror is
        // false.
        boolean backFrontExchanged = cameraId == 0;

        boolean frontCamera = !backFrontExchanged;

        // Stored so that setupCamera can apply the same rotation to the camera.
        displayOrientation = Utility.getCameraDisplayOrientation(getActivity(), cameraId, false);
        mirror = frontCamera;
        cameraView.setupGLSurafceView(glSurfaceView, true, mirror, displayOrientation);
        cameraView.debug_print_fps(true, false);//在屏幕上打印fps

        SurfaceHolder holder = cameraView.getHolder();
        // surfaceCreated then sets the GL view's aspect ratio and starts autofocus.
        if (holder != null) holder.addCallback(this);
    }

    @Override
    public Camera setupCamera() {
        try {
            // If open or any parameter call throws, the catch below releases the camera and null
            // is returned.
            camera = Camera.open(cameraId);

            if (isCameraOpen()) {
                Camera.Parameters mParam = camera.getParameters();

                mParam.setPreviewFormat(17);

                List<Camera.Size> sizes = mParam.getSupportedPreviewSizes();

                //按面积从大到小排序，取最大的预览尺寸
                Collections.sort(sizes, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size lhs, Camera.Size rhs) {
                        return (rhs.width * rhs.height) - (lhs.width * lhs.height);
                    }
                });

                // With no supported sizes listed, the camera keeps its default preview size.
                if (!sizes.isEmpty()) {
                    Camera.Size biggestSize = sizes.get(0);
                    mParam.setPreviewSize(biggestSize.width, biggestSize.height);
                }

                camera.setParameters(mParam);


                camera.setDisplayOrientation(displayOrientation);
            }

        } catch (Exception e) {
            if (isCameraOpen()) {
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

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Sizes the GL overlay to the camera surface frame so the drawn boxes line up with the
        // preview.
        glSurfaceView.setAspectRatio(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
        startAutoFocus();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
