/*
 * Opens the settings screen backed by SettingsFragment, built from the launch Intent, so a
 * "check_update" flag set beforehand reaches the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SettingsFragment;

/**
 * 设置
 */
public class Settings extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        // Carries no extras; call putCheckUpdate on the result before starting it to pass the
        // update-check flag.
        return new Intent(context, Settings.class);
    }

    @Override
    protected Fragment createContentFragment() {
        return getSettingsFragment(getIntent());
    }

    /**
     * 创建设置fragment
     *
     * @param intent 启动intent
     * @return 设置fragment
     */
    public static SettingsFragment getSettingsFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SettingsFragment.class, intent);
    }

    /**
     * 检查更新
     *
     * @param intent 启动设置的intent
     * @param enterFlag 检查更新标志
     */
    public static void putCheckUpdate(Intent intent, boolean enterFlag) {
        intent.putExtra("check_update", enterFlag);
    }
}
