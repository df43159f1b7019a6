/*
 * Singleton that writes messages and stack traces to the Android log under one fixed tag, with one
 * method per level.
 */
package com.mob.tools;

import android.util.Log;

/**
 * The tools' shared log: writes debug, info, warning and error entries to the Android log under
 * one tag.
 */
public class ToolsLog {

	private static final String TAG = "MobTools";

	private static final ToolsLog INSTANCE = new ToolsLog();

	public static ToolsLog getInstance() {
		return INSTANCE;
	}

	public void debug(Throwable t) {
		// The stack trace is logged as plain message text, while warn passes the Throwable itself
		// to Log.
		Log.d(TAG, Log.getStackTraceString(t));
	}

	public void info(String message) {
		// String.valueOf turns a null message into the text "null" instead of handing null to Log.
		Log.i(TAG, String.valueOf(message));
	}

	public void warn(Throwable t) {
		Log.w(TAG, t);
	}

	public void logError(Throwable t) {
		Log.e(TAG, Log.getStackTraceString(t));
	}
}
