/*
 * Reuses the education-background form of TeacherEducationBgFragment for a work-experience entry
 * and shares that parent's input fields and date state. initViews hides the degree row and
 * relabels the school and major fields as work unit and job title. fillRecordItem copies those
 * inputs into a CurriculumVitae. loadEditData pre-fills the same fields from a serialized record.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName(value = "AddWorkExperienceFragment")
public class AddWorkExperienceFragment extends TeacherEducationBgFragment {

    @Override
    protected void initViews() {
        // The parent setup runs first, and the lines below then override its degree row, labels
        // and hint.
        super.initViews();
        degreeItem.setVisibility(View.GONE);
        schoolKey.setText(R.string.teacher_development_archive_resume_work_unit);
        majorKey.setText(R.string.teacher_development_archive_resume_work_job_title);
        majorInput.setHint(R.string.hint_should);
    }

    @Override
    protected int getPageTitleRes() {
        return R.string.teacher_development_archive_resume_add_work;
    }

    @Override
    protected boolean fillRecordItem(String record, StaffProfile.CurriculumVitae cv) {
        // The first form input arrives as record and is set before the job check, so a failed
        // check leaves cv holding the work unit. An empty or blank job shows a toast and returns
        // false.
        cv.setWorkUnit(record);
        String job = majorInput.getText().toString().trim();
        if (StringUtils.isEmpty(job)) {
            showLongToastRes(R.string.teacher_development_duty_toast);
            return false;
        }
        cv.setJob(job);
        cv.setType("2");
        return true;
    }

    @Override
    protected void loadEditData() {
        // Mode 8 edits an existing record passed in as serialized data
        if (selectType == 8 && !StringUtils.isEmpty(recordJson)) {
            StaffProfile.CurriculumVitae vitae = StaffProfile.CurriculumVitae.parse(recordJson);
            if (vitae != null) {
                footerButton2.setVisibility(View.VISIBLE);
                schoolInput.setText(StringUtils.nullToEmpty(vitae.getWorkUnit()));
                majorInput.setText(StringUtils.nullToEmpty(vitae.getJob()));
                // The start field shows only the first ten characters of the stored start time,
                // while startDate below is parsed from the full string.
                startValue.setText(StringUtils.nullToEmpty(vitae.getStartTime().substring(0, 10)));
                // An empty end time leaves the end field blank and leaves endDate as it was.
                endValue.setText(StringUtils.isEmpty(vitae.getEndTime()) ? "" : StringUtils.nullToEmpty(vitae.getEndTime().substring(0, 10)));
                remarkInput.setText(StringUtils.nullToEmpty(vitae.getRemark()));
                // The record's id goes into the inherited recordId field, and the footer button
                // made visible above appears only in this edit path.
                recordId = vitae.getId();
                startDate = DateTimeUtil.parseGmtTime(getActivity(), vitae.getStartTime());
                String endTime = vitae.getEndTime();
                if (!StringUtils.isEmpty(endTime)) {
                    endDate = DateTimeUtil.parseGmtTime(getActivity(), endTime);
                }
            }
        }
    }
}
