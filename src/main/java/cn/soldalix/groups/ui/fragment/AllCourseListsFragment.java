/*
 * Shows one group's courses in two lists, a school section and a class section. The cache key is
 * built from messageType, and any cached GroupResp is painted at once. A fresh list is then
 * requested from CourseManager, and a successful reply reaches showGroups through handleResponse.
 * showGroups sorts the entries into the two lists and hides whichever section is empty. Opening a
 * course (request code 1) or the add screen (request code 2) leads to a reload when that screen
 * returns OK with data. onCreate must read the arguments first, and onViewCreated must bind the
 * views before onActivityCreated calls showGroups.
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
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GroupCourseAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendListView;

import java.util.ArrayList;
import java.util.List;

@FragmentName("AllCourseListsFragment")
public class AllCourseListsFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the "message_type" argument. It is appended to the cache key, sent with the course
     * request, put into the course and school intents, and chooses the title.
     */
    private String messageType;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private ExtendListView schoolCourseList;
    private ExtendListView classCourseList;
    private View schoolSection;
    private View classSection;
    private GroupCourseAdapter schoolAdapter;
    private GroupCourseAdapter classAdapter;
    private String groupId;
    private boolean fromPush;
    private View emptyView;
    /**
     * "all_course_list" followed by messageType when messageType is non-empty. For example,
     * messageType "abc" gives "all_course_list" + "abc". It names the cache file and is also
     * passed as the request's msgType.
     */
    private String cacheKey;
    private String appName;
    /**
     * Created lazily when the first entry of its kind arrives and reused afterwards. Each
     * showGroups call clears it rather than replacing it, so it stays null only until an entry of
     * that kind has been seen.
     */
    private List<GroupInfo> schoolGroups;
    private List<GroupInfo> classGroups;

    /**
     * Rebuilds both lists from resp, which callers have already checked is non-null. Each entry
     * with a school group id goes to the school list; anything else, including a null entry, goes
     * to the class list. For example, three entries where two carry a school group id give a
     * school section of 2 and a class section of 1.
     */
    private void showGroups(GroupResp resp) {
        // Clearing first means a kind that is absent from the new response leaves an empty list,
        // so its section is hidden below.
        if (schoolGroups != null) {
            schoolGroups.clear();
        }
        if (classGroups != null) {
            classGroups.clear();
        }

        List<GroupInfo> list = resp.getGroups();
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            // An empty reply also deletes the cached copy for this key, so the next start does not
            // paint courses the server no longer returns.
            String cacheFile = CourseManager.buildCourseFileName(getUserId2(), cacheKey, null, null);
            Utility.deleteCacheFile(getActivity(), getUserId2(), cacheFile);
        } else {
            emptyView.setVisibility(View.GONE);
            for (GroupInfo groupInfo : list) {
                // entries without a school group id (null entries included) belong to the class list
                if (groupInfo != null && groupInfo.getSchoolGroupId() != null) {
                    if (schoolGroups == null) {
                        schoolGroups = new ArrayList<>();
                    }
                    schoolGroups.add(groupInfo);
                } else {
                    if (classGroups == null) {
                        classGroups = new ArrayList<>();
                    }
                    classGroups.add(groupInfo);
                }
            }
        }

        // A section is hidden both when its list was never created and when it was emptied by this
        // call.
        schoolSection.setVisibility(schoolGroups == null || schoolGroups.isEmpty() ? View.GONE : View.VISIBLE);
        classSection.setVisibility(classGroups == null || classGroups.isEmpty() ? View.GONE : View.VISIBLE);

        // The lazy getters return the same adapters that onViewCreated attached. setItems may
        // receive null if no entry of that kind has ever arrived.
        GroupCourseAdapter schoolAdapter = getSchoolAdapter();
        schoolAdapter.setItems(schoolGroups);
        schoolAdapter.notifyDataSetChanged();

        GroupCourseAdapter classAdapter = getClassAdapter();
        classAdapter.setItems(classGroups);
        classAdapter.notifyDataSetChanged();
    }

    /**
     * Every call here passes cacheKey as msgType, while the messageType field is sent as a
     * separate argument. initHandler runs before each request is issued.
     */
    private void requestCourseList(String msgType) {
        initHandler();
        CourseManager mCourseManager = new CourseManager(getActivity().getApplicationContext());
        mCourseManager.getAllCourseLists(getUserId2(), groupNumber, messageType, msgType, true, new WeakRefResponseListener(this));
    }

    /**
     * Lazily creates a single adapter, so onViewCreated and showGroups always work on the same
     * instance whichever runs first.
     */
    private GroupCourseAdapter getSchoolAdapter() {
        if (schoolAdapter == null) {
            schoolAdapter = new GroupCourseAdapter(getActivity());
        }
        return schoolAdapter;
    }

    private GroupCourseAdapter getClassAdapter() {
        if (classAdapter == null) {
            classAdapter = new GroupCourseAdapter(getActivity());
        }
        return classAdapter;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_all_course_view, container, false);
    }

    /**
     * Replies that arrive after the fragment is detached are dropped, because showGroups touches
     * views and the activity. For id 2841, only a non-null reply with code 1 is shown; a null
     * reply or any other code shows an error. Other ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 2841: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showGroups(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * Runs after onViewCreated, so the views that showGroups needs already exist. A cached result
     * is shown immediately, and the network request is still sent so its reply can replace the
     * cache.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        StringBuilder key = new StringBuilder();
        key.append("all_course_list");
        if (!StringUtils.isEmpty(messageType)) {
            key.append(messageType);
        }
        cacheKey = key.toString();
        String cacheFile = CourseManager.buildCourseFileName(userId, cacheKey, null, null);
        GroupResp cache = Utility.loadCacheJson(getActivity(), userId, cacheFile, GroupResp.class);
        if (cache != null) {
            showGroups(cache);
        }

        requestCourseList(cacheKey);
    }

    /**
     * Code 1 comes from onItemClick and code 2 from the add button. Either one reloads the list
     * only when the result is OK and carries a data intent. Any other code or result goes to the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    if (data != null) {
                        requestCourseList(cacheKey);
                    }
                    break;
                }
                case 2: {
                    if (data != null) {
                        requestCourseList(cacheKey);
                    }
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Request code 2 ties this launch to the reload branch in onActivityResult.
            startActivityForResult(NormalActivity.createSchoolIntent(getActivity(), groupNumber, messageType), 2);
        }
    }

    /**
     * The arguments bundle must be set. Each field except appName is assigned only when its key is
     * present, so missing keys leave null or false. appName is read unconditionally and is null
     * when absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        if (bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }
        if (bundle.containsKey("group_id")) {
            groupId = bundle.getString("group_id");
        }
        if (bundle.containsKey("isFromPush")) {
            fromPush = bundle.getBoolean("isFromPush", false);
        }
        appName = bundle.getString("app_name");
    }

    /**
     * Shared by both lists. The position counts header rows, so taps on a header are ignored. For
     * example, with one header a tap at position 0 gives location -1 and returns. The item itself
     * is still looked up by the raw position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            int location = position - headerViewsCount;
            if (location < 0) {
                return;
            }
        }
        GroupInfo item = (GroupInfo) parent.getItemAtPosition(position);
        // Items without an id open nothing. The id and group id are turned into text with
        // String.valueOf.
        if (item != null && item.getId() != null) {
            String courseId = String.valueOf(item.getId());
            String groupId = String.valueOf(item.getGroupId());
            String courseName = item.getName();
            String rgcId = item.getRgcId();
            String schoolGroupId = item.getSchoolGroupId();
            // this.groupId is the fragment's group id from its arguments, while the local groupId
            // belongs to the tapped item.
            Intent intent = NormalActivity.buildCourseIntent(getActivity(),
                    this.groupId,
                    groupNumber,
                    groupName,
                    groupType,
                    "",
                    StringUtils.nullToEmpty(courseId),
                    StringUtils.nullToEmpty(groupId),
                    StringUtils.nullToEmpty(courseName), messageType);
            // The school group id and rgc id extras are added only when non-empty.
            if (!StringUtils.isEmpty(schoolGroupId)) {
                intent.putExtra("push_read_school_group_id", schoolGroupId);
            }
            if (!StringUtils.isEmpty(rgcId)) {
                intent.putExtra("push_read_rgc_id", rgcId);
            }
            intent.putExtra("isFromPush", fromPush);
            // Request code 1 ties this launch to the reload in onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When messageType is "1181", the title uses a format filled with appName; otherwise it
        // uses the course reading title.
        UIAction.setFragmentTitle(this, "1181".equals(messageType) ?
                getString(R.string.model_messay_automatic_push, appName) : getString(R.string.course_reading_automatic_push));
        UIAction.setSubTitleText(this, groupName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        schoolSection = view.findViewById(R.id.school_section);
        schoolCourseList = (ExtendListView) view.findViewById(R.id.school_course_list);
        classSection = view.findViewById(R.id.class_section);
        classCourseList = (ExtendListView) view.findViewById(R.id.class_course_list);
        // The adapters are attached here, so later showGroups calls only swap items and notify.
        // This fragment handles clicks for both lists.
        schoolCourseList.setOnItemClickListener(this);
        schoolCourseList.setAdapter(getSchoolAdapter());
        schoolCourseList.setInScrollContainer(true);
        classCourseList.setInScrollContainer(true);
        classCourseList.setOnItemClickListener(this);
        classCourseList.setAdapter(getClassAdapter());
        // Looked up last, but showGroups depends on it being set before the first cached or
        // network result is shown.
        emptyView = view.findViewById(R.id.empty_view);

    }

}
