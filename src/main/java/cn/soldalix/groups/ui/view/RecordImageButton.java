/*
 * A tap-to-toggle voice recorder. A tap while idle notifies the music listener and runs
 * startRecording. That method checks storage, the view callback and the RECORD_AUDIO permission,
 * starts looping playback of localUri if one is set, and starts an AudioRecorder into a new .amr
 * file in the app's record directory; the next tap stops it. The recorder reports back through the
 * RecordCallbacks methods here, which drive the volume popup, the elapsed-time text and a
 * countdown over the last ten seconds, and pass events on to the optional recordCallback and
 * simpleRecordCallback. The recording flag decides what a tap does, and resetUi clears it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

public class RecordImageButton extends LinearLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        View.OnClickListener, AudioRecorder.RecordCallbacks {

    /**
     * True from a successful startRecording until resetUi or a too-short finish; onClick uses it
     * to choose between starting and stopping.
     */
    private boolean recording = false;

    private ImageButton pressToRecordButton;

    private TextView timeView;

    private View volumeView;
    private VolumeIndicator volumeWindow;
    private PopupWindow volumePopup;

    private AudioRecorder recorder;

    private Vibrator vibrator;
    private Toast toast;

    /**
     * The recording limit in seconds, passed to the recorder; the countdown in onRecordTick runs
     * only while it is above zero.
     */
    private int maxSeconds = 60;

    private TextView recordText;

    private String startText;
    private String tipText;
    private String endText;

    private OnGetMusicClickListener getMusicClickListener;

    private AudioRecorder.RecordCallbacks recordCallback;
    private AudioRecorder.RecordFinishListener simpleRecordCallback;
    private SwipeTouchListener.SwipeListener viewCallback;

    private MediaPlayer mediaPlayer;
    private String localUri;

    private BaseResponseFragment fragment;

    /**
     * Uptime when recording started, used to report the elapsed time to viewCallback on stop;
     * reset to 0 afterwards.
     */
    private long recordStartTime = 0;

    public RecordImageButton(Context context) {
        super(context);
    }

    public RecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecordImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void resetUi() {
        recordText.setText(StringUtils.nullToEmpty(startText));
        pressToRecordButton.setImageResource(R.drawable.btn_publish_message_record_normal);
        if (volumePopup != null) {
            if (volumePopup.isShowing()) {
                volumePopup.dismiss();
            }
        }

        if (toast != null) {
            toast.cancel();
        }
        recording = false;
    }

    /**
     * Playback stops first. If there is no recorder, or finish(false) returns false, the UI is
     * reset here; otherwise it is left for the recorder's callbacks, which call resetUi.
     */
    private void stopRecording() {
        releasePlayer();
        if (recorder == null || !recorder.finish(false)) {
            resetUi();
        }
        if (null != viewCallback) {
            // The elapsed time since recordStartTime is reported as a tap with no view.
            viewCallback.onTap(null, SystemClock.uptimeMillis() - recordStartTime);
        }
        recordStartTime = 0;
    }

    /**
     * Without the permission, the UI is reset and the request goes through the fragment given to
     * setFragment; the current tap then records nothing.
     */
    private boolean checkRecordPermission() {
        boolean result = true;
        if (!PermissionHelper.hasPermissions(getContext(), "android.permission.RECORD_AUDIO")) {
            KeyboardUtils.hideSoftInput((ViewGroup) getParent());
            resetUi();
            result = false;
            PermissionHelper.getInstance().requestPermissionsFromFragment(fragment, "android.permission.RECORD_AUDIO");
        }
        return result;
    }

    private void startRecording() {
        if (Utility.checkSdcardAvailable(getContext())) {
            // do/while(false) lets each failed check break straight to the end without starting a
            // recording.
            do {
                /**
                 * if (onPress(v)) will intercept the click
                 */
                if(viewCallback != null && viewCallback.onPress(null)) {
                    break;
                }

                if (!checkRecordPermission()) {
                    break;
                }

                // Playback starts before the recorder, so the localUri audio plays during the
                // recording.
                startPlayback();

                recordStartTime = SystemClock.uptimeMillis();

                recordText.setText(StringUtils.nullToEmpty(endText));
                pressToRecordButton.setImageResource(R.drawable.btn_publish_message_record_pressed);


                if (recorder == null) {
                    recorder = new AudioRecorder(getContext(), this);
                }

                // The popup and indicator are built once, on the first recording, and reused; the
                // amplitude listener is attached only then, to the recorder created just above.
                if (volumePopup == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    volumeView = inflater.inflate(R.layout.volume_win, null);
                    volumeWindow = VolumeIndicator.create(volumeView);

                    volumePopup = new PopupWindow(volumeView);
                    recorder.setAmplitudeListener(volumeWindow);

                    Resources r = getResources();
                    volumePopup.setWidth(r.getDimensionPixelSize(R.dimen.volumn_win_width));
                    volumePopup.setHeight(r.getDimensionPixelSize(R.dimen.volumn_win_height));
                    volumePopup.setAnimationStyle(0);
                    volumePopup.setBackgroundDrawable(new ColorDrawable());
                }

                // Cancels a dismiss still pending from an earlier too-short recording, so it
                // cannot close this recording's popup.
                removeCallbacks(dismissRunnable);
                // The file name is made unique by the current time in milliseconds.
                File file = new File(MGApp.getRecordDir(),
                        String.format("user_%d.amr", System.currentTimeMillis()));
                recorder.start(file.getPath(), maxSeconds, true);

                recording = true;
            } while (false);
        }
    }

    /**
     * A new player is built whenever the field is null, and releasePlayer nulls it after each
     * recording, so every start gets a fresh looping player; errors are only logged.
     */
    private synchronized void startPlayback() {

        if (!StringUtils.isEmpty(localUri)) {
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            }

            try {
                mediaPlayer.setDataSource(localUri);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                FileLogger.logError("RecordImageButton", "play error", e);
            }
        }
    }

    /**
     * reset then release frees the player, and nulling the field makes startPlayback build a new
     * one next time.
     */
    private synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Unlike stopRecording, this calls stop rather than finish, always resets the UI, and does not
     * notify viewCallback.
     */
    public void cancelRecording() {
        releasePlayer();
        if (recorder != null) {
            recorder.stop();
        }
        resetUi();
    }

    @Override
    public void onRecordStart(AudioRecorder rec) {
        // Relies on startRecording having built volumePopup and volumeWindow before the recorder
        // starts.
        if (!volumePopup.isShowing()) {
            volumePopup.showAtLocation(volumeView, Gravity.CENTER, 0, 0);
        }
        if (recordCallback != null) {
            recordCallback.onRecordStart(rec);
        }
        volumeWindow.showRecording(tipText);
    }

    @Override
    public void onRecordTick(AudioRecorder rec, int currentSeconds) {
        timeView.setText(StringUtils.nullToEmpty(DateTimeUtil.formatDuration(currentSeconds, true)));

        // With maxSeconds 60, ticks 50 to 59 show a toast counting 10 down to 1 seconds left, and
        // only tick 50 also vibrates for 100 ms.
        if (maxSeconds > 0 && maxSeconds > currentSeconds) {
            int left = maxSeconds - currentSeconds;
            if (left <= 10) {
                if (left == 10) {
                    if (vibrator == null) {
                        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    vibrator.vibrate(100);
                }
                if (toast == null) {
                    // One toast is reused, so each tick replaces its text rather than stacking new
                    // toasts.
                    toast = UIAction.makeToastText(getContext(), "", Toast.LENGTH_SHORT);
                }
                toast.setText(getContext().getString(R.string.record_countdown, maxSeconds - currentSeconds));
                toast.show();
            }
        }

        if (recordCallback != null) {
            recordCallback.onRecordTick(rec, currentSeconds);
        }
    }

    @Override
    public void onRecordPrepared(AudioRecorder rec, String file) {
        resetUi();
        if (recordCallback != null) {
            recordCallback.onRecordPrepared(rec, file);
        }
    }

    @Override
    public void onRecordFinished(AudioRecorder rec, String file, long duration, boolean isMaxSeconds) {
        KeyboardUtils.hideSoftInput((ViewGroup) getParent());
        timeView.setText("");
        // Under one second is too short: the popup shows an alert and closes after 800 ms, and
        // neither callback is told of the file.
        if (duration < 1000) {
            pressToRecordButton.setImageResource(R.drawable.btn_publish_message_record_normal);
            volumeWindow.showAlert(getContext().getString(R.string.record_too_short));
            postDelayed(dismissRunnable, 800);
            recording = false;
            return;
        }

        // Both callbacks are told of a finished recording, the full recordCallback first.
        resetUi();
        if (recordCallback != null) {
            recordCallback.onRecordFinished(rec, file, duration, isMaxSeconds);
        }

        if (simpleRecordCallback != null) {
            simpleRecordCallback.onRecordFinished(rec, file, duration, isMaxSeconds);
        }
    }

    @Override
    public void onRecordError(AudioRecorder rec, String file, boolean isRecording) {
        resetUi();
        Toast.makeText(getContext(), R.string.record_error, Toast.LENGTH_LONG).show();
        if (recordCallback != null) {
            recordCallback.onRecordError(rec, file, isRecording);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops any recording and playback so neither outlives the view; the second
        // release finds the player already null.
        cancelRecording();
        releasePlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion.
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pressToRecordButton = (ImageButton) findViewById(R.id.press_to_record);
        pressToRecordButton.setOnClickListener(this);

        recordText = (TextView) findViewById(R.id.record_text);

        timeView = (TextView) findViewById(R.id.time);
    }

    public void setEndText(String text) {
        endText = text;
    }

    public void setFragment(BaseResponseFragment fragment) {
        this.fragment = fragment;
    }

    public void setGetMusicClickListener(OnGetMusicClickListener getMusicClickListener) {
        this.getMusicClickListener = getMusicClickListener;
    }

    public TextView getTipView() {
        return recordText;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    @Override
    public synchronized void onClick(View v) {
        int id = v.getId();
        // Taps on any other id are ignored; synchronized shares this view's lock with
        // startPlayback and releasePlayer.
        if (id == R.id.press_to_record) {
            if (!recording) {
                if (getMusicClickListener != null) {
                    getMusicClickListener.onGetMusicClick(this);
                }
                startRecording();

            } else {
                stopRecording();
            }
        }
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

    public void setStartText(String startText) {
        this.startText = startText;

        // Before inflation recordText is null, so the text is only stored here and appears when
        // resetUi next runs.
        if (recordText != null) {
            recordText.setText(StringUtils.nullToEmpty(startText));
        }
    }

    public void setTipText(String text) {
        tipText = text;
    }

    public void setViewCallback(SwipeTouchListener.SwipeListener viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Posted after a too-short recording to close the volume popup; startRecording removes it
     * before a new recording begins.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (volumePopup.isShowing()) {
                volumePopup.dismiss();
            }
        }
    };

    public interface OnGetMusicClickListener {

        void onGetMusicClick(RecordImageButton v);
    }
}
