/*
 * Opens an image picker whose fragment is chosen from the launch Intent: an int extra "action"
 * equal to 1 picks the recording variant, and any other value picks the standard picker. Static
 * helpers set selection limits and options on the Intent before it is started, and
 * createContentFragment passes that Intent on to the chosen fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectImagesForRecordingFragment;
import cn.soldalix.groups.ui.fragment.SelectImagesFragment;
import cn.soldalix.groups.utils.UIAction;

public class SelectImages extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectImages.class);
    }
    public static Intent createIntentWithPaths(Context context, String[] paths) {
        // Any paths already chosen travel as a String array under "selected_paths".
        return new Intent(context, SelectImages.class).putExtra("selected_paths", paths);
    }

    public static SelectImagesFragment getImagesFragment(Intent intent) {
        // A missing "action" reads as 0 and gives the standard SelectImagesFragment. For example,
        // action 1 gives SelectImagesForRecordingFragment, and action 2 gives the standard picker.
        if (intent.getIntExtra("action", 0)==1) {
            return MGBaseFragmentActivity.createFragment(SelectImagesForRecordingFragment.class, intent);
        }
        return MGBaseFragmentActivity.createFragment(SelectImagesFragment.class, intent);
    }

    public static void setSingleSelect(Intent intent, boolean singleSelect) {
        intent.putExtra("single_select", singleSelect);
    }

    /**
     * The int is stored as given, with no check for zero or negative values.
     */
    public static void putMaxCount(Intent intent, int max) {
        intent.putExtra("max_count", max);
    }

    public static void putCaptureEnabled(Intent intent, boolean enabled) {
        intent.putExtra("capture_enabled", enabled);
    }

    public static void putExtraLimit(Intent intent, boolean enabled) {
        intent.putExtra("extra_limit", enabled);
    }

    public static void putOriginalEnable(Intent intent, boolean enabled) {
        intent.putExtra("original_enable", enabled);
    }

    @Override
    protected Fragment createContentFragment() {
        return getImagesFragment(getIntent());
    }

    /**
     * In landscape the back key does nothing and the screen stays open; in portrait the default
     * handling applies.
     */
    @Override
    public void onBackPressed() {
        if (!UIAction.isLandscape(this)) {
            super.onBackPressed();
        }
    }
}
