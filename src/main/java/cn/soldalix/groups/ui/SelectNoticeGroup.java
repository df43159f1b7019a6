/*
 * Opens a picker for notice groups through SelectNoticeGroupFragment. The launch Intent carries
 * the group's id, name and number, a select-all switch and any ids already chosen. Optional
 * helpers add a title, display switches, extra toast text and a message type to the same Intent
 * before it is started.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectNoticeGroupFragment;

import java.util.ArrayList;

public class SelectNoticeGroup extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupName, String groupNumber,
                                      ArrayList<String> list, boolean selectAll) {
        Intent intent = new Intent(context, SelectNoticeGroup.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        // "select_all" is always written, even when false. "selected_ids_in" is written only for a
        // non-null, non-empty list, so the fragment can get select-all with no explicit ids.
        intent.putExtra("select_all", selectAll);
        if (list != null && !list.isEmpty()) {
            intent.putExtra("selected_ids_in", list);
        }
        return intent;
    }

    public static SelectNoticeGroupFragment getNoticeGroupFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectNoticeGroupFragment.class, intent);
    }

    public static void putTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    public static void putVscreen(Intent intent, boolean vscreen) {
        intent.putExtra("vscreen", vscreen);
    }

    public static void putExToast(Intent intent, String exToast) {
        intent.putExtra("ex_toast", exToast);
    }

    public static void putHeaderView(Intent intent, boolean headerView) {
        intent.putExtra("header_view", headerView);
    }

    public static void putMessageType(Intent intent, String messageType) {
        intent.putExtra("message_type", messageType);
    }

    @Override
    protected Fragment createContentFragment() {
        // The launch Intent, carrying every extra the helpers stored, goes to the fragment
        // factory.
        return getNoticeGroupFragment(getIntent());
    }
}
