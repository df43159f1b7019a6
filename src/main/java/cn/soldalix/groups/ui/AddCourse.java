/*
 * Launcher for the course-adding screen. The static helpers write extras into an intent, and
 * createContentFragment passes that same intent to AddCourseFragment, so every extra must be set
 * before the activity starts.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddCourseFragment;

public class AddCourse extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String type) {
        Intent localIntent = new Intent(context, AddCourse.class);
        localIntent.putExtra("type", type);
        return localIntent;
    }

    public static AddCourseFragment getFragment(Intent intent) {
        return createFragment(AddCourseFragment.class, intent);
    }

    /**
     * putCategoryId and putTitle change the given intent in place and return nothing. Call them on
     * the intent from newIntent before starting it.
     */
    public static void putCategoryId(String categoryId, Intent intent) {
        intent.putExtra("category_id", categoryId);
    }

    public static void putTitle(String title, Intent intent) {
        intent.putExtra("title", title);
    }

    /**
     * Hands the launching intent, with all its extras, to the fragment.
     */
    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }
}
