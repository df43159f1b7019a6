/*
 * Adjusts the card message list so that isLimited is true for every category type, and hides the
 * share icon each time the group switches.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;

/**
 * OV 版卡片消息列表
 */
@FragmentName("OVCardMessageListFragment")
public class OVCardMessageListFragment extends CardMessageListFragment {


    @Override
    protected boolean isLimited(String categoryType) {
        return true;
    }

    @Override
    public synchronized void switchGroup(String groupType, String groupName, String displayName, String category, String id, boolean isAdmin, ArrayList<ContentQueries.GroupAppRecord> apps, String email) {
        super.switchGroup(groupType, groupName, displayName, category, id, isAdmin, apps, email);

        // Hidden after super.switchGroup so that any visibility the superclass sets is overridden;
        // a null icon is skipped.
        ImageView shareView = getShareIcon();
        if (shareView != null) {
            shareView.setVisibility(View.GONE);
        }
    }
}
