/*
 * Full-screen, title-less activity that hosts SteamingConsoleFragment. It is started either for a
 * place id or for a group number, carried as intent extras, and createFragment builds the fragment
 * from that intent. The back key reaches the default handling only when UIAction reports no
 * content fragment.
 */
package cn.soldalix.architecture.streaming_console;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.UIAction;

public class SteamingConsoleActivity extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static Intent createPlaceIntent(Context context, Long placeId) {
        Intent intent = new Intent(context, SteamingConsoleActivity.class);
        intent.putExtra("placeId", placeId);
        return intent;
    }

    public static Intent createGroupIntent(Context context, String groupNumber) {
        Intent intent = new Intent(context, SteamingConsoleActivity.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static SteamingConsoleFragment createFragment(Intent intent) {
        return createFragment(SteamingConsoleFragment.class, intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when UIAction.hasContentFragment returns false; otherwise
        // this method drops the press.
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are set before super.onCreate, because requestWindowFeature fails once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
