/*
 * Draws a cube map projected onto a sphere. Each of six faces is a 30x30 grid whose points are
 * bilinearly interpolated between the face's four corners and then normalized to unit length. The
 * position grids and one shared texture-coordinate strip are built once, in a static block, into
 * direct buffers. Each instance holds six texture uploaders, filled from a vertically stacked
 * bitmap or one face at a time. drawScene binds the shared coordinates once and issues one
 * triangle-strip draw for each face whose uploader has a texture.
 */
package com.player.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.util.RecyclableBitmap;
import com.player.util.TextureUploader;

import java.nio.FloatBuffer;

public class CubeMapRenderer extends AbstractRenderer {

    static int SEGMENTS = 30;
    /**
     * Each of the 30 rows emits two vertices per column across 31 columns, so 30*31*2 = 1860
     * vertices form one strip per face.
     */
    static int VERTEX_COUNT = SEGMENTS * (SEGMENTS + 1) * 2;

    protected static FloatBuffer texCoordBuffer;
    protected static FloatBuffer[] normalBuffers;

    /**
     * Index k pairs with normalBuffers[k] in drawScene.
     */
    public TextureUploader[] faceTextures = new TextureUploader[6];

    static {
        // Each row holds four x,y,z corners for (s,t) = (0,0), (1,0), (0,1), (1,1); the row order
        // is the face order used everywhere else.
        float[][] corners = {
                {
                     1,  1,  1, -1,  1,  1,  1, -1,  1, -1, -1,  1
                },
                {
                    -1,  1, -1,  1,  1, -1, -1, -1, -1,  1, -1, -1
                },
                {
                     1,  1, -1,  1,  1,  1,  1, -1, -1,  1, -1,  1
                },
                {
                    -1,  1,  1, -1,  1, -1, -1, -1,  1, -1, -1, -1
                },
                {
                     1,  1, -1, -1,  1, -1,  1,  1,  1, -1,  1,  1
                },
                {
                     1, -1,  1, -1, -1,  1,  1, -1, -1, -1, -1, -1
                }
        };

        // Per column, (u,v) and then (u,v+step) are written, giving the top and bottom vertex of
        // the row for the strip.
        float[] texCoords = new float[VERTEX_COUNT * 2];
        boolean flipVertical = true;
        float step = 1f/SEGMENTS;
        for (int i=0; i<SEGMENTS; ++i) {
            float v = i * step;
            for (int j=0; j<=SEGMENTS; ++j) {
                float u = j * step;
                // Alternate rows run u backwards, so row 1 starts at u=1 where row 0 ended, and
                // the rows join into one continuous strip.
                if (!flipVertical) {
                    u = 1 - u;
                }
                // Four floats per column, since each column has two vertices; i=1, j=2 gives
                // (31+2)*4 = 132.
                int offset = ((SEGMENTS+1) * i + j) << 2;
                texCoords[offset + 2] = u;
                texCoords[offset    ] = u;
                texCoords[offset + 1] = v;
                texCoords[offset + 3] = v + step;
            }
            flipVertical = !flipVertical;
        }

        float[][] normals = new float[6][];
        for (int k=0; k<normals.length; ++k) {
            normals[k] = new float[VERTEX_COUNT * 3];
            float[] corner = corners[k];
            for (int i=0; i<VERTEX_COUNT; ++i) {
                // Each vertex's texture coordinate doubles as its position on the face, so
                // positions and texture coordinates line up one to one.
                float s = texCoords[i<<1];
                float t = texCoords[(i<<1) + 1];
                float x = ((corner[0] * (1-s) + corner[3] * s) * (1-t)
                        + (corner[6] * (1-s) + corner[9] * s) * t);
                float y = ((corner[1] * (1-s) + corner[4] * s) * (1-t)
                        + (corner[7] * (1-s) + corner[10] * s) * t);
                float z = ((corner[2] * (1-s) + corner[5] * s) * (1-t)
                        + (corner[8] * (1-s) + corner[11] * s) * t);
                // Normalizing pushes the flat face onto the unit sphere. The first face's centre
                // (0,0,1) is unchanged, while its corner (1,1,1) becomes about
                // (0.577,0.577,0.577).
                float norm = (float) Math.sqrt(x * x + y * y + z * z);
                // (i<<1)+i equals 3*i, for three floats per vertex.
                normals[k][(i<<1) + i] = x / norm;
                normals[k][(i<<1) + i + 1] = y / norm;
                normals[k][(i<<1) + i + 2] = z / norm;
            }
        }

        normalBuffers = new FloatBuffer[6];
        for (int i=0; i<normalBuffers.length; ++i) {
            normalBuffers[i] = AbstractRenderer.toFloatBuffer(normals[i]);
        }
        texCoordBuffer = AbstractRenderer.toFloatBuffer(texCoords);
    }

