/*
 * Shows one question's detail from the "text" JSON argument. That covers the question itself, its
 * right-answer block, extra views for types 13, 16 and 17, and the explanation. onCreate parses
 * the question and reads flags from the arguments, closing the screen if there is no valid
 * question. onViewCreated finds the views and inflates each ViewStub once. onActivityCreated then
 * binds everything, showing or hiding each block by the question type and by which answer texts
 * are non-empty. The sort lists get their own adapter, and the right-answer copy is ordered by
 * each option's sort value.
 */
package cn.soldalix.groups.ui.fragment;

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
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.adapter.PraxisSortAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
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
 * 查看某一项习题的详情
 */
@FragmentName(value = "PraxisQuestionDetailFragment")
public class PraxisQuestionDetailFragment extends BaseResponseFragment implements View.OnClickListener {
    /**
     * Set from arguments in onCreate. It stays null when parsing fails, and onActivityCreated
     * then skips binding while the screen closes.
     */
    private Question question;
    /**
     * Passed to praxisView.setDisplayUncorrect. Defaults to false when the argument is missing.
     */
    private boolean dispUncorrect;
    /**
     * Index from the caller's list, handed to praxisView.bindItem.
     */
    private int position;
    /**
     * Only when true are parentId and groupNumber read from the arguments. Otherwise both stay
     * null.
     */
    private boolean fromVc;
    private String parentId;
    private String groupNumber;
    private boolean isTeacher;

    private PraxisView praxisView;

    private View rightAnswerView;
    private View answerView;
    private TextView answerTip;

    private MGWebView rightAnswerWeb;
    private MGWebView answerWeb;

    /**
     * Each ViewStub below and the view it inflates are paired. The view field stays null when the
     * layout lacks that stub, so all later uses check for null.
     */
    private ViewStub singleImageStub;
    private PraxisSingleImageView singleImageView;

    private ViewStub matchStub;
    private PraxisMatchView matchView;

    private ViewStub matchContentStub;
    private PraxisMatchView matchContentView;

    private ViewStub textSortStub;
    private RecyclerView textSortView;

    private ViewStub textSortContentStub; // 文字排序的，题目处要列出待排列的item
    private RecyclerView textSortContentView;

    /**
     * Argument key for the teacher flag, read in onCreate and passed to praxisView.setIsTeacher.
     */
    public static String teacherFlagKey = "IS_TEACHER";

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (question == null)
            return;

