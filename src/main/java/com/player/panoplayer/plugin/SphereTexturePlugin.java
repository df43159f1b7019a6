/*
 * Loads a panorama split into four images. setEntry installs a fresh renderer from the image
 * config, builds four URIs from the template, and queues the preview first and then the four
 * parts. Each load becomes a SphereFaceLoadTask on the player's pending list.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.player.config.scene.Scene;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlugin;
import com.player.render.ProjectionRenderer;
import com.player.util.ImageLoadListener;
import com.player.util.ImageLoadQueue;

public class SphereTexturePlugin extends PanoPlugin implements ImageLoadListener {
    
    ProjectionRenderer renderer;
    String imageUriFront;
    String imageUriBack;
    String imageUriLeft;
    String imageUriRight;

    public SphereTexturePlugin(PanoPlayer plugin) {
        super(plugin);
    }

    @Override
    public void setEntry(Scene entry) {
        super.setEntry(entry);

        renderer = entry.image.createRenderer();
        player.setScene(renderer);
        
    	//build urls
        ImageLoadQueue queue = new ImageLoadQueue(this);
    	String templateUri = this.entry.image.url;
    	// Each %s in the template becomes the part index, so "tile_%s.jpg" gives tile_0.jpg
    	// through tile_3.jpg. SphereFaceLoadTask matches against these same strings.
    	this.imageUriFront = templateUri.replaceAll("%s", "0");
    	this.imageUriBack = templateUri.replaceAll("%s", "1");
    	this.imageUriLeft = templateUri.replaceAll("%s", "2");
    	this.imageUriRight = templateUri.replaceAll("%s", "3");

        //send queue
        queue.enqueue(entry.preview.url);
        queue.enqueue(this.imageUriFront);
        queue.enqueue(this.imageUriBack);
        queue.enqueue(this.imageUriLeft);
        queue.enqueue(this.imageUriRight);

        queue.start();
    }
    
	@Override
	public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
        Log.d("sphere", "imageUri loaded" + imageUri);
        
		SphereFaceLoadTask task = new SphereFaceLoadTask(this, imageUri, loadedImage);
        player.pendingTasks.add(task);
        // Completion depends on the right-part URI alone, so the listener fires when that load
        // arrives whether or not the other parts have arrived.
        if(!imageUri.isEmpty() && imageUri.equals(imageUriRight) && player.getPanoListener() != null)
            player.getPanoListener().PanoPlayOnLoaded();
	}
}
