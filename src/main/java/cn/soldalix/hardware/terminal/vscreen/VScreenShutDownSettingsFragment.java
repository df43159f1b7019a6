/*
 * Edits the shut-down schedule held in a VscreenSets and saves it to the server. Type "1" uses a
 * date-and-hour picker, stores times as a GMT date string and shows them normalized. Type "2"
 * turns off the picker's day column, stores plain hour-minute strings and shows the period-days
 * row. One DateHourPicker serves both time rows: onClick loads the row's current value, shows the
 * picker and tags it with the row id, and onConfirm reads that tag to decide which field to write.
 * Views are bound in onViewCreated, and the request object and first render come in
 * onActivityCreated. The confirm button submits mVscreenSets and returns it as the result on
 * success.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ToastUtils;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("VScreenShutDownSettingsFragment")
public class VScreenShutDownSettingsFragment extends TitleBarFragment implements PickerBase.PickerEventListener, ActionMenu.ActionMenuListener {

	@SimpleAutowire(value = "datas")
	private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;

	@SimpleAutowire(value = "data")
	private VScreenCategorySetsResp.VscreenSets mVscreenSets;

	/**
	 * These rows are found in initViews; refreshView and onConfirm write their value text.
	 */
	protected LinearLayout mPeriodsModelItem;
	protected LinearLayout mPeriodsItem;
	protected LinearLayout mStartTimeItem;
	protected LinearLayout mEndTimeItem;

	private DateHourPicker mDatePicker;

	/**
	 * Built once, on the first refreshView call, and cleared in onDestroyView.
	 */
	protected ActionMenu mTypePopup;

	private TerminalRequests mRequest;

	/**
	 * No type extra is passed; this screen picks the type itself from the sets' type field.
	 */
	public static void startForResult(Fragment fragment, ArrayList<VScreenCategorySetsResp.DefaultPeriod> datas,
									  VScreenCategorySetsResp.VscreenSets sets, int requestCode) {
		Intent intent = createActivityIntent(fragment.getActivity(), VScreenShutDownSettingsFragment.class);
		intent.putExtra("datas", datas);
		intent.putExtra("data", sets);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_vscreen_shut_down_settings;
	}

	private void initViews(View view) {
		mPeriodsModelItem = (LinearLayout) view.findViewById(R.id.item_periods_model);
		mPeriodsModelItem.setOnClickListener(this);
		mPeriodsItem = (LinearLayout) view.findViewById(R.id.item_periods);
		mPeriodsItem.setOnClickListener(this);
		mStartTimeItem = (LinearLayout) view.findViewById(R.id.item_start_time);
		mStartTimeItem.setOnClickListener(this);
		mEndTimeItem = (LinearLayout) view.findViewById(R.id.item_end_time);
		mEndTimeItem.setOnClickListener(this);
		mDatePicker = (DateHourPicker) view.findViewById(R.id.date_hour_picker);
		mDatePicker.setPickerEventListener(this);
	}

	/**
	 * With isChangeType true the time rows are left alone, because onItemSelected has already
	 * cleared them when the mode actually changed.
	 */
	private void refreshView(VScreenCategorySetsResp.VscreenSets sets, boolean isChangeType) {

		String singleText = AppResources.getString(R.string.smart_terminal_vscreen_periods_single);
		String periodsText = AppResources.getString(R.string.smart_terminal_vscreen_periods);


		// Each menu item carries "1" or "2" as its data; onItemSelected reads that string back as
		// the new type.
		if (mTypePopup == null) {
			mTypePopup = new ActionMenu(getActivity());
			mTypePopup.setListener(this);
			mTypePopup.addItem(0, singleText, "1");
			mTypePopup.addItem(1, periodsText, "2");
		}

		String type = sets.getType();
		String startTime = sets.getStartTime();
		String endTime = sets.getEndTime();

		// For any type other than "1" or "2", such as null, the mode and time rows keep their old
		// text. Only the hour column and the periods row are updated.
		if ("1".equals(type)) {

			mDatePicker.setDayEnabled(true);

			ViewUtil.hide(mPeriodsItem);
			UIAction.setValueText(mPeriodsModelItem, singleText);

			if (!isChangeType) {
				// Type "1" times are GMT date strings, so they are normalized for display. Type
				// "2" times are shown exactly as stored.
				UIAction.setValueText(mStartTimeItem, DateTimeUtil.normalizeDateString(startTime));
				UIAction.setValueText(mEndTimeItem, DateTimeUtil.normalizeDateString(endTime));
			}

		} else if ("2".equals(type)) {

			mDatePicker.setDayEnabled(false);

			ViewUtil.show(mPeriodsItem);
			UIAction.setValueText(mPeriodsModelItem, periodsText);

			if (!isChangeType) {
				UIAction.setValueText(mStartTimeItem, startTime);
				UIAction.setValueText(mEndTimeItem, endTime);
			}
		}

		mDatePicker.setHourEnabled(true);
		// This reads the field rather than the sets parameter. Every caller passes the field, so
		// the two are the same object.
		UIAction.setValueText(mPeriodsItem, mVscreenSets.getPowerOffDays());
	}

	private boolean isPowerOffType() {
		return "2".equals(mVscreenSets.getType());
	}

	private void hidePicker() {
		if (mDatePicker != null && mDatePicker.isShowing()) {
			mDatePicker.hide();
		}
	}

	@Override
	public void onConfirm() {
		hidePicker();

		// The tag holds the id of the row that opened the picker; any id other than the start row
		// writes the end time.
		int key = (Integer) mDatePicker.getTag(R.id.key);
		String valueText;
		String date;
		// For type "2" the shown and stored values are the same hour-minute string. Otherwise the
		// stored value is the GMT date string and only the shown text is normalized.
		if (isPowerOffType()) {
			valueText = DateTimeUtil.formatHourMinute(getActivity(), mDatePicker.getDate());
			date = valueText;
		} else {
			date = DateTimeUtil.formatGmtDate(getActivity(), mDatePicker.getDate());
			valueText = DateTimeUtil.normalizeDateString(date);
		}

		if (key == R.id.item_start_time) {
			UIAction.setValueText(mStartTimeItem, valueText);
			mVscreenSets.setStartTime(date);
		} else {
			UIAction.setValueText(mEndTimeItem, valueText);
			mVscreenSets.setEndTime(date);
		}
	}

	@Override
	public void onCancel2() {
		hidePicker();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, after the view exists, so submitSettings always has a request object once
		// the screen is shown.
		mRequest = new TerminalRequests(getAppContext());
		initHandler();
		refreshView(mVscreenSets, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitleRes(R.string.smart_terminal_vscreen_category_setting_item_shut_down);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

		initViews(view);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTypePopup != null) {
			mTypePopup.clear();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens fall through to the base class untouched.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
			// Request code 1 matches the one used when opening the period-days screen. In
			// power-off mode that screen has already saved the sets to the server before
			// returning.
			case 1:
				if (data != null) {
					// The returned sets replace the field as a whole; a missing result intent
					// leaves the current sets in place.
					mVscreenSets = (VScreenCategorySetsResp.VscreenSets) data.getSerializableExtra("data");
					refreshView(mVscreenSets, false);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.item_periods_model) {
			if (mTypePopup != null && !mTypePopup.isShowing()) {
				mTypePopup.show();
			}
		} else if (id == R.id.item_periods) {
			VScreenPeriodsSettingsFragment.startForResult(this,
					mDefaultPeriods, VScreenPeriodsSettingsFragment.POWER_OFF_TYPE.intValue(), mVscreenSets, 1);
		} else if (id == R.id.item_start_time) {
			// A stored value is parsed with the format that matches the current mode; a blank
			// value starts the picker at the current time.
			String startTime = mVscreenSets.getStartTime();
			if (StringUtils.isNotBlank(startTime)) {
				if (isPowerOffType()) {
					mDatePicker.setDate(DateTimeUtil.parseHourMinute(startTime));
				} else {
					mDatePicker.setDate(DateTimeUtil.parseDateHourMinute(startTime));
				}
			} else {
				mDatePicker.setDate(new Date());
			}
			mDatePicker.showAfterHidingKeyboard();
			// The tag is what onConfirm uses to tell the start row from the end row.
			mDatePicker.setTag(R.id.key, id);
		} else if (id == R.id.item_end_time) {
			String endTime = mVscreenSets.getEndTime();
			if (StringUtils.isNotBlank(endTime)) {
				if (isPowerOffType()) {
					mDatePicker.setDate(DateTimeUtil.parseHourMinute(endTime));
				} else {
					mDatePicker.setDate(DateTimeUtil.parseDateHourMinute(endTime));
				}
			} else {
				mDatePicker.setDate(new Date());
			}
			mDatePicker.showAfterHidingKeyboard();
			mDatePicker.setTag(R.id.key, id);
		} else {
			// Other ids, including the title-bar buttons, go to the base handler.
			super.onClick(v);
		}
	}

	/**
	 * Sends the whole sets object, with the current type, times and power-off days.
	 */
	private void submitSettings() {
		VScreenCategorySetsResp resp = new VScreenCategorySetsResp();
		resp.setVscreenSets(mVscreenSets);
		mRequest.modifyVScreenCategorySets(resp, new WeakRefResponseListener(this));
	}

	@Override
	protected void onLeftButtonClick(View v, int currentItem) {
		super.onLeftButtonClick(v, currentItem);
		// Nothing is checked before sending, so blank times left after a mode switch are submitted
		// as they are.
		showProgressCancelable(R.string.submitting_data);
		submitSettings();
	}

	@Override
	protected void handleResponse(Response response) {

		if (!isAdded()) {
			return;
		}
		int requestId = response.getRequestInfo().getRequestId();
		BaseResp data = (BaseResp) response.getData();

		// Success means a non-null body with code 1. Any other reply dismisses the progress and
		// shows the error, and the screen stays open.
		if(data != null && data.getCode() == 1) {

			switch (requestId) {
				// Id 17159 shows a success toast and returns the saved sets to the caller.
				case 17159:
					dismissProgress();
					ToastUtils.showShortRes(getActivity(), R.string.text_update_success);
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
	public void onItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem actionMenuItem) {
		// The data is the "1" or "2" string attached when the menu was built in refreshView.
		String type = (String) actionMenuItem.getData();
		if (!type.equals(mVscreenSets.getType())) {
			// Times stored for the other mode use a different format, so they are cleared.
			mVscreenSets.setStartTime("");
			mVscreenSets.setEndTime("");
			UIAction.setValueText(mStartTimeItem, "");
			UIAction.setValueText(mEndTimeItem, "");
		}
		// The type is set after the clearing check, so the comparison above sees the old type;
		// refreshView then redraws the rows for the new mode.
		mVscreenSets.setType(type);
		refreshView(mVscreenSets, true);
	}
}
