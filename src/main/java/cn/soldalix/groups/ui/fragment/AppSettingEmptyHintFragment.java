/*
 * Shows a static hint layout under a title bar titled with the group switch string, and does
 * nothing else.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("AppSettingEmptyHintFragment")
public class AppSettingEmptyHintFragment extends TitleBarFragment {

    @Override
    protected int getLayoutRes() {
        return R.layout.app_setting_empty_hint;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set once the view exists, after the parent's own setup.
        setTitleRes(R.string.group_switch_title);
    }
}
