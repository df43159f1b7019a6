/*
 * Shows a ranking table for one group and message type in a RecyclerView. onCreate builds the
 * request parameters from the arguments. onViewCreated sets up the adapter with this fragment as
 * its binder and sends the request. handleResponse passes reply 10507 to bindSummary, which adds
 * the table's title as a title-only first row. getItemType draws any row with a non-empty title as
 * a header (type 0) and the rest as ranked items (type 1); item clicks are accepted but do
 * nothing.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.RankRecyclerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;

/**
 * 排行榜评估
 */
@FragmentName("SummaryLeaderboardFragment")
public class SummaryLeaderboardFragment extends BaseResponseFragment implements RankRecyclerAdapter.RankBinder, RankRecyclerAdapter.ItemClickListener {

    private String groupNumber;
    private String messageType;
    private String startTime;
    private String endTime;
    private View emptyView;
    /**
     * The binder callbacks index directly into this adapter's items, which bindSummary sets from
     * the reply.
     */
    private RankRecyclerAdapter<ReportData.ReportRank> adapter;
    private List<ReportData.ReportRank> items;
    private ReportData.ReportSheet summary;
    private SummaryManager requestService;
    /**
     * Built once in onCreate: reportType is fixed at "1", and dates are added only when non-empty.
     * For example, a start time alone gives reportType and startDate only.
     */
    private HashMap<String, String> params;


    /**
     * A missing table or an empty item list shows the empty view and leaves the adapter untouched.
     */
    private void bindSummary(ReportData response) {
        summary = response.getTable();
        if (summary == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            items = summary.getItems();
            if (items == null || items.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(summary.getTitle())) {
                    // The title row is inserted into the reply's own list at position 0, where
                    // getItemType marks it as a header.
                    ReportData.ReportRank itemRank = new ReportData.ReportRank();
                    itemRank.setTitle(StringUtils.nullToEmpty(summary.getTitle()));
                    items.add(0, itemRank);
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created on first use and then reused; it is built from the application context.
     */
    private SummaryManager getRequestService() {
        if (requestService == null) {
            requestService = new SummaryManager(getActivity().getApplicationContext());
        }
        return requestService;
    }

    private void loadSummaryTab() {
        initHandler();
        getRequestService().requestNewSummaryTab(groupNumber, messageType, params, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rank_layout, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 10507:
                    ReportData reportsJson = (ReportData) response.getData();
                    if (reportsJson == null || reportsJson.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    bindSummary(reportsJson);
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public int getItemType(int position) {
        List<ReportData.ReportRank> data = adapter.items;
        // For example, the rows [title row, A, B] give types 0, 1, 1. A null list reports every
        // position as an item.
        return data != null ? ((!StringUtils.isEmpty(data.get(position).getTitle())) ? 0 : 1) : 1;
    }

    @Override
    public void bindHeader(RankRecyclerAdapter.HeaderHolder headerHolder, int position) {
        ReportData.ReportRank rank = adapter.items.get(position);
        headerHolder.titleView.setText(StringUtils.nullToEmpty(rank.getTitle()));
    }

    @Override
    public void bindItem(RankRecyclerAdapter.ItemHolder itemHolder, int position) {
        ReportData.ReportRank rank = adapter.items.get(position);
        itemHolder.numberView.setText(StringUtils.nullToEmpty(rank.getRank()));
        itemHolder.keyView.setText(StringUtils.nullToEmpty(rank.getName()));
        itemHolder.valueView.setTextColor(getResources().getColor(R.color.list_section_text));
        itemHolder.valueView.setText(StringUtils.nullToEmpty(rank.getValue()));
        ImageDisplayUtils.displayAvatar(itemHolder.iconView, StringUtils.nullToEmpty(rank.getAvatar()));

        // Only the final row gets the background without a divider; with [title row, A, B], that
        // is B at position 2.
        if (position == adapter.items.size() - 1) {
            UIAction.setBackgroundKeepPadding(itemHolder.itemView, R.drawable.bg_pref_item_divider_none);
        }
    }

    @Override
    public void onItemClick(RankRecyclerAdapter.ItemHolder holder, int position) {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");
        params = new HashMap<>();
        params.put("reportType", "1");
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endDate", endTime);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty_view);
        Utility.hideTitleBar(view, getActivity());

        adapter = new RankRecyclerAdapter<>();
        adapter.setBinder(this);
        adapter.setItemClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);

        // The layout manager and adapter are attached only on API 9 or later; on older versions
        // the list has no adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setVerticalScrollBarEnabled(false);
        // Sent after the adapter is created, because bindSummary writes into it when the reply
        // arrives.
        loadSummaryTab();
    }
}
