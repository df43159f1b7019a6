/*
 * Opens the in-class screen for a group message, with an InClassFragment built from the intent.
 * createIntent adds FLAG_ACTIVITY_CLEAR_TOP along with the extras. When the activity is handed a
 * new intent, onNewIntent passes it to the fragment's applyInfo instead of rebuilding the
 * fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.InClassFragment;
import cn.soldalix.groups.utils.UIAction;

public class InClass extends MGBaseFragmentActivity {
    public static Intent createIntent(Context ctx, String groupId, String id,String name,boolean isChallengerMode,String messageType,String type) {
        Intent i = new Intent(ctx, InClass.class);
        i.putExtra("group_number", groupId);
        i.putExtra("msg_id", id);
        i.putExtra("cache_file_name", name);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("message_type", messageType);
        i.putExtra("user_type", type);
        i.putExtra("isChallengerMode", isChallengerMode);
        return i;
    }

    public static InClassFragment createFragment(Intent intent) {
        return createFragment(InClassFragment.class, intent);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the first intent after super.onNewIntent, so the new one has
        // to be handed over here. The cast assumes content_frame holds an InClassFragment.
        InClassFragment fragment = (InClassFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && fragment.isAdded()) {
            fragment.applyInfo(intent);
        }
    }
}
