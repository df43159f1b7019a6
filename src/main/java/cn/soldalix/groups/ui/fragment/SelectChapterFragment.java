/*
 * Shows the chapter categories of a textbook version and returns the tapped one as JSON. On start
 * it reads the saved Praxis for the user and group. Without one, it hides the footer and opens the
 * course selector with request 24576 to choose grade, subject and version. With one, it titles the
 * screen from those names and loads categories. loadCategories shows cached categories first, then
 * requests the version's list with the cache timestamp, and reply 1286 replaces the rows. A
 * selector result with a different version reloads, and a cancelled selector finishes this screen
 * too.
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
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选择章节
 */
@FragmentName("SelectChapterFragment")
public class SelectChapterFragment extends BaseResponseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ListView listView;
    private CategoryAdapter adapter;
    private PublishMessageFooter footer;

    /**
     * Filled from the saved Praxis or from the course selector's result. Only versionId drives the
     * category request, and the names build the title.
     */
    private String gradeId;
    private String gradeName;
    private String subjectId;
    private String subjectName;
    private String versionId;
    private String versionName;

    /**
     * Copied from the arguments in onCreate; groupId, groupType and messageType stay null when
     * absent.
     */
    private String title;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;

    /**
     * Request code 24576 is matched in onActivityResult. Group details are passed only on the
     * first, automatic opening, not when the user asks to change course.
     */
    private void openCourseSelector(boolean isFirst) {
        Intent intent = SelectExampleCourse.createIntent(getActivity(), "5");
        SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
        SelectExampleCourse.putGroupNumber(intent, groupNumber);
        if (isFirst) {
            SelectExampleCourse.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
        }
        startActivityForResult(intent, 24576);
    }

    /**
     * Created on first use with the arrow shown, and shared by the list view and setCategories.
     */
    private CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            adapter.setShowArrow(true);
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Categories from the server replace the rows, and any failure shows the server error.
            case 1286: {
                CategoryResp result = (CategoryResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    setCategories(result.getCategorys());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void loadCategories(String versionId, String disciplineId) {
        // The cache key depends only on the user and versionId.
        String fileName = CategoryLogic.buildCategoryFileName(getUserId2(), null, null,
                null, null, versionId, null, null);
        CategoryResp cachedResponse = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, CategoryResp.class);
        // Stays 0 when there is no usable cache or the cached response has no ts, and is passed
        // with the request.
        long timestamp = 0;
        if (cachedResponse != null && cachedResponse.getCode() == 1) {
            timestamp = cachedResponse.getTs() != null ? cachedResponse.getTs().longValue() : 0L;
            List<CategoryResp.Category> categories = cachedResponse.getCategorys();
            setCategories(categories);
        } else {
            // setCategories ignores null, so with no cache the current rows stay until the reply
            // arrives.
            setCategories((List<CategoryResp.Category>)null);
        }
        initHandler();
        new CategoryLogic(getActivity()).requestVersionCategoryList(getUserId2(), versionId,
                timestamp, false, null, true, new WeakRefResponseListener(this));
    }

    public void setCategories(List<CategoryResp.Category> categories) {
        // Null or empty input is ignored, so an empty result never clears rows already shown.
        if (categories == null || categories.isEmpty()) {
            return;
        }
        CategoryAdapter adapter = getAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView was found in onViewCreated, which runs before onActivityCreated.
        listView.setAdapter(getAdapter());
        Praxis praxis = UserSettings.getPraxisInfo(getActivity(), getUserId2(), groupNumber);
        if (praxis == null) {
            if (footer != null) {
                // No saved course yet: the footer is hidden and the selector opens with group
                // details.
                footer.hidePanel();
            }
            openCourseSelector(true);
        } else {
            if (footer != null) {
                footer.bindFragment(this, messageType, groupId, groupNumber,
                        groupName, groupType, isInDualPanel(), getUserId2());
            }
            // Numeric ids become strings, and a null id stays null.
            gradeId = praxis.getGradeId() == null ? null : String.valueOf(praxis.getGradeId());
            gradeName = praxis.getGradeName();
            subjectId = praxis.getSubjectId() == null ? null : String.valueOf(praxis.getSubjectId());
            subjectName = praxis.getSubjectName();
            versionId = praxis.getVersionId() == null ? null : String.valueOf(praxis.getVersionId());
            versionName = praxis.getVersionName();
            // Names are joined with no separator and empty ones skipped. For example, grade "G1",
            // subject "Math" and version "V2" give "G1MathV2".
            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isEmpty(gradeName)) {
                builder.append(gradeName);
            }
            if (!StringUtils.isEmpty(subjectName)) {
                builder.append(subjectName);
            }
            if (!StringUtils.isEmpty(versionName)) {
                builder.append(versionName);
            }
            UIAction.setFragmentTitle(this, builder.toString());
            loadCategories(versionId, subjectId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // Any non-OK result from the course selector finishes this screen too, passing the
            // returned intent on.
            if (requestCode == 24576) {
                setResultAndFinish(data);
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 24576: {
                String newVersionId = data.getStringExtra("version_id");
                // Only a changed version reloads. Picking the same version keeps the old names and
                // rows, while a change replaces all six values from the extras.
                if (!StringUtils.nullSafeEquals(newVersionId, versionId)) {
                    versionId = newVersionId;
                    gradeId = data.getStringExtra("grade_id");
                    gradeName = data.getStringExtra("grade_name");
                    subjectId = data.getStringExtra("subject_id");
                    subjectName = data.getStringExtra("subject_name");
                    versionName = data.getStringExtra("version_name");

                    StringBuilder builder = new StringBuilder();
                    if (!StringUtils.isEmpty(gradeName)) {
                        builder.append(gradeName);
                    }
                    if (!StringUtils.isEmpty(subjectName)) {
                        builder.append(subjectName);
                    }
                    if (!StringUtils.isEmpty(versionName)) {
                        builder.append(versionName);
                    }
                    UIAction.setFragmentTitle(this, builder.toString());
                    loadCategories(versionId, subjectId);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The left button goes back. The list item and the right "change course" button reopen the
        // selector without group details.
        if (viewId == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if ((viewId == R.id.item) ||(viewId == R.id.title_right_btn)) {
            openCourseSelector(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        groupName = args.getString("group_name");
        groupNumber = args.getString("group_number");

        if (args.containsKey("group_id")) {
            groupId = args.getString("group_id");
        }

        if (args.containsKey("group_type")) {
            groupType = args.getString("group_type");
        }
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items without an id are ignored; any other tap returns the category JSON under "text".
        CategoryResp.Category selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (selectedCategory == null || selectedCategory.getId() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", selectedCategory.toJson());
        setResultAndFinish(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument title shows only until the course names replace it in onActivityCreated.
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.change_course, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The click listener is set here, before onActivityCreated attaches the adapter.
        UIAction.setEmptyListViewDefault(listView, getActivity(), null);
    }
}
