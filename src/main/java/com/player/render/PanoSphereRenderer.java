/*
 * Maps a circular lens image onto a sphere by computing where each strip vertex falls in the
 * source image. setViewConfig picks how many rings cover the lens field of view, then measures how
 * far the undistorted lens circle reaches leftwards and derives the radial step per ring. From
 * these it fills lineVerts, and frontVerts in front/back mode, with normalized texture
 * coordinates, passing every sample through the Distortion built from the same config. The single
 * linear view uses toScreenPoint and DirectionVector instead. drawScene rebuilds on a view-mode
 * change and adds the front/back pass, and onViewMatrixSet orients the view.
 */
package com.player.render;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.player.config.scene.Image2;
import com.player.control.Vector3;
import com.player.util.DirectionVector;
import com.player.util.Distortion;
import com.player.util.ViewMode;

import org.opencv.core.Point;

public class PanoSphereRenderer extends ProjectionRenderer {
	Vector3 vector = new Vector3();
	Distortion projector;
	int vertexCount2;
	
	/**
	 * Built once, from the cols and rows values present when this object is constructed.
	 */
	DirectionVector geometry = new DirectionVector(cols, rows);
	
	/**
	 * Returns pixel coordinates in the source image for a grid point, working from its polar angle
	 * off the Y axis and its azimuth: x = centerX + v·radius·cos h and y = centerY + v·radius·sin
	 * h. For example, a direction at exactly half of hFov with h=0 lands at centerX + radius.
	 */
	private Point toScreenPoint(int gridX, int gridY, Image2 img) {

		// Direction of the grid point on the view sphere
		geometry.updateFromTouch(gridX, gridY);
		Vector3 direction = new Vector3();
		direction.x = geometry.dirX;
		direction.y = geometry.dirY;
		direction.z = geometry.dirZ;
		
		// Polar angle in degrees, scaled so that half the field of view maps to 1
		float v = (float) ((float) Math.atan2(Math.sqrt(direction.x * direction.x + direction.z * direction.z), direction.y) / Math.PI * 180.0)
				/ (img.hFov / 2.0F);
		
		// Azimuth around the lens axis
		float h = (float) Math.atan2(direction.z, direction.x);
		
		// Position inside the lens circle of the source image
		float x = (float) ((v * Math.cos(h) + 1.0) * 0.5 * img.radius * 2.0 + (viewConfig.centerX - img.radius));
		float y = (float) ((Math.sin(h) * v + 1.0) * 0.5 * img.radius * 2.0 + (viewConfig.centerY - img.radius));
		 
		return new Point(x, y);
	}
	
	public PanoSphereRenderer() {
	}
	
