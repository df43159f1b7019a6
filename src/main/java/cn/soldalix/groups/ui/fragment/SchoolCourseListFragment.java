/*
 * Lists the course groups bound to one school group and opens screens to add or configure them. On
 * start it builds a cache key from "school_course_list" plus the message type and shows any cached
 * GroupResp with code 1 at once. It then requests fresh data under the same key, and responses
 * with id 2839 replace the list through updateGroups. Tapping a row opens course settings (request
 * 2), and the add button opens a creation screen chosen by message type (request 3). An OK return
 * with data from either screen refetches the list.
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
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GroupCourseAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校课程
 */
@FragmentName(value = "SchoolCourseListFragment")
public class SchoolCourseListFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    // 列表
    private ListView listView;

    // 数据适配器
    private GroupCourseAdapter adapter;

    // 空试图
    private View emptyView;

    /**
     * Backing list given to the adapter. It is created on the first non-empty result and refilled
     * in place afterwards.
     */
    private List<GroupInfo> groupList;
    /**
     * Built in onActivityCreated and reused both for the cache file name and for every fetch, so
     * it must exist before requestGroups runs.
     */
    private String cacheKey;
    private String messageType;
    private String groupNumber;
    private String groupId;
    private String groupName;
    private String groupType;
    private String appName;

    /**
     * An empty or missing list shows the empty view, clears the current rows and deletes the
     * cached copy, so the next start does not show those rows from cache. Otherwise the rows are
     * replaced wholesale. The adapter is refreshed in both cases.
     */
    private void updateGroups(GroupResp o) {
        List<GroupInfo> list = o.getGroups();
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (null != groupList) {
                groupList.clear();
            }
            String mSchoolCourseKey = CourseManager.buildCourseFileName(getUserId(), cacheKey, null, null);
            Utility.deleteCacheFile(getActivity(), getUserId(), mSchoolCourseKey);
        } else {
            emptyView.setVisibility(View.GONE);
            if(groupList == null) {
                groupList = new ArrayList<>();
            }
            groupList.clear();
            groupList.addAll(list);
        }
        GroupCourseAdapter adapter = getAdapter();
        adapter.setItems(groupList);
        adapter.notifyDataSetChanged();
    }

    private void requestGroups(String schoolCourseKey) {
        initHandler();
        // Passes cacheKey, the same key that names the cache file read in onActivityCreated.
        new CourseManager(getActivity().getApplicationContext()).getSchoolBindCourses(getUserId(), groupNumber, messageType, schoolCourseKey, true, new WeakRefResponseListener(this));
    }

    private GroupCourseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new GroupCourseAdapter(getActivity());
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {
            case 2839: {
                GroupResp resp = (GroupResp) response.getData();
                // A missing body or a code other than 1 is reported as an error and leaves the
                // current list unchanged.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    updateGroups(resp);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // Example: messageType "1181" gives the key "school_course_list1181"; with no type the key
        // is just "school_course_list".
        StringBuilder builder = new StringBuilder();
        builder.append("school_course_list");
        if (!StringUtils.isEmpty(messageType)) {
            builder.append(messageType);
        }
        cacheKey = builder.toString();
        String mSchoolCourseKey = CourseManager.buildCourseFileName(userId, cacheKey, null, null);

        // 先本地获取
        GroupResp resp = Utility.loadCacheJson(getActivity(), userId,
                mSchoolCourseKey, GroupResp.class);
        // Cached data is shown first when valid, and the network request is made either way.
        if (resp != null && resp.getCode() == 1) {
            updateGroups(resp);
        }
        requestGroups(cacheKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK go to the base class; an OK result without data is ignored.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 2:// 课程设置返回
            case 3:// 新增返回
                // An OK return from the settings or add screen means the list may have changed, so
                // it is fetched again.
                requestGroups(cacheKey);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn: {
                Intent i = null;
                // Only the types "1181", "1069" and "1186" have an add screen; for any other type
                // the button does nothing.
                if ("1181".equals(messageType)) {
                    i = NormalActivity.createAutoPushIntent(getActivity(), groupId, groupNumber, groupName, groupType, messageType);
                    i.putExtra("isFromPush", true);
                } else if ("1069".equals(messageType) || "1186".equals(messageType)) {
                    i = NormalActivity.createDefaultIntent6(getActivity());
                    NormalActivity.putSchoolExtras(i, true, groupId, groupNumber, messageType);
                }
                if (i != null)
                    startActivityForResult(i, 3);
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Arguments must be present. Each group field is read only when its key exists, so absent
        // keys leave that field null.
        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        }
        if (data.containsKey("group_number")) {
            groupNumber = data.getString("group_number");
        }
        if (data.containsKey("group_id")) {
            groupId = data.getString("group_id");
        }
        if (data.containsKey("group_name")) {
            groupName = data.getString("group_name");
        }
        if (data.containsKey("group_type")) {
            groupType = data.getString("group_type");
        }
        appName = data.getString("app_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header views; a tap on a header gives a negative index and is ignored.
        if (parent instanceof ListView) {
            final int headViewsCount = ((ListView) parent).getHeaderViewsCount();
            final int i = position - headViewsCount;
            if (i < 0)
                return;
        }

        GroupInfo mGroupInfo = (GroupInfo) parent.getItemAtPosition(position);
        // Rows without a group id cannot be configured and are skipped.
        if (mGroupInfo == null || null == mGroupInfo.getGroupId()) {
            return;
        }
        // String.valueOf turns a null name into the text "null" rather than failing.
        String mClassGroupId = String.valueOf(mGroupInfo.getGroupId());
        String mClassGroupName = String.valueOf(mGroupInfo.getGroupName());
        String mClassGroupNumber = mGroupInfo.getGroupNumber();
        // The parent school group fields are passed along with the chosen class group, so the
        // settings screen receives both.
        Intent i = NormalActivity.createCourseSettingIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                "", mClassGroupId, mClassGroupName, mClassGroupNumber, messageType);
        NormalActivity.putSchoolExtras(i, true, groupId, groupNumber, messageType);
        startActivityForResult(i, 2);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Type "1181" uses a title that includes the app name; every other type uses the course
        // reading title.
        UIAction.setFragmentTitle(this, ("1181".equals(messageType) ? getString(R.string.model_messay_automatic_push, appName) : getString(R.string.course_reading_automatic_push)));
        UIAction.setSubTitleText(this, groupName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getAdapter());

        emptyView = view.findViewById(R.id.empty_view);
    }
}
