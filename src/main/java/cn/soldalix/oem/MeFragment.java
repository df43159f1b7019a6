/*
 * Reuses the settings page as the me tab, created without the back button and with display_type
 * off. It makes the user info row visible once base info has been received.
 */
package cn.soldalix.oem;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.ui.fragment.ClassTreeSettingFragment;

/**
 * The main screen's "me" tab: the user's own page (the settings page in header mode, without a
 * back button) that keeps the user's info row shown.
 */
public class MeFragment extends ClassTreeSettingFragment {

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putBoolean("display_back", false);
        args.putBoolean("display_type", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onUserBaseInfo(UserBaseInfoResp.UserBaseData baseInfo) {
        super.onUserBaseInfo(baseInfo);
        // A null baseInfo or a missing infoView leaves the row as the base class set it.
        if (infoView != null && baseInfo != null) {
            infoView.setVisibility(View.VISIBLE);
        }
    }
}
