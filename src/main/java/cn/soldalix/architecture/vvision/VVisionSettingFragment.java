/*
 * Group settings hub for the camera feature. It embeds a RemindReceiverAdapter section into its
 * layout and offers three rows: one opens the protocol settings screen, two open the server IP
 * screen in different modes. groupNumber comes from the launch arguments in onCreate and is passed
 * to every screen it opens; the adapter is created in onViewCreated and unregistered in
 * onDestroyView.
 */
package cn.soldalix.architecture.vvision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName(value = "VVisionSettingFragment")
public class VVisionSettingFragment extends TitleBarFragment {
    public String groupNumber;
    private RemindReceiverAdapter receiverAdapter;

    public static final Intent newIntent(Context context, String groupNumber) {
        Intent intent = createActivityIntent(context, VVisionSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.vvision_setting_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver section is keyed by the group id looked up from groupNumber and by the
        // current user.
        receiverAdapter = new RemindReceiverAdapter(this, getActivity(),
                ContentQueries.GroupInfo2.queryPIdByNumber(getContext(), groupNumber), "1279", getUserId2());
        // Expects the layout root to be a ViewGroup whose first child is also a ViewGroup; the
        // section is attached into that child at index 1.
        View rootView = ((ViewGroup) view).getChildAt(0);
        receiverAdapter.attachView((ViewGroup) rootView, 1);
        UIAction.initValueItem(view,
                R.id.protocol_setting_item, R.string.protocol_setting, this);
        UIAction.initValueItem(view,
                R.id.local_server_ip_setting_item, R.string.vvision_local_server_ip, this);
        UIAction.initValueItem(view,
                R.id.server_ip_setting_item, R.string.vvision_server_ip, this);
        setTitleRes(R.string.exam_score_grade_set);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.protocol_setting_item) {
            startActivity(VVisionProtocolSettingFragment.newIntent(getActivity(), groupNumber));
        } else if (id == R.id.local_server_ip_setting_item) {
            // Mode 0 comes from the local server IP row and mode 1 from the server IP row, so the
            // same screen serves both.
            startActivity(ServerIpSettingActivity.newIntent(getActivity(), groupNumber, 0));
        } else if (id == R.id.server_ip_setting_item) {
            startActivity(ServerIpSettingActivity.newIntent(getActivity(), groupNumber, 1));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be present; the key matches the one newIntent writes.
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with creation in onViewCreated; the null check covers a view destroyed before the
        // adapter was built.
        if (receiverAdapter != null) {
            receiverAdapter.unregister();
        }
    }
}
