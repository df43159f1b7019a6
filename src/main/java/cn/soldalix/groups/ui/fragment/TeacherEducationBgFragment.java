/*
 * Edits one education-background entry of a staff résumé: school, major, degree, start and end
 * dates and a remark. It reuses the title bar, date picker and lifecycle of TeacherInfoFragment,
 * whose onViewCreated calls initViews and whose onActivityCreated then calls loadEditData, so
 * every view is found before select type 7 JSON fills it. Start and end dates share one picker,
 * and the endTimePending flag tells onConfirm which of the two to store: the end row sets it and
 * any other click clears it. Save and the footer delete each wrap a single CurriculumVitae in a
 * StaffProfile and send it with updateResume. A code 1 reply to request 11017 finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.data.StaffProfile.CurriculumVitae;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

/**
 * 教师教育背景。
 * <p>继承自{@link TeacherInfoFragment}</p>
 */
@FragmentName("AddTeacherEductionBgFragment")
public class TeacherEducationBgFragment extends TeacherInfoFragment {

    protected EditText schoolInput;

    protected EditText majorInput;

    protected EditText remarkInput;

    protected Button footerButton2;

    protected TextView schoolKey;

    protected TextView majorKey;

    protected View degreeItem;

    private TextView degreeValue;

    /**
     * Chosen end date, null until picked or loaded; the end is optional, so save checks its order
     * against startDate only when it is set.
     */
    protected Date endDate;
    // 日期选择器当前用于选择结束时间
    private boolean endTimePending;

    /**
     * Id of the chosen degree category, taken from edit data or from the category screen's result;
     * it is sent only together with a non-empty degree name.
     */
    private Long degreeId;
    /**
     * Id of the entry being edited, null when adding; it is copied into both saved and deleted
     * records.
     */
    protected Long recordId;
    /**
     * Created on the first submit and reused for later ones.
     */
    private TeacherRequests recordService2;

    @Override
    protected int getLayoutId() {
        return R.layout.add_teacher_education_info;
    }

    @Override
    protected int getPageTitleRes() {
        return R.string.teacher_development_archive_resume_add_bg;
    }

    /**
     * Replaces the base initViews without calling it, so the text wrapper stays visible and the
     * start and end rows keep the labels set in onViewCreated; only their hints change here.
     */
    @Override
    protected void initViews() {
        View v = getView();
        if (v == null) {
            return;
        }

        // 学校，专业，学位，时间，备注

        View schoolView = v.findViewById(R.id.item_school);
        UIAction.setKeyTextRes(schoolView, R.string.teacher_development_archive_resume_school);
        schoolKey = (TextView) schoolView.findViewById(R.id.key);
        schoolInput = (EditText) schoolView.findViewById(R.id.value);
        UIAction.setValueHintRes(schoolView, R.string.hint_should);
        // School and major are typed in place, so their row arrows are hidden.
        View arrow = schoolView.findViewById(R.id.arrow);
        arrow.setVisibility(View.GONE);

        // 专业

        View majotView = v.findViewById(R.id.item_major);
        majorKey = (TextView) majotView.findViewById(R.id.key);
        UIAction.setKeyTextRes(majotView, R.string.teacher_development_archive_resume_major);
        majorInput = (EditText) majotView.findViewById(R.id.value);
        UIAction.setValueHintRes(majotView, R.string.hint_optional);
        View arrow1 = majotView.findViewById(R.id.arrow);
        arrow1.setVisibility(View.GONE);

        // 学位
        degreeItem = v.findViewById(R.id.item_degree);
        // Clicks on the degree row reach onClick, which opens the category screen.
        degreeItem.setOnClickListener(this);
        UIAction.setKeyTextRes(degreeItem, R.string.teacher_development_archive_resume_degree);
        degreeValue = (TextView) degreeItem.findViewById(R.id.value);
        UIAction.setValueHintRes(degreeItem, R.string.hint_should);

        // Start date is required and end date optional, matching the checks in save.
        startValue.setHint(R.string.hint_should);
        endValue.setHint(R.string.hint_optional);

        // 备注
        remarkInput = (EditText) v.findViewById(R.id.text);
        remarkInput.setHint(R.string.teacher_development_archive_resume_remark_hint);
        // Caps the remark at 100 characters as the user types.
        InputFilter[] filters={new InputFilter.LengthFilter(100)};
        remarkInput.setFilters(filters);
        footerButton2 = (Button) v.findViewById(R.id.footer);
        // The footer acts as the delete button and is made visible only for an existing entry in
        // loadEditData.
        footerButton2.setOnClickListener(this);
    }

