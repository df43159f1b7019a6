/*
 * Shows one course group's categories as a list and lets the user either join the group or, when a
 * school is editing its courses, bind the course to that school. onCreate reads every setting from
 * the fragment arguments, onViewCreated adds an optional cover header and decides whether the join
 * button is shown, and onActivityCreated shows cached categories and then requests fresh ones.
 * Every reply comes back through handleResponse, which picks its handling by request id. In search
 * mode the list uses its own name and count adapter, and tapping a category opens a message search
 * limited to that category.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.view.LoadImage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类
 */
@FragmentName(value = "CourseGroupCategoryFragment")
public class CourseGroupCategoryFragment extends ListPickerFragment2<CategoryResp.Category> {

    private String groupId;//课程id
    private String groupNumber;//群编号
    private String groupName;//群名称
    private String groupType;//课程type
    private String groupAvatar;
    /**
     * Defaults to true; the cover header is only inflated, loaded and released when this flag is
     * set.
     */
    private boolean showCourseCover;
    private Button joinButton;
    protected LoadImage headerImage;
    /**
     * Decides which adapter fills the list and whether item clicks do anything.
     */
    private boolean isFromSearch;
    private boolean isSchoolAddCourse;//学校加入课程
    private String schoolNumber;//学校编号
    private String schoolId;//学校id

    /**
     * Created lazily by getCategoryAdapter and only installed on the list in search mode.
     */
    private KeyValueAdapter<CategoryResp.Category> categoryAdapter;

