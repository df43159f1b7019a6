/*
 * Group settings screen that shows either a school settings panel or a group permission switch
 * panel for the group held in GroupSession. onViewCreated finds both panels and sets the title.
 * onActivityCreated, which the fragment lifecycle runs afterwards, loads the group from the
 * content provider chosen by mIsOnlineView and binds just one panel. If no group is found, the
 * screen closes.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.group.GroupPermissionSwitchLayout;
import cn.soldalix.groups.ui.view.group.SchoolPerCenterLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * 开关 fragment
 */
@FragmentName("GroupPermissionSwitchFragment")
public class GroupPermissionSwitchFragment extends TitleBarFragment {

    /**
     * Both panels come from the same layout; onActivityCreated makes only one of them visible and
     * binds it.
     */
    private GroupPermissionSwitchLayout switchLayout;
    private SchoolPerCenterLayout schoolLayout;

    /**
     * Decides which provider uri getPermissionUri returns; it is read from the "group_online" key.
     */
    @SimpleAutowire("group_online")
    private boolean mIsOnlineView;

    /**
     * The flag is stored under this class's autowired key so the fragment can read it back into
     * mIsOnlineView.
     */
    public static Intent createIntent(Context context, boolean isOnlineView) {
        Intent intent = createActivityIntent(context, GroupPermissionSwitchFragment.class);
        return IntentAutowire.injectIntent(intent, GroupPermissionSwitchFragment.class, isOnlineView);
    }

    /**
     * 根据是否在线视图选择群组 uri
     *
     * @return 群组 uri
     */
    protected Uri getPermissionUri() {
        return mIsOnlineView ? ProviderUris.Group2.myGroupUri : ProviderUris.Group2.uri;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.group_swi_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the session's group for the current user. A missing row closes the screen
        // before either panel is touched.
        ContentQueries.GroupInfo2 cursor = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), getPermissionUri()
                , GroupSession.getGroupNumber(), getUserId2());
        if (cursor == null) {
            closeSelf();
            return;
        }
        boolean isSchool;
        boolean isNormal;
        // The current user id is passed for both user arguments, and the result goes to whichever
        // panel gets bound.
        isNormal = ContentQueries.GroupMember.isNormalType(getActivity(),
                GroupSession.getGroupNumber(), getUserId2(), getUserId2());
        //是否学校分类
        isSchool = AppConfig.isSchoolGroup(cursor.getType());
        // The group's type alone decides the panel: school groups get schoolLayout, and all others
        // get switchLayout.
        if (isSchool) {//显示学校设置
            schoolLayout.setVisibility(View.VISIBLE);
            schoolLayout.bindGroupInfo(this, cursor, getUserId2(), isNormal);
        } else {//显示群组权限开关
            switchLayout.setVisibility(View.VISIBLE);
            switchLayout.bindGroupInfo(this, cursor, getUserId2(), isNormal);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The casts assume the layout declares these ids with these view types. onActivityCreated
        // relies on both fields being set here first.
        switchLayout = (GroupPermissionSwitchLayout) view.findViewById(R.id.switch_container);
        schoolLayout = (SchoolPerCenterLayout) view.findViewById(R.id.school_container);

        UIAction.setFragmentTitleRes(this, R.string.group_setting_title);
    }
}
