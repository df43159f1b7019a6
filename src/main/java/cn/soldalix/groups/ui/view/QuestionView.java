/*
 * Renders a poll question, parsed from a JSON string, as a vertical list of option rows. In voting
 * mode the rows are tappable, and in result mode each row shows a progress bar and a percentage.
 * bindQuestion stores the key, listener, status and parsed question in fields, which onClick reads
 * later. It fills the list by reusing rows detached into recycledViews before inflating new ones.
 * A tap finds the item that holds the tapped option's id, then sends the listener a minimal
 * question carrying only the question id, that item's id and that option's id.
 */
package cn.soldalix.groups.ui.view;

import cn.soldalix.groups.logic.model.MessageModel;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionView extends LinearLayout implements View.OnClickListener {

    private QuestionInfo.Question question;

    private String questionKey;

    /**
     * Progress drawables cycled by option index within one item as index % 5, so the sixth shown
     * option (index 5) gets the first drawable again.
     */
    private static int[] optionBackgrounds = new int[]{
            R.drawable.bg_question_firt,
            R.drawable.bg_question_two,
            R.drawable.bg_question_three,
            R.drawable.bg_question_four,
            R.drawable.bg_question_fir
    };

    private Context context;

    /**
     * Rows detached by recycleChildViews, handed out again from the front by bindQuestion. Rows
     * beyond what a bind needs stay here for the next bind.
     */
    private ArrayList<View> recycledViews;

    private QuestionSubmitListener submitListener;

    /**
     * Status from the last bindQuestion call; the values -12, -13 and -14 leave voting rows
     * without a click listener.
     */
    private int questionStatus;

    public QuestionView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * Detaches children from index 0 until none remain, appending each to recycledViews so their
     * order is kept; the list is created on first use.
     */
    public void recycleChildViews() {
        View child;
        while (getChildCount() > 0) {
            child = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(child);
        }
    }

    /**
     * Hides the view on an empty json string, unparsable json, or a question with no items. In
     * those cases the old rows stay attached; a later valid bind makes the view visible again.
     */
    public void bindQuestion(String questionKey, String json, QuestionSubmitListener listener, int status) {
        if (recycledViews == null) {
            recycledViews = new ArrayList<View>();
        }
        // These fields are replaced before the JSON is checked, so even a bind that hides the view
        // updates the key, listener and status that onClick uses.
        this.questionKey = questionKey;
        this.submitListener = listener;
        this.questionStatus = status;
        if (StringUtils.isEmpty(json)) {
            setVisibility(GONE);
        } else {
            QuestionInfo.Question question = QuestionInfo.Question.parse(json);
            if (question == null) {
                setVisibility(GONE);
            } else {
                this.question = question;
                List<QuestionInfo.QuestionItem> items = question.getItems();
                if (items == null || items.isEmpty()) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(context);

                    // All current rows are detached first, so each new row comes from the recycle
                    // list before any inflation happens.
                    recycleChildViews();
                    boolean showResult = question.isShowResult();
                    int index;
                    for (QuestionInfo.QuestionItem s : items) {
                        List<QuestionInfo.QuestionOption> options = s.getOptions();
                        if (options != null && !options.isEmpty()) {
                            // The index restarts for each item and only advances for options that
                            // get a row, because empty options hit continue before index++. This
                            // keeps the drawable colors contiguous.
                            index = 0;
                            for (QuestionInfo.QuestionOption option : options) {
                                if (StringUtils.isEmpty(option.getContent())) {
                                    continue;
                                }
                                View view;
                                if (recycledViews != null && !recycledViews.isEmpty()) {
                                    view = recycledViews.remove(0);
                                } else {
                                    // Inflated with attachToRoot false because the row is attached
                                    // by addView below.
                                    view = inflater.inflate(R.layout.option_item, this, false);
                                }
                                View item = view.findViewById(R.id.item);
                                // The option travels on the row's tag so onClick can find which
                                // option was tapped.
                                item.setTag(option);
                                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                                TextView key = (TextView) view.findViewById(R.id.key);
                                TextView value = (TextView) view.findViewById(R.id.value);
                                if (!showResult) {
                                    UIAction.setBackgroundKeepPadding(item, R.drawable.bg_option_item_divider);
                                    progressBar.setVisibility(GONE);
                                    key.setTextColor(context.getResources().getColor(R.color.encourage_text_color));
                                    value.setText("");
                                    // For these three statuses the voting rows are not clickable.
                                    // The listener is set to null explicitly because a recycled
                                    // row may still carry one.
                                    if (questionStatus == -14 || questionStatus == -12 || questionStatus == -13) {
                                        item.setOnClickListener(null);
                                    } else {
                                        item.setOnClickListener(this);
                                    }
                                } else {

                                    // Clearing the listener matters for rows recycled from voting
                                    // mode, which would otherwise still submit on tap.
                                    item.setOnClickListener(null);
                                    UIAction.setBackgroundKeepPadding(item, R.drawable.bg_option_item_divider_none_normal);
                                    progressBar.setVisibility(VISIBLE);
                                    progressBar.setProgressDrawable(context.getResources().getDrawable(optionBackgrounds[index % optionBackgrounds.length]));
                                    // A null proportion shows an empty bar and "0%"; a proportion
                                    // of 35 sets progress 35 and the text "35%".
                                    Integer opper = option.getProportion();
                                    if (opper == null) {
                                        progressBar.setProgress(0);
                                        opper = 0;
                                    } else {
                                        progressBar.setProgress(opper);
                                    }
                                    // A null selected flag counts as not selected; the selected
                                    // option's percentage uses first_text_color and the others use
                                    // second_text_color.
                                    Boolean isp = option.getSelected();
                                    if (isp == null) {
                                        isp = false;
                                    }
                                    if (isp) {
                                        value.setTextColor(context.getResources().getColor(R.color.first_text_color));
                                    } else {
                                        value.setTextColor(context.getResources().getColor(R.color.second_text_color));
                                    }
                                    value.setText(opper + "%");

                                    key.setTextColor(context.getResources().getColor(R.color.first_text_color));
                                }
                                key.setText(StringUtils.nullToEmpty(option.getContent()));

                                addView(view);
                                index++;
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            QuestionInfo.QuestionOption questionOption = (QuestionInfo.QuestionOption) v.getTag();
            // Nothing is sent if the row has no option tag or no question has been bound, or if no
            // listener was given.
            if (questionOption == null || question == null || submitListener == null) {
                return;
            }

            QuestionInfo.Question submitQuestion = new QuestionInfo.Question();
            submitQuestion.setId(question.getId());
            List<QuestionInfo.QuestionItem> items = question.getItems();
            QuestionInfo.QuestionItem questionItem = null;
            boolean isf = false;
            // The first item containing an option whose non-null id equals the tapped id wins; isf
            // breaks the outer loop once it is found.
            for (QuestionInfo.QuestionItem item : items) {
                List<QuestionInfo.QuestionOption> options = item.getOptions();
                if (options == null || options.isEmpty()) {
                    continue;
                }
                for (QuestionInfo.QuestionOption option : options) {
                    if (option.getId() != null && option.getId().equals(questionOption.getId())) {
                        isf = true;
                        questionItem = item;
                        break;
                    }
                }
                if (isf) {
                    break;
                }
            }
            // If no item holds the id, for example when the tapped option's id is null, no
            // submission is made.
            if (questionItem != null) {
                List<QuestionInfo.QuestionOption> options = new ArrayList<QuestionInfo.QuestionOption>();
                // The submitted option is a fresh object holding only the id; content and other
                // fields of the tapped option are not sent.
                QuestionInfo.QuestionOption qo = new QuestionInfo.QuestionOption();
                qo.setId(questionOption.getId());
                options.add(qo);

                List<QuestionInfo.QuestionItem> subitems = new ArrayList<QuestionInfo.QuestionItem>();
                QuestionInfo.QuestionItem subitem = new QuestionInfo.QuestionItem();
                subitem.setId(questionItem.getId());
                subitem.setOptions(options);
                subitems.add(subitem);
                submitQuestion.setItems(subitems);

                submitListener.onQuestionSubmit(questionKey, submitQuestion);

            }


        }
    }

    /**
     * Receives a changed answering rule of a question message.
     */
    public interface OnRuleChangeListener {
        void onRuleChanged(String messageId, QuestionInfo.Rule ruleInfo);
    }

    /**
     * Receives the key given to bindQuestion, passed as id, together with the minimal question
     * that onClick builds.
     */
    public interface QuestionSubmitListener {

        void onQuestionSubmit(String id, QuestionInfo.Question question);
    }

    /**
     * A tapped choice of a question, with the value it carries.
     */
    public interface Callback {
        void onChoiceClick(MessageModel.Choice choice, String value);
    }
}
