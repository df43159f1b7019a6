/*
 * Lists teachers who can take over a lesson and returns the one the user picks. The start helper
 * opens it for a result with the timetable id, date range and optional subject id.
 * onActivityCreated sends those values to getSubstitutionTeachers, and handleResponse fills the
 * list or shows an empty message. A tap on a row puts that user into the result intent and
 * finishes.
 */
package cn.soldalix.architecture.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableManager;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 描述: 选择代课老师
 */
@FragmentName("SelectSubstituteTeacherFragment")
public class SelectSubstituteTeacherFragment extends BaseListFragment<SubstitutionCourseUserResp.User> {

    /**
     * These four fields are filled from the extras written in start, under the same keys.
     */
    @SimpleAutowire("startDate")
    private String mStartDate;
    @SimpleAutowire("endDate")
    private String mEndDate;
    @SimpleAutowire("id")
    private String mId;
    @SimpleAutowire("subject_id")
    private String mSubjectId;

    /**
     * subjectId may be null and is passed through as is; the result comes back to the calling
     * fragment under requestCode.
     */
    public static void start(@NonNull Fragment fragment, int requestCode,
                             String timeTableId, String startDate, String endDate, @Nullable String subjectId) {
        Intent intent = createActivityIntent(fragment.getContext(), SelectSubstituteTeacherFragment.class);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        intent.putExtra("id", timeTableId);
        intent.putExtra("subject_id", subjectId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case R.id.time_table_get_substitution_user: {
                dismissProgress();
                SubstitutionCourseUserResp resp = (SubstitutionCourseUserResp) response.getData();
                ArrayList<SubstitutionCourseUserResp.User> datas = resp.datas;
                // A null or empty list shows the adapter's empty view with the substitute-teacher
                // empty text instead of an empty list.
                if (Utility.isEmpty(datas)) {
                    showEmptyView();
                    View emptyView = adapter.getEmptyView();
                    ViewUtil.show(emptyView.findViewById(R.id.empty_view));
                    TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
                    emptyTextView.setText(R.string.substitute_teacher_empty_toast);
                } else {
                    adapter.setNewData(datas);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void convert(BaseRVHolderWrapper wrapper, SubstitutionCourseUserResp.User data) {
        super.convert(wrapper, data);
        // A null name is shown as empty text.
        wrapper.setText(R.id.key, StringUtils.nullToEmpty(data.name));
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.title_select_substitute_teacher);

        // The progress dialog opened here is dismissed when the substitution user response
        // arrives.
        showProgressCancelable(R.string.loading_data);
        initHandler();
        CourseTableManager manager = new CourseTableManager(getAppContext());
        manager.getSubstitutionTeachers(getUserId2(), mId, mStartDate,
                mEndDate, mSubjectId, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The item is read from this.adapter, the list adapter field, rather than from the
        // parameter, and the user is returned under the key select_course_substitution_user.
        SubstitutionCourseUserResp.User data = this.adapter.getData().get(position);
        Intent intent = new Intent();
        intent.putExtra("select_course_substitution_user", data);
        setResultAndFinish(intent);
    }
}
