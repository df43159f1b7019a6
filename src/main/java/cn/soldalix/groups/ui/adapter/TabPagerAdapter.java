/*
 * Pages a list of fragments in a ViewPager with tab titles. Rather than letting
 * FragmentPagerAdapter detach fragments, destroyItem only removes the fragment's view from the
 * container, and instantiateItem puts that view back and returns the same fragment while it is
 * still added. Fragments implementing PageLifecycle get onPageHide and onPageShow on those two
 * paths. getPageTitle reads the titles array by position.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private String[] titles;
    private ArrayList<Fragment> fragments;

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragmentManager = fm;
        this.titles = titles;
        this.fragments = fragments;
    }

    /** An adapter with no titles; its pages may come later through setFragments. */
    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        this(fm, fragments, null);
    }

    /** Replaces the pages; call notifyDataSetChanged after. */
    public void setFragments(java.util.List<Fragment> fragments) {
        // Copies the given list, so later changes to the caller's list do not reach the pager;
        // null gives zero pages.
        this.fragments = fragments == null ? null : new ArrayList<Fragment>(fragments);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the fragment up by position instead of using the object passed in; super is not
        // called, so the fragment stays added.
        Fragment fragment = getItem(position);
        if (null == fragment) {
            return;
        }
        if (fragment.isAdded()) {
            /*
             * 处于View状态后才去通知对象
             */
            if (fragment instanceof PageLifecycle) {
                ((PageLifecycle) fragment).onPageHide();
            }

        }
        // Removing only the view keeps the fragment and its state for instantiateItem to reuse.
        View view = fragment.getView();
        if (null != view) {
            container.removeView(view);
        }
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // An added fragment with a view is reused: it is notified, its view is re-added only if it
        // has no parent, since adding a view that already has a parent throws, and the fragment is
        // returned directly.
        if (fragment.isAdded()) {
            if (fragment instanceof PageLifecycle) {
                ((PageLifecycle) fragment).onPageShow();
            }
            View view = fragment.getView();
            if (null != view) {
                if (null == view.getParent()) {
                    container.addView(view);
                }
                return fragment;
            }
        }
        // Fragments not yet added, or without a view, go through the normal FragmentPagerAdapter
        // path.
        return super.instantiateItem(container, position);
    }

    public interface PageLifecycle {
        void onPageShow();
        void onPageHide();
    }

}
