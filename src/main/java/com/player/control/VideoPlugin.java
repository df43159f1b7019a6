/*
 * Plays a video from the scene's url through IjkMediaPlayer into an external OES texture for the
 * panorama renderer. openVideo registers the surface callback, then configures and asynchronously
 * prepares the player. onPrepared queues a SurfaceSetter on the pano player's pending GL tasks,
 * and that task creates the SurfaceTexture and attaches it to the player. Each decoded frame
 * raises flags through FrameAvailableListener, and updateFrame, on the GL thread, latches the
 * frame and reports status and progress. playState decides which player calls are allowed, while
 * playerStatus records what the listener was last told.
 */
package com.player.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.player.config.scene.Image2;
import com.player.config.scene.Scene;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PluginVideoListener;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlugin implements
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    static final String TAG = "IjkMediaPanoPalyer VideoPlugin";

    // Values of playState
    private static final int ERROR = -1;
    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    /**
     * Only PREPARED, STARTED, PAUSED and PLAYBACKCOMPLETED pass isPlayable; ERROR, IDLE and
     * PREPARING block every gated player query.
     */
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int PLAYBACKCOMPLETED = 5;

    /**
     * Package-private so SurfaceSetter can attach the output surface; null before openVideo and
     * after release.
     */
    IjkMediaPlayer mediaPlayer;
    private PanoPlayer panoPlayer;
    private Context context;
    private Scene source;
    private PreparedListener preparedListener;
    private PluginVideoListener listener;
    /**
     * The status last reported to the listener, checked before each report so transitions such as
     * PLAYING to BUFFER_EMPTY fire once.
     */
    private PanoPlayer.PanoVideoPluginStatus playerStatus;

    private int playState = 0;
    /**
     * Is -1 while no texture exists; createSurfaceTexture stores the generated name and
     * releaseTexture deletes it.
     */
    private int textureName = -1;
    SurfaceTexture surfaceTexture;
    /**
     * Set by FrameAvailableListener from the frame callback and consumed by updateFrame, so each
     * raise leads to one updateTexImage.
     */
    boolean frameAvailable;
    boolean videoFrameReady = false;
    private float seekPercent = 0f;
    int playCount = 0;
    /**
     * Lets updateFrame report PLAYING for the first latched frame only, once per openVideo.
     */
    private boolean statusReported = false;
    /**
     * Counts latched frames only up to 1; zero keeps the scene view hidden for the first frame.
     */
    private int frameCounter = 0;
    private GlTask readyCallback;

    /**
     * Cleared when the next video frame arrives.
     */
    public boolean restartPending = false;


    SurfaceHolder surfaceHolder = null;
    /**
     * One callback per plugin, registered by openVideo so that surface creation starts playback
     * and surface destruction pauses it.
     */
    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceCallback(this);

    public VideoPlugin(PanoPlayer panoPlayer, Context context, Scene scene) {
        setup(panoPlayer, context, scene);
    }

    /**
     * Builds a Scene whose image is a new Image2 carrying only this url; other Image2 fields, such
     * as the mediaCodec that openVideo reads, keep their defaults.
     */
    public VideoPlugin(PanoPlayer panoPlayer, Context context, String url) {
        Scene source = new Scene();
        Image2 staticImageSource = new Image2();
        staticImageSource.url = url;
        source.image = staticImageSource;
        setup(panoPlayer, context, source);
    }

    /**
     * Must run with a current GL context. Frames from a SurfaceTexture are sampled through the
     * external OES target, so the new name is bound there with edge clamping and linear filtering,
     * then kept in textureName for updateFrame and releaseTexture.
     */
    final synchronized SurfaceTexture createSurfaceTexture() {
        // Generate the actual texture.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int videoTextureID = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureID);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        textureName = videoTextureID;

        Log.d(TAG, "createSurfaceTexture textureName:" + textureName);
        // Create a new SurfaceTexture with the texture.
        SurfaceTexture result = new SurfaceTexture(videoTextureID);
        // Each frame the texture receives raises the plugin's frame flags for the GL thread.
        result.setOnFrameAvailableListener(new FrameAvailableListener(this));
        return result;
    }

    /**
     * Reopens from scratch: any existing player is released first, and the
     * per-session flags are cleared so the first new frame reports status again.
     */
    public synchronized void openVideo() {
        // A repeated openVideo discards the previous player before building the new one.
        if (mediaPlayer != null) {
            release(false);
        }
        statusReported = false;
        videoFrameReady = false;
        frameAvailable = false;
        frameCounter = 0;
        // Registered on every open so that surfaceCreated and surfaceDestroyed drive start and
        // pause.
        panoPlayer.getSurfaceView().getHolder().addCallback(surfaceHolderCallback);
        Log.d(TAG, "openVideo start");
        try {
            playerStatus = PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_UNPREPARED;

            mediaPlayer = new IjkMediaPlayer();
            // The mediacodec choice comes from the scene's image. The other options are fixed:
            // hardware decoding for all, AVC and HEVC streams, RV32 overlay, start once prepared,
            // and reconnect at the format layer.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec",
                    source.image.mediaCodec);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec_all_videos", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec_avc", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec_hevc", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "start-on-prepared", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);

            // The prefix test is case-sensitive. A url starting with lowercase rtsp turns off
            // packet buffering and caps limit_packets at 25, while uppercase RTSP keeps the
            // defaults.
            if (source.image.url.startsWith("rtsp")) {
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "limit_packets", 25);
            }

            if (panoPlayer.getPluginListener() != null) {
                panoPlayer.getPluginListener().PluginVideoOnInit();
            }

            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            Uri uri = Uri.parse(source.image.url);
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnInfoListener(this);
            // PREPARING is set before prepareAsync so isPlayable stays false until onPrepared
            // moves the state on.
            playState = PREPARING;
            mediaPlayer.prepareAsync();
            Log.d(TAG, "openVideo end");
        } catch (RuntimeException e) {
            playState = ERROR;
            e.printStackTrace();
        } catch (IOException e) {
            playState = ERROR;
            e.printStackTrace();
        }
    }

    /**
     * Any position, including 0, is passed to the player once it is playable.
     */
    public synchronized void seekTo(int position) {
        if (isPlayable()) {
            mediaPlayer.seekTo(position);
        }
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * Only stores the references and sets IDLE; it leaves any existing mediaPlayer untouched.
     */
    public void setup(PanoPlayer panoPlayer, Context context, Scene source) {
        this.playState = IDLE;
        this.panoPlayer = panoPlayer;
        this.context = context;
        this.source = source;
    }

    public void setPanoListener(PluginVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Errors from the player during teardown are swallowed. The field is nulled and the state set
     * to IDLE either way, so isPlayable turns false.
     */
    public synchronized void release(boolean releasemedia) {
        if (mediaPlayer != null) {
            Log.d(TAG, "release start");
            try {
                mediaPlayer.resetListeners();
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
            playState = IDLE;
            Log.d(TAG, "release end");
        }
    }

    /**
     * Does nothing before onPrepared, which is why surfaceCreated can call it early. Each
     * successful call reports PLAYING, even if the player was already playing.
     */
    public synchronized void start() {
        if (mediaPlayer != null && isPlayable()) {
            playState = STARTED;
            mediaPlayer.start();

            playerStatus = PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING;
            if (listener != null)
                listener.PluginVideoOnStatusChanged(playerStatus);
        }
    }

    /**
     * Unlike release, keeps the player object but leaves it IDLE, so playable-gated calls stop
     * until openVideo builds a new one.
     */
    public synchronized void reset(boolean releasemedia) {
        if (mediaPlayer != null) {
            Log.d(TAG, "reset start");

            try {
                mediaPlayer.resetListeners();
                mediaPlayer.reset();
            } catch (Exception e) {
            }
            playState = IDLE;
            Log.d(TAG, "reset end");
        }
    }

    /**
     * Reports PAUSE only when the player was actually playing, so pausing twice notifies once.
     */
    public synchronized void pause() {
        if (mediaPlayer != null && isPlayable() && mediaPlayer.isPlaying()) {
            playState = PAUSED;
            mediaPlayer.pause();


            playerStatus = PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PAUSE;
            if (listener != null)
                listener.PluginVideoOnStatusChanged(playerStatus);
        }
    }

    protected boolean isPlayable() {
        return mediaPlayer != null &&
                playState != ERROR &&
                playState != IDLE &&
                playState != PREPARING;
    }

    /**
     * Returns null when not playable, when the player has no metadata bundle, or when parsing
     * yields no stream list.
     */
    public synchronized IjkMediaMeta getMediaMeta() {
        if (!isPlayable())
            return null;

        Bundle bundle = mediaPlayer.getMediaMeta();
        if (bundle == null)
            return null;

        IjkMediaMeta meta = IjkMediaMeta.parse(bundle);

        if (meta == null || meta.mStreams == null)
            return null;

        return meta;
    }

    public synchronized int getDuration() {
        return isPlayable() ? (int) mediaPlayer.getDuration() : 0;
    }

    /**
     * After completion this returns the duration, for example 60000 for a duration of 60000, so
     * progress ends full. When not playable it returns 0.
     */
    public synchronized int getCurrentPosition() {
        return isPlayable() && playState != PLAYBACKCOMPLETED ? (int) mediaPlayer.getCurrentPosition() :
                (playState == PLAYBACKCOMPLETED ? (int) mediaPlayer.getDuration() : 0);
    }

    public boolean isVideoFrameReady() {
        return videoFrameReady;
    }


    /**
     * Returns null with no player, with a video width of 0, or when the player cannot copy its
     * current frame into the ARGB_8888 bitmap.
     */
    public Bitmap captureFrame() {
        Bitmap result = null;
        if (mediaPlayer != null) {
            if (mediaPlayer.getVideoWidth() != 0) {
                Bitmap bitmap = Bitmap.createBitmap(mediaPlayer.getVideoWidth(),
                        mediaPlayer.getVideoHeight(),
                        Bitmap.Config.ARGB_8888);
                if (mediaPlayer.getCurrentFrame(bitmap)) {
                    result = bitmap;
                }
            }
        }
        return result;
    }

    /**
     * Needs the GL context, since it calls updateTexImage and glBindTexture. updateTexImage
     * latches the newest decoded frame into the OES texture. The texture is rebound on every call,
     * even with no new frame, so the renderer keeps sampling it.
     */
    public void updateFrame() {
        synchronized (this) {
            if (frameAvailable) {
                frameAvailable = false;
                //Copy video texture's data to externalTextureTarget
                if (surfaceTexture != null) {
                    surfaceTexture.updateTexImage();
                    if (panoPlayer.scene != null) {
                        // Trace: on the first latched frame the counter is 0, so viewEnabled is
                        // set false and the counter becomes 1. From the second frame on,
                        // viewEnabled is true, so the scene stays hidden until a second frame
                        // arrives.
                        if(frameCounter != 0)
                        {
                            panoPlayer.scene.viewEnabled = true;
                        }
                        else {
                            panoPlayer.scene.viewEnabled = false;
                            frameCounter = frameCounter + 1;
                        }
                    }
                }
                // The first latched frame after openVideo reports PLAYING unless that is already
                // the last status. The flag is set even without a listener.
                if (!statusReported) {
                    if (listener != null && playerStatus != PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING) {

                        playerStatus = PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING;
                        listener.PluginVideoOnStatusChanged(playerStatus);
                    }
                    statusReported = true;
                }
                //update play progress callback
                if (listener != null && isPlayable())
                    listener.PluginVideoOnProgressChanged(getCurrentPosition(), getBufferedPosition(), getDuration());
            }
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureName);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    public synchronized int getBufferedPosition() {
        return (int) seekPercent * getDuration() / 100;
    }

    /**
     * Frees up internal resources and invalidates the external texture id
     * Should be called from an OpenGL thread with the correct OpenGL context
     */
    public synchronized void releaseTexture() {
        // Releases the player before the texture and SurfaceTexture it renders into. textureName
        // goes back to -1 and surfaceTexture to null, so a repeated call skips both.
        release(true);
        if (textureName > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureName}, 0);
            textureName = -1;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }


    /**
     * PLAYBACKCOMPLETED still passes isPlayable, so seekTo and getDuration keep working and
     * getCurrentPosition reports the duration. FINISH is reported only once.
     */
    @Override
    public synchronized void onCompletion(IMediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        playState = PLAYBACKCOMPLETED;
        if (listener != null && playerStatus != PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_FINISH) {
            playerStatus = PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_FINISH;
            listener.PluginVideoOnStatusChanged(playerStatus);
        }
    }

    /**
     * Every error is reported in the network category, whatever what and extra hold; ERROR makes
     * isPlayable false.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "mediaplayer error");

        playState = ERROR;
        if (listener != null) {
            listener.PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus.ERRORSTATUS_NERWORK,
                    "视频格式错误，或者网络异常");
        }
        return false;
    }

    /**
     * Ignored once the status is STOP. Codes -1004 and -110 report a network error and -1010 a
     * format error. Buffering start moves PLAYING to BUFFER_EMPTY and buffering end moves it back,
     * so a buffering start while paused reports nothing.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (playerStatus != PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_STOP) {
            switch (what) {
                case -1004:
                    if (listener != null)
                        listener.PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus.ERRORSTATUS_NERWORK,
                                "网络异常");
                    break;
                case -110:
                    if (listener != null)
                        listener.PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus.ERRORSTATUS_NERWORK,
                                "网络异常");
                    break;
                case -1010:
                    if (listener != null)
                        listener.PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus.ERRORSTATUS_FORMAT,
                                "视频格式错误");
                    break;


                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.e(TAG, "video rendering start");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (listener != null && playerStatus == PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING) {

                        playerStatus = PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_BUFFER_EMPTY;
                        listener.PluginVideoOnStatusChanged(playerStatus);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (listener != null && playerStatus == PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_BUFFER_EMPTY) {

                        playerStatus = PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_PLAYING;
                        listener.PluginVideoOnStatusChanged(playerStatus);
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Queues a SurfaceSetter so the GL thread creates and attaches the output surface, then starts
     * the player directly. Calling mediaPlayer.start instead of start leaves playState at PREPARED
     * and reports nothing; updateFrame reports PLAYING on the first frame.
     */
    @Override
    public synchronized void onPrepared(IMediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        readyCallback = new SurfaceSetter(this);
        panoPlayer.pendingTasks.add(readyCallback);
        playState = PREPARED;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (preparedListener != null) {
            preparedListener.onPrepared2(mp);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.d(TAG, "onSeekComplete" + mp.getCurrentPosition());
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num,
            int sar_den) {
        Log.d(TAG, "onVideoSizeChanged");
    }

    /**
     * A hook with an empty onPrepared2; subclass it and pass it to setPreparedListener to run code
     * after the plugin's own onPrepared steps.
     */
    public static class PreparedListener {
        public void onPrepared2(IMediaPlayer mp) {
        }
    }

}
