/*
 * Shows a settings menu for one group and routes taps on its rows. The school id and group id
 * arrive as intent extras from buildIntent. The motto row opens SchoolMottoAndBadgeFragment with
 * the group id. The type row opens VSreenTypeFragment with both ids. The mode row has a listener,
 * but onClick takes no action for it. onViewCreated also creates a RemindReceiverAdapter for a
 * value looked up from the school id and attaches it to the layout's first child; onDestroyView
 * unregisters it.
 */
package cn.soldalix.hardware.terminal.vscreen;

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

import com.soldalix.SimpleAutowire;

@FragmentName("VSreenAppSettingFragment")
public class VSreenAppSettingFragment extends TitleBarFragment {

	@SimpleAutowire(value = "group_id")
	private String mGroupId;

	@SimpleAutowire(value = "school_id")
	private String mSchoolId;

	private View mSchoolMottoItem;
	private View mTypeManagementItem;
	private View mModeManagementItem;

	private RemindReceiverAdapter mMenuHelper;

	public static Intent buildIntent(Context context, String schoolId, String groupId) {
		Intent intent = createActivityIntent(context, VSreenAppSettingFragment.class);
		intent.putExtra("school_id", schoolId);
		intent.putExtra("group_id", groupId);
		return intent;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.frament_vscreen_app_settings;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.item_school_motto) {
			SchoolMottoAndBadgeFragment.start(getActivity(), mGroupId);
		} else if (id == R.id.item_type_management) {
			VSreenTypeFragment.start(this, mSchoolId, mGroupId);
		} else if (id != R.id.item_mode_management) {
			super.onClick(v);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view creation builds a new adapter, so unregistering here pairs each view with its
		// own registration.
		if (mMenuHelper != null) {
			mMenuHelper.unregister();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitleRes(R.string.group_switch_title);


		mSchoolMottoItem = findContentView(R.id.item_school_motto);
		mTypeManagementItem = findContentView(R.id.item_type_management);
		mModeManagementItem = findContentView(R.id.item_mode_management);

		//学校校训勋章
		mSchoolMottoItem.setOnClickListener(this);
		//类型管理
		mTypeManagementItem.setOnClickListener(this);
		//模式管理
		mModeManagementItem.setOnClickListener(this);

		//init提醒消息
		mMenuHelper = new RemindReceiverAdapter(this,
				getActivity(),
				ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), mSchoolId),
				"1246",
				getUserId2());
		// The casts require the root view and its first child to be ViewGroups; otherwise a
		// ClassCastException is thrown.
		View src = ((ViewGroup) view).getChildAt(0);
		mMenuHelper.attachView((ViewGroup) src, 1);
	}
}
