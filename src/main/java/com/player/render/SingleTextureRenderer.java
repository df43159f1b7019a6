/*
 * Stitches two fisheye lenses that share one texture onto the base class mesh. setViewConfig
 * builds a Distortion for the config, then asks computeTexPoint where every grid point falls in
 * each lens circle, and stores the two coordinate sets as lineVerts (lens 0) and texCoordBBuffer
 * (lens 1). drawScene chooses the geometry and shader mode from viewMode: a plain quad, the flat
 * line mesh, two half meshes drawn in turn for front/back, or the full mesh. A program must be
 * built with initProgram or initProgramAlt before drawing.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.config.scene.Image2;
import com.player.control.ShaderLoader;
import com.player.control.Vector3;
import com.player.util.Distortion;
import com.player.util.DirectionVector;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

/**
 * 双鱼眼拼接渲染，单纹理，两组采样坐标
 */
public class SingleTextureRenderer extends ProjectionRenderer {

	/**
	 * Mask size sent to v_masksize, set in drawScene as (maskDre - 180) / 180; maskDre 270 gives
	 * 0.5 and 180 gives 0.
	 */
	public float maskRatio = 0.0f;
	/**
	 * Shader modetype: 1 for plane and the default mesh, 2 for flat line, 3 for front/back.
	 */
	int modeType = 1;
	/**
	 * Value of the isright uniform: 0 while lens 0's half is drawn, 1 for lens 1's.
	 */
	float isRight = 0.0f;

	protected int modeTypeLocation;
	protected int texCoordALocation;  // 镜头 0 采样坐标
	protected int texCoordBLocation;  // 镜头 1 采样坐标
	protected int isRightLocation;
	protected int maskSizeLocation;
	/**
	 * Lens 1 coordinates; lens 0 coordinates are kept in the inherited lineVerts.
	 */
	FloatBuffer texCoordBBuffer;

	/**
	 * The direction here and rotatedVector below are reused by every computeTexPoint call, so each
	 * call overwrites the last one's values.
	 */
	DirectionVector sphere = new DirectionVector(cols, rows);
    /**
     * Angle-to-radius mapping for the config's imageType, recreated by setViewConfig before any
     * coordinate is computed.
     */
    Distortion projection;

	Vector3 zAxis = new Vector3(0, 0, -1);
	Vector3 xAxis = new Vector3(-1, 0, 0);
	Vector3 yAxis = new Vector3(0, -1, 0);
	Vector3 rotatedVector = new Vector3();

	/**
	 * 计算球面方向向量经旋转后的纹理坐标
	 * isRight=true 使用镜头 1 的参数，false 使用镜头 0 的参数
	 */
	private Point computeTexPoint(int cols, int rows, Image2 config, boolean isRight) {
		// The cols and rows parameters are a grid position here; they shadow the fields that hold
		// the grid size.
		sphere.updateFromTouch(cols, rows);

		rotatedVector.x = sphere.dirX;
		rotatedVector.y = sphere.dirY;
		rotatedVector.z = sphere.dirZ;

		// Rotations run yaw about z, then pitch about x, then roll about y. Rotations don't
		// commute, so reordering them changes the mapping. Zero angles are skipped, except lens 0
		// yaw in front/back mode.
		if (isRight) {
			// 镜头 1 旋转 —— 使用 yaw1/pitch1/roll1
			if (config.yaw2 != 0) {
				sphere.rotateVector(zAxis, (float) Math.toRadians(config.yaw2), rotatedVector);
			}
			if (config.pitch2 != 0) {
				sphere.rotateVector(xAxis, (float) Math.toRadians(config.pitch2), rotatedVector);
			}
			if (config.roll2 != 0) {
				sphere.rotateVector(yAxis, (float) Math.toRadians(config.roll2), rotatedVector);
			}
		} else {
			// 镜头 0 旋转 —— 使用 yaw0/pitch0/roll0
			if (config.yaw != 0 || viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
				// Adding 180 to yaw turns lens 0 to the opposite side of the sphere; for example,
				// yaw 30 becomes a 210 degree turn.
				if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
					sphere.rotateVector(zAxis, (float) Math.toRadians(180 + config.yaw), rotatedVector);
				} else {
					sphere.rotateVector(new Vector3(0, 0, -1), (float) Math.toRadians(config.yaw), rotatedVector);
				}
			}
			if (config.pitch != 0) {
				sphere.rotateVector(xAxis, (float) Math.toRadians(config.pitch), rotatedVector);
			}
			if (config.roll != 0) {
				sphere.rotateVector(yAxis, (float) Math.toRadians(config.roll), rotatedVector);
			}
		}

