/*
 * Shows one group message by hosting ViewMessageFragment, which is built from the launch intent.
 * createIntent identifies the group and the message, and the other helpers add the content uri,
 * display and reload options. Login is waived only while debugging, and back is ignored in
 * landscape.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 查看消息页面
 */
public class ViewMessage extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber,
                                      String groupType, String groupName, String msgId) {
        return new Intent(context, ViewMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("msg_id", msgId);
    }

    /**
     * Returns the same intent, so it can be chained after createIntent.
     */
    public static Intent putContentUri(Intent i, Uri uri) {
        return i.putExtra("content_uri", uri);
    }

    public static Intent setShowGroup(Intent i, boolean showGroup) {
        return i.putExtra("show_group", showGroup);
    }

    public static Intent setEditable(Intent i, boolean editable) {
        return i.putExtra("editable", editable);
    }

    public static ViewMessageFragment getFragment(Intent intent) {
        return createFragment(ViewMessageFragment.class, intent);
    }

    public static void putGroupOnline(Intent intent, boolean groupOnline) {
        // Unlike the other helpers this returns nothing, so it cannot be chained.
        intent.putExtra("group_online", groupOnline);
    }

    public static Intent putForceReload(Intent i, boolean forceReload) {
        return i.putExtra("force_reload", forceReload);
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    @Override
    protected boolean isLoginExempt() {
        return UserInfo.isDebugging();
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
}
