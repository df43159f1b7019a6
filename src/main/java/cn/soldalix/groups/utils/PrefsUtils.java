/*
 * Two identical wrappers that save an editor with apply, which returns before the write reaches
 * disk.
 */
package cn.soldalix.groups.utils;

import android.content.SharedPreferences;

/**
 * Saves shared-preference edits asynchronously.
 */
public class PrefsUtils {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
