/*
 * Single numeric input row for a questionnaire, with a unit label and range checks. bindRangeInput
 * and bindInput set the allowed range, hint, unit and ids for one option, restore text from
 * cacheData, and restore focus to the row position last touched. onFinishInflate must have run
 * first, because both methods use the editText and unitText it finds. The text watcher added there
 * strips a leading zero, then reports each change to the InputListener as cleared, an in-range
 * integer, or out of range. Both bind methods store the option's question id in optionId and its
 * own id in questionId, and these are the values the listener receives.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionStaticInputView extends LinearLayout{

    public interface InputListener{
        void onValueCleared(Long valueId);
        void onValueChanged(Long valueId,Long questionId, int value);
        void onPositionSelected(int position);
        void onValueOutOfRange();

    }
    /**
     * Earlier answers keyed by the value stored in optionId; the first entry's content is the text
     * restored into the field.
     */
    public HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> cacheData;

    public void setCacheData(HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> cacheData) {
        this.cacheData = cacheData;
    }

    public InputListener listener;
    private int minValue;
    private int maxValue;
    public EditText editText;
    public TextView unitText;
    public Long optionId;

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    public QuestionStaticInputView(Context context) {
        super(context);
    }

    public QuestionStaticInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionStaticInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuestionStaticInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Position of this row, paired with the position last reported as touched, where -1 means
     * there is no focus to restore.
     */
    private int position;
    private int focusedPosition=-1;

    /**
     * Example: start 1, end 10 and unit "kg" give a hint built from 1 and 10, show "kg", and
     * accept 1 to 10. When cacheData lacks the key, the current text is left as it is.
     */
    public void bindRangeInput(QuestionInfo.QuestionOption option, int position , int focusedPosition){
        int startValue = option.getStartValue();
        int endValue = option.getEndValue();
        optionId = option.getQuestionId();
        questionId = option.getId();
        String unit = option.getUnit();
        String hint = getContext().getString(R.string.start_value_end_value_fmt, startValue, endValue);
        this.minValue = startValue;
        this.maxValue = endValue;
        editText.setHint(hint);
        this.focusedPosition = focusedPosition;
        this.position = position;
        if (StringUtils.isEmpty(unit)){
            unitText.setVisibility(GONE);
        }else {
            unitText.setVisibility(VISIBLE);
            unitText.setText(unit);
        }
        if (cacheData != null && cacheData.containsKey(optionId)){
            ArrayList<QuestionInfo.QuestionOption> optionArrayList = cacheData.get(optionId);
            if (optionArrayList != null && !optionArrayList.isEmpty()){
                String content = optionArrayList.get(0).getContent();
                editText.setText(StringUtils.nullToEmpty(content));
            }
        }
        // ACTION_UP records this row as focused and reports it, so the caller can pass it back as
        // focusedPosition on the next bind. Returning false lets the EditText still handle the
        // touch.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_UP){
                    QuestionStaticInputView.this.focusedPosition = QuestionStaticInputView.this.position;
                    if(listener!= null){
                        listener.onPositionSelected(QuestionStaticInputView.this.focusedPosition);
                    }

                }
                return false;
            }
        });

        // Focus is cleared first so that only the row whose position matches the remembered one
        // takes it back, with the caret placed after the text.
        editText.clearFocus();
        if(this.focusedPosition !=-1 && this.focusedPosition == this.position){
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }

    }

    public Long questionId;
    /**
     * Accepts whole numbers from 0 up to the option's score. When cacheData is set, a missing
     * entry empties the field; when cacheData is null the text is left untouched.
     */
    public void bindInput(QuestionInfo.QuestionOption option, int position , int focusedPosition){
        optionId = option.getQuestionId();
        questionId = option.getId();
        Integer score =option.getScore();
        String hint = getContext().getString(R.string.questionnaire_statics_input_fmt, score);
        this.minValue = 0;
        this.maxValue = score;
        editText.setHint(hint);
        unitText.setVisibility(VISIBLE);
        unitText.setText(R.string.teacher_appraisal_unit);
        if(cacheData != null){
            ArrayList<QuestionInfo.QuestionOption> optionArrayList = cacheData.get(optionId);
            if(optionArrayList == null){
                editText.setText("");
            }else {
                QuestionInfo.QuestionOption optionNew = optionArrayList.get(0);
                editText.setText(StringUtils.nullToEmpty(optionNew.getContent()));
            }
        }
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_UP){
                    QuestionStaticInputView.this.focusedPosition = QuestionStaticInputView.this.position;
                    if(listener!= null){
                        listener.onPositionSelected(QuestionStaticInputView.this.focusedPosition);
                    }

                }
                return false;
            }
        });

        editText.clearFocus();
        if(this.focusedPosition !=-1 && this.focusedPosition == this.position){
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (EditText) findViewById(R.id.edit);
        unitText = (TextView)findViewById(R.id.unit_text);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Examples: "05" becomes "5", while "0", "0." and "0.5" are kept. The setText call
                // re-enters this watcher with the stripped text, and the outer call then reads the
                // same text, so the listener can hear it twice.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {//输入的首位不能为0
                    s = s.toString().substring(1);
                    editText.setText(s);
                    editText.setSelection(editText.getText().length());
                }
                if (listener != null){
                    String text = editText.getText().toString();
                    if (StringUtils.isEmpty(text)){
                        listener.onValueCleared(optionId);
                    }else{
                        int i;
                        try {
                            i = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            // Text that is not a whole number, such as "0.5", reports nothing.
                            return;
                        }
                        // A value below minValue gets no callback at all. For example, with range
                        // 5 to 10, typing "3" is ignored, while "12" is wiped and reported out of
                        // range.
                        if (i >= minValue){
                            if (i < minValue || i >   maxValue){
                               // Wiping the text re-enters this watcher, so onValueCleared fires
                               // before onValueOutOfRange.
                               editText.setText("");
                               listener.onValueOutOfRange();
                            }else{
                                listener.onValueChanged(optionId,questionId, i);
                            }
                        }
                    }
                }
            }
        });
    }
}