    /**
     * In school edit mode for group type "23", true hides the join button instead of offering
     * selection.
     */
    private boolean schoolHasBindCourse;//学校是否已经绑定了这门课程
    private String messageType;
    /**
     * When true, the join button is hidden whatever the other settings are.
     */
    private boolean createCourseByApply;
    /**
     * 显示分类
     * 
     * @param response 响应
     */
    private void showCategories(CategoryResp response) {
        // The adapter comes from the parent class; its items are replaced as a whole, and
        // notifyDataSetChanged makes the list redraw them.
        final KeyValueAdapter<CategoryResp.Category> adapter = getOrCreateAdapter();
        adapter.setItems(response.getCategories());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected CharSequence getItemLabel(CategoryResp.Category resp) {
        return resp.getName();
    }

    /**
     * The key is the category name, with null shown as empty, and the value is the count as text,
     * so a count of 12 shows as "12".
     */
    private class CategoryTextFormatter implements KeyValueAdapter.KeyValueProvider<CategoryResp.Category> {
        @Override
        public CharSequence getKey(CategoryResp.Category t) {
            return StringUtils.nullToEmpty(t.getName());
        }

        @Override
        public CharSequence getValue(CategoryResp.Category t) {
            return StringUtils.nullToEmpty(String.valueOf(t.getCount()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; returning early keeps getActivity()
        // from being used when there is no activity.
        if (!isAdded()) {
            return;
        }

        // Each reply's data is cast to the type that matches its id, and a code of 1 counts as
        // success. Null data or any other code shows the response error.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Category reply: it replaces whatever the cache showed, using the same adapter choice
            // as onActivityCreated. No progress dialog was opened for this request, so none is
            // dismissed.
            case 2828: {
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    if (isFromSearch) {
                        showSearchCategories(r);
                    } else {
                        showCategories(r);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
              }
                break;
            // Join reply: closes the progress that onClick opened and, on success, finishes with
            // an empty result Intent.
            case 257: {
                dismissProgress();
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Bind reply from submitCourse: same pattern as the join reply.
            case 2840: {
                dismissProgress();
                CourseDetailResp r = (CourseDetailResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
                break;
            // Any other request id is left to the parent class.
            default:
                super.handleResponse(response);
                break;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.course_group_category_list;
    }

    /**
     * Inflates with listView as parent but does not attach, so the list supplies the layout
     * params. The header is not selectable and moves every item position up by one, which
     * onItemClick allows for.
     */
    protected void initHeaderImage() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.group_header, listView, false);
        headerImage = (LoadImage) view.findViewById(R.id.load_image);
        if (headerImage != null) {
            listView.addHeaderView(headerImage, null, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The search adapter must be on the list before data arrives, so that showSearchCategories
        // fills the adapter the list actually shows.
        if (isFromSearch) {
            listView.setAdapter(getCategoryAdapter());
        }

        if (listView != null) {
            String userId = getUserId2();
            // The cache file is keyed by user, the "course_category" type and the group number. A
            // cached reply with code 1 is shown at once, before the network request.
            String fileName = CourseManager.buildCourseFileName(userId, "course_category", groupNumber, null);
            CategoryResp r = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, CategoryResp.class);
            if (r != null && r.getCode() == 1) {
                if (isFromSearch) {
                    showSearchCategories(r);
                } else {
                    showCategories(r);
                }
            }
            // initHandler is called before every request in this class: here, in onClick and in
            // submitCourse.
            initHandler();
            // The reply goes to handleResponse. The weak listener does not keep this fragment
            // alive while the request runs.
            new CourseManager(getActivity().getApplicationContext()).getCourseGroupCatalog("1", userId, groupNumber, "course_category", true, showCourseCover, true, new WeakRefResponseListener(this));
        }
        // headerImage was created in onViewCreated under the same flag.
        if (showCourseCover) {
            headerImage.loadCoverImage(groupAvatar, groupType);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.join){
            // School edit mode binds the course directly; otherwise the user joins the group by
            // its number, with a progress dialog that cannot be cancelled.
            if (isSchoolAddCourse) {//学校编辑课程，直接提交
                submitCourse();
            } else {//输入加入群的数字代号
                initHandler();
                showProgress(R.string.submitting_data, false);
                new GroupManager(getActivity().getApplicationContext()).joinGroupByNumber(getUserId2(), groupNumber, new WeakRefResponseListener(this));
            }
        } else {
            super.onClick(v);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, because every setting below is read from them.
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
        groupAvatar = arguments.getString("group_avatar");
        showCourseCover = arguments.getBoolean("show_course_cover", true);
        isFromSearch = arguments.getBoolean("is_from_search", false);
        // The containsKey checks leave these fields at false or null when the caller omits them.
        if (arguments.containsKey("is_school_add_course")) {//学校编辑课程
            isSchoolAddCourse = arguments.getBoolean("is_school_add_course", false);
        }
        if (arguments.containsKey("school_number")) {//学校编号
            schoolNumber = arguments.getString("school_number");
        }
        if (arguments.containsKey("school_id")) {//学校id
            schoolId = arguments.getString("school_id");
        }
        schoolHasBindCourse = arguments.getBoolean("school_has_bind_course", false);
        messageType = arguments.getString("message_type");
        createCourseByApply = arguments.getBoolean("create_course_by_apply ", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // headerImage is null when the cover was disabled, so it is only released if it exists.
        if (headerImage != null) {
            headerImage.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showCourseCover) {
            initHeaderImage();
        }
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(groupName));
        joinButton = (Button) view.findViewById(R.id.join);
        // School edit mode for type "23": an already bound course hides the button, otherwise the
        // button is relabelled and wired to submitCourse. In school mode with any other type the
        // button gets no click listener.
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType) && isSchoolAddCourse) { // 课程编辑
            if (schoolHasBindCourse) {//学校已经绑定了该课程
                joinButton.setVisibility(View.GONE);
            } else {
                joinButton.setOnClickListener(this);
                joinButton.setText(R.string.school_select_course);
            }
        }
        // Normal mode: the button joins the group, and it is hidden when the local member records
        // already hold the current user for this group.
        if (!isSchoolAddCourse) {
            joinButton.setOnClickListener(this);
            if (ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2()) != null) {
                joinButton.setVisibility(View.GONE);
            }
        }
        // Checked last, so it overrides the visibility set above.
        if (createCourseByApply)
            joinButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ignore clicks on list header views
        if (parent instanceof ListView) {
            // With the cover header, a tap on position 0 gives position2 = -1 and is ignored.
            // getItemAtPosition below takes the raw position, which already counts headers, so
            // position 1 maps to the first category.
            final int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            final int position2 = position - headerViewsCount;
            if (position2 < 0) {
                return;
            }
        }
        // Only search mode reacts to taps; a category without an id is skipped.
        if (isFromSearch) {
            CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
            if (category != null) {
                Long catalogId = category.getId();
                if (catalogId != null) {
                    // The search is scoped to this group and to the tapped category's name and id,
                    // with the id turned into a string, and run in mode 5.
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName, category.getName(), String.valueOf(catalogId));
                    options.setMode(5);
                    Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
                    // The whole category as JSON and the search flag go along as extras.
                    intent.putExtra("chapter_info_text", category.toJson());
                    intent.putExtra("is_from_search", isFromSearch);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Search-mode counterpart of showCategories; it fills the lazily created key/value adapter.
     */
    private void showSearchCategories(CategoryResp r) {
        final KeyValueAdapter<CategoryResp.Category> adapter = getCategoryAdapter();
        adapter.setItems(r.getCategories());
        adapter.notifyDataSetChanged();
    }

    private KeyValueAdapter<CategoryResp.Category> getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new KeyValueAdapter<>(getActivity(), R.layout.pref_item_a);
            // The formatter is attached once, when the adapter is created, so later calls reuse
            // the same configured adapter.
            categoryAdapter.setKeyValueListener(new CategoryTextFormatter());
        }
        return categoryAdapter;
    }

    /**
     * Sends a bind request holding one relation between this course (group id and number) and the
     * school (id and number), plus the message type from the arguments.
     */
    private void submitCourse() {
        CourseDetailResp courseDetailResp = new CourseDetailResp();
        //课程归属关系
        List<CourseDetailResp.CourseGroupRelation> courseGroupRelations = new ArrayList<>();
        CourseDetailResp.CourseGroupRelation relation = new CourseDetailResp.CourseGroupRelation();
        relation.setGroupId(groupId);//课程id
        relation.setGroupNumber(groupNumber);//课程编号
        relation.setSchoolId(schoolId);//学校id
        relation.setSchoolNumber(schoolNumber);//学校编号
        courseGroupRelations.add(relation);
        courseDetailResp.setRelations(courseGroupRelations);
        courseDetailResp.setMessageType(messageType);
        initHandler();
        showProgress(R.string.submitting_data, false);
        // The reply returns to handleResponse, which closes the progress opened above.
        new CourseManager(getActivity().getApplicationContext()).bindCourse(getUserId2(), courseDetailResp, new WeakRefResponseListener(this));
    }
}
