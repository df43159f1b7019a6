/*
 * Screen for confirming a greeting-card choice. newIntent packs the group, contact and category
 * data, and the fragment is placed under a fixed tag. onActivityResult uses that tag to find the
 * fragment and forward every activity result to it.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ConfirmSelectGreetingCardFragment;

public class ConfirmSelectGreetingCard extends MGBaseFragmentActivity {

    /**
     * Parameters are stored under keys that differ from their names: groupId goes to "msg_id",
     * groupName to "contact_id", toState to "contact_name", and schoolId to "extension_json". The
     * category is stored as JSON under "json_string", so it must not be null.
     */
    public static Intent newIntent(Context context, String groupId, String groupName, String toState, String groupNumber, CategoryResp.Category category, String schoolId) {
        Intent localIntent = new Intent(context, ConfirmSelectGreetingCard.class).putExtra("msg_id", groupId).
                putExtra("contact_id", groupName).putExtra("contact_name", toState)
                .putExtra("group_number", groupNumber)
                .putExtra("extension_json", schoolId)
                .putExtra("json_string", category.toJson());

        return localIntent;
    }

    public static ConfirmSelectGreetingCardFragment getFragment(Intent intent) {
        return createFragment(ConfirmSelectGreetingCardFragment.class, intent);
    }

    /**
     * The activity's own handling runs first. The result is then forwarded to the fragment only if
     * it is currently added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager localFragmentManager = getSupportFragmentManager();
        Fragment localFragment = localFragmentManager.findFragmentByTag("confirm_select_greeting_card");
        if ((localFragment != null) && (localFragment.isAdded()))
            ((ConfirmSelectGreetingCardFragment) localFragment).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager localFragmentManager = getSupportFragmentManager();
        FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
        // Uses replace rather than add, so any fragment restored into content_frame after
        // recreation is swapped for a fresh one built from the intent. The tag must match the one
        // onActivityResult looks up.
        localFragmentTransaction.replace(R.id.content_frame, getFragment(getIntent()), "confirm_select_greeting_card").commit();
    }

}
