/*
 * Form for publishing a VR class message. The user enters a name, picks a course through a
 * separate selection screen (request 4101), and picks a form: recorded ("1") or live ("2"). For a
 * live class the user also picks a start time in a date-hour picker. onViewCreated wires the rows
 * and onActivityCreated sets the default form. buildMessage checks the fields, then adds title,
 * category, start time and a DataRecord JSON holding formType to the parent's message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

/**
 * VR授课
 */

@FragmentName("PublishVRClassFragment")
public class PublishVrClassFragment extends BasePublishFragment implements PickerBase.PickerEventListener,
        OptionsDialog.OnItemSelectListener {

    private EditText nameEdit;

    private DateHourPicker datePicker;

    /**
     * Read from the fragment arguments in onCreate and passed to the course-selection screen.
     */
    private String groupNumber;
    private String groupName;

    /**
     * Set only by a successful 4101 result; buildMessage refuses to publish while it or its id is
     * null.
     */
    private CategoryResp.Category selectedCourse;
    private TextView courseValue;

    /**
     * Start-time row, shown only while the live form ("2") is selected.
     */
    private View startTimeView;
    /**
     * Created on the first picker opening when no start time is chosen yet, so the picker opens at
     * the time of that first tap.
     */
    private Date defaultStartTime;
    private TextView startTimeValue;
    /**
     * Null until onConfirm accepts a picked date that is not before the current time.
     */
    private Date startTime;

    private TextView formValue;
    private OptionsDialog formMenu;
    /**
     * Starts as "1" in onActivityCreated and changes only in onItemSelected; buildMessage writes
     * it into the DataRecord type.
     */
    private String formType; //1-点播  2-直播

    private void hideDatePicker() {
        datePicker.hide();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onConfirm() {
        Date d = datePicker.getDate();
        // A past time shows a toast and keeps the picker open so the user can pick again.
        if (d.before(new Date())) {
            showLongToastRes(R.string.meeting_start_before_now_toast);
        } else {
            startTime = d;
            startTimeValue.setText(DateTimeUtil.formatDisplayTime(getActivity(), d.getTime()));
            hideDatePicker();
        }
    }

    @Override
    public void onCancel2() {
        hideDatePicker();
    }

    @Override
    public void onPageChanged(int curHiddenID) {
        super.onPageChanged(curHiddenID);
        // Hides the picker when the page changes, so it does not stay open over another page.
        datePicker.hideDeferred();
    }

    @Override
    public boolean isSelectable(int id) {
        return false;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem which) {
        if (formMenu == dialog) {
            formValue.setText(which.getText());
            // Ids 0 and 1 match the items added in onClick; any other id updates only the label.
            switch (which.getId()) {
                case 0:
                    formType = "1";
                    // Hiding the row keeps any chosen startTime, but buildMessage ignores it while
                    // formType is "1".
                    startTimeView.setVisibility(View.GONE);
                    break;
                case 1:
                    formType = "2";
                    startTimeView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected Message buildMessage(boolean saveToDB) {
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showShortToastRes(R.string.publish_vr_class_err_empty_name);
            return null;
        }

        if (selectedCourse == null || selectedCourse.getId() == null) {
            showShortToastRes(R.string.publish_vr_class_err_empty_course);
            return null;
        }

        // The time is checked again because time passes after confirming: a start of 10:00
        // confirmed at 09:58 but published at 10:01 is rejected here.
        if ("2".equals(formType)) {
            if (startTime == null) {
                showShortToastRes(R.string.publish_vr_class_err_empty_start_time);
                return null;
            }

            if (startTime.before(new Date())) {
                showShortToastRes(R.string.meeting_start_before_now_toast);
                return null;
            }
        }

        // The parent builds the base message; a null result means its own checks failed and is
        // returned as is.
        Message t = super.buildMessage(saveToDB);
        if (t != null) {
            t.setTitle(name);

            if (selectedCourse != null && selectedCourse.getId() != null) {
                t.setCategoryId(selectedCourse.getId());
                t.setCategoryName(selectedCourse.getName());
            }

            if ("2".equals(formType)) {
                // A live class gets a single time entry of type "start" holding the formatted
                // start time.
                MsgTime mt = new MsgTime();
                mt.setSetTime(DateTimeUtil.formatDateString(getActivity(), startTime));
                mt.setType("start");
                ArrayList<MsgTime> t2 = new ArrayList<MsgTime>(1);
                t2.add(mt);
                t.setTimes(t2);
            }

            // The record type is set for both forms, so the JSON shows whether the class is
            // recorded or live.
            DataRecord dr = new DataRecord();
            dr.setType(formType);
            t.setMsgJson(dr.toJson32());
        }
        return t;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_vr_class_hint_desc;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_vr_class;
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the label of option 0 to match the default formType; runs after onViewCreated, so
        // formValue is already set.
        formValue.setText(R.string.publish_vr_class_form_record);
        formType = "1";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, because its views may be
        // gone.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4101: {
                // The chosen category comes back as JSON in the "text" extra. A missing, empty or
                // unparsable value keeps the previous selection.
                String json = data == null || !data.hasExtra("text") ? null : data.getStringExtra("text");
                if (json == null || StringUtils.isEmpty(json)) {
                    return;
                }
                CategoryResp.Category c = CategoryResp.Category.fromJson(json);
                if (c == null) {
                    return;
                }
                selectedCourse = c;
                courseValue.setText(StringUtils.nullToEmpty(c.getName()));
                return;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.course) {
            // Closes the picker before leaving for the selection screen.
            hideDatePicker();
            startActivityForResult(NormalActivity.buildSelectHomeworkCategoryIntent(getActivity(), null, groupNumber, ""
                    , "1077", groupName), 4101);
            return;
        } else if (id == R.id.start_time) {
            // Taps while the picker is already showing do nothing.
            if (!datePicker.isShown()) {
                // Reopens at the confirmed time. If none is confirmed, only the first opening sets
                // a default date; later openings keep whatever the picker last held.
                if (startTime != null) {
                    datePicker.setDate(startTime);
                } else if (defaultStartTime == null) {
                    defaultStartTime = new Date();
                    datePicker.setDate(defaultStartTime);
                }
                datePicker.setTitleText(getString(R.string.publish_vr_class_start_time));
                datePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.form) {
            hideKeyboard();
            hideDatePicker();
            // The dialog is built once and reused until onDestroyView clears it.
            if (formMenu == null) {
                formMenu = new OptionsDialog(getActivity());
                formMenu.setItemListener(this);
                formMenu.addResItem(0, R.string.publish_vr_class_form_record);
                formMenu.addResItem(1, R.string.publish_vr_class_form_live_and_record);
            }
            formMenu.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            groupNumber = arg.getString("group_number");
            groupName = arg.getString("group_name");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the dialog with the view, so the next view builds a fresh one bound to the new
        // views.
        if (formMenu != null) {
            formMenu.clear();
            formMenu = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.publish_vr_class_title);

        nameEdit = (EditText) view.findViewById(R.id.name);
        nameEdit.setHint(R.string.publish_vr_class_hint_name);

        View item = view.findViewById(R.id.course);
        item.setOnClickListener(this);
        ((TextView) item.findViewById(R.id.key)).setText(R.string.publish_vr_class_course);
        courseValue = (TextView) item.findViewById(R.id.value);

        startTimeView = view.findViewById(R.id.start_time);
        startTimeView.setOnClickListener(this);
        ((TextView) startTimeView.findViewById(R.id.key)).setText(R.string.publish_vr_class_start_time);
        startTimeValue = (TextView) startTimeView.findViewById(R.id.value);

        View formItem = view.findViewById(R.id.form);
        formItem.setOnClickListener(this);
        ((TextView) formItem.findViewById(R.id.key)).setText(R.string.publish_vr_class_form);
        formValue = (TextView) formItem.findViewById(R.id.value);

        // Hidden at first to match the default recorded form.
        startTimeView.setVisibility(View.GONE);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Enables hour selection so the start time includes the hour.
        datePicker.setHourEnabled(true);
    }
}
