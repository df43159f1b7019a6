/*
 * Shows a questionnaire parsed from the text argument as a list whose row layout depends on each
 * question's type code, lets the user answer it, and sends the answers with
 * submitTeacherAppraisal. All answers live in one HashMap from question id to a list of
 * QuestionOption objects. The fragment's input callbacks write into that map, and the inner
 * adapter hands the same instance to the row views of types 1, 3, 4 and 5 through setCacheData.
 * Self answers from a JSON argument, when present, pre-fill the map in onActivityCreated and also
 * appear under each row as a self result. A remark is edited on a separate screen: onRemarkClicked
 * records which question is being edited, and onActivityResult writes the returned text back into
 * the map.
 */
package cn.soldalix.architecture.appraisal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.AppraisalResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.fragment.PrefListFragment;
import cn.soldalix.groups.ui.view.QuestionSingleSelectScoreView;
import cn.soldalix.groups.ui.view.QuestionStaticInputView;
import cn.soldalix.groups.ui.view.QuestionStaticRemarkInputView;
import cn.soldalix.groups.ui.view.QuestionnaireEssayInputView;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionSelectView;
import cn.soldalix.groups.ui.view.holder.EssayInputHolder;
import cn.soldalix.groups.ui.view.holder.MediaViewHolder;
import cn.soldalix.groups.ui.view.holder.OptionSelectHolder;
import cn.soldalix.groups.ui.view.holder.SingleSelectScoreHolder;
import cn.soldalix.groups.ui.view.holder.StaticInputHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 教师评价
 */
