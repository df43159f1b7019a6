/*
 * Converts view parameters (viewport size, Euler angles, fov, pan and scale) into a projection
 * matrix and one or more view matrices, then passes each view matrix to the subclass's drawScene.
 * initProgram or initProgramAlt must run first, with a GL context current, to build the shader
 * program and cache the uniform and attribute locations that subclasses draw with. applyViewMode
 * picks a branch by viewMode, sets glViewport, and fills projectionMatrix and the view matrix. The
 * VR and perspective branches also call onViewMatrixSet and notify the optional eye-type listener.
 * The matrices are shared fields that the getters return directly.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.config.scene.Image2;
import com.player.control.EyeTypeListener;
import com.player.control.MatrixUtils;
import com.player.control.PanoRenderer;
import com.player.control.ShaderLoader;
import com.player.util.ViewMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class AbstractRenderer {
    /**
     * Optional. It is notified after each eye in VR mode and after the single perspective draw,
     * but never in the flat, front-back, line-flat or wide-angle modes.
     */
    private EyeTypeListener renderModeListener;

    /**
     * applyViewMode divides by viewportHeight to get the aspect ratio, so a zero height makes the
     * aspect infinite or NaN.
     */
    public int viewportWidth;
    public int viewportHeight;

    /**
     * Set by initProgram or initProgramAlt; the location fields below are looked up from this
     * program.
     */
    protected int programId;
    protected int mvpMatrixLocation;
    protected int textureLocation;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int spareLocation;
    protected int forwardLocation;
    protected int frontLocation;
    protected int spareIndexA = 0;
    protected int spareIndexB = 0;
    /**
     * Rewritten on every enabled applyViewMode call: identity in the flat modes, perspective
     * otherwise.
     */
    protected float[] projectionMatrix = new float[16];
    protected float[] viewMatrix = new float[16];
    /**
     * Only VR mode assigns the eye matrices, from MatrixUtils.eulerToMatrix; in the other modes
     * they keep their last values.
     */
    protected float[] leftEyeMatrix = new float[16];
    protected float[] rightEyeMatrix = new float[16];
    protected float[] mvpTempMatrix = new float[16];
    /**
     * Reset to the default tag on each enabled frame and switched to the left or right tag during
     * VR drawing, so drawScene can read which pass it is in.
     */
    protected String viewModeTypeName = "viewmodetype_defaulteye";


    /**
     * Only sweepAngle and startAngle are read here, and a null config is handled.
     */
    public Image2 viewConfig = new Image2();

    /**
     * Vertical field of view in degrees. VR mode clamps this field in place, so the stored value
     * itself changes.
     */
    public float fov = 90.0f;
    public float pitchAngle;
    public float yawAngle;
    public float rollAngle;
    /**
     * fov after portrait correction, recomputed on each perspective frame and passed to
     * perspectiveM.
     */
    public float effectiveFov;

    /**
     * Near clip distance for the perspective branch, set per mode; VR ignores it and uses 0.1.
     */
    public float nearPlane = 0.1f;

    public float maxFov  = 90.0f;

    //双眼间距
    public float eyeSeparation = 0.2F;

    /**
     * Selects which branch applyViewMode takes.
     */
    public ViewMode viewMode = ViewMode.VIEWMODE_DEF;

    // 触发模式切换的 fov 值
    public float fovTrigger = 0f;

    // 是否锁定fov
    public boolean fovLocked = false;

    // 视觉反转
    public boolean invertedView = false;

    // 是否需要渲染
    public boolean viewEnabled = true;

    // 2D模型 缩放
    public float scaleFactor = 1f;
    // 2D模型 水平平移
    public float panX = 0f;
    // 2D模型 垂直平移
    public float panY = 0f;

    // 广角
    public float wideAngleX = 0f;
    public float wideAngleY = 0f;

    /**
     * Scale for the wide-angle mode, changed only through setWideAngleScale.
     */
    private float wideAngleScale = 1.0f;


    /**
     * Copies the floats into a direct buffer in native byte order, which Android GL vertex
     * pointers require, at 4 bytes per float (12 floats take 48 bytes). The position is reset to 0
     * so GL reads from the first element.
     */
    public static FloatBuffer toFloatBuffer(float[] rawFloats) {
        ByteBuffer bb = ByteBuffer.allocateDirect(rawFloats.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = bb.asFloatBuffer();
        floatBuffer.put(rawFloats);
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * 按当前视图模式设置视口与矩阵并绘制视图
     */
    public void applyViewMode() {
        // When viewEnabled is false, nothing is drawn and no matrix or viewport changes.
        if (viewEnabled) {
            // Reset first so every non-VR mode reports the default eye even after a VR frame.
            viewModeTypeName = "viewmodetype_defaulteye";
            if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
                // Identity projection and view leave vertex positions unchanged, so geometry is
                // drawn directly in clip space.
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                Matrix.setIdentityM(projectionMatrix, 0);
                Matrix.setIdentityM(viewMatrix, 0);
                this.drawScene(viewMatrix);

            } else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
                // Same identity setup as plane mode.
                GLES20.glViewport(0, 0,viewportWidth, viewportHeight);
                Matrix.setIdentityM(projectionMatrix, 0);
                Matrix.setIdentityM(viewMatrix, 0);
                this.drawScene(viewMatrix);

            } else if (viewMode.equals(ViewMode.VIEWMODE_VR)) {
                // Clamps fov in place to 60..maxFov. With maxFov 90, fov 120 becomes 90 and fov 45
                // becomes 60.
                if (fov > maxFov) {
                    fov = maxFov;
                }else if(fov < 60){
                    fov = 60;
                }
                // Each eye gets half the width, so the aspect uses half the width: 1920x1080 gives
                // 960/1080, about 0.889. The near plane is fixed at 0.1.
                float aspect = viewportWidth * 0.5F / viewportHeight;
                Matrix.perspectiveM(projectionMatrix, 0, fov, aspect, 0.1f, 100f);
                // 定义左右眼部的角度
                float leftRollAngle = rollAngle;
                // This array is reused for the right eye, so its third entry is changed only after
                // the left eye is drawn.
                float[] eulerAngles = {yawAngle, pitchAngle, leftRollAngle};
                GLES20.glViewport(0, 0, (viewportWidth) / 2, viewportHeight);
                leftEyeMatrix = MatrixUtils.eulerToMatrix(eulerAngles);
                // The hook runs before drawScene so a subclass sees the new eye matrix first.
                this.onViewMatrixSet(leftEyeMatrix);
                viewModeTypeName = "viewmodetype_leftteye";
                this.drawScene(leftEyeMatrix);
                if (renderModeListener != null) renderModeListener.onEyeTypeChanged(PanoRenderer.EyeType.GLPLAYERRENDERMODELTYPE_LEFTEYE);
                // The right eye fills the right half, starting at width/2.
                GLES20.glViewport((viewportWidth) / 2, 0, (viewportWidth) / 2, viewportHeight);
                // 右眼调整滚动角度
                eulerAngles[2] -= eyeSeparation;
                rightEyeMatrix = MatrixUtils.eulerToMatrix(eulerAngles);
                this.onViewMatrixSet(rightEyeMatrix);
                viewModeTypeName = "viewmodetype_righteye";
                this.drawScene(rightEyeMatrix);
                if (renderModeListener != null) renderModeListener.onEyeTypeChanged(PanoRenderer.EyeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE);

            } else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
                // scaleM then translateM post-multiply, so a vertex x maps to
                // scaleFactor*(x+panX); with scale 2 and panX 0.5 the origin moves to 1.0. The z
                // scale of 0 flattens depth.
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                Matrix.setIdentityM(projectionMatrix, 0);
                Matrix.setIdentityM(viewMatrix, 0);
                //缩放
                Matrix.scaleM(viewMatrix, 0, scaleFactor, scaleFactor, 0);
                //水平平移
                Matrix.translateM(viewMatrix, 0, panX, 0, 0);
                //垂直平移
                Matrix.translateM(viewMatrix, 0, 0, panY, 0);
                this.drawScene(viewMatrix);

            }else if (viewMode.equals(ViewMode.VIEWMODEL_WIDE_ANGLE)) {
                // Same composition as line-flat mode, driven by wideAngleScale, wideAngleX and
                // wideAngleY.
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                Matrix.setIdentityM(projectionMatrix, 0);
                Matrix.setIdentityM(viewMatrix, 0);
                //缩放
                Matrix.scaleM(viewMatrix, 0, wideAngleScale, wideAngleScale, 0);
                //水平平移
                Matrix.translateM(viewMatrix, 0, wideAngleX, 0, 0);
                //垂直平移
                Matrix.translateM(viewMatrix, 0, 0, wideAngleY, 0);
                this.drawScene(viewMatrix);
            } else {
                // 1.2 - 视点位置(越大越近)
                // 0.34 - 近距离剪裁平面
                if (viewMode.equals(ViewMode.VIEWMODE_FISHEYE)) {
                    // Both branches set effectiveFov the same way. Locking only skips the offset
                    // and near-plane updates, which keep their previous values.
                    if (fovLocked) {
                        effectiveFov = fov;
                    } else {
                        effectiveFov = fov;
                        // A null config or any sweep other than 360 uses the close setup. With a
                        // 360 sweep, the values change only when the rounded fov equals fovTrigger
                        // exactly; otherwise the previous frame's values stay.
                        if (viewConfig == null || viewConfig.sweepAngle != 360) {
                            verticalOffset = -1.2f;
                            nearPlane = 0.34f;
                        } else {
                            // 水平角度为360，进行模式切换
                            if (Math.round(effectiveFov) == fovTrigger) {
                                verticalOffset = -1.0f;
                                nearPlane = 0.1f;
                            }
                        }
                    }
                } else if (viewMode.equals(ViewMode.VIEWMODE_LITTLEPLANET)) {
                    if (fovLocked) {
                        effectiveFov = fov;
                    } else {
                        effectiveFov = fov;
                        // 小行星转换
                        verticalOffset = -0.9f;
                        nearPlane = 0.1f;
                    }
                } else if (viewMode.equals(ViewMode.VIEWMODEL_SPHERE)) {
                    if (fovLocked) {
                        effectiveFov = fov;
                    } else {
                        effectiveFov = fov;
                        verticalOffset = -1.2f;
                        nearPlane = 0.34f;
                    }
                } else {
                    // 默认球形视图
                    effectiveFov = fov;
                    // When unlocked, the default mode centres the camera with offset 0 and near
                    // plane 0.1.
                    if (!fovLocked) {
                        verticalOffset = 0.0f;
                        nearPlane = 0.1f;
                    }
                }
                // 设置视口并计算透视投影矩阵
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                float aspect = viewportWidth * 1.0F / viewportHeight;
                //当宽度小于高度时，  由于屏幕宽度和高度的变化，导致fov角度变化。
                if (aspect < 1) {
                    // Treats fov as horizontal and converts it to the vertical fov that
                    // perspectiveM expects: vfov = 2*atan(tan(fov/2)/aspect). For example, fov 90
                    // with aspect 0.5 gives 2*atan(2), about 126.9 degrees.
                    effectiveFov = (float) (2 * Math.atan2(Math.tan((effectiveFov * Math.PI) / 360), aspect) * 180 / Math.PI);
                    //当水平角度为360，垂直角度为-90时，fov 增加25度。
                    if (viewConfig != null && viewConfig.sweepAngle == 360 && viewConfig.startAngle == -90) {
                        effectiveFov = effectiveFov + 25;
                    }
                }
                // The far plane is fixed at 100.
                Matrix.perspectiveM(projectionMatrix, 0, effectiveFov, aspect, nearPlane, 100f);

                // 绘制场景
                float[] eulerAngles = {yawAngle, pitchAngle, rollAngle};
                viewMatrix = MatrixUtils.eulerToMatrix(eulerAngles);
                // Element 14 is the z translation of the column-major matrix; overwriting it
                // shifts the scene along the view's z axis after rotation.
                viewMatrix[14] = verticalOffset;
                this.onViewMatrixSet(viewMatrix);
                this.drawScene(viewMatrix);
                if (renderModeListener != null) renderModeListener.onEyeTypeChanged(PanoRenderer.EyeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE);
            }
        }
    }

    public void setWideAngleScale(float scale) {
        this.wideAngleScale = scale;
    }

    /**
     * Needs a current GL context. It compiles the shared vertex shader and the fragment shader
     * from loadFragShaderPi, binds a_Position and a_TexCoordinate, and caches the locations. A
     * name missing from the shader gets location -1.
     */
    public void initProgram(Context context) {
        // 加载顶点/片段着色器
        String vertexShaderCode = ShaderLoader.loadVertexShader(context);
        String FSPi = ShaderLoader.loadFragShaderPi(context);
        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, FSPi);

        programId = ShaderLoader.createProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_TexCoordinate"});
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
        textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");
        forwardLocation = GLES20.glGetUniformLocation(programId, "forward");
        frontLocation = GLES20.glGetUniformLocation(programId, "front");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinate");
    }

    /**
     * Pass null to stop notifications; each call site checks for null.
     */
    public void setRenderModeListener(EyeTypeListener listener) {
        this.renderModeListener = listener;
    }

    public void setViewConfig(Image2 viewConfig) {

    }

    /**
     * Called after glViewport and projectionMatrix are set, with the view matrix for the current
     * pass. In VR mode it runs twice per applyViewMode call.
     */
    protected abstract void drawScene(float[] m);

    public void onScaleChanged(float scale) {
    }

    /**
     * Same as initProgram but uses loadFragShaderVi. Calling either method replaces programId and
     * all cached locations.
     */
    public void initProgramAlt(Context context) {
        // 加载顶点/片段着色器
        String vertexShaderCode = ShaderLoader.loadVertexShader(context);
        String FSVi = ShaderLoader.loadFragShaderVi(context);
        int vertexShader = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, FSVi);

        programId = ShaderLoader.createProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_TexCoordinate"});
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
        textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");
        forwardLocation = GLES20.glGetUniformLocation(programId, "forward");
        frontLocation = GLES20.glGetUniformLocation(programId, "front");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinate");
    }

    /**
     * Returns the field itself, not a copy. VR mode does not update it.
     */
    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public Boolean getInvertedView() {
        return invertedView;
    }

    /**
     * Hook called just before drawScene in the VR and perspective branches only.
     */
    protected void onViewMatrixSet(float[] m){

    }

    /**
     * Only VR mode updates the eye matrices.
     */
    public float[] getLeftEyeMatrix() {
        return leftEyeMatrix;
    }

    public float[] getRightEyeMatrix() {
        return rightEyeMatrix;
    }

    /**
     * Reflects the projection from the last enabled applyViewMode call.
     */
    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public int getProgram() {
        return programId;
    }

    public int getPositionLocation() {
        return positionLocation;
    }

    public int getTexCoordLocation() {
        return texCoordLocation;
    }

    // 视图矩阵 z 轴平移

    public float verticalOffset;
}
