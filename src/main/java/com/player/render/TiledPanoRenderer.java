/*
 * Renders a panorama whose crop rectangle spans 2π horizontally and π vertically, split into
 * vertical tiles that each have their own texture and their own 3D strip. setBitmap cuts the
 * bitmap into roughly square tiles, uploads each into a power-of-two square texture, and also
 * uploads the whole bitmap. setViewConfig then parses the crop rectangle from layoutArg and builds
 * one shared UV strip plus one position strip per tile. setBitmap must run before setViewConfig,
 * because without tileBuffers no geometry is built. drawScene draws a quad in plane and linear
 * modes and the loaded tiles otherwise.
 */
package com.player.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.config.scene.Image2;
import com.player.control.MatrixUtils;
import com.player.util.RecyclableBitmap;
import com.player.util.TextureUploader;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

import org.opencv.core.Rect;

public class TiledPanoRenderer extends ProjectionRenderer {
	
	private static float PI = 3.1415927F;
	public TextureUploader[] tileTextures;
	FloatBuffer[] tileBuffers;
	int tileVertexCount;
	final int segments = 20;
	/**
	 * Each mesh sub-segment spans at most π/20 radians, which is 9°.
	 */
	final float angleStep2 = (float) (Math.PI / segments);
	int tileCount = 0;
	
	public TiledPanoRenderer() {		
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		// Example: a 4000x1000 bitmap gives ceil(4.0) = 4 tiles, each 1000 pixels wide. The
		// integer division below drops any leftover columns at the right edge.
		tileCount = (int) Math.ceil(bitmap.getWidth() * 1f / bitmap.getHeight());
		
		tileTextures = new TextureUploader[tileCount];
		tileBuffers = new FloatBuffer[tileCount];
		this.lineVerts = null;

		// Width of each roughly square tile
		int width = bitmap.getWidth() / tileCount;
		
		//Make sure it is a power of 2 for the loader
		int powW = 16;
		// Doubles from 16 until powW·tileCount covers the width and powW covers the height,
		// stopping at 2048; for 4000x1000 this ends at 1024.
		while ((powW * tileCount) < bitmap.getWidth() || powW < bitmap.getHeight()) {
			powW = powW <<  1;
			if (powW >= 2048) {
				break;
			}
		}
		
		for (int x = 0; x < tileCount; x++) {
			tileTextures[x] = new TextureUploader();
			RecyclableBitmap crop = new RecyclableBitmap(bitmap).crop(
					width * x, 0, 
					width, bitmap.getHeight()
			);
			tileTextures[x].uploadSquare(crop.getBitmap(), powW);
		}
		
		if (null == texture) {
			texture = new TextureUploader();	
		}
		
		// aspect is the width-to-height ratio of the whole bitmap, which is also uploaded into the
		// shared texture.
		this.aspect = ((float)bitmap.getWidth()) / ((float)bitmap.getHeight());
		texture.uploadBitmap(bitmap);		
	}

