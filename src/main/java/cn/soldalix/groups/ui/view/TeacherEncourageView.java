/*
 * A single numbered question row with a five-star rating bar whose whole-star value can be read
 * back as the answer score.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 单个问题的星级评分项。
 */
public class TeacherEncourageView extends LinearLayout implements RatingBar.OnRatingBarChangeListener {

    private TextView keyView;
    private RatingBar ratingBar;


    public TeacherEncourageView(Context context) {
        super(context);
    }

    public TeacherEncourageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeacherEncourageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TeacherEncourageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null question hides the row. Otherwise the label reads index, a dot and the title, e.g.
     * index 3 and title "Clarity" give "3.Clarity", and the rating resets to zero of five stars.
     */
    public void setQuestion(int index, QuestionInfo.QuestionItem question) {
        if (question == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            keyView.setText(String.format("%d.%s", index, StringUtils.nullToEmpty(question.getTitle())));

            ratingBar.setNumStars(5);
            ratingBar.setRating(0);
        }
    }

    /**
     * Step size 1 keeps the rating whole, so the cast yields 0 to 5 with no rounding loss.
     */
    public int getRatingScore() {
        return (int) ratingBar.getRating();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyView = (TextView) findViewById(R.id.key);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        // Set once after inflation so every later rating snaps to whole stars.
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ratingBar.setRating(rating);
    }
}
