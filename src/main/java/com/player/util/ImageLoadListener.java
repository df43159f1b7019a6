package com.player.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told by an {@link ImageLoadQueue} when one of its images has loaded.
 */
public interface ImageLoadListener {

	void onImageLoaded(String imageUri, View view, Bitmap loadedImage);
}
