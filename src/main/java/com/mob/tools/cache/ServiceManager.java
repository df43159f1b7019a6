/*
 * Lazily created singleton that holds the app context, looks up system services through it and
 * checks whether a permission is granted.
 */
package com.mob.tools.cache;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reaches the system services of the app's context and tells whether the app holds a permission.
 */
public class ServiceManager {

	private static ServiceManager instance;

	private final Context context;

	private ServiceManager(Context context) {
		// The application context lives as long as the process, so the singleton does not keep a
		// shorter-lived context such as an Activity; the given context is used only when that
		// lookup returns null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Only the first caller's context is kept; the context passed by later calls is ignored.
	 */
	public static synchronized ServiceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceManager(context);
		}
		return instance;
	}

	public boolean checkPermission(String permission) {
		// Returns true when either the process of the current incoming IPC call or this app holds
		// the permission.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public Object getSystemService(String name) {
		return context.getSystemService(name);
	}
}
