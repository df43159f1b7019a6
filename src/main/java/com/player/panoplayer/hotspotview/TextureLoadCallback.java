package com.player.panoplayer.hotspotview;

import android.graphics.Bitmap;

import com.player.control.GlTask;

/** Queued task that uploads the loaded bitmap into the hotspot's texture
 * 
 *
 */
class TextureLoadCallback implements GlTask {  
	final GlImageHotspotView owner;
	private final String url;
	private final Bitmap bitmap;
	
	TextureLoadCallback(GlImageHotspotView owner, String url, Bitmap bitmap) { 
		this.owner = owner;
		this.url = url;
		this.bitmap = bitmap;
	}
	
	@Override
	public void execute() {
		// Uploads only when the task was created with a URL.
		if(url != null){
			owner.texture.uploadBitmap(bitmap);
		}
	}  
}
