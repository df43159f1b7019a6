/*
 * A text button that records voice audio while it is held. The SwipeTouchListener built by start
 * reports press, tap, swipe-up and release. onPress checks storage, an optional viewCallback and
 * the microphone permission, then starts AudioRecorder on a new .amr file limited to maxSeconds.
 * The recorder's callbacks drive a centered volume popup and a countdown toast near the limit, and
 * they forward results to recordCallback and simpleRecordCallback. setFragment must be called
 * before permission can be requested, since the request goes through that fragment.
 */
package cn.soldalix.groups.ui.view;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

public class LongPressRecordButton extends TextView implements SwipeTouchListener.SwipeListener, AudioRecorder.RecordCallbacks {

    private SwipeTouchListener touchHelper;
    private PopupWindow popupWindow;
    private VolumeIndicator volumeWindowController;
    private View volumeView;
    private AudioRecorder recorder;
    private AudioRecorder.RecordCallbacks recordCallback;
    private AudioRecorder.RecordFinishListener simpleRecordCallback;
    private Toast countdownToast;
    private Vibrator vibrator;
    private SwipeTouchListener.SwipeListener viewCallback;
    private BaseResponseFragment fragment;
    /**
     * Limit passed to AudioRecorder and used by the countdown; 0 or less turns the countdown off.
     */
    private int maxSeconds = 60;

