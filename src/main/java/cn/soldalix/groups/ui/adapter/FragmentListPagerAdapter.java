/*
 * Pages a caller-supplied list of fragments in a ViewPager through FragmentStatePagerAdapter,
 * which saves and rebuilds fragment state as pages leave and return. Fragments implementing
 * PageVisibility get onPageShow when an already added fragment is instantiated again and
 * onPageHide when their page is destroyed while still added. Because getItemPosition reports every
 * page as gone, calling notifyDataSetChanged after setFragments makes the pager rebuild all pages
 * from the new list.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.soldalix.architecture.vclib.AbstractInClassPraxisFragment;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    /**
     * Held by reference as given; a null list yields zero pages.
     */
    private List<Fragment> fragments;

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base removes the page first; the fragment is then told only if it is still added.
        super.destroyItem(container, position, object);
        Fragment fragment = (Fragment) object;
        if (null == fragment) {
            return;
        }
        if (fragment.isAdded() && fragment instanceof PageVisibility) {
            ((PageVisibility) fragment).onPageHide();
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
    public int getItemPosition(Object object) {
        // POSITION_NONE for every object drops all current pages on notifyDataSetChanged, so a
        // replaced fragment list takes effect instead of the pager keeping old pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // onPageShow runs only for a fragment that is already added; a fragment first created here
        // gets no call.
        if (fragment.isAdded() && fragment instanceof PageVisibility) {
            ((PageVisibility) fragment).onPageShow();
        }
        // Tells praxis fragments which page index they occupy before the base adds them.
        if (fragment instanceof AbstractInClassPraxisFragment) {
            ((AbstractInClassPraxisFragment) fragment).setPosition(position);
        }
        return super.instantiateItem(container, position);
    }

    public interface PageVisibility {
        void onPageShow();
        void onPageHide();
    }
}
