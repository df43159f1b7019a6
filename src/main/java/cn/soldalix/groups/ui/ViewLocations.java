/*
 * Shows one or more locations by hosting ViewLocationsFragment, which is built from the launch
 * intent; createIntent puts in the location array, and putMessageArgs adds details of the message
 * the locations came from.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewLocationsFragment;

/**
 * 查看位置的页面
 */
public class ViewLocations extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, Location[] locations) {
        return new Intent(context, ViewLocations.class)
                .putExtra("locations", locations);
    }

    /**
     * Adds the message's type, id, contact name and time to an existing intent and returns it, so
     * the calls can be chained after createIntent.
     */
    public static Intent putMessageArgs(Intent i, String msgType, String msgId, String contactName, long time) {
        return i.putExtra("msg_id", msgId)
                .putExtra("contact_name", contactName)
                .putExtra("time", time)
                .putExtra("message_type", msgType);
    }

    /**
     * Builds the fragment from the same intent, which is how createContentFragment gets its
     * content.
     */
    public static ViewLocationsFragment getFragment(Intent intent) {
        return createFragment(ViewLocationsFragment.class, intent);
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }
}
