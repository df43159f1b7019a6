/*
 * Maps up to four fisheye lens images onto one sphere mesh, each lens read from its own texture
 * unit with its own set of texture coordinates. setViewConfig walks the base class grid row by
 * row, asks computeTexPoint where each grid point lands inside each lens circle, and stores the
 * four coordinate sets as float buffers. drawScene then binds those buffers and any loaded
 * textures and draws the whole mesh as one triangle strip. initProgram or initProgramAlt must run
 * first to fill the uniform and attribute handles, and setViewConfig must run before drawScene
 * draws anything.
 */
package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.config.scene.Image2;
import com.player.control.ShaderLoader;
import com.player.control.Vector3;
import com.player.util.DirectionVector;
import com.player.util.TextureUploader;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

/**
 * 四镜头渲染，4 纹理，每个镜头一组采样坐标
 */
public class MultiTextureRenderer extends ProjectionRenderer {

	/**
	 * Value sent to the shader's modetype uniform; drawScene sets it to 2 for the flat line mode
	 * and to 1 for every other mode before each draw.
	 */
	int modeType = 1;

	/**
	 * Shader handles filled by initProgram or initProgramAlt; GL returns -1 for names the shader
	 * lacks, and uniform writes to -1 are ignored.
	 */
	protected int modeTypeLocation;
	protected int texture0Location;
	protected int texture1Location;
	protected int texture2Location;
	protected int texture3Location;
	protected int texCoord0Location;
	protected int texCoord1Location;
	protected int texCoord2Location;
	protected int texCoord3Location;

	/**
	 * Per-lens texture coordinates, two floats per vertex, built by setViewConfig; they stay null
	 * until then, and drawScene returns early while any of them is null.
	 */
	FloatBuffer texCoordBuffer0;
	FloatBuffer texCoordBuffer1;
	FloatBuffer texCoordBuffer2;
	FloatBuffer texCoordBuffer3;

	/**
	 * One uploader per lens, indexed by the textureId that onBitmapLoaded receives, so the valid
	 * ids are 0 to 3.
	 */
	public TextureUploader[] textureSlots = new TextureUploader[4];

	/**
	 * Scratch direction shared by every computeTexPoint call; each call overwrites it, so it only
	 * holds the last grid point computed.
	 */
	DirectionVector sphere = new DirectionVector(cols, rows);

	/**
	 * Fixed axes for yaw (z), pitch (x) and roll (y); each points along a negative axis, and
	 * flipping one would reverse the turn direction of that angle.
	 */
	Vector3 zAxis = new Vector3(0, 0, -1);
	Vector3 xAxis = new Vector3(-1, 0, 0);
	Vector3 yAxis = new Vector3(0, -1, 0);

	/**
	 * Creates all four uploaders up front so onBitmapLoaded and drawScene can index any slot
	 * without a null check.
	 */
	public MultiTextureRenderer() {
		for (int i = 0; i < 4; i++) {
			textureSlots[i] = new TextureUploader();
		}
	}

