/*
 * A fixed-aspect container for a text message whose text padding and size scale with the view's
 * longer side against a 342-pixel base. Each measure pass rescales the padding when the size
 * changes and reapplies any text size given through setTextSize.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.FixedAspectRelativeLayout;

/**
 * 消息模板(文本)容器布局。
 *
 */
public class VScreenTextMessageTemplateLayout extends FixedAspectRelativeLayout {

    private TextView textView;
    private int textSize;

    public VScreenTextMessageTemplateLayout(Context context) {
        super(context);
    }

    public VScreenTextMessageTemplateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VScreenTextMessageTemplateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VScreenTextMessageTemplateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * Does nothing until the view has a measured width.
     */
    void updateTextSize(int textSize) {
        int w = getMeasuredWidth();
        if (w > 0) {
            int h = getMeasuredHeight();
            w = Math.max(w, h);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleByWidth(textSize, w));
        }
    }

    /**
     * Linear scaling against 342, truncated: base 20 at width 684 gives 40, and at width 300 gives
     * 17.
     */
    public static int scaleByWidth(int base, int width) {
        float scale = (float) width / (float) 342;
        return (int) (base * scale);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.text);
    }

    private int lastMeasuredSize;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so getMeasuredWidth and getMeasuredHeight hold this pass's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int w = getMeasuredWidth();
        if (w > 0) {
            int h = getMeasuredHeight();
            w = Math.max(w, h);
            // The padding is reset only when the longer side changes.
            if (w != lastMeasuredSize) {
                int p = scaleByWidth(20, w);
                textView.setPadding(p, p, p, p);
                lastMeasuredSize = w;
            }
        }

        // The text size is reapplied on every measure pass; the default of zero leaves the
        // layout's own size.
        if (textSize > 0) {
            updateTextSize(textSize);
        }

    }

    /**
     * Only stores the value; it takes effect at the next measure pass.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