		// 计算与 Y 轴的夹角（角度制）
		float orignalDistance = (float) ((float) Math.atan2(Math.sqrt(rotatedVector.x * rotatedVector.x
				+ rotatedVector.z * rotatedVector.z), rotatedVector.y) / Math.PI * 180);

		// The ray angle and half the field of view pass through the same imageType mapping, so
		// dDistance is 0 on the lens axis and exactly 1 at half the field of view, whatever the
		// mapping. If the mapping is linear, hFov 190 and a ray at 47.5 degrees give 0.5.
		float dFormOri = projection.applyMode(orignalDistance, config.imageType);
		float dFormOri2 = projection.applyMode(config.hFov / 2.0f, config.imageType);
		float dDistance = dFormOri / dFormOri2;

		// Angle of the ray around the Y axis, in radians, from the circle centre.
		float angle = (float) (Math.atan2(rotatedVector.z, rotatedVector.x));

		float localX;
		float localY;
		// Both branches reduce to center + r * d * cos(angle) and center + r * d * sin(angle);
		// lens 1 uses dr2 with centerX2 and centerY2.
		if (isRight) {
			localX = (float) ((0.5 * (1 + dDistance * Math.cos(angle)) * config.dr2) * 2.0
					+ (this.viewConfig.centerX2 - config.dr2));
			localY = (float) (((1 + Math.sin(angle) * dDistance) * 0.5 * config.dr2) * 2.0
					+ (this.viewConfig.centerY2 - config.dr2));
		} else {
			localX = (float) ((0.5 * (1 + dDistance * Math.cos(angle)) * config.radius) * 2.0
					+ (this.viewConfig.centerX - config.radius));
			localY = (float) (((1 + Math.sin(angle) * dDistance) * 0.5 * config.radius) * 2.0
					+ (this.viewConfig.centerY - config.radius));
		}

		// Rescales from source pixels to config pixels. setViewConfig then divides by width and
		// height, so the final coordinate is localX / sourceWidth. For example, localX 1400,
		// sourceWidth 4000 and width 2000 give 700, then 0.35.
		float localU = localX * config.width / config.sourceWidth;
		float localV = localY * config.height / config.sourceHeight;

