/*
 * Lists the users online in a class, using an InClassOnlineUsersFragment built from an intent that
 * carries the group number, message type and user id list.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.InClassOnlineUsersFragment;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 在线进群人员
 */
public class InClassOnlineUsers extends MGBaseFragmentActivity {
    public static Intent createIntent(Context ctx, String groupId, ArrayList<String> userIds,String messageType) {
        Intent i = new Intent(ctx, InClassOnlineUsers.class);
        i.putExtra("group_number", groupId);
        i.putExtra("message_type", messageType);
        // The ids are stored as a string ArrayList extra, so the fragment must read them with the
        // matching string-list getter.
        i.putStringArrayListExtra("user_ids", userIds);
        return i;
    }

    public static InClassOnlineUsersFragment createFragment(Intent intent) {
        return createFragment(InClassOnlineUsersFragment.class, intent);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    /**
     * Back goes to the default handling only when UIAction.hasContentFragment(this) is false.
     */
    @Override
    public void onBackPressed() {
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }
}