    /**
     * Each instance gets its own six uploaders; only the geometry buffers are shared.
     */
    public CubeMapRenderer() {
        for (int i=0; i<faceTextures.length; ++i) {
            faceTextures[i] = new TextureUploader();
        }
    }

    /**
     * Expects six full-width faces stacked vertically, each height/6 tall (a height of 3000 gives
     * 500). Strips 0 through 5 go to faces 2, 0, 3, 1, 4, 5.
     */
    public void splitIntoFaces(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int faceHeight = (int) Math.ceil(bitmap.getHeight()/6);
        RecyclableBitmap rs;

        rs = new RecyclableBitmap(bitmap).crop(0,1*faceHeight, width, faceHeight);
        faceTextures[0].uploadBitmap(rs.getBitmap());

        rs = new RecyclableBitmap(bitmap).crop(0,3*faceHeight, width, faceHeight);
        faceTextures[1].uploadBitmap(rs.getBitmap());

        rs = new RecyclableBitmap(bitmap).crop(0,0*faceHeight, width, faceHeight);
        faceTextures[2].uploadBitmap(rs.getBitmap());

        rs = new RecyclableBitmap(bitmap).crop(0,2*faceHeight, width, faceHeight);
        faceTextures[3].uploadBitmap(rs.getBitmap());

        rs = new RecyclableBitmap(bitmap).crop(0,4*faceHeight, width, faceHeight);
        faceTextures[4].uploadBitmap(rs.getBitmap());

        rs = new RecyclableBitmap(bitmap).crop(0,5*faceHeight, width, faceHeight);
        faceTextures[5].uploadBitmap(rs.getBitmap());
    }

    /**
     * faceIndex must be 0..5, or the array access throws.
     */
    public void setFaceBitmap(Bitmap bitmap, int faceIndex) {
        faceTextures[faceIndex].uploadBitmap(bitmap);
    }

    @Override
    protected void drawScene(float[] viewMatrix) {
        // The sampler reads texture unit 0.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // mvp = projection * view; there is no separate model matrix.
        Matrix.multiplyMM(mvpTempMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpTempMatrix, 0);
        // All faces share the texture coordinates, so they are bound once, before the loop.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        for (int i=0; i<6; ++i) {
            // Faces with no uploaded texture are skipped, so a partial cube map draws only its
            // loaded faces.
            if (faceTextures[i].hasTexture()) {
                GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, normalBuffers[i]);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
            }
        }
    }

    /**
     * Fixed-index wrappers around setFaceBitmap for faces 0 through 5.
     */
    public void setFace0Bitmap(Bitmap bitmap){
        setFaceBitmap(bitmap, 0);
    }
    public void setFace1Bitmap(Bitmap bitmap){
        setFaceBitmap(bitmap, 1);
    }
    public void setFace2Bitmap(Bitmap bitmap){
        setFaceBitmap(bitmap, 2);
    }
    public void setFace3Bitmap(Bitmap bitmap){
        setFaceBitmap(bitmap, 3);
    }
    public void setFace4Bitmap(Bitmap bitmap){
        setFaceBitmap(bitmap, 4);
    }
    public void setFace5Bitmap(Bitmap bitmap){
        setFaceBitmap(bitmap, 5);
    }
}
