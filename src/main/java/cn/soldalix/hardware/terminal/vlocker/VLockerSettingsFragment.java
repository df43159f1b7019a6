/*
 * Builds the locker settings screen: a list of reminder switches and a toggle for assisted door
 * opening. The reminder adapter is tied to the current group's id, looked up from the session's
 * group number, together with the code "1221" and the user. onDestroyView unregisters it so it
 * does not outlive the view.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ViewUtil;

@FragmentName("VLockerSettingsFragment")
public class VLockerSettingsFragment extends TitleBarFragment {

    private RemindReceiverAdapter settingsList;

    public static Intent createIntent(Context context) {
        return createActivityIntent(context, VLockerSettingsFragment.class);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_vlocker_settings;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is created in onViewCreated, so it can still be null if that step never ran.
        if(settingsList!=null){
            settingsList.unregister();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.group_switch_title);

        // 设置推送
        settingsList = new RemindReceiverAdapter(this,getActivity(),
                ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), GroupSession.getGroupNumber()),
                "1221",
                getUserId2());
        // The layout root and its first child must both be ViewGroups; the reminder rows are
        // attached to that child at index 1.
        ViewGroup container = (ViewGroup) view;
        View settingsView= container.getChildAt(0);
        settingsList.attachView((ViewGroup) settingsView,1);

        // 辅助开门
        View assistOpenDoor = findTitleView(R.id.item_assist_open_door,R.string.smart_terminal_vlock_assist_open_door);
        CheckBox assistOpenDoorChk = (CheckBox)assistOpenDoor.findViewById(R.id.chk_is_work_on);
        ViewUtil.bindToggle(assistOpenDoor,(Checkable) assistOpenDoorChk);

    }
}
