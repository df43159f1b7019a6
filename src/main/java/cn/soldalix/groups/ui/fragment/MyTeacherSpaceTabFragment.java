/*
 * Builds a tabbed screen of MyTeacherSpaceTabItemFragment pages from the "extra_titles" and
 * "extra_types" argument arrays, with a PagerSlidingTabStrip above a ViewPager. Setup is postponed
 * to the first global layout so that the root view's width is known, and that width is split
 * evenly between the tabs. After the strip is styled, the pages are created, wrapped in a
 * TabPagerAdapter and bound to the strip. Without titles the fragment closes itself immediately.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 我的教学空间 tab
 */
@FragmentName("MyTeacherSpaceTabFragment")
public class MyTeacherSpaceTabFragment extends BaseResponseFragment implements View.OnClickListener {

    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    /**
     * Passed to the adapter as the tab labels, and their count sets each tab's width.
     */
    private String[] titles;

    /**
     * Decides which pages are built; entries with an unrecognised code produce no page.
     */
    private String[] types;

    @Nullable
    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_tab, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.my_teacher_space_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        Bundle params = getArguments();
        titles = params.getStringArray("extra_titles");
        types = params.getStringArray("extra_types");

        // A null or empty titles array closes the fragment before any tabs are built.
        if (titles != null && titles.length > 0) {
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(params.getString("sub_title")));

            final View parent = view;
            parent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // 设置tab宽度
                            int tab_single_width = parent.getWidth();
                            // The listener is removed on its first call, so the strip and pager
                            // are set up once rather than being rebuilt on every layout pass.
                            parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            setupTabStrip(tab_single_width);
                            // Re-reads the same arguments bundle held in params; it is copied into
                            // every page's bundle.
                            setupViewPager(getArguments());
                        }
                    }
            );

        } else {
            closeSelf();
            return;
        }

    }

    /**
     * Tabs are not stretched; each one gets an equal, fixed width. For example, a 1080 px view
     * with 3 titles gives 360 px per tab. Integer division drops the remainder, so 1000 px gives
     * 333 px.
     */
    private void setupTabStrip(int width) {
        final PagerSlidingTabStrip tabs = tabStrip;
        tabs.setAllCaps(false);
        tabs.setShouldExpand(false);
        tabs.setDrawLine(false);

        Resources res = getResources();
        tabs.setIndicatorColor(res.getColor(R.color.tab_line_color));
        tabs.setIndicatorHeight(res.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabs.setTabTextSelectColor(res.getColor(R.color.tab_line_color));

        tabs.setTextColor(res.getColor(R.color.second_text_color));
        tabs.setTextSize(res.getDimensionPixelSize(R.dimen.ts_30));

        tabs.setTabWidth(width / titles.length);
    }


    /**
     * Child fragment manager keeps the pages owned by this fragment. The strip is bound only after
     * the pager has its adapter.
     */
    private void setupViewPager(Bundle args) {
        ArrayList<Fragment> f = new ArrayList<Fragment>();
        addTabFragments(f, args);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), f, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Maps each type code to a page: "1072" gives type "6", "1047" gives "3" and "1073" gives "7".
     * Each page also gets the code as message_type, and any other code is skipped.
     */
    private void addTabFragments(ArrayList<Fragment> fragments, Bundle args) {
        if (types == null || types.length < 0) {
            return;
        }

        for (String type : types) {
            // A fresh bundle is used for each page so that one page's type values cannot leak into
            // the next, and all of the screen's own arguments are copied in first.
            Bundle bundle = new Bundle();
            bundle.putAll(args);
            if ("1072".equals(type)) {
                bundle.putString("type", "6");
                bundle.putString("message_type", "1072");
            } else if ("1047".equals(type)) {
                bundle.putString("type", "3");
                bundle.putString("message_type", "1047");
            } else if ("1073".equals(type)) {
                bundle.putString("type", "7");
                bundle.putString("message_type", "1073");
            } else {
                continue;
            }

            fragments.add(FragmentFactory.newInstance(MyTeacherSpaceTabItemFragment.class, bundle));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
