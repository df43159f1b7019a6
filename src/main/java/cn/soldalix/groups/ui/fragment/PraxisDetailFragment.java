/*
 * Shows one question in analysis mode with its reference answer, its explanation and a view
 * specific to its type, and returns a select or unselect choice to the caller. onCreate reads the
 * arguments, onViewCreated finds the views and inflates the three optional stubs, and
 * onActivityCreated loads the question from local storage or the "text" argument and fills those
 * views. Without a question id, or when neither source of question data exists, the fragment
 * closes itself.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.adapter.PraxisSortAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 查看题目界面
 */
@FragmentName("PraxisDetailFragment")
public class PraxisDetailFragment extends BaseFragment2 implements View.OnClickListener {

    private String questionId;
    private Question question;
    private String text; // 题目内容 json
    private PraxisView praxisView;
    /**
     * Selection state passed by the caller; the right button offers its opposite and returns the
     * toggled value.
     */
    private boolean isSelected;
    /**
     * Stays -1 when the caller passed no position; no right button is set then, so nothing can be
     * selected.
     */
    private int position;
    private View answerView;
    private TextView answerTipView;
    private View rightAnswerView;
    private MGWebView answerWebView;
    private MGWebView rightAnswerWebView;
    private ViewStub singleImageStub;
    private PraxisSingleImageView singleImageView;
    private ViewStub matchViewStub;
    private PraxisMatchView matchView;
    private ViewStub textSortStub;
    private RecyclerView textSortView;

