/*
 * Loads one student's evaluation questions, shows them as a flat list of section titles and typed
 * question rows, lets the user fill in scores and comments, and submits the answers. onCreate
 * reads the arguments, and onViewCreated builds the adapter, the picker and the footer, then sends
 * the question request. handleResponse fills the shared items list from the reply, which the
 * adapter and submitAssess both read. A click stores the row in selectedItem, and the picker, the
 * option dialog and result code 1 later write into that row. The flags finished and mode decide
 * whether rows can be edited and whether the submit button exists.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GrowRecordRequest;
import cn.soldalix.groups.logic.transport.data.AppraisalReport;
import cn.soldalix.groups.logic.transport.data.AppraisalReport.AppraisalItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionTitleHolder;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.ui.view.picker.TextPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName("AssessStudentFragment")
public class FinishedFragment extends PlainListFragment
        implements PickerBase.PickerEventListener {
    /**
     * The clickable row inside the teacher-comment footer. It stays hidden until the question
     * reply yields rows, and a click on it opens the comment editor with request code 2.
     */
    private View footerView;
    /**
     * The value text of the footer row, used to show whether a teacher comment exists yet.
     */
    private TextView evaluateHint;
    private String subTitle;
    private AssessAdapter adapter;
    /**
     * The flattened question list, with each top-level entry followed by its children. It is
     * replaced on every question reply and is read by both the adapter and submitAssess.
     */
    private LinkedList<AppraisalItem> items;
    private String groupNumber;
    /**
     * The row that was clicked last. onConfirm, the option dialog listener and result code 1 all
     * write into whatever row this holds at that moment.
     */
    private AppraisalItem selectedItem;
    private TextPicker scorePicker;
    private String pickerTitle;
    private OptionsDialog optionDialog;
    /**
     * The unit-score map of the selected row. Its keys are shown as dialog labels, and its values
     * are stored as the score.
     */
    private Map<String, String> optionMap;
    /**
     * Holds the overall teacher comment. It comes from the reply's single appraisal, or it is
     * created empty on the first footer click so that result code 2 has a target.
     */
    private AppraisalItem teacherItem;
    private String msgId;
    private String layoutId;
    /**
     * finished and mode together decide if the screen can be edited: when mode is 1 and finished
     * is false, rows and the footer ignore clicks and no submit button is added.
     */
    private boolean finished;
    private Integer mode;
    /**
     * If the argument is empty, this falls back to getUserId2() in onViewCreated.
     */
    private String gradeId;

    @Override
    protected int getLayoutId() {
        return R.layout.assess_student;
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, so it is dropped here before any
        // views or the activity are touched.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Success needs a non-null report whose code is 1; anything else shows an error and
            // stays on the screen. On success the screen finishes with a result intent that
            // carries "text" only when isFinish is "1".
            case 9995:
                AppraisalReport report = (AppraisalReport) response.getData();
                if (report == null || report.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                Intent intent = new Intent();
                if ("1".equals(report.getIsFinish())) {
                    intent.putExtra("text", report.getIsFinish());
                }
                setResultAndFinish(intent);
                break;
            case 9994:
                // The same success rule as above applies here; on failure the list is left as it
                // was.
                AppraisalReport questionsReport = (AppraisalReport) response.getData();
                if (questionsReport == null || questionsReport.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<AppraisalItem> appraisalItems = questionsReport.getAppraisals();
                if (appraisalItems != null) {
                    // A new list replaces any earlier one, so a repeated reply does not duplicate
                    // rows.
                    items = new LinkedList<>();

                    // Flattens the groups in order. For example, A with children a1 and a2 and
                    // then B with child b1 become A, a1, a2, B, b1. getChilds() must not return
                    // null, or addAll throws.
                    for (AppraisalItem appraisalItem : appraisalItems) {
                        items.add(appraisalItem);
                        items.addAll(appraisalItem.getChilds());

                    }
                    // The adapter and the footer are only updated when at least one row exists; an
                    // empty reply leaves the footer hidden.
                    if (!items.isEmpty()) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        UIAction.setFragmentTitle(this, questionsReport.getTitle());
                        footerView.setVisibility(View.VISIBLE);
                    }

                    // Sets the footer state. An existing teacher appraisal shows the appraised
                    // text. With finished set and no appraisal, the footer becomes unclickable and
                    // shows the waiting text. With mode 1, not finished and no appraisal, it shows
                    // the waiting text only.
                    AppraisalItem item = questionsReport.getAppraisal();
                    if (item != null) {
                        teacherItem = item;
                        evaluateHint.setText(R.string.teacher_appraisal_appraisaled);
                    }
                    if (finished && item == null) {
                        footerView.setClickable(false);
                        evaluateHint.setText(R.string.teacher_appraisal_wait_appraisal);
                    }

                    if (!finished && mode == 1 && item == null) {
                        evaluateHint.setText(R.string.teacher_appraisal_wait_appraisal);
                    }
                }
                // Returns instead of breaking, so a handled question reply never also reaches the
                // base handler.
                return;
            default:
                break;
        }
        // Reached for the 9995 case and any unknown request id.
        super.handleResponse(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored completely, including the
        // super call.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    // Code 1 comes from the editor opened for a type 5 row. Its text becomes that
                    // row's comment, and the refresh redraws the row.
                    case 1:
                        String scoreStr = data.getStringExtra("text");
                        selectedItem.setAppraisalComment(scoreStr);
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        String contStr = data.getStringExtra("text");
                        if (contStr != null) {
                            // teacherItem is non-null here because onClick creates it before it
                            // launches the editor with code 2.
                            teacherItem.setAppraisalComment(contStr);
                            evaluateHint.setText(R.string.teacher_appraisal_appraisaled);
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                // Cancelled results and results without data go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read-only state, with mode 1 and not finished, so no row reacts.
        if (mode == 1 && !finished) {
            return;
        }
        // Footer views were added as not selectable, so a position here always maps to a list
        // item.
        selectedItem = (AppraisalItem) parent.getItemAtPosition(position);
        String type = selectedItem.getType();
        if (type != null) {
            // Type 5 rows open a text editor in every state that gets past the guard. The finished
            // flag changes the title and is passed to the editor, and the text comes back under
            // request code 1.
            if (String.valueOf(5).equals(type)) {
                startActivityForResult(
                        NormalActivity.openHint(getActivity(),
                                finished ? getString(R.string.student_assess_edit_hint) : getString(R.string.group_time_table_edit),
                                getString(R.string.student_assess_edit_hint),
                                selectedItem.getAppraisalComment(),
                                R.string.student_assess_edit_hint_toast,
                                finished),
                        1);
            } else if ((String.valueOf(1).equals(type) ||
                    String.valueOf(2).equals(type) ||
                    String.valueOf(7).equals(type) ||
                    String.valueOf(4).equals(type))&& !finished) {
                // For types 1, 2, 7 and 4 while unfinished: a non-empty score list opens the wheel
                // picker, and otherwise a unit-score map opens the option dialog. Rows of type 3
                // and 6 are edited inside their own views.
                List<String> scores = selectedItem.getScores();
                if (scores != null && !scores.isEmpty()) {
                    pickerTitle = selectedItem.getUnit();
                    scorePicker.setList(scores);
                    scorePicker.showAfterHidingKeyboard();
                } else {
                    optionMap = selectedItem.getUnitScore();
                    if (optionMap != null) {
                        // Hides the picker first so that it and the dialog are never shown
                        // together.
                        if (scorePicker != null && scorePicker.isShowing()) {
                            scorePicker.hide();
                        }
                        showOptionDialog();
                    }
                }
            }
        }
    }

    /**
     * Creates the dialog once and reuses it. Its listener reads selectedItem when an option is
     * picked, so it always writes into the row that was clicked last.
     */
    private void showOptionDialog() {
        if (optionDialog == null) {
            optionDialog = new OptionsDialog(getActivity());
            optionDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem option) {
                    // The option's data is the map value, which is stored as the score. For
                    // example, the entry {"Good" -> "2"} shows "Good" and stores "2".
                    String data = (String) option.getData();
                    selectedItem.setScore(data);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The dialog is refilled from optionMap on every show, with a cancel entry added after all
        // the options.
        optionDialog.recycleItems();
        Set<Map.Entry<String, String>> entrySet = optionMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();
            optionDialog.addItemWithData(0, key, value);
        }
        optionDialog.addResItem(-1, R.string.cancel);
        optionDialog.show();
    }

    @Override
    public void onCancel2() {
        if (scorePicker.isShowing()) {
            scorePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        if (scorePicker.isShowing()) {
            scorePicker.hide();
        }
        String score = scorePicker.getScore();
        selectedItem.setScore(score);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null. Missing keys give null strings, false for finished and
        // 0 for mode.
        Bundle args = getArguments();
        layoutId = args.getString("msg_id");
        msgId = args.getString("messaeg_from_user_id");
        subTitle = args.getString("sub_title");
        groupNumber = args.getString("group_number");
        finished = args.getBoolean("finished");
        // mode is stored under the key "text". A missing key gives 0, which counts as editable.
        mode = args.getInt("text");
        gradeId = args.getString("grade_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, subTitle);
        // The submit button is only added when editing is allowed. Without it, submitAssess cannot
        // be reached.
        if (!finished && mode != 1) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
        if (StringUtils.isEmpty(gradeId)) {
            gradeId = getUserId2();
        }
        // The adapter and picker are set up before the request is sent, so the reply always finds
        // them in place.
        adapter = new AssessAdapter(getActivity());
        listView.setAdapter(adapter);
        scorePicker = (TextPicker) view.findViewById(R.id.score_picker);
        scorePicker.setPickerEventListener(this);
        // Both request paths call initHandler() right before they send.
        initHandler();
        new GrowRecordRequest(getActivity().getApplicationContext())
                .requestEvaluateQuestions(layoutId, msgId, groupNumber, "1196", gradeId, new WeakRefResponseListener(this));
        // Footers are added after the request is sent. The reply comes back through the listener
        // later, after footerView and evaluateHint are assigned.
        addFooterViews();
    }

    /**
     * Adds two footers: a section-title row used as a separator, then the teacher-comment row.
     * Both are added as not selectable with listView as their data, so clicks on them go through
     * onClick and not onItemClick.
     */
    private void addFooterViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View footer = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addFooterView(footer, listView, false);
        footer = inflater.inflate(R.layout.evaluate_stage_footer_view, listView, false);
        footerView = footer.findViewById(R.id.item);
        footerView.setOnClickListener(this);
        // Hidden until the question reply has at least one row.
        footerView.setVisibility(View.GONE);
        TextView textView = (TextView) footer.findViewById(R.id.key);
        textView.setText(R.string.student_assess_edit_teacher_comment);
        evaluateHint = (TextView) footer.findViewById(R.id.value);
        evaluateHint.setHint(getString(R.string.grow_evaluate_state_wait));
        UIAction.setBackgroundKeepPadding(footerView, R.drawable.bg_pref_item_divider_none);
        listView.addFooterView(footer, listView, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            // The same rule as onItemClick: the footer only does nothing when mode is 1 and
            // finished is false.
            if (finished || mode != 1) {
                if (teacherItem == null) {
                    teacherItem = new AppraisalItem();
                }

                startActivityForResult(NormalActivity.openHint(getActivity(),
                        finished ? getString(R.string.grow_evaluate_comment_hint) : getString(R.string.group_time_table_edit),
                        getString(R.string.student_assess_edit_hint),
                        teacherItem.getAppraisalComment(),
                        R.string.student_assess_edit_hint_toast,
                        finished),
                        2);
            }
        } else if (id == R.id.title_right_img_btn) {
            submitAssess();
        } else {
            super.onClick(v);
        }

    }

    /**
     * Works in two passes. It first validates every row and stops at the first problem with a
     * toast, and only then builds and sends the payload.
     */
    private void submitAssess() {
        // Does nothing if no question reply has filled the list yet.
        if (items == null || items.isEmpty()) {
            return;
        }
        for (AppraisalItem appraisalItem : items) {
            String type = appraisalItem.getType();
            String s = appraisalItem.getScore();
            if (type != null) {
                // Types 4, 1, 2, 6 and 3 need a score; type 5, type 7 and other codes are never
                // checked.
                if (type.equals(String.valueOf(4)) || type.equals(String.valueOf(1)) || type.equals(String.valueOf(2)) || type.equals(String.valueOf(6)) || type.equals(String.valueOf(3))) {
                    if (StringUtils.isEmpty(s)) {
                        showLongToastRes(R.string.add_evaluate_input_score);
                        return;
                    } else if (type.equals(String.valueOf(6))) {
                        // For type 6, the first score entry is the maximum. For example, with
                        // scores ["100"], an input of "105" parses to 105 > 100 and is rejected,
                        // while "100" passes.
                        List<String> scores = appraisalItem.getScores();
                        if (Utility.isNotEmpty(scores)) {
                            String maxScore = scores.get(0);
                            double score = Double.parseDouble(s);
                            if (score < 0 || score > Integer.parseInt(maxScore)) {
                                showLongToastRes(R.string.add_evaluate_input_right_score);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // The payload holds only the ids and either a comment or a score for each row. Rows with a
        // null type are left out.
        List<AppraisalItem> appraisalItems = new LinkedList<>();
        for (AppraisalItem item : items) {
            String type = item.getType();
            if (type != null) {
                AppraisalItem question = new AppraisalItem();
                question.setContentId(item.getContentId());
                question.firstLevelId = item.firstLevelId;
                question.secondLevelId = item.secondLevelId;
                if (type.equals(String.valueOf(5))) {
                    String comment = item.getAppraisalComment();
                    // Type 5 rows with an empty comment are skipped instead of being sent empty.
                    if (StringUtils.isEmpty(comment)) {
                        continue;
                    }
                    question.setAppraisalComment(comment);
                } else {
                    // All other typed rows send their score as it is, which may be empty for types
                    // that the first pass does not check.
                    question.setScore(item.getScore());
                }
                appraisalItems.add(question);
            }
        }
        AppraisalReport report = new AppraisalReport();
        report.setAppraisals(appraisalItems);
        // A teacherItem created by a footer click but never given text has a null comment and is
        // not attached.
        if (teacherItem != null) {
            if (teacherItem.getAppraisalComment() != null) {
                report.setAppraisal(teacherItem);
            }
        }
        showProgress(R.string.submitting_data, false);
        initHandler();
        // The reply to this request finishes the screen through handleResponse when its code is 1.
        new GrowRecordRequest(getActivity().getApplicationContext()).addEvaluateQuestions(layoutId, msgId, getUserId2(), report, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is cleared and dropped so that its listener, which holds this fragment, does
        // not outlive it.
        if (optionDialog != null) {
            optionDialog.clear();
            optionDialog = null;
        }
    }

    /**
     * Keeps the current watcher so that a recycled row can remove it before it binds to another
     * item.
     */
    class EditTextHolder {
        EditText input;
        InputTextWatcher watcher;
        TextView label;
        ImageView arrow;
    }

    class RatingHolder {
        TextView title;
        RatingBar ratingBar;
    }

    /**
     * Writes the typed text into the score of the item it was built for. Each bind creates a new
     * watcher for that row's item.
     */
    private class InputTextWatcher extends SimpleTextWatcher {
        private AppraisalItem item;

        public InputTextWatcher(AppraisalItem item) {

            this.item = item;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied field stores "", which submitAssess treats as a missing score.
            if (item != null && s != null) {
                item.setScore(s.toString());
            }
        }
    }

    /**
     * Builds one kind of row view per view type, reuses the holder from the view tag, and writes
     * edits straight into the item objects.
     */
    private class AssessAdapter extends GenericListAdapter<AppraisalItem> {
        private final LayoutInflater inflater;

        public AssessAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            final AppraisalItem item = getItem(position);
            switch (viewType) {
                // Rows with a null type map to view type 0 and only show the item name as a
                // section title.
                case 0: {

                    SectionTitleHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionTitleHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionTitleHolder) convertView.getTag();
                    }
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
                }
                // Shows the score through a format string, or the waiting text when the score is
                // empty. These types are edited by the picker or the dialog.
                case 1:
                case 2: {
                    ItemViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.bindViews(convertView);
                        // Lets the label take the spare width while the value keeps its own size.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.keyText.getLayoutParams();
                        params.weight = 1;
                        holder.keyText.setLayoutParams(params);
                        params = (LinearLayout.LayoutParams) holder.valueText.getLayoutParams();
                        params.weight = 0;
                        holder.valueText.setLayoutParams(params);

                        convertView.setTag(holder);
                        holder.valueText.setHint(R.string.grow_evaluate_state_wait);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
                    String itemScore = item.getScore();
                    holder.valueText.setText(StringUtils.isEmpty(itemScore) ? getString(R.string.teacher_appraisal_wait_appraisal) : getString(R.string.publish_subject_measurement_value, itemScore));
                    break;
                }
                // Rating rows parse the score as a float, with an empty score giving 0.
                case 3 : {
                    RatingHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_rating, parent, false);
                        holder = new RatingHolder();
                        View iconView = convertView.findViewById(R.id.icon);
                        iconView.setVisibility(View.GONE);
                        holder.title = (TextView) convertView.findViewById(R.id.key);
                        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
                        params.weight = 1;
                        holder.title.setLayoutParams(params);
                        params = (LinearLayout.LayoutParams) holder.ratingBar.getLayoutParams();
                        params.weight = 0;
                        holder.ratingBar.setLayoutParams(params);
                        convertView.setTag(holder);
                    } else {
                        holder = (RatingHolder) convertView.getTag();
                    }
                    holder.title.setText(StringUtils.nullToEmpty(item.getName()));
                    // setRating runs while the old listener is still attached, but that call
                    // reports fromUser as false, so it never writes into the item the listener
                    // held before.
                    holder.ratingBar.setRating(StringUtils.isEmpty(item.getScore()) ? 0 : Float.parseFloat(item.getScore()));
                    // A new listener is set on each bind and captures this position's item, so a
                    // recycled bar updates the right row.
                    holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            if (fromUser){
                                item.setScore(String.valueOf(rating));
                            }
                        }
                    });
                    // Locks the bar when the screen is finished or in mode 1.
                    if (finished || mode == 1) {
                        holder.ratingBar.setEnabled(false);
                        holder.ratingBar.setFocusable(false);
                    }
                    break;
                }
                case 4:
                case 7:
                case 8: {
                    ItemViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.keyText.getLayoutParams();
                        params.weight = 1;
                        holder.keyText.setLayoutParams(params);
                        params = (LinearLayout.LayoutParams) holder.valueText.getLayoutParams();
                        params.weight = 0;
                        holder.valueText.setLayoutParams(params);
                        holder.valueText.setHint(R.string.grow_evaluate_state_wait);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
                    // If a score list exists, the score is shown formatted even when it is null.
                    // Otherwise the label is looked up in the unit-score map by its value.
                    String score = item.getScore();
                    List<String> scores = item.getScores();
                    if (scores != null) {
                        holder.valueText.setText(StringUtils.nullToEmpty(getString(R.string.publish_subject_measurement_value, score)));
                    } else {
                        Map<String, String> unitScores = item.getUnitScore();
                        if (unitScores != null) {
                            for (Map.Entry<String, String> entry : unitScores.entrySet()) {
                                // Compares only the first character of the score. For example, "2"
                                // or "2.5" both match the entry {"Good" -> "2"} and show "Good".
                                if (score != null && entry.getValue().equals(score.substring(0, 1))) {
                                    String key = entry.getKey();
                                    holder.valueText.setText(StringUtils.nullToEmpty(key));
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case 5: {
                    ItemViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.bindViews(convertView);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.keyText.getLayoutParams();
                        params.weight = 1;
                        holder.keyText.setLayoutParams(params);
                        params = (LinearLayout.LayoutParams) holder.valueText.getLayoutParams();
                        params.weight = 0;
                        holder.valueText.setLayoutParams(params);

                        convertView.setTag(holder);
                        holder.valueText.setHint(R.string.grow_evaluate_state_wait);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
                    String textValue = item.getAppraisalComment();
                    // In the editable state the value text is not set, so a reused view may show
                    // the hint or earlier text. In the read-only state it shows only whether a
                    // comment exists, not the comment itself.
                    if (finished || mode == 1) {
                        holder.valueText.setText(StringUtils.isEmpty(textValue) ? R.string.teacher_appraisal_wait_appraisal : R.string.teacher_appraisal_appraisaled);
                    }
                    break;
                }
                case 6: {
                    EditTextHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_edit_text_a, parent, false);
                        holder = new EditTextHolder();
                        holder.input = (EditText) convertView.findViewById(R.id.value);
                        // A number-only input; submitAssess later checks its range against the
                        // first score entry.
                        holder.input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        holder.label = (TextView) convertView.findViewById(R.id.key);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.label.getLayoutParams();
                        params.weight = 1;
                        holder.label.setLayoutParams(params);
                        params = (LinearLayout.LayoutParams) holder.input.getLayoutParams();
                        params.weight = 0;
                        holder.input.setLayoutParams(params);
                        holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                        holder.arrow.setVisibility(View.GONE);
                        convertView.setTag(holder);
                    } else {
                        holder = (EditTextHolder) convertView.getTag();
                    }
                    // The watcher from the previous bind is removed before a new one is registered.
                    if (holder.watcher != null) {
                        holder.input.removeTextChangedListener(holder.watcher);
                    }
                    InputTextWatcher watcher = new InputTextWatcher(item);
                    holder.watcher = watcher;
                    holder.input.addTextChangedListener(watcher);
                    holder.label.setText(StringUtils.nullToEmpty(item.getName()));
                    List<String> scores = item.getScores();
                    if (Utility.isNotEmpty(scores)) {
                        // The hint shows the maximum from the first score entry, followed by the
                        // unit. For example, ["100"] with the unit "cm" gives the max-value text
                        // for 100 followed by "cm".
                        holder.input.setHint(getString(R.string.teacher_appraisal_max_value, Integer.parseInt(scores.get(0))) + item.getUnit());
                    }
                    String value = item.getScore();
                    // The watcher is already registered, so this setText also writes back into the
                    // item, and a null score becomes "".
                    holder.input.setText(StringUtils.nullToEmpty(value));

                    if (finished || mode == 1) {
                        // Read-only rows show the waiting text in place of an empty value, and the
                        // field is locked.
                        holder.input.setText(StringUtils.isEmpty(value) ? getString(R.string.teacher_appraisal_wait_appraisal) : StringUtils.nullToEmpty(value));
                        holder.input.setEnabled(false);
                        holder.input.setFocusable(false);
                    }
                    break;
                }
            }
            return convertView;
        }

        /**
         * A null type gives 0. The known codes 1 to 7 map to the same number, and any other
         * non-null code gives 8.
         */
        @Override
        public int getItemViewType(int position) {
            AppraisalItem data = getItem(position);
            String type = data.getType();
            if (type != null) {
                if (String.valueOf(3).equals(type)) {
                    return 3;
                }
                if (String.valueOf(5).equals(type)) {//评语
                    return 5;
                }
                if (String.valueOf(1).equals(type)) {
                    return 1;
                }
                if (String.valueOf(2).equals(type)) {
                    return 2;
                }
                if (String.valueOf(4).equals(type)) {
                    return 4;
                }
                if (String.valueOf(6).equals(type)) {//输入
                    return 6;
                }
                if (String.valueOf(7).equals(type)) {
                    return 7;
                }
                return 8;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Covers view types 0 through 8 returned by getItemViewType.
            return 9;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows with a null type, the section titles, cannot be clicked, so onItemClick only
            // ever sees question rows.
            AppraisalItem item = getItem(position);
            return item.getType() != null;
        }
    }
}
