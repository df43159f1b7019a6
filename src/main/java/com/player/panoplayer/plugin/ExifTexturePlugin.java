/*
 * Loads a single-image panorama whose layout can depend on the camera that took it. setEntry
 * installs the renderer the image config creates and queues the preview and then the full image.
 * Each load becomes an ExifFaceLoadTask on the player's pending list, and the pano listener is
 * told the scene is loaded when the full image URL arrives. readCameraModel gives those tasks the
 * EXIF camera model.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.player.config.scene.Scene;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlugin;
import com.player.render.ProjectionRenderer;
import com.player.util.ImageLoadListener;
import com.player.util.ImageLoadQueue;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifTexturePlugin extends PanoPlugin implements ImageLoadListener {

    ProjectionRenderer renderer;
    protected Handler handler = new Handler();;
    boolean exifChecked = false;

    public ExifTexturePlugin(PanoPlayer plugin) {
        super(plugin);
    }

    public String readCameraModel(String uri) {
        File file;
        if(uri.startsWith("file://")) {
            String path1 = uri.replace("file://", "");
            file = new File(path1);
        } else {
            // 从缓存文件中获得存储在本地的媒体文件
            file = ImageLoader.getInstance().getDiskCache().get(uri);
        }
        String model = null;
        try {
            ExifInterface exif = new ExifInterface();
            exif.readExif(file.getAbsolutePath(), 63);
            model = exif.getTagStringValue(ExifInterface.TAG_MODEL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    @Override
    public void setEntry(Scene entry) {
        super.setEntry(entry);
        exifChecked = false;

        // A new renderer is created for each entry, so nothing from the previous entry's renderer
        // carries over.
        renderer = entry.image.createRenderer();
        player.setScene(renderer);

        ImageLoadQueue queue = new ImageLoadQueue(this);

        //send queue
        queue.enqueue(entry.preview.url);
        queue.enqueue(entry.image.url);
        queue.start();
    }
    
	@Override
	public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
        Log.d("sphere", "imageUri loaded" + imageUri);
        
        ExifFaceLoadTask task = new ExifFaceLoadTask(this, imageUri, loadedImage);
        player.pendingTasks.add(task);
        // Only the full image triggers the notification, not the preview. The task is only queued
        // at this point, so the notification can arrive before the renderer has the bitmap.
        if(!imageUri.isEmpty() && imageUri.equals(entry.image.url) && player.getPanoListener() != null)
            player.getPanoListener().PanoPlayOnLoaded();
	}
}