    private PraxisSortAdapter textSortAdapter;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.praxis_answer_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The button label names the action it will take: select when the question is not yet
        // selected, unselect when it is.
        if (position != -1) {
            if (!isSelected) {
                UIAction.setRightButton(view, R.string.praxis_select, this);
            } else {
                UIAction.setRightButton(view, R.string.praxis_un_select, this);
            }
        }
        praxisView = (PraxisView) view.findViewById(R.id.praxis_view);
        UIAction.setBackgroundKeepPadding(praxisView, R.drawable.bg_pref_item_divider_none);
        rightAnswerView = view.findViewById(R.id.right_answer_view);
        answerView = view.findViewById(R.id.answer_view);
        rightAnswerWebView = (MGWebView) view.findViewById(R.id.right_answer);
        answerWebView = (MGWebView) view.findViewById(R.id.answer_web_view);
        answerTipView = (TextView) view.findViewById(R.id.answer_tip);
        singleImageStub = (ViewStub) view.findViewById(R.id.single_image_stub);
        // Each stub is inflated here only when its field is still null and the stub exists in the
        // layout; the match view and sort view are then looked up by id inside their inflated
        // layouts.
        if (singleImageView == null && singleImageStub != null) {
            singleImageView = (PraxisSingleImageView) singleImageStub.inflate();
        }
        matchViewStub = (ViewStub) view.findViewById(R.id.match_view_stub);
        if (matchView == null && matchViewStub != null) {
            View match = matchViewStub.inflate();
            matchView = (PraxisMatchView) match.findViewById(R.id.match_view);
        }
        textSortStub = (ViewStub) view.findViewById(R.id.text_sort_view_stub);
        if (textSortView == null && textSortStub != null) {
            View sort = textSortStub.inflate();
            textSortView = (RecyclerView) sort.findViewById(R.id.text_sort_view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        questionId = b.getString("question_id");
        isSelected = b.getBoolean("is_selected",false);
        position = b.getInt("position", -1);
        text = b.getString("text");
        // closeSelf is called when question_id is empty, but the rest of onCreate still runs.
        if (StringUtils.isEmpty(questionId)) {
            closeSelf();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A locally stored question takes priority over the "text" argument. Its getContent value
        // is used as the question JSON.
        ContentQueries.Question querieQuestion = ContentQueries.Question.findQuestion( getActivity(), questionId, getUserId2());
        // When neither a stored question nor the text argument exists, the fragment closes; a
        // stored record with empty content falls back to the text argument.
        if (querieQuestion != null || !StringUtils.isEmpty(text)) {
            String msgJson = null;
            if (querieQuestion != null) {
                msgJson = querieQuestion.getContent();
            }
            if (!StringUtils.isEmpty(msgJson) || !StringUtils.isEmpty(text)) {
                question = Question.parse(StringUtils.isEmpty(msgJson) ? text : msgJson);
                // A null parse result leaves every view in its layout state.
                if (question != null) {
                    String qType = question.getType();

                    // The question is bound in analysis mode with the position from the arguments,
                    // which is -1 when none was passed.
                    praxisView.setAnalysis(true);
                    praxisView.bindItem(position, question, false, false, false, null, null, null, -1);

                    // The reference answer block is hidden only when there is no reference answer
                    // and the type has none of the special views. Otherwise the reference answer
                    // WebView, match view, sort view and single image view are set up in turn.
                    if (StringUtils.isEmpty(question.getRightAnswer()) && !"13".equals(qType)
                            && !"16".contains(qType) && !"17".contains(qType)) {
                        rightAnswerView.setVisibility(View.GONE);
                    } else {
                        if (StringUtils.isEmpty(question.getRightAnswer()) || "13".equals(qType) || "16".contains(qType)
                                || "17".contains(qType)) {
                            rightAnswerView.setVisibility(View.VISIBLE);
                        }
                        // 参考答案
                        if (StringUtils.isEmpty(question.getRightAnswer())) {
                            rightAnswerWebView.setVisibility(View.GONE);
                        } else {
                            rightAnswerWebView.setVisibility(View.VISIBLE);
                            Utility.loadHtmlWithStyle(rightAnswerWebView, question.getRightAnswer(), Constants.PRAXIS_CLASS_PATH);
                        }
                        // For type "16", the match view is bound in analysis mode with the
                        // question id as a string.
                        if ("16".equals(qType)) {
                            if (matchView != null) {
                                if (question != null) {
                                    matchView.setAnalysis(true);
                                    matchView.setVisibility(View.VISIBLE);
                                    matchView.bindData(question, String.valueOf(question.getId()));
                                } else {
                                    matchView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (matchView != null) {
                                matchView.setVisibility(View.GONE);
                            }
                        }
                        // For type "17", the options are sorted in place by their sort key before
                        // being shown. The adapter is created once and then kept, so it holds the
                        // first list it was given; with no options, the sort view keeps its layout
                        // visibility.
                        if ("17".equals(qType)) {
                            if (textSortView != null) {
                                List<AnswerItem> items = question.getOptions();
                                if (items != null && !items.isEmpty()) {
                                    textSortView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    Collections.sort(items, new SortKeyComparator());
                                    if (textSortAdapter == null) {
                                        textSortAdapter = new PraxisSortAdapter(items);
                                    }
                                    textSortView.setAdapter(textSortAdapter);
                                }
                            }
                        } else {
                            if (textSortView != null) {
                                textSortView.setVisibility(View.GONE);
                            }
                        }
                        // For type "13", the single image view is shown only when the question has
                        // a normal logo, and is then bound to that question.
                        if ("13".equals(qType)) {
                            if (singleImageView != null) {
                                if (StringUtils.isEmpty(question.getNormalLogo())) {
                                    singleImageView.setVisibility(View.GONE);
                                } else {
                                    singleImageView.setVisibility(View.VISIBLE);
                                    singleImageView.setImageData(question, null, true, true);
                                }
                            }
                        } else {
                            if (singleImageView != null) {
                                singleImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The explanation block is shown only when the question has explanation text.
                    if (StringUtils.isEmpty(question.getExplain())) {
                        answerView.setVisibility(View.GONE);
                    } else {
                        answerView.setVisibility(View.VISIBLE);
                        Utility.loadHtmlWithStyle(answerWebView, question.getExplain(), Constants.PRAXIS_CLASS_PATH);
                    }
                    // 题型为 12 时使用另一种答案提示
                    if ("12".equals(qType)) {
                        answerTipView.setText(R.string.praxis_right_answer_text);
                    } else {
                        answerTipView.setText(R.string.praxis_right_answer);
                    }
                }
            }
        } else {
            closeSelf();
        }
    }


    /**
     * Orders answer items by the natural order of their sort values; when either value is null,
     * the pair compares as equal.
     */
    private class SortKeyComparator implements Comparator<AnswerItem>
    {
        @Override
        public int compare(AnswerItem lhs, AnswerItem rhs)
        {
            return compareByKey(lhs, rhs);
        }

        public int compareByKey(AnswerItem item1, AnswerItem item2)
        {
            return (item1.getSort() == null || item2.getSort() == null) ?
                    0 : item1.getSort().compareTo(item2.getSort());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (praxisView != null ){
            // The praxis view is cleared together with the view hierarchy.
            praxisView.clear();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // A result is sent only when a question was parsed; it carries the question id and the
            // negated selection state, and then the screen finishes.
            if (question != null) {
                Intent intent = new Intent();
                intent.putExtra("question_id", String.valueOf(question.getId()));
                intent.putExtra("is_selected",!isSelected);
                setResultAndFinish(intent);
            }
        }
    }
}
