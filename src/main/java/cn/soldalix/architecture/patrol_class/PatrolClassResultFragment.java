/*
 * Shows the result of one patrol-class visit: a header with a video card, time range, teacher,
 * course and place, above a list of records. The message id arrives as an intent extra and is read
 * from the fragment arguments in onCreate. onViewCreated inflates the header and keeps its views,
 * and onActivityCreated then shows a progress dialog and requests the classroom detail for that
 * id. The reply reaches handleResponse, which fills the list from the response's datas and binds
 * the header from its tc record, so the header views must already exist when it arrives.
 */
package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.transport.data.CourseListResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.PreferenceListFragment;
import cn.soldalix.groups.ui.view.VVisionCardVideoView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;
import java.util.List;

@FragmentName("PatorlClassResultFragment")
public class PatrolClassResultFragment extends PreferenceListFragment {

    private VVisionCardVideoView videoView;
    private TextView dateView;
    private TextView teacherView;
    private TextView placeView;
    private TextView courseView;
    private String msgId;

    /**
     * The extra is stored under "msg_id", the same key onCreate reads back from the arguments.
     */
    public static final Intent createIntent(Context context, String  msgId) {

        Intent intent = createActivityIntent(context, PatrolClassResultFragment.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /**
     * A null record leaves the header untouched, showing whatever it held before.
     */
    private void bindHeader(CourseListResponse.CourseRecord data) {
        if (data != null) {
            videoView.setData(data);
            // The time text is built in two steps: the start time alone when only it is present,
            // or start, a tilde and end when both are present, such as "08:00~08:45" if the
            // formatter gives hours and minutes that way.
            String timeStr = null;
            if (StringUtils.isNotBlank(data.startTime)) {
                Date startTime = DateTimeUtil.parseGmtTime(getActivity(), data.startTime);
                timeStr = DateTimeUtil.formatHourMinute(getActivity(), startTime);
            }
            if (StringUtils.isNotBlank(data.endTime)) {
                Date endTime = DateTimeUtil.parseGmtTime(getActivity(), data.endTime);
                timeStr = timeStr + "~" + DateTimeUtil.formatHourMinute(getActivity(), endTime);
            }
            dateView.setText(getString(R.string.patrol_item_time_fmt, StringUtils.nullToEmpty(timeStr)));
            teacherView.setText(getString(R.string.patrol_item_teacher_fmt, StringUtils.nullToEmpty(data.teacherName)));
            courseView.setText(getString(R.string.patrol_item_course_fmt, StringUtils.nullToEmpty(data.courseName)));
            placeView.setText(getString(R.string.patrol_item_place_fmt, StringUtils.nullToEmpty(data.groupName)));

        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Only replies carrying request id 65551 are consumed here; every other reply is
            // passed to the base class.
            case 65551:
                // Closes the progress dialog opened in onActivityCreated before the data is shown.
                dismissProgress();
                CourseListResponse response1 = (CourseListResponse) response.getData();
                CourseListResponse.CourseRecord CourseRecord = response1.tc;
                List<Object> objectList= response1.datas;
                // The adapter's contents are replaced as a whole by the response's datas list, and
                // the header is bound afterwards from the tc record.
                getAdapter().setNewData(objectList);
                bindHeader(CourseRecord);
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgressCancelable(R.string.loading_data);
        initHandler();
        VisionManager manager = new VisionManager(getAppContext());
        // The listener wraps this fragment, so the reply comes back through handleResponse.
        manager.getTourClassRoomDetail(msgId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is dereferenced without a check, so this fragment needs an arguments
        // bundle; if it lacks "msg_id", msgId stays null and that null is what the request
        // receives.
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.patorl_class_result_title);
        // The header views found here are the ones bindHeader writes into, so the header must be
        // inflated before any response is bound.
        View headerView = inflateHeaderView(R.layout.patorl_class_result_header_view);
        videoView = headerView.findViewById(R.id.video_view);
        dateView = headerView.findViewById(R.id.date);
        teacherView = headerView.findViewById(R.id.teacer);
        placeView = headerView.findViewById(R.id.place);
        courseView = headerView.findViewById(R.id.course);
        UIAction.setItemSectionTitleRes(headerView, R.id.section_item, R.string.classroom_evaluate);

    }
}
