/*
 * A text view that, after every measure, reports the laid-out line count to a listener and records
 * its width measure spec in a per-thread slot readable through a static getter. If the platform
 * measure throws an index-out-of-bounds error, the text is replaced by its plain string form,
 * which drops any spans, and measuring is retried once.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandTextView extends TextView {

    /**
     * Static and per thread, so it holds the width spec of whichever instance on that thread was
     * measured last, not of one particular view.
     */
    private static ThreadLocal<Integer> widthSpecHolder = new ThreadLocal<Integer>();
    private LinesListener callback;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static int getWidthMeasureSpec() {
        Integer sizeSpec = widthSpecHolder.get();
        // -1 means no instance has been measured on the calling thread yet.
        return sizeSpec == null ? -1 : sizeSpec;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthSpecHolder.set(widthMeasureSpec);
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException t) {
            // If the retry also throws, that exception propagates to the caller.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // getLayout can be null before the text is laid out; since this runs on every measure
        // pass, the callback can fire several times per layout.
        final Layout layout = getLayout();
        if (layout != null) {
            final LinesListener callback = this.callback;
            if (callback != null) {
                callback.onLinesCounted(this, layout.getLineCount());
            }
        }
    }

    public void setCallback(LinesListener callback) {
        this.callback = callback;
    }

    public interface LinesListener {
        void onLinesCounted(ExpandTextView v, int lines);
    }
}
