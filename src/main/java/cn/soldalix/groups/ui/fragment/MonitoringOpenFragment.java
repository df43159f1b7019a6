/*
 * Lists the monitoring time tables of a school group and opens an editor to add or change one.
 * onActivityCreated resolves the group id from the autowired group number and requests the list,
 * and handleResponse replaces the adapter data with the returned tables. The header row opens the
 * editor without a table, and a tapped row opens it with that table as JSON. Both use request code
 * 1, so an OK result that carries data reloads the list. bindItem turns each table's weekdays and
 * start and end times into a one-line summary.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MonitoringLogic;
import cn.soldalix.groups.logic.transport.data.MonitoringResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 监控开关权限
 */
@FragmentName("MonitoringOpenFragment")
public class MonitoringOpenFragment extends BaseListFragment3 {

    @SimpleAutowire("group_name")
    String mGroupName;
    @SimpleAutowire("group_number")
    String mGroupNumber;
    /**
     * Set in onActivityCreated and sent by requestData, so it is null until the activity is
     * created.
     */
    String groupId;
    private MonitoringLogic monitoringLogic;

    public static Intent newIntent(Context context, String groupId, String groupNumber) {
        Intent intent = BaseFragment2.buildIntent(context, MonitoringOpenFragment.class);
        IntentExtras.put(intent, MonitoringOpenFragment.class, groupId, groupNumber);
        return intent;
    }

    /**
     * Creates the logic on first use and reuses the same instance for every later reload.
     */
    private MonitoringLogic getMonitoringLogic() {
        if (monitoringLogic == null) {
            monitoringLogic = new MonitoringLogic(getActivity().getApplicationContext());
        }
        return monitoringLogic;
    }

    private void requestData() {
        MonitoringLogic monitoringLogic = getMonitoringLogic();
        monitoringLogic.requestOpenMonitorList(groupId,getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        int rid = response.getRequestInfo().getRequestId();
        switch (rid) {
            case R.id.mg_request_openmonitorlist: {
                MonitoringResp data = (MonitoringResp) response.getData();
                // Code 1 is the only success code; a null body or any other code shows the error
                // and leaves the list unchanged.
                if (data == null || data.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<MonitoringResp.TimeTable> tables = data.getTimeTables();
                // setNewData replaces the whole list, so each reload shows only the latest tables.
                getAdapter().setNewData(tables);

            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupId = Utility.getSchoolGroupId(getActivity(), getUserId(), mGroupNumber);
        // With no group id no request is sent, and the list stays as it is.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload needs an OK result that also carries data; cancelled results and results
        // without data go to the base class.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                // Request code 1 is shared by the header row and row taps, so an OK result from
                // either editor reloads the list.
                requestData();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The item view belongs to the header row added in onViewCreated, and it opens the
            // editor without a time table.
            case R.id.item:
                Intent intent = MonitoringOpenRuleEditFragment.newIntent(getActivity());
                intent.putExtra("group_number", mGroupNumber);
                startActivityForResult(intent, 1);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        MonitoringResp.TimeTable timeTable = (MonitoringResp.TimeTable) adapter.getItem(position);
        // The tapped table is serialised to JSON and handed to the editor.
        String json = timeTable.toJson3();
        Intent intent = MonitoringOpenRuleEditFragment.newIntent(getActivity(), json);
        intent.putExtra("group_number", mGroupNumber);
        startActivityForResult(intent, 1);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.monitoring_open);
        UIAction.setSubTitleText(this,StringUtils.nullToEmpty(mGroupName));
        // The header row is inflated from pref_item, and its item view sends clicks to onClick.
        View button = addHeader(R.layout.pref_item);
        button.findViewById(R.id.item).setOnClickListener(this);
        UIAction.setItemKeyRes(button, R.id.item, R.string.monitoring_open_role);
    }


    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, Object item) {
        super.bindItem(wrapper, item);
        MonitoringResp.TimeTable timeTable = (MonitoringResp.TimeTable)item;
        wrapper.setText(R.id.key, StringUtils.nullToEmpty(timeTable.getTitle()));
        List<MonitoringResp.WeekOption> list = timeTable.getWeeks();
        // A week whose selected flag is null does not clear the flag; only an explicit false does.
        boolean all = true;
        for (MonitoringResp.WeekOption weekOption : list) {
            if (weekOption.getSelected() != null && !weekOption.getSelected()) {
                all = false;
                break;
            }
        }

         StringBuilder stringBuilder = new StringBuilder();
        // When every week counts as selected, the summary is the first name, 到, then the last
        // name. For example, weeks A through G all selected give A到G.
        if (all) {
            stringBuilder.append(list.get(0).getWeekName()).append("到").append(list.get(list.size()-1).getWeekName());
        }else{
            // Otherwise the selected names are joined with 、. For example, A and C selected with B
            // unselected gives A、C、, and the trailing separator is then removed, leaving A、C.
            for (MonitoringResp.WeekOption weekOption : list) {
                if (weekOption.getSelected() != null && weekOption.getSelected()) {
                    stringBuilder.append(weekOption.getWeekName()).append("、");
                }
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
        // The times follow the weekday part directly. For example, A、C with start S and end E
        // gives A、CS~E.
        stringBuilder.append(timeTable.getStartTime()).append("~").append(timeTable.getEndTime());
        wrapper.setText(R.id.value, stringBuilder.toString());
    }
    @Override
    protected boolean isRefreshEnabled() {
        // Turns on pull-to-refresh for this list.
        return true;
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

}
