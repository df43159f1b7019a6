/*
 * A press-and-hold voice recording button. A SwipeTouchListener reports presses, taps, releases
 * and upward swipes back to this view. A press starts an AudioRecorder writing an .amr file, and
 * the recorder's callbacks drive a popup volume panel, a vibration and toast countdown near the
 * time limit, and the final hand-off to listeners. Each touch callback is passed on to
 * viewCallback when it is set. Call initPressDetector before use, and call setFragment before a
 * press that may need the microphone permission; the recorder and popup are created on the first
 * allowed press and then reused.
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
import android.widget.ImageButton;
import android.widget.PopupWindow;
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

/**
 * 长按录音按钮
 */
public class LongPressRecordImageButton extends ImageButton implements SwipeTouchListener.SwipeListener, AudioRecorder.RecordCallbacks {

    /**
     * Only used as the host of the microphone permission request in checkRecordPermission, so it
     * must be set through setFragment before a press can ask for that permission.
     */
    private BaseResponseFragment fragment;
    /**
     * Created together with popupView on the first allowed press; popupView also serves as the
     * view passed to showAtLocation.
     */
    private PopupWindow popupWindow;
    /**
     * Built from popupView and also registered as the recorder's amplitude listener, so one object
     * shows levels, tips and alerts.
     */
    private VolumeIndicator volumeIndicator;
    private View popupView;
    /**
     * Stays null until the first allowed press and is reused afterwards; onTap and stopRecording
     * check for null before using it.
     */
    private AudioRecorder recorder;
    /**
     * Passed to recorder.start as the limit and used as the countdown base; with 0 or less the
     * countdown is skipped entirely.
     */
    private int maxSeconds = 60;
    private Vibrator vibrator;
    /**
     * One toast is reused for every countdown second so each new text replaces the last one;
     * resetState cancels it.
     */
    private Toast toast;
    /**
     * recordCallback gets prepared, tick, error and long-enough finished events,
     * simpleRecordCallback only the long-enough finished ones, and viewCallback every touch event,
     * with the chance to claim a press.
     */
    private AudioRecorder.RecordCallbacks recordCallback;
    private SwipeTouchListener.SwipeListener viewCallback;
    private SwipeTouchListener pressDetector;
    private AudioRecorder.RecordFinishListener simpleRecordCallback;
    /** Folder the recordings are written to; the audio cache unless setAudioParentPath was called. */
    private File audioParentDir;

    public LongPressRecordImageButton(Context context) {
        super(context);
    }

