/*
 * Reuses the PublishMediationCourseMessageFragment course-table screen to pick a course in another
 * week. onCreate reads the chosen period, the member cell parsed from JSON, and a title. When a
 * period is present, onActivityCreated shows its name, copies its start and end times into
 * inherited fields, and requests that member's exchange course table for the range. onViewCreated
 * hides the title date and right button and sets a hint. Tapping a cell returns it as JSON under
 * "json_string" and finishes.
 */
package cn.soldalix.architecture.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.TableResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 选择跨周转课的课程
 */
@FragmentName("SelectStrideWeekCourseFragment")
public class SelectStrideWeekCourseFragment extends PublishMediationCourseMessageFragment {

    /**
     * Read from the "title" argument and shown through setTitle2, with null displayed as empty.
     */
    private String title;

    /**
     * Does not add "select_course_period" or "json_string"; the caller must put both, as
     * SelectStrideWeekCoursePeriodsDateFragment does, or onActivityCreated does nothing. The
     * period argument travels as the "type" extra.
     */
    public static Intent createIntent(Context context, String id, String number,String name,String period,String title) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectStrideWeekCourseFragment.class);
        NormalActivity.configureIntent(intent);
        intent.putExtra("group_number", number);
        intent.putExtra("group_id", id);
        intent.putExtra("group_name", name);
        intent.putExtra("type", period);
        intent.putExtra("title",title);
        return intent;
    }

    /**
     * An empty body, so any call to loadSettings does nothing on this screen.
     */
    @Override
    protected void loadSettings() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below, including the network request, happens only when a period was passed
        // in.
        if (selectedPeriod != null){
            String periodName = selectedPeriod.name;
            if (StringUtils.isNotBlank(periodName)){
                titleDateView.setText(periodName);
            }
            startTime = selectedPeriod.startTime;
            endTime = selectedPeriod.endTime;
            // The progress indicator appears only when both bounds are non-blank, but the request
            // below is sent either way.
            if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)){
                showProgress(R.string.loading_data, true);
            }
            // selectedMember must be non-null here; its id is converted to a string, and the
            // listener wraps this fragment.
            courseService.getTeacherExchangeCourseTable(String.valueOf(selectedMember.getId()),startTime,endTime,new WeakRefResponseListener(this));
            approvalPersonView.setVisibility(View.GONE);
            setTitle2(StringUtils.nullToEmpty(title));
            setSubTitleText(getString(R.string.stride_week_change_course));
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing extra gives null, which skips the whole body of onActivityCreated.
        selectedPeriod = (CourseTablePeriodResp.Data) bundle.getSerializable("select_course_period");
        // The member is rebuilt from the JSON string put under "json_string" by the caller.
        selectedMember = TableResp.TableData.TableCell.fromJson(bundle.getString("json_string"));
        title = bundle.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the period name set there goes into this
        // already hidden view.
        titleDateView.setVisibility(View.GONE);
        TextView des = view.findViewById(R.id.des);
        des.setText(R.string.stride_week_course_hint);
        ImageButton imageButton = view.findViewById(R.id.title_right_img_btn);
        // The null check covers layouts that have no right image button.
        if (imageButton != null){
            imageButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCellClick(TableResp.TableData.TableCell cell) {
        Intent intent = new Intent();
        // The cell is serialized back to JSON so the caller can rebuild it with fromJson.
        intent.putExtra("json_string",cell.toJson());
        setResultAndFinish(intent);
    }
}
