/*
 * Pairs an app-entry pager with a page indicator inside a linear layout. setData resets the
 * indicator, gives the pager its message type and list, sizes the indicator and then jumps to the
 * requested page, and each page change moves the indicator's current position.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.IndexBar;

import java.util.ArrayList;

public class AppsEntryPanel extends LinearLayout implements ViewPager.OnPageChangeListener {

    private AppsEntryViewPager pager;
    private IndexBar indexBar;

    public AppsEntryPanel(Context context) {
        super(context);
    }

    public AppsEntryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppsEntryPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppsEntryPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public synchronized void updateIndicator(ArrayList list, int currentPos) {
        int count = 0;
        if (list != null && !list.isEmpty()) {
            // Pages round up, e.g. 17 items with a page size of 8 make 3.
            count = (int) Math.ceil((float) list.size() / AppsEntryViewPager.pageSize);
        }
        indexBar.setCount(count);
        // Fewer than two pages hides the indicator, so an empty list or a single page shows no
        // indicator.
        if (count < 2) {
            indexBar.setVisibility(GONE);
        } else {
            indexBar.setVisibility(VISIBLE);
        }
    }

    public synchronized void setData(ArrayList list, String messageType, int pos) {
        // The indicator is reset first, and updateIndicator runs before setCurrentItem, so any
        // page-selected callback finds a non-zero count and can mark the page.
        indexBar.setCurrent(0);

        pager.setMessageType(messageType);
        pager.setList(list);
        updateIndicator(list, 0);
        pager.setCurrentItem(pos);
    }

    public AppsEntryViewPager getViewPager() {
        return pager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views come from the inflated layout, and updateIndicator and setData use them
        // without null checks.
        pager = (AppsEntryViewPager) findViewById(R.id.pager);
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
        indexBar = (IndexBar) findViewById(R.id.index_bar);
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    public void onPageSelected(int arg0) {
        if (indexBar != null && indexBar.getCount() > 0) {
            indexBar.setCurrent(arg0);
        }
    }

    public void onPageScrollStateChanged(int arg0) {

    }
}
