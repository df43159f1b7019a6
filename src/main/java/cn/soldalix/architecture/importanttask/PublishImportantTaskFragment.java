/*
 * Extends the base publish form with a month row and a job row for important tasks. The month
 * comes from an in-layout DatePicker: onConfirm stores and shows the date, and onCancel2 only
 * hides the picker. The job row opens SelectJobFragment with the current selection, and the result
 * under jobRequestCode replaces selectedJobs. buildMessage adds the month and jobs to the base
 * message as a DataRecord stored in msgJson.
 */
package cn.soldalix.architecture.importanttask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.CriticalMissionList;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishImportantTaskFragment")
public class PublishImportantTaskFragment extends BasePublishFragment implements PickerBase.PickerEventListener{

    /**
     * All three views are bound in onViewCreated and used without null checks by the picker
     * callbacks and onClick.
     */
    private TextView monthView;
    private TextView jobView;
    private DatePicker datePicker;

    /**
     * A final field with a constant initializer is a compile-time constant, which is why it can
     * label a case in onActivityResult.
     */
    private final int jobRequestCode = 1000;
    /**
     * Stays null until the user confirms the picker, even though the picker starts at today's
     * date, so buildMessage rejects a form whose month was never confirmed.
     */
    private Date selectedMonth;
    private List<Category> selectedJobs;

    public static final Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType,String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishImportantTaskFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    public void onConfirm() {
        // The picker's date is copied only on confirm; cancelling keeps the previous choice.
        selectedMonth = datePicker.getDate();
        monthView.setText(DateTimeUtil.formatYearMonthChinese(getActivity(), selectedMonth));
        datePicker.hide();
    }

    @Override
    protected Message buildMessage(boolean isDraft) {
        Message message = super.buildMessage(isDraft);
        // A null from the base class means its own checks failed, so it is passed on unchanged.
        if(message==null){
            return null;
        }
        // A true result from validateInput discards the message. Jobs are checked before month.
        if(validateInput(selectedJobs, 1, R.string.crm_contact_info_job)){
            message = null;
        }else if(validateInput(selectedMonth, 1, R.string.crm_plan_month)){
            message = null;
        }else {
            DataRecord dataRecord = new DataRecord();
            // The month is stored in compact year-month form, not the display text shown in
            // monthView.
            dataRecord.month = DateTimeUtil.formatCompactYearMonth(selectedMonth);
            dataRecord.criticalMissionPersons = new ArrayList<CriticalMissionList.CriticalMissionPerson>();
            // Each job becomes one person carrying only its category id; for example, three jobs
            // give three persons.
            for(Category category : selectedJobs){
                CriticalMissionList.CriticalMissionPerson person = new CriticalMissionList.CriticalMissionPerson();
                person.categoryId = category.getId();
                dataRecord.criticalMissionPersons.add(person);
            }
            message.setMsgJson(dataRecord.toJson32());
        }
        return message;

    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_important_task_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_important_task_fragment;
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case jobRequestCode:
                // An OK result with no intent or blank JSON leaves the earlier selection in place.
                if (data != null) {
                    String jsonString = data.getStringExtra("json_string");
                    if (StringUtils.isNotBlank(jsonString)) {
                        selectedJobs = Utility.parseJsonList(jsonString, Category.class);
                        if (Utility.isNotEmpty(selectedJobs)) {
                            // One job shows its name; for example, three jobs show job_fmt
                            // formatted with 3.
                            String name = selectedJobs.size() == 1 ? StringUtils.nullToEmpty(selectedJobs.get(0).getName()) :
                                    getString(R.string.job_fmt, selectedJobs.size());
                            jobView.setText(name);
                        }
                    }
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.month_item) {
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.job_item) {
            // The current selection is passed along so the picker can start from it; the reply
            // returns to onActivityResult under jobRequestCode.
            Intent intent = SelectJobFragment.newIntent(getActivity(), "106", groupNumber, 1,
                    AppResources.getString(R.string.crm_contact_info_job),
                    selectedJobs);
            startActivityForResult(intent, jobRequestCode);
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        monthView = UIAction.initOptionalItem(view, R.id.month_item, R.string.crm_plan_month, this, Boolean.valueOf(false));
        jobView = UIAction.initOptionalItem(view, R.id.job_item, R.string.crm_contact_info_job,this, Boolean.valueOf(false));
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // The picker starts at today, but nothing is selected until onConfirm runs.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
    }
}
