/*
 * Loads a cube-map panorama. start installs a CubeMapRenderer as the player's scene, and setEntry
 * builds seven URIs and queues them on an ImageLoadQueue. Each loaded bitmap is wrapped in a
 * CubeFaceLoadTask and added to the player's pending task list. On the seventh load callback since
 * setEntry, the pano listener is told the scene is loaded.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.player.config.scene.Scene;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlugin;
import com.player.render.CubeMapRenderer;
import com.player.util.ImageLoadListener;
import com.player.util.ImageLoadQueue;

public class CubeTexturePlugin extends PanoPlugin implements ImageLoadListener {

    CubeMapRenderer renderer;
    String imageUriFront;
    String imageUriBack;
    String imageUriLeft;
    String imageUriRight;
    String imageUriUp;
    String imageUriDown;
    String imageUriDown2;

    /**
     * Counts load callbacks since the last setEntry, which resets it to 0.
     */
    private int loop;

    public CubeTexturePlugin(PanoPlayer plugin) {
        super(plugin);
    }

    public void start() {
        super.start();

        // Reuses the player's current renderer when it is already a CubeMapRenderer and otherwise
        // creates one; in both cases it is set as the scene again.
        if(player.scene instanceof CubeMapRenderer)
        	renderer = (CubeMapRenderer)player.scene;

    	if(!(player.scene instanceof CubeMapRenderer)) {
    		renderer = new CubeMapRenderer();
    	}

    	player.setScene(renderer);    
    }

    @Override
    public void setEntry(Scene entry) {
        super.setEntry(entry);
        loop = 0;

    	//build urls
    	String templateUri = this.entry.image.url;
    	// The first URI is the preview image. The other six replace every %s in the image URL
    	// template with a letter; as a regex, "%s" matches that literal text, so "pano_%s.jpg"
    	// gives "pano_f.jpg" for imageUriBack.
    	this.imageUriFront = this.entry.preview.url;
    	this.imageUriBack = templateUri.replaceAll("%s", "f");
    	this.imageUriLeft = templateUri.replaceAll("%s", "b");
    	this.imageUriRight = templateUri.replaceAll("%s", "l");
    	this.imageUriUp = templateUri.replaceAll("%s", "r");
    	this.imageUriDown = templateUri.replaceAll("%s", "u");
    	this.imageUriDown2 = templateUri.replaceAll("%s", "d");
        
        //send queue
        ImageLoadQueue queue = new ImageLoadQueue(this);
        queue.enqueue(this.imageUriFront);
        queue.enqueue(this.imageUriBack);
        queue.enqueue(this.imageUriLeft);
        queue.enqueue(this.imageUriRight);
        queue.enqueue(this.imageUriUp);
        queue.enqueue(this.imageUriDown);
        queue.enqueue(this.imageUriDown2);
        queue.start();
    }
    
	@Override
	public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
        Log.d("", "imageUri loaded" + imageUri);
        
		CubeFaceLoadTask task = new CubeFaceLoadTask(this, imageUri, loadedImage);
        // The counter counts callbacks, not distinct faces, so the notification fires on the
        // seventh call whatever URIs arrived, and only once until setEntry resets the counter.
        loop++;
        // Renderer work is deferred to whatever drains pendingTasks instead of running inside this
        // load callback.
        player.pendingTasks.add(task);
        
        if(loop == 7 && player.getPanoListener() != null)
            player.getPanoListener().PanoPlayOnLoaded();
	}
        
    public void stop() {
        super.stop();
    }
}
