/*
 * Builds a report screen with a horizontal strip of switch tabs on top and a non-swiping pager of
 * child fragments below it; tapping a tab marks it selected and jumps the pager to the same index.
 * onViewCreated finds the views and then calls initViews, initRecyclerView and initViewPager in
 * that order. The tab adapter and pager adapter exist only after those calls, so setTabs,
 * setTabItems and setFragments must come later. Tab data can be report items or templets, and
 * onItemClick uses the tab position as the page index, so tabs and fragments must be supplied in
 * matching order.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.logic.transport.data.TemplateTabs;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.FragmentListPagerAdapter;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 双类型切换顶部带标题的 tab+viprpager 直接铺满整个fragment
 */
@FragmentName("AbstractMutilTabVpFragment")
public abstract class AbstractMutilTabVpFragment extends TitleBarFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Horizontal tab strip; setTabs and setTabItems hide it when there is only one tab.
     */
    protected RecyclerView switchList;
    protected TextView titleDate;
    protected NoScrollViewPager viewPager;
    /**
     * Assigned in initRecyclerView by casting the result of createSwitchAdapter, so an override of
     * that factory must still return a SwitchTabAdapter.
     */
    protected SwitchTabAdapter switchTabAdapter;
    /**
     * Created in initViewPager; setFragments dereferences it, so pages can only be set after the
     * pager setup has run.
     */
    private FragmentListPagerAdapter fragmentAdapter;

    /**
     * Hook that returns the pager's pages during setup; the default null leaves the pager empty
     * until a later setFragments call.
     */
    protected List<Fragment> createTabFragments(NoScrollViewPager viewPager, FragmentListPagerAdapter pagerAdapter) {
        return null;
    }

    /**
     * Sets up the screen's own views before the tab list and pager exist; by default the header
     * (setupHeader, configureViews) and the title (initTitleView, setupTitle).
     */
    protected void initViews() {
        setupHeader();
    }

    protected void setupHeader() {
        configureViews();
    }

    protected void configureViews() {
        initTitleView(titleDate);
        setupTitle();
    }

    /** The date row under the title. */
    protected void initTitleView(TextView titleView) {
    }

    protected void setupTitle() {
    }

    /** Tabs from an app's report templates; each tab row is its template. */
    protected void setTabs(List<JumpRopeReportData.ReportGroup.ReportItem> items) {
        // A null or empty list leaves the strip and adapter untouched; a single item hides the
        // strip and never hands the item to the adapter.
        if (Utility.isNotEmpty(items)) {
            if (items.size() == 1) {
                switchList.setVisibility(View.GONE);
            } else {
                // Report items have no selection flag, so selection is kept as an index that
                // convertReportTab compares with each row's position; resetting it to 0 shows the
                // first tab selected, matching the pager's first page.
                switchTabAdapter.selectedPosition = 0;
                switchTabAdapter.setData(items);
            }
        }
    }

    protected void setupAdapter(BaseQuickAdapter adapter) {
    }

    protected void setupTitleView(TextView titleDate) {
    }

    protected void setTabItems(List<TemplateTabs.TabGroup.Templet> templets) {
        // tab 页个数
        if (Utility.isNotEmpty(templets)) {
            if (templets.size() == 1) {
                switchList.setVisibility(View.GONE);
            } else {
                // Templets carry their own isSelect flag; only the first is set here and the
                // others keep whatever flag they arrived with.
                templets.get(0).isSelect = true;
                switchTabAdapter.setData(templets);
            }
        }
    }

    protected void setFragments(List<Fragment> fragments) {
        if (Utility.isNotEmpty(fragments)) {
            // The limit is one less than the page count, so every page stays alive; with 3
            // fragments the limit is 2 and jumping from the first to the last tab destroys none.
            viewPager.setOffscreenPageLimit(fragments.size() - 1);
            fragmentAdapter.setFragments(fragments);
            fragmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutRes() {
        // The layout must contain switch_list, vp and title_date, because onViewCreated casts each
        // of these without a null check.
        return R.layout.base_report_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchList = (RecyclerView) view.findViewById(R.id.switch_list);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp);

        titleDate = (TextView) view.findViewById(R.id.title_date);
        titleDate.setClickable(true);
        // This fragment is registered as the click listener of the date row.
        titleDate.setOnClickListener(this);
        setupTitleView(titleDate);

        // All three views are bound before these calls; initViews runs before the tab and pager
        // adapters exist, so overrides of it must not touch switchTabAdapter or fragmentAdapter.
        initViews();
        initRecyclerView();
        initViewPager();

    }

    protected void initRecyclerView() {
        BaseQuickAdapter adapter = createSwitchAdapter();
        switchTabAdapter = (SwitchTabAdapter) adapter;
        switchTabAdapter.setOnItemClickListener(this);
        RecyclerView.LayoutManager manager = createLayoutManager();

        switchList.setAdapter(adapter);
        switchList.setLayoutManager(manager);

        // Hook that runs after the adapter is attached and its click listener set, for subclass
        // tweaks.
        setupAdapter(adapter);
    }

    protected void initViewPager() {
        fragmentAdapter = createPagerAdapter();
        viewPager.setAdapter(fragmentAdapter);
        // Swiping is turned off, so pages change only through onItemClick.
        viewPager.setNoScroll(true);
        // The factory receives a pager that already has its adapter set.
        List<Fragment> fragments = createTabFragments(viewPager, fragmentAdapter);
        if (fragments != null) {
            setFragments(fragments);
        }
    }

    @NonNull
    protected FragmentListPagerAdapter createPagerAdapter() {
        // Uses the child fragment manager so the pages belong to this fragment, and starts with no
        // pages.
        return new FragmentListPagerAdapter(getChildFragmentManager(), null);
    }

    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    }

    @NonNull
    protected BaseQuickAdapter createSwitchAdapter() {
        // Starts with no data; setTabs or setTabItems fills it later.
        return new SwitchTabAdapter(getSwitchItemLayout(), null);
    }

    @LayoutRes
    protected int getSwitchItemLayout() {
        return R.layout.summary_switch_item;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 切换 tab 数据更新
        switchTabAdapter.selectTab(position);
        // Passing false switches pages without the scroll animation; the tab index doubles as the
        // page index.
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Binds two kinds of rows: report items, which are shown through a temporary templet, and
     * templets, which are shown directly. Any other element type fails the cast in convert.
     */
    protected class SwitchTabAdapter extends SimpleAdapter {
        /**
         * Selection index used only for report-item rows; templet rows read their own isSelect
         * flag.
         */
        private int selectedPosition;

        public SwitchTabAdapter(int layoutResId, @Nullable List<TemplateTabs.TabGroup.Templet> data) {
            super(layoutResId, data);
        }

        /**
         * Clears the flag on every templet, sets it on the tapped one and redraws the whole list;
         * for report items only the stored index changes.
         */
        public void selectTab(int position) {
            for (Object item : mData) {
                if (item instanceof TemplateTabs.TabGroup.Templet) {
                    ((TemplateTabs.TabGroup.Templet) item).isSelect = false;
                }
            }
            selectedPosition = position;
            if (mData.get(selectedPosition) instanceof TemplateTabs.TabGroup.Templet) {
                ((TemplateTabs.TabGroup.Templet) mData.get(selectedPosition)).isSelect = true;
            }
            notifyDataSetChanged();
        }

        /** A tab of an app's report template: its name, selected while it is the shown page. */
        protected void convertReportTab(BaseRVHolderWrapper holder, JumpRopeReportData.ReportGroup.ReportItem item) {
            // A fresh templet is built on each bind, so the report item itself never carries
            // selection state.
            TemplateTabs.TabGroup.Templet tab = new TemplateTabs.TabGroup.Templet();
            tab.name = item.name;
            tab.isSelect = holder.getAdapterPosition() == selectedPosition;
            convertTab(holder, tab);
        }

        protected void convertTab(BaseRVHolderWrapper holder, TemplateTabs.TabGroup.Templet item) {
            super.convertItem(holder, item);
            int position = holder.getAdapterPosition();
            final TextView tv = (TextView) holder.getView(R.id.value);
            // The background depends on position. With 3 tabs, row 0 gets the left-rounded shape,
            // row 2 gets the right-rounded shape and row 1 gets the plain selector. With 2 tabs
            // there is no middle row.
            if (position == 0) {
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_round));
            } else if (position == getData().size() - 1) {
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_round));
            } else {
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_summary_switch_selector));
            }
            holder.setText(R.id.value, item.name);
            // The selected state picks the matching state of the background drawable.
            tv.setSelected(item.isSelect);
        }

        @Override
        protected void convertItem(BaseRVHolderWrapper holder, Object item) {
            // Routes the wrapper's bind callback into convert, so both callback paths share one
            // type dispatch.
            convert(holder, item);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            if (item instanceof JumpRopeReportData.ReportGroup.ReportItem) {
                convertReportTab((BaseRVHolderWrapper) holder, (JumpRopeReportData.ReportGroup.ReportItem) item);
            } else {
                convertTab((BaseRVHolderWrapper) holder, (TemplateTabs.TabGroup.Templet) item);
            }
        }
    }

}
