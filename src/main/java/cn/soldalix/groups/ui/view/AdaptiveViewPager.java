/*
 * Makes the pager exactly as tall as the page it is showing. onMeasure takes the current item's
 * view, which is a Fragment's root view or a plain View, and measures it with an unspecified
 * height. It then forces that height as an exact spec on the pager. Selecting a page calls
 * requestLayout, so the height is worked out again for the new page.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 根据child view 能够自适应高度
 */
public class AdaptiveViewPager extends ViewPager {
    public AdaptiveViewPager(Context context) {
        this(context, null);
    }

    public AdaptiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Triggers a new measure pass so the height follows the newly selected page.
                requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int item = getCurrentItem();
        PagerAdapter adapter = getAdapter();
        int height = 0;
        if (null != adapter) {
            // Gets the adapter's object for the current position. A Fragment whose view has not
            // been created yet gives a null view, and the height stays 0.
            Object object = adapter.instantiateItem(this, item);
            View view = null;
            if (object instanceof Fragment) {
                view = ((Fragment) object).getView();
            } else if (object instanceof View) {
                view = (View) object;
            }
            if (null != view) {
                // UNSPECIFIED lets the child report its full content height instead of being
                // limited by the pager's own height spec.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }
        }
        // With no adapter or no page view the height is 0, so the pager collapses until a later
        // measure finds a view.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
