/*
 * Hosts two tabs, one for clients and one for channels, for choosing a visit object. onCreate
 * reads the group fields and an optional title from the arguments. onViewCreated finds the views,
 * sets the page title and back button, loads the tab titles, and then calls initTabStrip.
 * initTabStrip styles the strip and then calls setupViewPager, which builds both child fragments
 * from the same argument bundle. The call order matters: titles must be loaded before
 * initTabStrip, because both the tab width and the adapter read them.
 */
package cn.soldalix.groups.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.architecture.crm.SelectCrmChannelTabFragment;
import cn.soldalix.architecture.crm.SelectCrmClientTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("SelectVisitObjectTabFragment")
public class SelectVisitObjectTabFragment extends BaseResponseFragment implements View.OnClickListener {
    private TabPagerAdapter adapter;
    private String[] titles;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String groupNumber;
    private String groupName;
    private String title;


    /**
     * 设置 ViewPager
     *
     * @param paramBundle 参数
     */
    private void setupViewPager(Bundle paramBundle) {
        // The order here sets the tab order: the client fragment is tab 0 and the channel fragment
        // is tab 1. It must match the order of the visit_object_titles array.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        //客户
        fragments.add(FragmentFactory.newInstance(SelectCrmClientTabFragment.class, paramBundle));
        //渠道
        fragments.add(FragmentFactory.newInstance(SelectCrmChannelTabFragment.class, paramBundle));

        // The titles array is passed along with the fragments and labels the pages by position.
        adapter = new TabPagerAdapter(getFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // The listener only hides the soft keyboard while the user swipes.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // The strip is bound after the adapter is set, so it can read the page count and titles
        // from the pager.
        tabStrip.setViewPager(viewPager);
    }

    private void initTabStrip() {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);

        // 是否显示下划线
        tabStrip.setDrawLine(false);

        Resources resources = getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));

        tabStrip.setTabTextSelectColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));
        // Each tab gets an equal share of the display width. With a 1080 px screen and 2 titles,
        // each tab is 540 px wide. An empty titles array would make this division throw.
        int mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int itemWidth = mScreenWidth / titles.length;
        tabStrip.setTabWidth(itemWidth);

        // The fragment's own arguments are passed on unchanged, so both child tabs get the same
        // group keys.
        setupViewPager(getArguments());
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_main_tab, container, false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // getArguments() must not be null here, or this line throws, so the fragment has to be
        // created with a bundle.
        groupNumber = arg.getString("group_number");
        groupName = arg.getString("group_name");
        // title is set only when the key is present. Otherwise it stays null and onViewCreated
        // falls back to the default title resource.
        if(arg.containsKey("title"))
            title = arg.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Both a null title and an empty title fall back to the default visit object title.
        if(StringUtils.isEmpty(title))
            UIAction.setFragmentTitleRes(this, R.string.visit_object_title);
        else
            UIAction.setFragmentTitle(this, title);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The titles are loaded here, before initTabStrip runs, because tab sizing and the pager
        // adapter both read them.
        titles = getResources().getStringArray(R.array.visit_object_titles);
        initTabStrip();
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int arg2) {
            // onPageScrolled fires again and again during a swipe, so the keyboard is hidden as
            // soon as the page starts to move.
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        }

        @Override
        public void onPageSelected(int arg0) {}
    }
}