	/**
	 * 计算球面方向向量经旋转后的纹理坐标
	 * type: 镜头序号 0-3
	 */
	private Point computeTexPoint(int cols, int rows, Image2 config, int type) {
		// The cols and rows parameters shadow the fields of the same name: here they are one grid
		// position, not the grid size.
		sphere.updateFromTouch(cols, rows);

		float localU = 0.0f;
		float localV = 0.0f;

		// The direction is copied into a fresh vector so the rotations below change only this
		// copy.
		Vector3 rotatedVector = new Vector3();
		rotatedVector.x = sphere.dirX;
		rotatedVector.y = sphere.dirY;
		rotatedVector.z = sphere.dirZ;

		// Each lens applies yaw about z, then pitch about x, then roll about y, using its own
		// config angles in degrees turned to radians; zero angles are skipped, and a type outside
		// 0-3 leaves the direction unrotated.
		switch (type) {
			case 0:
				if (config.yaw != 0) {
					sphere.rotateVector(zAxis, (float) Math.toRadians(config.yaw), rotatedVector);
				}
				if (config.pitch != 0) {
					sphere.rotateVector(xAxis, (float) Math.toRadians(config.pitch), rotatedVector);
				}
				if (config.roll != 0) {
					sphere.rotateVector(yAxis, (float) Math.toRadians(config.roll), rotatedVector);
				}
				break;
			case 1:
				if (config.yaw2 != 0) {
					sphere.rotateVector(zAxis, (float) Math.toRadians(config.yaw2), rotatedVector);
				}
				if (config.pitch2 != 0) {
					sphere.rotateVector(xAxis, (float) Math.toRadians(config.pitch2), rotatedVector);
				}
				if (config.roll2 != 0) {
					sphere.rotateVector(yAxis, (float) Math.toRadians(config.roll2), rotatedVector);
				}
				break;
			case 2:
				if (config.yaw3 != 0) {
					sphere.rotateVector(zAxis, (float) Math.toRadians(config.yaw3), rotatedVector);
				}
				if (config.pitch3 != 0) {
					sphere.rotateVector(xAxis, (float) Math.toRadians(config.pitch3), rotatedVector);
				}
				if (config.roll3 != 0) {
					sphere.rotateVector(yAxis, (float) Math.toRadians(config.roll3), rotatedVector);
				}
				break;
			case 3:
				if (config.yaw4 != 0) {
					sphere.rotateVector(zAxis, (float) Math.toRadians(config.yaw4), rotatedVector);
				}
				if (config.pitch4 != 0) {
					sphere.rotateVector(xAxis, (float) Math.toRadians(config.pitch4), rotatedVector);
				}
				if (config.roll4 != 0) {
					sphere.rotateVector(yAxis, (float) Math.toRadians(config.roll4), rotatedVector);
				}
				break;
		}

		// 计算与 Y 轴的夹角（角度制）
		float orignalDistance = (float) ((float) Math.atan2(Math.sqrt(rotatedVector.x * rotatedVector.x
				+ rotatedVector.z * rotatedVector.z), rotatedVector.y) / Math.PI * 180);

		// Angle from +Y divided by half the field of view: 0 on the lens axis, 1 at the rim. With
		// hFov 200, a ray 50 degrees off axis gives 50 / 100 = 0.5.
		float dDistance = orignalDistance / (config.hFov / 2.0f);
		// Angle of the ray around the Y axis, in radians, used as the direction from the circle
		// centre.
		float dAngle = (float) (Math.atan2(rotatedVector.z, rotatedVector.x));

		// Each case reduces to center + r * d * cos(a) for U and center + r * d * sin(a) for V, in
		// source pixels. For example, radius 800, centerX 1000, d 0.5 and a 0 give U = 800 * 1.5 +
		// 200 = 1400. A type outside 0-3 returns (0, 0).
		switch (type) {
			case 0:
				localU = (float) ((0.5 * (1 + dDistance * Math.cos(dAngle)) * config.radius) * 2.0
						+ (this.viewConfig.centerX - config.radius));
				localV = (float) (((1 + Math.sin(dAngle) * dDistance) * 0.5 * config.radius) * 2.0
						+ (this.viewConfig.centerY - config.radius));
				break;
			case 1:
				localU = (float) ((0.5 * (1 + dDistance * Math.cos(dAngle)) * config.dr2) * 2.0
						+ (this.viewConfig.centerX2 - config.dr2));
				localV = (float) (((1 + Math.sin(dAngle) * dDistance) * 0.5 * config.dr2) * 2.0
						+ (this.viewConfig.centerY2 - config.dr2));
				break;
			case 2:
				localU = (float) ((0.5 * (1 + dDistance * Math.cos(dAngle)) * config.dr3) * 2.0
						+ (this.viewConfig.centerX3 - config.dr3));
				localV = (float) (((1 + Math.sin(dAngle) * dDistance) * 0.5 * config.dr3) * 2.0
						+ (this.viewConfig.centerY3 - config.dr3));
				break;
			case 3:
				localU = (float) ((0.5 * (1 + dDistance * Math.cos(dAngle)) * config.dr4) * 2.0
						+ (this.viewConfig.centerX4 - config.dr4));
				localV = (float) (((1 + Math.sin(dAngle) * dDistance) * 0.5 * config.dr4) * 2.0
						+ (this.viewConfig.centerY4 - config.dr4));
				break;
		}

		return new Point(localU, localV);
	}

