/*
 * Wraps a paged app-entry grid and its indicator in one layout that hides itself when there is
 * nothing to show. The pager and indicator are looked up by id in onFinishInflate, so setupGrid
 * and setList only work after inflation. Callers optionally set an item layout, call setupGrid to
 * configure the pager, then call setList to fill it and bind the indicator to the resulting page
 * count.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.StickIndicator;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;

public class StickAppEntryLayout extends LinearLayout {

    private AppsEntryViewPager viewPager;
    private StickIndicator indicator;
    /**
     * Grid item layout resource id. It stays 0 until setAppsEntryGridItem is called, and setupGrid
     * then falls back to the big default item.
     */
    private int appsEntryGridItem;

    public StickAppEntryLayout(Context context) {
        super(context);
    }

    public StickAppEntryLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickAppEntryLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupGrid(){
        // Eight entries per page on a transparent background, with the vertical spacing passed as
        // a dimen resource id.
        viewPager.setPageSize(8);
        viewPager.setGridBg(R.color.transparent);
        viewPager.setVerticalSpacingOrigin(R.dimen.dp_30);
        // 0 means no custom item layout was set
        viewPager.setAppsEntryGridItem(appsEntryGridItem == 0 ? R.layout.apps_entry_grid_item_big : appsEntryGridItem);
    }

    public AppsEntryViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (AppsEntryViewPager) findViewById(R.id.pager);
        indicator = (StickIndicator) findViewById(R.id.index_view);
    }

    /**
     * Only read in setupGrid, so it must be set before setupGrid to take effect.
     */
    public void setAppsEntryGridItem(int appsEntryGridItem) {
        this.appsEntryGridItem = appsEntryGridItem;
    }

    public void setList(ArrayList data){
        // An empty list hides the whole layout and leaves whatever the pager held before
        // untouched.
        if(Utility.isEmpty((Collection) data)){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
            viewPager.setList(data);
            ViewPager pager = viewPager;
            // The page count is read from the adapter after setList, so the indicator matches the
            // pages just built; this relies on setList leaving an adapter on the pager.
            indicator.bindPager(pager,pager.getAdapter().getCount());
        }

    }
}
