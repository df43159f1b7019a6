/*
 * Rebuilds a row of equal-width TextViews on each setOptions call, one per option. Each view takes
 * the option's teacher choice as its selected state and the parent's choice as its activated
 * state. Every view is tagged with its list index, and onClick uses that tag to find the option in
 * the list kept from the last setOptions.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.WeeklyReviewResp;

import java.util.List;

/**
 * The options of a weekly review item in a row: one text per option, selected when the teacher
 * picked it and activated when the parent did; a tap is reported with the whole option list.
 */
public class WeeklyReviewOptionView extends LinearLayout implements View.OnClickListener {

    /** Told which option of the view's list was tapped. */
    public interface OnOptionClickListener<T> {
        void onOptionClick(View container, View optionView, List<T> options, T selected);
    }

    private OnOptionClickListener<WeeklyReviewResp.Option> listener;
    /**
     * The list object given to setOptions, not a copy: later changes to it change what onClick
     * looks up, while the row of views stays as it was built.
     */
    private List<WeeklyReviewResp.Option> options;

    public WeeklyReviewOptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public WeeklyReviewOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOptionClickListener(OnOptionClickListener<WeeklyReviewResp.Option> listener) {
        this.listener = listener;
    }

    public void setOptions(List<WeeklyReviewResp.Option> options) {
        this.options = options;
        // Old views go first, so calling setOptions again replaces the row instead of adding to
        // it; null leaves an empty row.
        removeAllViews();
        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            WeeklyReviewResp.Option option = options.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(option.name);
            tv.setGravity(Gravity.CENTER);
            tv.setSelected(option.teacherSelected);
            tv.setActivated(option.parentSelected);
            // Links a view to its position: the third view gets tag 2, and a tap on it reports
            // options.get(2).
            tv.setTag(i);
            tv.setOnClickListener(this);
            // Width 0 with weight 1 shares the row equally: four options in 400px get 100px each,
            // before padding.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener or options are set are ignored.
        if (listener == null || options == null) {
            return;
        }
        int index = (Integer) v.getTag();
        listener.onOptionClick(this, v, options, options.get(index));
    }
}
