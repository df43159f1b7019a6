/*
 * Builds a two-tab report pager from a scanned JSON payload. onViewCreated lets the base class set
 * up its views first, then calls loadReportTabs. That method parses mJsonInfo into a ScanPayload
 * and creates a statistics tab with query type 1 and a station-detail tab with query type 3. It
 * pairs each tab with a ReportTableDetailFragment for the payload's msgId and group number. An
 * empty or unparseable payload closes the screen, and setupHeader hides the date title.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("TrafficTeacherReportFragment")
public class TrafficTeacherReportFragment extends AbstractMutilTabVpFragment {

    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Set from the payload in loadReportTabs and passed unchanged to every tab fragment.
     */
    private String msgId;

    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment2.buildIntent(context, TrafficTeacherReportFragment.class);
        IntentExtras.put(intent, TrafficTeacherReportFragment.class, jsonInfo);
        return intent;
    }

    @Override
    protected void setupHeader() {
        titleDate.setVisibility(View.GONE);
        setTitleRes(R.string.traffic_teacher_report_title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadReportTabs();
    }

    private void loadReportTabs() {
        if (StringUtils.isEmpty(mJsonInfo)) {
            closeSelf();
            return;
        }
        ScanPayload data = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (data == null) {
            closeSelf();
            return;
        }
        msgId = data.getMsgId();
        // The fragment list below is built by iterating this same list, so both lists come out in
        // one order: statistics first, then station detail.
        List<JumpRopeReportData.ReportGroup.ReportItem> reportItems = new ArrayList<>();

        JumpRopeReportData.ReportGroup.ReportItem reportItem1 = createTab(getString(R.string.report_traffic_statistics), "1");
        reportItems.add(reportItem1);
        JumpRopeReportData.ReportGroup.ReportItem reportItem3 = createTab(getString(R.string.report_traffic_station_detail), "3");
        reportItems.add(reportItem3);
        setTabs(reportItems);

        // Sized to the tab count, which is two here.
        List<Fragment> fragments = CollectionFactory.newArrayList(reportItems.size());
        for (JumpRopeReportData.ReportGroup.ReportItem reportItem : reportItems) {
            // Each fragment gets its tab's query type, the shared msgId and group number, and the
            // tab name. The last two arguments are null and false for every tab.
            Fragment fragment = ReportTableDetailFragment.newInstance(
                    reportItem.params.queryType, msgId, data.getGroupNumber(), reportItem.name, null, false);
            fragments.add(fragment);
        }
        setFragments(fragments);
    }

    /**
     * Only the tab name and params.queryType are set; every other field of the item and its params
     * keeps its default. The query type stays a string, for example "3" for the station-detail
     * tab.
     */
    private JumpRopeReportData.ReportGroup.ReportItem createTab(String title, String queryType) {
        JumpRopeReportData.ReportGroup.ReportItem reportItem = new JumpRopeReportData.ReportGroup.ReportItem();
        reportItem.name = title;
        ReportDetailResponse.RopeReportRecord.RopeReportParams params = new ReportDetailResponse.RopeReportRecord.RopeReportParams();
        params.queryType = queryType;
        reportItem.params = params;
        return reportItem;
    }

}
