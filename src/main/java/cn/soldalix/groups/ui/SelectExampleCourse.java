/*
 * Launch helpers for an example-course picker. It extends AddCourse but shows a
 * SelectExampleCourseFragment built from the launch Intent. createIntent sets only "type"; the put
 * helpers then add group details, a submit switch and text to the same Intent before it is
 * started.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectExampleCourseFragment;

public class SelectExampleCourse extends AddCourse {

    public static void putGroupNumber(Intent intent, String groupNumber) {
        intent.putExtra("group_number", groupNumber);
    }

    /**
     * Same key layout as ResourceMainTab.putGroupInfo: groupNumber and groupName are written under
     * their own keys in a different order from the parameters, and sender goes under
     * "message_type".
     */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName,
                                    String groupType, String sender) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", sender);
    }

    public static void putSubmitEnable(Intent intent, boolean enabled) {
        intent.putExtra("submit_enable", enabled);
    }

    /** The text the picked course name is appended to (read as "title"). */
    public static void putText(String text, Intent intent) {
        // The argument order is text first, then the Intent, the reverse of the other helpers
        // here. The call goes to the putTitle reached through the AddCourse superclass chain.
        putTitle(text, intent);
    }

    public static Intent createIntent(Context context, String type) {
        Intent intent = new Intent(context, SelectExampleCourse.class);
        intent.putExtra("type", type);
        return intent;
    }

    public static SelectExampleCourseFragment getExampleCourseFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectExampleCourseFragment.class, intent);
    }

    /**
     * Replaces the inherited choice of content, so this screen shows SelectExampleCourseFragment.
     */
    @Override
    protected Fragment createContentFragment() {
        return getExampleCourseFragment(getIntent());
    }

    /**
     * Sets only "group_type"; putGroupInfo also writes this key, so whichever call comes last
     * decides the value.
     */
    public static void putGroupType(Intent intent,String type) {
        intent.putExtra("group_type", type);
    }
}
