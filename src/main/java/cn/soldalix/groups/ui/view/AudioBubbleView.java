/*
 * Shows a voice message bubble whose width follows the audio length and whose image animates while
 * it plays, optionally with a seek bar control. The nested AudioPlayCtrl plays a local file with
 * MediaPlayer. Without one, it first downloads the file through FileManager into a cache file
 * named from the attachment path, and reports outcomes to a PlayCallback. While audio plays, the
 * proximity sensor switches the audio mode between normal and in-call. The bubble only reads the
 * player exposed by its AudioPlayCtrl, to move the seek bar on a timer. init must run before the
 * other bubble methods, which use the views it looks up.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppFileLocator;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioBubbleView extends LinearLayout implements Handler.Callback {

    /**
     * Holds one MediaPlayer reused across plays, the ids whose download is in flight and the paths
     * of finished downloads; destroy ends all of them.
     */
    public static class AudioPlayCtrl implements SensorEventListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            Handler.Callback, Response.ResponseListener {

        /**
         * Told how playing and fetching an audio went. Completion, stop and download each reach
         * their second method too (onPlaybackFinished, onPlaybackStopped, onAudioDownloaded);
         * events a listener does not take are ignored.
         */
        public interface PlayCallback {
            /**
             * Each older-named method forwards to its newer counterpart by default, so a listener
             * may override either. Overriding onPlayCompleted without calling through means
             * onPlaybackFinished is not reached.
             */
            default void onPlayCompleted(AudioPlayCtrl ctrl, String path) {
                onPlaybackFinished(ctrl, path);
            }

            default void onPlaybackFinished(AudioPlayCtrl ctrl, String path) {
            }

            default void onDownloadFailed(AudioPlayCtrl ctrl, String appId, String id) {
            }

            default void onDownloadSuccess(AudioPlayCtrl ctrl, String appId, String id, String path) {
                onAudioDownloaded(ctrl, appId, id, path);
            }

            default void onAudioDownloaded(AudioPlayCtrl ctrl, String appId, String id, String path) {
            }

            default void onPlayError(AudioPlayCtrl ctrl, String path) {
            }

            default void onPlayStopped(AudioPlayCtrl ctrl, String path) {
                onPlaybackStopped(ctrl, path);
            }

            default void onPlaybackStopped(AudioPlayCtrl ctrl, String path) {
            }

            default void onPlaybackPaused(AudioPlayCtrl ctrl, String path, String time) {
            }

            default void onPlaybackUpdated(AudioPlayCtrl ctrl, String path, String currentTime, String totalTime) {
            }

            default void onSendSuccess(AudioPlayCtrl ctrl, String path, String value) {
            }

            default void onSendSuccessWithText(AudioPlayCtrl ctrl, String path, String value, String text) {
            }
        }

        private Context context;
        /**
         * Passed as the record uri of every download request.
         */
        private Uri uri = ProviderUris.Attachment.imageUri;

        private SensorManager sensorManager;
        private Sensor proximitySensor;
        private MediaPlayer mediaPlayer;
        private PlayCallback callback;
        /**
         * Handler(Callback) binds to the Looper of the thread that constructs the controller, so
         * construction needs a thread with a Looper, and download results are handled on that
         * thread.
         */
        private Handler handler = new Handler(this);
        private FileManager transport;
        /**
         * Set by destroy; afterwards responses are neither queued nor handled.
         */
        private boolean released;

        private AudioManager audioManager ;
        private String currentPath;
        /**
         * Audio id to downloaded file path, filled as downloads succeed.
         */
        private HashMap<String, String> downloadedPaths;

        /**
         * Ids whose download was requested and whose response has not been handled yet; play
         * checks it to skip duplicate requests.
         */
        private ArrayList<String> pendingIds;


        /**
         * Downloads into the same cache file that play looks for, named from attPath with the amr
         * extension. The request is tagged with the audio id and app id so handleMessage can
         * report them, and the id is recorded as pending.
         */
        private void sendRequest(String attPath, String id, String appId) {
            if (transport == null) {
                transport = FileManager.getInstance(context);
            }
            AudioDownloadRequest request = new AudioDownloadRequest();
            String url = ServerUrls.resolveFileUrl(attPath);
            request.setUrl(url);
            File file = AppFileLocator.getAppFile(FileManager.buildCacheFileName(attPath, "amr"));
            request.setFilePath(file.getPath());
            request.setNotifyGlobalProgress(true);
            request.setRecordUri(uri);
            request.setAppId(appId);
            request.setUserId(UserInfo.getInstance().getUserId());
            request.setAudioId(id);
            transport.downloadFile(request, null, null, new WeakRefResponseListener(this));
            if (pendingIds == null) {
                pendingIds = new ArrayList<String>();
            }
            pendingIds.add(id);
        }

        public MediaPlayer getMediaPlayer() {
            return mediaPlayer;
        }

        public AudioPlayCtrl(Context context, PlayCallback callback) {
            // Only the application context is kept; the given context is used once, to look up the
            // audio and sensor services.
            this.context = context.getApplicationContext();
            this.callback = callback;
            initSensors(context);
        }

        public String getDownloadedPath(String id) {
            return downloadedPaths != null ? downloadedPaths.get(id) : null;
        }

        private class AudioDownloadRequest extends FileManager.FileDownloadInfo {
            private String audioId;
            public void setAudioId(String audioId) {
                this.audioId = audioId;
            }
            public String getAudioId() {
                return audioId;
            }
        }

        public void initSensors(Context context) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            this.audioManager = audioManager;
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.sensorManager = sensorManager;
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        /**
         * Returns true when playback started or a download is running for it, false when there is
         * nothing to play or playback failed. A finished download does not start playback: its
         * path reaches the callback and getDownloadedPath, and play has to be called again.
         */
        public synchronized boolean play(String path, String attPath, String id, String appId) {
            boolean result = true;
            if (mediaPlayer != null) {
                // reset returns a used player to the idle state, the only state in which
                // setDataSource is accepted.
                mediaPlayer.reset();
            }
            // Without a local path, a readable cache file from an earlier download of attPath is
            // used.
            if (StringUtils.isEmpty(path) && !StringUtils.isEmpty(attPath)) {
                File file = AppFileLocator.getAppFile(FileManager.buildCacheFileName(attPath, "amr"));
                if (file.exists() && file.canRead()) {
                    path = file.getPath();
                }
            }
            if (StringUtils.isEmpty(path)) {
                if (!StringUtils.isEmpty(attPath)) {
                    // A second play for an id that is already downloading returns true without
                    // sending a new request.
                    if (pendingIds != null && pendingIds.contains(id)) {
                        return result;
                    }

                    sendRequest(attPath, id, appId);
                    return result;
                } else {
                    return false;
                }
            }

            if (mediaPlayer == null) { // 初始化

                mediaPlayer = new MediaPlayer();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
            try {
                mediaPlayer.setDataSource(path);
                // prepare runs synchronously on the calling thread. Any exception from these steps
                // is logged, reported through onPlayError, and makes the result false.
                mediaPlayer.prepare();
                mediaPlayer.start();
                currentPath = path;
                // The sensor is registered only after start succeeded, so a failed play leaves the
                // audio mode alone.
                registerSensor();
            } catch (Exception e) {
                FileLogger.logError("AudioPlayCtrl", "play error", e);
                callback.onPlayError(this, path);
                result = false;
            }

            return result;
        }

        public void registerSensor() {
            if (sensorManager != null) {
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        public void unregisterSensor() {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            // Returning the mode to normal undoes an in-call mode the sensor may have set.
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }

        /** Stops what is playing; the player is kept for the next play. */
        public synchronized void stop() {
            unregisterSensor();
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
        }

        /**
         * Unlike stop, frees the player and drops it, so the next play creates and configures a
         * new one.
         */
        public synchronized void release() {
            unregisterSensor();
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * released is set first, so responses arriving from now on are dropped. Then the player
         * and both download records are cleared.
         */
        public synchronized void destroy() {
            released = true;
            release();
            if (downloadedPaths != null) {
                downloadedPaths.clear();
            }
            if (pendingIds != null) {
                pendingIds.clear();
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (audioManager != null) {
                // A reading at the sensor's maximum range counts as nothing near; anything closer
                // switches the mode to MODE_IN_CALL.
                if (event.values[0] >= proximitySensor.getMaximumRange()) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            unregisterSensor();
            callback.onPlayCompleted(this, currentPath);
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            // Returning true marks the error as handled, so MediaPlayer does not follow it with
            // onCompletion.
            unregisterSensor();
            callback.onPlayError(this, currentPath);
            return true;
        }

        @Override
        public synchronized boolean handleMessage(Message msg) {
            boolean handled;
            if (released) {
                handled = false;
            } else {
                // Only a result code of 2 counts as success. The id leaves pendingIds either way,
                // so after a failure the next play can request the file again.
                FileManager.FileResponse response = (FileManager.FileResponse) msg.obj;
                AudioDownloadRequest request = (AudioDownloadRequest) response.getRequestInfo().getData();
                boolean success = response.getResultCode() == 2;
                String id = request.getAudioId();
                pendingIds.remove(id);
                if (success) {
                    String path = request.getFilePath();
                    if (downloadedPaths == null) {
                        downloadedPaths = new HashMap<String, String>();
                    }
                    downloadedPaths.put(id, path);
                    callback.onDownloadSuccess(this, request.getAppId(), id, path);
                } else {
                    callback.onDownloadFailed(this, request.getAppId(), id);
                }
                handled = true;
            }

            return handled;
        }


        @Override
        public void onResponse(Response response) {
            if (!released) {
                // Posting to handler runs handleMessage, and so the callbacks, on the handler's
                // thread, whichever thread delivers the response.
                handler.obtainMessage(0, response).sendToTarget();
            }
        }
    }

    private ImageView progressImage;
    private View controlBar;
    private SeekBar seekBar;
    /**
     * Created only when init gets showControls, so the seek bar tick never runs without the
     * controls.
     */
    private Handler handler;
    private boolean showControls;

    private ImageView playPauseButton;
    /**
     * Delay in milliseconds between seek bar updates.
     */
    private int progressIntervalMs = 1000;

    public AudioBubbleView(Context context) {
        super(context);
    }

    public AudioBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AudioBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AudioBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private AnimationDrawable animationDrawable;
    private int densityDpi;

    private AudioPlayCtrl audioPlayCtrl;

    /**
     * With controls, shows the pause icon, sets the seek bar maximum to the player's duration in
     * milliseconds and schedules the first tick. Without a controller or player, the maximum stays
     * as it was.
     */
    private void startProgress() {
        if (showControls && handler != null) {
            if (playPauseButton != null) {
                playPauseButton.setImageResource(R.drawable.ico_seek_bar_pause);
            }
            if (audioPlayCtrl != null && audioPlayCtrl.getMediaPlayer() != null) {
                seekBar.setMax(audioPlayCtrl.getMediaPlayer().getDuration());
            }
            handler.sendEmptyMessageDelayed(2, progressIntervalMs);
        }
    }

    public void resetPadding() {
        if (progressImage != null) {
            progressImage.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Must run before setAnimationDrawable, setDirection and the width setters, which use
     * progressImage or densityDpi set here. With controls, the animated image is hidden in favour
     * of the control bar, and the seek bar is disabled so the user cannot drag it.
     */
    public void init(boolean showControls) {
        this.showControls = showControls;
        inflate(getContext(), R.layout.audio_bubble_view_inner, this);
        progressImage = (ImageView) findViewById(R.id.progress);
        densityDpi = getResources().getDisplayMetrics().densityDpi;

        if (showControls) {
            this.handler = new Handler(this);
            this.controlBar = findViewById(R.id.audio_ctrl_bar);
            this.playPauseButton = (ImageView) findViewById(R.id.play_or_pause);
            this.seekBar = (SeekBar) findViewById(R.id.seek_bar);
            progressImage.setVisibility(GONE);
            controlBar.setVisibility(View.VISIBLE);
            seekBar.setEnabled(false);
        }
    }

    public void setFixedWidth() {
        // 243 dp on a 240 dpi basis, scaled to the screen: 243 px at 240 dpi, 486 px at 480 dpi.
        // The view must already have layout params.
        int width = (int) (243 * (densityDpi / 240f));
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        setLayoutParams(lp);
    }

    public void start() {
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        startProgress();
    }

    /**
     * Freezes the animation on frame 1. It also calls startProgress, which with controls shows the
     * pause icon and schedules a tick. The tick repeats only while the player reports it is
     * playing.
     */
    public void pause() {
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.selectDrawable(1);
        }
        startProgress();
    }

    /**
     * Goes back to frame 0. With controls, it also returns to progress 0 and the play icon, and
     * removes all pending ticks so the seek bar stops updating.
     */
    public void reset() {
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.selectDrawable(0);
        }
        if (showControls) {
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            if (playPauseButton != null) {
                playPauseButton.setImageResource(R.drawable.ico_seek_bar_play);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            // Each tick copies the playing position into the seek bar and schedules the next one.
            // Pending ticks are removed first, so repeated startProgress calls collapse into one
            // chain. Once the player is no longer playing, no new tick is sent.
            case 2:
                if (audioPlayCtrl != null && audioPlayCtrl.getMediaPlayer() != null
                        && audioPlayCtrl.getMediaPlayer().isPlaying()) {
                    seekBar.setProgress(audioPlayCtrl.getMediaPlayer().getCurrentPosition());
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, progressIntervalMs);
                }
                handled = true;
                break;
        }
        return handled;
    }

    public void setAnimationDrawable(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
        progressImage.setImageDrawable(animationDrawable);
    }

    public void setAudioPlayCtrl(AudioPlayCtrl audioPlayCtrl) {
        this.audioPlayCtrl = audioPlayCtrl;
    }

    /**
     * 1 means the bubble points right; any other value uses the left animation and gravity. The
     * new drawable is installed and then reset, so it starts stopped on frame 0.
     */
    public void setDirection(int direction) {
        if (direction == 1) {
            // right
            animationDrawable = (AnimationDrawable) getResources().
                    getDrawable(R.drawable.ic_audio_anim_right);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        } else {
            // left
            animationDrawable = (AnimationDrawable) getResources().
                    getDrawable(R.drawable.ic_audio_anim_left);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        progressImage.setImageDrawable(animationDrawable);

        reset();
    }

    /**
     * duration is in seconds, and widths are in dp on a 240 dpi basis. Up to 2 s, and for negative
     * values, the width is 113. From 3 to 9 s it grows by 13 per second: 5 s gives 113 + 3 × 13 =
     * 152. From 10 to 19 s it is 217. From 20 s it is 217 plus 13 per whole ten seconds beyond the
     * first ten: 25 s gives 230 and 30 s gives 243.
     */
    public void setDuration(int duration) {
        int dpWith = 113;
        if (duration > 2 && duration < 10) {
            dpWith += ((duration - 2) * 13);
        } else if (duration >= 10 && duration < 20) {
            dpWith = 217;
        } else if (duration >= 20) {
            dpWith = 217 + (duration - 10) / 10 * 13;
        }


        // Example: 152 dp at 480 dpi gives 304 px; the view must already have layout params.
        int width = (int) (dpWith * (densityDpi / 240f));
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        setLayoutParams(lp);
    }

    /**
     * Milliseconds to whole seconds, truncated: 5999 gives 5.
     */
    public void setDuration(long duration) {
        setDuration((int) (duration / 1000));
    }
}
