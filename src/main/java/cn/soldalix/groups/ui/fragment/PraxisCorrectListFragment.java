/*
 * Shows one question and the students' answers to it, and lets a teacher either score each answer
 * or only view them. The fragment arguments pick the praxis, the question and the mode;
 * onActivityCreated requests the answer list, and handleResponse fills the question header, the
 * section header and AnswerAdapter from the first returned question. Each row's PraxisScoreBar
 * reports scores through onScoreChanged into the scores map, which the fragment shares with the
 * adapter and its score bars. The tick button turns that map into a Praxis and submits it, and the
 * back button stores the same data locally before leaving.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.CompletionInputValueView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PraxisScoreBar;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaValueView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 批改列表
 */
@FragmentName("PraxisCorrectListFragment")
public class PraxisCorrectListFragment extends BaseFragment2 implements View.OnClickListener,
        PraxisScoreBar.ScoreListener {

    private ListView listView;
    private AnswerAdapter adapter;
    private String praxisId;
    private String questionId;
    /**
     * Set first from the "text" argument, then replaced by the first question of the server
     * response.
     */
    private Question question;
    private MGWebView questionWebView;
    private View questionHeaderView;
    /**
     * Maps a student's user id to the score given to that answer. The same instance is handed to
     * the adapter and, through it, to every row's score bar, so any code that replaces it must
     * pass the new map to the adapter again, as handleResponse does after retainScores.
     */
    private HashMap<String, Integer> scores;
    private boolean fromVc;
    private String parentId;
    private String groupNumber;
    /**
     * Compared with the string form of Constants.EnableFlag.ENABLED: when equal, the screen is
     * read-only, with no tick button, no score listener and a visible selected marker on each row;
     * any other value enables scoring.
     */
    private String type;
    private View answerSectionView;

    /**
     * Stays null in read-only mode; handleResponse uses that null to tell the two modes apart.
     */
    private ImageButton okButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        praxisId = b.getString("praxis_id");
        questionId = b.getString("question_id");
        type = b.getString("type");
        String json = b.getString("text");
        if (!StringUtils.isEmpty(json)) {
            question = Question.parse(json);
        }
        fromVc = b.getBoolean("from_vc", false);
        if (fromVc) {
            parentId = b.getString("parent_id");
            groupNumber = b.getString("group_number");
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.praxis_detail_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        // Headers are added before setAdapter, which older ListView versions require.
        addHeaderViews();
        // getAnswerAdapter creates the adapter and, in scoring mode, also creates the shared score
        // map. That is why scores is already non-null when onActivityCreated checks it.
        listView.setAdapter(getAnswerAdapter());
        // Only scoring mode gets the tick button; the returned button is kept so handleResponse
        // can hide it when there is nothing to score.
        if (!StringUtils.isSameOrEqual(type, String.valueOf(Constants.EnableFlag.ENABLED))) {
            okButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any question passed in the arguments is shown at once; the server result later
        // overwrites it.
        if (question != null) {
            questionHeaderView.setVisibility(View.VISIBLE);
            Utility.loadHtmlWithStyle(questionWebView, question.getTitle(), Constants.PRAXIS_CLASS_PATH);
        } else {
            questionHeaderView.setVisibility(View.GONE);
        }
        // Fallback for read-only mode, where getAnswerAdapter never creates the map.
        if (scores == null) {
            scores = new HashMap<>();
        }
        // 加载数据
        initHandler();
        PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
        // The reply is handled by the correction-list case of handleResponse; the type argument is
        // passed through unchanged.
        manager.getPraxisCorrectList(getUserId2(), praxisId, questionId, type, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is hidden and destroyed together with the view; the header is rebuilt in the
        // next onViewCreated.
        if (null != questionWebView) {
            questionWebView.setVisibility(View.GONE);
            questionWebView.destroy();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment has left its activity are ignored, since its
        // views and getActivity() can no longer be used then.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 4356: // 获取批改列表
                    PraxisDetailResp resp = (PraxisDetailResp) response.getData();
                    // Code 1 counts as success; any other code or a null body shows the response
                    // error instead.
                    if (resp != null && resp.getCode() == 1) {
                        Praxis praxis = resp.getPraxis();
                        if (praxis != null) {
                            List<Question> questions = praxis.getQuestions();
                            if (questions != null && !questions.isEmpty()) {
                                // Only the first question is used; a null first entry hides the
                                // header and leaves the list as it was.
                                question = questions.get(0);
                                if (question == null) {
                                    questionHeaderView.setVisibility(View.GONE);
                                } else {
                                    questionHeaderView.setVisibility(View.VISIBLE);
                                    Utility.loadHtmlWithStyle(questionWebView, question.getTitle(),
                                            Constants.PRAXIS_CLASS_PATH);

                                    List<AnswerItem> students = question.getOptions();
                                    // In scoring mode an empty answer list hides both the answer
                                    // section and the tick button. In read-only mode the section
                                    // is only ever hidden here, because it is made visible only in
                                    // the scoring branch.
                                    if (null != okButton) {
                                        if (null == students || students.isEmpty()) {
                                            if (null != answerSectionView) {
                                                answerSectionView.setVisibility(View.GONE);
                                            }
                                            okButton.setVisibility(View.GONE);
                                        } else {
                                            answerSectionView.setVisibility(View.VISIBLE);
                                            okButton.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (students == null || students.isEmpty()) {
                                            if (answerSectionView != null) {
                                                answerSectionView.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    // retainScores runs before setScoreMap because it may replace
                                    // the map. Example: scores {a=5, b=3} with students a and c
                                    // leaves {a=5}, and the adapter then receives that new map.
                                    retainScores(students);

                                    AnswerAdapter adapter = getAnswerAdapter();
                                    adapter.setItems(students);
                                    adapter.setQuestionType(question.getType());
                                    adapter.setScoreMap(scores);
                                    // Rebinding every row hands the current map and question type
                                    // to each score bar.
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                if (answerSectionView != null) {
                                    answerSectionView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                // Reply to the submission sent from onClick. The progress shown there is dismissed
                // first, and on success an empty result Intent is returned before the screen
                // closes.
                case 4357: // 提交批改
                    dismissProgress();
                    BaseResp error = (BaseResp) response.getData();
                    if (error == null || error.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    } else {
                        // 提交成功
                        Intent intent = new Intent();
                        setResultAndFinish(intent);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onScoreChanged(String userId, int score) {
        if (scores == null) {
            scores = new HashMap<>();
        }
        if (scores.containsKey(userId)) {
            scores.remove(userId);
        }
        if (score >= 0) {
            scores.put(userId, score);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back button: the current scores are saved to the local message store under this praxis
        // and user before going back. The first save inserts a record and later saves update it;
        // with no scores an empty string is stored.
        if (id == R.id.title_left_img_btn) {
            ContentQueries.Message2 message2 = ContentQueries.Message2.findMessage(getActivity(),
                    getUserId2(), praxisId);
            Praxis praxis = buildAnswerSheet();
            if (message2 == null) {
                ContentQueries.Message2.insertMessage(getActivity(), praxisId,
                        String.valueOf(questionId), praxis == null ? "" : praxis.toJson(), getUserId2());
            } else {
                ContentQueries.Message2.updateContent(getActivity(), praxisId,
                        praxis == null ? "" : praxis.toJson(), getUserId2());
            }
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Tick button: with nothing scored, the screen just closes; otherwise the sheet is
            // submitted and the reply arrives in the submission case of handleResponse.
            if (scores == null || scores.isEmpty()) {
                getActivity().onBackPressed();
            } else {
                Praxis praxis = buildAnswerSheet();
                if (praxis != null) {
                    PraxisRequest request = new PraxisRequest();
                    request.setPraxis(praxis);
                    showProgress(R.string.submitting_data, false);
                    initHandler();
                    PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
                    manager.submitCorrect(getUserId2(), request, new WeakRefResponseListener(this));
                }
            }
        }
    }

    /**
     * Keeps only the scores of students present in the new list. A null or empty list clears the
     * map in place, and an empty map is left as it is; otherwise the map is replaced by a new one
     * holding the surviving entries.
     */
    private void retainScores(List<AnswerItem> students) {
        if (students == null || students.isEmpty()) {
            if (scores != null) {
                scores.clear();
            }
            return;
        }
        if (scores == null || scores.isEmpty()) {
            return;
        }
        HashMap<String, Integer> scoreHashMat = new HashMap<>();
        for (AnswerItem item : students) {
            if (scores.containsKey(item.getUserId())) {
                scoreHashMat.put(item.getUserId(), scores.get(item.getUserId()));
            }
        }
        scores = scoreHashMat;
    }

    /**
     * Returns null when no score is held; otherwise it returns one Praxis with one Question whose
     * student list has one StudentStat per map entry, with the score stored as its right rate.
     * praxisId and questionId must parse as long values, or Long.parseLong throws
     * NumberFormatException. Example: {u1=80, u2=60} yields two entries, in the undefined
     * iteration order of HashMap.
     */
    private Praxis buildAnswerSheet() {
        Praxis praxis = null;
        int score = 0;
        if (scores != null && !scores.isEmpty()) {
            praxis = new Praxis();
            praxis.setId(Long.parseLong(praxisId));
            Question question = new Question();
            question.setId(Long.parseLong(questionId));
            Iterator iterator = scores.entrySet().iterator();
            HashMap.Entry entry;
            List<Question.StudentStat> students = new ArrayList<>(); // 学生列表
            while (iterator.hasNext()) {
                entry = (HashMap.Entry) iterator.next();
                String userId = (String) entry.getKey();
                score = ((Integer) entry.getValue()).intValue();
                Question.StudentStat student = new Question.StudentStat();
                student.setUserId(userId);
                student.setRightRate(score);
                students.add(student);
            }
            question.setStudents(students);
            List<Question> questions = new ArrayList<>();
            questions.add(question);
            praxis.setQuestions(questions);
        }

        return praxis;
    }

    /**
     * Creates the adapter on first use only. In scoring mode that first call also creates scores
     * and wires the fragment as the score listener, so later calls never replace the map; the type
     * is reapplied on every call.
     */
    private AnswerAdapter getAnswerAdapter() {
        if (adapter == null) {
            adapter = new AnswerAdapter(getActivity());
            if (!StringUtils.isSameOrEqual(type, String.valueOf(Constants.EnableFlag.ENABLED))) {
                scores = new HashMap<>();
                adapter.setScoreMap(scores);
                adapter.setScoreListener(this);
            }
        }
        adapter.setType(type);
        return adapter;
    }

    /**
     * 列表页面的布局ID
     *
     * @return 布局ID
     */
    protected int getLayoutId() {
        return R.layout.pref_list_view;
    }

    /**
     * Builds two non-selectable list headers, both hidden at first. The question header holds the
     * WebView and is shown once a question is known; the answer section title is shown when
     * answers arrive in scoring mode. The question header is given full-width, wrap-height
     * AbsListView layout params.
     */
    private void addHeaderViews() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.praxis_question_header_view, listView, false);
        questionHeaderView = headerView.findViewById(R.id.item);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        questionHeaderView.setLayoutParams(layoutParams);
        questionWebView = (MGWebView) headerView.findViewById(R.id.question_webview);
        questionHeaderView.setVisibility(View.GONE);
        ((TextView) headerView.findViewById(R.id.section_title)).setText(getString(R.string.praxis_answer_content));
        listView.addHeaderView(questionHeaderView, listView, false);


        View answerHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, listView, false);
        ((TextView) answerHeader.findViewById(R.id.section_title)).setText(getString(R.string.home_work_answer_title));
        answerSectionView = answerHeader;
        answerSectionView.setVisibility(View.GONE);
        listView.addHeaderView(answerHeader, listView, false);
    }

    /**
     * Binds each AnswerItem to a card with avatar, name, relative time, a type-specific answer
     * view and a score bar. Its score map and listener come from the fragment, and type and
     * questionType choose what each row shows.
     */
    public class AnswerAdapter extends GenericListAdapter<AnswerItem> {

        private HashMap<String, Integer> scoreMap;

        private PraxisScoreBar.ScoreListener scoreListener;
        public String type;
        public String questionType;

        public AnswerAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View view = getInflater().inflate(R.layout.correct_list_item, parent, false);
            holder.cardLayout = (LinearLayout) view.findViewById(R.id.card_item);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.answerValueStub = (ViewStub) view.findViewById(R.id.question_answer_value_stub);
            holder.scoreStub = (ViewStub) view.findViewById(R.id.question_score_stub);
            holder.completionStub = (ViewStub) view.findViewById(R.id.completion_value_stub);
            holder.selectedView = view.findViewById(R.id.selected);
            holder.selectedView.setVisibility(View.GONE);
            view.setTag(holder);

            final AnswerItem item = getItem(position);
            ImageDisplayUtils.displayAvatar(holder.avatar, ServerUrls.toThumbUrl(item.getUserAvatar()));
            holder.nameView.setText(StringUtils.nullToEmpty(item.getUserName()));
            // The creation time is parsed as GMT and shown as a relative day; a time that fails to
            // parse leaves the field empty.
            Date date = DateTimeUtil.parseGmtTime(PraxisCorrectListFragment.this.getActivity(), item.getCreateTime());
            if (date != null) {
                holder.timeView.setText(DateTimeUtil.formatRelativeDay(PraxisCorrectListFragment.this.getActivity(), date.getTime()));
            } else {
                holder.timeView.setText("");
            }
            // Question type "8" shows the media answer view and "9" shows the completion input
            // view; for any other type neither is inflated, and only the score bar shows.
            if ("8".equals(questionType)) {
                if (holder.answerValueView == null) {
                    holder.answerValueView = (QuestionAnswerMediaValueView) holder.answerValueStub.inflate();
                }
                if (holder.answerValueView != null) {
                    holder.answerValueView.setVisibility(View.VISIBLE);
                    holder.answerValueView.setDataInfo(item);
                }
                if (holder.completionValueView != null) {
                    holder.completionValueView.setVisibility(View.GONE);
                }
            } else if ("9".equals(questionType)) {
                if (holder.completionValueView == null && holder.completionStub != null) {
                    holder.completionValueView = (CompletionInputValueView) holder.completionStub.inflate();
                }
                if (holder.completionValueView != null) {
                    holder.completionValueView.setVisibility(View.VISIBLE);
                    holder.completionValueView.setDataInfo(item);
                }
                if (holder.answerValueView != null) {
                    holder.answerValueView.setVisibility(View.GONE);
                }
            }
            // The score bar is inflated in both modes. In read-only mode its listener is null, but
            // it still receives the score map that handleResponse sets.
            if (holder.scoreBar == null) {
                holder.scoreBar = (PraxisScoreBar) holder.scoreStub.inflate();
            }
            holder.scoreBar.setScoreListener(scoreListener);
            holder.scoreBar.setScoreMap(scoreMap);
            holder.scoreBar.setDataInfo(item);

            // In read-only mode the selected marker is shown with no click listener; scoring mode
            // hides it.
            if (StringUtils.isSameOrEqual(type, String.valueOf(Constants.EnableFlag.ENABLED))) {
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.selectedView.setOnClickListener(null);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Every card except the first gets a top margin, which spaces the cards apart.
            if (position == 0) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, PraxisCorrectListFragment.this.getResources().getDimensionPixelOffset(R.dimen.card_message_margin_top), 0, 0);
            }
            holder.cardLayout.setLayoutParams(layoutParams);
            return view;
        }

        public void setScoreListener(PraxisScoreBar.ScoreListener scoreListener) {
            this.scoreListener = scoreListener;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setScoreMap(HashMap<String, Integer> scoreMap) {
            this.scoreMap = scoreMap;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        /**
         * Holds a row's views and is stored as the row's tag; the answer, completion and score
         * views stay null until their stub is inflated.
         */
        class ViewHolder {
            LinearLayout cardLayout;
            ImageView avatar;
            TextView nameView;
            TextView timeView;
            ViewStub answerValueStub;
            ViewStub scoreStub;
            ViewStub completionStub;

            QuestionAnswerMediaValueView answerValueView;
            CompletionInputValueView completionValueView;
            PraxisScoreBar scoreBar;
            View selectedView;
        }
    }
}
