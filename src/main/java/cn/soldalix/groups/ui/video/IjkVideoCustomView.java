/*
 * A FrameLayout-based video player control that inflates its own layout, wires an IjkVideoView to
 * a percent-scaled seek bar, a play/pause button, a title bar and a bottom control bar, and
 * forwards share, download and full-screen actions to listeners. A path given to setUrl is
 * prepared by the player; onPrepared starts playback, shows the controls and schedules their
 * auto-hide, and updatePlayIcon(true) starts a once-a-second handler loop that refreshes elapsed
 * time, seek-bar progress and a countdown tip for the last five seconds. The fields prepared,
 * completed, touching, seekProgress and the titleShown/landscape/clickCount trio are shared
 * between the click, seek-bar, player and handler callbacks. destroy() drops every pending message
 * and the handler itself, so it belongs at the end of the view's life.
 */
package cn.soldalix.groups.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CompletionEvent;
import cn.soldalix.groups.ui.view.video.IjkVideoView;
import cn.soldalix.groups.utils.EventBus;
import cn.soldalix.groups.utils.UIAction;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * IjkVideoCustomView控件，实现视频播放及分享、全屏逻辑
 */
public class IjkVideoCustomView extends FrameLayout implements SeekBar.OnSeekBarChangeListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, View.OnClickListener, Handler.Callback {

    private ConstraintLayout titleLayout;
    private Context context;
    private LinearLayout controlLayout;
    private ImageView fullScreenButton;
    private clickDownLoadListener downLoadListener;
    private Handler handler;
    private ImageButton titleLeftButton;
    private TextView allTime;
    private View rootView;
    private ImageView turnButton;
    private ImageView downloadButton;
    private ImageView centerIcon;
    private IjkVideoView videoView;
    private FullScreenListener fullScreenListener;
    private boolean prepared;
    private boolean completed;
    private TextView playTime;
    private ImageView shareButton;
    private boolean titleShown = false;
    private ClickShareListener shareListener;
    /**
     * Set from the ".m3u8" suffix of the last path given to setUrl; chooses the start seek and
     * download-button visibility after preparation.
     */
    private boolean isM3u8;
    private TextView tipsView;
    /**
     * When false, the refresh loop posts countdown messages in the last five seconds; when true,
     * the loop hides the tip instead and clears this flag once zero seconds remain.
     */
    private boolean fiveSecTipsStatus;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar, so the refresh loop does not overwrite the thumb
     * position.
     */
    private boolean touching;
    /**
     * Last progress the user dragged to, on the 0-100 scale set in bindViews, applied as a
     * percentage seek when the drag ends.
     */
    private int seekProgress;

    /**
     * 是否处于横屏状态
     */
    private boolean landscape = false;
    /**
     * 全屏按钮点击次数，奇数为横屏
     */
    private int clickCount = 0;