@FragmentName(value = "TeacherAppraisalFragment")
public class TeacherAppraisalFragment extends PrefListFragment implements QuestionSingleSelectScoreView.OptionSelectListener,
        QuestionStaticInputView.InputListener, QuestionStaticRemarkInputView.RemarkListener, QuestionnaireEssayInputView.EssayInputListener,
        QuestionnaireOptionSelectView.OnOptionSelectListener {

    /**
     * Request code given to startActivityForResult in onRemarkClicked and matched again in
     * onActivityResult. Any other request code that returns RESULT_OK is ignored there.
     */
    private static final int ACTION_REMARK = 0x3001;  // 备注编辑

    /**
     * Keyed by question id. The single-answer paths keep one QuestionOption and read index 0.
     * onSelectionChanged and onOptionsSelected store one entry per chosen option. The adapter and
     * row views hold this same instance, so in-place edits reach them without passing the map
     * again.
     */
    private HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> answerMap = new HashMap<>(); // 作答保存
    private String text;  // 正文
    private String subTitle;
    private String appraisalTitle;
    private AppraisalAnswerAdapter answerAdapter;

    /**
     * Set together with currentTargetId by onRemarkClicked before the remark editor opens.
     * onActivityResult reads it back to know which question the returned remark belongs to.
     */
    private Long currentQuestionId; // 判断备注编辑
    /**
     * Option id of the row whose remark is being edited. It is used as the option id only when the
     * returned remark creates a new map entry.
     */
    private Long currentTargetId;

    private List<QuestionInfo.QuestionItem> questions; // 题目
    private Long targetId;

    /**
     * Parsed from selfAnswerJson in onActivityCreated. hasSelfAnswer becomes true only when this
     * list is non-empty, and the adapter hides every self-result row otherwise.
     */
    private List<AppraisalResp.Appraisal.AppraisalQuestion> selfAnswers; // 自评问答
    private String selfAnswerJson;
    private boolean hasSelfAnswer;
    private String userId;

    /**
     * The extra keys match the ones onCreate reads back from its arguments. self_answer_json is
     * read there but not put here, so self answers arrive only if a caller adds that extra itself.
     */
    public static Intent newIntent(Context context, String text, String title, String subTitle, Long targetId, String userId) {
        return NormalActivity.createFragmentIntent(context, TeacherAppraisalFragment.class)
                .putExtra("text", text)
                .putExtra("appraisal_title", title)
                .putExtra("target_id", targetId)
                .putExtra("sub_title", subTitle)
                .putExtra("na_sim", 0x20)
                .putExtra("userId", userId);
    }

    /**
     * Builds the adapter on first use and registers this fragment for all four listener types the
     * adapter forwards to its rows. Later calls return the same instance, so adapter state such as
     * currentPosition persists.
     */
    private AppraisalAnswerAdapter getAnswerAdapter() {
        if (answerAdapter == null) {
            answerAdapter = new AppraisalAnswerAdapter(getActivity());
            answerAdapter.setAnswerMap(answerMap);
            answerAdapter.setInputListener(this);
            answerAdapter.setEssayListener(this);
            answerAdapter.setOptionSelectListener(this);
            answerAdapter.setRemarkListener(this);
        }
        return answerAdapter;
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.teacher_appraisal_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The header is added here, before onActivityCreated calls setAdapter. Older ListView
        // versions accept addHeaderView only before an adapter is set.
        super.onViewCreated(view, savedInstanceState);
        // Clicks on this confirm button reach onClick, which starts submitAnswers.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // The header row reuses the pref_item layout, with only its key text filled with the
        // appraisal title.
        View v = inflater.inflate(R.layout.pref_item, listView, false);
        TextView key = (TextView) v.findViewById(R.id.key);
        key.setText(getString(R.string.teacher_appraisal_wait_appraisal_title, appraisalTitle));
        listView.addHeaderView(v);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's right image button submits. Every other click goes to the parent
        // handler.
        if (id == R.id.title_right_img_btn) {
            submitAnswers();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Turns each map entry into one QuestionItem built from the entry's first option only. Nothing
     * is sent when the question list or the answer map is empty.
     */
    private void submitAnswers() {
        if (questions == null || questions.isEmpty() || answerMap == null || answerMap.isEmpty()) {
            return;
        }

        QuestionInfo.Question params = new QuestionInfo.Question();
        ArrayList<QuestionInfo.QuestionItem> items = new ArrayList<>();

        Set<Map.Entry<Long, ArrayList<QuestionInfo.QuestionOption>>> entries = answerMap.entrySet();
        for (Map.Entry<Long, ArrayList<QuestionInfo.QuestionOption>> answerEntry : entries) {
            Long questionId = answerEntry.getKey(); // 问题id
            ArrayList<QuestionInfo.QuestionOption> value = answerEntry.getValue();
            QuestionInfo.QuestionItem item = new QuestionInfo.QuestionItem();

            QuestionInfo.QuestionOption questionOption = value.get(0);
            if (questionOption == null) {
                continue;
            }

            // An empty answer is rejected only when its question has type "5". The toast names the
            // question's 1-based position, and the whole submission stops. Example: with questions
            // [id 10 type 3, id 20 type 5] and an entry for 20 whose answer is empty, the toast
            // shows "2" and no request is made. An empty answer on any other type is sent as it
            // is.
            if (StringUtils.isEmpty(questionOption.getAnswer())) {
                for (int i = 0; i < questions.size(); i++) {
                    QuestionInfo.QuestionItem questionItem = questions.get(i);
                    if (questionItem.getQuestionId().equals(questionId) && String.valueOf(5).equals(questionItem.getType())) {
                        showShortToast(getString(R.string.teacher_appraisal_score_empty, String.valueOf(i + 1)));
                        return;
                    }
                }
            }

            // For options typed "1" (such as those set by onSelectionChanged) or "4" (such as
            // those set by onOptionsSelected), the option id doubles as the score, converted
            // through its decimal string. Example: option id 7 gives score 7.
            if ("1".equals(StringUtils.nullToEmpty(questionOption.getType())) || String.valueOf(4).equals(questionOption.getType())) {
                item.setScore(Integer.valueOf(String.valueOf(questionOption.getOptionId())));
            }
            item.setQuestionId(questionId);

            // The answer field depends on the option type. For "5", the answer text is parsed as
            // an integer into answerNumber, so it must be numeric. For "4", the option's value is
            // sent. Every other type sends the answer text unchanged. The option's content always
            // goes out as answerText.
            if (String.valueOf(5).equals(questionOption.getType())) {
                item.setAnswerNumber(Integer.valueOf(questionOption.getAnswer()));
            } else if (String.valueOf(4).equals(questionOption.getType())) {
                item.setAnswer(questionOption.getValue());
            } else {
                item.setAnswer(questionOption.getAnswer());
            }
            item.setAnswerText(questionOption.getContent());
            items.add(item);
        }

        // HashMap iteration order is undefined, so the items are not guaranteed to follow question
        // order.
        params.setItems(items);
        // userId comes from the arguments, while the request itself is sent under getUserId2();
        // the two are passed separately.
        params.setUserId(userId);
        params.setTargetId(targetId);

        QuestionInfo info = new QuestionInfo();
        info.setQuestion(params);

        initHandler();
        // The 1068 branch of handleResponse calls dismissProgress for this progress display.
        showProgress(R.string.submitting_data, false);
        MessageManager.getInstance(getActivity().getApplicationContext())
                .submitTeacherAppraisal(getUserId2(), info, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong returns 0 when target_id is absent, and any missing string argument stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            text = arguments.getString("text");
            subTitle = arguments.getString("sub_title");
            appraisalTitle = arguments.getString("appraisal_title");
            targetId = arguments.getLong("target_id");
            selfAnswerJson = arguments.getString("self_answer_json");
            userId = arguments.getString("userId");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Self answers are parsed before the adapter is attached, so hasSelfAnswer is already set
        // when rows first bind.
        selfAnswers = Utility.parseJsonList(selfAnswerJson, AppraisalResp.Appraisal.AppraisalQuestion.class);
        if (Utility.isNotEmpty(selfAnswers)) {
            hasSelfAnswer = true;
        }

        // The adapter is attached even if the parsing below fails, which leaves a list with only
        // the header.
        listView.setAdapter(getAnswerAdapter());

        // If text does not parse or has no items, the method returns before the adapter receives
        // any questions. The list then stays empty, and submitAnswers returns early because
        // questions is null or empty.
        QuestionInfo.Question info = QuestionInfo.Question.parse(text);
        if (info != null) {
            questions = info.getItems();
        } else {
            return;
        }

        if (questions == null || questions.isEmpty()) {
            return;
        }

        // Each question takes its matches from a working copy, so selfAnswers itself stays whole
        // for the adapter's self-result rows. If several self answers share a question id, each
        // one is matched in turn, and the last put into answerMap wins.
        if (Utility.isNotEmpty(selfAnswers)) { // 填充自评数据
            List<AppraisalResp.Appraisal.AppraisalQuestion> pendingAnswers = new ArrayList<>(selfAnswers);
            for (QuestionInfo.QuestionItem question : questions) {
                Long questionId = question.getQuestionId();
                if (pendingAnswers.isEmpty()) {
                    break;
                }
                Iterator<AppraisalResp.Appraisal.AppraisalQuestion> its = pendingAnswers.iterator();
                while (its.hasNext()) {
                    AppraisalResp.Appraisal.AppraisalQuestion it = its.next();
                    if (questionId.equals(it.getQuestionId())) {
                        // Each matched self answer is removed from a working copy. It fills at most
                        // one question, and the outer loop stops as soon as the list is empty.
                        its.remove();

                        ArrayList<QuestionInfo.QuestionOption> optionList = new ArrayList<>();
                        QuestionInfo.QuestionOption questionOption = new QuestionInfo.QuestionOption();
                        optionList.add(questionOption);

                        // A self answer with an option id is a choice. The stored option copies
                        // the question's type, and submitAnswers later uses that type to decide
                        // how the score and answer fields are filled.
                        if (it.getOptionId() != null) { // 选择
                            questionOption.setOptionId(it.getOptionId());
                            questionOption.setType(question.getType());
                        } else { // 非选择
                            List<QuestionInfo.QuestionOption> options = question.getOptions();
                            if (Utility.isNotEmpty(options)) {
                                QuestionInfo.QuestionOption option = options.get(0);
                                questionOption.setOptionId(option.getOptionId());
                            }
                            questionOption.setAnswer(it.getContent());
                        }
                        // The remark is copied in both branches, so a pre-filled answer keeps the
                        // self answer's remark.
                        questionOption.setRemark(it.remark);
                        answerMap.put(questionId, optionList);
                    }
                }
            }
        }
        // setAnswerMap passes the same instance again. setItems followed by notifyDataSetChanged
        // is what first binds the rows.
        getAnswerAdapter().setAnswerMap(answerMap);
        getAnswerAdapter().setItems(questions);
        getAnswerAdapter().notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached. The isAdded check stops the fragment
        // from touching the activity or views at that point.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1068 -> {
                dismissProgress();
                BaseResp data = (BaseResp) response.getData();
                // Code 1 counts as success and closes the screen with an empty result intent. Null
                // data or any other code shows the error and leaves the answers in the map.
                if (data != null && data.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            default -> super.handleResponse(response);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Intent) {
        if (!isAdded()) {
            return;
        }
        // Non-OK results, including a cancelled remark editor, go to the parent untouched, so
        // cancelling leaves the answer map as it was.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, Intent);
            return;
        }

        switch (requestCode) {
            case ACTION_REMARK -> {
                String remark = Intent.getStringExtra("text");
                if (answerMap == null) {
                    answerMap = new HashMap<>();
                }
                // An empty remark removes the whole entry only when its first option also has an
                // empty answer. Example: an entry whose answer is "4" survives an empty remark
                // result.
                if (StringUtils.isEmpty(remark)) { // 备注为空
                    if (answerMap.containsKey(currentQuestionId)) {
                        ArrayList<QuestionInfo.QuestionOption> list = answerMap.get(currentQuestionId);
                        if (StringUtils.isEmpty(list.get(0).getAnswer())) { // 为空就删除
                            answerMap.remove(currentQuestionId);
                        }
                    }
                } else { // 不为空就保存
                    // A non-empty remark updates the first option in place. For a question with no
                    // entry, it creates one holding only the remark and the option id that
                    // onRemarkClicked recorded.
                    if (answerMap.containsKey(currentQuestionId)) {
                        ArrayList<QuestionInfo.QuestionOption> list = answerMap.get(currentQuestionId);
                        list.get(0).setRemark(remark);
                    } else {
                        QuestionInfo.QuestionOption questionOption = new QuestionInfo.QuestionOption();
                        questionOption.setOptionId(currentTargetId);
                        questionOption.setRemark(remark);

                        ArrayList<QuestionInfo.QuestionOption> list = new ArrayList<>();
                        list.add(questionOption);

                        answerMap.put(currentQuestionId, list);
                    }
                }
                // This path calls notifyDataSetChanged so that the rows rebind from the updated
                // map after the editor screen closes.
                getAnswerAdapter().setAnswerMap(answerMap);
                getAnswerAdapter().notifyDataSetChanged();
            }
            default -> {
            }
        }
    }

    @Override
    public void onValueOutOfRange() {
        showLongToastRes(R.string.add_evaluate_input_right_score);
    }

    /**
     * 评分
     */
    @Override
    public void onValueChanged(Long questionId, Long optionId, int value) {
        // Stores the number as decimal text in the first option's answer; for example, value 8 is
        // stored as "8". The given option id is used only when the entry is new. No
        // notifyDataSetChanged follows, and rows read the shared map on their next bind.
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }
        if (answerMap.containsKey(questionId)) {
            ArrayList<QuestionInfo.QuestionOption> list = answerMap.get(questionId);
            list.get(0).setAnswer(String.valueOf(value));
        } else {
            QuestionInfo.QuestionOption questionOption = new QuestionInfo.QuestionOption();
            questionOption.setOptionId(optionId);
            questionOption.setAnswer(String.valueOf(value));

            ArrayList<QuestionInfo.QuestionOption> list = new ArrayList<>();
            list.add(questionOption);

            answerMap.put(questionId, list);
        }
        getAnswerAdapter().setAnswerMap(answerMap);
    }

    @Override
    public void onSelectionChanged(Long questionId, ArrayList<Long> options) {
        // Replaces the question's entry with one option per chosen id, each typed "1", so
        // submitAnswers sends the first one's id as the score. A null or empty selection only
        // removes the entry.
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }
        if (answerMap.containsKey(questionId)) {
            answerMap.remove(questionId);
        }
        if (options == null || options.isEmpty()) {
            return;
        }

        ArrayList<QuestionInfo.QuestionOption> optionList = new ArrayList<>();
        for (Long optionId : options) {
            QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
            option.setOptionId(optionId);
            option.setType("1");
            optionList.add(option);
        }
        answerMap.put(questionId, optionList);
        getAnswerAdapter().setAnswerMap(answerMap);
    }

    @Override
    public void onAnswerChanged(Long questionId, Long optionId, String answer) {

        // Updates the answer of the first stored option in place, or creates an entry with the
        // given option id when the question has none. An entry created by a remark therefore
        // receives the answer on the same option.
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }

        QuestionInfo.QuestionOption option = null;
        if (answerMap.containsKey(questionId)) {
            option = answerMap.get(questionId).get(0);
        }

        if (option == null) {
            option = new QuestionInfo.QuestionOption();
            ArrayList<QuestionInfo.QuestionOption> optionList = new ArrayList<>();
            optionList.add(option);
            option.setOptionId(optionId);

            answerMap.put(questionId, optionList);
        }
        option.setAnswer(answer);
        getAnswerAdapter().setAnswerMap(answerMap);
    }

    @Override
    public void onAnswerCleared(Long questionId) {
        // Clearing removes the entry only when its first option has no content. An entry whose
        // content is set is kept as it is.
        if (answerMap != null && answerMap.containsKey(questionId)) {
            if (StringUtils.isEmpty(answerMap.get(questionId).get(0).getContent())) {
                answerMap.remove(questionId);
                getAnswerAdapter().setAnswerMap(answerMap);
            }
        }
    }

    @Override
    public void onOptionCleared(QuestionInfo.QuestionItem item) {
        // Drops the entry for the item's question, then passes the map back to the adapter.
        Long questionId = item.getQuestionId();
        if (answerMap.containsKey(questionId)) {
            answerMap.remove(questionId);
        }
        getAnswerAdapter().setAnswerMap(answerMap);
    }

    @Override
    public void onOptionsSelected(QuestionInfo.QuestionItem item, ArrayList<QuestionInfo.QuestionOption> options) {
        // The passed list itself becomes the map value after every option in it is typed "4".
        // submitAnswers then reads the first option's id as the score and its value as the answer.
        // An empty or null list leaves the question with no entry.
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }
        Long questionId = item.getQuestionId();
        if (answerMap.containsKey(questionId)) {
            answerMap.remove(questionId);
        }

        if (options != null && !options.isEmpty()) {
            for (QuestionInfo.QuestionOption option : options) {
                option.setType(String.valueOf(4));
            }
            answerMap.put(questionId, options);
            getAnswerAdapter().setAnswerMap(answerMap);
        }
    }

    @Override
    public void onOptionSelected(Long questionId) {
        // Removes any stored answer for the question and adds nothing. A null map means there is
        // nothing to remove.
        if (answerMap == null) {
            return;
        }
        if (answerMap.containsKey(questionId)) {
            answerMap.remove(questionId);
        }
        getAnswerAdapter().setAnswerMap(answerMap);
    }

    @Override
    public void onPositionSelected(int sectionPosition) {
        // The essay and static-input rows receive this section position as currentPosition on
        // their next bind.
        getAnswerAdapter().setCurrentPosition(sectionPosition);
    }

    @Override
    public void onRemarkClicked(Long questionId, Long optionId) {
        // Records the question and option ids for onActivityResult. It then opens the single-text
        // editor, prefilled with the first stored option's content, or with an empty string when
        // the question has no entry.
        currentQuestionId = questionId;
        currentTargetId = optionId;

        String content = "";
        if (answerMap != null && answerMap.containsKey(questionId)) {
            ArrayList<QuestionInfo.QuestionOption> options = answerMap.get(questionId);
            content = options.get(0).getContent();
        }

        Intent intent = NormalActivity.createGroupIntent2(getActivity());
        EditSingleText.putTextExtras(intent, getString(R.string.publish_project_text_hint),
                content,
                getString(R.string.patrol_content_hint), R.string.patrol_content_hint,
                getString(R.string.patrol_content_hint), 3, true, 200);
        intent.putExtra("update_course_info ", true);
        startActivityForResult(intent, ACTION_REMARK);
    }

    @Override
    public void onValueCleared(Long questionId) {
        // Removes the entry when its list is empty, or when the first option's content is empty.
        // An entry with content keeps all its values.
        if (answerMap != null) {
            if (answerMap.containsKey(questionId)) {
                ArrayList<QuestionInfo.QuestionOption> list = answerMap.get(questionId);
                if (Utility.isNotEmpty(list)) {
                    if (StringUtils.isEmpty(list.get(0).getContent())) {
                        answerMap.remove(questionId);
                    }
                } else {
                    answerMap.remove(questionId);
                }
            }
            getAnswerAdapter().setAnswerMap(answerMap);
        }
    }

    /**
     * 适配器
     */
    private class AppraisalAnswerAdapter extends GenericListAdapter<QuestionInfo.QuestionItem> {
        /**
         * Same instance as the fragment's map, set through setAnswerMap. Every bound row view
         * receives it through setCacheData.
         */
        private HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> answerMap;
        /**
         * Section position from onPositionSelected. Essay and static-input rows receive it
         * together with their own position.
         */
        private int currentPosition;
        /**
         * These listeners are handed to row views on every bind, because a recycled view may last
         * have been bound to another question.
         */
        private QuestionStaticInputView.InputListener inputListener;
        private QuestionStaticRemarkInputView.RemarkListener remarkListener;
        private QuestionnaireEssayInputView.EssayInputListener essayListener;
        private QuestionnaireOptionSelectView.OnOptionSelectListener optionSelectListener;

        public AppraisalAnswerAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            QuestionInfo.QuestionItem item = getItem(position);

            switch (type) {
                case 3 -> {
                    EssayInputHolder shortHolder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_essay_item, parent, false);

                        shortHolder = new EssayInputHolder();
                        shortHolder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        shortHolder.essayInputView = (QuestionnaireEssayInputView) convertView.findViewById(R.id.essay_input_view);
                        shortHolder.contentView = convertView.findViewById(R.id.item_self_result);
                        shortHolder.titleText = (TextView) convertView.findViewById(R.id.tv_self_result);
                        convertView.setTag(shortHolder);
                    } else {
                        shortHolder = (EssayInputHolder) convertView.getTag();
                    }

                    // Rows are numbered from 1, the same numbering the empty-score toast in
                    // submitAnswers uses.
                    bindMedia(item, shortHolder, position + 1);
                    shortHolder.essayInputView.setListener(essayListener);
                    shortHolder.essayInputView.setCacheData(answerMap);
                    shortHolder.essayInputView.bindQuestionDefault(item, position, currentPosition);

                    // Essay rows show the self answer's text with the plain self-result wording.
                    showSelfScore(item.getQuestionId(), false, shortHolder);
                }
                case 5 -> {
                    StaticInputHolder staticInputHolder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_statics_remark_item, parent, false);

                        staticInputHolder = new StaticInputHolder();
                        staticInputHolder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        staticInputHolder.staticRemarkInputView = (QuestionStaticRemarkInputView) convertView.findViewById(R.id.statics_input_view);
                        staticInputHolder.contentView = convertView.findViewById(R.id.item_self_result);
                        staticInputHolder.titleText = (TextView) convertView.findViewById(R.id.tv_self_result);
                        convertView.setTag(staticInputHolder);
                    } else {
                        staticInputHolder = (StaticInputHolder) convertView.getTag();
                    }

                    bindMedia(item, staticInputHolder, position + 1);
                    staticInputHolder.staticRemarkInputView.setCacheData(answerMap);
                    staticInputHolder.staticRemarkInputView.setInputListener(inputListener);
                    staticInputHolder.staticRemarkInputView.setRemarkListener(remarkListener);

                    // Only the question's first option is bound to the input. A question without
                    // options hides the input but still shows its media and self score.
                    List<QuestionInfo.QuestionOption> options = item.getOptions();
                    if (options != null && !options.isEmpty()) {
                        QuestionInfo.QuestionOption questionOption = options.get(0);
                        staticInputHolder.staticRemarkInputView.setVisibility(View.VISIBLE);
                        staticInputHolder.staticRemarkInputView.bindInput(questionOption, position, currentPosition);
                    } else {
                        staticInputHolder.staticRemarkInputView.setVisibility(View.GONE);
                    }

                    // true selects the score wording for the self-result line.
                    showSelfScore(item.getQuestionId(), true, staticInputHolder);
                }
                case 4 -> {
                    SingleSelectScoreHolder singleScoreHolder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_single_score_item, parent, false);

                        singleScoreHolder = new SingleSelectScoreHolder();
                        singleScoreHolder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        singleScoreHolder.singleSelectScoreView = (QuestionSingleSelectScoreView) convertView.findViewById(R.id.option_select_view);
                        singleScoreHolder.optionView = convertView.findViewById(R.id.item_self_result);
                        singleScoreHolder.optionText = (TextView) convertView.findViewById(R.id.tv_self_result);
                        convertView.setTag(singleScoreHolder);
                    } else {
                        singleScoreHolder = (SingleSelectScoreHolder) convertView.getTag();
                    }

                    singleScoreHolder.mediaView.setTypeFourStrResId(R.string.questionnaire_single_score);
                    bindMedia(item, singleScoreHolder, position + 1);

                    singleScoreHolder.singleSelectScoreView.setCacheData(answerMap);
                    // This branch registers the fragment directly instead of using a stored
                    // listener field.
                    singleScoreHolder.singleSelectScoreView.setOptionSelectListener(TeacherAppraisalFragment.this);
                    singleScoreHolder.singleSelectScoreView.setQuestionInfo(item);

                    showSelfResult(item, singleScoreHolder);
                }
                case 1 -> {
                    OptionSelectHolder selectHolder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_single_item, parent, false);

                        selectHolder = new OptionSelectHolder();
                        selectHolder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        selectHolder.optionSelectView = (QuestionnaireOptionSelectView) convertView.findViewById(R.id.option_select_view);
                        selectHolder.optionView = convertView.findViewById(R.id.item_self_result);
                        selectHolder.optionText = (TextView) convertView.findViewById(R.id.tv_self_result);
                        convertView.setTag(selectHolder);
                    } else {
                        selectHolder = (OptionSelectHolder) convertView.getTag();
                    }

                    bindMedia(item, selectHolder, position + 1);
                    selectHolder.optionSelectView.setCacheData(answerMap);
                    selectHolder.optionSelectView.setListener(optionSelectListener);
                    selectHolder.optionSelectView.setQuestionInfo(item);

                    showSelfResult(item, selectHolder);
                }
                default -> {
                }
            }

            return convertView;
        }

        private void bindMedia(QuestionInfo.QuestionItem item, MediaViewHolder mediaHolder, int position) {
            // position here is already the 1-based display number.
            mediaHolder.mediaView.bindQuestion(item, position);
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires each getItemViewType result to lie between 0 and 5 for this count.
            // Question types must therefore be numeric strings in that range, and only 1, 3, 4 and
            // 5 are drawn.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            // The type must parse as an int, because Integer.parseInt throws NumberFormatException
            // otherwise.
            String type = getItem(position).getType();
            return Integer.parseInt(type);
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public void setInputListener(QuestionStaticInputView.InputListener inputListener) {
            this.inputListener = inputListener;
        }

        public void setRemarkListener(QuestionStaticRemarkInputView.RemarkListener remarkListener) {
            this.remarkListener = remarkListener;
        }

        public void setEssayListener(QuestionnaireEssayInputView.EssayInputListener essayListener) {
            this.essayListener = essayListener;
        }

        public void setOptionSelectListener(QuestionnaireOptionSelectView.OnOptionSelectListener optionSelectListener) {
            this.optionSelectListener = optionSelectListener;
        }

        public void setAnswerMap(HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> answerMap) {
            // Stores a reference, not a copy, and triggers no refresh. Callers use
            // notifyDataSetChanged when rows must redraw.
            this.answerMap = answerMap;
        }

        // 显示自评结果
        private void showSelfResult(QuestionInfo.QuestionItem item, OptionSelectHolder holder) {
            // Finds the first self answer for the question and locates its option id among the
            // question's options. The row is labelled with the first character of the
            // question_number entry at that option's index. Example: a match on the third option
            // reads index 2 of the array. A missing answer or option, or any exception, hides the
            // row.
            try {
                if (!hasSelfAnswer || item == null || selfAnswers == null) {
                    holder.optionView.setVisibility(View.GONE);
                    return;
                }

                Long id = item.getQuestionId();
                Long optionId = null;
                for (AppraisalResp.Appraisal.AppraisalQuestion appraisalQuestion : selfAnswers) {
                    if (id.equals(appraisalQuestion.getQuestionId())) {
                        optionId = appraisalQuestion.getOptionId();
                        break;
                    }
                }

                if (optionId == null) {
                    holder.optionView.setVisibility(View.GONE);
                    return;
                }

                int number = -1;
                List<QuestionInfo.QuestionOption> options = item.getOptions();
                for (int i = 0; i < options.size(); i++) {
                    if (optionId.equals(options.get(i).getOptionId())) {
                        number = i;
                        break;
                    }
                }

                if (number < 0) {
                    holder.optionView.setVisibility(View.GONE);
                    return;
                }

                // Only the first character of the array item is shown. An index past the array's
                // end throws and lands in the catch, which hides the row.
                String str = getResources().getStringArray(R.array.question_number)[number];
                str = str.substring(0, 1);
                if (StringUtils.isNotBlank(str)) {
                    holder.optionView.setVisibility(View.VISIBLE);
                    holder.optionText.setText(getString(R.string.self_appraisal_result, str));
                } else {
                    holder.optionView.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
                holder.optionView.setVisibility(View.GONE);
            }
        }

        // 显示自评结果
        private void showSelfScore(Long id, boolean showDescription, MediaViewHolder holder) {
            // Shows the content of the first self answer with this question id, and hides the row
            // when that content is blank or absent. showDescription chooses between the score
            // wording and the plain self-result wording.
            if (!hasSelfAnswer || id == null || selfAnswers == null) {
                holder.contentView.setVisibility(View.GONE);
                return;
            }

            String score = null;
            for (AppraisalResp.Appraisal.AppraisalQuestion appraisalQuestion : selfAnswers) {
                if (id.equals(appraisalQuestion.getQuestionId())) {
                    score = appraisalQuestion.getContent();
                    break;
                }
            }

            if (StringUtils.isNotBlank(score)) {
                holder.contentView.setVisibility(View.VISIBLE);
                if (showDescription) {
                    holder.titleText.setText(getString(R.string.self_appraisal_score_result, score));
                } else {
                    holder.titleText.setText(getString(R.string.self_appraisal_result, score));
                }
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
        }
    }
}
