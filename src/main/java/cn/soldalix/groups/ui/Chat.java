/*
 * Chat screen launcher. The static helpers build and extend the launch intent, and
 * createContentFragment gives it to ChatFragment. Back presses are passed on only when
 * UIAction.hasContentFragment reports false.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChatFragment;
import cn.soldalix.groups.utils.UIAction;

public class Chat extends MGBaseFragmentActivity {

    /**
     * The three basic chat extras. newDetailIntent starts from this intent and adds more.
     */
    public static Intent newIntent(Context context, String id, String type, String name) {
        return new Intent(context, Chat.class)
                .putExtra("chat_user_id", id)
                .putExtra("chat_type", type)
                .putExtra("chat_user_name", name);
    }

    /**
     * Parameters are stored under keys that do not match their names: userPolicy goes to
     * "group_number", categoryId to "session_id", and whereForm to "from_private_msg".
     */
    public static Intent newDetailIntent(Context context, String userId, String chatType,
                                         String userName, String userAvatar, String userPolicy, String categoryId,
                                         boolean whereForm) {
        return newIntent(context, userId, chatType, userName)
                .putExtra("group_number", userPolicy)
                .putExtra("chat_user_avatar", userAvatar)
                .putExtra("session_id", categoryId)
                .putExtra("from_private_msg", whereForm);
    }

    public static ChatFragment getFragment(Intent intent) {
        return createFragment(ChatFragment.class, intent);
    }

    /**
     * putEnableRemark and putOnlineServer each set one boolean extra in place and return nothing.
     */
    public static void putEnableRemark(Intent intent, boolean hasCard) {
        intent.putExtra("enable_remark", hasCard);
    }

    public static void putOnlineServer(Intent intent, boolean hasCard) {
        intent.putExtra("online_server", hasCard);
    }

    /**
     * Unlike the put helpers above, setChatFlag and putFromList return the intent, so they can be
     * chained.
     */
    public static Intent setChatFlag(Intent intent, boolean chatFlag) {
        return intent.putExtra("chat_flag", chatFlag);
    }

    public static Intent putFromList(Intent intent, boolean isFarr) {
        return intent.putExtra("from_list", isFarr);
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    /**
     * When hasContentFragment returns true, the default back handling is skipped and the activity
     * stays open.
     */
    @Override
    public void onBackPressed() {
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }

}
