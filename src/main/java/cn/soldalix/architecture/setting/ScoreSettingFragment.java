/*
 * Opens the score settings screen of a group's score app. newIntent builds the launch intent
 * through the parent's buildIntent with this class, the type code, the group number and the app
 * id, and the screen shows its own title.
 */
package cn.soldalix.architecture.setting;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The score settings of a group's score app (message type 1212): the group's switchable settings.
 */
@FragmentName("ScoreSettingFragment")
public class ScoreSettingFragment extends GroupMetaSettingFragment {

    public static Intent newIntent(Context context, String groupNumber, String appId) {
        return buildIntent(context, ScoreSettingFragment.class, "1212", groupNumber, null, null, null, appId);
    }

    @Override
    protected int getTitleRes() {
        return R.string.score_setting_title;
    }
}
