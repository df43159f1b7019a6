/*
 * Draws a panorama as a flat 80 × 160 grid of vertices, where each vertex also carries a point
 * moved by Distortion. setViewConfig must run before any frame is drawn: it builds the Distortion
 * from the Image2 config and fills both coordinate buffers. Until then drawScene returns without
 * drawing. setBitmap passes pictures to a TextureUploader that is created on first use. drawScene
 * checks that uploader under the renderer's lock, then binds the attributes and the MVP matrix and
 * draws the whole grid with one triangle-strip call.
 */
package com.player.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.config.scene.Image2;
import com.player.util.Distortion;
import com.player.util.TextureUploader;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

/**
 * 网格渲染器，扩展自 AbstractRenderer。
 *
 * 在 setViewConfig() 中构建 rows × columns 的三角形带网格：
 *   - 平面网格坐标（范围 [-1, 1]）写入 texCoordBuffer，作为 positionLocation 属性；
 *   - 经 Distortion 映射后的坐标写入 vertexBuffer，作为 texCoordLocation 属性。
 * 相邻行在经度方向上交替扫描方向，使三角形带首尾相接。
 */
public class SphereRenderer extends AbstractRenderer {

    /* ================================================================
     * 常量定义
     * ================================================================ */
    /** 纬度方向的行数 */
    final int rows = 80;
    /** 经度方向的列数（每行顶点列数为 columns + 1） */
    final int columns = 160;

    /* ================================================================
     * 渲染器成员变量
     * ================================================================ */

    /** 经 Distortion 映射后的坐标：每顶点 2 个 float，作为 texCoordLocation 属性 */
    FloatBuffer vertexBuffer;
    /** 平面网格坐标：每顶点 2 个 float，作为 positionLocation 属性 */
    FloatBuffer texCoordBuffer;
    /** 顶点总数 = (columns + 1) × 2 × rows = 25760 */
    int vertexCount;
    /** 坐标映射器，提供 distortPoint() */
    Distortion projector;
    /** 纹理装载器，由 setBitmap() 按需创建 */
    public TextureUploader textureLoader;

    /* ================================================================
     * 公共 API
     * ================================================================ */

    /**
     * 将 Bitmap 交给纹理装载器；textureLoader 为 null 时先创建。
     *
     * @param bmp 全景图片
     */
    public void setBitmap(Bitmap bmp) {
        // The uploader is created once and reused for every later bitmap.
        if (textureLoader == null) {
            textureLoader = new TextureUploader();
        }
        textureLoader.uploadBitmap(bmp);
    }

    /**
     * 根据图片配置计算网格坐标。
     *
     * 每个网格点写入 4 个 float：当前行的 (x, y) 与下一行的 (x, y)，
     * 组成三角形带的两个顶点。奇偶行的经度方向相反。
     */
    @Override
    public void setViewConfig(Image2 config) {
        this.viewConfig = config;
        // A new config replaces the projector, so the mapped buffer is rebuilt from the new lens
        // values.
        this.projector = new Distortion(this.viewConfig);

        // 161 columns × 2 points × 80 rows gives 25760 vertices of two floats each, so each array
        // holds 51520 floats.
        vertexCount = (columns + 1) * 2 * rows;

        {
            float[] textureCoordinateData = new float[vertexCount * 2];
            float l = -1.0f;
            float h = 2.0f / rows;     // 纬度方向步进 = 0.025
            float w = 2.0f / columns;  // 经度方向步进 = 0.0125
            boolean flag = true;       // 奇偶行标志：控制经度方向

            // Each cell (j, k) writes 4 floats at (j × 161 + k) × 4: first the point on the
            // current row, then the point one row lower. For example, j = 0 and k = 0 give (-1, 1)
            // and (-1, 0.975).
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k <= columns; k++) {
                    float[] tex = new float[4];
                    // y 从 1.0 逐行递减到 -1.0
                    tex[1] = 1.0f - j * h;
                    tex[3] = 1.0f - (j + 1) * h;

                    // x：flag=true 时从 -1 到 1，flag=false 时从 1 到 -1
                    if (flag) {
                        tex[0] = tex[2] = l + k * w;
                    } else {
                        tex[0] = tex[2] = l + (columns - k) * w;
                    }
                    textureCoordinateData[(j * (columns + 1) + k) * 4]
                        = tex[0];
                    textureCoordinateData[(j * (columns + 1) + k) * 4 + 1]
                        = tex[1];
                    textureCoordinateData[(j * (columns + 1) + k) * 4 + 2]
                        = tex[2];
                    textureCoordinateData[(j * (columns + 1) + k) * 4 + 3]
                        = tex[3];
                }
                // Reversing the x direction on each row makes row j end where row j + 1 starts, so
                // a single strip covers every row.
                flag = flag ? false : true;
            }

            texCoordBuffer = toFloatBuffer(textureCoordinateData);

            // 映射后的坐标：每个网格点写入当前行与下一行两个映射点
            vertexCount = (columns + 1) * 2 * rows;
            float[] coordinateData = new float[vertexCount * 2];
            // rows is 80, an even number, so flag has toggled back to true after the first loop.
            // This loop therefore visits the columns in the same order, and each mapped point
            // matches its grid point in texCoordBuffer.
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k <= columns; k++) {
                    float lon;
                    if (flag) {
                        lon = -1.0f + k * w;                 // -1.0 ~ 1.0
                    } else {
                        lon = -1.0f + (columns - k) * w;     //  1.0 ~ -1.0
                    }
                    // 纬度：从 -1.0 逐行递增
                    float lat = -1.0f + j * h;

                    PointF leftPt = projector.distortPoint(lon, lat);
                    coordinateData[(j * (columns + 1) + k) * 4] = leftPt.x;
                    coordinateData[(j * (columns + 1) + k) * 4 + 1] = leftPt.y;

                    // The second point uses the next row's latitude, which matches tex[3] one step
                    // lower.
                    PointF rightPt = projector.distortPoint(lon, -1.0f + (j + 1) * h);
                    coordinateData[(j * (columns + 1) + k) * 4 + 2] = rightPt.x;
                    coordinateData[(j * (columns + 1) + k) * 4 + 3] = rightPt.y;
                }
                flag = flag ? false : true;
            }

            vertexBuffer = toFloatBuffer(coordinateData);
        }

        invertedView = true;
    }

    /**
     * 更新纹理、计算 MVP 矩阵并绘制网格。
     */
    @Override
    protected void drawScene(float[] view) {
        if (textureLoader != null) {
            synchronized (this) {
                // The return value is not used; the call is made under the lock on this renderer.
                textureLoader.hasTexture();
            }
        }

        if (vertexBuffer == null) {
            return;
        }

        // Wide-angle mode is forced on every frame, whatever mode was set before.
        if (viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE) {
            viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;
        }

        // 采样器使用纹理单元 0
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform1f(forwardLocation, spareIndexA);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // MVP = projection × view, sent to the shader without a transpose.
        Matrix.multiplyMM(
            mvpTempMatrix, 0, projectionMatrix, 0, view, 0);
        GLES20.glUniformMatrix4fv(
            mvpMatrixLocation, 1, false, mvpTempMatrix, 0);

        // The flat grid feeds positionLocation and the mapped points feed texCoordLocation, so
        // each vertex sits on the grid and takes its distorted point as the second attribute.
        GLES20.glVertexAttribPointer(
            positionLocation, 2,
            GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glVertexAttribPointer(
            texCoordLocation, 2,
            GLES20.GL_FLOAT, false, 0, vertexBuffer);

        // 使用 GL_TRIANGLE_STRIP 绘制整个网格
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
    }
}
