/*
 * Builds and draws a panorama as a grid mesh whose texture coordinates come from a lens projection
 * of each grid vertex, once per eye. setViewConfig lets the base class build vertex positions for
 * the current view mode, then sends every grid vertex through projectPoint to fill one texture
 * coordinate buffer per eye. drawScene picks a shader mode from the view mode, binds one or both
 * eye buffers and draws the strip. If the view mode has changed since the last build, drawScene
 * rebuilds first. onViewMatrixSet adds the config's fixed rotation to the view matrix.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.config.scene.Image2;
import com.player.control.ShaderLoader;
import com.player.control.Vector3;
import com.player.util.DirectionVector;
import com.player.util.Distortion;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

public class PanoramaRenderer extends ProjectionRenderer {

	/**
	 * Lens model for the current config, replaced on each setViewConfig; projectPoint reads it, so
	 * it must be set before any projection runs.
	 */
	Distortion mapper;
	/**
	 * Right-eye texture coordinates, laid out in the same strip order as lineVerts, which holds
	 * the left eye.
	 */
	FloatBuffer backTexCoords;

	/**
	 * Value last sent to the "isright" uniform: 0 selects the left/front texture coordinates, 1
	 * the right/back ones.
	 */
	int isRight = 0;
	/**
	 * Value last sent to the "modetype" uniform: 3 for the plane quad, 2 for flat and front/back
	 * grids, 1 for the sphere.
	 */
	int modeType = 1;


	protected int isRightLocation;
	protected int modeTypeLocation;
	protected int texCoordALocation;
	protected int texCoordBLocation;

	Vector3 forward = new Vector3(0f, 0f, -1f);
	Vector3 right = new Vector3(-1f, 0f, 0f);
	Vector3 up = new Vector3(0f, 1f, 0f);
	Vector3 scratch = new Vector3();
	/**
	 * Built with the base class grid size; it turns a (col, row) grid vertex into a view
	 * direction.
	 */
	DirectionVector viewRotator = new DirectionVector(cols,rows);

	/**
	 * Maps one grid vertex to a pixel in the source image for one eye, using that eye's yaw,
	 * pitch, roll, radius and center from the config.
	 */
	private Point projectPoint(int col, int row, Image2 config, boolean rightEye) {
		viewRotator.updateFromTouch(col, row);

		Vector3 point = new Vector3();
		point.x = viewRotator.dirX;
		point.y = viewRotator.dirY;
		point.z = viewRotator.dirZ;

		// Each eye's angles are in degrees. Each rotation is skipped when its angle is zero, and
		// they are applied in the order yaw, pitch, roll.
		if (rightEye) {
			if (config.yaw2 != 0) {
				viewRotator.rotateVector(new Vector3(0f, 0f, -1f), (float) Math.toRadians(config.yaw2), point);
			}
			if (config.pitch2 != 0) {
				viewRotator.rotateVector(new Vector3(-1f, 0f, 0f), (float) Math.toRadians(config.pitch2), point);
			}
			if (config.roll2 != 0) {
				viewRotator.rotateVector(new Vector3(0f, -1f, 0f), (float) Math.toRadians(config.roll2), point);
			}
		} else {
			if (config.yaw != 0) {
				viewRotator.rotateVector(new Vector3(0f, 0f, -1f), (float) Math.toRadians(config.yaw), point);
			}
			if (config.pitch != 0) {
				viewRotator.rotateVector(new Vector3(-1f, 0f, 0f), (float) Math.toRadians(config.pitch), point);
			}
			if (config.roll != 0) {
				viewRotator.rotateVector(new Vector3(0f, -1f, 0f), (float) Math.toRadians(config.roll), point);
			}
		}
		// point now holds the ray direction for this grid vertex.

		float widthCoef, heightCoef;
		// The image circle is treated as round, so one radius scales both axes.
		if (rightEye) {
			heightCoef = config.dr2;
			widthCoef = config.dr2;
		} else {
			heightCoef = config.radius;
			widthCoef = config.radius;
		}

		// angle in degrees between the ray and the y axis:
		double xzlength = Math.sqrt((point.x * point.x) + (point.z * point.z));
		float a = (float) ((float) Math.atan2(xzlength, point.y) / Math.PI * 180);
		// Both the ray angle and half the horizontal field of view go through the same distortion
		// mapping, so r is 1 exactly at the edge of the field of view; with hFov 180, a horizontal
		// ray (a = 90) gives r = 1.
		float pointOnUnitSphereDist = mapper.applyMode(a, config.imageType);
		float halfFovDist = mapper.applyMode(config.hFov / 2f, config.imageType);
		float r = pointOnUnitSphereDist / halfFovDist;

		// direction of the ray in the x/z plane:
		float theta = (float) Math.atan2(point.z, point.x);
		// Reduces to center + r * radius * cos(theta). For example, r = 1 and theta = 0 gives
		// centerX + radius, the rightmost point of the circle.
		float x1 = (float) (0.5 * (1 + r * Math.cos(theta)) * widthCoef * 2.0 + ((rightEye ? viewConfig.centerX2 : viewConfig.centerX) - widthCoef));
		float y1 = (float) ((r * Math.sin(theta) + 1.0) * 0.5 * heightCoef * 2.0 + ((rightEye ? viewConfig.centerY2 : viewConfig.centerY) - heightCoef));

		// Rescales from full-image pixel space to the config's width/height space, which is what
		// the caller divides by.
		x1 = x1 * config.width / config.fullWidth;
		y1 = y1 * config.height / config.halfWidth;

		return new Point(x1, y1);
	}

	@Override
	public void initProgram(Context context) {

		String vertexShaderCode = ShaderLoader.loadVertexShaderReal3d(context);
		String fragmentShaderCode = ShaderLoader.loadFragmentShaderReal3d(context);

		programId = ShaderLoader.createProgram(ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode),
				ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode), new String[] { "a_Position", "a_TexCoordinateA",
						"a_TexCoordinateB" });

		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");
		isRightLocation = GLES20.glGetUniformLocation(programId, "isright");
		modeTypeLocation = 	GLES20.glGetUniformLocation(programId, "modetype");
		
		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoordALocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinateA");
		texCoordBLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinateB");
	}
	
	
	@Override
	public void initProgramAlt(Context context) {

		String vertexShaderCode = ShaderLoader.loadVertexShaderReal3d(context);
		String fragmentShaderCode = ShaderLoader.loadFragmentShaderVideoReal3d(context);

		programId = ShaderLoader.createProgram(ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode),
				ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode), new String[] { "a_Position", "a_TexCoordinateA",
						"a_TexCoordinateB" });

		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");
		isRightLocation = GLES20.glGetUniformLocation(programId, "isright");
		modeTypeLocation = 	GLES20.glGetUniformLocation(programId, "modetype");
		
		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoordALocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinateA");
		texCoordBLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinateB");
	}

	/**
	 * The super call must come first: it fixes vertexCount, frontVertexCount and meshVerts for the
	 * current view mode, and the sizes below depend on them.
	 */
	@Override
	public void setViewConfig(Image2 config) {
		super.setViewConfig(config);
		this.viewConfig = config;
		this.mapper = new Distortion(viewConfig);

		// build the texture coordinates of both eyes for the triangle strip grid
		// of rows with "cols" + 1 points each.
		vertexCount = (cols + 1) * rows * 2;

		float[] tempUvs = null;
		float[] backUvsTemp = null;

		int r1;
		// Front/back covers only the top half of the rows. Each row writes (cols + 1) * 4 floats,
		// so rows / 2 rows fill exactly frontVertexCount * 2.
		if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {

			// front/back: only half of the rows
			lineVerts = null;
			frontVerts = null;
			viewRotator.setViewHeight((int) (rows * 0.5f));
			tempUvs = new float[frontVertexCount * 2];
			backUvsTemp = new float[frontVertexCount * 2];
			r1 = (int) (rows * 0.5f);
		} else {

			// full grid:
			lineVerts = null;
			frontVerts = null;
			viewRotator.setViewHeight(rows);
			tempUvs = new float[vertexCount * 2];
			backUvsTemp = new float[vertexCount * 2];
			r1 = rows;
		}

		int count = 0;
		int dir = 1;

		// Odd rows walk the columns right to left so the strip snakes back without a jump,
		// matching the order the base class uses for positions.
		for (int r = 0; r < r1; r++) {
			for (int i = 0; i <= cols; i++) {
				count = ((cols + 1) * r + i) * 4;

				// left eye:
				Point sphere11Point = new Point(0, 0);
				Point sphere12Point = new Point(0, 0);

				// right eye:
				Point sphere21Point = new Point(0, 0);
				Point sphere22Point = new Point(0, 0);

				// Each column emits two vertices, row r and row r + 1, forming one step of the
				// triangle strip.
				if (dir == 1) {
					sphere11Point = projectPoint(i, r, viewConfig, false);
					sphere12Point = projectPoint(i, r + 1, viewConfig, false);
					sphere21Point = projectPoint(i, r, viewConfig, true);
					sphere22Point = projectPoint(i, r + 1, viewConfig, true);
				} else {
					sphere11Point = projectPoint(cols - i, r, viewConfig, false);
					sphere12Point = projectPoint(cols - i, r + 1, viewConfig, false);
					sphere21Point = projectPoint(cols - i, r, viewConfig, true);
					sphere22Point = projectPoint(cols - i, r + 1, viewConfig, true);
				}

				// Dividing by the config size gives texture coordinates, which lie in 0..1 when
				// the point falls inside the image.
				float x11 = (float) (sphere11Point.x / viewConfig.width);
				float y11 = (float) (sphere11Point.y / viewConfig.height);
				float x12 = (float) (sphere12Point.x / viewConfig.width);
				float y12 = (float) (sphere12Point.y / viewConfig.height);
				tempUvs[count] = x11;
				tempUvs[count + 1] = y11;
				tempUvs[count + 2] = x12;
				tempUvs[count + 3] = y12;

				float x21 = (float) (sphere21Point.x / viewConfig.width);
				float y21 = (float) (sphere21Point.y / viewConfig.height);
				float x22 = (float) (sphere22Point.x / viewConfig.width);
				float y22 = (float) (sphere22Point.y / viewConfig.height);
				backUvsTemp[count] = x21;
				backUvsTemp[count + 1] = y21;
				backUvsTemp[count + 2] = x22;
				backUvsTemp[count + 3] = y22;
			}
			dir = dir == 1 ? 0 : 1;
		}

		lineVerts = toFloatBuffer(tempUvs);
		backTexCoords = toFloatBuffer(backUvsTemp);

	}

	@Override
	protected void drawScene(float[] viewMatrix) {
		
		// hasTexture is called while holding this renderer's lock, so it cannot overlap other code
		// that synchronizes on the renderer.
		if (texture != null) {
			synchronized (this) {
				texture.hasTexture();
			}
		}

		// The sampler reads texture unit 0.
		GLES20.glUniform1i(textureLocation, 0);
		GLES20.glEnableVertexAttribArray(positionLocation);

		Matrix.multiplyMM(mvpTempMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpTempMatrix, 0);

		
		// Rebuilds the buffers when the mode has changed since the last build, but only once a
		// source url exists. Plane mode is skipped because the quad is rebuilt every frame anyway.
		if (!viewMode.equals(viewMode2) && !viewMode.equals(ViewMode.VIEWMODE_PLANE) && viewConfig.url != null) {
			setViewConfig(viewConfig);
			viewMode2 = viewMode;
		}
		
		if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
			// Records plane as the built mode, so switching away from plane later triggers a
			// rebuild.
			viewMode2 = viewMode;
			if (buildQuad()) {
				
			    modeType = 3;
			    GLES20.glUniform1i(modeTypeLocation, modeType); 
				
			    isRight = 0;
				GLES20.glUniform1i(isRightLocation, isRight); 
				
				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadVerts);
				GLES20.glEnableVertexAttribArray(texCoordALocation);
				GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, quadUvs);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			}
		} else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
			if (lineVerts != null) {
				modeType = 2;
				GLES20.glUniform1i(modeTypeLocation, modeType); 
				int stride = 0;
				
				
				isRight = 0;
				GLES20.glUniform1i(isRightLocation, isRight); 
				
				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, stride, meshVerts);
				GLES20.glEnableVertexAttribArray(texCoordALocation);
				GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, lineVerts);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
			}
		} else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
			// Front/back draws twice with half-screen position grids. The front pass uses
			// coordinate set A with isright 0. The back pass uses set B with isright 1, drawn over
			// backVerts.
			if (lineVerts != null && backTexCoords != null) {
				modeType = 2;
				GLES20.glUniform1i(modeTypeLocation, modeType); 
				int stride = 0;
				
			    isRight = 0;
				GLES20.glUniform1i(isRightLocation, isRight); 
				
				GLES20.glEnableVertexAttribArray(texCoordALocation);
				GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, lineVerts);
				
				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, stride, meshVerts);			
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, frontVertexCount);

				isRight = 1;			
				GLES20.glUniform1i(isRightLocation, isRight); 

				
				GLES20.glEnableVertexAttribArray(texCoordBLocation);
				GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, backTexCoords);

				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, stride, backVerts);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, frontVertexCount);
			}
		} else {
			// In sphere mode, positions have three components and only one eye is drawn: the left
			// set for the default and left eye modes, otherwise the right set.
			if (lineVerts != null && backTexCoords != null ) {
				modeType = 1;
				GLES20.glUniform1i(modeTypeLocation, modeType); 
				int stride = 0;
				GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, stride, meshVerts);
				if (viewModeTypeName == "viewmodetype_defaulteye" || viewModeTypeName == "viewmodetype_leftteye" ) {
					isRight = 0;
					GLES20.glUniform1i(isRightLocation, isRight); 
					GLES20.glEnableVertexAttribArray(texCoordALocation);
					GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, lineVerts);
				} else {
				    isRight = 1;
					GLES20.glUniform1i(isRightLocation, isRight); 
					GLES20.glEnableVertexAttribArray(texCoordBLocation);
					GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, backTexCoords);
				}
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
			}
		}
		
	}

	@Override
	protected void onViewMatrixSet(float[] viewMatrix) {
		
		
	  // Matrix.rotateM takes degrees. The config rotations are applied about x, then y, then z,
	  // and they are skipped until a config is set.
	  if (viewConfig != null) {
	    Matrix.rotateM(viewMatrix, 0, viewConfig.rx, 1, 0, 0);
	    Matrix.rotateM(viewMatrix, 0, viewConfig.ry, 0, 1, 0);
	    Matrix.rotateM(viewMatrix, 0, viewConfig.rz, 0, 0, 1);
	  }
	  
	}
}
