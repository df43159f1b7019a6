/*
 * Shows a question's title and hosts the widget that collects the answer, chosen from the question
 * type the first time bind runs. Later binds reuse that widget, pushing the result-show flag
 * before delegating to its bind. Answer updates from the inner widget reach this view's
 * onAnswerUpdated and are passed to the outer callback, and getStudentAnswers is forwarded the
 * same way. setWaitAnswer swaps the question for a masking view.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.utils.StringUtils;

public class VcPraxisView extends LinearLayout implements PraxisAnswerResponse, PraxisWidget{

    private VcHtmlTextView titleView;
    private FrameLayout contentContainer;
    private View maskingView;

    private PraxisWidget praxisWidget;
    protected boolean waitAnswer;
    private PraxisAnswerResponse answerResponse;
    /**
     * Handed to the essay widget only when it is created, so it must be set before the first bind
     * of a type "8" question.
     */
    private VcPraxisEssayView.ImageSelectListener imageSelectListener;
    /**
     * Defaults to true and is reapplied to the inner widget on each bind.
     */
    private boolean resultShowAnswer = true;

    public VcPraxisView(Context context) {
        this(context, null);
    }

    public VcPraxisView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_vc_praxis, this, true);
        titleView = (VcHtmlTextView) findViewById(R.id.html_title);
        contentContainer = (FrameLayout) findViewById(R.id.user_answer_content);
        maskingView = findViewById(R.id.praxis_masking_view);
    }

    @Override
    public void bind(Question question, String userType) {
        String title = question.getTitle();
        // Falls back to the content field when the title is empty.
        String content = StringUtils.isEmpty(title) ? question.content : title;
        titleView.setHtmlText(StringUtils.nullToEmpty(content));
        boolean validWidget = true;
        // The widget is created once; a later question of another type is bound into the existing
        // widget.
        if (praxisWidget == null) {
            switch (question.getType()) {
                case "1":
                case "6":
                case "7":
                case "14":
                    validWidget = true;
                    praxisWidget = new VcPraxisOptionGroup(getContext());
                    break;
                case "8":
                    // Essay and filling widgets are not created for user type "2", so bind returns
                    // leaving the content area empty.
                    validWidget = !"2".equals(userType);
                    if (validWidget) {
                        VcPraxisEssayView vcPraxisEssayView = new VcPraxisEssayView(getContext());
                        vcPraxisEssayView.setImageSelectListener(imageSelectListener);
                        praxisWidget = vcPraxisEssayView;
                    }
                    break;
                case "9":
                case "12":
                    validWidget = !"2".equals(userType);
                    if (validWidget) {
                        praxisWidget = new VcFillingView(getContext());
                    }
                    break;
                default:
                    // Unknown types leave praxisWidget null, so a later bind tries creation again.
                    validWidget = false;
                    break;
            }

            if (!validWidget) {
                return;
            }

            if (praxisWidget == null) {
                return;
            }
            contentContainer.addView(praxisWidget.getView());
        }

        // Set before bind so the widget's bind sees the current flag.
        praxisWidget.setResultShowAnswerEnable(resultShowAnswer);
        praxisWidget.bind(question, userType);
        // Registers this view, so widget answer updates flow through onAnswerUpdated to
        // answerResponse.
        praxisWidget.setVcPraxisAnswerResponse(this);
    }

    @Override
    public void onAnswerUpdated(@NonNull Question question) {
        // Dropped silently when no outer callback is registered.
        if (answerResponse != null) {
            answerResponse.onAnswerUpdated(question);
        }
    }

    @Override
    public void getStudentAnswers() {
        if (praxisWidget != null) {
            praxisWidget.getStudentAnswers();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public void setImageSelectListener(VcPraxisEssayView.ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    @Override
    public void setResultShowAnswerEnable(boolean enable) {
        resultShowAnswer = enable;
        if (praxisWidget != null) {
            praxisWidget.setResultShowAnswerEnable(enable);
        }
    }

    @Override
    public void setVcPraxisAnswerResponse(PraxisAnswerResponse response) {
        this.answerResponse = response;
    }

    public void setWaitAnswer(boolean waitAnswer) {
        this.waitAnswer = waitAnswer;
        // INVISIBLE keeps title and content sizes, so the masking view replaces them without the
        // layout collapsing.
        titleView.setVisibility(waitAnswer ? View.INVISIBLE : View.VISIBLE);
        contentContainer.setVisibility(waitAnswer ? View.INVISIBLE : View.VISIBLE);
        maskingView.setVisibility(waitAnswer ? View.VISIBLE : View.GONE);
    }

}
