/*
 * Shows the expenditure report table loaded through SummaryManager and keeps the date range the
 * server returns. Unless this is the "executedRecord" sub report, a header row is added that opens
 * that sub report as a new screen of this same fragment. Tapping a table row opens a message
 * search filtered by the row's dates, user and first cell. A local "refresh_list" broadcast
 * reaches handleMessage as message 589, and that calls loadData again.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * The "extension" argument chooses between the main report and the "executedRecord" sub report,
 * which has no history header.
 */
@FragmentName("ExpenditureTableFragment")
public class ExpenditureTableFragment  extends SummaryFragment implements Handler.Callback {

    /** 开始日期 */
    private String startDate;

    /** 结束日期 */
    private String endDate;

    private UIAction.CommonReceiver receiver;

    /** 二级扩展 */
    private String extension;

    private SummaryManager tableRequest;
    private View headerView;

    private String messageType;

    /**
     * Packs the group and message extras. Callers such as onClick add "extension" and
     * "is_sub_report" afterwards.
     */
    public static Intent newIntent(Context context, String ownerId, String messageType, String gradeName,
                                   String groupNumber, String groupType) {
        Intent intent = NormalActivity.createFragmentIntent(context, ExpenditureTableFragment.class);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", ownerId);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    public void onLayoutFinished(int left, int top) {
        // headerView is non-null after the first call, so the headers are added only once. The
        // check on extension keeps the sub report from linking to itself.
        if (headerView == null && !"executedRecord".equals(extension)) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, spreadSheet.getLvContent(), false);
            spreadSheet.addHeaderView(headerView);
            // The second header reuses the field. From here on, headerView holds the clickable
            // row, whose custom_id is caught in onClick.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, spreadSheet.getLvContent(), false);
            headerView.setId(R.id.custom_id);
            headerView.setOnClickListener(this);
            ((TextView) ((LinearLayout) headerView).getChildAt(0)).setText(getString(R.string.crm_history_message));
            spreadSheet.addHeaderView(headerView);
        }
    }

    @Override
    public void onItemClick7(int pos, Object item) {
        ReportData.ReportSheet.ReportSheetRow row = (ReportData.ReportSheet.ReportSheetRow) item;
        // A null row is ignored.
        if (row == null) {
            return;
        }
        JsonObject params = row.getParams();
        // userId is optional in the row params. When it is missing, the search gets an empty
        // creator id and openOptionsContact gets null.
        String userId = null;
        if (params.has("userId")) {
            userId = params.get("userId").getAsString();
        }
        String startDate = JsonHelper.getElement(params, "startDate").getAsString();
        String endDate = JsonHelper.getElement(params, "endDate").getAsString();
        // The first cell of the row becomes the subject name of the search.
        String cell = row.getCells().get(0);
        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
        searchParams.setStartDate(startDate);
        searchParams.setEndDate(endDate);
        searchParams.setType(2);
        searchParams.setStatus("1111");
        searchParams.setCreatorId(StringUtils.nullToEmpty(userId));
        searchParams.setSubjectName(cell);
        searchParams.setTitle(getString(R.string.expenditure));
        startActivity(NormalActivity.openOptionsContact(getActivity(), searchParams, false, userId, 1, messageType));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10499:
                ReportData data = (ReportData) response.getData();
                if (data != null && data.getCode() == 1) {
                    ReportData.ReportSheet table = data.getTable();
                    if (table != null) {
                        JsonObject params = table.getParams();
                        // Both dates are reset to null before reading, so a key missing from this
                        // reply does not keep a value from an earlier one.
                        startDate = null;
                        if (params.has("startDate")) {
                            startDate = params.get("startDate").getAsString();
                        }
                        endDate = null;
                        if (params.has("endDate")) {
                            endDate = params.get("endDate").getAsString();
                        }
                    }
                    // Called even when the table is null, letting bindSheet handle the empty
                    // case.
                    bindSheet(table);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Left empty on purpose, so refresh callbacks have no effect here.
     */
    public void onRefreshFinished(@Nullable String status, @Nullable String notice) {
    }

    @Override
    protected void loadData() {
        // The empty view and the right title button are hidden before every load, including
        // reloads from the broadcast.
        emptyView.setVisibility(View.GONE);
        if (getView() != null) {
            getView().findViewById(R.id.title_right_btn).setVisibility(View.GONE);
        }
        initHandler();
        // One manager is created and reused across reloads.
        if (tableRequest == null) {
            tableRequest = new SummaryManager(getActivity().getApplicationContext());
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("extension", extension);
        params.put("fromUserId", getUserId2());
        // super.messageType reads the superclass field. This class declares its own messageType
        // field, which hides that field, and onItemClick7 reads the class's own one.
        tableRequest.requestNewSummaryWithMapAndIds(params, groupNumber, getUserId2(), super.messageType, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean refresh = false;
        // Only message 589 from the "refresh_list" receiver reloads the data, and true is returned
        // only in that case.
        if (msg.what == 589) {
            loadData();
            refresh = true;
        }
        return refresh;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // R.id.custom_id is the header row set up in onLayoutFinished. It opens this fragment
        // again with the "executedRecord" extension.
        if (id == R.id.custom_id) {
            Intent intent = ExpenditureTableFragment.newIntent(getActivity(), groupId,
                    "1109", gradeName, groupNumber, groupType);
            intent.putExtra("is_sub_report", true);
            intent.putExtra("extension", "executedRecord");
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        extension = bundle.getString("extension");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new receiver is created in each onViewCreated, so each view unregisters the one it
        // registered.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.expenditure);
        // Built with message code 589, which handleMessage answers by calling loadData.
        receiver = new UIAction.CommonReceiver(this, new Handler(this), 589);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_list");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }
}
