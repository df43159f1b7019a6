/*
 * A four-level rating control built from four image views that are found by id after inflation and
 * act as buttons. A tap maps the view to a score: excellent 4, fine 3, medium 2 and bad 1. The
 * score goes through setRating, which highlights one icon and stores the value, before the
 * listener is told. setRating can also be called directly, and a value below 1 leaves all four
 * icons in their normal look. Taps are ignored while the bar is disabled, and setRating needs
 * onFinishInflate to have run first.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

/**
 * 评价控件
 */
public class RatingLevelsBar extends LinearLayout implements View.OnClickListener {

    private ImageView excellentView;
    private ImageView fineView;
    private ImageView mediumView;
    private ImageView badView;

    /**
     * The last value given to setRating, stored as passed rather than rounded to a level.
     */
    private float value;

    private OnRatingChangeListener callback;

    public RatingLevelsBar(Context context) {
        super(context);
    }

    public RatingLevelsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingLevelsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingLevelsBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public float getValue() {
        return this.value;
    }

    @Override
    public void onClick(View v) {
        // Only the bar's own enabled flag is checked, not the individual icons'.
        if (!isEnabled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.excellent
                || id == R.id.fine
                || id == R.id.medium
                || id == R.id.bad) {
            // This local shadows the field; the field changes only through setRating.
            float value;
            if (id == R.id.excellent) {
                value = 4.0f;
            } else if (id == R.id.fine) {
                value = 3.0f;
            } else if (id == R.id.medium) {
                value = 2.0f;
            } else {
                value = 1.0f;
            }

            // Applied before the callback, so a listener calling getValue already sees the new
            // score.
            setRating(value);
            if (this.callback != null) {
                // The listener gets the tapped view's id as well as the score.
                this.callback.onRatingChanged2(this, id, value);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        excellentView = (ImageView) findViewById(R.id.excellent);
        excellentView.setOnClickListener(this);

        fineView = (ImageView) findViewById(R.id.fine);
        fineView.setOnClickListener(this);

        mediumView = (ImageView) findViewById(R.id.medium);
        mediumView.setOnClickListener(this);

        badView = (ImageView) findViewById(R.id.bad);
        badView.setOnClickListener(this);
    }

    public void setCallback(OnRatingChangeListener callback) {
        this.callback = callback;
    }

    public void setRating(float value) {
        // The thresholds pick the highest level reached: 3.5 highlights fine, and 0.5 or a
        // negative value highlights none.
        if (value >= 4.0f) {
            excellentView.setImageResource(R.drawable.ico_excellent_press);
            fineView.setImageResource(R.drawable.bg_fine);
            mediumView.setImageResource(R.drawable.bg_medium);
            badView.setImageResource(R.drawable.bg_bad);

        } else if (value >= 3.0f) {
            excellentView.setImageResource(R.drawable.bg_excellent);
            fineView.setImageResource(R.drawable.ico_fine_press);
            mediumView.setImageResource(R.drawable.bg_medium);
            badView.setImageResource(R.drawable.bg_bad);

        } else if (value >= 2.0f) {
            excellentView.setImageResource(R.drawable.bg_excellent);
            fineView.setImageResource(R.drawable.bg_fine);
            mediumView.setImageResource(R.drawable.ico_medium_press);
            badView.setImageResource(R.drawable.bg_bad);

        } else if (value >= 1.0f) {
            excellentView.setImageResource(R.drawable.bg_excellent);
            fineView.setImageResource(R.drawable.bg_fine);
            mediumView.setImageResource(R.drawable.bg_medium);
            badView.setImageResource(R.drawable.ico_bad_press);

        } else {
            excellentView.setImageResource(R.drawable.bg_excellent);
            fineView.setImageResource(R.drawable.bg_fine);
            mediumView.setImageResource(R.drawable.bg_medium);
            badView.setImageResource(R.drawable.bg_bad);
        }
        // Stored after the icons are updated, exactly as given.
        this.value = value;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged2(RatingLevelsBar parent, int id, float value);
    }
}
