/*
 * Reads the page address of the current user's app of a given type from the App content provider,
 * and makes it absolute through ServerUrls.
 */
package cn.soldalix.groups.logic.transport;

import android.database.Cursor;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.content.ProviderUris;

/**
 * URLs of the current user's apps.
 */
public class UrlFormatter {

    /**
     * The description page of the user's app of this type (the app's "url" in the App table), made
     * absolute; null when the user has no such app or it has no page.
     */
    public static String getAppUrl(String appType) {
        MGApp app = MGApp.getInstance();
        Cursor cursor = app.getContentResolver().query(ProviderUris.App.uri, new String[]{"url"},
                "type=? AND userId=?", new String[]{appType, app.getCurrentUserId()}, null);
        try {
            // A null cursor or no matching row gives null; when several rows match, only the first
            // is used.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String url = cursor.getString(0);
            return url == null || url.length() == 0 ? null : ServerUrls.buildUrl(url);
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
