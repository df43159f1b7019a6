/*
 * Static factory for the intent that opens an app's page within a group; it cannot be
 * instantiated.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.PublishMessage;

/**
 * Opens an app's page in a group, as a tap on the app in the group's app list does: the app's
 * messages there, with its publishing.
 */
public final class AppEntryLauncher {

    private AppEntryLauncher() {
    }

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
                                      String groupType, String appType) {
        // Only builds the intent, passing every argument through unchanged; the caller starts it.
        return PublishMessage.buildIntentWithType(context, groupId, groupNumber, groupName, groupType, appType);
    }
}
