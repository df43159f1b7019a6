package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.InClassOnlineUsersFragment;

import java.util.ArrayList;

/**
 * Hosts SelectTeamFragment. The extras written by createIntent are read by that fragment.
 */
public class VcSelectTeamActivity extends MGBaseFragmentActivity {


    /**
     * 创建Intent
     *
     * @param context      上下文
     * @param msgId        消息ID
     * @param gid          分组ID
     * @param groupNumber  群ID
     * @param groupType    群类型
     * @param userIds      选中的人
     * @return Intent 启动Intent
     */
    public static Intent createIntent(Context context, String msgId, String gid, String groupNumber, String groupType, String groupName,ArrayList<String> userIds) {
        // The extra keys are plain strings that the fragment must read back under the same names.
        Intent intent = new Intent(context, VcSelectTeamActivity.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", gid);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        // A null list is stored as a null extra.
        intent.putStringArrayListExtra("user_ids", userIds);
        return intent;
    }

    /**
     * 生成显示Fragment
     *
     * @param intent 启动Intent
     * @return {@link InClassOnlineUsersFragment}
     */
    public static InClassOnlineUsersFragment buildFragment(Intent intent) {
        // The fragment is returned typed as InClassOnlineUsersFragment, so SelectTeamFragment has
        // to extend it.
        return createFragment(SelectTeamFragment.class, intent);
    }

    @Override
    protected Fragment createContentFragment() {
        return buildFragment(getIntent());
    }
}