    public LongPressRecordButton(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public LongPressRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Restores the idle background and text, closes the volume popup and cancels any countdown
     * toast.
     */
    private void resetButton() {
        setBackgroundResource(R.drawable.btn_im_footer_panel_record_normal);
        setText(R.string.im_footer_panel_start_record);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (countdownToast != null) {
            countdownToast.cancel();
        }
    }

    /**
     * When permission is missing, hides the keyboard and restores the idle look before asking, so
     * the button does not stay pressed while the request is shown.
     */
    private boolean checkRecordPermission() {
        if (PermissionHelper.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        // 隐藏键盘
        KeyboardUtils.hideSoftInput((ViewGroup) getParent());
        resetButton();
        PermissionHelper.getInstance().requestPermissionsFromFragment(fragment, Manifest.permission.RECORD_AUDIO);
        return false;
    }

    /**
     * 初始化触摸事件处理器
     */
    public void initTouchHelper() {
        // Passes this button for both arguments; start calls this only while no helper exists.
        touchHelper = new SwipeTouchListener(getContext(), this, this);
    }

    @Override
    public synchronized boolean onPress(SwipeTouchListener swipeTouchHelper) {
        if (!Utility.checkSdcardAvailable(getContext())) {
            return true;
        }
        if (viewCallback != null && viewCallback.onPress(swipeTouchHelper)) {
            return true;
        }
        if (!checkRecordPermission()) {
            return true;
        }
        setBackgroundResource(R.drawable.btn_im_footer_panel_record_pressed);
        setText(R.string.im_footer_panel_end_record);

        // The recorder is built before the popup so that its amplitude listener can be attached
        // when the popup is first made; later presses reuse both.
        if (recorder == null) {
            recorder = new AudioRecorder(getContext(), this);
        }

        if (popupWindow == null) {
            volumeView = LayoutInflater.from(getContext()).inflate(R.layout.volume_win, null);
            volumeWindowController = VolumeIndicator.create(volumeView);
            popupWindow = new PopupWindow(volumeView);
            recorder.setAmplitudeListener(volumeWindowController);
            Resources r = getResources();
            popupWindow.setWidth(r.getDimensionPixelSize(R.dimen.volumn_win_width));
            popupWindow.setHeight(r.getDimensionPixelSize(R.dimen.volumn_win_height));
            popupWindow.setAnimationStyle(0);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
        }
        // Cancels a dismissal still pending from a too-short recording, which would otherwise
        // close this new recording's popup.
        removeCallbacks(dismissPopupRunnable);
        // Each press writes a new file named user_ followed by the current time in milliseconds.
        File audioPath = new File(MGApp.getAudioDir(), String.format("user_%d.amr", System.currentTimeMillis()));
        recorder.start(audioPath.getPath(), maxSeconds, true);
        return true;
    }

    /** Readies the button for a press (its touch handler), once. */
    public void start() {
        if (touchHelper == null) {
            initTouchHelper();
        }
    }

    /**
     * Callable without any prior press; when there is no recorder, only the button is reset.
     */
    public void stopRecording() {
        if (recorder!=null)
            recorder.stop();
        resetButton();
    }

    @Override
    public void onTap(SwipeTouchListener swipeTouchHelper, long duration) {
        // The button is reset here only when there is no recorder or finish(false) returns false.
        if (recorder == null || !recorder.finish(false)) {
            resetButton();
        }
        if (viewCallback != null) {
            viewCallback.onTap(swipeTouchHelper, duration);
        }
    }

    @Override
    public void onSwipeUpStart(SwipeTouchListener swipeTouchHelper) {
        // Swipe handling is skipped until a press has built the popup; only then is viewCallback
        // told.
        if (volumeWindowController != null) {
            volumeWindowController.showCancelTip();
            setText(R.string.volumn_win_release_to_cancel);
            if (viewCallback != null) {
                viewCallback.onSwipeUpStart(swipeTouchHelper);
            }
        }
    }

    @Override
    public void onSwipeUpCancel(SwipeTouchListener swipeTouchHelper) {
        if (volumeWindowController != null) {
            volumeWindowController.showTip(null);
            setText(R.string.im_footer_panel_end_record);
            if (viewCallback != null) {
                viewCallback.onSwipeUpCancel(swipeTouchHelper);
            }
        }
    }

    @Override
    public void onRelease(SwipeTouchListener swipeTouchHelper) {
        stopRecording();
        if (viewCallback != null) {
            viewCallback.onRelease(swipeTouchHelper);
        }
    }

    @Override
    public void onRecordStart(AudioRecorder audioRecorder) {
        if (volumeWindowController != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(volumeView, Gravity.CENTER, 0, 0);
            }
            volumeWindowController.showRecording(null);
        }
    }

    @Override
    public void onRecordTick(AudioRecorder audioRecorder, int duration) {
        // duration counts in the same unit as maxSeconds. With maxSeconds 60, a tick at 50
        // vibrates for 100 ms and shows 10, a tick at 55 shows 5, and at 60 nothing is shown; only
        // a rest of exactly 10 vibrates.
        if (maxSeconds > 0 && maxSeconds > duration) {
            int rest = maxSeconds - duration;
            if(rest <= 10) {
                // 震动提示
                if (rest == 10) {
                    if (vibrator == null) {
                        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    vibrator.vibrate(100);
                }
                if (countdownToast == null) {
                    // Created once with empty text and then reused, so each tick replaces the
                    // shown count instead of stacking toasts.
                    countdownToast = UIAction.makeToastText(getContext(), "", Toast.LENGTH_SHORT);
                }
                countdownToast.setText(getContext().getString(R.string.record_countdown, maxSeconds - duration));
                countdownToast.show();
            }
        }
        if (recordCallback != null) {
            recordCallback.onRecordTick(audioRecorder, duration);
        }
    }

    @Override
    public void onRecordPrepared(AudioRecorder audioRecorder, String filePath) {
        resetButton();
        if (recordCallback != null) {
            recordCallback.onRecordPrepared(audioRecorder, filePath);
        }
    }

    @Override
    public void onRecordFinished(AudioRecorder audioRecorder, String filePath, long duration, boolean canceled) {
        // 隐藏键盘
        KeyboardUtils.hideSoftInput((ViewGroup) getParent());
        // Recordings under 1000 are dropped, and neither callback is told. The popup stays open
        // with the too-short alert for 800 ms. volumeWindowController exists here because onPress
        // builds it before starting the recorder.
        if (duration < 1000) {
            setBackgroundResource(R.drawable.btn_im_footer_panel_record_normal);
            setText(R.string.im_footer_panel_start_record);
            volumeWindowController.showAlert(getContext().getString(R.string.record_too_short));
            postDelayed(dismissPopupRunnable, 800);
            return;
        }
        resetButton();
        if (recordCallback != null) {
            recordCallback.onRecordFinished(audioRecorder, filePath, duration, canceled);
        }
        if (simpleRecordCallback != null) {
            simpleRecordCallback.onRecordFinished(audioRecorder, filePath, duration, canceled);
        }
    }

    @Override
    public void onRecordError(AudioRecorder audioRecorder, String filePath, boolean isPrepareError) {
        resetButton();
        Toast.makeText(getContext(), R.string.record_error, Toast.LENGTH_LONG).show();
        if (recordCallback != null) {
            recordCallback.onRecordError(audioRecorder, filePath, isPrepareError);
        }
    }

    public void setFragment(BaseResponseFragment fragment) {
        this.fragment = fragment;
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public void setRecordCallback(AudioRecorder.RecordCallbacks recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setSimpleRecordCallback(AudioRecorder.RecordFinishListener simpleRecordCallback) {
        this.simpleRecordCallback = simpleRecordCallback;
    }

    public void setViewCallback(SwipeTouchListener.SwipeListener viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Posted after a too-short recording and removed by the next press.
     */
    private Runnable dismissPopupRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };
}
