/*
 * Makes a panel page's grid as tall as all its rows instead of scrolling, and marks its own
 * measure pass so an adapter can check isMeasuring() and skip binding. applyMaxLines() or
 * optimizeForPanel() turns panel mode on. From then on, every measure pass that is not given an
 * exact height gets a very large AT_MOST height. setVerticalSpacingOrigin() records a spacing that
 * applyMaxLines() puts back.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of a panel page (faces, media, apps): a page holds its rows (its maximum is kept with
 * {@link #setMaxLines(int)}), shows them all without scrolling ({@link #applyMaxLines()}), and
 * tells its adapter when it is only measuring ({@link #isMeasuring()}) so binding can be skipped.
 */
public class PanelOptimizedGridView extends GridView {

    private int maxLines;
    /**
     * Zero means no spacing was recorded, and applyMaxLines() then leaves the current spacing
     * alone.
     */
    private int verticalSpacingOrigin;
    private boolean measuring;
    /**
     * Set by applyMaxLines() and optimizeForPanel() and never cleared, so once on, the grid
     * measures to its content height unless the parent fixes the height.
     */
    private boolean panelMode;

    public PanelOptimizedGridView(Context context) {
        super(context);
    }

    public PanelOptimizedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelOptimizedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    /** The vertical spacing between rows before the rows are fitted in. */
    public void setVerticalSpacingOrigin(int spacing) {
        this.verticalSpacingOrigin = spacing;
        setVerticalSpacing(spacing);
    }

    /** Fits the grid to its maximum number of rows. */
    public void applyMaxLines() {
        panelMode = true;
        if (verticalSpacingOrigin > 0) {
            setVerticalSpacing(verticalSpacingOrigin);
        }
        requestLayout();
    }

    /** A panel page: no scrolling, no overscroll, as many rows as the maximum. */
    public void optimizeForPanel() {
        panelMode = true;
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        requestLayout();
    }

    /** True while the grid measures its children (the adapter need not bind them). */
    public boolean isMeasuring() {
        return measuring;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cleared in the finally block, so an exception in the measure pass cannot leave adapters
        // thinking every later bind is a measure.
        measuring = true;
        try {
            // Integer.MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec; GridView adds up row
            // heights under an AT_MOST limit, so the result is the content height.
            if (panelMode && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                // all rows shown at once: the grid is as tall as its content
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } finally {
            measuring = false;
        }
    }
}