    public IjkVideoCustomView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public IjkVideoCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IjkVideoCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Returns false, so the error is reported as not handled here.
        return false;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Views are bound only if an inflater is available; otherwise every view field stays null.
        if (inflater != null) {
            rootView = inflater.inflate(R.layout.ijk_video_player_custom_view, this);
            bindViews();
        }
    }

    /**
     * Long arithmetic avoids overflow before dividing, e.g. a 200000 ms video at 25 percent seeks
     * to 200000*25/100 = 50000 ms.
     */
    private void seekToPercent(int percent) {
        long duration = videoView.getDuration();
        videoView.seekTo((int) (duration * percent / ((long) 100)));
    }

    private void seekToMillis(int time) {
        videoView.seekTo(time);
    }

    /**
     * Decrementing first cancels the increment the full-screen click makes, so clickCount and
     * landscape keep their values while the title visibility and orientation flip back. If the
     * video reports a 0x0 size the click returns early and the decrement stands.
     */
    private void revertClick() {
        if (titleShown || landscape) {
            clickCount--;
            fullScreenButton.performClick();
        }
    }

    private void setupPrepared() {
        revertClick();
        videoView.start();
        long duration = videoView.getDuration();
        // A negative duration, reported before the length is known, is shown as 00:00.
        if (duration < 0) {
            duration = 0;
        }
        showPlayingUi();
        prepared = true;
        allTime.setText(formatTime(duration, false));
        // Regular files rewind to 0 and may be downloaded; HLS playlists seek to 1 ms and hide the
        // download button.
        if (!isM3u8) {
            seekToPercent(0);
            downloadButton.setVisibility(VISIBLE);
        } else {
            seekToMillis(1);
            downloadButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_button:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    updatePlayIcon(false);
                } else {
                    // After completion the player is rewound and the bar and time text reset
                    // before restarting; the completed flag is cleared so later taps use the plain
                    // start path.
                    if (completed) {
                        videoView.seekTo(0);
                        videoView.start();
                        updatePlayIcon(true);
                        seekBar.setProgress(0);
                        playTime.setText(formatTime(0, true));
                        completed = false;
                    } else if (prepared) {
                        videoView.start();
                        updatePlayIcon(true);
                    } else {
                        // Before preparation start may not take effect yet, so the icon follows
                        // the player's actual state.
                        videoView.start();
                        updatePlayIcon(videoView.isPlaying());
                    }
                }
                break;
            case R.id.title_left_img_btn:
                if (titleShown) {
                    fullScreenButton.performClick();
                }
                break;
            case R.id.download:
                if (downLoadListener != null) {
                    downLoadListener.onDownloadClick();
                }
                break;
            case R.id.iv_full_screen:
                int width = videoView.getVideoWidth();
                int height = videoView.getVideoHeight();
                // A 0x0 size means the video dimensions are not known yet, so the click is ignored
                // and clickCount is left unchanged.
                if (width == 0 && height == 0) {
                    return;
                }
                // Odd counts mean landscape, e.g. clicks 1 and 3 set landscape, clicks 2 and 4
                // clear it.
                clickCount++;
                if (clickCount % 2 == 0) {
                    landscape = false;
                } else {
                    landscape = true;
                }
                if (titleShown) {
                    titleLayout.setVisibility(GONE);
                    titleShown = false;
                } else {
                    titleLayout.setVisibility(VISIBLE);
                    titleShown = true;
                    // Message 6 hides the title and both control elements two seconds after
                    // entering full screen.
                    handler.sendEmptyMessageDelayed(6, 2000);
                }
                // Portrait-shaped videos leave orientation to the listener, which receives the new
                // title state; wider videos rotate the hosting Activity, which requires the
                // context to be an Activity.
                if (width < height) {
                    fullScreenListener.onFullScreenChanged(titleShown);
                } else {
                    Activity activity = (Activity) context;
                    if (!UIAction.isLandscape(activity)) {
                        UIAction.setLandscapeOrientation(activity);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                break;
            case R.id.root:
                // Tapping the video toggles all controls together, keyed on the control bar's
                // visibility; the title part only moves while titleShown is true.
                if (controlLayout.getVisibility() == VISIBLE) {
                    hideTitle();
                    hideControlLayout();
                    hideTurnButton();
                } else {
                    showTitle();
                    showControlLayout();
                    showTurnButton();
                }
                break;
            case R.id.share:
                if (shareListener != null) {
                    shareListener.onShareClick();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        revertClick();
        hideTips();
        showTitle();
        showControlLayout();
        showTurnButton();
        // False leaves the bar full and the time at the total duration; the icon switches to play
        // and the refresh loop stops.
        resetPlayback(false);
        completed = true;
        CompletionEvent event = new CompletionEvent();
        event.setCompleted(true);
        // Other components learn of the end of playback through a CompletionEvent on the app's
        // EventBus.
        EventBus.getDefault().post(event);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        setupPrepared();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are kept, so the refresh loop's setProgress calls never replace the
        // drag target.
        if (fromUser) {
            this.seekProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touching = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touching = false;
        hideTips();
        seekToPercent(seekProgress);
        // Pending refresh messages are removed before posting one, so only one refresh loop runs
        // after the seek.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    protected void showControlLayout() {
        // Slides the bar up from 100 px below over 300 ms; the view is made visible right after
        // the animation starts.
        TranslateAnimation transAnim = new TranslateAnimation(0f, 0f, 100.0f, 0f);
        transAnim.setDuration(300);
        controlLayout.startAnimation(transAnim);
        controlLayout.setVisibility(VISIBLE);
    }

    protected void showTitle() {
        // The title bar is only animated when full-screen state has marked it shown.
        if (titleShown) {
            TranslateAnimation transAnim = new TranslateAnimation(0f, 0f, -100.0f, 0f);
            transAnim.setDuration(300);
            titleLayout.startAnimation(transAnim);
            titleLayout.setVisibility(VISIBLE);
        }
    }

    protected void hideControlLayout() {
        TranslateAnimation transAnim = new TranslateAnimation(0f, 0f, 0f, 100f);
        transAnim.setDuration(300);
        controlLayout.startAnimation(transAnim);
        controlLayout.setVisibility(GONE);
    }

    protected void hideTitle() {
        if (titleShown) {
            TranslateAnimation transAnim = new TranslateAnimation(0f, 0f, 0f, -100f);
            transAnim.setDuration(300);
            titleLayout.startAnimation(transAnim);
            titleLayout.setVisibility(GONE);
        }
    }

    protected void hideTurnButton() {
        turnButton.setVisibility(GONE);
    }

    protected void showTurnButton() {
        turnButton.setVisibility(VISIBLE);
    }

    public void bindViews() {
        controlLayout = rootView.findViewById(R.id.control_layout);
        fullScreenButton = rootView.findViewById(R.id.iv_full_screen);

        ConstraintLayout mainLayout = rootView.findViewById(R.id.root);
        seekBar = rootView.findViewById(R.id.seekbar);
        turnButton = rootView.findViewById(R.id.turn_button);
        tipsView = rootView.findViewById(R.id.tv_tips);
        mainLayout.setOnClickListener(this);
        turnButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        videoView = rootView.findViewById(R.id.video_view);
        playTime = rootView.findViewById(R.id.play_time);
        allTime = rootView.findViewById(R.id.all_time);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setKeepScreenOn(true);
        // Progress is kept as a percentage, 0-100, and the bar stays disabled until showPlayingUi
        // enables it after preparation.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(false);
        titleLayout = rootView.findViewById(R.id.title);
        titleLeftButton = rootView.findViewById(R.id.title_left_img_btn);
        shareButton = rootView.findViewById(R.id.share);
        downloadButton = rootView.findViewById(R.id.download);
        titleLeftButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        centerIcon = rootView.findViewById(R.id.imageView);
        // Created last, on the constructing thread's Looper, with this view as callback, so all
        // delayed UI work arrives in handleMessage.
        handler = new Handler(this);

    }

    public boolean isFiveSecTipsStatus() {
        return fiveSecTipsStatus;
    }

    /**
     * 消息：0 刷新进度，1/2 隐藏/显示播放按钮，3/4 隐藏/显示控制栏，5 倒计时提示，6 隐藏全部控件
     */
    @Override
    public boolean handleMessage(Message msg) {
        // After destroy() the handler is null, so late messages are ignored rather than
        // rescheduled.
        if (handler == null) {
            return false;
        }
        switch (msg.what) {
            case 0:
                // The view is refreshed only when prepared and not being dragged, but the loop
                // still reposts itself below until message 0 is removed.
                if (!touching && isPrepared()) {
                    long current = videoView.getCurrentPosition();
                    playTime.setText(formatTime(current, true));
                    if (videoView.getDuration() != 0) {
                        // Progress is elapsed over total as a percentage, e.g. 30000 ms of 120000
                        // ms gives 25.
                        seekBar.setProgress((int) ((current * 100) / videoView.getDuration()));
                        // Remaining time is compared in whole seconds, e.g. duration 63500 ms and
                        // position 59000 ms give 63 - 59 = 4, which is within the five-second
                        // window and posts a countdown of 4.
                        if (videoView.getDuration() / 1000 - videoView.getCurrentPosition() / 1000 <= 5) {
                            if (!isFiveSecTipsStatus()) {
                                Message message = new Message();
                                message.obj = videoView.getDuration() / 1000 - videoView.getCurrentPosition() / 1000;
                                message.what = 5;
                                handler.sendMessage(message);
                            } else {
                                hideTips();
                                if (videoView.getDuration() / 1000 - videoView.getCurrentPosition() / 1000 == 0) {
                                    fiveSecTipsStatus = false;
                                }
                            }
                        } else {
                            hideTips();
                        }
                    } else {
                        hideTips();
                        seekBar.setProgress(0);
                    }
                }
                handler.sendEmptyMessageDelayed(0, 1000);
                return true;
            case 1:
                hideTurnButton();
                return true;
            case 2:
                showTurnButton();
                return true;
            case 3:
                hideControlLayout();
                return true;
            case 4:
                showControlLayout();
                return true;
            case 5:
                // Shows the seconds remaining; at zero the tip is hidden and any queued countdown
                // messages are dropped.
                int obj = (int) msg.obj;
                showFiveSecTips(obj);
                if (obj == 0) {
                    hideTips();
                    handler.removeMessages(5);
                }
                return true;
            case 6:
                // Hides the play button and control bar; the title is hidden only if it is marked
                // shown.
                hideTurnButton();
                hideControlLayout();
                hideTitle();
                return true;
            default:
                break;
        }
        return false;

    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    protected void showFiveSecTips(int obj) {
        // Inserts the remaining seconds into the countdown string resource.
        tipsView.setText(String.format(getContext().getResources().getString(R.string.txt_num_sec_play), obj));
        tipsView.setVisibility(VISIBLE);
    }

    protected void hideTips() {
        if (tipsView.getVisibility() == VISIBLE) {
            tipsView.setVisibility(GONE);
        }
    }

    void showPlayingUi() {
        playTime.setText(formatTime(0, true));
        updatePlayIcon(true);
        seekBar.setEnabled(true);
        if (turnButton != null) {
            if (turnButton.getVisibility() == GONE) {
                turnButton.setVisibility(VISIBLE);
            }
        }
        if (controlLayout != null) {
            if (controlLayout.getVisibility() == GONE) {
                controlLayout.setVisibility(VISIBLE);
            }
        }
        // Controls appear on start and are hidden again by message 6 one second later.
        handler.sendEmptyMessageDelayed(6, 1000);
    }

    public void pause() {
        videoView.pause();
        updatePlayIcon(false);
    }

    /**
     * Resets only the full-screen bookkeeping; views and Activity orientation are left as they
     * are.
     */
    public void resetState() {
        titleShown = false;
        landscape = false;
        clickCount = 0;
    }

    public void setOnFullScreenListener(FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public void setOnShareListener(ClickShareListener listener) {
        this.shareListener = listener;
    }

    public void setUrl(String path) {
        // The suffix check is case-sensitive and requires a non-null path.
        isM3u8 = path.endsWith(".m3u8");
        videoView.setIsM3u8(isM3u8);
        videoView.setVideoPath(path);
        hideTips();
    }

    private void updatePlayIcon(boolean isPlaying) {
        // Also starts or stops the refresh loop: playing posts message 0 one second later, paused
        // removes any pending one.
        turnButton.setImageResource(isPlaying ? R.drawable.ic_uvv_stop : R.drawable.ic_uvv_play);
        if (isPlaying) {
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            handler.removeMessages(0);
        }
    }

    public void setonDownloadListener(IjkVideoCustomView.clickDownLoadListener listener) {
        downLoadListener = listener;
    }

    public void destroy() {
        if (handler != null) {
            // A null token removes every pending message and callback, stopping the refresh loop,
            // countdown and auto-hide.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void setLockIconVisible(boolean isVisible) {
        if (isVisible) {
            centerIcon.setVisibility(View.VISIBLE);
        } else {
            centerIcon.setVisibility(View.GONE);
        }
    }

    public void start() {
        updatePlayIcon(true);
        videoView.start();
    }

    public void stop() {
        // Releases the player, cancels all pending handler work, then resets the bar, time and
        // icon to zero.
        videoView.release();
        handler.removeCallbacksAndMessages(null);
        resetPlayback(true);
    }

    void resetPlayback(boolean complete) {
        // True shows 0 progress and 00:00; false shows 100 and the total duration.
        seekBar.setProgress(complete ? 0 : 100);
        playTime.setText(formatTime(complete ? 0 : videoView.getDuration(), true));
        updatePlayIcon(false);
    }

    public void setFiveSecTipsStatus(boolean b) {
        fiveSecTipsStatus = b;
    }


    private String formatTime(long time, boolean showHour) {
        // Milliseconds are rounded up to whole seconds, e.g. 3725400 ms becomes 3726 s, which is 1
        // h, 2 min, 6 s and formats as "1:02:06"; 59001 ms becomes 60 s and formats as "01:00".
        int second = (int) Math.ceil(time / 1000f);
        int hour = second / 60 / 60;
        second -= hour * 60 * 60;
        int minute = second / 60;
        second -= minute * 60;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Receives the title state whenever the full-screen button is used on a portrait-shaped video.
     */
    public interface FullScreenListener {
        void onFullScreenChanged(boolean isFullscreen);
    }

    /**
     * Called when the share button is tapped, if a listener is set.
     */
    public interface ClickShareListener {
        void onShareClick();
    }

    /**
     * Called when the download button is tapped, if a listener is set.
     */
    public interface clickDownLoadListener {
        void onDownloadClick();
    }
}
