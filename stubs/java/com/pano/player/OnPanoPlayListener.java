/*
 * Stand-in for the pano player view library's panorama listener (not served by any registry):
 * what a PanoPlayerView or PanoLiveView reports about loading its panorama.
 */
package com.pano.player;

import com.player.panoplayer.PanoPlayer;

public interface OnPanoPlayListener {

    /** The first frame of the panorama is ready. */
    void onLoaded();

    void onLoading();

    void onError(PanoPlayer.PanoPlayerErrorCode errorCode);
}
