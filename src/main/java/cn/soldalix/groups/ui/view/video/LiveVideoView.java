/*
 * Stacks a cover ImageView over an IjkVideoView and forwards the video view's three player events
 * to one VideoListener, hiding the cover once the stream is prepared. startPlay remembers the url,
 * opens it and asks to play, so playback begins as soon as preparation ends. The volume is also
 * kept here, so that muting and unmuting return to the last set level.
 */
package cn.soldalix.groups.ui.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A live stream view: an {@link IjkVideoView} under a cover image. {@link #startPlay} opens the
 * stream and plays it, the listener hears when it is prepared, completes or fails; the sound can
 * be set or muted and the shown frame taken as a bitmap.
 */
public class LiveVideoView extends FrameLayout implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {

    /** Hears the stream's prepared, completion and error events. */
    public interface VideoListener {
        void onVideoPrepared(IMediaPlayer iMediaPlayer);

        void onVideoCompletion(IMediaPlayer iMediaPlayer);

        boolean onVideoError(IMediaPlayer iMediaPlayer, int what, int extra);
    }

    private final IjkVideoView videoView;
    private final ImageView cover;
    private VideoListener videoListener;
    private String url;
    /**
     * The level that setVoLEnable(true) restores; muting does not change it.
     */
    private float volume = 1f;

    public LiveVideoView(Context context) {
        this(context, null);
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new IjkVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the video, so the frame layout draws it on top.
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /** The image shown over the video until it plays. */
    public ImageView getCover() {
        return cover;
    }

    /** The url of the stream last started. */
    public String getUrl() {
        return url;
    }

    public void startPlay(String url) {
        this.url = url;
        videoView.setVideoPath(url);
        // Called right after setVideoPath; the start request is kept until the new player is
        // prepared.
        videoView.start();
    }

    /**
     * Unlike releasePlayer, the url is kept, so getUrl still returns it.
     */
    public void stopPlay() {
        videoView.release(true);
    }

    public void releasePlayer() {
        videoView.release(true);
        url = null;
    }

    /** The sound volume, 0 to 1. */
    public void setVol(float volume) {
        this.volume = volume;
        videoView.setVolume(volume);
    }

    /** Sound on (at the set volume) or off. */
    public void setVoLEnable(boolean enabled) {
        // For example, after setVol(0.5), false gives 0 and true gives 0.5 again. The video view
        // keeps the level last given, so a muted view starts its next stream muted.
        videoView.setVolume(enabled ? volume : 0f);
    }

    /** The frame shown now, or null when nothing plays. */
    public Bitmap getViewBp() {
        return videoView.getCurrentFrame();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Nothing in this class shows the cover again, so later streams play without it unless the
        // caller changes it through getCover.
        cover.setVisibility(GONE);
        if (videoListener != null) {
            videoListener.onVideoPrepared(mp);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (videoListener != null) {
            videoListener.onVideoCompletion(mp);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returns false without a listener, so the error counts as not handled.
        return videoListener != null && videoListener.onVideoError(mp, what, extra);
    }
}
