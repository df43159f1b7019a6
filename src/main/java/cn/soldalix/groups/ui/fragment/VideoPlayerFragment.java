/*
 * Plays one video in an IjkVideoView with a percent-based seek bar, play/pause and fullscreen
 * controls, and keeps track of how far the user has watched. Arguments are read in onCreate and
 * views are bound in onViewCreated. onActivityCreated then runs initData, which creates the
 * Handler, looks up the attachment record and registers a local broadcast receiver, and then
 * loadVideo, which picks a downloaded file, a local copy or a resolved remote URL. Player
 * callbacks and Handler messages drive the UI: message 0 refreshes progress on a timer, messages
 * 1–6 slide the bars, and message 7 carries broadcast play, pause and close commands. The watched
 * position is saved in onPause, and when from_vc is set each state change is also sent through
 * PainterManager.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.MediaDownloadManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.video.IjkVideoView;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ScreenUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as its own click, seek bar, Handler and player listener, so all UI and player events land
 * in the methods below. Subclasses adjust behaviour through the protected hooks
 * (shouldAutoPrepare, canControlPlayback, isLooping, shouldShowControls and the onVideo*
 * callbacks).
 */
@FragmentName("VideoPlayerFragment")
public class VideoPlayerFragment extends BaseResponseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Handler.Callback, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnInfoListener {
    private String title;
    private String path;
    private String fileId;
    private String attachmentId;
    private Uri attachmentUri;

    /**
     * Endpoint for the watch-time sync in onPause. When the arguments supply it, resume seeking
     * stays on and auto-close is turned off; otherwise initData fills in a default.
     */
    private String extraUrl;
    /**
     * Only when true does onPause send the position to the server as well as storing it locally.
     */
    private boolean syncPlayTime;
    private String appType;

    private IjkVideoView videoView;

    private TextView currentTimeView;
    private TextView totalTimeView;

    private ImageView playOrPauseButton;
    private ImageView fullscreenButton;
    private ImageButton moreButton;
    private SeekBar seekBar;

    private View titleBar;
    private View controlBar;

    /**
     * True while the user drags the seek bar, so the progress timer does not move the thumb under
     * the finger.
     */
    private boolean seekTracking;
    /**
     * Last percent (0–100) the user dragged to, applied when the drag ends.
     */
    private int seekProgress;
    /**
     * Set at the end of onVideoPrepared and cleared on error and in onDestroyView; the play button
     * and the progress refresh do nothing until it is true.
     */
    protected boolean prepared;
    /**
     * Set when the video ends without closing the screen; the next play press then restarts from
     * zero.
     */
    private boolean completed;

    private int progressIntervalMillis = 1000;
    private boolean finishOnCompletion = true;

    /**
     * Stored watch time from the attachment record, used both as the resume point and as the lower
     * bound for saving in onPause.
     */
    private long watchedPosition;
    /**
     * Consumed once by onVideoPrepared so that only the first preparation jumps to the resume
     * point.
     */
    private boolean seekOnPrepare = true;
    private boolean landscape;
    private Handler handler;

    private PainterManager transportService;

    private boolean fromVc;
    private boolean fromVs;
    private String parentId;
    /**
     * Filled only when fromVc is set, and sent with every playback report.
     */
    private int displayWidth;
    private int displayHeight;
    private VideoActionReceiver vcReceiver;
    /**
     * Record for attachmentId. It is set by initData and refreshed by loadVideo, and it must be
     * non-null for reports and for the more button.
     */
    private ContentQueries.AttachmentRecord mediaRecord;

    /**
     * Rounds up to whole seconds and adds an hour field only when needed. Example: 65,200 ms
     * becomes 66 s, shown as "01:06"; 3,725,000 ms is 3725 s, giving hour 1, min 2, sec 5, shown
     * as "1:02:05".
     */
    private String formatTime(long time, boolean visible) {
        final int total = (int) Math.ceil(time / 1000.0f);
        final int hour = total / 60 / 60;
        final int min = (total - hour * 60 * 60) / 60;
        final int sec = total - hour * 60 * 60 - min * 60;
        return hour > 0 ? String.format("%d:%02d:%02d", hour, min, sec) : String.format("%02d:%02d", min, sec);
    }

