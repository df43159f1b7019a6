/*
 * Raises the plugin's frame flags whenever the SurfaceTexture receives a decoded frame, so the GL
 * thread's updateFrame latches it and isVideoFrameReady turns true.
 */
package com.player.control;

import android.graphics.SurfaceTexture;

class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    final VideoPlugin plugin;
    FrameAvailableListener(VideoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        plugin.frameAvailable = true;
        plugin.videoFrameReady = true;

        if (plugin.restartPending) {
            plugin.restartPending = false;
        }
    }
}
