/*
 * Hands bitmaps from any thread to the GL thread. uploadBitmap and uploadSquare only store the
 * bitmap, and hasTexture uploads it when called on the GL thread with a current context. Both
 * sides lock the instance, so a bitmap cannot be replaced mid-upload.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * One GL texture. A bitmap handed in from any thread is kept until the GL thread next calls
 * {@link #hasTexture()}, which uploads it, binds the texture to GL_TEXTURE_2D of the active unit and
 * tells whether there is a texture to draw with.
 */
public class TextureUploader {

	/** Largest side a texture gets when {@link #limitTo3072} is set. */
	static final int LIMIT = 3072;

	/** When set, a bitmap larger than 3072 pixels on a side is scaled down before upload. */
	public boolean limitTo3072;

	private int textureId;
	/**
	 * Only the latest bitmap waits; one stored before the previous upload ran is simply replaced.
	 */
	private Bitmap pending;

	public synchronized void uploadBitmap(Bitmap bitmap) {
		if (limitTo3072) {
			int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side > LIMIT) {
				// With the limit on, 4096x2048 scales by 0.75 to 3072x1536; smaller bitmaps pass
				// unchanged.
				float scale = LIMIT / (float) side;
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
			}
		}
		pending = bitmap;
	}

	/** Uploads the bitmap scaled to a size x size square (size a power of two). */
	public void uploadSquare(Bitmap bitmap, int size) {
		uploadBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true));
	}

	public synchronized boolean hasTexture() {
		if (pending != null) {
			// The texture name is created once and reused by later uploads.
			if (textureId == 0) {
				int[] ids = new int[1];
				GLES20.glGenTextures(1, ids, 0);
				textureId = ids[0];
			}
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pending, 0);
			// Clearing pending makes later frames only bind the texture.
			pending = null;
			return true;
		}
		// Before any upload, nothing is bound and false is returned.
		if (textureId == 0) {
			return false;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		return true;
	}
}
