/*
 * Stand-in for the pano player view library's play-state listener (not served by any registry):
 * what a PanoPlayerView or PanoLiveView reports about its video.
 */
package com.pano.player;

import com.player.panoplayer.PanoPlayer;

public interface OnPlayStateChangedListener {

    /** The video player was created; the view's plugin is available from now on. */
    void onStateInit();

    /** Times in ms. */
    void onProgressChanged(int position, int bufferPosition, int totalTime);

    void onPlayError(PanoPlayer.PanoPlayerErrorStatus errorStatus, String error);

    void onStatusChanged(PanoPlayer.PanoVideoPluginStatus status);

    void onPlayComplete();
}
