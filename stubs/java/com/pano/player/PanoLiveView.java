/*
 * Stand-in for com.pano.player.PanoLiveView of the pano player view library (not served by any
 * registry): a PanoPlayerView for live streams. Its player sits in the private field "panoPlayer",
 * which callers reach by reflection to start the stream.
 */
package com.pano.player;

import android.content.Context;
import android.util.AttributeSet;

import com.player.panoplayer.PanoPlayer;
import com.player.util.ViewMode;

public class PanoLiveView extends PanoPlayerView {

    private final PanoPlayer panoPlayer;

    public PanoLiveView(Context context) {
        this(context, null);
    }

    public PanoLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        panoPlayer = getPanoPlayer();
    }

    public void changeViewModel(ViewMode mode) {
        setViewMode(mode);
    }
}
