/*
 * Option picker that shows each option's score next to its text, keeps its own list of picked
 * options and reports the list after every toggle. Question types "1" and "4" keep at most one
 * pick; any other type toggles the option in or out of the list.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class QuestionSingleSelectScoreView extends QuestionnaireOptionSelectView {

    OptionSelectListener optionListener;
    ArrayList<QuestionInfo.QuestionOption> selectedOptions = new ArrayList<>();
    @Override
    protected void setOptionText(TextView optionTxt,QuestionInfo.QuestionOption option) {
        // For example, content "Good" with score 5 reads "Good(5分)"; null content becomes empty.
        optionTxt.setText(StringUtils.nullToEmpty(option.getContent()) +"("+option.getScore()+"分"+")");
    }

    public QuestionSingleSelectScoreView(Context context) {
        super(context);
    }

    public QuestionSingleSelectScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionSingleSelectScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void toggleOption(QuestionInfo.QuestionOption option) {
        super.toggleOption(option);
        // Example: picking A then B under type "1" leaves [B]. Under another type it leaves [A,
        // B], and picking A again leaves [B]. Membership is tested with the option's equals.
        if ("1".equals(questionType) || "4".equals(questionType)){
            selectedOptions.clear();
            selectedOptions.add(option);
        }else{
            if(selectedOptions.contains(option)){
                selectedOptions.remove(option);
            }else{
                selectedOptions.add(option);
            }
        }
        if (optionListener != null){
            // An empty list is reported as cleared rather than as an empty selection.
            if (selectedOptions.size() == 0){
                optionListener.onOptionCleared(questionInfo);
            }else{
                optionListener.onOptionsSelected(questionInfo, selectedOptions);
            }

        }
    }

    public interface OptionSelectListener{
        void onOptionsSelected(QuestionInfo.QuestionItem questionInfo, ArrayList<QuestionInfo.QuestionOption> selectedOptions);
        void onOptionCleared(QuestionInfo.QuestionItem questionInfo);
    }

    public void setOptionSelectListener(OptionSelectListener optionListener) {
        this.optionListener = optionListener;
    }
}
