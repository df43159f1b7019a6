/*
 * Provides a text input row for one free-text questionnaire item, bound per list position.
 * onFinishInflate finds the EditText, which must be inflated from XML with R.id.edit before any
 * bind. It also adds a watcher that reports each change to the listener under the current groupId
 * and optionId. Both bind methods set those ids before restoring text from a caller-shared cache
 * keyed by item id, so the watcher reports the restored text under the new item. A touch that ends
 * on the field marks this row's position as selected, and a bind gives focus back when its
 * position matches the selected one.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提交问卷——问答输入控件。
 *
 */
public class QuestionnaireEssayInputView extends LinearLayout {

    private QuestionInfo.QuestionItem group;
    private Long optionId;
    private Long groupId;
    /**
     * Id given to the placeholder option that bindQuestionDefault adds when an item has no
     * options.
     */
    private long emptyOptionId = 11223344;
    private EditText editText;
    private int position;
    /**
     * -1 means no row is selected.
     */
    private Integer selectedPosition = -1;
    private EssayInputListener listener;

    // cache，加载过的数据缓存起来
    private HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> cacheData;

    public QuestionnaireEssayInputView(Context context) {
        super(context);
    }

    public QuestionnaireEssayInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireEssayInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the row on null data, a null or empty option list, or a null first option; only the
     * first option is used as the answer slot.
     */
    public void bindQuestion(QuestionInfo.QuestionItem data, int position, int selectedPosition) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        this.position = position;
        this.selectedPosition = selectedPosition;
        group = data;
        List<QuestionInfo.QuestionOption> answerList = group.getOptions();
        if (answerList == null || answerList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        QuestionInfo.QuestionOption option = answerList.get(0);
        if (option == null) {
            setVisibility(GONE);
            return;
        }
        groupId = data.getId();
        optionId = option.getId();
        setVisibility(VISIBLE);
        // If the cache holds this item but with no usable answer, the text is cleared and
        // binding continues.
        if (cacheData != null && !cacheData.isEmpty() && cacheData.containsKey(groupId)) {
            List<QuestionInfo.QuestionOption> answers = cacheData.get(groupId);
            QuestionInfo.QuestionOption answer = (answers == null || answers.isEmpty()) ? null : answers.get(0);
            editText.setText(answer == null ? "" : StringUtils.nullToEmpty(answer.getContent()));
        } else {
            editText.setText("");
        }
        // An Integer tag on the EditText overrides the selectedPosition argument.
        if (editText.getTag() != null) {
            this.selectedPosition = (Integer) editText.getTag();
        }

        // Replaced on every bind so the touch reports this row's current position.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    QuestionnaireEssayInputView.this.selectedPosition = QuestionnaireEssayInputView.this.position;
                    if (null != listener) {
                        listener.onPositionSelected(selectedPosition);
                    }
                }
                // Returning false lets the EditText still handle the touch itself, placing the
                // cursor and showing the keyboard.
                return false;
            }
        });

        // Focus is cleared first so a reused row does not keep it. With selectedPosition 3, the
        // row at position 3 regains focus with the cursor at the end, and the row at position 4
        // does not.
        editText.clearFocus();
        if (this.selectedPosition != -1 && this.selectedPosition == this.position) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * 绑定默认数据
     */
    public void bindQuestionDefault(QuestionInfo.QuestionItem data, int position, int selectedPosition) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        this.position = position;
        this.selectedPosition = selectedPosition;
        List<QuestionInfo.QuestionOption> answerList = data.getOptions();
        if (answerList == null) {
            answerList = new ArrayList<>();
            data.setOptions(answerList);
        }
        if (answerList == null || answerList.isEmpty()) {
            QuestionInfo.QuestionOption opt = new QuestionInfo.QuestionOption();
            opt.setId(emptyOptionId);
            answerList.add(opt);
        }
        optionId = answerList.get(0).getId();
        groupId = data.getId();
        setVisibility(VISIBLE);
        if (cacheData != null && !cacheData.isEmpty() && cacheData.containsKey(groupId)) {
            List<QuestionInfo.QuestionOption> answers = cacheData.get(groupId);
            if (answers == null || answers.isEmpty()) {
                return;
            }
            QuestionInfo.QuestionOption answer = answers.get(0);
            if (answer == null) {
                return;
            }
            editText.setText(StringUtils.nullToEmpty(answer.getContent()));
        } else {
            editText.setText("");
        }
        if (editText.getTag() != null) {
            this.selectedPosition = (Integer) editText.getTag();
        }

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    QuestionnaireEssayInputView.this.selectedPosition = QuestionnaireEssayInputView.this.position;
                    if (null != listener) {
                        listener.onPositionSelected(selectedPosition);
                    }
                }
                return false;
            }
        });

        editText.clearFocus();
        if (this.selectedPosition != -1 && this.selectedPosition == this.position) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        editText = (EditText) findViewById(R.id.edit);
        // The text is trimmed before use, so whitespace-only input is reported as cleared and "  a
        // " is reported as "a".
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (null != listener) {
                    if (StringUtils.isEmpty(s.toString().trim())) {
                        listener.onAnswerCleared(groupId);
                    } else {
                        listener.onAnswerChanged(groupId, optionId, s.toString().trim());
                    }
                }
            }
        });
    }

    /**
     * The map is kept by reference; the bind methods read the first option's content for the
     * current item id.
     */
    public void setCacheData(HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> cacheData) {
        this.cacheData = cacheData;
    }

    public void setListener(EssayInputListener listener) {
        this.listener = listener;
    }

    public interface EssayInputListener {

        void onPositionSelected(int position);

        void onAnswerChanged(Long groupId, Long answerId, String text);

        void onAnswerCleared(Long groupId);
    }

}
