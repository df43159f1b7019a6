/*
 * Edits one exam grade band, made of a name, an upper score and a lower score, or picks a segment
 * value, and hands the outcome back in a result intent. onCreate reads the arguments that choose
 * the mode, onViewCreated finds the container and buttons, and onActivityCreated builds the
 * matching rows inside the container. The confirm button returns either the segment text or, once
 * saveGrade has validated and parsed the three fields, the band as JSON. The delete button returns
 * the original text flagged as deleted, and position and childPosition are echoed back so the
 * caller can locate the entry.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GradeSettings;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ExamGradeEditFragment")
public class ExamGradeEditFragment extends BaseResponseFragment implements View.OnClickListener {

    private LinearLayout container;
    /**
     * Incoming text: in grade mode, the band's serialized form read by ScoreRange.parse; in
     * segment mode, the current value. A delete result sends it back unchanged.
     */
    private String gradeText;
    private boolean addNewGrade;
    private EditText nameInput;
    private EditText maxScoreInput;
    private EditText minScoreInput;
    private View deleteView;
    private View emptyView;
    private CustomDialog confirmDialog;
    private GradeSettings.GradeSetting.ScoreRange gradeItem;
    /**
     * Stays -1 only when no arguments exist; if arguments exist but lack the key, Bundle.getInt
     * yields 0. The same holds for childPosition.
     */
    private int position = -1;
    // 如果修改有二级, 二级就需要
    private int childPosition = -1;

    private boolean segmentMode;
    private EditText segmentInput;

    /**
     * Called only when existing text is being edited. A parsed band fills the form and a null
     * parse shows the empty view, and in both cases the delete button is shown and wired.
     */
    private void showGradeItem(GradeSettings.GradeSetting.ScoreRange gradeItem) {
        if (gradeItem != null) {
            container.removeAllViews();
            showGradeForm(gradeItem.getValue(), gradeItem.getCeiling(), gradeItem.getFloor());
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(this);
    }

    private void showGradeForm(String gradeName, Integer maxScore, Integer minScore) {
        // The container is cleared first so a form never stacks on an earlier one.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.input_value_item, container, false);
        TextView title = (TextView) view.findViewById(R.id.tip);
        title.setText(R.string.exam_grade_name);
        // All three rows inflate the same layout and share the input_score id, so each EditText is
        // captured right after its row is inflated rather than looked up later.
        nameInput = (EditText) view.findViewById(R.id.input_score);
        // The name is limited to 10 width units, where ASCII characters count one and other
        // characters two, with a toast on overflow.
        nameInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(10, true)});
        nameInput.setHint(R.string.exam_grade_name_input_limit);
        // A new grade starts blank even if values are passed.
        if (!addNewGrade)
            nameInput.setText(StringUtils.nullToEmpty(gradeName));
        container.addView(view);

        view = inflater.inflate(R.layout.input_value_item, container, false);
        title = (TextView) view.findViewById(R.id.tip);
        title.setText(R.string.exam_score_limit);
        maxScoreInput = (EditText) view.findViewById(R.id.input_score);
        // Number-only input keeps these fields to digits; saveGrade still refuses values too large
        // for an int.
        maxScoreInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        maxScoreInput.setHint(R.string.exam_score);
        if (!addNewGrade && maxScore != null)
            maxScoreInput.setText(String.valueOf(maxScore));
        container.addView(view);

        view = inflater.inflate(R.layout.input_value_item, container, false);
        title = (TextView) view.findViewById(R.id.tip);
        title.setText(R.string.exam_score_lower_limit);
        minScoreInput = (EditText) view.findViewById(R.id.input_score);
        minScoreInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        minScoreInput.setHint(R.string.exam_score);
        if (!addNewGrade && minScore != null)
            minScoreInput.setText(String.valueOf(minScore));
        // The last row drops its divider background.
        UIAction.setBackgroundKeepPadding(view, R.drawable.bg_pref_item_divider_none);
        container.addView(view);

    }

    private void showSegmentForm(List<String> displayText) {

        // Nothing is built before onViewCreated has found the container.
        if (container != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // 段的标题
            View view = inflater.inflate(R.layout.list_section_item, container, false);
            TextView title = (TextView) view.findViewById(R.id.section_title);
            title.setText(R.string.exam_segment_tip);
            container.addView(view);
            // 自定义段
            view = inflater.inflate(R.layout.pref_item_edit_unit, container, false);
            title = (TextView) view.findViewById(R.id.key);
            title.setText(R.string.user_state_custom);
            title = (TextView) view.findViewById(R.id.unit);
            title.setText(R.string.teacher_appraisal_unit);
            segmentInput = (EditText) view.findViewById(R.id.value);
            segmentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Two width units allow at most two digits, with no toast.
            segmentInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(2, false)});
            segmentInput.setHint(R.string.exam_score);
            segmentInput.setText(StringUtils.nullToEmpty(gradeText));
            // Places the cursor after the prefilled text.
            segmentInput.setSelection(StringUtils.nullToEmpty(segmentInput.getText().toString()).length());
            container.addView(view);

            // 五测 to 20 测
            if (displayText != null) {
                for (String text : displayText) {
                    if (StringUtils.isEmpty(text)) {
                        continue;
                    }
                    view = inflater.inflate(R.layout.pref_item, container, false);
                    view.setOnClickListener(this);
                    // The tag holds the preset text, which onClick's item branch returns as the
                    // result.
                    view.setTag(text);

                    title = (TextView) view.findViewById(R.id.key);
                    title.setText(getString(R.string.exam_score_section_format, text));
                    // The preset equal to the current value, ignoring case, is drawn in the link
                    // color.
                    if (StringUtils.isSameIgnoreCase(text, gradeText)) {
                        title.setTextColor(getResources().getColor(R.color.link_text));
                    }
                    container.addView(view);
                }
            }
        }
    }

    /**
     * Creates a band when none was parsed, then checks the name, upper and lower fields in that
     * order and toasts about the first empty one. The name is set on gradeItem before the scores
     * are parsed, so a rejected score leaves the name already changed on that object.
     */
    private void saveGrade() {

        if (gradeItem == null) {
            gradeItem = new GradeSettings.GradeSetting.ScoreRange();
        }

        boolean notify = true;
        if (StringUtils.isEmpty(nameInput.getText().toString())) {
            showLongToastRes(R.string.exam_grade_name_input_tip);
        } else if (StringUtils.isEmpty(maxScoreInput.getText().toString())) {
            showLongToastRes(R.string.exam_score_limit_input_tip);
        } else if (StringUtils.isEmpty(minScoreInput.getText().toString())) {
            showLongToastRes(R.string.exam_score_lower_limit_input_tip);
        } else {
            notify = false;
        }

        if (!notify) {
            gradeItem.setValue(nameInput.getText().toString());
            // Input type restricts these fields to digits, but a value beyond the int range
            // makes Integer.valueOf throw, so such a value is refused with a toast.
            try {
                gradeItem.setCeiling(Integer.valueOf(maxScoreInput.getText().toString()));
            } catch (NumberFormatException e) {
                showLongToastRes(R.string.exam_score_limit_input_tip);
                return;
            }
            try {
                gradeItem.setFloor(Integer.valueOf(minScoreInput.getText().toString()));
            } catch (NumberFormatException e) {
                showLongToastRes(R.string.exam_score_lower_limit_input_tip);
                return;
            }
            // The result holds the band as JSON plus the add flag and both positions, so the
            // caller can tell a new band from an edited one.
            String text = gradeItem.toJson();
            Intent intent = new Intent();
            intent.putExtra("text", text);
            intent.putExtra("exam_add_new_grade", addNewGrade);
            intent.putExtra("position", position);
            intent.putExtra("grade_child_position", childPosition);
            setResultAndFinish(intent);
        }
    }

    /**
     * Returns a delete result. It carries the original text with IS_DELETED
     * so the caller can find and remove the entry. It does nothing when no text was passed in.
     */
    private void finishWithDeleteResult() {
        if (!StringUtils.isEmpty(gradeText)) {
            Intent intent = new Intent();
            intent.putExtra("text", gradeText);
            intent.putExtra("IS_DELETED", true);
            intent.putExtra("position", position);
            intent.putExtra("grade_child_position", childPosition);
            setResultAndFinish(intent);
        }
    }

    /**
     * Limits text by width units: characters below 128 count one and all others count two. It
     * first totals all of dest, including any selection being replaced, then accepts source
     * characters until the total passes maxLength.
     */
    private class MaxLengthInputFilter implements InputFilter {
        private int maxLength;
        // 超出限额时是否提示
        private boolean notifyOnOverflow;
        // 半角(或者英文)
        private int asciiLimit = 128;

        public MaxLengthInputFilter(int maxLength, boolean notifyOnOverflow) {
            this.maxLength = maxLength;
            this.notifyOnOverflow = notifyOnOverflow;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            int keep = 0;
            int i = 0;
            // The loop stops right after the character that pushes the count past maxLength, so i
            // ends one past that character.
            for (; keep <= maxLength && i < dest.length(); ++i) {
                if (dest.charAt(i) < asciiLimit) {
                    ++keep;
                } else {
                    keep += 2;
                }
            }
            // 已经超出最大长度
            if (keep > maxLength) {
                return dest.subSequence(0, i - 1);
            }

            // Example with maxLength 10 and dest "abcdef" (6 units): pasting three non-ASCII
            // characters counts 8, 10 and 12. The third one crosses the limit, so j steps back to
            // 2 and only the first two are kept.
            int j = 0;
            for (; keep <= maxLength && j < source.length(); ++j) {
                if (source.charAt(j) < asciiLimit) {
                    ++keep;
                } else {
                    keep += 2;
                }
            }
            if (keep > maxLength) {
                if (notifyOnOverflow) {
                    // The limit is shown halved, as a count of two-unit characters: 5 for the name
                    // field.
                    showShortToast(getString(R.string.input_limit_tip, maxLength / 2));
                }
                --j;
            }
            return source.subSequence(0, j);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_new_home_work_manage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Segment mode offers four preset choices. Otherwise a new grade gets a blank form and an
        // existing one is parsed from gradeText; with neither the add flag nor any text, no rows
        // are built.
        if (segmentMode) {
            List<String> segments = new ArrayList<String>();
            segments.add(getString(R.string.exam_score_five_section));
            segments.add(getString(R.string.exam_score_ten_section));
            segments.add(getString(R.string.exam_score_fifteen_section));
            segments.add(getString(R.string.exam_score_twenty_section));

            showSegmentForm(segments);
        } else {
            if (addNewGrade) {
                showGradeForm("", null, null);
            } else if (!StringUtils.isEmpty(gradeText)) {
                gradeItem = GradeSettings.GradeSetting.ScoreRange.parse(gradeText);
                showGradeItem(gradeItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // In segment mode the typed value is returned as it stands, even when empty; otherwise
            // saveGrade validates it first.
            if (segmentMode && segmentInput != null) {
                Intent intent = new Intent();
                intent.putExtra("text", StringUtils.nullToEmpty(segmentInput.getText().toString()));
                intent.putExtra("position", position);
                setResultAndFinish(intent);
            } else {
                saveGrade();
            }
        } else if (id == R.id.delete) {
            // While the dialog is showing, a second tap is ignored. The dialog is built once and
            // reused until onDestroyView clears it.
            if ((confirmDialog != null && confirmDialog.isShowing())) {
                return;
            }
            if (confirmDialog == null) {
                confirmDialog = UIAction.createMgDialog(getActivity());
                confirmDialog.setMessageStringRes(R.string.view_group_image_avatar_delete_confirm_msg);
                confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithDeleteResult();
                            }
                        });
                confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            }
            confirmDialog.show();
        } else if (id == R.id.item) {
            String text = (String) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("text", StringUtils.nullToEmpty(text));
            intent.putExtra("position", position);
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            gradeText = data.getString("text");
            addNewGrade = data.getBoolean("exam_add_new_grade", false);
            position = data.getInt("position");
            childPosition = data.getInt("grade_child_position");
            segmentMode = data.getBoolean("exam_set_segment ", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissing here keeps the dialog window from outliving the view, and clearing the field
        // makes the next delete build a fresh dialog for the current activity.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title depends on the mode read in onCreate, which runs before this.
        UIAction.setFragmentTitleRes(this,
                segmentMode ? R.string.exam_segment_title : R.string.exam_grade_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        container = (LinearLayout) view.findViewById(R.id.root_view);
        // showGradeItem shows these two views later.
        deleteView = view.findViewById(R.id.delete);
        emptyView = view.findViewById(R.id.empty_view);
    }
}
