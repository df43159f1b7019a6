/*
 * Opens and shows a group's switchable term settings. Everything except the intent and the title
 * comes from GroupMetaSettingFragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.setting.GroupMetaSettingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The term settings of a group's app (message type 1237): the group's switchable settings.
 */
@FragmentName("TermSettingFragment")
public class TermSettingFragment extends GroupMetaSettingFragment {

    public static Intent newIntent(Context context, String messageType, String groupType, String groupNumber) {
        // buildIntent takes the group number before the group type, unlike this method's
        // parameters, and the remaining slots are null.
        return buildIntent(context, TermSettingFragment.class, messageType, groupNumber, null, null, groupType, null);
    }

    @Override
    protected int getTitleRes() {
        return R.string.term_setting_title;
    }
}
