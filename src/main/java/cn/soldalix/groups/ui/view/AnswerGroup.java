/*
 * Shows a questionnaire as a vertical stack of AnswerView rows and gathers the picked options back
 * out. setList rebuilds one AnswerView per question, setAnswer switches the group and every
 * current row into a read-only answer mode, and getAllAnswerOption asks each row for its
 * selection. In answer mode the group takes every touch itself, so the rows never receive taps.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ArticleResp;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AnswerGroup extends LinearLayout {

    /**
     * True while results are shown; while set, onInterceptTouchEvent claims every touch before the
     * children see it.
     */
    private boolean answerMode;

    public AnswerGroup(Context context) {
        super(context);
        initView();
    }

    public AnswerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnswerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 收集每道题选中的选项，没有题目时返回 null
     */
    public List<ArticleResp.QuestionnaireQuestion> getAllAnswerOption() {
        List questionList = new ArrayList<ArticleResp.QuestionnaireQuestion>();
        int count = getChildCount();
        ArticleResp.QuestionnaireQuestion item;
        // With no rows a toast is shown and null is returned rather than an empty list, so callers
        // must check for null before submitting.
        if (count == 0) {
            questionList = null;
            ToastUtils.showToast(getContext(), "目前没有题目,不能提交");
        } else {
            for (int i = 0; i < count; i++) {
                // The cast holds because setList only ever adds AnswerView children.
                AnswerView view = (AnswerView) getChildAt(i);
                item = view.getCurrentSelectOption();
                // Unanswered rows are skipped, so with 3 questions and 2 answered the list holds 2
                // items; it can be empty but is never null on this path.
                if (item != null) {
                    questionList.add(item);
                }
            }
        }

        return questionList;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (answerMode) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setAnswer(boolean answerMode) {
        this.answerMode = answerMode;
        setEnabled(!answerMode);//当不是答卷模式才能点击子空间
        // Only rows that exist now are switched; rows built by a later setList start outside
        // answer mode, so call this after setList.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            // 查查看套卷中的小题
            if (childAt instanceof AnswerView) {
                ((AnswerView) childAt).setAnswer(answerMode);
            }
        }

    }

    public void setList(List<ArticleResp.QuestionnaireQuestion> questionList) {
        // Old rows are dropped first, so a list that Utility.isEmpty reports as empty leaves the
        // group with no rows.
        removeAllViews();
        if (!Utility.isEmpty(questionList)) {
            AnswerView answerView;
            final int paddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.card_message_list_item_padding_bottom);
            for (ArticleResp.QuestionnaireQuestion item : questionList) {
                answerView = new AnswerView(getContext());
                answerView.setQuestionsData(item);
                addView(answerView);
                // The child has layout params only after addView, which gives it default
                // LinearLayout params; the top margin reuses a bottom-padding dimension to space
                // the rows apart.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) answerView.getLayoutParams();
                layoutParams.setMargins(0, paddingBottom, 0, 0);
                answerView.setLayoutParams(layoutParams);
            }
        }
    }

}
