/*
 * Shows a message from an official account by hosting ViewOfficalAccountMessageFragment, which is
 * built from the launch intent. Both factory methods put the same extras, and newIntent only
 * converts a numeric group id before delegating. Login is waived only while debugging.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewOfficalAccountMessageFragment;

/**
 * 查看公众号消息的页面
 */
public class ViewOfficalAccountMessage extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber,
                                      String groupType, String groupName, String msgId,
                                      Uri contentUrl, boolean groupOnline) {
        // All values, including the content uri and the online flag, are written in this one call,
        // so no extra helper calls are needed.
        return new Intent(context, ViewOfficalAccountMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("msg_id", msgId)
                .putExtra("content_uri", contentUrl)
                .putExtra("group_online", groupOnline);
    }

    /** {@link #createIntent} for a group known by its row id. */
    public static Intent newIntent(Context context, long groupId, String groupNumber,
                                   String groupType, String groupName, String msgId,
                                   Uri contentUrl, boolean groupOnline) {
        // The numeric id becomes its decimal string, for example 42 becomes "42", so the fragment
        // reads the same String group_id extra from either factory.
        return createIntent(context, String.valueOf(groupId), groupNumber, groupType, groupName, msgId,
                contentUrl, groupOnline);
    }

    public static ViewOfficalAccountMessageFragment getFragment(Intent intent) {
        return createFragment(ViewOfficalAccountMessageFragment.class, intent);
    }

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    @Override
    protected boolean isLoginExempt() {
        return UserInfo.isDebugging();
    }
}
