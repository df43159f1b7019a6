/*
 * Forwards every image-loading callback to a listener held only through a weak reference, so a
 * pending load does not keep that listener reachable; once the listener has been collected, each
 * callback is silently dropped.
 */
package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class ImageLoadHelper implements ImageLoadingListener {

	/**
	 * Weak, so the wrapped listener can be garbage-collected while the loader still holds this
	 * helper.
	 */
	private WeakReference<ImageLoadingListener> listenerRef;

	public ImageLoadHelper(ImageLoadingListener listener) {
		listenerRef = new WeakReference<ImageLoadingListener>(
				listener);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// Read the reference once into a local so the null check and the call see the same object.
		ImageLoadingListener listener = listenerRef
				.get();
		if (listener != null) {
            listener.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		ImageLoadingListener listener = listenerRef
				.get();
		if (listener != null) {
            listener.onLoadingFailed(imageUri, view, failReason);
		}

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		ImageLoadingListener listener = listenerRef
				.get();
		if (listener != null) {
            listener.onLoadingStarted(imageUri, view);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		ImageLoadingListener listener = listenerRef
				.get();
		if (listener != null) {
            listener.onLoadingCancelled(imageUri, view);
		}
	}

}
