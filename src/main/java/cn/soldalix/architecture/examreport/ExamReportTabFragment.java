/*
 * Hosts the exam report tabs and builds one page per tab from the loaded summary. Tabs with report
 * type "3" become a web chart page; all others go to the inherited createPage. createChildFragment
 * makes each child page an ExamReportPage. onCreate reads the level, parent id and the tab to
 * reselect. buildParams adds version, level and parentId to the inherited request parameters, and
 * showSummary moves the pager to the tab named by select_tab_id.
 */
package cn.soldalix.architecture.examreport;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.homework.HomeWorkSummaryPageFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.H5UrlBuilder;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;

/**
 * 考试报告
 */
@FragmentName("ExamResultsReportFragment")
public class ExamReportTabFragment extends HomeWorkSummaryPageFragment {
    /**
     * Read from the level argument in onCreate and sent by buildParams only when not blank.
     */
    String level;
    private String parentId;
    private String selectTabId;

    /**
     * 创建对应页面的Fragment
     */
    @Override
    protected Fragment createPage(Bundle bundle, ReportData.ReportTab info) {
        Fragment fragment;
        // Switching on a String needs a non-null report type, so every tab must carry params with
        // one.
        switch (info.getParams().getReportType()) {
            case "3":
                WebPageFragment webPageFragment = FragmentFactory.newInstance(WebPageFragment.class, bundle);
                webPageFragment.statusBarVisible = false;
                fragment = webPageFragment;
                webPageFragment.setSwitchInfo(info);
                // The chart URL is built from the tab's type, query type, dates and level, plus
                // the group, message type, user alias and client id. It is written back into the
                // tab params after the same info object was handed to the web fragment.
                info.getParams().setUrl(H5UrlBuilder.getInstance().buildReportChartUrl(groupNumber, info.getParams().getReportType(),
                        info.getParams().getQueryType(), info.getParams().startDate, info.getParams().endDate, info.getParams().level,
                        messageType, UserInfo.getInstance().getAlias(), MGApp.getClientId(getActivity())));
                break;
            default:
                fragment = super.createPage(bundle, info);
        }
        return fragment;
    }

    @Override
    protected void showSummary(List<ReportData.ReportTab> tabs) {
        super.showSummary(tabs);
        // This runs after the inherited display has taken the tabs. Only the first name that
        // matches, ignoring case, is selected.
        if (Utility.isNotEmpty(tabs) && StringUtils.isNotBlank(selectTabId)) {
            for (int i = 0; i < tabs.size(); i++) {
                if (StringUtils.isSameIgnoreCase(tabs.get(i).getName(), selectTabId)) {
                    final int index = i;
                    // The selection is posted to the pager so it runs on a later turn of the UI
                    // thread, after showSummary returns. Example: with tabs A, B, C and
                    // selectTabId "b", index 1 is set on both the pager and the tab strip.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(index);
                            switchAdapter.selectTab(index);
                        }
                    });
                    break;
                }
            }
        }
    }


    @NonNull
    @Override
    public Fragment createChildFragment(Bundle bundle, ReportData.ReportTab info) {
        // Each child gets the group number, message type and user id as arguments, plus the tab
        // info as its summary. ExamReportPage uses the summary for its query and for
        // select_tab_id.
        ExamReportPage examReportPage = new ExamReportPage();
        Bundle args = new Bundle();
        args.putString("group_number", groupNumber);
        args.putString("message_type", messageType);
        args.putString("userId", userId);
        examReportPage.setArguments(args);
        examReportPage.setSummary(info);
        return examReportPage;
    }


    @NonNull
    @Override
    public HashMap<String, String> buildParams() {
        // version is always set to "2", replacing any inherited value. level and parentId are
        // added only when not blank.
        HashMap<String, String> params = super.buildParams();
        params.put("version", "2");
        if (StringUtils.isNotBlank(level)) {
            params.put("level", level);
        }
        if (StringUtils.isNotBlank(parentId)) {
            params.put("parentId", parentId);
        }
        return params;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present, since they are read without a null check.
        Bundle bundle = getArguments();
        level = bundle.getString("level");
        parentId = bundle.getString("parent_id");
        selectTabId = bundle.getString("select_tab_id");
    }
}
