/*
 * Edits a screen brightness schedule held in a VscreenSets object: the selected period days, start
 * and end times, and two on/off flags for closing in class and closing all day. The object arrives
 * as the "data" extra and is displayed by showSets. Checkbox changes and picker confirms write
 * straight into mVscreenSets, and the periods screen returns a replacement object. Submitting
 * sends the whole object only when some bright days are chosen, and success only shows a toast.
 * The edited object goes back to the caller when back is pressed.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment is its own listener for the two flag checkboxes, the hour picker and back presses.
 */
@FragmentName("VScreenBrightSettingsFragment")
public class VScreenBrightSettingsFragment extends TitleBarFragment implements CompoundButton.OnCheckedChangeListener,
        PickerBase.PickerEventListener, BackPressHandler {

    /**
     * Bound in bindViews; the three item rows open the periods screen and the hour picker through
     * onClick.
     */
    protected LinearLayout periodsView;
    protected LinearLayout startTimeView;
    protected LinearLayout endTimeView;
    protected CheckBox closeInClassCheck;
    protected LinearLayout closeInClassView;
    protected CheckBox allDayCloseCheck;
    protected LinearLayout allDayCloseView;

    /**
     * Injected from the "datas" extra and only forwarded to the periods screen.
     */
    @SimpleAutowire("datas")
    private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;
    /**
     * Injected from the "data" extra and replaced whole when the periods screen returns.
     */
    @SimpleAutowire("data")
    private VScreenCategorySetsResp.VscreenSets mVscreenSets;

    private TerminalRequests requestSender;
    private DateHourPicker datePicker;

    public static void openSettings(Fragment from, ArrayList<VScreenCategorySetsResp.DefaultPeriod> defaultPeriods,
                                    VScreenCategorySetsResp.VscreenSets vscreenSets, int requestCode) {

        Intent intent = createActivityIntent(from.getActivity(), VScreenBrightSettingsFragment.class);
        intent.putExtra("datas", defaultPeriods);
        intent.putExtra("data", vscreenSets);
        NormalActivity.withBackEnabled(intent);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Called from onViewCreated, which runs before onActivityCreated calls showSets, so the views
     * exist when the values are filled in.
     */
    private void bindViews(View view) {
        periodsView = (LinearLayout) view.findViewById(R.id.item_periods);
        periodsView.setOnClickListener(this);
        startTimeView = (LinearLayout) view.findViewById(R.id.item_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = (LinearLayout) view.findViewById(R.id.item_end_time);
        endTimeView.setOnClickListener(this);
        closeInClassCheck = (CheckBox) view.findViewById(R.id.close_in_class_check_box);
        closeInClassView = (LinearLayout) view.findViewById(R.id.close_in_class_view);
        ViewUtil.bindToggle(closeInClassView, closeInClassCheck);
        allDayCloseCheck = (CheckBox) view.findViewById(R.id.all_day_close_check_box);
        allDayCloseView = (LinearLayout) view.findViewById(R.id.all_day_close_view);
        ViewUtil.bindToggle(allDayCloseView, allDayCloseCheck);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_hour_picker);
        datePicker.setDayEnabled(false);
        datePicker.setHourEnabled(true);
        datePicker.setPickerEventListener(this);
    }

    /**
     * Shows the number of comma-separated day entries, so "1,3,5" shows 3 items. The flag
     * listeners are attached only after the boxes are set, so the initial state is not written
     * back. With null sets, nothing is shown and no listener is attached.
     */
    private void showSets(VScreenCategorySetsResp.VscreenSets vscreenSets) {
        if (vscreenSets != null) {
            String brightDays = vscreenSets.getBrightDays();
            if (StringUtils.isNotBlank(brightDays)) {
                String[] split = brightDays.split(",");
                UIAction.setValueText(periodsView, AppResources.getFormattedString(R.string.item_fmt, split.length));
            } else {
                UIAction.setValueText(periodsView, "");
            }
            UIAction.setValueText(startTimeView, vscreenSets.getBrightStartTime());
            UIAction.setValueText(endTimeView, vscreenSets.getBrightEndTime());

            UIAction.setCheckedFromFlag(closeInClassCheck, vscreenSets.getCloseInClass());
            UIAction.setCheckedFromFlag(allDayCloseCheck, vscreenSets.getAllDayClose());

            closeInClassCheck.setOnCheckedChangeListener(this);
            allDayCloseCheck.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Sends the whole sets object in a fresh request wrapper.
     */
    private void sendUpdate() {
        VScreenCategorySetsResp resp = new VScreenCategorySetsResp();
        resp.setVscreenSets(mVscreenSets);
        requestSender.modifyVScreenCategorySets(resp, new WeakRefResponseListener(this));
    }

    private void hideDatePicker() {
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        // The picker is hidden first, but its tag and date stay readable afterwards.
        hideDatePicker();

        // onClick set this tag to the clicked row's id; anything other than the start row updates
        // the end time.
        int tag = (Integer) datePicker.getTag(R.id.key);
        String time = DateTimeUtil.formatHourMinute(getActivity(), datePicker.getDate());
        if (tag == R.id.item_start_time) {
            UIAction.setValueText(startTimeView, time);
            mVscreenSets.setBrightStartTime(time);
        } else {
            UIAction.setValueText(endTimeView, time);
            mVscreenSets.setBrightEndTime(time);
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        if (mVscreenSets != null) {
            // At least one bright day is required. Otherwise a toast asks for periods and nothing
            // is sent; a null sets object does nothing.
            if (StringUtils.isNotBlank(mVscreenSets.getBrightDays())) {
                showProgressCancelable(R.string.submitting_data);
                sendUpdate();
            } else {
                showShortToastRes(R.string.smart_terminal_vscreen_select_periods_empty);
            }
        }
    }

    @Override
    protected void handleResponse(Response r) {
        if (!isAdded()) {
            return;
        }

        int requestId = r.getRequestInfo().getRequestId();
        BaseResp response = (BaseResp) r.getData();
        if (response != null && response.getCode() == 1) {
            switch (requestId) {
                // Success only shows a toast. The screen stays open, and the result is set later
                // in onBackPressed.
                case 17159:
                    dismissProgress();
                    ToastUtils.showShortRes(getActivity(), R.string.text_update_success);
                    break;
                default:
                    super.handleResponse(r);
                    break;
            }
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), r, 0);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_vscreen_bright_settings;
    }

    /**
     * Hands the current sets back under "data" whether or not they were submitted.
     */
    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        data.putExtra("data", mVscreenSets);
        setResultAndFinish(data);
        return false;
    }

    @Override
    public void onCancel2() {
        hideDatePicker();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestSender = new TerminalRequests(getAppContext());
        initHandler();

        showSets(mVscreenSets);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != android.app.Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 1 is the request code onClick passes to the periods screen. Its returned object
            // replaces mVscreenSets entirely and is shown again.
            case 1:
                if (data != null) {
                    mVscreenSets = (VScreenCategorySetsResp.VscreenSets) data.getSerializableExtra("data");
                    showSets(mVscreenSets);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.all_day_close_check_box) {
            // getCheckedFlag turns the checked state into the string flag form that showSets reads
            // back with setCheckedFromFlag.
            String checkedFlag = UIAction.getCheckedFlag((Checkable) buttonView);
            mVscreenSets.setAllDayClose(checkedFlag);
        } else if (id == R.id.close_in_class_check_box) {
            String checkedFlag = UIAction.getCheckedFlag((Checkable) buttonView);
            mVscreenSets.setCloseInClass(checkedFlag);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_periods) {
            VScreenPeriodsSettingsFragment.startForResult(this, mDefaultPeriods, VScreenPeriodsSettingsFragment.BRIGHT_TYPE, mVscreenSets, 1);
        } else if (id == R.id.item_start_time) {
            // The picker opens at the stored time when one is set, and at the current time
            // otherwise.
            String brightStartTime = mVscreenSets.getBrightStartTime();
            if (StringUtils.isNotBlank(brightStartTime)) {
                Date date = DateTimeUtil.parseHourMinute(brightStartTime);
                datePicker.setDate(date);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.showAfterHidingKeyboard();
            // The row id is tagged here for onConfirm to read.
            datePicker.setTag(R.id.key, id);
        } else if (id == R.id.item_end_time) {
            // Same as the start row, using the stored end time.
            String brightEndTime = mVscreenSets.getBrightEndTime();
            if (StringUtils.isNotBlank(brightEndTime)) {
                Date date = DateTimeUtil.parseHourMinute(brightEndTime);
                datePicker.setDate(date);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.showAfterHidingKeyboard();
            datePicker.setTag(R.id.key, id);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_vscreen_category_setting_item_bright);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        bindViews(view);
    }
}