    @Override
    protected void loadEditData() {
        // Only select type 7 with record JSON is an edit; any other case leaves the form empty.
        if (selectType == 7 && !StringUtils.isEmpty(recordJson)) {
            CurriculumVitae record = CurriculumVitae.parse(recordJson);
            if (record != null) {
                footerButton2.setVisibility(View.VISIBLE);
                degreeId = record.getDegreeCategoryId();
                schoolInput.setText(StringUtils.nullToEmpty(record.getSchoolName()));
                majorInput.setText(StringUtils.nullToEmpty(record.getMajor()));
                degreeValue.setText(StringUtils.nullToEmpty(record.getDegreeCategoryName()));
                // Only the first ten characters of each time are shown; the start time must be
                // non-null and at least that long, while an empty end time shows as blank.
                startValue.setText(StringUtils.nullToEmpty(record.getStartTime().substring(0,10)));
                endValue.setText(StringUtils.isEmpty(record.getEndTime()) ? "" : record.getEndTime().substring(0,10));
                remarkInput.setText(StringUtils.nullToEmpty(record.getRemark()));
                recordId = record.getId();

                // The parsed dates are kept as well, so save works without the user reopening the
                // picker.
                startDate = DateTimeUtil.parseDateTime(getActivity(), record.getStartTime());
                final String endDateText = record.getEndTime();
                if (!StringUtils.isEmpty(endDateText)) {
                    endDate = DateTimeUtil.parseDateTime(getActivity(), endDateText);
                }
            }
        }
    }

    @Override
    protected void save() {
        // Checks run in order (start date, date order, then school), and the first failure shows a
        // toast and sends nothing.
        if (startDate == null) {
            showLongToastRes(R.string.publish_vr_class_err_empty_start_time);
            return;
        }

        // An end equal to the start passes, since only an end before the start is rejected.
        if (endDate != null) {
            if (endDate.before(startDate)) {
                showLongToastRes(R.string.meeting_end_before_start_toast);
                return;
            }
        }

        String school = schoolInput.getText().toString().trim();
        if (StringUtils.isEmpty(school)) {
            showLongToastRes(R.string.teacher_development_archive_resume_school_hint);
            return;
        }

        CurriculumVitae record = new CurriculumVitae();
        if (recordId != null) {
            record.setId(recordId);
        }
        // getUserId2 must return a decimal number string or parseLong throws.
        record.setUserId(Long.valueOf(Long.parseLong(getUserId2())));
        record.setStartTime(DateTimeUtil.formatDateTime(getActivity(), startDate));
        if (endDate != null) {
            record.setEndTime(DateTimeUtil.formatDateTime(getActivity(), endDate));
        }
        // fillRecordItem returns true here; an override returning false stops the submit.
        boolean ok = fillRecordItem(school, record);
        if (ok) {
            String remark = remarkInput.getText().toString().trim();
            if (!StringUtils.isEmpty(remark)) {
                record.setRemark(remark);
            }

            StaffProfile profile = new StaffProfile();
            // The profile carries a one-item list, the same shape the delete in onClick sends.
            ArrayList<CurriculumVitae> list = new ArrayList<CurriculumVitae>(1);
            list.add(record);
            profile.setCurriculumVitaes(list);

            submitStaffProfile(profile);
        }
    }

