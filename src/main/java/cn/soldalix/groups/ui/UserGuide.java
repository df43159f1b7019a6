/*
 * Shows the user guide in a single fragment that opens without login, and keeps the user on it by
 * ignoring the back key.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.UserGuideFragment;

public class UserGuide extends MGBaseFragmentActivity {

    @Override
    protected boolean isLoginExempt() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // The fragment is placed only on a fresh start; after recreation the restored fragment is
        // kept rather than replaced with a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_frame, UserGuideFragment.newInstance(

                            )).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the guide is shown
    }
}
