/*
 * Builds texture-coordinate strips for a cylindrical panorama and draws them. setViewConfig fills
 * lineVerts, and frontVerts in front/back mode, with one (u,v) pair per vertex: two vertices per
 * column for each row of the inherited rows by cols grid. drawScene rebuilds these buffers when
 * the view mode changes and lets the base class draw. In front/back mode it then draws two extra
 * strips, pairing lineVerts with meshVerts and frontVerts with backVerts. onViewMatrixSet applies
 * a fixed quarter turn plus the configured pitch, yaw and roll.
 */
package com.player.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.config.scene.Image2;
import com.player.util.ViewMode;

public class PanoCylinderRenderer extends ProjectionRenderer {
	int vertexCount3;
	int halfVertexCount;

	@Override
	public void setViewConfig(Image2 img) {
		super.setViewConfig(img);
		this.viewConfig = img;

		// When sweepAngle equals 101, v does not run 0..1: it starts at _Y_HaifaLeft and each row
		// advances by 1/multX, where multX grows with rows and the image height.
		if (this.viewConfig.sweepAngle == 101) {
			float multX = ((rows) * this.viewConfig.height * 1.0F) / 320;

			vertexCount3 = (cols + 1) * rows * 2;
			float[] uvs = new float[vertexCount3 * 2];
			int uv = 0;

			boolean flipVertical = true;

			for (int gridY = 0; gridY < rows; gridY++) {

				for (int gridX = 0; gridX <= (cols); gridX++) {
					// Each column takes four floats: top u, top v, bottom u, bottom v. For
					// example, cols=4, gridY=1 and gridX=1 give index ((5*1)+1)*4 = 24.
					uv = ((cols + 1) * gridY + gridX) * 4;
					float _Y_HaifaLeft = ((float) (viewConfig.height - 215) * 1.0F / (viewConfig.height * 2));
					

					// Rows alternate direction, so odd rows run u from 1 down to 0 and the UVs
					// walk the grid back and forth.
					float uvx = (flipVertical) ? (gridX * 1F / (cols)) : (1 - gridX * 1F / (cols));

					float uvy = (gridY * 1f) / (multX) + _Y_HaifaLeft;
					uvs[(uv + 1)] = uvy;
					uvs[(uv + 3)] = uvy + 1f / (multX);

					uvs[(uv + 2)] = uvx;
					uvs[(uv)] = uvx;
				}
				flipVertical = !flipVertical;
			}

			lineVerts = toFloatBuffer(uvs);
			return;
		}

		if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
			// Each half of the texture is mapped over half the rows
			int halfRows = (int) (rows * 0.5);
			// halfCols is twice cols, so one row spans only half the u range; with cols=4, gridX=2
			// maps to u=0.25 here and to u=0.75 in the second pass.
			int halfCols = cols * 2;

			halfVertexCount = (cols + 1) * halfRows * 2;
			float[] uvs = new float[halfVertexCount * 2];
			int uv = 0;

			
			boolean flipVertical = true;
			
			for (int gridY = 0; gridY < halfRows; gridY++) {
				for (int gridX = 0; gridX <= (cols); gridX++) {
					uv = ((cols+1) * gridY + gridX) * 4;
					float uvx = (flipVertical) ? (gridX * 1F / halfCols) : (0.5F - gridX * 1F / halfCols);

					float uvy = gridY * 1F / halfRows;
					uvs[(uv + 1)] = uvy;
					uvs[(uv + 3)] = uvy + 1f / halfRows;

					uvs[(uv + 2)] = uvx;
					uvs[(uv)] = uvx;
				}
				
				flipVertical = !flipVertical;
			}
			lineVerts = toFloatBuffer(uvs);

			uvs = new float[halfVertexCount * 2];
			uv = 0;

			
			flipVertical = true;
			
			for (int gridY = 0; gridY < halfRows; gridY++) {
				for (int gridX = 0; gridX <= (cols); gridX++) {
					uv = ((cols+1) * gridY + gridX) * 4;
					// The second pass covers u from 0.5 to 1, with reversed rows running from 1
					// down to 0.5; its result goes to frontVerts.
					float uvx = (flipVertical) ? (0.5F + gridX * 1F / halfCols) : (1 - gridX * 1F / halfCols);

					float uvy = gridY * 1F / halfRows;

					uvs[(uv + 1)] = uvy;
					uvs[(uv + 3)] = uvy + 1f / halfRows;

					uvs[(uv + 2)] = uvx;
					uvs[(uv)] = uvx;
				}
				flipVertical = !flipVertical;
			}
			frontVerts = toFloatBuffer(uvs);
			return;
		}

		// In the default mode u and v both span 0..1. With cols=4 and rows=2 this is 20 vertices
		// and 40 floats, and on the reversed second row gridX=1 gets u=0.75, with v from 0.5 to 1.
		vertexCount3 = (cols + 1) * rows * 2;

		float[] uvs = new float[vertexCount3 * 2];
		int uv = 0;

		boolean flipVertical = true;

		for (int gridY = 0; gridY < rows; gridY++) {

			for (int gridX = 0; gridX <= (cols); gridX++) {
				uv = ((cols + 1) * gridY + gridX) * 4;
				float uvx = (flipVertical) ? (gridX * 1F / (cols)) : (1f - gridX * 1F / (cols));
				float uvy = gridY * 1F / (rows);

				uvs[(uv + 1)] = uvy;
				uvs[(uv + 3)] = uvy + 1f / (rows);

				uvs[(uv + 2)] = uvx;
				uvs[(uv)] = uvx;
			}
			flipVertical = !flipVertical;
		}

		lineVerts = toFloatBuffer(uvs);
	}

	@Override
	protected void drawScene(float[] mvpMatrix) {
		// Build a different geometry if the view mode has changed
		if (!viewMode.equals(viewMode2) && !viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
			if (viewConfig != null) {
				// Change the render model generation, but not if we're going to
				// flat mode
				setViewConfig(viewConfig);
				// viewMode2 records the mode the buffers were built for. It is left unchanged on a
				// switch to plane mode, so going back to the last built mode does not rebuild.
				this.viewMode2 = viewMode;
			}
		}

		super.drawScene(mvpMatrix);

		// Both extra strips draw frontVertexCount vertices, a count taken from the base class.
		if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK) && lineVerts != null && frontVerts != null) {
			GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.lineVerts);
			GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.meshVerts);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.frontVertexCount);

			GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.frontVerts);
			GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.backVerts);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.frontVertexCount);
		}
	}

	@Override
	protected void onViewMatrixSet(float[] viewMatrix) {
		// rotateM post-multiplies, so the fixed 90° turn about Y is composed first, then pitch,
		// yaw and roll in that order; reordering them changes the final orientation.
		Matrix.rotateM(viewMatrix, 0, 90, 0, 1, 0);
		if (viewConfig != null) {
			Matrix.rotateM(viewMatrix, 0, viewConfig.pitch, 1, 0, 0);
			Matrix.rotateM(viewMatrix, 0, viewConfig.yaw, 0, 1, 0);
			Matrix.rotateM(viewMatrix, 0, viewConfig.roll, 0, 0, 1);
		}
	}
}