	/**
	 * Builds the fisheye program with the image fragment shader and caches every handle drawScene
	 * uses; it replaces programId, so all handles are refreshed together.
	 */
	@Override
	public void initProgram(Context context) {
		String vsCode = ShaderLoader.loadVertexShader4Fisheye(context);
		String fsCode = ShaderLoader.loadFragShader4Fisheye(context);

		int vs = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vsCode);
		int fs = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fsCode);

		programId = ShaderLoader.createProgram(vs, fs,
				new String[] { "a_Position", "a_TexCoordinate0", "a_TexCoordinate1",
						"a_TexCoordinate2", "a_TexCoordinate3" });

		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		modeTypeLocation = GLES20.glGetUniformLocation(programId, "modetype");

		texture0Location = GLES20.glGetUniformLocation(programId, "u_Texture0");
		texture1Location = GLES20.glGetUniformLocation(programId, "u_Texture1");
		texture2Location = GLES20.glGetUniformLocation(programId, "u_Texture2");
		texture3Location = GLES20.glGetUniformLocation(programId, "u_Texture3");

		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoord0Location = GLES20.glGetAttribLocation(programId, "a_TexCoordinate0");
		texCoord1Location = GLES20.glGetAttribLocation(programId, "a_TexCoordinate1");
		texCoord2Location = GLES20.glGetAttribLocation(programId, "a_TexCoordinate2");
		texCoord3Location = GLES20.glGetAttribLocation(programId, "a_TexCoordinate3");
	}

	/**
	 * Appends the config's rx, ry and rz turns, in degrees as rotateM takes them. Because rotateM
	 * post-multiplies, vertices receive the z turn first, then y, then x. Does nothing until a
	 * config is set.
	 */
	@Override
	protected void onViewMatrixSet(float[] modelMatrix) {
		if (viewConfig != null) {
			Matrix.rotateM(modelMatrix, 0, viewConfig.rx, 1, 0, 0);
			Matrix.rotateM(modelMatrix, 0, viewConfig.ry, 0, 1, 0);
			Matrix.rotateM(modelMatrix, 0, viewConfig.rz, 0, 0, 1);
		}
	}

	/**
	 * Hands the bitmap to that lens's slot; a textureId outside 0-3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, int textureId) {
		textureSlots[textureId].uploadBitmap(bitmap);
	}

	@Override
	public void setViewConfig(Image2 config) {
		// Base class setup runs first; the loop below then reads the inherited rows, cols and
		// vertexCount.
		super.setViewConfig(config);
		this.viewConfig = config;

		// 始终使用完整网格的 vertexCount，不使用 frontVertexCount
		float[] texCoord0 = new float[vertexCount * 2];
		float[] texCoord1 = new float[vertexCount * 2];
		float[] texCoord2 = new float[vertexCount * 2];
		float[] texCoord3 = new float[vertexCount * 2];

		int startRow = 0;  // 始终生成完整网格
		boolean odd = true;
		int index;

		// Each (row, col) writes two vertices, the point at row and the point at row + 1, which is
		// four floats at index ((cols + 1) * row + col) * 4. For example, cols 2, row 1, col 0
		// gives 12. The arrays therefore need rows * (cols + 1) * 4 floats, so vertexCount must be
		// at least 2 * rows * (cols + 1).
		for (int row = startRow; row < rows; row++) {
			for (int col = 0; col <= cols; col++) {
				index = (((cols + 1) * row + col) * 4);

				Point uv0_0 = new Point(0.0, 0.0);
				Point uv0_1 = new Point(0.0, 0.0);
				Point uv1_0 = new Point(0.0, 0.0);
				Point uv1_1 = new Point(0.0, 0.0);
				Point uv2_0 = new Point(0.0, 0.0);
				Point uv2_1 = new Point(0.0, 0.0);
				Point uv3_0 = new Point(0.0, 0.0);
				Point uv3_1 = new Point(0.0, 0.0);

				// Odd rows walk columns left to right and even rows right to left, so each row
				// starts where the previous one ended and the grid forms one serpentine triangle
				// strip.
				if (odd) {
					uv0_0 = computeTexPoint(col, row, this.viewConfig, 0);
					uv0_1 = computeTexPoint(col, row + 1, this.viewConfig, 0);
					uv1_0 = computeTexPoint(col, row, this.viewConfig, 1);
					uv1_1 = computeTexPoint(col, row + 1, this.viewConfig, 1);
					uv2_0 = computeTexPoint(col, row, this.viewConfig, 2);
					uv2_1 = computeTexPoint(col, row + 1, this.viewConfig, 2);
					uv3_0 = computeTexPoint(col, row, this.viewConfig, 3);
					uv3_1 = computeTexPoint(col, row + 1, this.viewConfig, 3);
				} else {
					uv0_0 = computeTexPoint(cols - col, row, this.viewConfig, 0);
					uv0_1 = computeTexPoint(cols - col, row + 1, this.viewConfig, 0);
					uv1_0 = computeTexPoint(cols - col, row, this.viewConfig, 1);
					uv1_1 = computeTexPoint(cols - col, row + 1, this.viewConfig, 1);
					uv2_0 = computeTexPoint(cols - col, row, this.viewConfig, 2);
					uv2_1 = computeTexPoint(cols - col, row + 1, this.viewConfig, 2);
					uv3_0 = computeTexPoint(cols - col, row, this.viewConfig, 3);
					uv3_1 = computeTexPoint(cols - col, row + 1, this.viewConfig, 3);
				}

				// Pixel positions are divided by the config width and height to give normalized
				// coordinates; for example, U 1400 with width 2800 gives 0.5.
				texCoord0[index] = (float) (uv0_0.x / this.viewConfig.width);
				texCoord0[index + 1] = (float) (uv0_0.y / this.viewConfig.height);
				texCoord0[index + 2] = (float) (uv0_1.x / this.viewConfig.width);
				texCoord0[index + 3] = (float) (uv0_1.y / this.viewConfig.height);

				texCoord1[index] = (float) (uv1_0.x / this.viewConfig.width);
				texCoord1[index + 1] = (float) (uv1_0.y / this.viewConfig.height);
				texCoord1[index + 2] = (float) (uv1_1.x / this.viewConfig.width);
				texCoord1[index + 3] = (float) (uv1_1.y / this.viewConfig.height);

				texCoord2[index] = (float) (uv2_0.x / this.viewConfig.width);
				texCoord2[index + 1] = (float) (uv2_0.y / this.viewConfig.height);
				texCoord2[index + 2] = (float) (uv2_1.x / this.viewConfig.width);
				texCoord2[index + 3] = (float) (uv2_1.y / this.viewConfig.height);

				texCoord3[index] = (float) (uv3_0.x / this.viewConfig.width);
				texCoord3[index + 1] = (float) (uv3_0.y / this.viewConfig.height);
				texCoord3[index + 2] = (float) (uv3_1.x / this.viewConfig.width);
				texCoord3[index + 3] = (float) (uv3_1.y / this.viewConfig.height);
			}
			odd = !odd;
		}

		// The new buffers replace the previous ones, so the next drawScene samples with this
		// config's coordinates.
		this.texCoordBuffer0 = toFloatBuffer(texCoord0);
		this.texCoordBuffer1 = toFloatBuffer(texCoord1);
		this.texCoordBuffer2 = toFloatBuffer(texCoord2);
		this.texCoordBuffer3 = toFloatBuffer(texCoord3);
	}

	@Override
	protected void drawScene(float[] modelMatrix) {
		// Nothing is drawn until setViewConfig has built all four coordinate buffers.
		if (texCoordBuffer0 == null || texCoordBuffer1 == null ||
		    texCoordBuffer2 == null || texCoordBuffer3 == null) {
			return;
		}

		// 视图模式切换时，重新交给父类设置配置
		if (!viewMode.equals(viewMode2)
		    && !viewMode.equals(ViewMode.VIEWMODE_PLANE)
		    && viewConfig.url != null
		    && (viewMode2.equals(ViewMode.VIEWMODEL_LINEFLAT)
		        || viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT))) {
			// Only the base class is re-run here; none of this class's coordinate code reads
			// viewMode, so the four buffers stay as built. Updating viewMode2 stops this from
			// repeating every frame.
			super.setViewConfig(viewConfig);
			viewMode2 = viewMode;
		}

		// Lens 0 samples texture unit 0, and its coordinate attribute is bound whether or not slot
		// 0 holds a texture.
		GLES20.glUniform1i(texture0Location, 0);
		GLES20.glEnableVertexAttribArray(positionLocation);

		// MVP = view * model, uploaded once per draw.
		Matrix.multiplyMM(mvpTempMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpTempMatrix, 0);

		textureSlots[0].hasTexture();
		GLES20.glEnableVertexAttribArray(texCoord0Location);
		GLES20.glVertexAttribPointer(texCoord0Location, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer0);

		// Lenses 1 and 2 get their texture unit and coordinate attribute only when their slot
		// reports a texture; otherwise their attribute state is left as it was.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		if (textureSlots[1].hasTexture()) {
			GLES20.glUniform1i(texture1Location, 1);
			GLES20.glEnableVertexAttribArray(texCoord1Location);
			GLES20.glVertexAttribPointer(texCoord1Location, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer1);
		}

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		if (textureSlots[2].hasTexture()) {
			GLES20.glUniform1i(texture2Location, 2);
			GLES20.glEnableVertexAttribArray(texCoord2Location);
			GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer2);
		}

		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		// Lens 3's sampler is set to unit 3 before its slot is checked.
		GLES20.glUniform1i(texture3Location, 3);
		if (textureSlots[3].hasTexture()) {
			GLES20.glUniform1i(texture2Location, 2);
			GLES20.glEnableVertexAttribArray(texCoord3Location);
			GLES20.glVertexAttribPointer(texCoord3Location, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer3);
		}

		// 始终绘制完整网格的 vertexCount
		if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
			// Flat line mode reads meshVerts as two floats per vertex and tells the shader mode 2;
			// every other mode reads three floats (x, y, z) with mode 1.
			modeType = 2;
			GLES20.glUniform1i(modeTypeLocation, modeType);
			GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, meshVerts);
		} else {
			modeType = 1;
			GLES20.glUniform1i(modeTypeLocation, modeType);
			GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, meshVerts);
		}

		// One strip covers the whole grid, in the same serpentine order as the coordinate buffers.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
	}

	/**
	 * Same as initProgram except for the video fragment shader; use one or the other, since each
	 * replaces programId and every cached handle.
	 */
	@Override
	public void initProgramAlt(Context context) {
		String vsCode = ShaderLoader.loadVertexShader4Fisheye(context);
		String fsCode = ShaderLoader.loadFragShader4FisheyeVideo(context);

		int vs = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vsCode);
		int fs = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fsCode);

		programId = ShaderLoader.createProgram(vs, fs,
				new String[] { "a_Position", "a_TexCoordinate0", "a_TexCoordinate1",
						"a_TexCoordinate2", "a_TexCoordinate3" });

		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
		modeTypeLocation = GLES20.glGetUniformLocation(programId, "modetype");

		texture0Location = GLES20.glGetUniformLocation(programId, "u_Texture0");
		texture1Location = GLES20.glGetUniformLocation(programId, "u_Texture1");
		texture2Location = GLES20.glGetUniformLocation(programId, "u_Texture2");
		texture3Location = GLES20.glGetUniformLocation(programId, "u_Texture3");

		positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
		texCoord0Location = GLES20.glGetAttribLocation(programId, "a_TexCoordinate0");
		texCoord1Location = GLES20.glGetAttribLocation(programId, "a_TexCoordinate1");
		texCoord2Location = GLES20.glGetAttribLocation(programId, "a_TexCoordinate2");
		texCoord3Location = GLES20.glGetAttribLocation(programId, "a_TexCoordinate3");
	}
}