		return new Point(localU, localV);
	}

	/**
	 * Builds the stitch program with one sampler, u_Texture, and two coordinate attributes, and
	 * caches the handles drawScene uses.
	 */
	@Override
	public void initProgram(Context context) {
		String vsCode = ShaderLoader.loadVertexShaderStitch(context);
		String fsCode = ShaderLoader.loadFragShaderStitch(context);

		int vs = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vsCode);
		int fs = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fsCode);

		programId = ShaderLoader.createProgram(vs, fs,
				new String[] { "a_Position", "a_TexCoordinateA", "a_TexCoordinateB" });

		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		modeTypeLocation = GLES20.glGetUniformLocation(programId, "modetype");
		isRightLocation = GLES20.glGetUniformLocation(programId, "isright");
		maskSizeLocation = GLES20.glGetUniformLocation(programId, "v_masksize");
		textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");

		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoordALocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinateA");
		texCoordBLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinateB");
	}

	@Override
	public void setViewConfig(Image2 config) {
		super.setViewConfig(config);
		this.viewConfig = config;
		// The Distortion must exist before the loop, because computeTexPoint reads it.
		this.projection = new Distortion(this.viewConfig);

		// Front/back mode builds only the first half of the rows into arrays sized by
		// frontVertexCount; with rows 64 the loop stops at row 32. Both buffers are cleared first,
		// so the draw branches that check them skip drawing if the build stops midway.
		int endValue = rows;
		float[] texCoordA, texCoordB;

		if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
			this.lineVerts = null;
			this.texCoordBBuffer = null;
			sphere.setViewHeight((int) (rows * 0.5f));
			endValue = (int) (rows * 0.5f);
			texCoordA = new float[frontVertexCount * 2];
			texCoordB = new float[frontVertexCount * 2];
		} else {
			this.lineVerts = null;
			this.texCoordBBuffer = null;
			sphere.setViewHeight(rows);
			texCoordA = new float[vertexCount * 2];
			texCoordB = new float[vertexCount * 2];
		}

		int x0 = 0;
		boolean odd = true;
		int index;

		// Same layout as the base grid: four floats per (row, col) at index ((cols + 1) * row +
		// col) * 4, with rows alternating direction so that one triangle strip covers them.
		for (int row = x0; row < endValue; row++) {
			for (int col = 0; col <= cols; col++) {
				index = (((cols + 1) * row + col) * 4);

				Point uv0_0 = new Point(0.0, 0.0);
				Point uv0_1 = new Point(0.0, 0.0);
				Point uv1_0 = new Point(0.0, 0.0);
				Point uv1_1 = new Point(0.0, 0.0);

				if (odd) {
					uv0_0 = computeTexPoint(col, row, this.viewConfig, false);
					uv0_1 = computeTexPoint(col, row + 1, this.viewConfig, false);
					uv1_0 = computeTexPoint(col, row, this.viewConfig, true);
					uv1_1 = computeTexPoint(col, row + 1, this.viewConfig, true);
				} else {
					uv0_0 = computeTexPoint(cols - col, row, this.viewConfig, false);
					uv0_1 = computeTexPoint(cols - col, row + 1, this.viewConfig, false);
					uv1_0 = computeTexPoint(cols - col, row, this.viewConfig, true);
					uv1_1 = computeTexPoint(cols - col, row + 1, this.viewConfig, true);
				}

				// Coordinates are normalized by the config size; lens 0 goes to A and lens 1 goes
				// to B.
				texCoordA[index] = (float) (uv0_0.x / this.viewConfig.width);
				texCoordA[index + 1] = (float) (uv0_0.y / this.viewConfig.height);
				texCoordA[index + 2] = (float) (uv0_1.x / this.viewConfig.width);
				texCoordA[index + 3] = (float) (uv0_1.y / this.viewConfig.height);

				texCoordB[index] = (float) (uv1_0.x / this.viewConfig.width);
				texCoordB[index + 1] = (float) (uv1_0.y / this.viewConfig.height);
				texCoordB[index + 2] = (float) (uv1_1.x / this.viewConfig.width);
				texCoordB[index + 3] = (float) (uv1_1.y / this.viewConfig.height);
			}
			odd = !odd;
		}

		// Here lineVerts holds lens 0 texture coordinates, not vertex positions.
		this.lineVerts = toFloatBuffer(texCoordA);
		this.texCoordBBuffer = toFloatBuffer(texCoordB);
	}

	/**
	 * Appends the config's x, y and z turns in degrees; rotateM post-multiplies, so vertices get
	 * the z turn first. Skipped until a config exists.
	 */
	@Override
	protected void onViewMatrixSet(float[] modelMatrix) {
		if (viewConfig != null) {
			Matrix.rotateM(modelMatrix, 0, viewConfig.rx, 1, 0, 0);
			Matrix.rotateM(modelMatrix, 0, viewConfig.ry, 0, 1, 0);
			Matrix.rotateM(modelMatrix, 0, viewConfig.rz, 0, 0, 1);
		}
	}

	@Override
	protected void drawScene(float[] modelMatrix) {
		// texture is only touched after a null check and under this object's lock.
		if (texture != null) {
			synchronized (this) {
				texture.hasTexture();
			}
		}

		// A maskDre of 0 leaves the uniform untouched, so it keeps the value last set on this
		// program.
		if (this.viewConfig.maskDre != 0) {
			this.maskRatio = (this.viewConfig.maskDre - 180.0f) * 1 / 180;
			GLES20.glUniform1f(maskSizeLocation, this.maskRatio);
		}

		// The single sampler reads unit 0, and both lens coordinate sets sample this same texture.
		GLES20.glUniform1i(textureLocation, 0);
		GLES20.glEnableVertexAttribArray(positionLocation);

		Matrix.multiplyMM(mvpTempMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpTempMatrix, 0);

		// 视图模式切换时，重新交给父类设置配置
		if (!viewMode.equals(viewMode2)
		    && !viewMode.equals(ViewMode.VIEWMODE_PLANE)
		    && viewConfig.url != null
		    && (viewMode2.equals(ViewMode.VIEWMODEL_LINEFLAT)
		        || viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT))) {
			// Both the base geometry and the coordinate buffers are rebuilt here.
			// Setting viewMode2 makes this run once per mode switch.
			setViewConfig(viewConfig);
			viewMode2 = viewMode;
		}

		// Plane mode draws a 4-vertex quad from buildQuad and feeds quadUvs into both coordinate
		// attributes; nothing is drawn while buildQuad returns false.
		if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
			modeType = 1;
			GLES20.glUniform1i(modeTypeLocation, modeType);

			if (buildQuad()) {
				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadVerts);
				GLES20.glEnableVertexAttribArray(texCoordALocation);
				GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, quadUvs);
				GLES20.glEnableVertexAttribArray(texCoordBLocation);
				GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, quadUvs);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			}
		} else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
			// Flat line mode uses two-float positions and both lens coordinate sets over the whole
			// grid.
			if (lineVerts != null && texCoordBBuffer != null) {
				modeType = 2;
				GLES20.glUniform1i(modeTypeLocation, modeType);

				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, meshVerts);
				GLES20.glEnableVertexAttribArray(texCoordALocation);
				GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, lineVerts);
				GLES20.glEnableVertexAttribArray(texCoordBLocation);
				GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBBuffer);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
			}
		} else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
			// Front/back draws two strips of frontVertexCount vertices: lens 0 on meshVerts with
			// coordinates A and isright 0, then lens 1 on backVerts with coordinates B and isright
			// 1. The uniform changes between the two draws so the shader can tell the halves
			// apart.
			if (lineVerts != null && texCoordBBuffer != null) {
				modeType = 3;
				GLES20.glUniform1i(modeTypeLocation, modeType);

				// 渲染镜头 0（isright = 0）
				isRight = 0.0f;
				GLES20.glUniform1f(isRightLocation, isRight);

				GLES20.glEnableVertexAttribArray(texCoordALocation);
				GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, lineVerts);

				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, meshVerts);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, frontVertexCount);

				// 渲染镜头 1（isright = 1）
				isRight = 1.0f;
				GLES20.glUniform1f(isRightLocation, isRight);
				GLES20.glEnableVertexAttribArray(texCoordBLocation);
				GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBBuffer);

				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, backVerts);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, frontVertexCount);
			}
		} else {
			if (lineVerts != null && texCoordBBuffer != null) {
				// Default mode uses three-float positions over the whole grid, with both
				// coordinate sets bound.
				modeType = 1;
				GLES20.glUniform1i(modeTypeLocation, modeType);

				GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, meshVerts);
				GLES20.glEnableVertexAttribArray(texCoordALocation);
				GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, lineVerts);
				GLES20.glEnableVertexAttribArray(texCoordBLocation);
				GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBBuffer);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
			}
		}
	}

	/**
	 * Same as initProgram but with the video fragment shader; either one replaces programId and
	 * every cached handle.
	 */
	@Override
	public void initProgramAlt(Context context) {
		String vsCode = ShaderLoader.loadVertexShaderStitch(context);
		String fsCode = ShaderLoader.loadFragShaderStitchVideo(context);

		int vs = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vsCode);
		int fs = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fsCode);

		programId = ShaderLoader.createProgram(vs, fs,
				new String[] { "a_Position", "a_TexCoordinateA", "a_TexCoordinateB" });

		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		modeTypeLocation = GLES20.glGetUniformLocation(programId, "modetype");
		isRightLocation = GLES20.glGetUniformLocation(programId, "isright");
		maskSizeLocation = GLES20.glGetUniformLocation(programId, "v_masksize");
		textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");

		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoordALocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinateA");
		texCoordBLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinateB");
	}
}
