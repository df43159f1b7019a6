/*
 * A GL task that onPrepared queues on the pano player. When run on the GL thread, it makes a fresh
 * external texture and hands it to the media player as its output surface.
 */
package com.player.control;

import android.view.Surface;

class SurfaceSetter implements GlTask {
    final VideoPlugin plugin;
    SurfaceSetter(VideoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute() {
        synchronized (this) {
            plugin.frameAvailable = false;
            plugin.surfaceTexture = plugin.createSurfaceTexture();
            if (plugin.mediaPlayer != null) {
                plugin.mediaPlayer.setSurface(new Surface(plugin.surfaceTexture));
            }
        }
    }
}
