/*
 * Hosts a single VideoChatFragment that takes the launch extras as its arguments, including the
 * message JSON that createIntent puts in. onCreate adds the fragment only when none is present
 * yet, and later intents delivered to the running activity are passed to it through
 * handleCallIntent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VideoChatFragment;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class VideoChat extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, Message msg) {
        Intent intent = new Intent(context, VideoChat.class);
        // The message travels as its JSON string under "json_string" and reaches the fragment
        // through the arguments set in onCreate.
        intent.putExtra("json_string", msg.toJsonString());
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in landscape, so the screen cannot be left from that orientation with
        // the back key.
        if (UIAction.isLandscape(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // A fragment is added only when the first managed fragment is not a VideoChatFragment and
        // none is tagged "saved_state", so a fragment restored after recreation is not duplicated.
        if (!Utility.isNotEmpty(fragmentList) || !(fragmentList.get(0) instanceof VideoChatFragment)) {
            if (fragmentManager.findFragmentByTag("saved_state") == null) {
                VideoChatFragment fragment = new VideoChatFragment();
                fragment.setArguments(getIntent().getExtras());
                fragmentManager.beginTransaction().add(R.id.content_frame, fragment, "saved_state").commit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VideoChatFragment fragment = (VideoChatFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only an attached fragment receives the new intent; otherwise the intent is dropped.
        if (fragment != null && fragment.isAdded()) {
            fragment.handleCallIntent(intent);
        }
    }
}
