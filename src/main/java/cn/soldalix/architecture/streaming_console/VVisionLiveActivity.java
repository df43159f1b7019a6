/*
 * Activity that hosts VVisionLiveFragment and keeps the screen on. createIntent packs the stream
 * path, group number, cover path and message id as extras, and createFragment builds the fragment
 * from that intent. The back key reaches the default handling only when UIAction reports no
 * content fragment.
 */
package cn.soldalix.architecture.streaming_console;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.UIAction;

public class VVisionLiveActivity extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static Intent createIntent(Context context, String path, String groupNumber, String coverPath, String msgId) {
        Intent intent = new Intent(context, VVisionLiveActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("cover_path", coverPath);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    public static VVisionLiveFragment createFragment(Intent intent) {
        return createFragment(VVisionLiveFragment.class, intent);
    }

    @Override
    public void onBackPressed() {
        // When UIAction reports a content fragment, this method drops the back press.
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set on the window so the display stays lit while the live
        // video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }
}
