/*
 * Edits a course table as a vertical stack of column views, one per column group, with positions
 * numbered from 1. Any incoming JSON is split into groups, and each group fills one view; a
 * trailing empty view follows so a new column can be typed. When the user confirms, the categories
 * from every view are flattened in on-screen order and serialized into a "text" result extra. In
 * live-edit mode that list first goes to the server through GroupManager.updateCourse, and the
 * result is returned only after a successful response. The columnViews list and the container's
 * children are added and removed together, so their order matches.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AddCourseColumnView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 课程表栏目编辑
 */
@FragmentName(value = "AddCourseColumnFragment")
public class AddCourseColumnFragment extends BaseResponseFragment
        implements View.OnClickListener, AddCourseColumnView.ColumnListener {

    /**
     * Holds the views in display order. Submission and renumbering walk this list rather than the
     * container; it is null until onActivityCreated runs.
     */
    private LinkedList<AddCourseColumnView> columnViews;
    private LinearLayout columnContainer;
    private LayoutInflater inflater;
    /**
     * Built during submit and kept here so that, in live-edit mode, handleResponse can return the
     * same intent once the server accepts the update.
     */
    private Intent resultIntent;
    private String groupId;
    private String groupNumber;
    /**
     * Read from the "course_section_edit" argument. When true, each new view gets
     * setCategoryEdit(true), and a submit goes to the server before the result is returned.
     */
    private boolean categoryEdit; //是否需要实时编辑
    /**
     * JSON from the optional "text" argument; it is parsed into categories to rebuild existing
     * columns.
     */
    private String initialText;

    /**
     * One column's data. The category list holds a leading type "11" category followed by its
     * members. The type value steers submit: 2 skips the column and 3 cancels the whole submit.
     */
    public static class ColumnGroup {
        private int type;//栏目性质
        private List<CategoryResp.Category> categories;//栏目

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }

        public List<CategoryResp.Category> getCategories() {
            return categories;
        }
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_course_column, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.course_group_add_column);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        columnContainer = (LinearLayout) view.findViewById(R.id.column_view);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        columnViews = new LinkedList<>();
        inflater = LayoutInflater.from(getActivity());

        // Any failure here falls back to a single empty column: no text, unparsable JSON, no
        // categories, or no type "11" entry.
        if (StringUtils.isEmpty(initialText)) {
            addDefaultColumn();
        } else {
            CategoryResp resp = CategoryResp.fromJson(initialText);
            if (resp == null) {
                addDefaultColumn();
            } else {
                ArrayList<CategoryResp.Category> categories = resp.getCategories();
                if (categories != null && !categories.isEmpty()) {
                    ColumnGroup columnGroup = null;
                    List<ColumnGroup> columnGroups = new LinkedList<>();
                    // Each type "11" category opens a new group, and later categories join the
                    // most recent group. Categories before the first "11" are dropped. For
                    // example, [A(5), B(11), C(5), D(11), E(5)] gives two groups, [B, C] and [D,
                    // E], and A is discarded.
                    for (CategoryResp.Category cg : categories) {
                        if ("11".equals(cg.getType())) {
                            columnGroup = new ColumnGroup();
                            List<CategoryResp.Category> cgs = new ArrayList<>();
                            cgs.add(cg);
                            columnGroup.setCategories(cgs);
                            columnGroups.add(columnGroup);
                        } else {
                            if (columnGroup != null) {
                                (columnGroup.getCategories()).add(cg);
                            }
                        }
                    }
                    if (columnGroups.isEmpty()) {
                        addDefaultColumn();
                    } else {
                        // Groups fill positions 1..n, and the loop leaves i at n+1, so the
                        // trailing empty column takes the next number. Two groups give columns 1,
                        // 2 and an empty column 3.
                        int i = 1;
                        for (ColumnGroup cg : columnGroups) {
                            addColumnView(cg, i++);
                        }
                        addColumn(i);
                    }
                } else {
                    addDefaultColumn();
                }
            }
        }
    }

    /**
     * 添加默认的view
     */
    private void addDefaultColumn() {
        // The loop body runs only once, for i = 1, so the default layout is a single empty column
        // at position 1.
        for (int i = 1; i < 2; i++) {
            addColumn(i);
        }
    }

    /**
     * 添加column item view
     */
    private void addColumnView(ColumnGroup columnGroup, int pos) {
        View view = inflater.inflate(R.layout.add_course_column_view, columnContainer, false);
        AddCourseColumnView columnView = (AddCourseColumnView) view.findViewById(R.id.course_column_view);
        applyCategoryEdit(columnView);
        columnView.setListener(this);
        List<CategoryResp.Category> cs = columnGroup.getCategories();
        if (cs != null && !cs.isEmpty()) {
            // Takes the first category (the type "11" head) out of the group's own list, which
            // changes that list. The head and the remaining members are passed separately.
            CategoryResp.Category category = cs.remove(0);
            columnView.setupColumnsWithCategory(this, cs, category, pos);
        } else {
            columnView.setupColumns(this, pos);
        }

        columnViews.add(columnView);
        columnContainer.addView(view);
    }

    /**
     * 添加空的view
     */
    private void addColumn(int pos) {
        View view = inflater.inflate(R.layout.add_course_column_view, columnContainer, false);
        AddCourseColumnView columnView = (AddCourseColumnView) view.findViewById(R.id.course_column_view);
        applyCategoryEdit(columnView);
        columnView.setListener(this);
        // setupColumns is given only the position, so the new view starts with no category.
        columnView.setupColumns(this, pos);
        columnViews.add(columnView);
        columnContainer.addView(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            submitColumnCategories();
        }
    }

    /**
     * Grows the list when the focused column is at or past the last one. With 3 children, focusing
     * position 3 appends column 4, so there is always a free column after the one being typed in.
     */
    @Override
    public void onColumnFocus(int pos) {
        int size = columnContainer.getChildCount();
        if (pos >= size) {
            size++;
            addColumn(size);
        }
    }

    /**
     * Builds the result from each view's ColumnGroup in list order. An empty result shows a toast
     * and returns nothing.
     */
    private void submitColumnCategories() {
        if (columnViews != null) {
            LinkedList<CategoryResp.Category> list = new LinkedList<>();
            for (AddCourseColumnView view : columnViews) {
                ColumnGroup cg = view.getCategorys();
                // Null or type 2 groups are skipped. A type 3 group ends the whole submit at once,
                // with no toast and no result, even if other columns are filled.
                if (cg == null || cg.getType() == 2) {
                    continue;
                } else if (cg.getType() == 3) {
                    return;
                }
                List<CategoryResp.Category> categories = cg.getCategories();
                if (categories != null && !categories.isEmpty()) {
                    list.addAll(categories);
                }
            }

            if (list.isEmpty()) {
                showLongToastRes(R.string.course_group_column_empty_toast);
                return;
            }
            // The result extra uses the same "text" key and JSON shape that onCreate reads, so the
            // output can be passed back in as initialText.
            resultIntent = new Intent();
            CategoryResp cr = new CategoryResp();
            ArrayList<CategoryResp.Category> s = new ArrayList<>();
            s.addAll(list);
            cr.setCategories(s);
            resultIntent.putExtra("text", cr.toJson());
            // In live-edit mode the activity stays open until handleResponse sees a success.
            // Otherwise the result is set right away.
            if (categoryEdit) {
                submitColumns(list);
            } else {
                setResultAndFinish(resultIntent);
            }
        } else {
            showLongToastRes(R.string.course_group_column_empty_toast);
        }
    }

    private void submitColumns(LinkedList<CategoryResp.Category> categories) {
        if (categories == null) {
            return;
        }
        CourseDetailResp.CourseInfo courseInfo = new CourseDetailResp.CourseInfo();
        courseInfo.setCategorys(categories);
        courseInfo.setGroupNumber(groupNumber);
        if (!StringUtils.isEmpty(groupId)) {
            // groupId must be numeric when present, or Long.valueOf throws NumberFormatException.
            // An empty groupId leaves the id unset, and only the group number is sent.
            courseInfo.setGroupId(Long.valueOf(groupId));
        }
        CourseDetailResp courseDetailResp = new CourseDetailResp();
        courseDetailResp.setCourseInfo(courseInfo);
        // Sets up the response handler before the request is issued, so the listener's callback
        // reaches handleResponse.
        initHandler();
        showProgress(R.string.submitting_data, true);
        GroupManager mgr = new GroupManager(getActivity().getApplicationContext());
        mgr.updateCourse(courseDetailResp, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; they are ignored then, because
        // getActivity() would be unusable.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case R.id.extend_version_for_create_course: {
                dismissProgress();
                GroupResp shareResp = (GroupResp) response.getData();
                // Only a response code of 1 counts as success. A missing body or any other code
                // shows the server error, and the activity stays open for another try.
                if (shareResp == null || shareResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    setResultAndFinish(resultIntent);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.categoryEdit = bundle.getBoolean("course_section_edit", false);
            this.groupNumber = bundle.getString("group_number");
            this.groupId = bundle.getString("group_id");
            // initialText stays null when the key is absent, and onActivityCreated then shows the
            // default single column.
            if (bundle.containsKey("text")) {
                this.initialText = bundle.getString("text");
            }
        }
    }

    private void applyCategoryEdit(AddCourseColumnView columnView) {
        // Views are only ever switched on, never set to false, so outside live-edit mode they keep
        // their own default.
        if (!categoryEdit || columnView == null) {
            return;
        }
        columnView.setCategoryEdit(categoryEdit);
    }

    @Override
    public void onAddColumn(AddCourseColumnView view) {
        // Removes the given column view but always keeps at least one. With one or fewer views
        // left, it shows a toast and leaves everything unchanged.
        if (columnViews == null || columnViews.isEmpty()) {
            return;
        }
        if (columnViews != null && columnViews.size() <= 1) {
            showLongToastRes(R.string.course_group_column_del_toast);
            return;
        }
        columnViews.remove(view);
        columnContainer.removeView(view);
        // Removing a middle column leaves a gap in the numbering. For example, after deleting 2 of
        // 1,2,3, the views are numbered 1,2 again.
        renumberColumns();
    }

    private void renumberColumns() {
        if (columnViews != null && !columnViews.isEmpty()) {
            int i = 1;
            for (AddCourseColumnView view : columnViews) {
                // Renumbering reuses setupColumns with the new 1-based position, following the
                // order of columnViews.
                view.setupColumns(this, i++);
            }
        }
    }
}
