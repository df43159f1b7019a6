/*
 * Hosts a full-screen, title-less screen whose content is a PatrolClassLiveDetailFragment built
 * from the launching intent. createIntent packs the group number, the detail id and a GroupInfo
 * into extras, which reach the fragment through createFragment. Back presses are ignored while the
 * device is in landscape.
 */
package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.UIAction;

/**
 * 巡课直播
 */
public class PatorlClassLiveDetailActivity extends MGBaseFragmentActivity {


    public static Intent createIntent(Context context, String groupNumber, String detailid, VVisionResp.GroupInfo groupInfo) {
        Intent intent = new Intent(context, PatorlClassLiveDetailActivity.class);
        intent.putExtra("group_number", groupNumber);
        // The detail id travels under the "school_id" key, so code reading this intent must use
        // that key rather than one named after the parameter.
        intent.putExtra("school_id", detailid);
        intent.putExtra("data", groupInfo);
        return intent;
    }

    public static PatrolClassLiveDetailFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(PatrolClassLiveDetailFragment.class, intent);
    }

    @Override
    protected Fragment createContentFragment() {
        Intent intent = getIntent();
        return createFragment(intent);
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.isLandscape(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings come before super.onCreate, because requestWindowFeature has to be
        // called before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
