/*
 * Forwards the video player's prepared event to the owning plugin's pano listener, if one is set.
 */
package com.player.panoplayer.plugin;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class VideoLoadListener extends com.player.control.VideoPlugin.PreparedListener {

     final VideoPlugin owner;

     VideoLoadListener(VideoPlugin owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared2(IMediaPlayer mp) {
        if(owner.player.getPanoListener()!=null){
            owner.player.getPanoListener().PanoPlayOnLoaded();
        }


    }

}