	@Override
	public void setViewConfig(Image2 img) {
		super.setViewConfig(img);
		
		this.viewConfig = img;
		
		// spareIndexB is reset on every call and set to 1 only by the linear-view branch below.
		spareIndexB = 0;
		projector = new Distortion(img);
		
		int useCols2 = cols;
		
		// Number of rings needed to cover the field of view of the lens
		int srcRows = (int)Math.ceil(img.hFov * rows / 360F);
		// Example: hFov=180 and rows=20 give srcRows = ceil(10) = 10, and with cols=32,
		// vertexCount = 33*10*2 = 660.
		vertexCount = ((useCols2+1) * srcRows) * 2;

		// Step leftwards from the circle centre until the projected point is within 4 pixels of the left edge
		int xleft = viewConfig.centerX - viewConfig.radius;
		int xright = viewConfig.centerX;
		PointF projected = project(xright, viewConfig.centerY);
		int xval = 0;
		
		// If the undistorted centre already lies at or left of the circle's left edge, the search
		// is skipped and xval stays 0, which makes angleStepA 0 so every ring sits at the centre.
		if (projected.x > xleft) {
			
			// Steps 2 pixels at a time. The xright >= 0 bound ends the loop if the 4-pixel
			// tolerance is never met, and xval then falls back to the full radius.
			while (Math.abs(projected.x - xleft) > 4 && xright >= 0) {
				xright-=2;
				projected = project(xright, viewConfig.centerY);
			}
			
			if (xright < 0) {
				xval = img.radius;				
			} else {
				xval = (viewConfig.centerX - xright) ;
			}
		}
		
		
		Log.d("PanoPlayer", "dstr " + xval + " : img.dr" + img.radius);
		
		// This roll and sweep combination ignores the measured reach and uses the full radius.
		if (this.viewConfig.roll == -90 && this.viewConfig.sweepAngle == 360) {
			xval = img.radius;
			spareIndexA = 1;
		}
		
		// hFov·π/360 is half the field of view in radians, so angleStepA is the source-pixel
		// radius advanced per ring; for example, xval=500 and hFov=180 give about 318.3·angleStep.
		float angleStepA = (float)( (xval * angleStep) / (img.hFov * Math.PI / 360));
		
		//Single linear view support
		if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT) && this.viewConfig.roll == -90) {
			// Sized for all rows rather than srcRows, because toScreenPoint samples the full grid;
			// reversed rows sample column cols - gridX.
			int len = ((useCols2+1)*rows)*2*2;
			spareIndexB = 1;
			float[] uvs = new float[len];
			int uv = 0;
			Point topLeft2 = new Point(0, 0);
			Point bottomLeft2 = new Point(0, 0);
			boolean flipVertical = true;
			for(int gridY = 0; gridY < rows; gridY++) {
				for (int gridX = 0; gridX <= useCols2; gridX++) {
					uv = ((useCols2+1)*gridY + gridX)*4;
					if (flipVertical) {
						topLeft2 = toScreenPoint(gridX, gridY, viewConfig);
						bottomLeft2 = toScreenPoint(gridX, gridY+1, viewConfig);
					} else {
						topLeft2 = toScreenPoint( (cols - gridX), gridY, viewConfig);
						bottomLeft2 = toScreenPoint((cols - gridX), gridY+1, viewConfig);
					}
					
					// Pixel positions are divided by the image width and height to give texture
					// coordinates in 0..1.
					uvs[uv] = (float) (topLeft2.x / viewConfig.width);
					uvs[uv+1] = (float) (topLeft2.y / viewConfig.height);
					uvs[uv+2] = (float) (bottomLeft2.x / viewConfig.width);	
					uvs[uv+3] = (float) (bottomLeft2.y / viewConfig.height);
				}
				flipVertical = !flipVertical;
			}
			lineVerts = toFloatBuffer(uvs);
			
		} else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
			vertexCount2 = ( (useCols2+1) * srcRows ) * 2;
			float mult = 0.75f;
			float[] uvs = new float[vertexCount2*2];
			int uv = 0;
			
			boolean flipVertical = true;
			
			// rowStep is angleStepA/0.75, which spaces the rings 4/3 wider. When roll is -180, the
			// first iteration resets it to angleStepA and the second pass reuses that value.
			float rowStep = (angleStepA) / mult;
			for(int gridY = 0; gridY < srcRows - 1; gridY++) {
				if (viewConfig.roll == -180) {
					rowStep = (angleStepA);
				}
				
				float rowStart = rowStep * gridY;
				float rowEnd = rowStep + rowStart;
				
				for (int gridX = 0; gridX <= useCols2; gridX++) {
					uv = ((useCols2+1)*gridY + gridX)*4;
					
					float angleH;
					if (flipVertical) {
						// Each column here covers angleStep/2, half the angular step of the
						// full-circle branch.
						angleH = gridX * angleStep / 2.0F;
					} else {
						angleH = angleStep * (cols - gridX) / 2.0F;
					}
					
					float sinH = (float) Math.sin(angleH);
					float cosH = (float) Math.cos(angleH);
					// Samples along the ray at angle angleH from the lens centre, at radii
					// rowStart and rowEnd, then undistorts both pixels.
					PointF top = project(img.centerX + sinH * rowStart, img.centerY + cosH * rowStart);
					PointF bottom = project(sinH * rowEnd + img.centerX, cosH * rowEnd + img.centerY);
					if (viewConfig.roll == -180) {
						// With roll -180, ring order and column order are both reversed and top
						// and bottom swapped, turning the strip by 180°. For example, cols=4,
						// srcRows=10, gridY=0 and gridX=0 write at ((5*8)+4)*4 = 176.
						int uv1 = ((useCols2+1)*(srcRows-2-gridY) + (useCols2) - gridX)*4;
						uvs[uv1]   = bottom.x / img.width;
						uvs[uv1+1] = bottom.y / img.height;
						uvs[uv1+2] = top.x / img.width;	
						uvs[uv1+3] = top.y / img.height;
					} else {
						uvs[uv]   = top.x / img.width;
						uvs[uv+1] = top.y / img.height;
						uvs[uv+2] = bottom.x / img.width;	
						uvs[uv+3] = bottom.y / img.height;
					}
					
				}
				flipVertical = !flipVertical;
			}
			lineVerts = toFloatBuffer(uvs);
		
			// Second half, mirrored, with the same row step
			uvs = new float[vertexCount2*2];
			uv = 0;
					
			// Carries the alternation on from where the first pass ended, inverted, before
			// sweeping the other half.
			flipVertical = !flipVertical;
			for(int gridY = 0; gridY < srcRows - 1; gridY++) {
				
				float rowStart = rowStep * gridY;
				float rowEnd = rowStep + rowStart;
				
				for (int gridX = 0; gridX <= useCols2; gridX++) {
					uv = ((useCols2+1)*gridY + gridX)*4;
				
					float angleH;
					if (flipVertical) {
						// Negative angles make sin negative, so samples fall left of the centre,
						// covering the opposite half of the circle stored in frontVerts.
						angleH = -gridX * angleStep / 2.0F;
					} else {
						angleH = angleStep * (gridX - cols) / 2.0F;
					}
					float sinH = (float) Math.sin(angleH);
					float cosH = (float) Math.cos(angleH);
					PointF top = project(img.centerX + sinH * rowStart, img.centerY + cosH * rowStart);
					PointF bottom = project(sinH * rowEnd + img.centerX, cosH * rowEnd + img.centerY);
					if (viewConfig.roll == -180) {
						int uv1 = ((useCols2+1)*(srcRows-2-gridY) + (useCols2) - gridX)*4;
						uvs[uv1]   = bottom.x / img.width;
						uvs[uv1+1] = bottom.y / img.height;
						uvs[uv1+2] = top.x / img.width;	
						uvs[uv1+3] = top.y / img.height;
					} else {
						uvs[uv]   = top.x / img.width;
						uvs[uv+1] = top.y / img.height;
						uvs[uv+2] = bottom.x / img.width;	
						uvs[uv+3] = bottom.y / img.height;
					}
					
				}
				flipVertical = !flipVertical;
			}			
			frontVerts = toFloatBuffer(uvs);		
		} else {
			float[] uvs = new float[vertexCount*2];
			int uv = 0;						
			boolean flipVertical = true;
			
			// Rings run outwards from the centre, from gridY·angleStepA to (gridY+1)·angleStepA,
			// with a full angleStep between columns.
			for(int gridY = 0; gridY < srcRows -1; gridY++) {
				float rowStart = angleStepA * gridY;
				float rowEnd = angleStepA + rowStart;

				for (int gridX = 0; gridX <= useCols2; gridX++) {
					uv = ((useCols2+1)*gridY + gridX)*4;
					
					float angleH;
					if (flipVertical) {
						angleH = gridX * angleStep;
					} else {
						angleH = angleStep * (cols - gridX);
					}
					
					float sinH = (float) Math.sin(angleH);
					float cosH = (float) Math.cos(angleH);
					PointF topLeft = project(img.centerX + sinH * rowStart, img.centerY + cosH * rowStart);
					PointF bottomLeft = project(sinH * rowEnd + img.centerX, cosH * rowEnd + img.centerY);
					
					// Applies the same 180° reversal as front/back mode, but only for the linear
					// view with roll -180.
					if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT) && this.viewConfig.roll == -180) {
						int uv1 = ((useCols2+1)*(srcRows-2-gridY) + (useCols2) - gridX)*4;
						uvs[uv1]   = bottomLeft.x / img.width;
						uvs[uv1+1] = bottomLeft.y / img.height;
						uvs[uv1+2] = topLeft.x / img.width;	
						uvs[uv1+3] = topLeft.y / img.height;
					} else {
						uvs[uv]   = topLeft.x / img.width;
						uvs[uv+1] = topLeft.y / img.height;
						uvs[uv+2] = bottomLeft.x / img.width;	
						uvs[uv+3] = bottomLeft.y / img.height;
					}
				}
				
				flipVertical = !flipVertical;
			}
					
			lineVerts = toFloatBuffer(uvs);
		}			
	}
	
	/**
	 * Maps a distorted source pixel to its undistorted position through the Distortion created in
	 * setViewConfig, so setViewConfig must have run first.
	 */
	PointF project(float x, float y) {
		return projector.undistortPoint(x, y);
	}

	@Override
	protected void drawScene(float[] mvpMatrix) {

		if (!viewMode.equals(viewMode2)
			&& !viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
			if (viewConfig != null) {
				//Change the render model generation, but not if we're going to flat mode
				setViewConfig(viewConfig);
				// Records the mode the current buffers were built for; plane mode never triggers a
				// rebuild.
				this.viewMode2 = viewMode;
			}
		}

		super.drawScene(mvpMatrix);

		if (
			viewMode.equals(ViewMode.VIEWMODE_FRONTBACK) && 
			lineVerts != null && frontVerts != null
		) {
			GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 
					0, this.lineVerts);
			GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 
					0, this.meshVerts);			
			// Both passes draw frontVertexCount vertices, a count taken from the base class.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.frontVertexCount);
			
			GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 
					0, this.frontVerts);
			GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 
					0, this.backVerts);			
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.frontVertexCount);
		}		
	}

	@Override
	protected void onViewMatrixSet(float[] viewMatrix) {
		// Post-multiplied rotations: a fixed 90° turn about Y, then pitch, yaw and roll in that
		// order.
		Matrix.rotateM(viewMatrix, 0, 90, 0, 1, 0);
		if (viewConfig != null) {
			Matrix.rotateM(viewMatrix, 0, viewConfig.pitch, 1, 0, 0);
			Matrix.rotateM(viewMatrix, 0, viewConfig.yaw, 0, 1, 0);
			Matrix.rotateM(viewMatrix, 0, viewConfig.roll, 0, 0, 1);
		}
	}
}