    public LongPressRecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressRecordImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the button to idle. Each step tolerates a popup or toast that does not exist yet, so
     * it can run before any recording.
     */
    private void resetState() {
        setImageResource(R.drawable.btn_publish_message_record_normal);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Returns true when RECORD_AUDIO is granted; otherwise hides the keyboard in the parent,
     * resets the view, asks for the permission through fragment and returns false, and the press
     * then ends without recording.
     */
    private boolean checkRecordPermission() {
        boolean b = true;
        if (!PermissionHelper.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
            b = false;
            ViewGroup vg = (ViewGroup) getParent();
            KeyboardUtils.hideSoftInput(vg);
            resetState();
            PermissionHelper.getInstance().requestPermissionsFromFragment(fragment, Manifest.permission.RECORD_AUDIO);
        }
        return b;
    }

    /**
     * 初始化。
     */
    public void initPressDetector() {
        // This button is passed for both detector arguments; since it implements SwipeListener, it
        // is where the detector's press, tap, release and swipe callbacks arrive.
        pressDetector = new SwipeTouchListener(getContext(), this, this);
    }

    @Override
    public void onTap(SwipeTouchListener detector, long downDuration) {
        // With no recorder yet, or when finish(false) returns false, the idle state is restored
        // here.
        if (recorder == null || !recorder.finish(false)) {
            resetState();
        }
        if (viewCallback != null) {
            viewCallback.onTap(detector, downDuration);
        }
    }

    @Override
    public void onRecordStart(AudioRecorder recorder) {
        // pop up panel.
        if (!popupWindow.isShowing()) {
            // The popup already exists here, because onPress creates it before calling
            // recorder.start.
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
        if (volumeIndicator != null) {
            volumeIndicator.showRecording(null);
        }
    }

    @Override
    public void onRecordTick(AudioRecorder recorder, int seconds) {
        // count down the last ten seconds.
        if (maxSeconds > 0 && maxSeconds > seconds) {
            int remaining = maxSeconds - seconds;
            if (remaining <= 10) {
                if (remaining == 10) {
                    if (vibrator == null) {
                        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    vibrator.vibrate(100L);
                }
                if (toast == null) {
                    toast = UIAction.makeToastText(this.getContext(), "", Toast.LENGTH_SHORT);
                }
                toast.setText(this.getContext().getString(R.string.record_countdown, maxSeconds - seconds));
                toast.show();
            }
        }
        if (recordCallback != null) {
            recordCallback.onRecordTick(recorder, seconds);
        }
    }

    @Override
    public void onRecordPrepared(AudioRecorder recorder, String filePath) {
        resetState();
        if (recordCallback != null) {
            recordCallback.onRecordPrepared(recorder, filePath);
        }
    }

    @Override
    public void onRecordFinished(AudioRecorder recorder, String filePath, long duration, boolean negative) {
        ViewGroup vg = (ViewGroup) getParent();
        KeyboardUtils.hideSoftInput(vg);
        // A too-short recording keeps the popup open to show the alert, then closes it 800 ms
        // later; no listener hears about it.
        if (duration < 1000L) {
            setImageResource(R.drawable.btn_publish_message_record_normal);
            volumeIndicator.showAlert(getContext().getString(R.string.record_too_short));
            postDelayed(dismissRunnable, 800L);
        } else {
            resetState();
            if (recordCallback != null) {
                recordCallback.onRecordFinished(recorder, filePath, duration, negative);
            }
            if (simpleRecordCallback != null) {
                simpleRecordCallback.onRecordFinished(recorder, filePath, duration, negative);
            }
        }
    }

    @Override
    public void onRecordError(AudioRecorder recorder, String message, boolean fatal) {
        // A long toast is shown for every error, fatal or not, before the error is forwarded.
        resetState();
        Toast.makeText(getContext(), R.string.record_error, Toast.LENGTH_LONG).show();
        if (recordCallback != null) {
            recordCallback.onRecordError(recorder, message, fatal);
        }
    }

    /**
     * Always returns true, whether or not recording started. viewCallback gets the press first and
     * can consume it; recording also needs the SD card check and the permission.
     */
    @Override
    public synchronized boolean onPress(SwipeTouchListener detector) {
        // 检测SD卡
        if (Utility.checkSdcardAvailable(getContext())) {
            boolean consumed = viewCallback == null ? false : viewCallback.onPress(detector);
            if (!consumed && checkRecordPermission()) {
                // initilize pressed state
                setImageResource(R.drawable.btn_publish_message_record_pressed);

                // create recorder if not.
                if (recorder == null) {
                    recorder = new AudioRecorder(getContext(), this);
                }

                // create volume panel if not.
                if (popupWindow == null) {
                    popupView = LayoutInflater.from(getContext()).inflate(R.layout.volume_win, null);
                    volumeIndicator = VolumeIndicator.create(popupView);
                    popupWindow = new PopupWindow(popupView);

                    // The amplitude listener is attached only when the popup is built; the
                    // recorder exists by then and is never replaced.
                    recorder.setAmplitudeListener(volumeIndicator);

                    Resources res = getResources();
                    popupWindow.setWidth(res.getDimensionPixelSize(R.dimen.volumn_win_width));
                    popupWindow.setHeight(res.getDimensionPixelSize(R.dimen.volumn_win_height));
                    popupWindow.setAnimationStyle(0);
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                }

                // start recording
                removeCallbacks(dismissRunnable);
                // The file is named user_ followed by the current time in milliseconds, inside
                // audioParentDir or, when that is null, MGApp.getAudioDir().
                File file = new File(audioParentDir != null ? audioParentDir : MGApp.getAudioDir(), String.format("user_%d.amr", System.currentTimeMillis()));
                recorder.start(file.getPath(), maxSeconds, true);
            }
        }
        return true;
    }

    /**
     * Public so that owners can end a recording outside a touch release; it resets the view even
     * when no recorder exists.
     */
    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
        resetState();
    }

    @Override
    public void onRelease(SwipeTouchListener detector) {
        // The recording is stopped before viewCallback sees the release.
        stopRecording();
        if (viewCallback != null) {
            viewCallback.onRelease(detector);
        }
    }

    @Override
    public void onSwipeUpStart(SwipeTouchListener detector) {
        if (volumeIndicator != null) {
            // The indicator stays null until the first allowed press, so a swipe before that only
            // reaches viewCallback.
            volumeIndicator.showCancelTip();
        }
        if (viewCallback != null) {
            viewCallback.onSwipeUpStart(detector);
        }
    }

    @Override
    public void onSwipeUpCancel(SwipeTouchListener detector) {
        if (volumeIndicator != null) {
            // showTip(null) puts back the indicator's normal tip after the upward swipe is taken
            // back.
            volumeIndicator.showTip(null);
        }
        if (viewCallback != null) {
            viewCallback.onSwipeUpCancel(detector);
        }
    }

    /**
     * @param fragment the fragment to set
     */
    public void setFragment(BaseResponseFragment fragment) {
        this.fragment = fragment;
    }

    /** Keeps this button's recordings in the voice-recordings folder rather than the audio cache. */
    public void setAudioParentPath() {
        this.audioParentDir = MGApp.getRecordDir();
    }

    /**
     * @param maxSeconds the maxSeconds to set
     */
    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    /**
     * @param recordCallback the recordCallback to set
     */
    public void setRecordCallback(AudioRecorder.RecordCallbacks recordCallback) {
        this.recordCallback = recordCallback;
    }

    /**
     * @param simpleRecordCallback the simpleRecordCallback to set
     */
    public void setSimpleRecordCallback(AudioRecorder.RecordFinishListener simpleRecordCallback) {
        this.simpleRecordCallback = simpleRecordCallback;
    }

    /**
     * @param viewCallback the viewCallback to set
     */
    public void setViewCallback(SwipeTouchListener.SwipeListener viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Only posted from onRecordFinished after a short recording, by which time popupWindow exists.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };
}
