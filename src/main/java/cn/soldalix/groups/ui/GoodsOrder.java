/*
 * Hosts a GoodsOrderFragment built from the intent that createIntent fills with a "text" extra.
 * onCreate adds it to content_frame under the tag "GoodsOrder". onActivityResult relies on that
 * same tag to find the fragment and hand it each activity result the activity receives.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GoodsOrderFragment;

public class GoodsOrder extends MGBaseFragmentActivity {

    public static Intent createIntent(Context ctx, String text) {
        Intent intent = new Intent(ctx, GoodsOrder.class);
        intent.putExtra("text",text);
        return intent;
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(GoodsOrderFragment.class, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        GoodsOrderFragment fragment = (GoodsOrderFragment) fm.findFragmentByTag("GoodsOrder");
        // Results reach the fragment after the activity's own handling; if the tag lookup fails or
        // the fragment is not added, they are not passed on.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        // Adds the tagged fragment on first create only; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            // This tag must stay equal to the one searched for in onActivityResult, or results
            // stop reaching the fragment.
            fm.beginTransaction().replace(R.id.content_frame, createContentFragment(), "GoodsOrder").commit();
        }
    }


}
