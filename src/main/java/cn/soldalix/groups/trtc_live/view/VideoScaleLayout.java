/*
 * A FrameLayout whose height is always derived from its measured width at a 16:9 ratio, whatever
 * height the parent offers; the width spec is passed through unchanged.
 */
package cn.soldalix.groups.trtc_live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoScaleLayout extends FrameLayout {
    public VideoScaleLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoScaleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoScaleLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Dividing before multiplying truncates. For example, width 1080 gives 1080/16 = 67, then
        // 67*9 = 603, not 607.5. Width 100 gives 6*9 = 54. Any width under 16 gives height 0.
        int height = width / 16 * 9;
        // EXACTLY makes the superclass and its children take this height as fixed, so the parent's
        // height spec is ignored entirely.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
