/*
 * Hosts the homework summary as a set of tab pages. onViewCreated stores the root and empty views
 * and calls loadData, which sends the tab-info request with the parameters from buildParams.
 * handleResponse takes request 10508. On failure it shows the empty view and an error. On success
 * it passes the tabs to showSummary, which records them, builds the tab titles, updates the switch
 * adapter and calls loadTabs. loadTabs makes one page per tab through createPage, and every page
 * receives this fragment's own arguments bundle.
 */
package cn.soldalix.architecture.homework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.fragment.EvaluationViewPageFragment;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 作业汇总
 */
@FragmentName("HomeWorkSummaryPageFragment")
public class HomeWorkSummaryPageFragment extends EvaluationViewPageFragment {
    /**
     * Created on first use in getSummaryManager with the application context, then reused for
     * later requests.
     */
    private SummaryManager requestService;
    private View emptyView;
    private String msgId;
    protected String userId ;
    private String id;
    /**
     * Tabs from the last successful response, which loadTabs turns into pages.
     */
    protected List<ReportData.ReportTab> summaryItems;
    private TabPagerAdapter pagerAdapter2;
    private View rootView;

    @Override
    protected void initData(View rootView) {
    }

    private SummaryManager getSummaryManager() {
        if (requestService == null) {
            requestService = new SummaryManager(getActivity().getApplicationContext());
        }
        return requestService;
    }

    private void loadData() {
        HashMap<String, String> param = buildParams();
        initHandler();
        // Request parameters come from the msg_id, userId and id arguments plus the inherited time
        // range.
        getSummaryManager().requestTabInfo(getUserId2(), messageType, groupNumber, param, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10508: {
                ReportData s = (ReportData) response.getData();
                // A null body or any code other than 1 counts as failure: the empty view is shown
                // and the switch list hidden.
                if (s == null || s.getCode() != 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    switchList.setVisibility(View.GONE);
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    List<ReportData.ReportTab> tabs = s.getTabs();
                    if (tabs != null && !tabs.isEmpty()) {
                        // A single tab hides the switch list, but the pager is still built for it.
                        if (tabs.size() <= 1){
                            switchList.setVisibility(View.GONE);
                        }
                        showSummary(tabs);
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void showSummary(List<ReportData.ReportTab> tabs) {
        summaryItems = tabs;
        // Titles include only tabs with a non-empty name.
        List<String> titels = new ArrayList<>();
        for (ReportData.ReportTab tab : tabs) {
            if (tab == null || StringUtils.isEmpty(tab.getName())) {
                continue;
            }
            titels.add(tab.getName());
        }
        rankTitles = titels.toArray(new String[0]);
        rootView.getWidth();
        switchAdapter.setNewData(tabs);
        // The fragment's own arguments are handed to every page, so each page reads the same
        // msg_id, userId and id.
        loadTabs(getArguments());
        showLoading(false);
    }

    @Override
    protected void loadTabs(Bundle bundle) {
        ArrayList<Fragment> pageFragments = new ArrayList<>();
        if (summaryItems != null && !summaryItems.isEmpty()) {
            for (ReportData.ReportTab summaryItem : summaryItems) {
                // Tabs without params are skipped, as are tabs for which createPage returns null.
                if (summaryItem!= null && summaryItem.getParams() != null) {
                    Fragment fragmentPage = createPage(bundle, summaryItem);
                    if (fragmentPage != null) {
                        pageFragments.add(fragmentPage);
                    }
                }
            }
            // A new adapter replaces any earlier one and the first page is shown. With no tabs,
            // the pager is left unchanged.
            pagerAdapter2 = new TabPagerAdapter(getChildFragmentManager(), pageFragments, rankTitles);
            viewPager.setAdapter(pagerAdapter2);
            viewPager.setCurrentItem(0);
        }
    }

    protected Fragment createPage(Bundle bundle, ReportData.ReportTab summaryItem) {
        Fragment fragment = null;
        // A tab with a URL always becomes a web page, whatever its report type. Report type "2"
        // becomes a native summary and "4" a web page. Other types return null, and that null is
        // skipped by loadTabs.
        if (!StringUtils.isEmpty(summaryItem.getParams().getUrl())) {
            fragment = FragmentFactory.newInstance(WebPageFragment.class, bundle);
            ((WebPageFragment) fragment).statusBarVisible = false;
            ((WebPageFragment) fragment).setSwitchInfo(summaryItem);
        } else if ("2".equals(summaryItem.getParams().getReportType())) {
            fragment = createChildFragment(bundle, summaryItem);
        } else if ("4".equals(summaryItem.getParams().getReportType())) {
            fragment = FragmentFactory.newInstance(WebPageFragment.class, bundle);
            ((WebPageFragment) fragment).statusBarVisible = false;
            ((WebPageFragment) fragment).setSwitchInfo(summaryItem);
        }

        return fragment;
    }

    @NonNull
    public Fragment createChildFragment(Bundle bundle, ReportData.ReportTab summaryItem) {
        Fragment fragment;
        // The summary is set right after construction, before the page is attached, so it is
        // already present when the page's onActivityCreated reads it.
        fragment = FragmentFactory.newInstance(HomeWorkSummaryFragment.class, bundle);
        ((HomeWorkSummaryFragment) fragment).setSummary(summaryItem);
        return fragment;
    }

    @NonNull
    public HashMap<String, String> buildParams() {
        HashMap<String, String> param = new HashMap<>();
        if (!StringUtils.isEmpty(startTime)) {
            param.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            param.put("endDate", endTime);
        }
        if (!StringUtils.isEmpty(msgId)) {
            param.put("msgId", msgId);
        }
        if (!StringUtils.isEmpty(userId)) {
            param.put("userId", userId);
        }
        if (!StringUtils.isEmpty(id)) {
            param.put("id", id);
        }

        return param;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle= getArguments();
        // Each value is taken only when its key is present in the arguments.
        if(bundle.containsKey("msg_id")){
            msgId = bundle.getString("msg_id");
        }
        if (bundle.containsKey("userId")) {
            userId = bundle.getString("userId");
        }
        if (bundle.containsKey("id")) {
            id = bundle.getString("id");
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is kept for showSummary. The tab request is sent each time a view is
        // created, so a recreated view reloads its tabs.
        rootView = view;
        emptyView = view.findViewById(R.id.empty_view);
        loadData();
    }
}
