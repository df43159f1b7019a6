/*
 * Shows a subject list in one of two modes chosen by the "message_type" argument. In mode "1123"
 * the "text" argument is parsed into a GradeSetting: a full-score editor header is added, subjects
 * are listed as checkable rows, and tapping a row toggles its select flag. The OK button then
 * checks the input, rewrites the grade ranges when the total changes, and returns the serialized
 * setting with the position, while the delete button unselects every subject and returns it
 * flagged IS_DELETED. In any other mode the text is a JSON list of CategoryEntity shown as checked
 * rows that do nothing when tapped. onCreate reads the arguments, onViewCreated builds the title,
 * buttons and adapter, and onActivityCreated parses the data and fills the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.CategoryEntity;
import cn.soldalix.groups.logic.transport.data.GradeSettings;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableItemViews.CheckableLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择科目
 */

@FragmentName("TemplateEvaSubjectFragment")
public class SubjectSelectFragment extends PlainListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Raw JSON from the "text" argument; null or empty closes the fragment in onActivityCreated.
     */
    private String text;
    /**
     * Built lazily by getSubjectSelectAdapter and shared by both display modes.
     */
    private SubjectSelectAdapter adapter;
    /**
     * Value of "message_type"; the string "1123" switches every method here into grade-setting
     * mode.
     */
    private String messageType;
    /**
     * Stays -1 when no "position" argument is given; it is copied unchanged into the result
     * intent.
     */
    private int position = -1;
    /**
     * Delete button, made visible and clickable only in mode "1123".
     */
    private View deleteView;
    /**
     * Full-score editor; null until addScoreHeader runs, which submitScore checks before reading
     * it.
     */
    private EditText scoreEdit;
    /**
     * From "exam_add_new_grade"; lets submitScore create default ranges only when the setting has
     * none.
     */
    private boolean addNewGrade;
    /**
     * Parsed setting; item clicks and submitScore change it in place before it is serialized back.
     */
    private GradeSettings.GradeSetting subjectData;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only grade-setting mode gets the OK button and the delete button.
        if ("1123".equals(messageType)) {
            UIAction.setFragmentTitleRes(this, R.string.score_grade_subject);
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            deleteView = view.findViewById(R.id.delete);
            View mainView = view.findViewById(R.id.window);
            // Gives the main window a white background and shows the delete button, wired to this
            // fragment's onClick.
            showDeleteBtn(view, mainView);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.evaluation_subjects);
        }
        // Attached before any data exists; showResults or showSimpleItems fills this same instance
        // later.
        listView.setAdapter(getSubjectSelectAdapter());
    }

    private void showDeleteBtn(View view, View mainView) {
        mainView.setBackgroundResource(R.color.white);
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(this);
    }

    /**
     * ENABLED becomes DISABLED; null or any other value becomes ENABLED, so an unset subject is
     * selected on its first tap.
     */
    private void toggleSelected(GradeSettings.GradeSetting.SubjectSetting subjectSetting) {
        if (subjectSetting.getIsSelect() != null && Constants.EnableFlag.ENABLED == subjectSetting.getIsSelect()) {
            subjectSetting.setIsSelect(Constants.EnableFlag.DISABLED);
        } else {
            subjectSetting.setIsSelect(Constants.EnableFlag.ENABLED);
        }
    }

    /**
     * Adds two non-selectable headers, the full-score editor and a section divider, which shift
     * list positions by two in onItemClick.
     */
    private void addScoreHeader(GradeSettings.GradeSetting subjectData) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_edit, listView, false);
        v.findViewById(R.id.arrow).setVisibility(View.GONE);
        UIAction.setKeyTextRes(v, R.string.exam_full_score);
        scoreEdit = (EditText) v.findViewById(R.id.edit);
        scoreEdit.setTextColor(getResources().getColor(R.color.pref_item_value_normal));
        scoreEdit.setVisibility(View.VISIBLE);
        scoreEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // With number-only input, this caps the score at three digits, so 150 fits but 1000 cannot
        // be typed.
        InputFilter inputFilter = new InputFilter.LengthFilter(3);
        scoreEdit.setFilters(new InputFilter[]{inputFilter});
        scoreEdit.setHint(R.string.exam_score);
        // A missing total pre-fills 100; otherwise the stored total is shown as its decimal text.
        scoreEdit.setText(subjectData.getTotal() == null ? String.valueOf(100) :
                StringUtils.nullToEmpty(String.valueOf(subjectData.getTotal())));
        // The false flag makes the header row not selectable, so tapping it does not select a list
        // item.
        listView.addHeaderView(v, null, false);

        View sectionHeader = LayoutInflater.from(getActivity())
                .inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(sectionHeader, null, false);

    }

    /**
     * 默认4个档一百分，120分,150分
     *
     * @param score 总分
     */
    private void fillDefaultLevels(Long score) {
        // Builds four ranges labelled best, good, pass and fail, from the table for the given
        // total; for 100 these are 100–85, 85–70, 70–60 and 60–0, and neighbouring ranges share a
        // boundary value. Any total other than 100, 120 or 150 gets the labels with no ceiling or
        // floor set.
        List<GradeSettings.GradeSetting.ScoreRange> childs = new ArrayList<GradeSettings.GradeSetting.ScoreRange>();
        for (int i = 0; i < 4; i++) {
            GradeSettings.GradeSetting.ScoreRange scoreRange = new GradeSettings.GradeSetting.ScoreRange();
            if (i == 0) {
                scoreRange.setValue(getString(R.string.exam_best_score));
                if (score.longValue() == 100) {
                    scoreRange.setCeiling(100);
                    scoreRange.setFloor(85);
                } else if (score.longValue() == 120) {
                    scoreRange.setCeiling(120);
                    scoreRange.setFloor(100);
                } else if (score.longValue() == 150) {
                    scoreRange.setCeiling(150);
                    scoreRange.setFloor(130);
                }
            } else if (i == 1) {
                scoreRange.setValue(getString(R.string.exam_good_score));
                if (score.longValue() == 100) {
                    scoreRange.setCeiling(85);
                    scoreRange.setFloor(70);
                } else if (score.longValue() == 120) {
                    scoreRange.setCeiling(100);
                    scoreRange.setFloor(85);
                } else if (score.longValue() == 150) {
                    scoreRange.setCeiling(130);
                    scoreRange.setFloor(100);
                }
            } else if (i == 2) {
                scoreRange.setValue(getString(R.string.exam_pass_score));
                if (score.longValue() == 100) {
                    scoreRange.setCeiling(70);
                    scoreRange.setFloor(60);
                } else if (score.longValue() == 120) {
                    scoreRange.setCeiling(85);
                    scoreRange.setFloor(70);
                } else if (score.longValue() == 150) {
                    scoreRange.setCeiling(100);
                    scoreRange.setFloor(80);
                }
            } else if (i == 3) {
                scoreRange.setValue(getString(R.string.exam_no_pass_score));
                if (score.longValue() == 100) {
                    scoreRange.setCeiling(60);
                    scoreRange.setFloor(0);
                } else if (score.longValue() == 120) {
                    scoreRange.setCeiling(70);
                    scoreRange.setFloor(0);
                } else if (score.longValue() == 150) {
                    scoreRange.setCeiling(80);
                    scoreRange.setFloor(0);
                }
            }
            childs.add(scoreRange);
        }
        // Replaces whatever range list the setting held before.
        subjectData.setChilds(childs);
    }

    /**
     * Loads the subject list into the shared adapter and redraws.
     */
    private void showResults(List<GradeSettings.GradeSetting.SubjectSetting> obj) {
        SubjectSelectAdapter adapter = getSubjectSelectAdapter();
        adapter.setItems(obj);
        adapter.notifyDataSetChanged();
    }

    private SubjectSelectAdapter getSubjectSelectAdapter() {
        if (adapter == null) {
            adapter = new SubjectSelectAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.subject_select_view;
    }

    /**
     * True only in grade-setting mode.
     */
    protected boolean getContext2() {
        return "1123".equals(messageType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without text there is nothing to edit or show, so the fragment closes.
        if (StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            if ("1123".equals(messageType)) {
                // A null parse result leaves the list empty and the fragment open.
                subjectData = GradeSettings.GradeSetting.parse(text);
                if (subjectData != null) {
                    List<GradeSettings.GradeSetting.SubjectSetting> obj = subjectData.getSubjects();
                    // With no subjects the score header is never added and submitScore returns
                    // early on a null scoreEdit.
                    if (obj == null || obj.isEmpty()) {
                        return;
                    }
                    // The header is added only after the subject list has been checked for
                    // content.
                    addScoreHeader(subjectData);
                    showResults(obj);
                }
            } else {
                // In the other mode the text is a plain JSON array of categories; a null or empty
                // result shows nothing.
                List<CategoryEntity> obj = new Gson().fromJson(text, new TypeToken<List<CategoryEntity>>() {
                }.getType());
                if (obj != null && !obj.isEmpty()) {
                    showSimpleItems(obj);
                }
            }
        }
    }

    /**
     * The same adapter takes this CategoryEntity list, and createItemView casts items by mode.
     */
    private void showSimpleItems(List<CategoryEntity> obj) {
        SubjectSelectAdapter adapter = getSubjectSelectAdapter();
        adapter.setItems(obj);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The OK button submits, the delete button deletes, and any other click goes to the base
        // class.
        if (id == R.id.title_right_img_btn) {
            submitScore();
        } else if (id == R.id.delete) {
            deleteSubject();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 确定按钮
     */
    private void submitScore() {
        // Returns silently when the setting failed to parse or the score header was never built.
        if (subjectData == null || scoreEdit == null) {
            return;
        }

        String score = scoreEdit.getText().toString();
        if (StringUtils.isEmpty(score)) {
            // An empty score field blocks submission with a toast.
            showLongToastRes(R.string.exam_score_input_tip);
            return;
        } else {

            List<GradeSettings.GradeSetting.SubjectSetting> subjectSettings = subjectData.getSubjects();
            // Becomes true as soon as any subject is ENABLED and then stays true, so one selected
            // subject is enough.
            boolean checkSubject = false;
            if (subjectSettings != null && !subjectSettings.isEmpty()) {
                for (GradeSettings.GradeSetting.SubjectSetting setting : subjectSettings) {
                    checkSubject = setting.getIsSelect() == Constants.EnableFlag.ENABLED ? true : checkSubject;
                }
            }

            // At least one subject must be selected before the result is returned.
            if (!checkSubject) {
                showLongToastRes(R.string.exam_select_subject_please);
                return;
            }

            // A null old total never equals the new one, so the first submit always enters this
            // branch; an unchanged total leaves the ranges as they were.
            Long oldTotal = subjectData.getTotal();
            Long newTotal = Long.valueOf(scoreEdit.getText().toString());
            if (!newTotal.equals(oldTotal)) {
                List<GradeSettings.GradeSetting.ScoreRange> rangeList = subjectData.getChilds();
                // Existing ranges are rewritten in place for 100, 120 or 150. For any other total,
                // such as 90, they stay as they were while the total is still updated.
                if (rangeList != null && !rangeList.isEmpty()) {
                    if (newTotal.longValue() == 100) {
                        applyLevelScores(rangeList, 100);
                    } else if (newTotal.longValue() == 120) {
                        applyLevelScores(rangeList, 120);
                    } else if (newTotal.longValue() == 150) {
                        applyLevelScores(rangeList, 150);
                    }
                } else {
                    /**
                     * 新建分级的
                     */
                    if (addNewGrade) {
                        fillDefaultLevels(Long.valueOf(score));
                    }
                }
                // The total is stored only after the ranges are rebuilt, so the comparison above
                // still sees the old value.
                subjectData.setTotal(Long.valueOf(scoreEdit.getText().toString()));
            }
            // The whole setting, including selection flags, goes back under "text" with the
            // original position.
            String json = GsonUtil.getGson().toJson(subjectData);
            if (!StringUtils.isEmpty(json)) {
                Intent data = new Intent();
                data.putExtra("text", json);
                data.putExtra("position", position);
                setResultAndFinish(data);
            }
        }
    }

    /**
     * 删除按钮
     */
    private void deleteSubject() {
        // Deleting clears every subject's select flag instead of removing subjects, and it skips
        // the score and selection checks that submitScore makes.
        if (subjectData != null) {
            List<GradeSettings.GradeSetting.SubjectSetting> subjectSettings = subjectData.getSubjects();
            if (subjectSettings != null && !subjectSettings.isEmpty()) {
                for (GradeSettings.GradeSetting.SubjectSetting subject : subjectSettings) {
                    if (subject != null) {
                        subject.setIsSelect(Constants.EnableFlag.DISABLED);
                    }
                }
            }
            String json = GsonUtil.getGson().toJson(subjectData);
            if (!StringUtils.isEmpty(json)) {
                Intent data = new Intent();
                data.putExtra("text", json);
                // Lets the caller tell a deletion apart from a normal submit carrying the same
                // payload.
                data.putExtra("IS_DELETED", true);
                data.putExtra("position", position);
                setResultAndFinish(data);
            }
        }
    }

    /**
     * Uses the same table as fillDefaultLevels but changes existing ranges in place by index,
     * keeping their labels. Only indexes 0 to 3 are touched, and a shorter list updates only the
     * ranges it has. For 120 the result is 120–100, 100–85, 85–70 and 70–0.
     */
    private void applyLevelScores(List<GradeSettings.GradeSetting.ScoreRange> rangeList, int score) {
        for (int i = 0; i < rangeList.size(); i++) {
            if (i == 0) {
                if (score == 100) {
                    rangeList.get(i).setCeiling(100);
                    rangeList.get(i).setFloor(85);
                } else if (score == 120) {
                    rangeList.get(i).setCeiling(120);
                    rangeList.get(i).setFloor(100);
                } else if (score == 150) {
                    rangeList.get(i).setCeiling(150);
                    rangeList.get(i).setFloor(130);
                }
            } else if (i == 1) {
                if (score == 100) {
                    rangeList.get(i).setCeiling(85);
                    rangeList.get(i).setFloor(70);
                } else if (score == 120) {
                    rangeList.get(i).setCeiling(100);
                    rangeList.get(i).setFloor(85);
                } else if (score == 150) {
                    rangeList.get(i).setCeiling(130);
                    rangeList.get(i).setFloor(100);
                }
            } else if (i == 2) {
                if (score == 100) {
                    rangeList.get(i).setCeiling(70);
                    rangeList.get(i).setFloor(60);
                } else if (score == 120) {
                    rangeList.get(i).setCeiling(85);
                    rangeList.get(i).setFloor(70);
                } else if (score == 150) {
                    rangeList.get(i).setCeiling(100);
                    rangeList.get(i).setFloor(80);
                }

            } else if (i == 3) {
                if (score == 100) {
                    rangeList.get(i).setCeiling(60);
                    rangeList.get(i).setFloor(0);
                } else if (score == 120) {
                    rangeList.get(i).setCeiling(70);
                    rangeList.get(i).setFloor(0);
                } else if (score == 150) {
                    rangeList.get(i).setCeiling(80);
                    rangeList.get(i).setFloor(0);
                }

            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing keys keep their defaults: messageType null selects category mode, position stays
        // -1, and text stays null, which closes the fragment.
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (args.containsKey("position")) {
            position = args.getInt("position");
        }
        if (args.containsKey("text")) {
            text = args.getString("text");
        }


        if (args.containsKey("exam_add_new_grade")) {
            // Read with a false default; it stays false when the key is absent.
            addNewGrade = args.getBoolean("exam_add_new_grade", false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks only toggle selection in grade-setting mode; in category mode they do nothing.
        if ("1123".equals(messageType)) {
            // Ignore clicks on the header rows
            if (parent instanceof ListView) {
                // With the two headers from addScoreHeader, positions 0 and 1 are headers and
                // position 2 is the first subject.
                if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                    return;
                }
            }
            // The ListView's getItemAtPosition counts header rows itself, so the raw position is
            // passed here.
            GradeSettings.GradeSetting.SubjectSetting item = (GradeSettings.GradeSetting.SubjectSetting) parent.getItemAtPosition(position);
            if (item != null) {
                toggleSelected(item);
                // Redraws so the checkbox reflects the flag toggleSelected just changed.
                getSubjectSelectAdapter().notifyDataSetChanged();
            }
        }
    }


    /**
     * Single-type adapter that shows a checkbox row for either SubjectSetting or CategoryEntity
     * items, depending on messageType.
     */
    private class SubjectSelectAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public SubjectSelectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int itemViewType) {
            View view;
            switch (itemViewType) {
                case 1:
                    GroupCheckHolder h;
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.select_list_item, parent, false);
                        h = new GroupCheckHolder();
                        h.groupView = view.findViewById(R.id.group);
                        h.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        h.textView = (TextView) view.findViewById(R.id.text);
                        ((CheckableLayout) h.groupView).setCheckableChild(h.checkBox);
                        view.setTag(h);
                    } else {
                        view = convertView;
                        h = (GroupCheckHolder) view.getTag();
                    }

                    // The mode decides which item class is cast, so the items must match the mode
                    // that loaded them.
                    if ("1123".equals(messageType)) {
                        GradeSettings.GradeSetting.SubjectSetting obj = (GradeSettings.GradeSetting.SubjectSetting) getItem(position);
                        if (obj != null) {
                            // The checkbox is checked only for ENABLED; null or any other flag
                            // shows it unchecked.
                            if (obj.getIsSelect() == Constants.EnableFlag.ENABLED) {
                                h.checkBox.setChecked(true);
                            } else {
                                h.checkBox.setChecked(false);
                            }
                            h.textView.setText(StringUtils.nullToEmpty(obj.getName()));
                        }
                    } else {
                        CategoryEntity obj = (CategoryEntity) getItem(position);
                        if (obj != null) {
                            // In category mode every row shows checked, and clicks never change
                            // it.
                            h.checkBox.setChecked(true);
                            h.textView.setText(StringUtils.nullToEmpty(obj.getName()));
                        }
                    }
                    break;
                default:
                    // Never reached while getItemViewType always returns 1.
                    view = convertView;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses type 1, the case handled in createItemView.
            return 1;
        }
    }
}
