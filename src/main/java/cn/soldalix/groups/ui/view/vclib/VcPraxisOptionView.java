/*
 * Displays one answer option of a question: its serial number, HTML content and, for user type
 * "2", the percentage who chose it with a progress bar. bind copies state from an AnswerItem and
 * picks colors from the option's correctness flag, the resultEnable argument and the separately
 * set result-show flag. Selection state is mirrored into the bound AnswerItem, and clicks reported
 * by the content view's other-area listener go to the optional OptionClickListener.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;

public class VcPraxisOptionView extends FrameLayout {

    /**
     * An option counts as correct when its getIsCorrent value equals this flag.
     */
    public static final Integer rightAnswerFlag = 1;

    private TextView serialNumberView;
    private TextView answerRatioText;
    private ProgressBar answerRatioProgress;
    private VcHtmlTextView optionContent;

    private AnswerItem option;
    /**
     * Must be set through setResultShowAnswerEnable before bind; it defaults to false, which hides
     * result coloring and ratios.
     */
    private boolean resultShowAnswer;

    /**
     * Set from bind's resultEnable argument; outside user type "2" it gates whether selected and
     * correct options get state colors.
     */
    public boolean isAnswer;

    public int rightColor;
    public int errorColor;
    public int textColor;
    public Drawable rightProgressDrawable;
    public Drawable errorProgressDrawable;

    public String userType;

    public VcPraxisOptionView(@NonNull Context context) {
        this(context, null);
    }

    public VcPraxisOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisOptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_in_class_praxis_option, this, true);
        serialNumberView = (TextView) findViewById(R.id.serial_number);
        answerRatioText = (TextView) findViewById(R.id.answer_ratio_text);
        answerRatioProgress = (ProgressBar) findViewById(R.id.answer_ratio_progress);
        optionContent = (VcHtmlTextView) findViewById(R.id.option_content);
        rightColor = resolveColor(R.color.vc_liv_praxis_right_color);
        errorColor = resolveColor(R.color.vc_liv_praxis_error_color);
        textColor = resolveColor(R.color.vc_lib_praxis_text_color);
        rightProgressDrawable = getResources().getDrawable(R.drawable.vc_answer_progress_right);
        errorProgressDrawable = getResources().getDrawable(R.drawable.vc_answer_progress_error);
        optionContent.setClickOtherAreaListener(new VcHtmlTextView.ClickOtherAreaListener() {
            @Override
            public void onClickOtherArea() {
                performClick();
            }
        });
        // Other-area clicks on the content notify optionClickListener with the currently bound
        // option; nothing is sent while no listener is set.
        optionContent.setClickOtherAreaListener(new VcHtmlTextView.ClickOtherAreaListener() {
            @Override
            public void onClickOtherArea() {
                if (optionClickListener != null) {
                    optionClickListener.onOptionClick(option);
                }
            }
        });
    }

    public int resolveColor(@ColorRes int color) {
        return getContext().getResources().getColor(color);
    }

    public void bind(AnswerItem answerItem, boolean resultEnable, String userType) {
        // Stored first because setSelected and isRightAnswer read option.
        option = answerItem;
        setIsAnswer(resultEnable);
        setUserType(userType);

        setSelected(answerItem.isSelected());
        // Computed after option is stored: rightColor for a correct option, errorColor otherwise,
        // used only when results are shown.
        int stateColor = getCorrentStateColor();
        optionContent.setHtmlText(StringUtils.nullToEmpty(answerItem.getContent()));
        serialNumberView.setText(StringUtils.nullToEmpty(answerItem.getSerialNumber()));

        // For user type "2" the option shows the share who picked it, colored and drawn by
        // correctness when results are shown; other user types get no ratio.
        if ("2".equals(this.userType)) {
            serialNumberView.setTextColor(resultShowAnswer ? stateColor : textColor);
            answerRatioText.setTextColor(resultShowAnswer ? stateColor : textColor);
            // INVISIBLE keeps the bar's layout space while GONE drops the ratio text entirely.
            answerRatioProgress.setVisibility(resultShowAnswer ? View.VISIBLE : View.INVISIBLE);
            answerRatioText.setVisibility(resultShowAnswer ? View.VISIBLE : View.GONE);
            Drawable d = isRightAnswer() ? rightProgressDrawable : errorProgressDrawable;
            answerRatioProgress.setProgressDrawable(d);
            // The same proportion drives the bar and the label, e.g. 35 gives setProgress(35) and
            // the text "35%".
            answerRatioProgress.setProgress(NumberUtils.unboxInteger(answerItem.getProportion()).intValue());
            answerRatioText.setText(NumberUtils.unboxInteger(answerItem.getProportion()) + "%");
        } else {
            boolean isSelcetd = answerItem.isSelected();
            setSelected(isSelcetd);
            // Example with both flags on: a selected wrong option turns errorColor, an unselected
            // right option rightColor, and an unselected wrong option keeps textColor.
            if (isAnswer && resultShowAnswer && (isSelcetd || isRightAnswer())) {
                serialNumberView.setTextColor(stateColor);
                optionContent.setTextColor(stateColor);
            } else {
                serialNumberView.setTextColor(textColor);
                optionContent.setTextColor(textColor);
            }
        }
    }

    public boolean isRightAnswer() {
        // False while no option is bound.
        return option != null && rightAnswerFlag.equals(option.getIsCorrent());
    }

    public int getCorrentStateColor() {
        return isRightAnswer() ? rightColor : errorColor;
    }

    public void setIsAnswer(boolean ret) {
        isAnswer = ret;
    }

    public void setOptionClickListener(OptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    OptionClickListener optionClickListener;

    public interface OptionClickListener {
        void onOptionClick(AnswerItem option);
    }

    public void setResultShowAnswerEnable(boolean enable) {
        resultShowAnswer = enable;
    }

    @Override
    public void setSelected(boolean selected) {
        // Keeps the bound AnswerItem's selected flag in step with the view's selected state.
        super.setSelected(selected);
        option.setSelected(selected);
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

}
