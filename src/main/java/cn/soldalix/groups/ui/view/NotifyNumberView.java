/*
 * Badge that shows a count, a plain dot image or arbitrary text. The first styleable attribute
 * chooses how the inner views arrive: either the constructor inflates a layout itself, or they
 * come as XML children bound in onFinishInflate. setNumber and setText need countText and
 * circleImage to be bound.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.annotation.DrawableRes;

import cn.soldalix.groups.R;

/**
 * 封装数字view
 */
public class NotifyNumberView extends LinearLayout {

    /**
     * Any negative value passed to setNumber shows the dot, and this constant is one such value.
     */
    public static int NO_NUMBER = -1;

    private TextView countText;
    private ImageView circleImage;
    /**
     * True when the constructor inflated the inner layout itself; it decides whether
     * onFinishInflate binds the children.
     */
    private boolean inflatedEarly;

    public NotifyNumberView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public NotifyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void bindViews() {
        countText = (TextView) findViewById(R.id.count);
        circleImage = (ImageView) findViewById(R.id.circle);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position 0 to 3 of the styleable array, so reordering the
        // styleable entries changes which value lands where. With null attrs every default
        // applies, and the default inner layout is inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotifyNumberView);
        inflatedEarly = a.getBoolean(0, true);
        if (!inflatedEarly) {
            // The array is recycled on both paths before returning.
            a.recycle();
            return;
        }
        int layout = a.getResourceId(1, R.layout.notify_number_view_inner);
        Drawable countBg = a.getDrawable(2);
        Drawable circleDrawable = a.getDrawable(3);
        a.recycle();

        inflate(context, layout, this);

        bindViews();
        if (countBg != null) {
            countText.setBackgroundDrawable(countBg);
        }

        if (circleDrawable != null) {
            circleImage.setImageDrawable(circleDrawable);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!inflatedEarly) {
            bindViews();
        }
    }

    public void setNotifyDrawable(Drawable notifyDrawable) {
        if (circleImage != null) {
            circleImage.setImageDrawable(notifyDrawable);
        }
    }

    public void setNotifyResource(@DrawableRes int resId) {
        if (circleImage != null) {
            circleImage.setImageResource(resId);
        }
    }

    /**
     * 0 hides the whole badge, a negative number shows only the dot, 1 to 99 show the digits, and
     * anything larger shows "...", so 150 becomes "...".
     */
    public void setNumber(int number) {
        if (number == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (number < 0) {
                circleImage.setVisibility(VISIBLE);
                countText.setVisibility(GONE);
            } else {
                circleImage.setVisibility(GONE);
                countText.setVisibility(VISIBLE);

                if (number <= 99) {
                    countText.setText(String.valueOf(number));
                } else {
                    countText.setText("...");
                }
            }
        }
    }

    public void setNumberBgDrawable(Drawable countBgDrawable) {
        if (countText != null) {
            countText.setBackgroundDrawable(countBgDrawable);
        }
    }

    /**
     * Shows the badge and the text field whatever the earlier setNumber state was, and hides the
     * dot.
     */
    public void setText(CharSequence text) {
        setVisibility(VISIBLE);
        circleImage.setVisibility(GONE);
        countText.setVisibility(VISIBLE);
        countText.setText(text);
    }
}
