/*
 * Forces a FrameLayout's height to follow its measured width at the 67:32 ratio, keeping whatever
 * width spec the parent gives.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerScanleLayout extends FrameLayout {
    public BannerScanleLayout(@NonNull Context context) {
        this(context, null);
    }

    public BannerScanleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerScanleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer division happens before the multiply, so a 1080 px width gives 1080 / 67 = 16,
        // then 16 * 32 = 512 px of exact height.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // height follows a 67:32 width-to-height ratio
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(widthSize / 67 * 32, MeasureSpec.EXACTLY));
    }
}
