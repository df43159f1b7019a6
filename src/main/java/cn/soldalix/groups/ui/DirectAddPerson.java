/*
 * Launcher for adding people to a group directly. The static helpers write the group fields,
 * title, contact list and other-group flag into the intent, and createContentFragment hands that
 * intent to DirectAddPersonFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.DirectAddPersonFragment;

import java.util.ArrayList;

/**
 * @see cn.soldalix.groups.ui.fragment.DirectAddPersonFragment
 */
public class DirectAddPerson extends MGBaseFragmentActivity {

    /**
     * id is stored under "group_number", next to the group name and type.
     */
    public static Intent newIntent(Context context, String id, String groupName, String groupType) {
        Intent intent = new Intent(context, DirectAddPerson.class);
        intent.putExtra("group_number", id);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static DirectAddPersonFragment getFragment(Intent intent) {
        return createFragment(DirectAddPersonFragment.class, intent);
    }

    public static void putTitle(Intent i, String title) {
        i.putExtra("title", title);
    }

    /**
     * The contacts are stored as a parcelable list under the key "data", so ContactEntity has to
     * be Parcelable.
     */
    public static void putContacts(Intent i, ArrayList<LocalContactsManager.ContactEntity> contacts) {
        i.putParcelableArrayListExtra("data", contacts);
    }

    /**
     * The flag uses the key "EXTR_OTHER_GROUP", which the fragment must read with that exact
     * spelling.
     */
    public static void putOtherGroup(Intent i, boolean isOtherGroup) {
        i.putExtra("EXTR_OTHER_GROUP", isOtherGroup);
    }

    /**
     * The fragment reads every extra set above from this intent.
     */
    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

}
