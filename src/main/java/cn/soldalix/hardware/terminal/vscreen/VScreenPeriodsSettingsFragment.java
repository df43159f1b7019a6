/*
 * Shows a checklist of day entries for one schedule of a VscreenSets and writes the checked day
 * indexes back into it. The entries, the sets and the type come in as intent extras.
 * onActivityCreated pre-checks each entry whose index appears in the sets' bright or power-off
 * days string, then sorts the list and shows it. Each tap flips an entry's check flag. On confirm,
 * the bright type returns the sets straight to the caller. Any other type first saves the sets to
 * the server and returns them only after a success response.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@FragmentName("VScreenPeriodsSettingsFragment")
public class VScreenPeriodsSettingsFragment extends SimpleListFragment<VScreenCategorySetsResp.DefaultPeriod> {

	/**
	 * Both type constants are Integer objects and are compared as BRIGHT_TYPE.equals(mType), so a
	 * missing "type" extra (null) matches neither constant instead of throwing.
	 */
	public static final Integer BRIGHT_TYPE = 1;
	public static final Integer POWER_OFF_TYPE = 2;

	/**
	 * Filled from the "datas" extra written by startForResult; its entries have their check flags
	 * set and the list is sorted in place in onActivityCreated.
	 */
	@SimpleAutowire(value = "datas")
	private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;

	@SimpleAutowire(value = "data")
	private VScreenCategorySetsResp.VscreenSets mVscreenSets;

	/**
	 * When null or unknown, no days are pre-checked, and confirming takes the submit path without
	 * changing the power-off days.
	 */
	@SimpleAutowire(value = "type")
	private Integer mType;

	private TerminalRequests mRequest;

	public static void startForResult(Fragment fragment,
									  ArrayList<VScreenCategorySetsResp.DefaultPeriod> datas,
									  int type,
									  VScreenCategorySetsResp.VscreenSets sets,
									  int requestCode) {
		Intent intent = createActivityIntent(fragment.getActivity(), VScreenPeriodsSettingsFragment.class);
		intent.putExtra("datas", datas);
		intent.putExtra("data", sets);
		intent.putExtra("type", type);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onLeftButtonClick(View v, int currentItem) {
		super.onLeftButtonClick(v, currentItem);

		// Reads the check flags from the adapter's data, which onItemClick keeps in step with the
		// on-screen checkboxes.
		List<VScreenCategorySetsResp.DefaultPeriod> list = adapter.getData();
		List<Integer> dayIndexList = new ArrayList<>();
		for (VScreenCategorySetsResp.DefaultPeriod p : list) {
			if (p.isCheck()) {
				dayIndexList.add(p.getDayIndex());
			}
		}

		// Sorting makes the joined string ascending whatever the tap order; ticking 5, then 1,
		// then 3 gives [1, 3, 5].
		Collections.sort(dayIndexList);

		// Without the sets object the confirm does nothing beyond the base handling.
		if (mVscreenSets != null) {
			// resp wraps the same mVscreenSets instance, so the power-off days set below are part
			// of what gets sent.
			VScreenCategorySetsResp resp = new VScreenCategorySetsResp();
			resp.setVscreenSets(mVscreenSets);
			if(BRIGHT_TYPE.equals(mType)) {
				// Only the bright type rejects an empty selection; the power-off type joins and
				// submits an empty list.
				if (dayIndexList.isEmpty()) {
					showShortToastRes(R.string.smart_terminal_vscreen_select_periods_empty);
					return;
				}

				mVscreenSets.setBrightDays(Utility.joinIntegers(dayIndexList));
				Intent intent = new Intent();
				intent.putExtra("data", mVscreenSets);
				setResultAndFinish(intent);
			} else {
				if(POWER_OFF_TYPE.equals(mType)) {
					mVscreenSets.setPowerOffDays(Utility.joinIntegers(dayIndexList));
				}

				// The request and handler are made only on this path; initHandler runs before the
				// request so the reply can reach handleResponse.
				mRequest = new TerminalRequests(getAppContext());
				initHandler();
				showProgressCancelable(R.string.submitting_data);
				mRequest.modifyVScreenCategorySets(resp, new WeakRefResponseListener(this));
			}
		}
	}

	@Override
	protected void handleResponse(Response response) {

		// A reply that arrives after the fragment is detached is dropped, so no UI call runs
		// without an activity.
		if (!isAdded()) {
			return;
		}
		int requestId = response.getRequestInfo().getRequestId();
		BaseResp data = (BaseResp) response.getData();

		// A code of 1 counts as success; a null body or any other code goes to the error branch.
		if(data != null && data.getCode() == 1) {
			switch (requestId) {
				// Id 17159 ends the screen with the edited sets as the result; other ids are left
				// to the base class.
				case 17159:

					dismissProgress();
					Intent intent = new Intent();
					intent.putExtra("data", mVscreenSets);
					setResultAndFinish(intent);

					break;
				default:
					super.handleResponse(response);
					break;
			}
		} else {
			dismissProgress();
			UIAction.showResponseError(this, getActivity(), response, 0);
		}
	}

	@Override
	public void bindItem(BaseRVHolderWrapper itemHolder, VScreenCategorySetsResp.DefaultPeriod item) {
		super.bindItem(itemHolder, item);

		itemHolder.setText(R.id.key, item.getDayName());

		// This checkbox id comes from the cn.soldalix.ui resources, not from the app's own R.
		CheckBox checkBox = (CheckBox) itemHolder.getView(cn.soldalix.ui.R.id.checkbox);
		checkBox.setChecked(item.isCheck());
	}

	@Override
	protected int getItemLayout() {
		return R.layout.pref_item_with_check;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both extras are required; if either is missing the list is never filled.
		if (mVscreenSets != null && mDefaultPeriods != null) {

			String s = null;
			if (BRIGHT_TYPE.equals(mType)) {
				s = mVscreenSets.getBrightDays();
			} else if (POWER_OFF_TYPE.equals(mType)) {
				s = mVscreenSets.getPowerOffDays();
			}

			List<Integer> selectList = new ArrayList<>();
			// A string such as "1,3" gives [1, 3]; Integer.valueOf throws on any part that is not
			// a plain integer, for example " 3" with a space.
			if (StringUtils.isNotBlank(s)) {
				String[] strArray = s.split(",");
				for (String aStrArray : strArray) {
					selectList.add(Integer.valueOf(aStrArray));
				}

			}

			// Matching entries are only set to checked, so a flag already true in the incoming
			// data stays true.
			if (Utility.isNotEmpty((Collection) mDefaultPeriods) && !selectList.isEmpty()) {
				for (VScreenCategorySetsResp.DefaultPeriod d : mDefaultPeriods) {
					if (selectList.contains(d.getDayIndex())) {
						d.setCheck(true);
					}
				}
			}

			// The order comes from DefaultPeriod's own compareTo.
			Collections.sort(mDefaultPeriods);

			adapter.setNewData(mDefaultPeriods);
		}
	}

	@Override
	public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
		super.onItemClick(baseQuickAdapter, view, position);

		// The view's checkbox is toggled first, and its new state is copied to the model so that
		// confirm and later rebinds see the same value.
		VScreenCategorySetsResp.DefaultPeriod s = adapter.getData().get(position);
		CheckBox checkBox = (CheckBox) view.findViewById(cn.soldalix.ui.R.id.checkbox);
		checkBox.toggle();
		s.setCheck(checkBox.isChecked());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitleRes(R.string.smart_terminal_vscreen_select_periods);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
	}
}