    /**
     * 填满条目。
     *
     */
    protected boolean fillRecordItem(String school, CurriculumVitae record) {
        // Major and degree are optional: each is set only when its text is non-empty, and the
        // degree id goes only with a degree name.
        record.setSchoolName(school);

        String major = majorInput.getText().toString().trim();
        if (!StringUtils.isEmpty(major)) {
            record.setMajor(major);
        }

        String degree = degreeValue.getText().toString().trim();
        if (!StringUtils.isEmpty(degree)) {
            record.setDegreeCategoryName(degree);
            record.setDegreeCategoryId(degreeId);
        }
        record.setType("1");
        return true;
    }

    /**
     * Shared by save and delete; initHandler runs before every request, as in the base class's
     * submits.
     */
    private void submitStaffProfile(StaffProfile profile) {
        if (recordService2 == null) {
            recordService2 = new TeacherRequests(getActivity().getApplicationContext());
        }
        initHandler();
        showProgress(R.string.submitting_data, false);
        recordService2.updateResume(profile, new WeakRefResponseListener(this));
    }

    @Override
    public void onConfirm() {
        // One picker serves both rows; a null date does nothing and leaves the picker open.
        final Date date = datePicker.getDate();
        if (date != null) {
            if (endTimePending) {
                // A future end date is refused and the picker stays open; the end date is not
                // compared with the start date until save.
                if (date.after(new Date())) {
                    showShortToast(getFormattedString(R.string.time_fmt_toast, R.string.publish_site_end_date));
                } else {
                    datePicker.hide();
                    endDate = date;
                    endValue.setText(DateTimeUtil.formatDate(getActivity(), endDate));
                    endTimePending = false;
                }
            } else {
                // Without the pending flag the date goes to the base handler, which stores it as
                // startDate.
                super.onConfirm();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) return;
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Success returns an empty result Intent to the caller; any other code shows the
            // server error and keeps the form open.
            case 11017:{
                dismissProgress();
                StaffProfile data = (StaffProfile) response.getData();
                if (data != null && data.getCode() == 1) {
                    final Intent result = new Intent();
                    setResultAndFinish(result);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Other ids, such as the category list reply, fall through to the base class.
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) return;

        // Only the degree screen's result, request 9, is read; other OK results that carry data
        // are dropped, and canceled or empty results go to the base class.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 9:
                    final String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // The extra holds the chosen category as JSON; name and id both come from
                        // it, so the shown text and degreeId stay paired.
                        CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                        if (category != null) {
                            degreeValue.setText(StringUtils.nullToEmpty(category.getName()));
                            degreeId = category.getId();
                        }
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The end row opens the date picker instead of the base class's job picker and marks the
        // next confirm as the end date.
        if (id == R.id.item_end_time) {
            if (datePicker != null) {
                datePicker.showPicker();
            }
            endTimePending = true;
        } else if (id == R.id.item_degree) {
            // Request code 9 must match the case in onActivityResult.
            Intent intent = NormalActivity.buildCategoryEditIntent(getActivity(), null, null, null, false, R.string.teacher_development_archive_resume_degree, "136");
            startActivityForResult(intent, 9);
        } else if (id == R.id.footer) {
            // A delete sends only the id and the action, with no field checks; when recordId is
            // null the record has no id.
            CurriculumVitae record = new CurriculumVitae();
            if (recordId != null) {
                record.setId(recordId);
            }
            // "d" 表示删除
            record.setAction("d");
            StaffProfile profile = new StaffProfile();
            ArrayList<CurriculumVitae> list = new ArrayList<CurriculumVitae>(1);
            list.add(record);
            profile.setCurriculumVitaes(list);
            submitStaffProfile(profile);
        } else {
            // Any other click, including the start row, clears the flag so the next confirm sets
            // the start date; the base class then handles the back, OK and start-row clicks.
            endTimePending = false;
            super.onClick(v);
        }
    }
}
