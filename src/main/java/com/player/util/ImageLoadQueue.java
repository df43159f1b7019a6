/*
 * Chains loads so one started chain has only one load in flight: each completion or failure
 * callback calls loadNext. The chain ends when the queue is empty, and start must then be called
 * again.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.LinkedList;

/**
 * Loads the enqueued image URIs one after another through the app's image loader and hands each
 * loaded bitmap to the listener. A plain file path is loaded as a file URI. An image that fails is
 * skipped and the next one starts.
 */
public class ImageLoadQueue {

	private final ImageLoadListener listener;
	private final LinkedList<String> uris = new LinkedList<String>();

	public ImageLoadQueue(ImageLoadListener listener) {
		this.listener = listener;
	}

	public synchronized void enqueue(String uri) {
		uris.add(uri);
	}

	public void start() {
		loadNext();
	}

	private void loadNext() {
		String uri;
		synchronized (this) {
			// Only the poll holds the lock, so enqueue can add items while a load runs.
			uri = uris.poll();
		}
		if (uri == null) {
			return;
		}
		final String requested = uri;
		String loadUri = uri.startsWith("/") ? "file://" + uri : uri;
		ImageLoader.getInstance().loadImage(loadUri, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The listener gets requested, not imageUri, so it sees the string that was
				// enqueued.
				listener.onImageLoaded(requested, view, loadedImage);
				loadNext();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadNext();
			}
		});
	}
}
