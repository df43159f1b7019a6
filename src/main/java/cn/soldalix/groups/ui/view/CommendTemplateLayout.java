/*
 * Scales the text size, margins and padding of three child text views in step with the width this
 * layout is measured at. onFinishInflate looks up the title, content and time views, so the
 * inflated layout must contain those ids, because onMeasure uses them unchecked. Each time the
 * measured width changes, onMeasure turns it into dp and derives a factor. It then rescales the
 * children by the ratio between that factor and the one already applied, before normal measuring
 * runs.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.CheckableRelativeLayout;

public class CommendTemplateLayout extends CheckableRelativeLayout {

    private TextView titleView;
    private TextView contentView;
    private TextView timeView;

    public CommendTemplateLayout(Context context) {
        super(context);
    }

    public CommendTemplateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommendTemplateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Multiplies all four margins and all four paddings by scale, truncating each to int. Callers
     * pass a ratio rather than an absolute factor, so successive calls compound on the current
     * values.
     */
    private void applyScale(View v, float scale) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.topMargin = (int) (lp.topMargin * scale);
        lp.bottomMargin = (int) (lp.bottomMargin * scale);
        lp.leftMargin = (int) (lp.leftMargin * scale);
        lp.rightMargin = (int) (lp.rightMargin * scale);
        v.setLayoutParams(lp);

        int top = v.getPaddingTop();
        int bottom = v.getPaddingBottom();
        int left = (int) (v.getPaddingLeft() * scale);
        int right = (int) (v.getPaddingRight() * scale);
        top = (int) (top * scale);
        bottom = (int) (bottom * scale);
        v.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        timeView = (TextView) findViewById(R.id.time);
    }

    /**
     * Pixel width of the last measure that triggered a rescale; 0 until the first positive width
     * arrives.
     */
    private int lastSize;
    /**
     * Factor already applied to the children's sizes; 1 means they are still at their inflated
     * values.
     */
    private float appliedFactor = 1.0f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Skipping unchanged widths keeps repeated measure passes from scaling the children again
        // and again.
        if (w > 0 && lastSize != w) {
            lastSize = w;
            int dpi = getResources().getDisplayMetrics().densityDpi;
            // Converts px to dp against the 160 dpi baseline, e.g. 1080 px at 480 dpi gives 360
            // dp, which is not above 360 and keeps factor 1.
            w = (w * 160) / dpi;
            float factor = 1.0f;
            if (w > 360) {
                /**
                 * 放大因子的上限。
                 */
                final float S_FACTOR = 2.0f;
                /**
                 * 基准宽度(dp)。
                 */
                final float BASE_WIDTH = 340;

                w -= 20;
                // Example: 1200 px at 320 dpi is 375 dp; minus 20 gives 355; 355 / 340 ≈ 1.044.
                // 1440 px at 320 dpi gives 700 / 340 ≈ 2.06, capped to 2.0.
                factor = (w * 1.0f) / BASE_WIDTH;
                factor = factor > S_FACTOR ? S_FACTOR : factor;
            }
            if (factor != appliedFactor) {
                // Sizes already carry appliedFactor, so only the ratio is applied; going from 1.5
                // back to 1.0 gives rel ≈ 0.667, which shrinks them back.
                float rel = factor / appliedFactor;
                appliedFactor = factor;
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * rel);
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentView.getTextSize() * rel);
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeView.getTextSize() * rel);

                applyScale(titleView, rel);
                applyScale(contentView, rel);
                applyScale(timeView, rel);
            }
        }

        // Runs after the new sizes are set, so this same measure pass already uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
