/*
 * Picks a whole score between start and end, 1 to 10 by default, on a single wheel whose index i
 * stands for start + i. The adapter is created on the first show, so start and end set before that
 * go into its constructor. Later changes are pushed into the existing adapter by setStart and
 * setEnd.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

/**
 * 区间选择滚动条
 */
public class ClassRatingScorePicker extends SinglePicker {

    private NumericWheelAdapter scoreAdapter;

    private int score;

    private int start = 1;

    private int end = 10;

    public ClassRatingScorePicker(Context context) {
        super(context);
    }

    public ClassRatingScorePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassRatingScorePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClassRatingScorePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showAfterHidingKeyboard() {
        if (null == scoreAdapter) {
            scoreAdapter = new NumericWheelAdapter(start,end);
        }
        wheel.setAdapter(scoreAdapter);
        // Only a score inside the range moves the wheel, to index score - start: with start 1, a
        // score of 7 selects index 6. A score outside the range leaves the wheel where it was.
        if(score >= start && score <= end){
            for(int i = start; i <= end; i++){
                if(score==i){
                    wheel.setCurrentItem(i-start);
                    break;
                }
            }
        }
        super.showAfterHidingKeyboard();
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        // With start 1, index 6 gives 7. getScore returns whatever setScore stored until the wheel
        // moves.
        score = start+newValue;
    }

    public int getScore() {
        return score;
    }

    public void setEnd(int end) {
        this.end = end;
        if(null != scoreAdapter){
            scoreAdapter.setMaxValue(end);
        }
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStart(int start) {
        this.start = start;
        if(null != scoreAdapter){
            scoreAdapter.setMinValue(start);
        }
    }
}