        praxisView.setJoinFlag(true);
        praxisView.setIsTeacher(isTeacher);
        praxisView.setDisplayUncorrect(dispUncorrect);
        praxisView.setAnalysis(true);
        // The question must be bound before the blocks below, which only toggle the surrounding
        // answer views.
        praxisView.bindItem(position, question, false, false, false, null, null, null, -1);
        String type = question.getType();
        // The right-answer block is hidden only when the answer text is empty and the type is not
        // 13, 16 or 17. Example: type "16" with an empty answer keeps the block, hides the web
        // view and binds both match views.
        if (StringUtils.isEmpty(question.getRightAnswer()) && !"13".equals(type) && !"16".equals(type) && !"17".equals(type)) {
            rightAnswerView.setVisibility(View.GONE);
        } else {
            // When the answer text is non-empty and the type is outside 13/16/17, this test fails
            // and the block keeps the visibility set by the layout.
            if (StringUtils.isEmpty(question.getRightAnswer()) || "13".equals(type) || "16".equals(type) || "17".equals(type))
                rightAnswerView.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(question.getRightAnswer()))
                rightAnswerWeb.setVisibility(View.GONE);
            else {
                rightAnswerWeb.setVisibility(View.VISIBLE);
                // Renders the answer as HTML with the styling found at
                // Constants.PRAXIS_CLASS_PATH.
                Utility.loadHtmlWithStyle(rightAnswerWeb, question.getRightAnswer(), Constants.PRAXIS_CLASS_PATH);
            }
            if ("16".equals(type)) {
                // The content view is bound without analysis and the answer view with it.
                bindMatchView(matchContentView, false);
                bindMatchView(matchView, true);
            } else {
                if (matchView != null) {
                    matchView.setVisibility(View.GONE);
                }
                if (matchContentView != null) {
                    matchContentView.setVisibility(View.GONE);
                }
            }
            if ("17".equals(type)) {
                // The content list is bound first, in the options' given order. The second call
                // then sorts the same options list in place for the right-answer list.
                bindSortList(textSortContentView, false);
                bindSortList(textSortView, true);
            } else {
                if (textSortView != null) {
                    textSortView.setVisibility(View.GONE);
                }
                if (textSortContentView != null) {
                    textSortContentView.setVisibility(View.GONE);
                }
            }
            if (singleImageView != null) {
                // Type 13 shows the image view only when the question has a non-empty normal logo.
                // All other types hide it.
                if ("13".equals(type)) {
                    if (StringUtils.isEmpty(question.getNormalLogo())) {
                        singleImageView.setVisibility(View.GONE);
                    } else {
                        singleImageView.setVisibility(View.VISIBLE);
                        singleImageView.setImageData(question, null, true, true);
                    }
                } else
                    singleImageView.setVisibility(View.GONE);
            }
        }
        // The explanation block is driven only by the explanation text, whatever the type.
        if (StringUtils.isEmpty(question.getExplain())) {
            answerView.setVisibility(View.GONE);
        } else {
            answerView.setVisibility(View.VISIBLE);
            Utility.loadHtmlWithStyle(answerWeb, question.getExplain(), Constants.PRAXIS_CLASS_PATH);
        }
        // Type "12" uses a different label for the answer heading.
        if("12".equals(type)){
            answerTip.setText(R.string.praxis_right_answer_text);
        }else{
            answerTip.setText(R.string.praxis_right_answer);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A "text" argument holding the question JSON is required. An empty value or a failed
        // parse calls closeSelf and leaves the fields unset.
        String jsonValue = bundle.getString("text");
        if (StringUtils.isEmpty(jsonValue)) {
            closeSelf();
            return;
        }

        Question question = Question.parse(jsonValue);
        if (question == null) {
            closeSelf();
            return;
        }

        this.question = question;
        this.position = bundle.getInt("position");
        // Missing boolean arguments default to false.
        this.dispUncorrect = bundle.getBoolean("disp_uncorrect", false);
        this.fromVc = bundle.getBoolean("from_vc", false);
        this.isTeacher = bundle.getBoolean(teacherFlagKey, false);

        if(fromVc){
            this.parentId = bundle.getString("parent_id");
            this.groupNumber = bundle.getString("group_number");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // praxisView is cleared when the view is torn down, since the next view gets a new one.
        if (praxisView != null)
            praxisView.clear();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.praxis_answer_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        praxisView = (PraxisView) view.findViewById(R.id.praxis_view);
        UIAction.setBackgroundKeepPadding(praxisView, R.drawable.bg_pref_item_divider_none);

        rightAnswerWeb = (MGWebView) view.findViewById(R.id.right_answer);
        answerWeb = (MGWebView) view.findViewById(R.id.answer_web_view);
        rightAnswerView = view.findViewById(R.id.right_answer_view);
        answerView = view.findViewById(R.id.answer_view);
        answerTip = (TextView) view.findViewById(R.id.answer_tip);

        singleImageStub = (ViewStub)view.findViewById(R.id.single_image_stub);
        // A ViewStub inflates only once and then leaves the hierarchy. The null checks skip stubs
        // that are missing or whose view already exists.
        if(singleImageView == null && singleImageStub != null){
            singleImageView = (PraxisSingleImageView)singleImageStub.inflate();
        }

        matchStub = (ViewStub)view.findViewById(R.id.match_view_stub);
        if(matchView == null && matchStub != null){
            View matchViewSt = matchStub.inflate();
            // Both match stubs inflate layouts holding R.id.match_view, so each lookup is scoped
            // to its own inflated root to keep them apart.
            matchView = (PraxisMatchView)matchViewSt.findViewById(R.id.match_view);
        }

        matchContentStub = (ViewStub)view.findViewById(R.id.match_view_content_stub);
        if(matchContentView == null && matchContentStub != null){
            View matchContentViewSt = matchContentStub.inflate();
            matchContentView = (PraxisMatchView)matchContentViewSt.findViewById(R.id.match_view);
        }

        textSortContentStub = (ViewStub)view.findViewById(R.id.text_sort_view_content_stub);
        if(textSortContentView == null && textSortContentStub != null){
            View textSortContentViewSt = textSortContentStub.inflate();
            // The two sort stubs likewise share R.id.text_sort_view and are looked up within their
            // own inflated roots.
            textSortContentView = (RecyclerView)textSortContentViewSt.findViewById(R.id.text_sort_view);
        }

        textSortStub = (ViewStub)view.findViewById(R.id.text_sort_view_stub);
        if(textSortView == null && textSortStub != null){
            View textSortViewSt = textSortStub.inflate();
            textSortView = (RecyclerView)textSortViewSt.findViewById(R.id.text_sort_view);
        }
    }

    /**
     * setAnalysis is called only with true; when dispAnalysis is false, the view's existing
     * analysis setting is left untouched.
     */
    private void bindMatchView(PraxisMatchView matchView, boolean dispAnalysis){
        if(matchView != null){
            if(question != null){
                if(dispAnalysis){
                    matchView.setAnalysis(dispAnalysis);
                }
                matchView.bindData(question, String.valueOf(question.getId()));
                matchView.setVisibility(View.VISIBLE);
            }else{
                matchView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty options leave the RecyclerView without a layout manager or adapter, and its
     * visibility unchanged.
     */
    private void bindSortList(RecyclerView recycleView, boolean isRightAnswer){
        if(recycleView != null){
            List<AnswerItem> answerItems = question.getOptions();
            if(answerItems != null && !answerItems.isEmpty()){
                PraxisSortAdapter praxisSortAdapter;
                recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
                if(isRightAnswer){
                    // Collections.sort reorders the question's own options list in place,
                    // ascending by each item's sort value.
                    Collections.sort(answerItems, new PraxisSortComparator());
                }
                praxisSortAdapter = new PraxisSortAdapter(answerItems);
                recycleView.setAdapter(praxisSortAdapter);
            }
        }
    }

    /**
     * Orders options by getSort ascending. Any item with a null sort compares equal to every other
     * item.
     */
    class PraxisSortComparator implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
            AnswerItem lItem = (AnswerItem)lhs;
            AnswerItem rItem = (AnswerItem)rhs;
            if(lItem.getSort() != null && rItem.getSort() != null){
                return lItem.getSort().compareTo(rItem.getSort());
            }
            return 0;
        }
    }
}
