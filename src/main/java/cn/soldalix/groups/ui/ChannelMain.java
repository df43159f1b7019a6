/*
 * Full-screen channel view that places two fragments side by side in its layout: the channel
 * fragment on the left and the chat fragment on the right. Each creation, including recreation
 * after a configuration change, reuses any fragment the FragmentManager restored, adds only the
 * missing ones, and re-links them. The channel fragment gets the right-hand container as its
 * control panel, and the chat fragment reports to the channel fragment through its callback.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChannelChatFragment;
import cn.soldalix.groups.ui.fragment.ChannelFragment;

/**
 * 通道主界面
 */
public class ChannelMain extends MGBaseFragmentActivity {

    /**
     * businessId goes under "msg_id". Both fragments are created from this same intent.
     */
    public static Intent newIntent(Context context, String businessId, String groupId, String groupNumber) {
        Intent i = new Intent(context, ChannelMain.class);
        i.putExtra("msg_id", businessId);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        return i;
    }

    /**
     * requestWindowFeature only takes effect before content is set, so it has to run before the
     * setContentView call in onCreate. The flags hide the status bar and keep the screen on while
     * this activity is visible.
     */
    @Override
    protected void onPreCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_main);

        // After recreation the FragmentManager has already re-attached the old fragment to this
        // container, so adding a new one would put two fragments in one container.
        ChannelFragment channelFragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.channel_left);
        boolean restored = channelFragment != null;
        if (!restored) {
            channelFragment = createFragment(ChannelFragment.class, getIntent());
        }
        // The control panel view is looked up again on every creation and applied to new and
        // restored fragments alike, because the restored fragment does not keep a reference to the
        // new view.
        channelFragment.setControlPanel((FrameLayout) findViewById(R.id.channel_right));
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.channel_left, channelFragment).commit();
        }

        // The channel fragment must exist before this point, because it is handed to the chat
        // fragment as its callback below.
        ChannelChatFragment channelChatFragment = (ChannelChatFragment) getSupportFragmentManager().findFragmentById(R.id.channel_right);
        boolean chatRestored = channelChatFragment != null;
        if (!chatRestored) {
            channelChatFragment = createFragment(ChannelChatFragment.class, getIntent());
        }
        // As with the control panel, the callback is reattached even for a restored chat fragment.
        channelChatFragment.setCallback(channelFragment);
        if (!chatRestored) {
            getSupportFragmentManager().beginTransaction().add(R.id.channel_right, channelChatFragment).commit();
        }
    }
}
