/*
 * A list of fill-in-the-blank answers, with one row per option of a Question, each row showing a
 * number and an edit box. bind stores the mode and the submitted flag, clears option content
 * unless the mode is "2", and loads the options into FillingAdapter. Rows can be edited only when
 * the question is not submitted and the mode is not "2". An AnswerTextWatcher attached to each
 * EditText then writes the typed text straight into the bound AnswerItem, so the options
 * themselves hold the student's answers. getStudentAnswers copies the id and content of each
 * option into a new Question and hands it to PraxisAnswerResponse.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class VcFillingView extends RecyclerView implements PraxisWidget {

    private boolean submitted;
    private FillingAdapter adapter;
    private List<AnswerItem> answers;
    private Question praxisAnswer;
    private PraxisAnswerResponse responseListener;
    private String mode;
    /**
     * Starts as true, so in mode "2" the view stays visible until setResultShowAnswerEnable(false)
     * is called.
     */
    private boolean showAnswer = true;

    public VcFillingView(Context context) {
        this(context, null);
    }

    public VcFillingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcFillingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new FillingAdapter();
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);
    }

    @Override
    public void bind(Question praxis, String mode) {
        this.mode = mode;
        // mode is assigned first because updateVisibility reads it.
        updateVisibility();
        // This flag decides, at bind time, whether rows are read-only and whether the right or
        // wrong icon is shown.
        submitted = praxis.isAnswer();
        praxisAnswer = praxis;
        // Rows edit the objects in this list. getStudentAnswers calls praxisAnswer.getOptions()
        // again, so it sees the typed text only when that call returns these same items.
        answers = praxis.getOptions();
        // Outside mode "2" each bind starts every blank empty; submitted rows are unaffected
        // because they display getAnswerContent instead.
        if (Utility.isNotEmpty(answers) && !"2".equals(mode)) {
            for (AnswerItem answerItem : answers) {
                answerItem.setContent(null);
            }
        }
        adapter.setNewData(answers);
    }

    @Override
    public void getStudentAnswers() {
        // Nothing is reported when no listener is set or the question has no options.
        if (responseListener != null) {
            List<AnswerItem> questionOptions = praxisAnswer.getOptions();
            if (Utility.isNotEmpty(questionOptions)) {
                // No scheduler is given, so the whole chain runs on the calling thread and the
                // listener is called before this method returns.
                Observable.fromIterable(questionOptions)
                        .map(new Function<AnswerItem, AnswerItem>() {
                            @Override
                            public AnswerItem apply(AnswerItem answerItem) {
                                // The new item carries only id and content, so the reported
                                // question shares no objects with the rows being edited.
                                AnswerItem ai = new AnswerItem();
                                ai.setId(answerItem.getId());
                                ai.setContent(answerItem.getContent());
                                return ai;
                            }
                        }).collect(new Callable<List<AnswerItem>>() {
                    @Override
                    public List<AnswerItem> call() {
                        return new ArrayList<>();
                    }
                }, new BiConsumer<List<AnswerItem>, AnswerItem>() {
                    @Override
                    public void accept(List<AnswerItem> answerStats, AnswerItem answerStat) {
                        answerStats.add(answerStat);
                    }
                }).subscribe(new BiConsumer<List<AnswerItem>, Throwable>() {
                    @Override
                    public void accept(List<AnswerItem> answerStats, Throwable throwable) {
                        Question question = new Question();
                        question.setOptions(answerStats);
                        question.setId(praxisAnswer.getId());
                        responseListener.onAnswerUpdated(question);
                    }
                });
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setResultShowAnswerEnable(boolean enable) {
        showAnswer = enable;
        updateVisibility();
    }

    @Override
    public void setVcPraxisAnswerResponse(PraxisAnswerResponse listener) {
        responseListener = listener;
    }

    /**
     * Visibility is touched only in mode "2"; other modes keep whatever visibility the view
     * already has.
     */
    private void updateVisibility() {
        if ("2".equals(mode)) {
            setVisibility(showAnswer ? View.VISIBLE : View.GONE);
        }
    }

    public class FillingAdapter extends BaseQuickAdapter<AnswerItem, BaseViewHolder> {

        public FillingAdapter() {
            super(R.layout.item_vc_praxis_filling);
        }

        @Override
        protected void convert(BaseViewHolder helper, AnswerItem item) {
            convertItem(helper, item);
        }

        protected void convertItem(BaseViewHolder helper, AnswerItem item) {
            // Numbers are 1-based from the adapter position, so the third row gets the format
            // string filled with 3.
            helper.setText(R.id.serial_number, VcFillingView.this.getContext().getResources().getString(R.string.praxis_filling_serial_number, helper.getAdapterPosition() + 1));
            // The right or wrong icon is visible only when the question is submitted and answers
            // may be shown; otherwise it is gone.
            helper.setGone(R.id.is_correct, submitted && showAnswer);
            EditText editText = helper.getView(R.id.edit_content);
            if (submitted || "2".equals(mode)) {
                // Views are recycled, so a watcher left by an earlier editable binding is detached
                // before setText; otherwise the read-only text would be written into that earlier
                // item.
                AnswerTextWatcher oldWatcher = (AnswerTextWatcher) editText.getTag();
                if (oldWatcher != null) {
                    editText.removeTextChangedListener(oldWatcher);
                    editText.setTag(null);
                }
                editText.setEnabled(false);
                // Mode "2" shows the option's own content, while a submitted question shows the
                // answer content plus an icon chosen by comparing getIsCorrent with ENABLED.
                if ("2".equals(mode)) {
                    editText.setText(StringUtils.nullToEmpty(item.getContent()));
                } else {
                    ImageView isRightIconView = helper.getView(R.id.is_correct);
                    editText.setText(StringUtils.nullToEmpty(item.getAnswerContent()));
                    if (Constants.EnableFlag.ENABLED.equals(item.getIsCorrent())) {
                        isRightIconView.setImageResource(R.drawable.ico_right);
                    } else {
                        isRightIconView.setImageResource(R.drawable.ico_wrong);
                    }
                }
            } else {
                // One watcher is created per EditText and cached in its tag, so rebinding reuses
                // it and never stacks listeners.
                AnswerTextWatcher watcher = (AnswerTextWatcher) editText.getTag();
                if (watcher == null) {
                    watcher = new AnswerTextWatcher();
                    editText.setTag(watcher);
                    editText.addTextChangedListener(watcher);
                }
                editText.setHint(R.string.img_text_homework_empty_toast);
                // The watcher is detached while the text is filled in, so setText cannot fire
                // afterTextChanged into the item it was last bound to.
                editText.removeTextChangedListener(watcher);
                editText.setEnabled(true);
                editText.setText(StringUtils.nullToEmpty(item.getContent()));
                editText.addTextChangedListener(watcher);
                // The watcher is pointed at the new item only after the programmatic setText, so
                // only user edits reach it.
                watcher.setAnswer(item);
            }
        }
    }

    /**
     * Follows whichever AnswerItem its row is bound to now, and afterTextChanged overwrites that
     * item's content with the full current text.
     */
    public class AnswerTextWatcher implements TextWatcher{
        AnswerItem answer;

        public void setAnswer(AnswerItem answer) {
            this.answer = answer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // answer is set in the same binding that attaches the watcher, so it is set before any
            // user edit can reach this method.
            answer.setContent(s.toString());
        }
    }
}
