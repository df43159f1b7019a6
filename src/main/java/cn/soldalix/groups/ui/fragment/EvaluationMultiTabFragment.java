/*
 * Adapts the inherited tabbed report table to evaluation reports. onCreate reads the time,
 * query-type, template and class-hour arguments. Each list request goes through
 * requestSummaryWithFlag, which builds a fresh parameter map in extraParams and adds the user id.
 * buildParams later adds the chosen tab's queryType to that same map, so extraParams must run
 * before buildParams. When messageType is "1186", shouldShowEmpty turns off the tabs, the report
 * type and summary loading.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("EvaluationMultiTabFragment")
public class EvaluationMultiTabFragment extends TabSwitchTableFragment {
    private String queryType;
    private HashMap<String, String> params;
    private String timeType;
    /**
     * When this is false, filterRows returns null and no tab row appears, just as for owner 1186.
     */
    public Boolean teacherTabEnabled = true;
    public Boolean showHeader = true;
    /**
     * This is sent unchanged as noTempletReport whenever it is non-empty.
     */
    private String noTempletReport;
    /** "class_hour_mode" argument; in mode "2" a queryType is always sent. */
    private String classHourMode;
    /** Whether persons who left are listed; off for the 1186 (school-wide) board. */
    private boolean leavePerson = true;
    /** Whether the board covers the whole school instead of one group. */
    private boolean schoolMode;

    /** Shows or hides the title bar's back button. */
    private void setBackEnabled(boolean enabled) {
        // getView is null before the view exists and after it is destroyed, and then nothing
        // changes.
        View v = getView();
        View back = v != null ? v.findViewById(R.id.title_left_img_btn) : null;
        if (back != null) {
            back.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected List<SelectableParam> filterRows(List<SelectableParam> rows) {
        List<SelectableParam> filterRows = rows;
        // For owner 1186 the tab row is removed entirely (null); otherwise the class tab
        // (queryType 2, preselected) and teacher tab (queryType 1) are appended.
        if (teacherTabEnabled && !shouldShowEmpty()) {
            // class tab and teacher tab
            String[] tabs = new String[]{getString(R.string.publish_group_evaluate_remark_class), getString(R.string.group_members_teacher)};
            // For example, this produces position 0 as the class tab with queryType 2,
            // preselected, and position 1 as the teacher tab with queryType 1.
            int pos = 0;
            for (String tab : tabs) {
                SelectableParam select = new SelectableParam();
                if (pos == 0) {
                    select.isSelect = true;
                    select.queryType = "2";
                } else {
                    select.queryType = "1";
                }
                select.data = tab;
                select.postion = pos;
                pos++;
                // Tabs are appended to the incoming list in place, so the caller's list is
                // modified as well as returned.
                filterRows.add(select);
            }
        } else {
            filterRows = null;
        }
        return filterRows;
    }

    @Override
    public Map<String, String> buildParams(SelectableParam item) {
        // Reuses the map built by extraParams, so a tab's queryType overwrites any queryType set
        // there.
        if (!StringUtils.isEmpty(item.queryType) && !shouldShowEmpty()) {
            params.put("queryType", item.queryType);
        }
        // The same map object is returned on every call, so its entries carry over between tab
        // switches until extraParams replaces it.
        return params;
    }

    @Override
    protected void loadSummaryData(String start) {
        // For owner 1186 no page request is made, which together with isReportType returning
        // false leaves the screen empty.
        if (shouldShowEmpty()) {
            return;
        }
        super.loadSummaryData(start);
    }

    @Override
    public void requestSummaryWithFlag(String ownerId,
                         String groupNumber,
                         String start,
                         boolean update) {

        // A userId passed in arguments takes precedence; otherwise the owner id is sent as userId.
        String userId = getArguments().getString("userId");
        Map<String, String> params = extraParams();
        if (!StringUtils.isEmpty(userId)) {
            params.put("userId", userId);
        } else {
            params.put("userId", ownerId);
        }
        // requestList gets the map that extraParams also stored in params, so the userId added
        // here stays in place for later buildParams calls.
        requestList(ownerId, groupNumber, start, update, params);

    }

    @Override
    protected boolean isReportType() {
        if (shouldShowEmpty()) {
            return false;
        }
        return super.isReportType();
    }


    @Override
    protected Map<String, String> extraParams() {
        // Rebuilt on every call and stored in the field, so buildParams later adds to the map of
        // the latest request.
        params = new HashMap<String, String>();
        if (!StringUtils.isEmpty("2")) {
            // reportType 2 goes into every parameter map.
            params.put("reportType", "2");
        }

        // startTime and endTime are inherited, and a null or empty value leaves that date out of
        // the request.
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endDate", endTime);
        }

        // In class-hour mode 2 a queryType is always sent, defaulting to 4 when none was passed
        // in.
        if ("2".equals(classHourMode)) {
            // For example, in mode "2" a queryType argument of "3" sends 3, and no argument sends
            // 4. In other modes no queryType is sent unless a tab adds one.
            params.put("queryType", queryType != null ? queryType : "4");
        }
        if (!StringUtils.isEmpty(timeType)) {
            params.put("timeType", timeType);
        }
        if (!StringUtils.isEmpty(noTempletReport)) {
            params.put("noTempletReport", noTempletReport);
        }
        return params;
    }


    @Override
    protected boolean shouldShowEmpty() {
        // messageType is inherited, and a null value compares as false, which keeps the normal
        // view.
        return "1186".equals(messageType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showHeader is public so a host can hide the title bar before this runs.
        if (!showHeader) {
            Utility.hideTitleBar(getView(), getActivity());
        }
        // The back button is hidden every time, because the view exists by the time
        // onActivityCreated runs.
        setBackEnabled(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys leave these fields null, which extraParams treats as absent. The
            // exception is queryType, where null means the default 4 in class-hour mode 2.
            timeType = bundle.getString("timeType");
            queryType = bundle.getString("queryType");
            noTempletReport = bundle.getString("noTempletReport");
            classHourMode = bundle.getString("class_hour_mode");
        }
        // Owner 1186 switches to school mode without leaving persons, matching the empty view used
        // elsewhere for that owner.
        if (shouldShowEmpty()) {
            leavePerson = false;
            schoolMode = true;
        }
    }

}
