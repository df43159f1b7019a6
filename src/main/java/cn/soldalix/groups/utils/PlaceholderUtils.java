/*
 * Holds a static method whose body is empty; calling it has no effect.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

public class PlaceholderUtils {
	public static void placeholder(Context context, boolean status) {
	}
}
