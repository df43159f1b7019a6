/*
 * Holds the texture and the grid geometry shared by panorama renderers, and builds vertex
 * positions for each view mode. setViewConfig builds a screen-fitted flat grid, two half-screen
 * grids for front/back, or a unit-sphere grid of rows by cols cells, all as serpentine triangle
 * strips. Subclasses fill lineVerts with matching texture coordinates. drawScene draws the plane
 * quad, the flat grid or the sphere with one texture coordinate attribute. buildQuad fits a quad
 * to the picture's aspect ratio, so setBitmap or onScaleChanged must supply an aspect before plane
 * mode draws anything.
 */
package com.player.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.config.scene.Image2;
import com.player.control.MatrixUtils;
import com.player.util.TextureUploader;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

public abstract class ProjectionRenderer extends AbstractRenderer {

	public TextureUploader texture;

	/**
	 * Texture coordinates for the grid, filled by subclasses; each draw path that uses the grid
	 * skips drawing while this is null.
	 */
	FloatBuffer lineVerts;
	FloatBuffer frontVerts;
	FloatBuffer meshVerts;
	FloatBuffer backVerts;

	FloatBuffer quadVerts;
	FloatBuffer quadUvs;

	int vertexCount;
	/**
	 * Vertex count of one half-screen grid in front/back mode: (cols + 1) * rows, which is two
	 * vertices per column over rows / 2 rows.
	 */
	int frontVertexCount;

	// grid size:
	int rows = 80;
	int cols = 160;
	/**
	 * With 80 rows this is pi/80. The 80 rows then span pi of latitude and the 160 columns span 2
	 * pi of longitude.
	 */
	final float angleStep = (float) Math.PI / rows;

	// used for quad:
	float aspect = -1;

	protected boolean meshDirty = false;

	ViewMode viewMode2 = viewMode;

	boolean flipped = false;
	private float scaleX = 1f;
	private float scaleY = 1f;

	/**
	 * Fits a 2:1 region into the viewport in clip space. For example, 1000x400 gives scaleY 1 and
	 * scaleX 0.8, while 1000x800 gives scaleX 1 and scaleY 0.625.
	 */
	private void updateScale() {
		float vpAspect = viewportWidth / 2f;

		if (vpAspect < viewportHeight) {
			scaleX = 1f;
			scaleY = .5f * viewportWidth / viewportHeight;

		} else {
			scaleY = 1f;
			scaleX = 2f * viewportHeight / viewportWidth;
		}
	}

	/**
	 * Creates the uploader on first use and keeps it for later bitmaps. It copies the flipped flag
	 * into limitTo3072 and records the aspect before uploading.
	 */
	public void setBitmap(Bitmap texture) {
		if (this.texture == null) {
			this.texture = new TextureUploader();
		}

		this.texture.limitTo3072 = flipped;

		aspect = texture.getWidth() / (float) texture.getHeight();
		this.texture.uploadBitmap(texture);
	}

	public void onBitmapLoaded(Bitmap bitmap, int viewIndex) {

	}

