/*
 * Hosts a paged set of app entries with a page indicator above a mask view, and plays the hide
 * animation. onFinishInflate finds the mask, panel, pager and index bar; setList fills the pager
 * and sizes the indicator, and each page change moves the indicator's current position.
 * hideWithAnimation fades the mask while sliding the panel down, then hides the whole layout and
 * calls back; isAnimating reports whether that last animation is still running.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.AnimationEndAdapter;
import cn.soldalix.ui.comm_view.IndexBar;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class AppsEntryLayout extends MGRelativeLayout implements ViewPager.OnPageChangeListener {

    private View maskView;
    private View panelView;
    private AppsEntryViewPager pager;
    private IndexBar indexBar;
    private View closeButton;
    /**
     * The last hide animation started, kept for isAnimating.
     */
    private AnimatorSet animatorSet;

    public AppsEntryLayout(Context context) {
        super(context);
    }

    public AppsEntryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppsEntryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppsEntryLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnHiddenListener {
        void onHidden(AppsEntryLayout entryLayout);
    }

    public void hideWithAnimation(final OnHiddenListener listener) {
        ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f);
        maskAnimator.setInterpolator(new AccelerateInterpolator(3));

        // Before the first measure the height is 0, so a fixed dimension is used and the panel
        // still slides fully out.
        int panelHeight = panelView.getMeasuredHeight();
        if (panelHeight < 1) {
            panelHeight = getResources().getDimensionPixelSize(R.dimen.apps_entry_panel_height);
        }
        // Moves the panel down by its own height, from its resting place to just out of view.
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelHeight);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(maskAnimator, panelAnimator);
        // The mask fade and the panel slide run together for 250 ms.
        animatorSet.setDuration(250);
        animatorSet.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppsEntryLayout.this.clearAnimation();
                // GONE is set only at the end, so the slide stays visible while it runs; the
                // listener is called after the layout is hidden.
                AppsEntryLayout.this.setVisibility(GONE);
                if (listener != null) {
                    listener.onHidden(AppsEntryLayout.this);
                }
            }
        });
        animatorSet.start();
        this.animatorSet = animatorSet;
    }

    public boolean isAnimating() {
        return animatorSet != null && animatorSet.isRunning();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeButton = findViewById(R.id.close);
        pager = (AppsEntryViewPager) findViewById(R.id.pager);
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
        indexBar = (IndexBar) findViewById(R.id.index_bar);
        maskView = findViewById(R.id.mask);
        panelView = findViewById(R.id.panel);
        if (panelView != null) {
            // A clickable panel consumes its own touches, so taps on it do not fall through to the
            // views behind it.
            panelView.setClickable(true);
        }
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    public void onPageSelected(int arg0) {
        // Skipped while the indicator has no pages.
        if (indexBar != null && indexBar.getCount() > 0) {
            indexBar.setCurrent(arg0);
        }
    }

    public void onPageScrollStateChanged(int arg0) {

    }

    public synchronized void setList(ArrayList list) {
        // pager and indexBar are used here without null checks, so the inflated layout must
        // contain both.
        pager.setList(list);

        int count = 0;
        if (list != null && !list.isEmpty()) {
            // Float division rounds partial pages up: 10 items with a page size of 8 give 1.25,
            // which becomes 2 pages.
            count = (int) Math.ceil((float) list.size() / AppsEntryViewPager.pageSize);
        }
        indexBar.setCount(count);
    }
}
