/*
 * Stand-in for com.pano.player.PanoPlayerView of the pano player view library (not served by any
 * registry): a view holding the project's panorama player (com.player.panoplayer.PanoPlayer) on
 * its GL surface, passing the player's callbacks on to the view's two listeners.
 */
package com.pano.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.player.config.scene.Scene;
import com.player.panoplayer.PanoPlayListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlugin;
import com.player.panoplayer.PluginVideoListener;
import com.player.panoplayer.plugin.VideoTexturePlugin;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ViewMode;

public class PanoPlayerView extends RelativeLayout implements PanoPlayListener, PluginVideoListener {

    private final PanoPlayerSurfaceView surfaceView;
    private final PanoPlayer player;
    private OnPanoPlayListener panoPlayListener;
    private OnPlayStateChangedListener playStateListener;

    public PanoPlayerView(Context context) {
        this(context, null);
    }

    public PanoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new PanoPlayerSurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player = new PanoPlayer(surfaceView, context, this);
        surfaceView.setRenderer(player);
        player.setPanoListener(this);
        player.setConfig(this);
    }

    protected PanoPlayer getPanoPlayer() {
        return player;
    }

    public void setOnPanoPlayListener(OnPanoPlayListener listener) {
        panoPlayListener = listener;
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        playStateListener = listener;
    }

    /** Plays the panoramic video at url. */
    public void play(String url) {
        PanoPlayerUtils.playVideo(player, url);
    }

    public void setViewMode(ViewMode mode) {
        player.setViewMode(mode);
    }

    public void setGyroEnable(boolean enable) {
        player.touchHandler.setGyroEnabled(enable);
    }

    /** The video plugin now playing, or null when no video plays. */
    public VideoTexturePlugin getPlugin() {
        PanoPlugin plugin = player.getCurrentPlugin();
        return plugin instanceof VideoTexturePlugin ? (VideoTexturePlugin) plugin : null;
    }

    /** Stops the video and the GL thread's rendering. */
    public void release() {
        player.stopVideo();
        surfaceView.onPause();
    }

    @Override
    public void PanoPlayOnEnter(Scene current) {
    }

    @Override
    public void PanoPlayOnLoading() {
        if (panoPlayListener != null) panoPlayListener.onLoading();
    }

    @Override
    public void PanoPlayOnLoaded() {
        if (panoPlayListener != null) panoPlayListener.onLoaded();
    }

    @Override
    public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorID) {
        if (panoPlayListener != null) panoPlayListener.onError(errorID);
    }

    @Override
    public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus state) {
        if (playStateListener == null) return;
        playStateListener.onStatusChanged(state);
        if (state == PanoPlayer.PanoVideoPluginStatus.VIDEO_STATUS_FINISH) {
            playStateListener.onPlayComplete();
        }
    }

    @Override
    public void PluginVideoOnInit() {
        if (playStateListener != null) playStateListener.onStateInit();
    }

    @Override
    public void PluginVideoOnProgressChanged(int stateCur, int stateBegin, int stateEnd) {
        if (playStateListener != null) playStateListener.onProgressChanged(stateCur, stateBegin, stateEnd);
    }

    @Override
    public void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus stateErrorCode, String state) {
        if (playStateListener != null) playStateListener.onPlayError(stateErrorCode, state);
    }
}
