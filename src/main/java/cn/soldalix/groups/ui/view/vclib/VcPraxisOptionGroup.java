/*
 * Two-column grid of choice options for one question, each row hosting a VcPraxisOptionView. bind
 * supplies the question, its type as the answer mode, and a question-type string. Taps arrive
 * either as row clicks from the adapter or through the shared optionClickListener, and both paths
 * go through toggleOption. toggleOption keeps selection state on each AnswerItem and its order in
 * selectedOptions. getStudentAnswers reads the selected flags back from the question's options and
 * reports their ids to the PraxisAnswerResponse.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.GridSpacingDecoration;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.Observable;

/**
 * 名称:      (VcPraxisOptionGroup)<br>
 * 描述:      (选项列表)
 */
public class VcPraxisOptionGroup extends RecyclerView implements PraxisWidget, BaseQuickAdapter.OnItemClickListener {

    /**
     * Type string passed to bind and forwarded to every option view; the value "2" disables
     * toggling entirely.
     */
    public String questionType;
    PraxisAnswerResponse answerListener;
    private GroupAdapter adapter;
    private Question question;
    /**
     * Taken from question.getType(). "7" allows several selections, any other non-blank value
     * allows one, and blank allows none.
     */
    private String answerMode;
    /**
     * Selected items in the order they were chosen; single-choice mode keeps at most one entry
     * here.
     */
    private List<AnswerItem> selectedOptions = new ArrayList<>();
    private boolean showAnswer = true;

    public VcPraxisOptionGroup(Context context) {
        this(context, null);
    }


    public VcPraxisOptionGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public VcPraxisOptionGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        adapter = new GroupAdapter();
        // Two columns with 10 dp spacing converted to pixels through KeyboardUtils.
        setLayoutManager(new GridLayoutManager(getContext(), 2));
        setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        addItemDecoration(new GridSpacingDecoration(KeyboardUtils.dpToPx(getContext(), 10.0F), 0));
    }

    /**
     * One listener instance is shared by every row's option view, so a tap on the option itself
     * toggles it the same way a row click does.
     */
    VcPraxisOptionView.OptionClickListener optionClickListener = new VcPraxisOptionView.OptionClickListener() {
        @Override
        public void onOptionClick(AnswerItem item) {
           toggleOption(item);
        }
    };

    private void toggleOption(AnswerItem item) {
        if(!"2".equals(questionType)) {
            // Answered questions and a blank answer mode leave the selection untouched.
            if (question.getIsAnswer() || !StringUtils.isNotBlank(answerMode)) {
                return ;
            }
            boolean selected = !item.isSelected();
            // The new state is taken from setSelected's return value: true adds the item, and
            // false removes it from the list.
            if (item.setSelected(selected)) {
                // 非多选时只保留一个选中项
                if(!"7".equals(answerMode)) {
                    // In single-choice mode the earlier pick is removed and cleared. For example,
                    // in mode "1", picking A and then B leaves [B] with A deselected, while in
                    // mode "7" it leaves [A, B].
                    if (selectedOptions.size() >= 1) {
                        AnswerItem old = selectedOptions.remove(0);
                        old.setSelected(false);
                    }
                }
                selectedOptions.add(item);
            } else {
                selectedOptions.remove(item);
            }
            // A full refresh is needed because deselecting the earlier pick changes a row other
            // than the one tapped.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定选项
     * @param question 题
     */
    @Override
    public void bind(Question question, String questionType) {
        // bind replaces the adapter data but does not clear selectedOptions, so entries from an
        // earlier question stay in that list.
        this.questionType = questionType;
        this.question = question;
        answerMode = question.getType();
        List<AnswerItem> options = question.getOptions();
        adapter.setNewData(options);
    }

    /**
     * Returns the live list, so callers see later toggles and can change the selection state
     * directly.
     */
    public List<AnswerItem> getSelectOptions() {
        return selectedOptions;
    }

    @Override
    public void getStudentAnswers() {
        if (answerListener != null) {
            final List<AnswerItem> allAnswers = question.getOptions();
            if (Utility.isNotEmpty(allAnswers)) {
                Observable.fromIterable(allAnswers)
                        .filter(new Predicate<AnswerItem>() {
                            @Override
                            public boolean test(AnswerItem answerItem) {
                                // The selection is read from each option's own flag, not from
                                // selectedOptions, so flags already set on incoming data are
                                // reported too.
                                return answerItem.isSelected();
                            }
                        })
                        .map(new Function<AnswerItem, AnswerItem>() {
                            @Override
                            public AnswerItem apply(AnswerItem option) {
                                // Only the id is copied; text and other fields are not sent for
                                // choice answers.
                                AnswerItem copy = new AnswerItem();
                                copy.setId(option.getId());
                                return copy;
                            }
                        })
                        .collect(new Callable<List<AnswerItem>>() {
                            @Override
                            public List<AnswerItem> call() {
                                return new ArrayList<>();
                            }
                        }, new BiConsumer<List<AnswerItem>, AnswerItem>() {
                            @Override
                            public void accept(List<AnswerItem> list, AnswerItem option) {
                                list.add(option);
                            }
                        })
                        .subscribe(new BiConsumer<List<AnswerItem>, Throwable>() {
                            @Override
                            public void accept(List<AnswerItem> list, Throwable throwable) {
                                // The answer wraps the selected ids with the question's id. An
                                // empty selection still reports an empty list, but no options at
                                // all sends nothing.
                                Question response = new Question();
                                response.setOptions(list);
                                response.setOptions(list);
                                response.setId(question.getId());
                                answerListener.onAnswerUpdated(response);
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
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        toggleOption(this.adapter.getItem(position));
    }

    @Override
    public void setResultShowAnswerEnable(boolean enable) {
        // The rows are rebound so that each option view receives the new flag.
        showAnswer = enable;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setVcPraxisAnswerResponse(PraxisAnswerResponse response) {
        this.answerListener = response;
    }

    public class GroupAdapter extends BaseQuickAdapter<AnswerItem, BaseViewHolder> {

        public GroupAdapter() {
            super(R.layout.item_vc_lib_option);
        }

        /**
         * Each bind passes the show-answer flag, the shared click listener, the answered state and
         * questionType into the row's option view.
         */
        protected void bindOption(BaseRVHolderWrapper holder, AnswerItem item) {
            VcPraxisOptionView optionView = (VcPraxisOptionView)holder.getView(R.id.options_view);
            optionView.setResultShowAnswerEnable(showAnswer);
            optionView.setOptionClickListener(optionClickListener);
            optionView.bind(item, question.getIsAnswer(), questionType);
        }

        /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BaseRVHolderWrapper(view);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, AnswerItem item) {
            // The cast holds because createBaseViewHolder above builds every holder as a
            // BaseRVHolderWrapper.
            bindOption((BaseRVHolderWrapper)baseViewHolder, item);
        }
    }
}
