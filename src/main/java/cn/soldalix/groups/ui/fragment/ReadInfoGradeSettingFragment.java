/*
 * Lets the user choose which grades of a group receive reading pushes and returns the choice to
 * the caller. Grades come first from a cached CourseResp and then from a fresh server response,
 * both through bindGrades, and the same GradeItem objects back the adapter and the grades field.
 * Selection is kept in each item's isSelect flag and, when the caller passed one, in the
 * selectedGradeIds list. toggleGrade keeps these two in step, and the adapter uses the list to
 * mark items checked while drawing. The confirm button turns the selection into display names and
 * returns the id list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.ReadCourseManager;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读推送,选择推送年级
 */
@FragmentName("ReadInfoGradeSettingFragment")
public class ReadInfoGradeSettingFragment extends PlainListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created lazily and shared by bindGrades, onItemClick and onViewCreated.
     */
    private ReadInfoGradeAdapter adapter;
    private String groupNumber;

    /**
     * Null until a response with grades arrives; while null or empty, the confirm button does
     * nothing.
     */
    private List<CourseResp.GradeItem> grades;

    /**
     * Grade values from the "push_set_grade_id" argument, changed in place; null when the caller
     * passed none, until confirm builds it from the flags.
     */
    private ArrayList<String> selectedGradeIds;

    /**
     * A response without grades changes nothing, so an earlier cached list stays on screen.
     */
    private void bindGrades(CourseResp resp) {
        if (resp.getGrades() != null) {
            ReadInfoGradeAdapter adapter = getAdapter();
            adapter.setItems(resp.getGrades());
            adapter.notifyDataSetChanged();
            grades = resp.getGrades();
        }
    }

    private ReadInfoGradeAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ReadInfoGradeAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Flips the flag and, only when an id list exists, adds or removes the value to match. A null
     * value is never added, and the contains checks keep duplicates out.
     */
    protected void toggleGrade(CourseResp.GradeItem gradeItem) {
        if (gradeItem.getIsSelect() != null && Constants.EnableFlag.ENABLED == gradeItem.getIsSelect()) {
            gradeItem.setIsSelect(Constants.EnableFlag.DISABLED);
            if (selectedGradeIds != null) {
                if (gradeItem.getValue() != null && selectedGradeIds.contains(gradeItem.getValue())) {
                    selectedGradeIds.remove(gradeItem.getValue());
                }
            }
        } else {
            gradeItem.setIsSelect(Constants.EnableFlag.ENABLED);
            if (selectedGradeIds != null) {
                if (gradeItem.getValue() != null && !selectedGradeIds.contains(gradeItem.getValue())) {
                    selectedGradeIds.add(gradeItem.getValue());
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {

            // A CourseResp with code 1 replaces the list; any other outcome shows the error and
            // keeps the current list.
            case 7684: {
                CourseResp resp = (CourseResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                bindGrades(resp);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The cache key is built from the user, the grade tag and groupNumber, so each group has
        // its own cached list.
        String fileName = ReadCourseManager.buildReadCourseFileKey(userId, "read_course_grade", null, groupNumber, "");
        CourseResp resp = Utility.loadCacheJson(getActivity(), userId, fileName, CourseResp.class);
        // Cached grades are shown first; the server response replaces them in handleResponse.
        if (resp != null && resp.getCode() == 1) {
            bindGrades(resp);
        }
        initHandler();
        new ReadCourseManager(getActivity().getApplicationContext())
                .getReadCourseGradeList(userId, groupNumber, "read_course_grade",
                        true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            if (grades == null) {
                return;
            }
            if (grades.isEmpty()) {
                return;
            }

            StringBuilder resultName = new StringBuilder();
            // With no ids passed in, the list is built from the ENABLED flags, skipping null and
            // repeated values. For example, enabled items valued "3" and "5" give ["3", "5"].
            if (selectedGradeIds == null) {
                selectedGradeIds = new ArrayList<String>();
                for (CourseResp.GradeItem w : grades) {
                    if (w.getIsSelect() != null && Constants.EnableFlag.ENABLED == w.getIsSelect()
                            && w.getValue() != null && !selectedGradeIds.contains(w.getValue())) {
                        selectedGradeIds.add(w.getValue());
                    }
                }
            }
            // Names follow the order of grades, not the order in which ids were picked. With
            // grades A ("1") and B ("2") and ids ["2", "1"], the text is A then B.
            for (CourseResp.GradeItem w : grades) {
                if (selectedGradeIds != null && !selectedGradeIds.isEmpty() && selectedGradeIds.contains(w.getValue())) {
                    String name = w.getName();
                    if (!StringUtils.isEmpty(name)) {
                        resultName.append(name);
                        resultName.append(getString(R.string.punctuation_format_string));
                    }

                }
            }

            Intent intent = new Intent();
            if (!StringUtils.isEmpty(resultName.toString())) {
                // Only the last character is removed, which drops the trailing separator when the
                // punctuation string is a single character; no name extra is sent if nothing
                // matched.
                if (resultName.length() > 0) {
                    resultName.deleteCharAt(resultName.length() - 1);
                    intent.putExtra("push_set_grade_name", resultName.toString());
                }
            }
            // Sends the same list that was passed in and then edited in place. When no ids were
            // passed in, it is built from each item's flag.
            intent.putStringArrayListExtra("push_set_grade_id",selectedGradeIds);

            setResultAndFinish(intent);
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        // Read only when the key is present; without it selectedGradeIds stays null, and
        // toggleGrade changes flags only.
        if (args.containsKey("push_set_grade_id")) {
            selectedGradeIds = args.getStringArrayList("push_set_grade_id");
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list header views are ignored; the item itself is fetched by the raw position.
        if (parent instanceof ListView) {
            int realPosition = position - ((ListView) parent).getHeaderViewsCount();
            if (realPosition < 0) {
                return;
            }
        }

        CourseResp.GradeItem item = (CourseResp.GradeItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // Only the tapped item changes; the redraw below refreshes its checkbox.
        toggleGrade(item);

        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.selce_read_work_push_grade);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        listView.setOnItemClickListener(this);

        ListAdapter adapter = getAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Every row is checkable, since getItemViewType always returns 1.
     */
    private class ReadInfoGradeAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public ReadInfoGradeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int sectionPosition) {
            Object holder;
            switch (sectionPosition) {
                case 1: {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.select_list_item, parent, false);
                        GroupCheckHolder groupHolder = new GroupCheckHolder();
                        groupHolder.groupView = convertView.findViewById(R.id.group);
                        groupHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                        groupHolder.textView = (TextView) convertView.findViewById(R.id.text);
                        ((CheckableItemViews.CheckableLayout) groupHolder.groupView).setCheckableChild(groupHolder.checkBox);
                        holder = groupHolder;
                        convertView.setTag(holder);
                    } else {
                        holder = convertView.getTag();
                    }
                    CourseResp.GradeItem s = (CourseResp.GradeItem) getItem(position);
                    if (s == null) {
                        break;
                    }
                    // Drawing also writes into the model: an item whose value is in
                    // selectedGradeIds becomes ENABLED, which is how passed-in ids show up
                    // checked. toggleGrade removes the value when a row is unchecked, so the next
                    // redraw does not check it again.
                    if (selectedGradeIds != null && s.getValue() != null && selectedGradeIds.contains(s.getValue())) {
                        s.setIsSelect(Constants.EnableFlag.ENABLED);
                    }

                    // The checkbox is set from the flag on every bind, so a recycled row never
                    // keeps an old state.
                    if (s.getIsSelect() != null && s.getIsSelect() == Constants.EnableFlag.ENABLED) {
                        ((GroupCheckHolder) holder).checkBox.setChecked(true);
                    } else {
                        ((GroupCheckHolder) holder).checkBox.setChecked(false);
                    }
                    ((GroupCheckHolder) holder).textView.setText(StringUtils.nullToEmpty(s.getName()));
                }
                break;
                default:
                    break;
            }
            return convertView;
        }


        @Override
        public int getItemViewType(int position) {
            // A single row type, so case 1 in createItemView is the only branch used.
            return 1;
        }
    }

}
