/*
 * Static helper that stores a last-visit time for each group and catalog in the per-user
 * preference file; nothing in this class reads the value back.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.utils.PrefsUtils;

/**
 * Remembers when the user last opened a group's catalog (app) page, in the user's preferences.
 */
public class CatalogUsageManager {

    private static String key(String groupNumber, String catalogId) {
        // Group "g1" and catalog "7" give the key catalog_visit_g1_7; the stored value is
        // milliseconds since the epoch.
        return "catalog_visit_" + groupNumber + "_" + catalogId;
    }

    /** Records the visit with the current time. */
    public static void markVisited(Context context, String userId, String groupNumber, String catalogId) {
        SharedPreferences.Editor editor = UserSettings.getUserPreferences(context, userId).edit();
        editor.putLong(key(groupNumber, catalogId), System.currentTimeMillis());
        PrefsUtils.apply(editor);
    }
}