    /**
     * Maps a 0–100 percent onto the player's current duration. Example: duration 200,000 ms at 25
     * percent seeks to 50,000 ms. The same position is then reported as state "1".
     */
    private void seekToPercent(final int percent) {
        final long duration = videoView.getDuration();
        final long seekTo = (int) (duration * percent / 100);
        videoView.seekTo((int) seekTo);
        reportPlayback("1", (duration * percent) / 100);
    }

    /**
     * Called from onViewCreated, before initData, which relies on moreButton being bound here.
     */
    private void initViews(View view) {
        playOrPauseButton = (ImageView) view.findViewById(R.id.play_or_pause);
        playOrPauseButton.setOnClickListener(this);
        fullscreenButton = (ImageView) view.findViewById(R.id.fullscreen);
        fullscreenButton.setOnClickListener(this);
        currentTimeView = (TextView) view.findViewById(R.id.current);
        totalTimeView = (TextView) view.findViewById(R.id.total);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        ImageButton leftBtn = UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        moreButton = UIAction.setRightImageButton(view, R.drawable.ic_more, this);
        // Stays hidden until a record shows a copy that is not fully local.
        moreButton.setVisibility(View.GONE);

        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setKeepScreenOn(true);
        // The seek bar always works in percent, not milliseconds, and stays disabled until
        // onPlaybackStarted enables it.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(false);

        titleBar = view.findViewById(R.id.title_bar);
        // Half-transparent black, so the video stays visible behind the title.
        titleBar.setBackgroundColor(0x7F000000);
        // Clickable bars take their own taps, so touching them does not reach the root listener
        // that toggles both bars.
        titleBar.setClickable(true);

        controlBar = view.findViewById(R.id.video_ctrl_bar);
        controlBar.setClickable(true);

        // Tapping anywhere else on the video shows or hides both bars together; see onClick.
        view.findViewById(R.id.root).setOnClickListener(this);

        initTitleBar();

        /**
         * 如果是vc
         */
        if (fromVc) {
            // The display size is sent with every playback report in vc mode.
            WindowManager wm = getActivity().getWindowManager();
            displayWidth = wm.getDefaultDisplay().getWidth();
            //noinspection deprecation
            displayHeight = wm.getDefaultDisplay().getHeight();
        }

        /**
         *  vs课程
         *  去掉全屏按钮
         *  标题栏居中
         */
        if (fromVs) {
            // Pads the back button by 30dp on each side and removes the fullscreen toggle for vs
            // courses.
            final int padding = ScreenUtils.dpToPx(getActivity(), 30);
            leftBtn.setPadding(padding, 0, padding, 0);
            ViewUtil.hide(fullscreenButton);
        }
    }

    /**
     * Does nothing unless fromVc is set and a record exists. The report is queued on
     * PainterManager's task runner instead of being sent on the calling thread. In this file state
     * "1" means playing, "0" paused and "-1" closed, and location is in milliseconds.
     */
    private void reportPlayback(final String state, final long location) {
        if (fromVc && mediaRecord != null) {
            getTransportService().submitTask(new Runnable() {
                @Override
                public void run() {
                    getTransportService().sendRecordAnswer(String.valueOf(Constants.EnableFlag.ENABLED), displayWidth, displayHeight,
                            Long.valueOf(Long.parseLong(mediaRecord.getAId())), mediaRecord.getRUri(), state, location, mediaRecord.getName(), parentId);
                }
            });
        }
    }

    /**
     * Keeps the icon, the subclass hooks and the progress timer in step: playing schedules message
     * 0 and stopping removes every pending message 0. The Handler must already exist, which
     * initData ensures.
     */
    private void updatePlayButton(boolean playing) {
        playOrPauseButton.setImageResource(playing
                ? R.drawable.ic_video_player_pause : R.drawable.ic_video_player_play);
        if (playing) {
            onVideoStarted();
        } else {
            onVideoPaused();
        }
        if (playing) {
            handler.sendEmptyMessageDelayed(0, progressIntervalMillis);
        } else {
            handler.removeMessages(0);
        }
    }

