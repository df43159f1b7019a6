/*
 * Plays a panoramic video onto a ProjectionRenderer. setEntry resets the per-entry flags, creates
 * the renderer and a VideoPlugin for the entry, attaches VideoPlayerListener for the prepared
 * event, and starts opening the video. drawFrame shares a lock with setEntry; on each call it
 * pushes the latest frame into the texture and, once a frame is ready, sends the one-time loaded
 * notification. release drops the player and the upload state.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.config.scene.Scene;
import com.player.control.VideoPlugin;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlugin;
import com.player.render.ProjectionRenderer;
import com.player.util.TextureUploader;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class VideoTexturePlugin extends PanoPlugin {

    private VideoPlugin mediaPlayer;
    ProjectionRenderer renderer;
    TextureUploader uploader;
    Scene scene;

    /**
     * Holds the first frame captured in texture modes other than 1. Once it is non-null, the image
     * size and layout have been applied for this entry.
     */
    private Bitmap frameBitmap = null;
    private Bitmap lastBitmap = null;
    /**
     * Records whether initProgramAlt has run for the captured-frame path. It resets on each
     * setEntry, and also when an uploader and last bitmap exist but no frame was drawn.
     */
    private boolean frameReady = false;
    /**
     * Makes PanoPlayOnLoaded fire at most once per setEntry.
     */
    private boolean loadNotified = false;


    public VideoTexturePlugin(PanoPlayer plugin) {
        super(plugin);
    }

    /**
     * Reads metadata only for imageType 11 or above 2000. Types 2002, 2005 and 11 take
     * "original_format" and 2004 takes "description"; any other type above 2000 passes null to
     * parseInfo. It is called from the prepared callback, after setEntry has created mediaPlayer.
     */
    final void updateMetaInfo() {
        if((entry.image.imageType > 2000) || (entry.image.imageType == 11)) {
            IjkMediaMeta mediaMeta = mediaPlayer.getMediaMeta();
            String infodata = null;
            switch (entry.image.imageType) {
                case 2002:
                    infodata = mediaMeta.getString("original_format");
                    Log.e("PanoPalyer VideoPlugin", "camtwins infodata:" + infodata);
                    break;
                case 2004:
                    infodata = mediaMeta.getString("description");
                    break;
                case 2005:
                    infodata = mediaMeta.getString("original_format");
                    break;
                case 11:
                    infodata = mediaMeta.getString("original_format");
                    Log.e("PanoPalyer VideoPlugin", "camsphere800 infodata:" + infodata);
                    break;
            }
            entry.image.parseInfo(infodata);
        }
    }

    public void start() {
        super.start();
    }

    public void setVolume(int mode) {
        if(mediaPlayer != null)
            mediaPlayer.seekTo(mode);
    }

    /**
     * Shares the lock with drawFrame, so a frame draw never sees the flags half reset. The
     * renderer is made the scene before openVideo runs.
     */
    public synchronized void setEntry(Scene entry) {
        super.setEntry(entry);

        this.scene = entry;
        frameBitmap = null;
        frameReady = false;
        loadNotified = false;

        renderer = entry.image.createRenderer();
        mediaPlayer = new VideoPlugin(player, context, entry);
        mediaPlayer.setPanoListener(player.getPluginListener());
        mediaPlayer.setPreparedListener(new VideoPlayerListener(this));

        player.setScene(renderer);
        mediaPlayer.openVideo();
    }

    public void stop() {
        super.stop();
        release();
    }

    public int getCurrentPosition(){
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public void start2() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    /**
     * A second call does nothing because mediaPlayer is already null. frameBitmap is not cleared
     * here; setEntry clears it.
     */
    public void release() {
        Log.d("PanoPalyer VideoPlugin", "mpPlane release");
        if (mediaPlayer != null) {
            mediaPlayer.releaseTexture();
            mediaPlayer = null;
            uploader = null;
            lastBitmap = null;
        }
    }

    public void reset(){
        Log.d("PanoPalyer VideoPlugin", "mpPlane reset");
        if (mediaPlayer != null) {
            mediaPlayer.reset(true);
        }
    }

    /**
     * Works only when a player reports a ready frame and a renderer exists. In texture mode 1, the
     * view config and alternate program are reapplied on every call where getInvertedView is
     * false, then the external texture is updated. Other modes capture one frame to set the
     * layout, then update the texture on each call and initialise the program once per frameReady
     * cycle.
     */
    public synchronized void drawFrame() {
        boolean drawn = false;
        if (mediaPlayer != null && mediaPlayer.isVideoFrameReady() && renderer != null) {
            if(scene.image.textureMode == 1) {
                if(!renderer.getInvertedView()) {
                    renderer.setViewConfig(entry.image);
                    renderer.initProgramAlt(context);
                }
                //update texture
                GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                mediaPlayer.updateFrame();
            } else {
                // The first successful capture sets the entry's size and scale, so a 2048x1024
                // frame gives 2.0. If capture returns null, this call draws nothing and the
                // capture is retried on the next call.
                if (frameBitmap == null) {
                    frameBitmap = mediaPlayer.captureFrame();
                    if (frameBitmap != null) {
                        entry.image.width = frameBitmap.getWidth();
                        entry.image.height = frameBitmap.getHeight();

                        entry.image.pending = false;
                        entry.image.applyLayout(frameBitmap);

                        renderer.onScaleChanged(frameBitmap.getWidth() * 1.0f / frameBitmap.getHeight());
                        renderer.setViewConfig(entry.image);
                        Log.d("PanoPalyer VideoPlugin", "width = " + frameBitmap.getWidth() + ",height" + frameBitmap.getHeight());
                    }
                }

                if (frameBitmap != null) {

                    //update texture
                    GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                    drawn = true;
                    mediaPlayer.updateFrame();
                    if (!frameReady) {
                        renderer.initProgramAlt(context);
                        frameReady = true;
                    }
                }
            }

            // Fires on the first call that has a ready frame and a renderer, even in texture mode
            // 1 and even when no frame has been captured yet.
            if(player.getPanoListener() != null && !loadNotified){
                loadNotified = true;
                player.getPanoListener().PanoPlayOnLoaded();
            }
        }

        // Both fields are cleared in release. When both are present and nothing was drawn,
        // frameReady resets so the next drawn frame initialises the program again.
        if (uploader != null && lastBitmap != null) {
            if (!drawn) {
                uploader.hasTexture();
                frameReady = false;
            }
        }
    }

    /**
     * Disables the external OES texture target that drawFrame enables.
     */
    public synchronized void disableTexture() {
        GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }


}
