/*
 * Loads one grade's exam-score configuration for a group and turns it into a flat,
 * rebuilt-from-scratch list of rows. Each layer gets a subject row, one row per score range, an
 * add-range row, a segment row and a divider, and a single add-subject row comes last. Each
 * clickable row carries tags (type, layer index, data, range index). onClick reads those tags to
 * open an editor activity. onActivityResult uses the returned position to change gradeList in
 * place, then calls renderGradeList again. The subject catalogue is captured once during
 * rendering, and the subjects no layer has checked are recomputed after every render. Submitting
 * validates every layer, numbers the layers and sends the whole list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.GradeSettings;
import cn.soldalix.groups.logic.transport.data.GradeSettings.GradeSetting;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 考试成绩设置科目设置页（通过群组编号和年级id获取配置）
 */
@FragmentName("ExamGradeSettingDetailFragment")
public class ExamGradeSettingDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Container that renderGradeList empties and refills on every render, so no row view survives
     * a data change.
     */
    private LinearLayout rootView;
    private View emptyView;

    /**
     * The four argument fields are read in onCreate and stay null if the fragment was created
     * without arguments.
     */
    private String groupNumber;
    private String gradeId;
    private String gradeName;
    private String messageType;
    private CategoryLogic requestService;
    /**
     * Same list object the server returned. Callbacks index into it with the layer positions
     * stored in the row tags, so it must not be replaced or reordered between rendering and a
     * callback. It is null until the first successful load.
     */
    private List<GradeSetting> gradeList; // 配置数据集
    /**
     * Subject catalogue. It is filled only while it is still empty, from the first rendered layer
     * that has a total and a non-empty subject list, and it is never cleared afterwards.
     */
    private List<GradeSetting.SubjectSetting> originalSubjects;
    /**
     * Catalogue subjects whose names no layer has checked, held as new UNCHECKED entries.
     * computeMissingSubjects rebuilds it after each render.
     */
    private List<GradeSetting.SubjectSetting> missingSubjects;
    /**
     * Cleared at the start of every render and refilled with each layer's checked subjects, so it
     * always reflects the latest render.
     */
    private List<GradeSetting.SubjectSetting> checkedSubjects; // 该配置涉及的所有已选科目数据集
    /**
     * Scratch list for the layer currently being rendered. It is cleared per layer and then copied
     * into that layer's own subject list.
     */
    private List<GradeSetting.SubjectSetting> gradeCheckedSubjects;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exam_grade_set_detial_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate has already run, so gradeName holds the argument. A missing argument gives an
        // empty title instead of null.
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(gradeName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        rootView = (LinearLayout) view.findViewById(R.id.root_view);
        emptyView = view.findViewById(R.id.empty_view);
        // The lists are created here, and renderGradeList depends on them. The load request goes
        // out in onActivityCreated, which runs after this, so a response cannot reach an
        // uninitialised list.
        originalSubjects = new ArrayList<>();
        missingSubjects = new ArrayList<>();
        checkedSubjects = new ArrayList<>();
        gradeCheckedSubjects = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the ids stay null, and submitSettings later returns without sending
        // anything.
        if (bundle == null) {
            return;
        }
        this.groupNumber = bundle.getString("group_number");
        this.messageType = bundle.getString("message_type");
        this.gradeId = bundle.getString("grade_id");
        this.gradeName = bundle.getString("grade_name");
    }

    // 绑定数据
    private void renderGradeList(List<GradeSetting> gradeList) {
        // Keeps the reference so the tagged positions on the rows line up with this list in later
        // callbacks.
        this.gradeList = gradeList;
        // Every render rebuilds all rows and the checked-subject set from nothing, so repeated
        // calls never duplicate rows or subjects.
        rootView.removeAllViews();
        checkedSubjects.clear();
        if (gradeList != null && !gradeList.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < gradeList.size(); i++) {
                GradeSetting grade = gradeList.get(i);
                if (grade == null) {
                    continue;
                }
                // Reset for each layer, including layers without a total, whose subject block
                // below is skipped.
                gradeCheckedSubjects.clear();
                Long endScore = grade.getTotal();
                // A layer with a null total gets no subject row and its subject list is left
                // untouched, but its score-range rows are still built below.
                if (endScore != null) {
                    // 科目
                    View child = inflater.inflate(R.layout.pref_item_a, rootView, false);
                    TextView keyView = (TextView) child.findViewById(R.id.key);
                    TextView valueView = (TextView) child.findViewById(R.id.value);
                    String score = String.valueOf(endScore);
                    keyView.setText(getString(R.string.exam_score_grade_subject, score));
                    // 显示
                    List<GradeSetting.SubjectSetting> subjects = grade.getSubjects();
                    if (subjects != null && !subjects.isEmpty()) {
                        if (originalSubjects.isEmpty()) {
                            originalSubjects.addAll(subjects);
                        }
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < subjects.size(); j++) {
                            GradeSetting.SubjectSetting subject = subjects.get(j); // 科目
                            // Only CHECKED entries are named, counted as checked and kept.
                            // Nameless checked entries are kept but not shown.
                            if (subject != null && subject.getIsSelect() != null) {
                                if (subject.getIsSelect() == Constants.CheckState.CHECKED) {
                                    if (!StringUtils.isEmpty(subject.getName())) {
                                        sb.append(subject.getName());
                                        sb.append(getString(R.string.comma_format_string));
                                    }
                                    checkedSubjects.add(subject);
                                    gradeCheckedSubjects.add(subject);
                                }
                            }
                        }
                        // Each name is followed by the separator string, so deleteCharAt removes
                        // the final character, which is the tail of the last separator. A layer
                        // with nothing checked leaves the value view empty.
                        if (!StringUtils.isEmpty(sb.toString())) {
                            if (sb.length() > 0) {
                                sb = sb.deleteCharAt(sb.length() - 1);
                                valueView.setText(StringUtils.nullToEmpty(sb.toString()));
                            }
                        }
                    }

                    child.setOnClickListener(this);
                    child.setTag(tagType,"set_subject_category");
                    child.setTag(tagPosition, i);
                    // Rewrites the layer's own subject list to just its checked entries. The
                    // tagged layer and any later submit therefore carry only selected subjects.
                    // addAll copies the entries, so clearing the scratch list for the next layer
                    // leaves this layer intact.
                    if (subjects != null) {
                        subjects.clear();
                        subjects.addAll(gradeCheckedSubjects);
                    }
                    child.setTag(tagData, grade);
                    rootView.addView(child);
                }
                // 成绩等级（成绩区间）
                List<GradeSetting.ScoreRange> scoreList = grade.getChilds();
                // A missing range list is replaced by an empty one stored on the layer. This lets
                // the add-range callback (request 102) append to it, and it makes the null check
                // below always pass.
                if (scoreList == null) {
                    scoreList = new ArrayList<>();
                    grade.setChilds(scoreList);
                }
                if (scoreList != null) {
                    // Index of the range inside its layer. The 102 callback uses it to replace or
                    // delete the right entry.
                    int k = 0;
                    for (GradeSetting.ScoreRange scoreRange : scoreList) {
                        View childGradeScore = inflater.inflate(R.layout.pref_item_a, rootView, false);
                        TextView keyViewScore = (TextView) childGradeScore.findViewById(R.id.key);
                        keyViewScore.setText(StringUtils.nullToEmpty(scoreRange.getValue()));
                        TextView valueViewScore = (TextView) childGradeScore.findViewById(R.id.value);
                        // Both bounds are needed for a value. For example, floor 60 and ceiling 89
                        // shows "60-89". Otherwise a hint is shown.
                        if (scoreRange.getFloor() != null && scoreRange.getCeiling() != null) {
                            valueViewScore.setText(StringUtils.nullToEmpty(String.valueOf(scoreRange.getFloor())) + "-" + StringUtils.nullToEmpty(String.valueOf(scoreRange.getCeiling())));
                        } else {
                            valueViewScore.setHint(R.string.exam_score);
                        }
                        childGradeScore.setOnClickListener(this);
                        childGradeScore.setTag(tagType, "set_grade_score");
                        childGradeScore.setTag(tagPosition, i);
                        childGradeScore.setTag(tagData, scoreRange);
                        childGradeScore.setTag(tagChildPosition, k);
                        rootView.addView(childGradeScore);
                        k++;
                    }
                    // The add-range row carries only the layer index, so the editor returns no
                    // child position for it.
                    View addChildScoreView = inflater.inflate(R.layout.pref_item_a, rootView, false);
                    TextView addNewKey = (TextView) addChildScoreView.findViewById(R.id.key);
                    addNewKey.setText(R.string.add_new_exam_score_grade);
                    addChildScoreView.setOnClickListener(this);
                    addChildScoreView.setTag(tagType, "add_new_grade");
                    addChildScoreView.setTag(tagPosition, i);
                    rootView.addView(addChildScoreView);

                    View segmentView = inflater.inflate(R.layout.pref_item_a, rootView, false);
                    TextView segmentKey = (TextView) segmentView.findViewById(R.id.key);
                    segmentKey.setText(R.string.exam_segment_statistics);
                    TextView segmentFlag = (TextView) segmentView.findViewById(R.id.value);
                    // The current segment value is tagged as a string so onClick can pass it to
                    // the editor for prefilling. A null value leaves the tag unset.
                    if (grade.getSectionScore() != null) {
                        String segmentScore = getString(R.string.publish_group_evaluate_remark_score_fmt, String.valueOf(grade.getSectionScore()));
                        segmentFlag.setText(segmentScore);
                        segmentView.setTag(tagData, String.valueOf(grade.getSectionScore()));
                    }
                    UIAction.setBackgroundKeepPadding(segmentView, R.drawable.bg_pref_item_divider_none);
                    segmentView.setOnClickListener(this);
                    segmentView.setTag(tagType, "add_exam_segment");
                    segmentView.setTag(tagPosition, i);
                    rootView.addView(segmentView);
                }
                // line
                View v = inflater.inflate(R.layout.list_section_item, rootView, false);
                rootView.addView(v);
            }
        }
        // 添加科目入口
        View addSubjectView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, rootView, false);
        TextView subjectKey = (TextView) addSubjectView.findViewById(R.id.key);
        subjectKey.setText(R.string.add_category_course_title);
        addSubjectView.setOnClickListener(this);
        addSubjectView.setTag(tagType, "add_new_subject");
        rootView.addView(addSubjectView);
        // 计算缺失科目
        computeMissingSubjects();
    }

    /**
     * setTag(int, Object) rejects keys whose top byte is below 2. Shifting 5 to 8 into the top
     * byte gives four distinct keys that it accepts.
     */
    private final int tagType = 0x05 << 24;
    private final int tagData = 0x06 << 24;
    private final int tagPosition = 0x07 << 24;
    private final int tagChildPosition = 0x08 << 24;

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached. getString and getActivity need it
        // to be attached.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // Detail load. On success the whole list is rendered, and on failure the error is
            // shown along with the empty view.
            case 1307:
                GradeSettings gradeSettingDetail = (GradeSettings) response.getData();
                if (gradeSettingDetail != null && gradeSettingDetail.getCode() == 1) {
                    renderGradeList(gradeSettingDetail.getGrades());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            // Submit result. The progress dialog opened in submitSettings is dismissed first,
            // whatever the outcome. Success hands back a non-null Intent, which the list fragment
            // needs before it reloads for request 1.
            case 1308:
                GradeSettings gradeSetting = (GradeSettings) response.getData();
                dismissProgress();
                if (gradeSetting != null && gradeSetting.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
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
        // The handler is initialised before the request so the response can be delivered to
        // handleResponse.
        initHandler();
       getRequestService().requestExamGradeSettingDetail(getUserId2(), false, groupNumber, gradeId, new WeakRefResponseListener(this));
    }

    /**
     * Created once, on the application context, and shared by the load and submit requests.
     */
    private CategoryLogic getRequestService() {
        if (requestService == null) {
            requestService = new CategoryLogic(getActivity().getApplicationContext());
        }
        return requestService;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only RESULT_OK results with data change anything. Every other result goes to the
        // superclass.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data == null) {
                    return;
                }
                switch (requestCode) {
                    // Subject editor for a layer. The position is the layer index the row was
                    // tagged with. IS_DELETED removes the whole layer. Otherwise the returned JSON
                    // supplies the new total, the subjects (only when present) and the ranges.
                    case 101:
                        // 科目设置返回（含删除）
                        int adapterPosition = data.getIntExtra("position", -1);
                        if (adapterPosition == -1) {
                            return;
                        }
                        if (data.hasExtra("IS_DELETED") && data.getBooleanExtra("IS_DELETED", false)) {
                            gradeList.remove(adapterPosition);
                            renderGradeList(gradeList);
                        } else {
                            String classJson = data.getStringExtra("text");
                            if (StringUtils.isEmpty(classJson)) {
                                return;
                            }
                            GradeSetting modifyGradeSet = GradeSetting.parse(classJson);
                            if (modifyGradeSet == null) {
                                return;
                            }
                            GradeSetting readyToChangeGrade = gradeList.get(adapterPosition);
                            readyToChangeGrade.setTotal(modifyGradeSet.getTotal());
                            // 科目
                            List<GradeSetting.SubjectSetting> subjectSettings = modifyGradeSet.getSubjects();
                            if (subjectSettings != null) {
                                readyToChangeGrade.setSubjects(subjectSettings);
                            }
                            // 成绩区间
                            readyToChangeGrade.setChilds(modifyGradeSet.getChilds());
                            renderGradeList(gradeList);
                        }
                        break;
                    // Range editor. Editing needs both the layer and the range index, while adding
                    // needs only the layer. Even a delete needs parseable range JSON, because the
                    // checks below return early first.
                    case 102:
                        // 成绩等级编辑的回调
                        String scoreRangeJson = data.getStringExtra("text");
                        int parentAdapterPosition = data.getIntExtra("position", -1); // 父表position
                        int childAdapterPosition = data.getIntExtra("grade_child_position", -1); // 子表position
                        boolean isAddNewGrade = data.getBooleanExtra("exam_add_new_grade", false);
                        if (parentAdapterPosition == -1 || (!isAddNewGrade && childAdapterPosition == -1)) {
                            return;
                        }
                        if (StringUtils.isEmpty(scoreRangeJson)) {
                            return;
                        }
                        GradeSetting.ScoreRange scoreRange = GradeSetting.ScoreRange.parse(scoreRangeJson);
                        if (scoreRange == null) {
                            return;
                        }
                        GradeSetting currentGradeSet = gradeList.get(parentAdapterPosition);
                        List<GradeSetting.ScoreRange> scoreRanges = currentGradeSet.getChilds();
                        if (data.getBooleanExtra("IS_DELETED", false)) {
                            // 删除该子项
                            scoreRanges.remove(childAdapterPosition);
                        } else {
                            if (data.getBooleanExtra("exam_add_new_grade", false)) {
                                // 添加新的成绩等级
                                scoreRanges.add(scoreRange);
                            } else {
                                // Replaces the entry in place by removing it and re-inserting the
                                // new range at the same index.
                                scoreRanges.remove(childAdapterPosition); // 替换该项
                                scoreRanges.add(childAdapterPosition, scoreRange);
                            }
                        }
                        // After any change the ranges are re-sorted by descending floor. For
                        // example, floors 60 and 90 end up in the order 90, 60. Ranges with a null
                        // floor compare as equal, and the stable sort leaves them where they are.
                        Collections.sort(scoreRanges, new GradeScoreComparator());
                        renderGradeList(gradeList);
                        break;
                    // Adds a new layer at the end. The re-render then recomputes missingSubjects
                    // against its checked subjects.
                    case 103:
                        // 添加科目的回调
                        String newGradeSetJson = data.getStringExtra("text");
                        if (StringUtils.isEmpty(newGradeSetJson)) {
                            return;
                        }
                        GradeSetting gradeSetting = GradeSetting.parse(newGradeSetJson);
                        if (gradeSetting == null) {
                            return;
                        }
                        gradeList.add(gradeSetting);
                        renderGradeList(gradeList);
                        break;
                    case 104:
                        // 分段统计的回调
                        String segment = data.getStringExtra("text");
                        int segmentPosition = data.getIntExtra("position", -1); // 父表position
                        if (!StringUtils.isEmpty(segment) && segmentPosition != -1) {
                            if (gradeList != null && gradeList.get(segmentPosition) != null) {
                                gradeList.get(segmentPosition).setSectionScore(Integer.valueOf(segment));
                                renderGradeList(gradeList);
                            }
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rows built by renderGradeList are told apart by the string stored under tagType. Their
        // view id only marks them as rows.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitSettings();
        } else if (id == R.id.item) {
            String type = (String) v.getTag(tagType);
            if ("set_subject_category".equals(type)) {
                // 点击科目跳转科目设置页
                GradeSetting selectedGradeSet = (GradeSetting) v.getTag(tagData);
                int selectPosition = (int) v.getTag(tagPosition);
                if (selectedGradeSet == null) {
                    return;
                }
                // Puts the subjects no layer has checked at the front of this layer's list, so the
                // editor can offer them. removeAll first drops entries left over from an earlier
                // click, so they are not added twice.
                if (selectedGradeSet.getSubjects() != null) {
                    selectedGradeSet.getSubjects().removeAll(missingSubjects);
                    selectedGradeSet.getSubjects().addAll(0, missingSubjects);
                }
                String subjectJson = selectedGradeSet.toJson(); // 将该分层的所有科目传递进入科目设置页
                if (!StringUtils.isEmpty(subjectJson)) {
                    Intent intent = NormalActivity.createTextIntent3(getActivity(), subjectJson);
                    // Echoed back so the 101 callback knows which layer to update.
                    intent.putExtra("position", selectPosition);
                    intent.putExtra("message_type", messageType);
                    startActivityForResult(intent, 101);
                }
            } else if ("set_grade_score".equals(type)) {
                // 点击成绩等级跳转成绩等级页（设置或修改）
                GradeSetting.ScoreRange gradeRange = (GradeSetting.ScoreRange) v.getTag(tagData);
                int gradeParentPosition = (int) v.getTag(tagPosition); // 成绩父item
                int gradeChildPosition = (int) v.getTag(tagChildPosition); // 成绩等级子item
                if (gradeRange == null) {
                    return;
                }
                String rangeJson = gradeRange.toJson();
                if (!StringUtils.isEmpty(rangeJson)) {
                    // The layer and range indexes go along with the request, and the 102 callback
                    // reads them back to find the entry.
                    Intent intent = NormalActivity.createExamGradeIntent(getActivity(), rangeJson, false);
                    intent.putExtra("position", gradeParentPosition);
                    intent.putExtra("grade_child_position", gradeChildPosition);
                    startActivityForResult(intent, 102);
                }
            } else if ("add_new_grade".equals(type)) {
                // 增加新的成绩等级
                int addNewPosition = (int) v.getTag(tagPosition);
                // The add-range request carries no child position. The 102 callback accepts that
                // only when exam_add_new_grade is set on the result.
                Intent intent = NormalActivity.createExamGradeIntent(getActivity(), "", true);
                intent.putExtra("position", addNewPosition);
                startActivityForResult(intent, 102);
            } else if ("add_exam_segment".equals(type)) {
                // 分段统计设置
                int segmentPosition = (int) v.getTag(tagPosition);
                String segmentValue = (String) v.getTag(tagData);
                Intent intent = NormalActivity.createExamGradeIntent(getActivity(), "", true);
                intent.putExtra("exam_set_segment ", true);
                intent.putExtra("position", segmentPosition);
                if (!StringUtils.isEmpty(segmentValue)) {
                    intent.putExtra("text", segmentValue);
                }
                startActivityForResult(intent, 104);
            } else if ("add_new_subject".equals(type)) {
                // 增加新的科目
                if (missingSubjects.isEmpty()) {
                    showLongToastRes(R.string.exam_no_subject_create);
                } else {
                    // A new layer is seeded with only the missing subjects, all UNCHECKED, and
                    // without a total or ranges.
                    GradeSetting gradeSetting = new GradeSetting();
                    gradeSetting.setSubjects(missingSubjects);
                    Intent intent = NormalActivity.createTextIntent3(getActivity(), gradeSetting.toJson());
                    intent.putExtra("message_type", messageType);
                    intent.putExtra("exam_add_new_grade", true);
                    startActivityForResult(intent, 103);
                }
            }
        }
    }

    // 提交设置
    private void submitSettings() {
        // Returns silently when either id is missing, with no toast.
        if (StringUtils.isEmpty(groupNumber) || StringUtils.isEmpty(gradeId)) {
            return;
        }
        // With no layers nothing is sent and no message is shown.
        if (gradeList != null && !gradeList.isEmpty()) {// 没有配置数据则不提交
            // Layers are numbered from 1 in list order. i also advances past null entries, so each
            // level matches the layer's position.
            int i = 1;
            for (GradeSetting grade : gradeList) {
                if (grade != null) {
                    grade.setLevel(String.valueOf(i)); // 层
                    // The first invalid layer stops the submission with a toast. A layer needs a
                    // total, a non-empty subject list, and at least one range, and every range
                    // needs a value, a floor and a ceiling.
                    if (grade.getTotal() == null) {
                        showLongToastRes(R.string.exam_score_input_tip);
                        return;
                    }
                    List<GradeSetting.SubjectSetting> subjects = grade.getSubjects();
                    if (subjects == null || subjects.isEmpty()) {// 如果该层科目为空
                        showLongToastRes(R.string.exam_make_subject_please);
                        return;
                    }
                    List<GradeSetting.ScoreRange> gradeRange = grade.getChilds();
                    if (gradeRange == null || gradeRange.isEmpty()) {
                        showLongToastRes(R.string.exam_make_grade_please);
                        return;
                    }
                    for (GradeSetting.ScoreRange range : gradeRange) {
                        if (range == null || StringUtils.isEmpty(range.getValue()) || range.getFloor() == null || range.getCeiling() == null) {
                            showLongToastRes(R.string.exam_make_grade_please);
                            return;
                        }
                    }
                }
                i++;
            }

            GradeSettings gradeSettings = new GradeSettings();
            gradeSettings.setGradeId(gradeId);
            gradeSettings.setGroupNumber(groupNumber);
            gradeSettings.setGrades(gradeList);
            // The progress dialog shown here is dismissed in the 1308 branch of handleResponse.
            initHandler();
            showProgress(R.string.submitting_data, true);
            getRequestService().requestExamGradeSetting(getUserId2(), gradeSettings, new WeakRefResponseListener(this));
        }
    }

    /**
     * 计算缺失科目（原始科目中未被任何分层选中的科目）
     */
    private void computeMissingSubjects() {
        // Rebuilt from nothing on each call, so removed or newly checked subjects are reflected
        // right away.
        missingSubjects.clear();
        // Without a subject catalogue, no subject is reported missing, so adding a grade shows the
        // "no subject" toast.
        if (originalSubjects == null || originalSubjects.isEmpty()) {
            return;
        }
        // Matching is by name only. Entries with an empty name are ignored on both sides. For
        // example, a catalogue of A, B and C with only A checked produces missing entries for B
        // and C.
        List<String> originalSubjectsTemp = new ArrayList<>(); // 原始的科目
        List<String> checkedSubjectsTemp = new ArrayList<>(); // 该配置的已选择科目
        for (GradeSetting.SubjectSetting subject : originalSubjects) {
            if (subject == null || StringUtils.isEmpty(subject.getName())) {
                continue;
            }
            originalSubjectsTemp.add(subject.getName());
        }
        for (GradeSetting.SubjectSetting subjectSetting : checkedSubjects) {
            if (subjectSetting == null || StringUtils.isEmpty(subjectSetting.getName())) {
                continue;
            }
            checkedSubjectsTemp.add(subjectSetting.getName());
        }
        // 匹配
        for (String origin : originalSubjectsTemp) {
            if (!checkedSubjectsTemp.contains(origin)) {
                GradeSetting.SubjectSetting missingSetting = new GradeSetting.SubjectSetting();
                missingSetting.setIsSelect(Constants.CheckState.UNCHECKED);
                missingSetting.setName(origin);
                missingSubjects.add(missingSetting);
            }
        }
    }

    /**
     * Orders ranges by descending floor. When either floor is null it returns 0, so those pairs
     * keep their relative order in the stable sort.
     */
    class GradeScoreComparator implements Comparator<GradeSetting.ScoreRange> {
        @Override
        public int compare(GradeSetting.ScoreRange score1, GradeSetting.ScoreRange score2) {
            return compareByScore(score1, score2);
        }

        private int compareByScore(GradeSetting.ScoreRange score1, GradeSetting.ScoreRange score2) {
            if (score1.getFloor() != null && score2.getFloor() != null) {
                return score2.getFloor().compareTo(score1.getFloor());
            }
            return 0;
        }
    }
}
