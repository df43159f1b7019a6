/*
 * Wraps a bitmap so its native memory can be released explicitly once it is no longer needed.
 */
package com.player.util;

import android.graphics.Bitmap;

/**
 * Holds a bitmap and cuts pieces out of it; {@link #recycle()} frees the held bitmap.
 */
public class RecyclableBitmap {

	private Bitmap bitmap;

	public RecyclableBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** A new holder with the given rectangle of this bitmap. */
	public RecyclableBitmap crop(int x, int y, int width, int height) {
		return new RecyclableBitmap(Bitmap.createBitmap(bitmap, x, y, width, height));
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Clearing the reference makes later getBitmap calls return null and makes a second
		// recycle do nothing.
		bitmap = null;
	}
}
