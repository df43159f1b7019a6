/*
 * A RecyclerView that can cap its own height. The cap comes from the layout's
 * MaxHeightRecyclerView styleable or from setMaxHeight. At measure time a positive cap replaces
 * the parent's height spec with an AT_MOST spec of that size, so the list wraps its content up to
 * the cap and scrolls beyond it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.soldalix.groups.R;

public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * Stored in pixels; 0 or below means no cap.
     */
    private int maxHeight;

    public MaxHeightRecyclerView(@NonNull Context context) {
        // Built in code with no attributes, so the cap starts at 0 unless setMaxHeight is called.
        super(context);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // Reads the styleable's first attribute, keeping the current value if it is absent.
        // match_parent (-1) and wrap_content (-2) are at or below 0, so they mean no cap.
        maxHeight = a.getLayoutDimension(0, maxHeight);
        a.recycle();
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        int maxPixelHeight = maxHeight;
        // With a cap of 300 px, the spec becomes AT_MOST 300, so ten 50 px rows measure at 300 and
        // scroll, and three rows measure at 150.
        int newHeightMeasureSpec = (maxPixelHeight <= 0) ? heightSpec : MeasureSpec.makeMeasureSpec(maxPixelHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, newHeightMeasureSpec);
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
