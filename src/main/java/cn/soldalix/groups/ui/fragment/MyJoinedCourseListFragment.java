/*
 * Lists courses, held as GroupInfo items, for a group; tapping one enables pushing it to the group
 * and closes the screen with a result. onActivityCreated builds a key from "my_joined_course_list"
 * plus the optional message type, shows the cached GroupResp and then asks CourseManager for fresh
 * data. Replies return through handleResponse: 2839 fills the list or shows the empty view, and
 * 2842 ends the screen once the push setting is saved. The groups list, the adapter and the empty
 * view are shared by the cached load and the network reply.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CourseReadingResp;
import cn.soldalix.groups.logic.transport.data.CourseWeekSchedule;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GroupCourseAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的课程列表
 */
@FragmentName("MyJoinedCourseListFragment")
public class MyJoinedCourseListFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupNumber;
    private String messageType;
    private List<GroupInfo> groups;
    private GroupCourseAdapter groupAdapter;
    private ListView listView;
    private View emptyView;

    /**
     * Copies the reply into the fragment's own groups list instead of handing the reply's list to
     * the adapter, so the adapter keeps one list instance across refreshes. An empty or missing
     * reply shows the empty view and clears the list. If no list exists yet, the adapter receives
     * null.
     */
    private void showGroups(GroupResp response) {
        List<GroupInfo> groupInfos = response.getGroups();
        if (groupInfos == null || groupInfos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (groups != null) {
                groups.clear();
            }
        } else {
            if (groups == null) {
                groups = new ArrayList<>();
            }
            groups.clear();
            groups.addAll(groupInfos);
        }
        GroupCourseAdapter adapter = getGroupAdapter();
        adapter.setItems(groups);
        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field: the field goes to the manager as the message type, and the
     * parameter is the composed key from onActivityCreated. Example: with the field set to "5",
     * the call receives "5" and "my_joined_course_list5".
     */
    private void loadJoinedCourses(String messageType) {
        initHandler();
        CourseManager manager = new CourseManager(getActivity().getApplicationContext());
        manager.getClassUnpushCourses(getUserId2(), groupNumber, this.messageType, messageType, true, new WeakRefResponseListener(this));
    }

    private GroupCourseAdapter getGroupAdapter() {
        if (groupAdapter == null) {
            groupAdapter = new GroupCourseAdapter(getActivity());
        }
        return groupAdapter;
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive while the fragment is not added are ignored.
        if (!isAdded()) {
            return;
        }

        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2839:
                GroupResp data = (GroupResp) response.getData();
                // A failed reply shows the error and the empty view, even when cached rows are on
                // screen.
                if (data != null && data.getCode() == 1) {
                    showGroups(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case 2842:
                // The progress from onItemClick is closed before the result is checked. Only a
                // code of 1 finishes the screen with a result.
                dismissProgress();
                CourseReadingResp courseReadingResp = (CourseReadingResp) response.getData();
                if (courseReadingResp != null && courseReadingResp.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();

        // Appends the field to "my_joined_course_list"; with no message type the key is just
        // "my_joined_course_list". The same string names the cache file and is passed to
        // loadJoinedCourses.
        StringBuilder outBuilder = new StringBuilder();
        String messageType = "my_joined_course_list";
        outBuilder.append(messageType);
        if (!StringUtils.isEmpty(this.messageType)) {
            outBuilder.append(this.messageType);
        }
        messageType = outBuilder.toString();

        String fileName = CourseManager.buildCourseFileName(userId, messageType, null, null);
        GroupResp groupResp = Utility.loadCacheJson(getActivity(), userId, fileName, GroupResp.class);
        // Cached data is shown only for a successful response, and before the network request is
        // made.
        if (groupResp != null && groupResp.getCode() == 1) {
            showGroups(groupResp);
        }

        loadJoinedCourses(messageType);
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // groupNumber stays null when the key is absent. getArguments must not be null.
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        messageType = bundle.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored. For example, with one header, position 0 gives 0 - 1 =
        // -1.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        GroupInfo groupInfo = (GroupInfo) parent.getItemAtPosition(position);
        if (groupInfo == null || groupInfo.getId() == null) {
            return;
        }

        // The tapped item's id becomes the course id and groupNumber the group id of the schedule,
        // with push set to ENABLED. The fragment's message type is sent along with it.
        String groupId = String.valueOf(groupInfo.getId());
        CourseReadingResp response = new CourseReadingResp();
        CourseWeekSchedule courseWeekSchedule = new CourseWeekSchedule();
        courseWeekSchedule.setCourseId(groupId);
        courseWeekSchedule.setGroupId(groupNumber);
        courseWeekSchedule.setIspush(Constants.EnableFlag.ENABLED.intValue());
        response.setWeekSchedule(courseWeekSchedule);
        response.setMessageType(messageType);

        initHandler();
        showProgress(R.string.submitting_data, false);
        CourseManager manager = new CourseManager(getActivity().getApplicationContext());
        manager.setSchoolReadPushWeek(getUserId2(), response, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.chose_me_add_course);
        UIAction.setLeftImageButton(view,R.drawable.ic_back,this);
        // handleResponse uses emptyView and the adapter set here. Both are ready before any reply,
        // because requests start only in onActivityCreated.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getGroupAdapter());
        emptyView = view.findViewById(R.id.empty_view);
    }
}
