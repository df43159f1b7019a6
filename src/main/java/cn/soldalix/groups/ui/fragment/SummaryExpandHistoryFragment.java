/*
 * Lists the history rows of one summary and opens a detail screen for a tapped row. onCreate
 * copies the title, group, message type and time range from the arguments. onActivityCreated sends
 * the history request through SummaryManager, and handleResponse passes the rows of reply 10497 to
 * the adapter, which shows each row's name and value. onItemClick builds a subtitle and hands the
 * row to openItem, which picks the target screen from the message type and the row's forward
 * value. Rows forwarded as "tab" go on to openTabDetail, which chooses again by message type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.architecture.homework.HomeWorkSummaryPageFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonObject;

import java.util.List;

@FragmentName("SummaryExpandHistoryFragment")
public class SummaryExpandHistoryFragment extends BaseItemListFragment<ReportPage.ReportTable.ReportItem> {

    /**
     * These argument values are read once in onCreate and reused by the request and by every
     * intent built on a tap.
     */
    private String title;
    private String groupType;
    private String groupName;
    private String messageType;
    private String groupNumber;
    private String startTime;
    private String endTime;
    private boolean hasHistory;

    /**
     * Starts with a SummaryInnerFragment intent and replaces it case by case. The message-type
     * tests come first, so a "1196" or "1005" row is routed by type even if it has a forward
     * value. Two paths start their own screen and return early, skipping the push-setting extra
     * added at the end: "1005" with group type "2", and "tab".
     */
    private void openItem(ReportPage.ReportTable.ReportItem item, String title, String groupType, String groupName, String messageType, String groupId, boolean hasHistory) {
        ReportPage.ReportTable.ReportItem.ReportItemParams params = item.getParams();
        if (params == null) {
            return;
        }
        Intent intent = NormalActivity.openSummaryItem(getActivity(), title, groupType, groupName, messageType, groupId, params.getStartDate(), params.getEndDate(), hasHistory, SummaryInnerFragment.class);
        if ("1196".equals(messageType)) {
            intent = NormalActivity.openSummaryItem(getActivity(), title, groupType, groupName, messageType, groupId, params.getStartDate(), params.getEndDate(), hasHistory, StudentAssessmentFragment.class);
            intent.putExtra("msg_id", params.getMsgId());
        } else if ("1005".equals(messageType)) {
            // Tests the field, not the parameter; both hold the same value when the call comes
            // from onItemClick.
            if (!"2".equals(this.groupType)) {
                intent = NormalActivity.buildClassQueryIntent(getActivity(), groupNumber
                        , params.getStartDate(), params.getEndDate(), messageType, params.timeType
                        , "2", EvaluationViewPageFragment.class);
                intent.putExtra("group_type", groupType);
                intent.putExtra("grade_name", groupName);
                intent.putExtra("has_history", hasHistory);
                intent.putExtra("title", title);
                // grade_id is read straight from this fragment's arguments; it is not among the
                // fields copied in onCreate.
                intent.putExtra("grade_id", getArguments().getString("grade_id"));
            } else {
                startActivity(NormalActivity.buildTimeFilterIntent(getActivity(), params.getStartDate(), groupName,
                        messageType, groupNumber, groupType, hasHistory, params.timeType,
                        params.getStartDate(), params.getEndDate(), UserInfo.getInstance().getIntro(), null));
                return;
            }
        } else if ("history".equals(StringUtils.nullToEmpty(item.getForward()))) {
            // This screen's title is the row's name alone, not the name-plus-value subtitle passed
            // in.
            intent = NormalActivity.createTimedGroupIntent(getActivity(), StringUtils.nullToEmpty(item.getName()), groupType, groupName,
                    messageType, groupId
                    , params.getStartDate(), params.getEndDate());
            intent.putExtra("has_history", hasHistory);
        } else if ("tab".equals(StringUtils.nullToEmpty(item.getForward()))) {
            // Only non-empty values are copied, so openTabDetail sees a key only when the row had
            // a value for it.
            JsonObject jsonObject = new JsonObject();
            if (!StringUtils.isEmpty(params.getStartDate())) {
                jsonObject.addProperty("startDate", params.getStartDate());
            }
            if (!StringUtils.isEmpty(params.getEndDate())) {
                jsonObject.addProperty("endDate", params.getEndDate());
            }
            if (!StringUtils.isEmpty(params.getGroupId())) {
                jsonObject.addProperty("groupId", params.getGroupId());
            }
            if (!StringUtils.isEmpty(params.getMsgId())) {
                jsonObject.addProperty("msgId", params.getMsgId());
            }
            if (!StringUtils.isEmpty(params.getId())) {
                jsonObject.addProperty("id", params.getId());
            }
            ReportData.ReportSheet.ReportSheetRow ReportSheetRow = new ReportData.ReportSheet.ReportSheetRow();
            ReportSheetRow.setParams(jsonObject);
            openTabDetail(ReportSheetRow);
            return;
        }
        // Reached by four paths: the default, "1196", "1005" with a group type other than "2", and
        // "history".
        intent.putExtra("summmary_show_push_set", false);
        startActivity(intent);
    }

    /**
     * Reads each known key if it is present and attaches the optional ids only when they are
     * non-empty. Only message types "1002", "1003" and "1123" (homework summary page) and "1186"
     * (evaluation page) build an intent. For any other type the tap opens nothing.
     */
    private void openTabDetail(ReportData.ReportSheet.ReportSheetRow row) {
        Intent intent = null;
        JsonObject jsonObject = row.getParams();
        if (jsonObject != null) {

            String startDate = null, endDate = null, groupId = null, msgId = null,
                    id = null, userId = null;
            if (jsonObject.has("startDate")) {
                startDate = jsonObject.get("startDate").getAsString();
            }
            if (jsonObject.has("endDate")) {
                endDate = jsonObject.get("endDate").getAsString();
            }
            if (jsonObject.has("groupId")) {
                groupId = jsonObject.get("groupId").getAsString();
            }
            if (jsonObject.has("msgId")) {
                msgId = jsonObject.get("msgId").getAsString();
            }
            if (jsonObject.has("id")) {
                id = jsonObject.get("id").getAsString();
            }
            if (jsonObject.has("userId")) {
                userId = jsonObject.get("userId").getAsString();
            }
            // A missing or empty group id falls back to groupNumber. For example, a row without
            // groupId opens the class query for this fragment's group.
            if (StringUtils.isEmpty(groupId)) {
                groupId = groupNumber;
            }
            if ("1002".equals(messageType)
                    || "1003".equals(messageType)
                    || "1123".equals(messageType)) {
                intent = NormalActivity.buildClassQueryIntent(getActivity(), groupId
                        , StringUtils.nullToEmpty(startDate), StringUtils.nullToEmpty(endDate)
                        , messageType, "", "", HomeWorkSummaryPageFragment.class);
            } else if ("1186".equals(messageType)) {
                intent = NormalActivity.buildClassQueryIntent(getActivity(), groupId
                        , StringUtils.nullToEmpty(startDate), StringUtils.nullToEmpty(endDate)
                        , messageType, "", "", EvaluationViewPageFragment.class);
            }
            if (intent != null) {
                if (!StringUtils.isEmpty(msgId)) {
                    intent.putExtra("msg_id", msgId);
                }
                if (!StringUtils.isEmpty(userId)) {
                    intent.putExtra("userId", userId);
                }
                if (!StringUtils.isEmpty(id)) {
                    intent.putExtra("id", id);
                }
                intent.putExtra("group_type", groupType);
                intent.putExtra("grade_name", groupName);
                intent.putExtra("has_history", hasHistory);
                intent.putExtra("title", title);
                startActivity(intent);
            }

        }
    }

    @Override
    protected String getItemTitle(ReportPage.ReportTable.ReportItem item) {
        return StringUtils.nullToEmpty(item.getName());
    }


    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached. Without this guard, getActivity() and
        // the adapter updates could run with no host.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 10497:
                    ReportPage reportTab = (ReportPage) response.getData();
                    // No data, or any code other than 1, shows the error and leaves the list as it
                    // was.
                    if (reportTab == null || reportTab.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    ReportPage.ReportTable table = reportTab.getTable();
                    if (table != null) {
                        List<ReportPage.ReportTable.ReportItem> list = table.getItems();
                        // A missing or empty item list leaves the current adapter contents in
                        // place rather than clearing them.
                        if (list != null && !list.isEmpty()) {
                            showList(list);
                        }
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    private void showList(List<ReportPage.ReportTable.ReportItem> items) {
        KeyValueAdapter2<ReportPage.ReportTable.ReportItem> adapter = getOrCreateAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getItemSubtitle(ReportPage.ReportTable.ReportItem item) {
        return StringUtils.nullToEmpty(item.getValue());
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pref_sub_list_divider;
    }

    @Override
    protected KeyValueAdapter2<ReportPage.ReportTable.ReportItem> getOrCreateAdapter() {
        // Created once and reused, so repeated replies update a single adapter.
        if (adapter == null) {
            adapter = new KeyValueAdapter2<ReportPage.ReportTable.ReportItem>(getActivity(), getItemLayoutId(),true);
            adapter.setProvider(new ItemLabelProvider());
        }
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();

    }

    /**
     * initHandler is called before the request is sent. The listener refers to this fragment
     * through WeakRefResponseListener, and handleResponse expects the reply under request id
     * 10497.
     */
    private void loadData() {
        initHandler();
        String userId = getUserId2();
        SummaryManager manager = new SummaryManager(getActivity().getApplicationContext());
        manager.requestNewSummaryHistory(userId, messageType, groupNumber, startTime, endTime, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        groupType = bundle.getString("group_type");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
        groupNumber = bundle.getString("group_number");
        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");
        hasHistory = bundle.getBoolean("has_history");
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // A tap on a header view gives a negative index and is ignored. getItemAtPosition
            // below still takes the raw position, which ListView maps past its headers.
            int index = position - ((ListView) parent).getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }
        ReportPage.ReportTable.ReportItem item = (ReportPage.ReportTable.ReportItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        ReportPage.ReportTable.ReportItem.ReportItemParams params = item.getParams();
        if (params == null) {
            return;
        }
        String subTitle = null;
        // Name and value are joined with no separator; for example, "Week 1" and "80" give "Week
        // 180". When both are empty, the subtitle stays null.
        if (!StringUtils.isEmpty(item.getName()) || !StringUtils.isEmpty(item.getValue())) {
            subTitle = StringUtils.nullToEmpty(item.getName()) + StringUtils.nullToEmpty(item.getValue());
        }
        openItem(item, subTitle, groupType, groupName, messageType, groupNumber, hasHistory);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        listView.setDividerHeight(0);
    }
}
