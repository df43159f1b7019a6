/*
 * Shows one TextView tab per ViewPager page in a horizontally scrolling row, and draws an
 * indicator bar under the current tab plus optional dividers. setViewPager must be called before
 * any tabs appear. It registers a page-change listener that stores the pager's position and
 * offset. onDraw reads those values to slide the indicator between neighbouring tabs. On selection
 * the listener recolours the tabs and scrolls the chosen one toward the middle. Every pager event
 * is then passed on to the listener given to setOnPageChangeListener. Layout setters rebuild the
 * tabs through updateTabs, while style setters only restyle the existing ones.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row above a ViewPager: one tab per page with the page's title, an indicator line under
 * the current tab (following the pager as it scrolls), optional divider lines between tabs; a tap
 * on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    /**
     * Page index last reported by the pager; together with currentOffset (0 up to 1, toward the
     * next page) it places the indicator.
     */
    private int currentPosition;
    private float currentOffset;
    private int indicatorColor = 0xFF3F51B5;
    private int indicatorHeight;
    private int dividerColor = 0x1A000000;
    private boolean drawLine = true;
    private boolean shouldExpand;
    private boolean allCaps = true;
    private int tabWidth;
    private float textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF3F51B5;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport keeps the tab container at least as wide as the strip, so expanded tabs
        // have a width to share. willNotDraw must be false, or onDraw would never run and no
        // indicator or dividers would appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        // For example, on a density 3 screen the 2dp default becomes 6px.
        indicatorHeight = (int) (2 * density);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The listener is added, not set, so other listeners on the pager keep working; calling
        // setViewPager again adds a second listener rather than replacing the first.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                // Redraws on every scroll step so the indicator follows the finger between pages.
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                // Tab text colours change only on selection, not while dragging, so the highlight
                // jumps rather than fades.
                updateTabStyles();
                scrollToTab(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Read before updateTabs so the tabs are first styled with the pager's current page
        // highlighted.
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /** Builds the tabs again from the pager's pages. */
    public void updateTabs() {
        // Views are cleared before the null check, so with no pager or no adapter the strip ends
        // up empty. setShouldExpand and setTabWidth also call this method, so they take effect at
        // once when a pager is set and otherwise at setViewPager.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp;
            // Expanded tabs get zero width and weight 1, so the row is split equally. Otherwise
            // each tab uses tabWidth if it is positive, or its content width if not.
            if (shouldExpand) {
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(tabWidth > 0 ? tabWidth : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            tabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setAllCaps(allCaps);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab in the strip. For example, a tab at left 400 and 100 wide, in a
            // 300-wide strip, scrolls to 400 - (300-100)/2 = 300. Tabs near the start clamp to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        if (drawLine) {
            paint.setColor(dividerColor);
            for (int i = 0; i < count - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                // A 1px divider at the right edge of each tab except the last, spanning the middle
                // half of the height.
                canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + 1, height * 3 / 4f, paint);
            }
        }
        // Clamped so a stored position past the last tab, such as after the adapter shrank, uses
        // the last tab instead of a null child.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Interpolates toward the next tab by the scroll offset. For example, offset 0.25 from a
        // tab spanning 0-100 to one spanning 100-250 gives left 25 and right 137.5.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setColor(indicatorColor);
        // The bar is indicatorHeight pixels tall along the bottom edge and is drawn over any
        // dividers.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        this.indicatorHeight = px;
        invalidate();
    }

    /** Whether lines are drawn between the tabs. */
    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    /** Whether the tabs share the row's width equally. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabs();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabStyles();
    }

    /** The width of each tab in pixels. */
    public void setTabWidth(int px) {
        this.tabWidth = px;
        updateTabs();
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        // Stored in pixels and applied with COMPLEX_UNIT_PX, whereas the 14sp default is converted
        // from sp to pixels in the constructor.
        this.textSize = px;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    /** The text colour of the current tab. */
    public void setTabTextSelectColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }
}
