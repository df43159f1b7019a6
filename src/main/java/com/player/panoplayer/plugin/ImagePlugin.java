/*
 * Shows a still panoramic image. Setting an entry builds a fresh sphere renderer, installs it on
 * the player, and starts a load queue for the entry's image url. When loading completes, the
 * bitmap is wrapped in an ImageLoadCallback and added to the player's pending tasks. When that
 * task runs, it sets the bitmap, view config and program on the renderer. The pano listener is
 * then told loading finished.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.player.config.scene.Scene;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlugin;
import com.player.render.SphereRenderer;
import com.player.util.ImageLoadListener;
import com.player.util.ImageLoadQueue;

public class ImagePlugin extends PanoPlugin implements ImageLoadListener {

    private boolean ready = false;
    SphereRenderer scene;

    public ImagePlugin(PanoPlayer player) {
        super(player);

    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void setEntry(Scene entry) {
        super.setEntry(entry);
        this.entry = entry;
        ready = false;


        // A new renderer is made for each entry, so the callback's uri check is what ties a bitmap
        // to the right one.
        scene = new SphereRenderer();
        player.setScene(scene);

        ImageLoadQueue loadQueue = new ImageLoadQueue(this);
        Log.d("PanoPlayer","Path:"+entry.image.url);
        loadQueue.enqueue(entry.image.url);
        loadQueue.start();

    }

    @Override
    public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
        Log.d("","imageUri loaded"+imageUri);

        ImageLoadCallback callback = new ImageLoadCallback(this,imageUri,loadedImage);
        player.pendingTasks.add(callback);

        // The listener fires as soon as the task is queued, before the bitmap has reached the
        // renderer.
        if(player.getPanoListener()!=null)
        player.getPanoListener().PanoPlayOnLoaded();

    }


    @Override
    public void stop() {
        super.stop();

    }

}
