/*
 * Ties playback to the SurfaceView's lifecycle. Creating the surface stores its holder and resumes
 * the plugin; destroying it clears the holder and pauses. Size changes are ignored, and start and
 * pause do nothing until the player is prepared.
 */
package com.player.control;

import android.util.Log;
import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final VideoPlugin plugin;
    SurfaceCallback(VideoPlugin plugin) {
        this.plugin = plugin;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        plugin.surfaceHolder = holder;
        plugin.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(VideoPlugin.TAG, "surfaceDestroyed ");
        plugin.surfaceHolder = null;
        plugin.pause();
    }
}
