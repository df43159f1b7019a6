/*
 * Shows evaluation pages in a NoScrollViewPager, with a horizontal tab strip that switches between
 * them. onCreate reads the message type, group number and optional time range from the arguments.
 * onViewCreated sets up the title, pager, rank titles and tab list, then calls initData, which
 * calls loadTabs. loadTabs builds two pages, chosen by messageType, and attaches a
 * TabPagerAdapter. Tapping a tab moves the pager to the same index and highlights that tab.
 * onBackPressed forwards the back key to the current page only while backEnabled is true, and
 * initData sets it to false.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应的layout evalution_view_page
 */
@FragmentName("EvaluationViewPageFragment")
public class EvaluationViewPageFragment extends BaseResponseFragment implements View.OnClickListener {


    protected String groupNumber;
    protected String messageType;
    protected String startTime;
    protected String endTime;
    /**
     * Filled from R.array.rank_table in onViewCreated before initData runs, so the TabPagerAdapter
     * built in loadTabs receives the titles.
     */
    protected String[] rankTitles;

    protected NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    public RecyclerView switchList;
    /**
     * Created with no data. Each list later passed to setNewData selects the first tab.
     */
    public SwitchTabAdapter switchAdapter;

    /**
     * Whether the back key goes to the current page first (pages may take it, e.g. to close a
     * panel); when false it goes straight to the activity.
     */
    private boolean backEnabled = true;

    protected void setBackEnabled(boolean enabled) {
        this.backEnabled = enabled;
    }

    @Override
    public boolean onBackPressed() {
        // The index check keeps getItem within the adapter. The call returns false when backing is
        // disabled, when there is no pager or adapter, or when the page is not an added
        // BaseResponseFragment; otherwise it returns the page's own handleBackPressed result.
        if (backEnabled && viewPager != null && pagerAdapter != null
                && viewPager.getCurrentItem() < pagerAdapter.getCount()) {
            Fragment page = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (page instanceof BaseResponseFragment && page.isAdded()) {
                return ((BaseResponseFragment) page).handleBackPressed();
            }
        }
        return false;
    }




    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.evalution_view_page, container, false);
        return contentView;
    }

    /**
     * Both pages share the same arguments Bundle. Their flags are set before the adapter is
     * attached, so the pages read them once the pager creates them.
     */
    protected void loadTabs(Bundle arguments) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // "1186" selects a leaderboard page plus a multi-tab page with the header and teacher tab
        // turned off. Any other type, including null, selects a ScoreFragment plus a multi-tab
        // page.
        if ("1186".equals(messageType)) {
            SummaryLeaderboardFragment fragment = FragmentFactory.newInstance(
                    SummaryLeaderboardFragment.class, arguments);
            fragments.add(fragment);
            EvaluationMultiTabFragment tab = FragmentFactory.newInstance(EvaluationMultiTabFragment.class, arguments);
            tab.showHeader = false;
            tab.teacherTabEnabled = false;
            fragments.add(tab);
        } else {
            ScoreFragment rankFragment = FragmentFactory.newInstance(
                    ScoreFragment.class, arguments);
            // When a grade id is present, approval on the score page and the teacher tab on the
            // second page are both turned off.
            String gradeId = arguments.getString("grade_id");
            if (!StringUtils.isEmpty(gradeId)) {
                rankFragment.needApprove = false;
            }
            // fullScreen is turned off for the score page while it is hosted inside this pager.
            rankFragment.fullScreen = false;
            fragments.add(rankFragment);

            EvaluationMultiTabFragment multiTabFragment = FragmentFactory.newInstance(EvaluationMultiTabFragment.class, arguments);
            multiTabFragment.showHeader = false;
            fragments.add(multiTabFragment);

            if (!StringUtils.isEmpty(gradeId)) {
                rankFragment.needApprove = false;
                multiTabFragment.teacherTabEnabled = false;
            }
        }
        // Page order in the list must match the tab order, because tab clicks use the same
        // position for both.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, rankTitles);
        viewPager.setAdapter(pagerAdapter);
        // Starts on page 0, which matches the tab that setNewData selects.
        viewPager.setCurrentItem(0);
    }


    protected void initData(View view) {


        loadTabs(getArguments());

        // From here on, onBackPressed returns false, so the back key goes straight to the
        // activity.
        setBackEnabled(false);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            // The title back button behaves like the system back key.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Requires the fragment to have been created with arguments, because a null Bundle throws
        // here.
        messageType = arguments.getString("message_type");
        groupNumber = arguments.getString("group_number");
        // Without these keys, startTime and endTime stay null.
        if (arguments.containsKey("start_time")) {
            startTime = arguments.getString("start_time");
        }
        if (arguments.containsKey("end_time")) {
            endTime = arguments.getString("end_time");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.summary_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager);
        // Page changes come only from the tab click listener below.
        viewPager.setNoScroll(true);
        rankTitles = getResources().getStringArray(R.array.rank_table);

        switchList = (RecyclerView) view.findViewById(R.id.switch_list);
        switchAdapter = new SwitchTabAdapter(R.layout.summary_switch_item, null);
        switchList.setAdapter(switchAdapter);
        switchList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        switchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The pager page and the highlighted tab are changed together by index.
                viewPager.setCurrentItem(position);
                switchAdapter.selectTab(position);
            }
        });

        initData(view);
    }


    /**
     * An inner class, so it can reach the fragment's resources and its switchAdapter field.
     */
    public class SwitchTabAdapter extends SimpleAdapter<ReportData.ReportTab> {


        public SwitchTabAdapter(int layoutResId, @Nullable List<ReportData.ReportTab> data) {
            super(layoutResId, data);
        }

        /**
         * 更新被选中的Tab
         */
        public void selectTab(int position) {
            // Clears every tab's flag and then marks one, so exactly one tab is selected. position
            // must be a valid index into mData. notifyDataSetChanged rebinds the whole strip.
            for (Object tab : mData) {
                ((ReportData.ReportTab) tab).isSelect = false;
            }
            ((ReportData.ReportTab) mData.get(position)).isSelect = true;
            notifyDataSetChanged();
        }

        @Override
        protected void convertItem(BaseRVHolderWrapper helper, ReportData.ReportTab item) {
            super.convertItem(helper, item);
            int position = helper.getAdapterPosition();
            TextView value = helper.getView(R.id.value);
            // The first tab gets left rounding, the last gets right rounding, and the rest get the
            // selector. With 3 tabs: 0 is left, 2 is right, 1 is the selector. A single tab
            // matches position 0 first and is left-rounded.
            if (position == 0) {
                value.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_round));
            } else if (position == getData().size() - 1) {
                value.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_round));
            } else {
                value.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_summary_switch_selector));
            }
            helper.setText(R.id.value, item.getName());
            // The selected state comes from isSelect, which selectTab keeps up to date.
            value.setSelected(item.isSelect);
        }


        @Override
        public void setNewData(@Nullable List data) {
            super.setNewData(data);
            // Every new list starts with the first tab highlighted, matching the pager's page 0.
            switchAdapter.selectTab(0);
        }
    }

}
