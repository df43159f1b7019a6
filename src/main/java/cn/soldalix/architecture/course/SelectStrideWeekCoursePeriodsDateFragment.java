/*
 * Extends the period picker so that periods come from the server, for a start date and a group
 * value, instead of only from the passed list. Each row shows a name and a count. A tap opens
 * SelectStrideWeekCourseFragment for that period with request code 100, and that screen's OK
 * result is forwarded as this one's. Flow: onCreate reads the extras, the superclass shows
 * "period_list", then the request's response with id 15875 replaces the list when non-empty.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableManager;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.TableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 跨周时间选择
 */
@FragmentName("SelectStrideWeekCoursePeriodsDateFragment")
public class SelectStrideWeekCoursePeriodsDateFragment extends SelectCoursePeriodsFragment {

    /**
     * Parsed from "json_string" in onCreate and re-serialized into each child intent.
     */
    protected TableResp.TableData.TableCell courseData;

    /**
     * Periods from the latest response; they replace the adapter data only when non-empty.
     */
    private ArrayList<CourseTablePeriodResp.Data> periodList;

    public String groupId;

    public String groupNumber;

    public String groupName;

    //起始时间
    public String startDate;

    /**
     * Read from the "data" extra; it, not groupId, is sent to the server under the "groupId" key.
     */
    private String extraData;

    /**
     * courseData must be non-null because toJson is called on it. Note the order: groupNumber
     * comes before groupId here.
     */
    public static void start(@NonNull Fragment fragment, int requestCode, ArrayList<CourseTablePeriodResp.Data> periods,String groupNumber,String groupId,String groupName,TableResp.TableData.TableCell courseData,String startDate,String extraData) {
        Intent intent = createActivityIntent(fragment.getContext(), SelectStrideWeekCoursePeriodsDateFragment.class);
        intent.putExtra("period_list", periods);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_id",groupId);
        intent.putExtra("group_name",groupName);
        intent.putExtra("json_string",courseData.toJson());
        intent.putExtra("startDate",startDate);
        intent.putExtra("data",extraData);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * A null or empty response list leaves the adapter showing the list loaded from "period_list".
     */
    private void loadPeriods(CourseTablePeriodResp response){
        periodList = response.datas;
        if (Utility.isNotEmpty(periodList)){
            listAdapter.setNewData(periodList);
        }
    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Only responses with this request id are handled here: progress is dismissed first,
            // then the periods are loaded. Other ids go to the superclass.
            case 15875: {
                dismissProgress();
                loadPeriods((CourseTablePeriodResp) response.getData());
                break;
            }
            default:
                super.onResponse(response);
                break;

        }
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, CourseTablePeriodResp.Data item) {
        super.convert(helper, item);
        // The count goes in the value view, next to the name the superclass writes into the key
        // view.
        helper.setText(R.id.value, StringUtils.nullToEmpty(item.count));
    }

    protected boolean isDateRequired() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        CourseTableManager courseTableManager = new CourseTableManager(getAppContext());
        // The loading indicator is dismissed in onResponse when the period response arrives.
        showLoading(R.string.loading_data);
        // Sized for the two keys; "sdate" carries startDate and "groupId" carries extraData.
        HashMap<String,String> map = new HashMap<>(2);
        map.put("sdate",startDate);
        map.put("groupId",extraData);
        courseTableManager.getTeacherMediationCoursePeriods(map,new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is not added are ignored entirely.
        if (isAdded()){
            switch (requestCode){
                case 100:{
                    // The child's data is forwarded only when a course was chosen; a cancel
                    // leaves this screen open.
                    if (resultCode == Activity.RESULT_OK) {
                        setResultAndFinish(data);
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        courseData = TableResp.TableData.TableCell.fromJson(bundle.getString("json_string"));
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        startDate = bundle.getString("startDate");
        extraData = bundle.getString("data");
    }

    /**
     * super is not called, so the superclass's return-and-finish is replaced by opening the course
     * picker.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CourseTablePeriodResp.Data item = listAdapter.getData().get(position);
        // The arguments match createIntent(context, id, number, name, period, title): "1" is the
        // period type and the period's name is the title. The two extras added below are the ones
        // SelectStrideWeekCourseFragment reads in onCreate.
        Intent intent = SelectStrideWeekCourseFragment.createIntent(getContext(),groupId,groupNumber,groupName,"1",item.name);
        intent.putExtra("select_course_period",item);
        intent.putExtra("json_string",courseData.toJson());
        startActivityForResult(intent,100);
    }
}
