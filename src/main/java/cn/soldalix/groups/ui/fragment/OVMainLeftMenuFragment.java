/*
 * Builds a reduced left menu by leaving these hooks empty: the unread observer, private message
 * header, footer items, group receivers and user header refresh. No default group is
 * auto-selected, the display name is null, and loader ids 5 and 3 are refused. The view hides the
 * settings item and shows the default avatar with a please-log-in label. Tapping the user info
 * area opens Login and closes the menu.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.OVStart;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;

/**
 * OV 版主界面左侧菜单
 */
@FragmentName("OVMainLeftMenuFragment")
public class OVMainLeftMenuFragment extends MainLeftMenuFragment {

    /**
     * Returns a new instance and does nothing else.
     */
    public static OVMainLeftMenuFragment registerShopReceiver() {
        return new OVMainLeftMenuFragment();
    }


    @Override
    protected void registerUnreadObserver() {
    }

    @Override
    protected void addPrivateMsgHeader(LayoutInflater inflater) {
    }

    @Override
    protected void addFooterItems(LayoutInflater inflater) {
    }

    @Override
    protected void registerGroupReceivers() {
    }

    @Override
    protected GroupListLoader.GroupInfo2 findDefaultItem(ArrayList<GroupListLoader.GroupInfo2> infoList) {
        // Always picks the first group, so infoList must not be empty or get(0) throws.
        return infoList.get(0);
    }

    @Override
    protected void refreshUserHeader() {
    }

    @Override
    protected boolean shouldSelectDefaultGroup() {
        return false;
    }

    @Override
    protected String getUserDisplayName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_info_layout) {
            startActivity(Login.createIntent(getActivity()));
            ((OVStart) getActivity()).showMenu(false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Loader ids 5 and 3 get no loader here; every other id is built by the superclass.
        if (id == 5 || id == 3) {
            return null;
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.setting_item).setVisibility(View.GONE);
        // The logo and name views come from the superclass and are overwritten after its
        // onViewCreated has run.
        getLogoView().setImageResource(R.drawable.ic_avatar_def_2);
        getUserNameView().setText(R.string.ov_start_please_login);
    }
}
