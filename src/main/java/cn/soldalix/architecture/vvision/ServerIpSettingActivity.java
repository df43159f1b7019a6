/*
 * Opens the server address editor. newIntent packs the group number and the address type, and
 * createContentFragment builds ServerIpSettingFragment from this same intent.
 */
package cn.soldalix.architecture.vvision;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * Host activity for ServerIpSettingFragment: edits one server address of a group's video
 * devices. The intent extras become the fragment's arguments.
 */
public class ServerIpSettingActivity extends MGBaseFragmentActivity {

    /** Type 0: the local (LAN) server address. */
    public static final int TYPE_LOCAL_SERVER = 0;
    /** Type 1: the remote server address. */
    public static final int TYPE_SERVER = 1;

    /**
     * @param type TYPE_LOCAL_SERVER or TYPE_SERVER, the address that is edited
     */
    public static Intent newIntent(Context context, String groupNumber, int type) {
        // The keys "group_number" and "type" must match what ServerIpSettingFragment reads from
        // its arguments. If the type is missing there, it falls back to TYPE_LOCAL_SERVER.
        Intent intent = new Intent(context, ServerIpSettingActivity.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(ServerIpSettingFragment.class, getIntent());
    }
}
