/*
 * Draws a hotspot as a textured OpenGL triangle strip whose corners come from the hotspot's
 * locData points. onShow, called from the constructor before setupHotspot, reads path and type
 * from styleArg and turns each "x,y" pair in degrees into a 3D vector. For type "video" it creates
 * a VideoPlugin; for type "img" it starts loading the image. When the image arrives, onImageLoaded
 * queues a TextureLoadCallback on the player's pendingTasks to upload it, and each
 * onEyeModeChanged call draws the strip through the scene's position and texture-coordinate
 * attributes.
 */
package com.player.panoplayer.hotspotview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.View;

import com.player.config.scene.Hotspot;
import com.player.control.MatrixUtils;
import com.player.control.PanoRenderer;
import com.player.control.VideoPlugin;
import com.player.panoplayer.PanoPlayer;
import com.player.util.ImageLoadListener;
import com.player.util.ImageLoadQueue;
import com.player.util.TextureUploader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/** Hotspot drawn with OpenGL from a list of points, showing an image or a video
 * 
 *
 */
public class GlImageHotspotView extends HotspotView implements ImageLoadListener{
	TextureUploader texture;   

	float[] vertices;
	int vertexCount;
	FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;

	String type;
	String path;
	VideoPlugin video;
	Bitmap bitmap = null;
	
	public GlImageHotspotView(Context context){
		super(context);
		this.context = context; 
	}
	
	/** Initialization */
	public GlImageHotspotView(Context context,PanoPlayer player, Hotspot hotspot, String sceneData) { 
		super(context, player, hotspot, sceneData);
		this.onShow(); 
		super.setupHotspot();  
	} 
 
	/**
	 * Copies the array into a direct buffer in native byte order, 4 bytes per float, and rewinds
	 * it to position 0, as glVertexAttribPointer reads from the current position.
	 */
	public static FloatBuffer toFloatBuffer(float[] a) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(a.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(a);
		buffer.position(0);
		return buffer; 
	}
	
	private void openLinkTarget(){
		
		// Four corner texture coordinates in triangle-strip order, so at most four vertices of the
		// strip get a texture coordinate.
		float[] segments = new float[]{
				0.0f, 0.0f, 
				1.0f, 0.0f, 
				0.0f, 1.0f, 
				1.0f, 1.0f,
			};

		texCoordBuffer = toFloatBuffer(segments);	
	}
	
	private void showImageTarget(){
		
		// Draws nothing until onShow has built the vertices, and only for type "img"; video
		// hotspots are not drawn here.
		if(vertexBuffer == null || !"img".equals(type)){
			return;
		}
		
		if (texture == null){
			return;
		}
		
		texture.hasTexture();
	
		GLES20.glVertexAttribPointer( 
				player.scene.getPositionLocation(), 3, GLES20.GL_FLOAT, false, 0, vertexBuffer); 

		GLES20.glVertexAttribPointer(
				player.scene.getTexCoordLocation(), 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer); 

		// The texture buffer holds 8 floats, so the count is capped at 4; e.g. locData with 6
		// points still draws only the first 4.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, Math.min(vertexCount, texCoordBuffer.capacity() / 2)); 
	}
	
	@Override
	public void onShow() {
		
		texture = new TextureUploader();
		
		try {
			JSONObject imageTextArg = new JSONObject(hotspot.styleArg); 
			if(imageTextArg.has("path")){
				path = imageTextArg.getString("path");
			}
			
			if(imageTextArg.has("type")){
				type = imageTextArg.getString("type");
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		
		String segmentList = hotspot.locData;
		// At least two points separated by "|" are required; a single point fails here before any
		// parsing.
		if(!segmentList.contains("|")){
			throw new IllegalArgumentException("String " + segmentList + " does not contain |");
		}
		
		String segmentArray[] = segmentList.split("\\|");	
		vertexCount = segmentArray.length;
		vertices = new float[vertexCount * 3];
		float v[] = null;
		
		float rawPanH;
		for(int i = 0; i < vertexCount; i++)
		{ 
			String segment = segmentArray[i];	
			String xyZ[] = segment.split(",");
   		 	// Each point is "x,y" in degrees; any further comma fields are ignored, and a field
   		 	// that is not a number makes parseFloat throw NumberFormatException.
   		 	float x = Float.parseFloat(xyZ[0]);
   		 	float y = Float.parseFloat(xyZ[1]); 

			// The horizontal angle is shifted by 90 degrees before conversion, e.g. x = 0 gives
			// PI/2 radians and y = 30 gives about 0.5236 radians.
			rawPanH = (float) (Math.toRadians(x) + Math.PI / 2);
			float rawPanV = (float) Math.toRadians(y);
			v = new float[] { rawPanH, rawPanV };
			v = MatrixUtils.anglesToVector(v);
			
   		 	vertices[i * 3 + 0] = v[0];
   		 	vertices[i * 3 + 1] = v[1];
   		 	vertices[i * 3 + 2] = v[2]; 
		}
		
		vertexBuffer = toFloatBuffer(vertices);
		
		this.openLinkTarget();
		
		// type is null if the JSON has no "type"; then neither branch runs.
		if("video".equals(type)){
			video = new VideoPlugin(player, context, path);
		} else if("img".equals(type)){
			ImageLoadQueue queue = new ImageLoadQueue(this);
			queue.enqueue(path);
			queue.start(); 
		} 
	} 
 
	@Override
	public void onEyeModeChanged(PanoRenderer.EyeType eyeType) {
		this.showImageTarget();
	}
	
	@Override
	public void onImageLoaded(final String url, View view, Bitmap source) {
		if(url != null && url.equals(path)){ 
			TextureLoadCallback callback = new TextureLoadCallback(this, url, source);
			player.pendingTasks.add(callback);
		}
	}
	
	@Override	 
	public void release() {
		if (video != null){
			video.releaseTexture();
		}
	}  
	
}
