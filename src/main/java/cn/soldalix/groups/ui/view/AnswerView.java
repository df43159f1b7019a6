/*
 * Renders one questionnaire question as a title plus a RadioGroup of options and tracks which
 * option the user tapped. setQuestionsData builds the buttons and tags each with its option, so
 * onClick can store the tapped one; getCurrentSelectOption turns that choice into a small question
 * object for submission. setAnswer switches to a review mode that checks the options the data
 * marks as selected and colours them as right or wrong. setQuestionsData must run before setAnswer
 * can do more than enable or disable the group.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.ArticleResp;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerView extends FrameLayout implements View.OnClickListener {
    public boolean answerMode;

    private ArticleResp.QuestionnaireQuestion questionData;
    private TextView titleView;
    private RadioGroup optionGroup;

    /**
     * Null until an option is tapped; then holds the option object taken from the tapped button's
     * tag.
     */
    private ArticleResp.AnswerDetail selectedOption;

    public AnswerView(Context context) {
        super(context);
        initView();
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.answer_view, this, true);
        titleView = (TextView) view.findViewById(R.id.title);
        optionGroup = (RadioGroup) view.findViewById(R.id.answer_root);
    }


    /**
     * 获取选中的一个
     */
    public ArticleResp.QuestionnaireQuestion getCurrentSelectOption() {

        ArticleResp.QuestionnaireQuestion item = null;
        if (selectedOption == null) {
            item = null;
        } else {
            // Builds a fresh object carrying only the question id and a one-element option list,
            // e.g. question 12 with option B chosen becomes id 12 with options [B].
            item = new ArticleResp.QuestionnaireQuestion();
            item.setId(questionData.getId());
            ArrayList<ArticleResp.AnswerDetail> list = new ArrayList<>();
            item.setOptions(list);
            list.add(selectedOption);
        }
        return item;
    }

    @Override
    public void onClick(View view) {
        // setQuestionsData gives every button this listener and its option as the tag, so the cast
        // matches; a later tap replaces the earlier choice.
        selectedOption = (ArticleResp.AnswerDetail) view.getTag();
    }


    public void setAnswer(boolean answerMode) {
        this.answerMode = answerMode;
        optionGroup.setEnabled(!answerMode);
        if (questionData == null) {
            return;
        }

        if (!answerMode) {
            return;
        }
        // The option flags are strings, so the constant is turned into its string form before
        // comparing.
        String enableFlag = String.valueOf(Constants.EnableFlag.ENABLED);
        int childCount = optionGroup.getChildCount();
        List<ArticleResp.AnswerDetail> options = questionData.getOptions();

        if (!Utility.isNotEmpty(options)) {
            return;
        }
        // Button i is paired with option i, which relies on setQuestionsData adding one child per
        // option in list order.
        for (int i = 0; i < childCount; i++) {
            ArticleResp.AnswerDetail option = options.get(i);
            // The cast needs the root view of answer_child to be the RadioButton itself.
            RadioButton child = (RadioButton) optionGroup.getChildAt(i);

            if (answerMode) {
                // A chosen option is checked and given the correct colour or the warning colour,
                // depending on its correct flag.
                if (enableFlag.equals(option.getSelected())) {
                    child.setChecked(true);//设置选中
                    // 判断选中的是错还是对
                    if (enableFlag.equals(option.getIsCorrect())) {//如果正确
                        child.setTextColor(getContext().getResources().getColor(R.color.model_essay_tag_select_color));
                    } else {//不正确
                        child.setTextColor(getContext().getResources().getColor(R.color.text_warn));
                    }
                } else {// 未选中
                    // 判断是否为正确选项
                    if (enableFlag.equals(option.getIsCorrect())) {
                        child.setTextColor(getContext().getResources().getColor(R.color.model_essay_tag_select_color));
                    }
                }
            }
        }

    }

    public void setQuestionsData(ArticleResp.QuestionnaireQuestion questionData) {
        this.questionData = questionData;
        // The title is the serial number, a dot and the content, e.g. serial 3 and content Why
        // give 3.Why.
        titleView.setText(StringUtils.nullToEmpty(questionData.serialNumber) + "." + StringUtils.nullToEmpty(questionData.getContent()));
        List<ArticleResp.AnswerDetail> options = questionData.getOptions();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Buttons from a previous bind are removed, so binding again does not stack options.
        optionGroup.removeAllViews();
        int i = 0;
        RadioButton rb;

        for (ArticleResp.AnswerDetail item : options) {
            View view = inflater.inflate(R.layout.answer_child, optionGroup, false);
            rb = (RadioButton) view.findViewById(R.id.rb);
            rb.setText(item.getSerialNumber() + "." + StringUtils.nullToEmpty(item.getContent()));
            // Ids run 0, 1, 2 by position, giving each button in the RadioGroup its own id.
            rb.setId(i);
            rb.setTag(item);
            rb.setOnClickListener(this);
            optionGroup.addView(view);
            i++;
        }

    }


}
