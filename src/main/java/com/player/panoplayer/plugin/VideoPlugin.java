/*
 * Plays panoramic video. Setting an entry creates a new sphere renderer and a
 * com.player.control.VideoPlugin that opens the video, with its prepared event routed through
 * VideoLoadListener. drawFrame configures the renderer from the first captured frame and
 * afterwards only updates the external texture. stop releases that texture. The entry, draw,
 * release and disable methods all synchronize on this object, so a release cannot interleave with
 * a frame.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.config.scene.Scene;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlugin;
import com.player.render.SphereRenderer;

public class VideoPlugin extends PanoPlugin {


    private com.player.control.VideoPlugin plane;
    private Bitmap bitmap = null;

    private SphereRenderer scene;
    public VideoPlugin(PanoPlayer player) {
        super(player);
    }


    @Override
    public void start() {
        super.start();
    }

    @Override
    public synchronized void setEntry(Scene entry) {
        super.setEntry(entry);
        bitmap = null;

        scene = new SphereRenderer();

        plane = new com.player.control.VideoPlugin(player,context,entry);
        plane.setPanoListener(player.getPluginListener());
        plane.setPreparedListener(new VideoLoadListener(this));
        player.setScene(scene);

        plane.openVideo();

    }

    @Override
    public void stop() {
        super.stop();
        releasePlane();
    }

    public synchronized void releasePlane(){
        Log.d("PanoPalyer WVideoPlugin","mpPlane release");
        if(plane!=null){
            plane.releaseTexture();
            plane = null;
        }
    }

    public synchronized void drawFrame(){


        if(plane!=null&&plane.isVideoFrameReady()){
            // Only the first captured frame configures the renderer, and its size overwrites the
            // entry's image width and height. setEntry clears bitmap, so a new video runs this
            // again.
            if(bitmap==null){
                bitmap = plane.captureFrame();
                if(bitmap!=null){
                    entry.image.width = bitmap.getWidth();
                    entry.image.height = bitmap.getHeight();
                    scene.setViewConfig(entry.image);
                    scene.initProgramAlt(context);
                    // Aspect ratio is width over height, e.g. 1920x960 gives 2.0.
                    scene.onScaleChanged(
                            bitmap.getWidth()*1f/bitmap.getHeight());
                    Log.d("PanoPalyer WVideoPlugin","width = "+bitmap.getWidth()+",height"+bitmap.getHeight());
                }

            }
            if(bitmap!=null){

                GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

                plane.updateFrame();
            }
        }
    }

    public synchronized void disableTexture(){
        GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }


}
