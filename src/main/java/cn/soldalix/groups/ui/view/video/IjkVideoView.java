/*
 * Wraps one IjkMediaPlayer at a time and remembers what the caller wants while it is not ready:
 * whether to play, a seek position, the volume and the HLS flag. setVideoPath replaces the player
 * and starts asynchronous preparation. Its prepared callback sets the prepared flag, applies the
 * kept seek, tells the listener and starts playback if asked. Every control and getter checks
 * prepared first, so early calls are deferred or return 0. The surface callbacks hand the display
 * to whichever player exists, whether the surface or the path comes first.
 */
package cn.soldalix.groups.ui.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view over the ijk player: {@link #setVideoPath} opens and prepares the video, which
 * plays once it is prepared if {@link #start()} was asked for; seeks asked for before that are
 * kept until then. The listeners get the player's prepared, completion and error events.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private IjkMediaPlayer player;
    /**
     * True only between the player's prepared callback and the next release; it guards every call
     * on the player.
     */
    private boolean prepared;
    /**
     * The play-or-pause target. It is set by start, cleared by pause, completion, errors and
     * release(true), and acted on when preparation ends.
     */
    private boolean startWhenPrepared;
    /**
     * Milliseconds to seek to once prepared. 0 means none, so a seek to 0 asked before preparation
     * is not applied.
     */
    private int pendingSeek;
    private float volume = 1f;
    private boolean m3u8;
    /**
     * Kept so that a player made after the surface exists can be given it at once.
     */
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Opens the video at the path (or url) and prepares it. */
    public void setVideoPath(String path) {
        // false keeps a start asked for earlier, so start works the same whether it is called
        // before or after setVideoPath.
        release(false);
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                // The seek comes before the listener and before start, so both see, and play from,
                // the kept position.
                if (pendingSeek != 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = 0;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                startWhenPrepared = false;
                // Without a listener this returns false, so the error is reported as not handled.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        // If the surface does not exist yet, surfaceCreated sets the display later.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        player.setVolume(volume, volume);
        if (m3u8) {
            // an HLS playlist names its segments by url, so the player may open them over http(s)
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "file,http,https,tcp,tls,crypto,hls");
        }
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            // prepareAsync is never reached here, so prepared stays false and every guarded call
            // stays inert until the next setVideoPath.
            startWhenPrepared = false;
            if (onErrorListener != null) {
                onErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        player.prepareAsync();
    }

    public void start() {
        // Recorded even before preparation, so that the prepared callback starts playback.
        startWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    /** Whether the next video set is an HLS (m3u8) playlist. */
    public void setIsM3u8(boolean m3u8) {
        this.m3u8 = m3u8;
    }

    /** The video's width in pixels; 0 until it is prepared. */
    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    /** The video's height in pixels; 0 until it is prepared. */
    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    /** The length of the video in milliseconds; 0 until it is prepared. */
    public int getDuration() {
        // The player's long duration is cast to int milliseconds.
        return prepared ? (int) player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? (int) player.getCurrentPosition() : 0;
    }

    /** The sound volume, 0 (muted) to 1; kept for the next video too. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** The frame shown now, or null before the video is prepared. */
    public Bitmap getCurrentFrame() {
        if (!prepared || player.getVideoWidth() <= 0 || player.getVideoHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes four bytes per pixel, so 1280 x 720 needs 3,686,400 bytes. The caller
        // owns the bitmap that is returned.
        Bitmap bitmap = Bitmap.createBitmap(player.getVideoWidth(), player.getVideoHeight(), Bitmap.Config.ARGB_8888);
        if (!player.getCurrentFrame(bitmap)) {
            // Freed at once when no frame was copied, since the caller only gets null.
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }

    public void release() {
        release(true);
    }

    /** Lets the player go; with clearTargetState a pending start is dropped too. */
    public void release(boolean clearTargetState) {
        if (player != null) {
            // reset returns the player to its idle state before it is released.
            player.reset();
            player.release();
            player = null;
        }
        // Cleared even when no player existed, so no prepared state or seek outlives a player.
        prepared = false;
        pendingSeek = 0;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // Detached so the player no longer draws to a surface that is gone; surfaceCreated
            // attaches the next one.
            player.setDisplay(null);
        }
    }
}
