/*
 * Handles the video player's prepared callback. When textureMode is 1, it stores the video size on
 * the entry and, for positive dimensions, passes the aspect ratio to the renderer, so 3840x1920
 * gives 2.0. Metadata is parsed in every case.
 */
package com.player.panoplayer.plugin;

import com.player.control.VideoPlugin;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class VideoPlayerListener extends VideoPlugin.PreparedListener {
    final VideoTexturePlugin owner;

    VideoPlayerListener(VideoTexturePlugin view) {
        owner = view;
    }

    public void onPrepared2(IMediaPlayer mp) {

        float width = (float) mp.getVideoWidth();
        float height = (float) mp.getVideoHeight();

        if(owner.scene.image.textureMode == 1) {
            owner.entry.image.width = (int) width;
            owner.entry.image.height = (int) height;
            if (width > 0 && height > 0)
                owner.renderer.onScaleChanged(width / height);
        }
        owner.updateMetaInfo();
    }
}
