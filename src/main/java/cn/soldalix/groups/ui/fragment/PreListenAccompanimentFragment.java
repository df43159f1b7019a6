/*
 * Plays one audio file described by a Media JSON argument. onCreate parses it and closes the
 * fragment when no Media results, and onViewCreated wires the title, play button and a 0–100 seek
 * bar. onActivityCreated plays the locally stored file or asks MediaDownloadManager to cache it,
 * and a receiver callback for the download-success action then plays the delivered path. While
 * playing, a Handler on this fragment posts message 0 every second to move the time label and the
 * bar; play/pause, seeking, completion, errors and onStop stop or restart that loop. Play taps are
 * refused until onPrepared sets prepared for the current player.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MediaDownloadManager;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

@FragmentName("PreListenAccompanimentFragment")
public class PreListenAccompanimentFragment extends BaseResponseFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Handler.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Media media;
    private String mediaJson;
    private MGReceiver downloadReceiver;

	private TextView currentTime;
	private TextView totalTime;
	private SeekBar seekBar;
	private ImageView playButton;

    private Handler progressHandler;
    /**
     * Milliseconds between progress ticks.
     */
    private int updateInterval = 1000;
    private MediaPlayer mediaPlayer;

    /**
     * Set true in onActivityCreated; prepareMedia does nothing while it is false.
     */
    private boolean canPlay;
    /**
     * The last bar value the user dragged to, from 0 to 100, applied when the drag ends in
     * onStopTrackingTouch.
     */
    private int seekProgress;
    /**
     * True once onPrepared has run for the current player, and cleared by resetPlayer; play/pause
     * taps require it.
     */
    private boolean prepared;

    private TextView nameView;

    /**
     * While the thumb is being dragged, ticks skip updateProgress so the bar does not jump back
     * under the finger.
     */
    private boolean tracking;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.in_class_pager_audio_item, container, false);
    }

    /**
     * Rounds up to whole seconds, then splits them into hours, minutes and seconds, and shows
     * hours only when nonzero. For example, 3 725 400 ms gives 3726 s, which is 1 h 2 min 6 s and
     * formats as "1:02:06"; 65 000 ms formats as "01:05".
     */
    private String formatTime(long millis, boolean ceil) {
        float seconds = millis / 1000f;
        int tempSeconds = (int) Math.ceil(seconds);
        int hour = tempSeconds / 60 / 60;
        tempSeconds -= hour * 60 * 60;
        int min = tempSeconds / 60;
        tempSeconds -= min * 60;
        int sec = tempSeconds;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, min, sec);
        } else {
            return String.format("%02d:%02d", min, sec);
        }
    }

    private void startPlayback(String filePath) {
        // Cancels pending ticks and frees any earlier player, so each call starts with a fresh
        // MediaPlayer and only one player is ever held.
        progressHandler.removeMessages(0);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Failures in setting the source, preparing or starting are printed and not rethrown.
            e.printStackTrace();
        }
    }

    private void prepareMedia(boolean download) {
        if (FileUtil.isExternalStorageMounted()) {
            if (canPlay) {
                String id = getCurrentUserId();
                File file = MediaDownloadManager.getLocalMediaFile(media, id);
                if (file != null) {
                    // A zero-length file counts as missing. Only when download is true is the
                    // media then queued for caching, and playback waits for the receiver callback.
                    if (file.exists() && file.length() >= 1L) {
                        startPlayback(file.getPath());
                    } else {
                        if (download) {
                            MediaDownloadManager.getInstance(getActivity().getApplicationContext()).cacheMedia(media, id);
                        }
                    }
                }
            }
        }
    }

    private void updateProgress() {
        long currentDuration = mediaPlayer.getCurrentPosition();
        currentTime.setText(formatTime(currentDuration, true));
        long totalDuration = mediaPlayer.getDuration();
        // Converts the position to a percentage of the duration to match the bar's max of 100; for
        // example, 45 000 of 180 000 ms gives 25.
        int percent = (int) (currentDuration * 100 / totalDuration);
        seekBar.setProgress(percent);
    }

    private void resetPlayer() {
        currentTime.setText(formatTime(0, true));
        updatePlayButton();
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared so play taps are refused until a new player has been prepared.
        prepared = false;
    }

    private void updatePlayButton() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_video_player_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_video_player_play);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 0:
                // A tick reschedules only while the fragment is attached and the player is
                // playing, so the loop ends once playback pauses or finishes. Removing pending
                // messages before sending keeps at most one tick queued.
                if (isAdded()) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (!tracking) {
                            updateProgress();
                        }
                        progressHandler.removeMessages(0);
                        progressHandler.sendEmptyMessageDelayed(0, updateInterval);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Created here, before prepareMedia can start playback, because startPlayback and
        // onPrepared both use it.
        progressHandler = new Handler(this);
        nameView.setText(StringUtils.nullToEmpty(media.getFileName()));
        canPlay = true;
        downloadReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
                    @Override
                    public void onReceive(Intent intent, int action) {
                        String path = intent.getStringExtra("path");
                        // The downloaded file's path comes from the intent, and startPlayback
                        // replaces any current player with one for this path.
                        startPlayback(path);
                    }
                }, "cn.soldalix.yjl.ly.action.DOWNLOAD_VC_MEDIA_SUCCESSFUL");
        prepareMedia(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.play_or_pause) {
            // Before preparation, for example while the file is still downloading, a tap only
            // shows a toast.
            if (mediaPlayer != null && prepared) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    progressHandler.removeMessages(0);
                } else {
                    mediaPlayer.start();
                    progressHandler.sendEmptyMessageDelayed(0, updateInterval);
                }
            } else {
                showLongToastRes(R.string.version_update_downloading);
            }
            updatePlayButton();
        }
	}

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        progressHandler.removeMessages(0);
        // The player stays prepared, so the next play tap calls start again, which begins playback
        // from the start after completion.
        currentTime.setText(formatTime(0, true));
        seekBar.setProgress(0);
        updatePlayButton();
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The "text" argument holds the Media JSON; an empty string or a parse that yields null
        // leaves media null, and the fragment closes itself.
        mediaJson = getArguments().getString("text");
        if (!StringUtils.isEmpty(mediaJson)) {
            media = GsonUtil.getGson().fromJson(mediaJson, Media.class);
        }
        if (media == null) {
            closeSelf();
        }
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver and the player, both created after the view existed, are released together
        // with it.
        if (downloadReceiver != null) {
            downloadReceiver.unregister();
        }

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        resetPlayer();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A negative duration means the length is unknown and is treated as 0. In that case the
        // bar stays disabled and no tick is scheduled, so only play/pause works.
        long duration = mediaPlayer.getDuration();
        if (duration < 0) {
            duration = 0;
        }
        totalTime.setText(formatTime(duration, false));
        currentTime.setText(formatTime(0, true));
        playButton.setImageResource(R.drawable.ic_video_player_pause);
        if (duration > 0) {
            progressHandler.sendEmptyMessageDelayed(0, updateInterval);
            seekBar.setEnabled(true);
        }
        prepared = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser) {
            seekProgress = i;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses when the fragment stops so audio does not continue in the background; the user
        // has to tap play to resume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayButton();
            progressHandler.removeMessages(0);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        if (mediaPlayer != null) {
            long totalDuration = mediaPlayer.getDuration();
            // Maps the 0–100 bar value back to milliseconds; for example, 40 on a 200 000 ms track
            // seeks to 80 000 ms.
            long time = totalDuration * seekProgress / 100;
            mediaPlayer.seekTo((int) time);
        }
        updateProgress();
        progressHandler.removeMessages(0);
        // Restarts the tick loop, and handleMessage keeps it going only while the player is
        // playing.
        progressHandler.sendEmptyMessageDelayed(0, updateInterval);
    }

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        View titleBar = view.findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);

		String title = media.getFileName();
		if (!StringUtils.isEmpty(title)) {
			title = StringUtils.nullToEmpty(Utility.stripFileExtension(title));
			UIAction.setFragmentTitle(this, title);
		}
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        playButton = (ImageView) view.findViewById(R.id.play_or_pause);
        playButton.setOnClickListener(this);
        view.findViewById(R.id.fullscreen).setVisibility(View.GONE);
        currentTime = (TextView) view.findViewById(R.id.current);
        totalTime = (TextView) view.findViewById(R.id.total);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // A max of 100 makes progress a percentage; the bar stays disabled until onPrepared sees a
        // positive duration.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(false);
        // Assigned here because onActivityCreated runs afterwards and writes the file name into
        // it.
        nameView = (TextView) view.findViewById(R.id.name);
	}
}
