/*
 * Edits one virtual-screen app's settings (nickname, frame count, metro size and an optional
 * display time window) and submits the changed app to the server. The app and the default periods
 * arrive as intent extras from openSettings. Every UI handler writes straight into
 * mSchoolScreenApp, so that object is the state all methods share. onViewCreated fills the views
 * from it, onClick opens the frame dialog, the periods screen or the shared hour picker, and
 * onConfirm and onActivityResult write the picked values back. onLeftButtonClick wraps the app in
 * a one-element request, and a successful reply returns the server's first app to the caller.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment is its own listener for the checkboxes, the hour picker's confirm and cancel events
 * and the frame options dialog, so all of those callbacks run on this one instance and share its
 * fields.
 */
@FragmentName("VScreenAppSettingsFragment")
public class VScreenAppSettingsFragment extends TitleBarFragment implements CompoundButton.OnCheckedChangeListener, PickerBase.PickerEventListener, OptionsDialog.OnItemSelectListener {

    /**
     * Injected from the "data" extra that openSettings puts on the intent. Every edit on this
     * screen mutates this object, and it is the object that gets submitted.
     */
    @SimpleAutowire("data")
    private VScreenCategorySetsResp.SchoolScreenApp mSchoolScreenApp;
    /**
     * Injected from the "datas" extra and only passed on to the periods screen; nothing here reads
     * its contents.
     */
    @SimpleAutowire("datas")
    private ArrayList<VScreenCategorySetsResp.DefaultPeriod> mDefaultPeriods;

    /**
     * Built lazily on the first click of the frame row and reused after that; its items are
     * cleared in onDestroyView.
     */
    protected OptionsDialog framePopup;
    private View periodsView;
    private View startView;
    private View endView;
    private TextView frameText;
    private TextView periodsText;
    private TextView startText;
    private TextView endText;
    private EditText nicknameEdit;
    /**
     * One picker serves both the start row and the end row. The clicked row's id is stored under
     * the R.id.key tag, so onConfirm knows which field to update.
     */
    private DateHourPicker datePicker;
    /**
     * These three checkboxes act as a single-choice group through uncheckOthers.
     */
    private CheckBox metroBigCheck;
    private CheckBox metroMediumCheck;
    private CheckBox metroSmallCheck;

    /**
     * Created in onActivityCreated together with initHandler, and used by onLeftButtonClick to
     * send the update.
     */
    private TerminalRequests requestSender;


