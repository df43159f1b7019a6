/*
 * Activity that shows the notice-list fragment for one group, set up through intent extras.
 * createIntent stores the group ids, name and type, and setShowAll or putShowOnlyNew adds the
 * filter flag.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.NotifyListFragment;
import cn.soldalix.groups.utils.UIAction;

public class NotifyList extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber,
                                      String groupName, String groupType) {
        return new Intent(context, NotifyList.class)
                .putExtra("group_id", groupId).putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName).putExtra("group_type", groupType);
    }

    /** All notices, not only the new ones. */
    public static Intent setShowAll(Intent intent, boolean showAll) {
        // Stored as its inverse, so setShowAll(intent, true) puts show_only_new = false.
        return putShowOnlyNew(intent, !showAll);
    }

    public static Intent putShowOnlyNew(Intent intent, boolean showOnlyNew) {
        return intent.putExtra("show_only_new", showOnlyNew);
    }

    public static NotifyListFragment createFragment(Intent intent) {
        return createFragment(NotifyListFragment.class, intent);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when UIAction.hasContentFragment returns false. When
        // it returns true, the activity stays open.
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }
}
