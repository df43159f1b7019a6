/*
 * Builds the launcher badge broadcast from the app's own launch component and a count. update
 * first counts unread rows through the content provider, then sends it.
 */
package cn.soldalix.groups.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

/**
 * The unread count on the app's launcher icon, sent with the launchers' badge broadcast.
 */
public class BadgeUtils {

    private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** Shows the count on the launcher icon (0 clears it). */
    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        // Without a launch activity there is no component to name, so nothing is sent.
        if (component == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE);
        // Negative counts are sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadge(Context context) {
        setBadgeCount(context, 0);
    }

    /**
     * Counts the user's unread messages (user-relation rows with st 0, type 27 left out as
     * markAllRead does) and shows the count.
     */
    public static void update(String userId) {
        Context context = MGApp.getInstance();
        // Returns early while the application instance or the user is not known.
        if (context == null || userId == null) {
            return;
        }
        // A count query over the user-relation provider; the first int of the result becomes the
        // badge number.
        int count = ContentQueries.readFirstInt(ContentQueries.queryRows(context, ProviderUris.UserRelation.uri,
                ContentQueries.PROJECTION_COUNT, "userId=? AND st=? AND (mType != 27 OR mType IS NULL)",
                new String[]{userId, "0"}));
        setBadgeCount(context, count);
    }
}
