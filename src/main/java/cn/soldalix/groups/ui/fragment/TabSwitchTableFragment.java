/*
 * Base for summary screens that pair a row of switch tabs with a report table, where subclasses
 * supply the tab rows, the default request parameters and the per-tab parameters. On activity
 * creation the tab rows are bound. requestSummaryWithFlag sends the summary request with
 * extraParams, and selecting a tab sends the same request again with that tab's parameters and a
 * forced reload. Replies with request id 10496 set the table's visibility before the parent
 * handles them.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@FragmentName(value = "TabSwitchTableFragment")
public abstract class TabSwitchTableFragment extends SummaryFragment {

    protected abstract Map<String, String> extraParams();

    /**
     * Turns the selected tab row into the request parameters for that tab; called on every tab
     * switch.
     */
    public abstract Map<String, String> buildParams(SelectableParam item);

    protected abstract boolean shouldShowEmpty();

    /**
     * Receives an empty list and returns the tab rows to bind, so subclasses add their rows here.
     */
    protected abstract List<SelectableParam> filterRows(List<SelectableParam> list);

    @Override
    public void onSwitchSelected(View view, int position, List<SelectableParam> rows) {
        super.onSwitchSelected(view, position, rows);
        switchAdapter.setSelectedIndex(position);

        SelectableParam item = rows.get(position);
        // Reuses the stored user id, message type and group number, forcing a reload with the
        // selected tab's parameters.
        requestList(getUserId2(), messageType, groupNumber, true, buildParams(item));

    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 10496:
                ReportData data = (ReportData) response.getData();
                // A null body or any code other than 1 is treated as an error, and the parent
                // handler is then skipped.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(TabSwitchTableFragment.this, getActivity(), response, 0);
                    return;
                }

                ReportData.ReportSheet table = data.getTable();
                // Without a table the parent handler is not called either.
                if (table == null) {
                    return;
                }

                // 有数据时才显示内容区
                List<ReportData.ReportSheet.ReportSheetRow> rows = table.getDatas();
                // Hides the table when the row list is missing or empty, before the parent fills
                // it.
                if (rows == null || rows.isEmpty()) {
                    spreadSheet.setVisibility(View.GONE);
                } else {
                    spreadSheet.setVisibility(View.VISIBLE);
                }

                super.handleResponse(response);

                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void requestSummaryWithFlag(String userId, String groupNumber, String groupId, boolean forceReload) {
        requestList(userId, groupNumber, groupId, forceReload, extraParams());
    }


    /**
     * 请求列表
     *
     * @param userId      用户id
     * @param groupNumber 组号
     * @param groupId     组id
     */
    public void requestList(String userId, String groupNumber, String groupId, boolean forceReload, Map<String, String> params) {
        initHandler();
        getSummaryManager().requestNewSummaryReportFlag(userId, groupNumber, groupId, forceReload, params, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindSwitchList(filterRows(new ArrayList<SelectableParam>()));

    }

}