    /**
     * The null check makes repeated calls register one receiver only; the broadcast is local to
     * the app process.
     */
    private void registerVcReceiver() {
        if (vcReceiver == null) {
            vcReceiver = new VideoActionReceiver(handler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.VC_VIDEO");
            LocalBroadcastManager.getInstance(getActivity()).
                    registerReceiver(vcReceiver, filter);
        }
    }

    private void unregisterVcReceiver() {
        if (vcReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).
                    unregisterReceiver(vcReceiver);
            // Cleared so that a later registerVcReceiver can register again.
            vcReceiver = null;
        }
    }

    /**
     * Created on first use from the application context rather than the activity.
     */
    private PainterManager getTransportService() {
        if (transportService == null) {
            transportService = PainterManager.getInstance(getActivity().getApplicationContext());
        }
        return transportService;
    }

    /**
     * Runs in onCreate. With no arguments bundle every field keeps its default.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            path = bundle.getString("path");
            fileId = bundle.getString("file_id");
            attachmentId = bundle.getString("attachment_id");
            attachmentUri = bundle.getParcelable("attachment_uri");
            syncPlayTime = bundle.getBoolean("sync_play_time");
            appType = bundle.getString("appType");
            extraUrl = bundle.getString("extra_url");
            landscape = bundle.getBoolean("landscape", false);
            finishOnCompletion = bundle.getBoolean("finish_on_completion", true);
            // Without an extra URL, no resume seek happens. With one, the screen never closes on
            // completion, whatever finish_on_completion said.
            if (StringUtils.isEmpty(extraUrl)) {
                seekOnPrepare = false;
            } else {
                finishOnCompletion = false;
            }

            fromVs = bundle.getBoolean("from_vs", false);
            fromVc = bundle.getBoolean("from_vc", false);
            if (fromVc) {
                parentId = bundle.getString("parent_id");
            }
        }
    }

    /**
     * Needs views from initViews. Creates the Handler on the calling thread, which is the main
     * thread in onActivityCreated.
     */
    private void initData() {
        handler = new Handler(this);
        registerVcReceiver();
        // The default endpoint makes extraUrl non-empty from here on, so onPause's check on it
        // always passes.
        if (StringUtils.isEmpty(extraUrl)) {
            extraUrl = "/rest/universitysubject/modify/watchtime.json";
        }
        if (!StringUtils.isEmpty(attachmentId)) {
             mediaRecord = ContentQueries.AttachmentRecord.
                    findTimeAndType(getActivity(), attachmentUri, attachmentId, getUserId2());
        }
        watchedPosition = 0l;
        if (mediaRecord != null) {
            watchedPosition = mediaRecord.getWTime();
            String localPath = mediaRecord.getLUri();
            // The more button is hidden only when the record says ls is 100 and the local file is
            // really present.
            if (mediaRecord.getLs() == 100 &&
                    !StringUtils.isEmpty(localPath) && new File(localPath).exists()) {
                moreButton.setVisibility(View.GONE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 如果vc没有返回title值
         * 则显示url
         */
        if (StringUtils.isEmpty(title)) {
            // Falls back to the video location when no title was passed.
            title = path;
        }
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        if (shouldShowControls()) {
            applyFullscreen();
        }
        // Reports a start at position 0 as soon as data is set up, before the video has loaded.
        reportPlayback("1", 0l);
    }

    /**
     * Reached through onPrepared. It starts playback if allowed and shows the total time, with a
     * negative duration shown as zero. It also jumps once to the saved position.
     */
    private void onVideoPrepared() {
        final boolean canControlPlayback = canControlPlayback();
        if (canControlPlayback) {
            videoView.start();
        }
        long duration = videoView.getDuration();
        if (duration < 0) {
            duration = 0;
        }
        if (seekOnPrepare) {
            // The saved position is applied only when there is one and the record's getDr() is
            // positive, which also avoids dividing by zero.
            if (watchedPosition > 0 && mediaRecord != null && mediaRecord.getDr() > 0) {
                // The stored watched position is turned into a percentage of getDr(). Example: 60
                // watched of 240 gives 25, then seekToPercent maps 25 back onto the player's own
                // duration.
                seekToPercent((int) (watchedPosition * 100 / mediaRecord.getDr()));
            }
            // Cleared even when no seek happened, so a later prepare never seeks.
            seekOnPrepare = false;
        }
        totalTimeView.setText(formatTime(duration, false));
        if (canControlPlayback) {
            onPlaybackStarted();
        }
        // Set last, so the play button and the progress timer wait until the UI above is ready.
        prepared = true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_ijkplayer, container, false);
    }

    /**
     * true shows 0 and 00:00; false fills the bar and shows the total duration. Either way the
     * button turns to play and the progress timer stops.
     */
    void resetProgress(boolean reset) {
        seekBar.setProgress(reset ? 0 : 100);
        currentTimeView.setText(formatTime(reset ? 0 : videoView.getDuration(), true));
        updatePlayButton(false);
    }

    protected void showTitleBar() {
        // Slides the bar 100px in over 300 ms. The visibility change is immediate and the
        // animation only moves the drawn view.
        final TranslateAnimation trans = new TranslateAnimation(0, 0, -100, 0);
        trans.setDuration(300);
        titleBar.startAnimation(trans);
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean applyTitleColor(View view, int c) {
        return false;
    }

    protected void hideTitleBar() {
        final TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -100);
        trans.setDuration(300);
        titleBar.startAnimation(trans);
        titleBar.setVisibility(View.GONE);
    }

    protected void showControlBar() {
        final TranslateAnimation trans = new TranslateAnimation(0, 0, 100, 0);
        trans.setDuration(300);
        controlBar.startAnimation(trans);
        controlBar.setVisibility(View.VISIBLE);
    }

    protected void hideControlBar() {
        final TranslateAnimation trans = new TranslateAnimation(0, 0, 0, 100);
        trans.setDuration(300);
        controlBar.startAnimation(trans);
        controlBar.setVisibility(View.GONE);
    }

    /**
     * When a subclass returns false, onActivityCreated skips loadVideo and loading is left to the
     * subclass.
     */
    protected boolean shouldAutoPrepare() {
        return true;
    }

    /** Sets up the title bar once the views exist: shown by default. */
    protected void initTitleBar() {
        showTitleBar();
    }

    /** Told when playback starts or resumes (the play button shows pause). */
    protected void onVideoStarted() {
    }

    /** Told when playback stops (the play button shows play). */
    protected void onVideoPaused() {
    }

    /** Told when the video has played to its end, before the completion handling. */
    protected void onVideoCompleted() {
    }

    /** Whether the video starts again from the beginning when it ends. */
    protected boolean isLooping() {
        return false;
    }

    /**
     * Message codes: 0 refreshes progress, 1–4 show or hide one bar, 5 and 6 show or hide both,
     * and 7 is a broadcast intent from VideoActionReceiver.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //更新进度条位置
            case 0:
                // Returns without reposting, so the progress timer ends once the fragment is
                // detached.
                if (!isAdded()) {
                    return false;
                }
                // While dragging or before preparation the display is left alone, but the timer
                // still reposts below.
                if (!seekTracking && isPrepared()) {
                    final long currentPosition = videoView.getCurrentPosition();
                    currentTimeView.setText(formatTime(currentPosition, true));
                    if (videoView.getDuration() != 0) {
                        // Example: 45,000 ms played of 180,000 ms gives 25 percent. The
                        // zero-duration branch avoids dividing by zero.
                        int position = (int) (currentPosition * 100 / videoView.getDuration());
                        seekBar.setProgress(position);
                    } else {
                        seekBar.setProgress(0);
                    }
                }
                // Self-reposting keeps the timer running until updatePlayButton(false) or
                // onStopTrackingTouch removes message 0.
                handler.sendEmptyMessageDelayed(0, progressIntervalMillis);
                return true;
            case 1:
                showTitleBar();
                return true;
            case 2:
                hideTitleBar();
                return true;
            case 3:
                showControlBar();
                return true;
            case 4:
                hideControlBar();
                return true;
            case 5:
                showTitleBar();
                showControlBar();
                return true;
            // Posted with a 2 s delay by onPlaybackStarted to tuck both bars away after playback
            // begins.
            case 6:
                hideTitleBar();
                hideControlBar();
                return true;
            // Each missing piece (intent, text extra, parsed message, video part) ends the
            // handling with false. An empty location counts as position 0.
            case 7: {
                Intent intent = (Intent) msg.obj;
                if (intent == null) {
                    return false;
                }
                String payload = intent.getStringExtra("text");
                if (StringUtils.isEmpty(payload)) {
                    return false;
                }
                WhiteboardMessage message = WhiteboardMessage.parse(payload);
                if (message == null) {
                    return false;
                }
                WhiteboardMessage.Video video = message.getVideo();
                if (video == null) {
                    return false;
                }
                String status = video.getStatus();
                String location = video.getLocation();
                long index = 0;
                if (!StringUtils.isEmpty(location)) {
                    index = Long.parseLong(location);
                }
                //vc播放
                if ("1".equals(status)) {
                    videoView.start();
                    if (videoView.getDuration() != 0) {
                        seekToPercent((int) (index * 100) / videoView.getDuration());
                    }
                    updatePlayButton(true);
                } else if ("-1".equals(status)) {
                    closeSelf();
                } else if ("0".equals(status)) {
                    videoView.pause();
                    updatePlayButton(false);
                }
            }
            default:
                break;
        }
        return false;
    }

    /**
     * When false, neither preparation nor onResume starts playback, and onPlaybackStarted is
     * skipped, so the seek bar stays disabled.
     */
    protected boolean canControlPlayback() {
        return true;
    }

    protected IjkVideoView getVideoView() {
        return videoView;
    }

    /**
     * Picks the source in this order: a downloaded file for fileId; otherwise the attachment
     * record's local copy or resolved remote URL; otherwise the path argument. Nothing is played
     * if all of these are empty.
     */
    protected void loadVideo() {
        String videoPath = path;
        File file;
        if (!StringUtils.isEmpty(fileId)) {
            file = MediaDownloadManager.getMediaFile(fileId, getUserId2());
            // A zero-length download counts as absent and falls through to the record lookup.
            if (file.exists() && file.length() > 0) {
                String absPath = file.getAbsolutePath();
                if (absPath.startsWith("/")) {
                    path = String.format("file://%s", absPath);
                }
                moreButton.setVisibility(View.GONE);
                videoView.setVideoPath(path);
                FileLogger.logInfo("VideoPlayerNewFragment", String.format("Vc Playing: %s", path));
                return;
            }
        }
        ContentQueries.AttachmentRecord record = null;
        if (!StringUtils.isEmpty(attachmentId)) {
            record = ContentQueries.AttachmentRecord.
                    findTimeAndType(getActivity(), attachmentUri, attachmentId, getUserId2());
        }
        // A fresh lookup replaces the record and resume point read in initData.
        if (record != null) {
            mediaRecord = record;
            watchedPosition = 0;
            watchedPosition = mediaRecord.getWTime();
            int content = mediaRecord.getLs();
            videoPath = mediaRecord.getLUri();
            String url = mediaRecord.getRUri();
            if (!StringUtils.isEmpty(videoPath)) {
                file = new File(videoPath);
                // The local copy is used when the file exists and ls is 0 or 100, or when there is
                // no remote URL. Example: ls 50 with a remote URL streams from the server and
                // shows the more button.
                if (file.exists() && (content == 0 ||
                        content == 100 || StringUtils.isEmpty(url))) {
                    moreButton.setVisibility(View.GONE);
                } else {
                    videoPath = ServerUrls.resolveFileUrl(url);
                    moreButton.setVisibility(View.VISIBLE);
                }
            } else {
                videoPath = ServerUrls.resolveFileUrl(url);
                moreButton.setVisibility(View.VISIBLE);
            }
        }

        if (!StringUtils.isEmpty(videoPath)) {
            if (videoPath.startsWith("/")) {
                // Local paths are rewritten as file:// URLs; a remote videoPath is copied into path
                // as is, so setVideoPath receives the resolved location.
                path = String.format("file://%s", videoPath);
            } else {
                path = videoPath;
            }
            videoView.setVideoPath(path);
            FileLogger.logInfo("VideoPlayerNewFragment", String.format("Playing: %s", path));
        }
    }

    /**
     * Hides the keyboard. For the landscape argument it clicks the fullscreen button, so the same
     * toggle in onClick chooses the orientation from the current one.
     */
    protected void applyFullscreen() {
        KeyboardUtils.hideSoftInput(getActivity().getWindow());
        if (landscape) {
            fullscreenButton.performClick();
        }
    }

    protected boolean shouldShowControls() {
        return true;
    }

    /**
     * Resets the clock, starts the progress timer through updatePlayButton, enables the seek bar
     * and queues message 6 to hide the bars after 2 s.
     */
    void onPlaybackStarted() {
        currentTimeView.setText(formatTime(0, true));
        updatePlayButton(true);
        seekBar.setEnabled(true);
        handler.sendEmptyMessageDelayed(6, 2000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress dialog is dismissed by onPrepared or onError.
        showProgressCancelable(R.string.loading_data);
        // initData must come first, because it creates the Handler and record that the player
        // callbacks use once loadVideo has set the path.
        initData();
        if (shouldAutoPrepare()) {
            loadVideo();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        FileLogger.logInfo("VideoPlayerNewFragment", String.format("onBufferingUpdate(%d)", percent));
    }

    @Override
    public void onClick(View v) {
        Activity context = getActivity();
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            context.onBackPressed();
            return;
        }
        //播放按钮
        if (id == R.id.play_or_pause) {
            //正在播放的状态
            if (videoView.isPlaying()) {
                videoView.pause();
                updatePlayButton(false);
                reportPlayback("0", videoView.getCurrentPosition());
                //播放玩改为往回播第一个视频片
            } else if (completed) {
                videoView.seekTo(0);
                videoView.start();
                updatePlayButton(true);
                seekBar.setProgress(0);
                currentTimeView.setText(formatTime(0, true));
                completed = false;
                reportPlayback("1", 0);
                //正常播放
            } else if (prepared) {
                videoView.start();
                updatePlayButton(true);
                reportPlayback("1", videoView.getCurrentPosition());
            }
            return;
        }

        if (id == R.id.fullscreen) {
            // The current orientation decides the direction, and the icon changes to match.
            if (!UIAction.isLandscape(context)) {
                UIAction.setLandscapeOrientation(context);
                fullscreenButton.setImageResource(R.drawable.ic_video_player_fullscreen_open);
            } else {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullscreenButton.setImageResource(R.drawable.ic_video_player_fullscreen_closed);
            }
            return;
        }

        if (id == R.id.root) {
            // The title bar's visibility alone decides whether both bars are shown or hidden.
            if (titleBar.getVisibility() == View.VISIBLE) {
                hideTitleBar();
                hideControlBar();
            } else {
                showTitleBar();
                showControlBar();
            }
            return;
        }

        // The more button opens the attachment through AttachmentOpener, except when there is no
        // record or its type is "url".
        if (id == R.id.title_right_img_btn) {
            if (mediaRecord == null || "url".equals(mediaRecord.getType())) {
                return;
            }
            String url = mediaRecord.getRUri();
            if (!StringUtils.isEmpty(url)) {
                url = ServerUrls.resolveFileUrl(url);
            }
            long refIdValue = 0L;
            // getSize() is parsed as a number and falls back to 0 when empty or not numeric.
            String refId = mediaRecord.getSize();
            if (!StringUtils.isEmpty(refId)) {
                try {
                    refIdValue = Long.parseLong(refId);
                } catch (Exception e) {
                    // not a number, keep 0
                }
            }
            AttachmentOpener.openFileForResultWithMode(this, attachmentUri, mediaRecord.getAId(), url, mediaRecord.getLUri(),
                    mediaRecord.getName(), refIdValue, true, 0, fromVs);
        }
    }

    /**
     * The subclass hook runs first. Then the video loops, closes the screen, or stays open with a
     * full bar and completed set, so the next play press restarts it.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        FileLogger.logInfo("VideoPlayerNewFragment", "onCompletion");
        onVideoCompleted();
        if (isLooping()) {
            videoView.seekTo(0);
            videoView.start();
            updatePlayButton(true);
            return;
        }
        if (finishOnCompletion) {
            closeSelf();
        } else {
            showTitleBar();
            showControlBar();
            resetProgress(false);
            completed = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.logInfo("VideoPlayerNewFragment", "onCreate");
        // Read before any view exists, so initViews already sees fromVc and fromVs.
        readArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            try {
                // The "-1" report carries the duration as its location. Any exception from the
                // player is printed so teardown still unregisters the receiver and resets the
                // preference.
                final long position = videoView.getDuration();
                videoView.release();
                reportPlayback("-1", position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prepared = false;
        unregisterVcReceiver();
        AppPreferences.setVcScreen(getActivity(), Constants.EnableFlag.DISABLED);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        FileLogger.logWarnText("VideoPlayerNewFragment", String.format("onError(%d,%d)", what, extra));
        // Shows the error state: bar and clock at zero, seek disabled, loading dialog closed and a
        // toast.
        prepared = false;
        resetProgress(true);
        seekBar.setEnabled(false);
        dismissProgress();
        showLongToastRes(R.string.failure_to_play);
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        FileLogger.logInfo("VideoPlayerNewFragment", String.format("onInfo(%d,%d)", what, extra));
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!StringUtils.isEmpty(attachmentId)) {
            // A finished video saves its full duration. Saving happens only if the position is not
            // behind the stored one. Example: stored 120,000 ms and current 90,000 ms saves
            // nothing, so the stored progress never moves backward.
            final long position = completed ? videoView.getDuration():videoView.getCurrentPosition();
            if (position >= watchedPosition) {
                ContentQueries.AttachmentRecord.
                        updateWTimeBefore(getActivity(), attachmentUri, attachmentId, getUserId2(), position);
                //更新视频播放时间
                if (mediaRecord != null && syncPlayTime &&
                        !StringUtils.isEmpty(extraUrl)) {
                    CourseCollegeManager ccm = new CourseCollegeManager(getActivity().getApplicationContext());
                    ccm.updateMediaWatcher(getUserId2(), extraUrl, attachmentId, appType, position,
                            new WeakRefResponseListener(this));
                }
            }
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        FileLogger.logInfo("VideoPlayerNewFragment", "onPrepared");
        onVideoPrepared();
        dismissProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are kept, so the timer's own setProgress calls never change the seek target.
        if (fromUser) {
            seekProgress = progress;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean canControl = canControlPlayback();
        if (canControl) {
            // Restarts a prepared, paused video on return. On the first resume prepared is still
            // false, so nothing starts.
            if (!videoView.isPlaying() && prepared) {
                videoView.start();
                updatePlayButton(true);
                // For local files it returns here, skipping the keyboard hiding below.
                if (path.startsWith("file")) {
                    return;
                }
            }
            if (shouldShowControls()) {
                KeyboardUtils.hideSoftInput(getActivity().getWindow());
            }
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        FileLogger.logInfo("VideoPlayerNewFragment", "onSeekComplete");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekTracking = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        FileLogger.logInfo("VideoPlayerNewFragment", "onStop");
        // Pausing here also stops the progress timer. No playback report is sent.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            updatePlayButton(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies the dragged percent and then reschedules the timer, so the next refresh comes a
        // full interval after the seek.
        seekTracking = false;
        seekToPercent(seekProgress);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, progressIntervalMillis);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Forwards matching broadcasts to the Handler as message 7, so the command is handled in
     * handleMessage on the Handler's thread. Broadcasts are ignored once the fragment is detached.
     */
    private class VideoActionReceiver extends BroadcastReceiver {
        private Handler handler;
        VideoActionReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            //处理vc事件
            if ("cn.soldalix.yjl.ly.action.VC_VIDEO".equals(action)) {
                handler.obtainMessage(7, intent).sendToTarget();
                return;
            }
        }
    }
}
