/*
 * Shows the current user's courses for a group and, when the message type is "1181", binds a
 * tapped course to that group. Launch arguments read in onCreate set the mode. Only when
 * isFromPush is set does the screen show an add button and attach CourseAdapter3. In that mode it
 * also loads a cached course list and then requests the list from the server. Replies come back
 * through handleResponse: a list reply refreshes the adapter, and a successful submit finishes
 * with an OK result. Results from the add-course screen are passed back to the caller unchanged.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CourseAdapter2;
import cn.soldalix.groups.ui.adapter.CourseAdapter3;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 *     选择我的课程页
 */
@FragmentName("SelectMyCourseListFragment")
public class SelectMyCourseListFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Button with id join; tapping it starts the join screen and then backs out of this one.
     */
    private Button joinButton;

    /**
     * Made visible by showGroups when a list arrives null or empty, and hidden again when a
     * non-empty list is shown.
     */
    private View emptyView;

    /**
     * onViewCreated attaches CourseAdapter3 when fromPush is set and CourseAdapter2 otherwise, but
     * showGroups only ever fills CourseAdapter3.
     */
    private CourseAdapter2 courseAdapter;
    private CourseAdapter3 selectAdapter;

    /**
     * Backing list handed to CourseAdapter3; showGroups reuses it, clearing and refilling it
     * rather than replacing the reference.
     */
    private List<GroupInfo> groupList;

    private ListView listView;

    private String groupId;// 班级id

    private String groupName;// 班级名称

    /**
     * Sent with list requests, appended to the cache key and forwarded to the add-course screen;
     * item taps submit a binding only when it equals "1181".
     */
    private String messageType;

    private String groupNumber;

    /**
     * Read from the isFromPush argument in onCreate, before the view exists, so onViewCreated and
     * onActivityCreated can branch on it; false when the argument is absent.
     */
    private boolean fromPush;

    /**
     * Built in onActivityCreated: a message type of "7" gives "add_course_list7", and no message
     * type gives plain "add_course_list".
     */
    private String courseKey;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.chose_me_add_course);
        if (fromPush) {
            // The add button exists only in push mode; its clicks reach onClick as
            // title_right_img_btn.
            UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        }
        UIAction.setSubTitleText(this, groupName);// 设置班级name
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // 初始化
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // 适配
        listView.setAdapter(fromPush ? getSelectAdapter() : getCourseAdapter());
        emptyView = view.findViewById(R.id.empty_view);
        joinButton = (Button) view.findViewById(R.id.join);
        joinButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // bundle; any key left out keeps its field null or false.
        Bundle arg = getArguments();
        if (arg.containsKey("message_type")) {
            messageType = arg.getString("message_type");
        }
        if (arg.containsKey("group_number")) {
            groupNumber = arg.getString("group_number");
        }
        if (arg.containsKey("group_id")) {
            groupId = arg.getString("group_id");
        }
        if (arg.containsKey("group_name")) {
            groupName = arg.getString("group_name");
        }
        if(arg.containsKey("isFromPush")){
            fromPush = arg.getBoolean("isFromPush", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 先显示本地缓存的课程列表，再联网请求
        if(fromPush){
            final StringBuilder builder = new StringBuilder();
            builder.append("add_course_list");
            if(!StringUtils.isEmpty(messageType)){
                builder.append(messageType);
            }
            courseKey = builder.toString();
            final String key = CourseManager.buildCourseFileName(getUserId2(), courseKey, null, null);
            CourseDetailResp localLessonsResp = Utility.loadCacheJson(getActivity(), getUserId2(), key, CourseDetailResp.class);
            // Only a cached reply with code 1 is shown; anything else leaves the list for the
            // network reply to fill.
            if (localLessonsResp != null && localLessonsResp.getCode() == 1) {
                showGroups(localLessonsResp.getGroups());
            }
            // Requested even after a cache hit, so the server list replaces the cached one when it
            // arrives.
            requestCourseList(courseKey);
        }
    }

    /**
     * 联网请求获取课程列表接口
     */
    private void requestCourseList(final String appType) {
        initHandler();
        CourseManager manager = new CourseManager(getActivity().getApplicationContext());
        // courseKey is passed as the app type, the same key the cache was read with; the reply is
        // handled in handleResponse.
        manager.getMyCourseList(getUserId2(), groupNumber, messageType, appType, true, 0L, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.join) {
            startActivity(NormalActivity.getJoinIntent(getActivity()));
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            Intent intent = NormalActivity.getAddCourseIntent(getActivity());
            NormalActivity.putSchoolExtras(intent, true, groupId, groupNumber, messageType);
            // Request code 3 is matched in onActivityResult, which passes the returned data
            // straight back to this screen's caller.
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void handleResponse(final Response response) {
        // A reply can arrive after the fragment is detached, when getActivity would be null, so it
        // is dropped.
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case R.id.course_list_new:
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showGroups(resp.getGroups());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case R.id.http_select_course_submit:
                // Only the submit path dismisses progress, since onItemClick is the only place
                // that shows it.
                dismissProgress();
                final CourseDetailResp detailResp = (CourseDetailResp) response.getData();
                if (detailResp != null && detailResp.getCode() == 1) {
                    final Intent intent = new Intent();
                    // An empty Intent is returned, so the caller learns only that the binding
                    // succeeded.
                    setResultAndFinish(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }


    /**
     * 设置课程列表适配器的数据
     * @param groups
     */
    private void showGroups(final List<GroupInfo> groups) {
        // A null or empty list shows the empty view and returns without touching the adapter, so
        // rows shown earlier stay on screen.
        if (groups == null || groups.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        groupList.clear();
        groupList.addAll(groups);

        emptyView.setVisibility(View.GONE);
        CourseAdapter3 adapter = getSelectAdapter();
        adapter.setGroups(groupList);
        adapter.notifyDataSetChanged();
    }

    private CourseAdapter2 getCourseAdapter() {
        if (courseAdapter == null) {
            courseAdapter = new CourseAdapter2(getActivity());
        }
        return courseAdapter;
    }

    private CourseAdapter3 getSelectAdapter() {
        if (selectAdapter == null) {
            selectAdapter = new CourseAdapter3(getActivity());
        }
        return selectAdapter;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (parent instanceof ListView) {
            final int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        // Positions count header rows, so taps on headers are dropped by the guard above, and
        // getItemAtPosition maps the rest to adapter items.
        GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
        if (info != null && info.getId() != null) {
            Long _id = info.getId();
            String _groupId = info.getGroupId();
            // Only this message type submits a binding; a tap with any other type does nothing.
            if("1181".equals(messageType)){
                final CourseDetailResp requestInfo = new CourseDetailResp();
                List<CourseDetailResp.CourseGroupRelation> courseGroupRelations = new ArrayList<>();
                CourseDetailResp.CourseGroupRelation relation = new CourseDetailResp.CourseGroupRelation();
                // The tapped course's id and group id fill the course fields, while this screen's
                // group id and group number fill the concern and group fields.
                relation.setCourseId(String.valueOf(_id));
                relation.setCourseGroupId(_groupId);
                relation.setConcernId(groupId);
                relation.setGroupId(groupNumber);
                courseGroupRelations.add(relation);
                requestInfo.setCourseGroupRelations(courseGroupRelations);
                requestInfo.setAppType(messageType);

                initHandler();
                // Progress is shown before the request and dismissed in handleResponse's submit
                // case.
                showProgress(R.string.submitting_data, false);
                // 提交课程绑定请求
                new CourseManager(getActivity().getApplicationContext()).bindCourse(getUserId2(), requestInfo, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!isAdded()) {
            return;
        }
        // Non-OK results go straight to the superclass.
        switch (resultCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

            case Activity.RESULT_OK:
                // An OK result without data is dropped and does not finish this screen.
                if (data == null) {
                    return;
                }
                switch (requestCode) {
                    // Code 2 returns before the superclass sees it, while code 3 also reaches
                    // super.onActivityResult after finishing.
                    case 2:
                        setResultAndFinish(data);
                        return;

                    case 3:
                        setResultAndFinish(data);
                        break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


}
