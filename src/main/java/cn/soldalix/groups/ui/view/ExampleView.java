/*
 * Renders a question's options as a vertical list of rows built from one item layout, in one of
 * two modes. In answering mode the rows are clickable, and the option whose id equals the stored
 * selected id shows a full progress bar. In answer mode the rows are inert, and each option's
 * selected flag and correctness flag decide its bar and its right or wrong icon. Rows are reused:
 * bindQuestion first moves every child into a cache through recycleChildren, then takes cached
 * rows before inflating new ones. A click reads the option stored as the row's tag and reports the
 * question id and option id to the listener, and setSelectOptionId only takes effect on the next
 * bindQuestion.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

public class ExampleView extends LinearLayout implements View.OnClickListener {

    /**
     * Rows detached by recycleChildren; bindQuestion takes them from the front, so they are reused
     * in their old order.
     */
    private ArrayList<View> mCachedViews;
    private QuestionInfo.QuestionItem question;
    private OptionSelectListener optionListener;
    private Context context;
    /**
     * Copied from the bound question so onClick can report it without going back to the question
     * object.
     */
    private long questionId;
    /**
     * Option id highlighted in answering mode; it defaults to 0, so until it is set, only an
     * option with id 0 matches.
     */
    private long selectOptionId;

    public ExampleView(Context context) {
        super(context);
    }

    public ExampleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExampleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExampleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * 回收所有子视图
     */
    public void recycleChildren() {
        // Index 0 is always the one detached, so the remaining children shift down; the loop ends
        // with the layout empty and the cache holding the former children in their original order.
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (mCachedViews == null) {
                mCachedViews = new ArrayList<>();
            }
            mCachedViews.add(v);
        }
    }

    /**
     * 绑定题目及其选项
     * @param context 上下文
     * @param question 题目
     * @param displayAnswers 标记是否显示答案
     */
    public void bindQuestion(Context context, QuestionInfo.QuestionItem question, boolean displayAnswers) {

        this.question = question;
        questionId = this.question.getId();
        this.context = context;
        // Orientation is forced on every bind rather than left to the XML.
        setOrientation(LinearLayout.VERTICAL);

        if (mCachedViews == null) {
            mCachedViews = new ArrayList<>();
        }
        // Recycling happens before the empty-options check, so a question with no options leaves
        // the layout empty instead of showing the previous question's rows.
        recycleChildren();

        List<QuestionInfo.QuestionOption> options = question.getOptions();
        if (options == null || options.isEmpty()) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        int count = options.size();
        // i counts rows actually added, since it advances only after addView; options with empty
        // content are skipped without advancing it.
        int i = 0;
        for (QuestionInfo.QuestionOption o : options) {
            if (StringUtils.isEmpty(o.getContent())) {
                continue;
            }
            final View v;
            if (mCachedViews == null || mCachedViews.isEmpty()) {
                v = layoutInflater.inflate(R.layout.example_item, this, false);
            } else {
                // A reused row keeps whatever state its last binding gave it, which is why the
                // steps below reset the icon, background, bar, visibility and click listener every
                // time.
                v = mCachedViews.remove(0);
            }
            //初始化
            final View item = v.findViewById(R.id.item);
            item.setTag(o);
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            TextView keyTv = (TextView) v.findViewById(R.id.key);
            final ImageView icon = (ImageView) v.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ico_right);
            // Every row except the last gets a divider; for example, with 3 options rows 0 and 1
            // get the divider and row 2 gets the plain background.
            if (i != count - 1) {
                UIAction.setBackgroundKeepPadding(item, R.drawable.bg_option_item_divider);
            } else {
                UIAction.setBackgroundKeepPadding(item, R.drawable.bg_option_item_divider_none_normal);
            }
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.bg_question_other));
            keyTv.setTextColor(this.context.getResources().getColor(R.color.first_text_color));

            if (!displayAnswers) {//可以答题
                icon.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                //设置点击事件
                item.setOnClickListener(this);

                // Only the matching option shows its bar, filled to 100; every other option's bar
                // stays hidden at 0.
                if (o.getId() == selectOptionId) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                } else {
                    progressBar.setProgress(0);
                }
                //当前的项要多处理一下
                if (o.getId() == selectOptionId || (i < count - 1 && options.get(i + 1).getId() == selectOptionId)) {
                    UIAction.setBackgroundKeepPadding(item, R.drawable.bg_option_item_divider_none_normal);
                }
            } else {

                item.setOnClickListener(null);
                item.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                // A missing selected flag counts as not selected, and a missing correctness flag
                // counts as not correct.
                Boolean result = o.getSelected();
                if (result == null) {
                    result = false;
                }
                Integer answer = o.getIsCorrent();
                if (answer == null) {
                    answer = Constants.YesNoFlag.DISABLED;
                }
                //选中项显示进度条
                if (result) {
                    progressBar.setProgress(100);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
                //当前的项要多处理一下
                boolean temp = i < count - 1 && options.get(i + 1).getSelected() != null
                        && options.get(i + 1).getSelected();
                if (result || temp) {
                    UIAction.setBackgroundKeepPadding(item, R.drawable.bg_option_item_divider_none_normal);
                }


                // A selected option shows a tick when correct and a cross when not; an unselected
                // option shows a tick only when it is correct, so the right answer is marked even
                // if it was not chosen.
                if (result) {
                    icon.setVisibility(View.VISIBLE);
                    if (Constants.YesNoFlag.ENABLED == answer) {
                        icon.setImageResource(R.drawable.ico_right);
                    } else {
                        icon.setImageResource(R.drawable.ico_wrong);
                    }
                } else {
                    if (Constants.YesNoFlag.ENABLED == answer) {
                        icon.setImageResource(R.drawable.ico_right);
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.INVISIBLE);
                    }
                }

            }
            keyTv.setText(StringUtils.nullToEmpty(o.getContent()));
            // Cached rows can be added again because recycleChildren already detached them from
            // this layout.
            addView(v);
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing; the tag is the option stored during binding, and
        // a view without one is ignored.
        if (optionListener != null) {
            QuestionInfo.QuestionOption option = (QuestionInfo.QuestionOption) v.getTag();
            if (option != null) {
                optionListener.onOptionSelected(questionId, option.getId());
            }
        }
    }

    public void setQuestionListener(OptionSelectListener optionSelectListener) {
        this.optionListener = optionSelectListener;
    }

    public void setSelectOptionId(long optionId) {
        this.selectOptionId = optionId;
    }

    public interface OptionSelectListener {
        void onOptionSelected(long questionId, long optionId);
    }
}