	@Override
	public void setViewConfig(Image2 config) {

		this.viewConfig = config;

		vertexCount = (cols + 1) * rows * 2;

		meshVerts = null;

		if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {

			float[] data = new float[vertexCount * 2];

			updateScale();

			// The flat grid runs from +scaleY at the top to -scaleY at the bottom, and from
			// -scaleX to +scaleX across.
			float stepY = scaleY * 2f / rows;
			float stepX = scaleX * 2f / cols;

			int dir = 1;
			float[] pos = new float[4];

			for (int r = 0; r < rows; r++) {
				for (int i = 0; i <= cols; i++) {
					pos[1] = scaleY - r * stepY;
					pos[3] = scaleY - (r + 1) * stepY;

					// Odd rows run right to left, so each row's strip starts where the last one
					// ended.
					if (dir == 1) {
						pos[0] = pos[2] = i * stepX - scaleX;
					} else {
						pos[0] = pos[2] = (cols - i) * stepX - scaleX;
					}

					int index = ((cols + 1) * r + i) * 4;
					data[index] = pos[0];
					data[index + 1] = pos[1];
					data[index + 2] = pos[2];
					data[index + 3] = pos[3];
				}
				dir = dir == 1 ? 0 : 1;
			}

			meshVerts = toFloatBuffer(data);

		} else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {

			// back: bottom half of the screen
			frontVertexCount = (cols + 1) * rows;

			float[] data2 = new float[frontVertexCount * 2];

			float stepY = 2f / rows;
			float stepX = 2f / cols;

			int dir2 = 1;

			float[] pos2 = new float[4];
			// The back grid covers rows rows/2..rows-1, so y goes from 0 down to -1. The index
			// subtracts rows/2 so that this grid starts at buffer offset 0.
			for (int r = (int) (rows * 0.5f); r < rows; r++) {
				for (int i = 0; i <= cols; i++) {
					pos2[1] = 1f - r * stepY;
					pos2[3] = 1f - (r + 1) * stepY;

					if (dir2 == 1) {
						pos2[0] = pos2[2] = i * stepX - 1f;
					} else {
						pos2[0] = pos2[2] = (cols - i) * stepX - 1f;
					}

					int index = ((r - (int) (rows * 0.5f)) * (cols + 1) + i) * 4;
					data2[index] = pos2[0];
					data2[index + 1] = pos2[1];
					data2[index + 2] = pos2[2];
					data2[index + 3] = pos2[3];
				}
				dir2 = dir2 == 1 ? 0 : 1;
			}

			backVerts = toFloatBuffer(data2);

			

			// front: top half of the screen
			int dir = 1;
			float[] data = new float[frontVertexCount * 2];
			// The front grid covers rows 0..rows/2-1, so y goes from 1 down to 0.
			for (int r = 0; r < rows * 0.5f; r++) {
				for (int i = 0; i <= cols; i++) {
					pos2[1] = 1f - r * stepY;
					pos2[3] = 1f - (r + 1) * stepY;

					if (dir == 1) {
						pos2[0] = pos2[2] = i * stepX - 1f;
					} else {
						pos2[0] = pos2[2] = (cols - i) * stepX - 1f;
					}

					int index = ((cols + 1) * r + i) * 4;
					data[index] = pos2[0];
					data[index + 1] = pos2[1];
					data[index + 2] = pos2[2];
					data[index + 3] = pos2[3];
				}
				dir = dir == 1 ? 0 : 1;
			}

			meshVerts = toFloatBuffer(data);

		} else {

			// sphere mapping for vertex info:
			
			float[] data = new float[vertexCount * 3];

			int dir = 1;

			for (int r = 0; r < rows; r++) {
				// Latitude of the upper vertex in this row, starting at pi/2 for row 0; the lower
				// vertex sits one angleStep further down.
				float a1 = (float) Math.PI / 2 - r * angleStep;

				for (int i = 0; i <= cols; i++) {

					float[][] sphere = new float[][] { new float[2], new float[2] };

					// Longitude runs forward on even rows and backward from 2 pi on odd rows,
					// matching the serpentine order of the flat grids.
					float b = (float) ((dir == 1) ? i * angleStep : 2 * Math.PI - i * angleStep);
					sphere[0][1] = sphere[1][1] = a1;
					sphere[1][1] -= angleStep;
					sphere[0][0] = sphere[1][0] = b;

					int index = ((rows * 2 + 1) * r + i) * 6;

					for (int j = 0; j < sphere.length; j++) {
						float[] vec3 = MatrixUtils.anglesToVector(sphere[j]);
						data[index++] = vec3[0];
						data[index++] = vec3[1];
						data[index++] = vec3[2];
					}
				}
				dir = dir == 1 ? 0 : 1;
			}

			meshVerts = toFloatBuffer(data);

		}

		// Every mode sets invertedView to true once its mesh is built.
		invertedView = true;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	@Override
	protected void drawScene(float[] viewMatrix) {
		if (texture != null) {
			synchronized (this) {
				texture.hasTexture();
			}
		}

		GLES20.glUniform1i(textureLocation, 0);
		// Passes spareIndexA and spareIndexB to the forward and front uniforms. buildQuad clears
		// spareIndexB, so that change reaches the shader on the next frame.
		GLES20.glUniform1f(forwardLocation, spareIndexA);
		GLES20.glUniform1f(frontLocation, spareIndexB);
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);

		Matrix.multiplyMM(mvpTempMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpTempMatrix, 0);

		if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
			viewMode2 = viewMode;
			if (buildQuad()) {
				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadVerts);
				GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, quadUvs);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			}
		} else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
			if (lineVerts != null) {
				int stride = 0;

				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, stride, meshVerts);
				GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, lineVerts);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
			}
		} else if (!viewMode.equals(ViewMode.VIEWMODE_FRONTBACK) && lineVerts != null) {
			int stride = 0;
			GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, stride, meshVerts);
			GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, lineVerts);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
		}
	}

	@Override
	public void onScaleChanged(float aspect) {
		this.aspect = aspect;
	}

	/**
	 * Rebuilds both quad buffers on every call. It returns false only while no aspect is known.
	 */
	public boolean buildQuad() {

		boolean result = true;

		float dx1 = 1f;
		float dy1 = 1f;

		spareIndexB = 0;

		if (aspect == -1)
			return false;

		// Letterboxes or pillarboxes the picture. For example, aspect 2 in a 1000x1000 viewport
		// gives 500 < 1000, so dy1 = 0.5 * 1000 / 1000 = 0.5 and dx1 stays 1.
		float vpAspect = viewportWidth / aspect;
		if (vpAspect < viewportHeight) {

			float pictureAspectRatioNormalized = 1f / aspect;
			dy1 = pictureAspectRatioNormalized * viewportWidth / viewportHeight;
		} else {

			dx1 = aspect * viewportHeight / viewportWidth;
		}

		// Strip order is top-left, top-right, bottom-left, bottom-right, with v = 0 at the top of
		// the texture.
		float[] data = new float[] { -dx1, dy1, dx1, dy1, -dx1, -dy1, dx1, -dy1 };
		quadVerts = toFloatBuffer(data);

		data = new float[] { 0, 0, 1, 0, 0, 1, 1, 1 };
		quadUvs = toFloatBuffer(data);

		result = true;

		return result;
	}

}