    public static void openSettings(Fragment from, int requestCode, VScreenCategorySetsResp.SchoolScreenApp data,
                                    ArrayList<VScreenCategorySetsResp.DefaultPeriod> defaultPeriods) {

        Intent intent = createActivityIntent(from.getActivity(), VScreenAppSettingsFragment.class);
        intent.putExtra("data", data);
        intent.putExtra("datas", defaultPeriods);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Clears every metro size checkbox except skip. The listener is detached around each
     * setChecked(false), so the change does not re-enter onCheckedChanged and call this method
     * again, and it is reattached afterwards. For example, checking medium clears big and small.
     */
    private void uncheckOthers(CompoundButton skip) {
        if (skip != metroBigCheck) {
            metroBigCheck.setOnCheckedChangeListener(null);
            metroBigCheck.setChecked(false);
            metroBigCheck.setOnCheckedChangeListener(this);
        }

        if (skip != metroMediumCheck) {
            metroMediumCheck.setOnCheckedChangeListener(null);
            metroMediumCheck.setChecked(false);
            metroMediumCheck.setOnCheckedChangeListener(this);
        }

        if (skip != metroSmallCheck) {
            metroSmallCheck.setOnCheckedChangeListener(null);
            metroSmallCheck.setChecked(false);
            metroSmallCheck.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Hides the picker only when it exists and is showing, so both confirm and cancel can call
     * this without checking first.
     */
    private void hideDatePicker() {
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {

        // onClick set this tag to the id of the row that opened the picker. Any value other than
        // the start row's id is treated as the end row.
        int tag = (Integer) datePicker.getTag(R.id.key);
        // Only hour and minute are formatted, because the day column is turned off in
        // onViewCreated.
        String time = DateTimeUtil.formatHourMinute(getActivity(), datePicker.getDate());
        if (tag == R.id.item_top_start) {
            UIAction.setValueText(startView, time);

            // The time is stored only when the app already has a TimeSet; without one, only the
            // displayed text changes.
            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();
            if (timeSet != null) {
                timeSet.setStartTime(time);
            }
        } else {
            UIAction.setValueText(endView, time);

            // Same rule as the start branch: the end time is kept only if a TimeSet exists.
            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();
            if (timeSet != null) {
                timeSet.setEndTime(time);
            }
        }
        hideDatePicker();
    }


    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);

        showProgressCancelable(R.string.submitting_data);

        VScreenCategorySetsResp resp = new VScreenCategorySetsResp();
        // An empty nickname is stored as an empty string, not as null.
        mSchoolScreenApp.setNickname(StringUtils.nullToEmpty(nicknameEdit.getText().toString()));
        // The first checked box wins, in the order big, medium, small. If no box is checked, the
        // app keeps the metro size it already had.
        if (metroBigCheck.isChecked()) {
            String size = (String) metroBigCheck.getTag();
            mSchoolScreenApp.setMetroSize(size);
        } else if (metroMediumCheck.isChecked()) {
            String size = (String) metroMediumCheck.getTag();
            mSchoolScreenApp.setMetroSize(size);
        } else if (metroSmallCheck.isChecked()) {
            String size = (String) metroSmallCheck.getTag();
            mSchoolScreenApp.setMetroSize(size);
        }

        // The request carries a one-element list holding only this app.
        ArrayList<VScreenCategorySetsResp.SchoolScreenApp> apps = new ArrayList<>();
        apps.add(mSchoolScreenApp);
        resp.setSchoolScreenApps(apps);

        requestSender.modifyVScreenApp(resp, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response r) {
        // Drops replies that arrive after the fragment is detached, since the code below uses the
        // activity.
        if (!isAdded()) {
            return;
        }

        int requestId = r.getRequestInfo().getRequestId();
        BaseResp response = (BaseResp) r.getData();
        // Code 1 counts as success. Any other code, or a missing body, dismisses the progress and
        // shows the error.
        if (response != null && response.getCode() == 1) {
            switch (requestId) {
                case 17160:
                    dismissProgress();
                    VScreenCategorySetsResp csr = (VScreenCategorySetsResp) response;
                    ArrayList<VScreenCategorySetsResp.SchoolScreenApp> schoolScreenApps = csr.getSchoolScreenApps();
                    // The first returned app becomes the result. If the list is empty, the
                    // progress is already dismissed and the screen stays open.
                    if (Utility.isNotEmpty(schoolScreenApps)) {
                        Intent data = new Intent();
                        data.putExtra("data", schoolScreenApps.get(0));
                        setResultAndFinish(data);
                    }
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
    public void onItemSelected(OptionsDialog from, OptionsDialog.OptionItem item) {

        // The item data is the frame number, 1 to 30, attached when onClick filled the dialog.
        Integer frame = (Integer) item.getData();
        mSchoolScreenApp.setFrame(frame);
        frameText.setText(StringUtils.toText(frame));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_vscreen_app_settings;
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != android.app.Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 750 is the request code onClick passes when it opens the periods screen, so this
            // branch handles that screen's returned TimeSet.
            case 750:
                if (data != null) {
                    VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = (VScreenCategorySetsResp.SchoolScreenApp.TimeSet) data.getSerializableExtra("data");
                    mSchoolScreenApp.setTimeset(timeSet);

                    // Shows how many days were selected; with zero days the previous text stays.
                    int size = timeSet.getDays().size();
                    if (size > 0) {
                        periodsText.setText(AppResources.getFormattedString(R.string.item_fmt, size));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The work-on switch shows or hides the period, start and end rows. It sets the TimeSet
        // status to "1" when on and "d" when off, and creates a TimeSet first if the app has none.
        if (id == R.id.chk_is_work_on) {
            ViewUtil.setVisibleState(periodsView, isChecked);
            ViewUtil.setVisibleState(startView, isChecked);
            ViewUtil.setVisibleState(endView, isChecked);

            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();
            if (timeSet != null) {
                timeSet.setStatus(isChecked ? "1" : "d");
            } else {
                timeSet = new VScreenCategorySetsResp.SchoolScreenApp.TimeSet();
                mSchoolScreenApp.setTimeset(timeSet);
                timeSet.setStatus(isChecked ? "1" : "d");
            }
        } else {
            // Any other checkbox that reaches here is a metro size box, so its siblings are
            // cleared.
            uncheckOthers(buttonView);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_frame_name) {
            if (framePopup == null) {
                framePopup = new OptionsDialog(getActivity());
                framePopup.setItemListener(this);
                // Adds options 1 through 30, each with its own number as data.
                for (int i = 1; i <= 30; i++) {
                    framePopup.addItemWithData(i, AppResources.getFormattedString(R.string.text_frame, i), i);
                }
            }
            if (!framePopup.isShowing()) {
                framePopup.show();
            }

        } else if (id == R.id.item_top_periods) {

            VScreenAppPeriodsSettingsFragment.start(this, mDefaultPeriods, mSchoolScreenApp, 750);

        } else if (id == R.id.item_top_start) {
            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();
            if (timeSet != null) {
                startText.setText(timeSet.getStartTime());
            }
            // The picker always opens at the current time, whatever value is stored.
            datePicker.setDate(new Date());
            datePicker.showAfterHidingKeyboard();
            // The row id is tagged here so that onConfirm can read it back.
            datePicker.setTag(R.id.key, id);

        } else if (id == R.id.item_top_end) {
            VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();
            if (timeSet != null) {
                endText.setText(timeSet.getEndTime());
            }
            datePicker.setDate(new Date());
            datePicker.showAfterHidingKeyboard();
            datePicker.setTag(R.id.key, id);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (framePopup != null) {
            framePopup.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.main_left_menu_act_setting);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // addTitleButton returns the row's value TextView, which is filled from the app or kept as
        // a field for later edits.
        addTitleButton(R.id.item_app_name, R.string.smart_terminal_vscreen_system_name).setText(StringUtils.nullToEmpty(mSchoolScreenApp.getAppName()));
        nicknameEdit = (EditText) addTitleButton(R.id.item_customer_name, R.string.smart_terminal_vscreen_customer_name);
        nicknameEdit.setHint(R.string.hint_optional);
        nicknameEdit.setText(StringUtils.nullToEmpty(mSchoolScreenApp.getNickname()));
        frameText = addTitleButton(R.id.item_frame_name, R.string.smart_terminal_vscreen_frame);
        frameText.setText(StringUtils.toText(mSchoolScreenApp.getFrame()));

        View topDisplayView = findTitleView(R.id.item_top_display, R.string.smart_terminal_vscreen_top_display);
        CheckBox worviceOnCheck = (CheckBox) topDisplayView.findViewById(R.id.chk_is_work_on);
        ViewUtil.bindToggle(topDisplayView, worviceOnCheck);
        periodsView = findContentView(R.id.item_top_periods);
        startView = findContentView(R.id.item_top_start);
        endView = findContentView(R.id.item_top_end);
        periodsView.setOnClickListener(this);
        startView.setOnClickListener(this);
        startView.setOnClickListener(this);

        periodsText = addTitleButton(R.id.item_top_periods, R.string.smart_terminal_vscreen_top_periods);
        startText = addTitleButton(R.id.item_top_start, R.string.smart_terminal_vscreen_top_start);
        endText = addTitleButton(R.id.item_top_end, R.string.smart_terminal_vscreen_top_end);

        VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet = mSchoolScreenApp.getTimeSet();
        if (timeSet != null) {
            boolean hasDays = Utility.isNotEmpty(timeSet.getDays());
            // The switch starts on only when days are selected and the status is "1". A TimeSet
            // with no days starts off even if its status is "1".
            worviceOnCheck.setChecked(hasDays && "1".equals(timeSet.getStatus()));
            if (hasDays) {
                // Shows the selected days joined as text, unlike onActivityResult, which shows
                // only their count.
                String daysText = Utility.joinIntegers(timeSet.getDays());
                periodsText.setText(daysText);
            }

            startText.setText(StringUtils.nullToEmpty(timeSet.getStartTime()));
            endText.setText(StringUtils.nullToEmpty(timeSet.getEndTime()));
        }

        boolean isWorkOn = worviceOnCheck.isChecked();

        ViewUtil.setVisibleState(periodsView, isWorkOn);
        ViewUtil.setVisibleState(startView, isWorkOn);
        ViewUtil.setVisibleState(endView, isWorkOn);
        // The listener is attached after the initial setChecked, so restoring the state does not
        // fire onCheckedChanged and rewrite the status.
        worviceOnCheck.setOnCheckedChangeListener(this);

        datePicker = (DateHourPicker) findContentView(R.id.date_hour_picker);
        // The picker shows only hours and minutes.
        datePicker.setDayEnabled(false);
        datePicker.setPickerEventListener(this);

        metroBigCheck = (CheckBox) findContentView(R.id.metroBigSizeCheckbox);
        metroMediumCheck = (CheckBox) findContentView(R.id.metroMediumSizeCheckbox);
        metroSmallCheck = (CheckBox) findContentView(R.id.metroSmallSizeCheckbox);
        // The size checkboxes carry their metro size value as view tag
        String metroSize = mSchoolScreenApp.getMetroSize();
        // The stored size selects the checkbox whose tag matches it inside the metro size group. A
        // blank or unmatched value leaves every box unchecked.
        if (StringUtils.isNotBlank(metroSize)) {
            View itemMetroSize = view.findViewById(R.id.item_metro_size);
            View findViewWithTag = itemMetroSize.findViewWithTag(metroSize);
            if (findViewWithTag != null) {
                ((Checkable) findViewWithTag).setChecked(true);
            }
        }

        // Attached after the initial check, for the same reason as the work-on switch.
        metroBigCheck.setOnCheckedChangeListener(this);
        metroMediumCheck.setOnCheckedChangeListener(this);
        metroSmallCheck.setOnCheckedChangeListener(this);
    }
}
