/*
 * Shows an example screen built from intent extras: createIntent sets the message id, category id
 * and title, and the static put helpers add optional flags. createFragment picks ExampleFragment
 * when "common_example" is 0 or absent, and ExampleMessageFragment for any other value.
 * putCommonExample selects the second case by writing 1.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ExampleFragment;
import cn.soldalix.groups.ui.fragment.ExampleMessageFragment;
import cn.soldalix.groups.utils.UIAction;

public class Example extends MGBaseFragmentActivity {

	public static Intent createIntent(Context ctx, String msgId, String mCategoryId, String title) {
		Intent i = new Intent(ctx, Example.class);
		i.putExtra("msg_id", msgId);
		i.putExtra("category_id", mCategoryId);
		i.putExtra("title", title);
		return i;
	}
	
    public static ExampleFragment createFragment(Intent intent) {

        int type = intent.getIntExtra("common_example", 0);
        ExampleFragment fragment;
        if (type == 0) {
            fragment = createFragment(ExampleFragment.class, intent);
        } else {
            fragment = createFragment(ExampleMessageFragment.class, intent);
        }

        return fragment;
    }

    /**
     * This adds to an existing intent and returns nothing, so unlike the builders it cannot be
     * chained.
     */
    public static void putGroupType(Intent intent, String type) {
        intent.putExtra("group_type", type);
    }

    /** Shows the example read-only. */
    public static void disableEdit(Intent intent) {
        intent.putExtra("edit_enabled", false);
    }

    public static void putCommonExample(Intent intent) {
        intent.putExtra("common_example", 1);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    /**
     * Default back handling runs only when UIAction.hasContentFragment(this) returns false;
     * otherwise the press is not passed on from here.
     */
    @Override
    public void onBackPressed() {
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }
}
