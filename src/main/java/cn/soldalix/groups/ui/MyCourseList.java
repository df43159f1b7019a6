/*
 * Activity that shows a course-list fragment built from its launch intent. createIntent packs the
 * group and contact details as extras, setFromMe can add a flag, and createContentFragment hands
 * the whole intent to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.MyCourseListFragment;

public class MyCourseList extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    /**
     * Each argument is stored under its own string key, so the fragment must read the same keys.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupName, String contactId, String contactType, String contactName) {
        Intent intent = new Intent(context, MyCourseList.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_type", contactType);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    public static MyCourseListFragment createFragment(Intent intent) {
        return createFragment(MyCourseListFragment.class, intent);
    }
    /**
     * Adds the "from_me" flag to an intent built by createIntent. Call it before the activity is
     * started.
     */
    public static void setFromMe(Intent intent, boolean fromMe) {
        intent.putExtra("from_me", fromMe);
    }

}
