/*
 * Starts a named HandlerThread and returns a Handler whose messages run on it through the given
 * callback.
 */
package com.mob.tools;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Makes handlers that run on their own named background thread; quitting the handler's looper
 * ends that thread.
 */
public class HandlerThreads {

	public static Handler newHandler(String name, Handler.Callback callback) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		// getLooper waits until the started thread has created its looper, so start must come
		// first.
		return new Handler(thread.getLooper(), callback);
	}
}