	@Override
	public void setViewConfig(Image2 img) {
		this.viewConfig = img;
		
		this.lineVerts = null;
		
		// Before setBitmap has run there are no tile buffers, so lineVerts stays null and
		// drawScene draws no tiles.
		if (tileBuffers == null) return;
		
		for (int x = 0; x < tileBuffers.length; x++) {
			tileBuffers[x] = null;
		}
		
		this.meshVerts = null;
		
		Rect imgSrcRect = new Rect();
		// A missing or empty layoutArg returns with lineVerts and meshVerts still null.
		if (
				viewConfig.layoutArg == null ||
				viewConfig.layoutArg.equals("")
		) {
			return;
		}
		
		// Crop rectangle given as "x,y,width,height"
		String[] parts = viewConfig.layoutArg.split(",");	
		// Integer.parseInt throws on any non-numeric part, and fewer than four parts throws
		// ArrayIndexOutOfBoundsException.
		imgSrcRect = new Rect(
				Integer.parseInt(parts[0]),
				Integer.parseInt(parts[1]),
				Integer.parseInt(parts[2]),
				Integer.parseInt(parts[3])
		);
		
		// Angular extent of the image relative to the crop rectangle
		float cropWidth = viewConfig.width * PI * 2.0F / imgSrcRect.width;
		// Example: an image 4000 wide in a rectangle 8000 wide gives cropWidth = π, and 1000 high
		// in a rectangle 2000 high gives cropHeight = π/2.
		float cropHeight = viewConfig.height * PI / imgSrcRect.height;
		
		float segWidth = cropWidth / tileCount;
		// With 3 tiles and cropWidth π, segWidth = π/3, which is about 6.67 steps of π/20, rounded
		// up to 7, so xAngleStep = π/21.
		int subSegX = (int) Math.ceil(segWidth / angleStep2);
		int subSegY = (int) Math.ceil((cropHeight / angleStep2));
		
		float xAngleStep = segWidth / subSegX;
		float yAngleStep = cropHeight / subSegY;
	
		boolean flipVertical = true;
		//1 more columns as a "fold over"
		tileVertexCount = ((subSegX+1) * subSegY) * 2;
		float[] uvs = new float[tileVertexCount*2];
		int uv = 0;
		
		for(int gridY = 0; gridY < subSegY; gridY++) {
			for (int gridX = 0; gridX <= (subSegX); gridX++) {
				// The UVs are shared by every tile: u spans 0..1 across one tile texture and v
				// spans 0..1 down it, reversed on alternate rows like the position strip.
				uv = ((subSegX+1)*gridY + gridX)*4;
				float uvx = (flipVertical) ? (gridX * 1F / (subSegX)) : (1-gridX * 1F / (subSegX));
				float uvy = gridY * 1F / (subSegY);
				
				uvs[(uv+1)] =uvy;
				uvs[(uv+3)] =uvy + 1F / (subSegY);
				
				uvs[(uv+2)] =uvx;
				uvs[(uv)] =uvx;
			}
			flipVertical = !flipVertical;
		}		
		
		lineVerts = toFloatBuffer(uvs);
		
		// The vertical angle starts at π/2 minus the crop's y offset in radians, so y=0 starts at
		// π/2, and rows then descend by yAngleStep.
		float segYStart = (float) (-imgSrcRect.y * Math.PI / imgSrcRect.height + Math.PI / 2);
		
		for (int tileX = 0; tileX < tileCount; tileX++) {
		
			float[] verts = new float[tileVertexCount*3];
			
			// The horizontal start is the crop's x offset in radians plus tileX·segWidth plus π/2,
			// which places the tiles side by side.
			float segXStart = (float) (imgSrcRect.x * Math.PI * 2.0 / imgSrcRect.width + tileX * cropWidth / tileCount + Math.PI / 2);
			flipVertical = true;
			
			for(int gridY = 0; gridY < subSegY; gridY++) {
				
				for (int gridX = 0; gridX <= subSegX; gridX++) {
					float[][] srcRect = new float[][] {
						new float[2],
						new float[2]
					};
	
					// Angles in radians of the top and bottom point of this column
					float rowY = segYStart - yAngleStep*(gridY);
					// Reversed rows walk back from the tile's right edge, matching the
					// back-and-forth UV order.
					float rowX = (flipVertical) ? 
							 segXStart + (xAngleStep*gridX) :
							 segXStart + segWidth - xAngleStep*(gridX);
	
					srcRect[0][1] = rowY;
					srcRect[1][1] = rowY - yAngleStep;
	
					srcRect[0][0] = rowX;
					srcRect[1][0] = rowX;
	
					// Positions use three floats per vertex, so one column pair takes six floats,
					// against four in the UV buffer.
					uv = ((subSegX+1)*gridY + gridX)*6;
	
					for (float[] src : srcRect) {
						// MatrixUtils.anglesToVector turns each [horizontal, vertical] angle pair
						// into a 3-component position.
						float[] pts = MatrixUtils.anglesToVector(src);
						verts[(uv)] = pts[0];
						verts[(uv+1)] = pts[1];
						verts[(uv+2)] = pts[2];
	
						uv+=3;
					}
	
				}
				flipVertical = !flipVertical;
			}
		
			tileBuffers[tileX] = toFloatBuffer(verts);
		}
	}
	
	@Override
	protected void drawScene(float[] mvpMatrix) {
		
		GLES20.glUniform1i ( this.textureLocation, 0 );
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);

        // mvpTempMatrix = projectionMatrix × mvpMatrix.
        Matrix.multiplyMM(mvpTempMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpTempMatrix, 0);
		
		if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
					
            // Plane mode draws the 4-vertex quad only when buildQuad returns true.
            if (buildQuad()) {
            
                if (texture != null && texture.hasTexture()) {
                }
                GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 
                		0, this.quadVerts);
                GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 
                		0, this.quadUvs);							
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
            
		} else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {					
            // Linear mode sets the quad pointers and draws whether or not buildQuad returns true.
            if (buildQuad()) {
                if (texture != null && texture.hasTexture()) {
                }
            }
            GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 
            		0, this.quadVerts);
            GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 
            		0, this.quadUvs);							
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            
		} else {
			if (null != lineVerts) {
				
			    // The UV strip is shared, so it is bound once before the tile loop.
			    GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 
			    		0, this.lineVerts);
			    
			    // Draw every tile whose texture is loaded
			    for (int x = 0; x < tileCount; x++) {				
					// Tiles without an uploaded texture are skipped.
					if (tileTextures[x].hasTexture()) {
						GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, 
					    		0, this.tileBuffers[x]);
						GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, tileVertexCount);
					}
			    }
			}
		}
	}

	@Override
	protected void onViewMatrixSet(float[] viewMatrix) {
		// Starts with a half turn about Y, then applies pitch, yaw and roll, post-multiplied in
		// that order.
		Matrix.rotateM(viewMatrix, 0, 180, 0, 1, 0);
		if (viewConfig != null) {
			Matrix.rotateM(viewMatrix, 0, viewConfig.pitch, 1, 0, 0);
			Matrix.rotateM(viewMatrix, 0, viewConfig.yaw, 0, 1, 0);
			Matrix.rotateM(viewMatrix, 0, viewConfig.roll, 0, 0, 1);
		}
	}
}
