/*
 * Shows a ranking table in a vertical RecyclerView whose first row is a header with a switch list
 * of query options, followed by ranked entry rows. onCreate reads the query fields from the
 * fragment arguments. onViewCreated makes this fragment the RankRecyclerAdapter's binder and click
 * listener. A successful reply with request id 10507 reaches showRankData, which puts a built
 * header row in front of the server rows and hands the list to the adapter. Picking an option in
 * the header asks the subclass for request parameters through buildParams and sends them through
 * requestRank.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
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
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.RankRecyclerAdapter;
import cn.soldalix.groups.ui.adapter.SummarySwitchAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@FragmentName("RankFragment")
public abstract class AbstractRankFragment extends BaseResponseFragment implements RankRecyclerAdapter.RankBinder, RankRecyclerAdapter.ItemClickListener {
    protected String groupNumber;

    protected String messageType;

    protected String startTime;

    protected String endTime;

    protected String timeType;

    protected String queryType;

    /**
     * Stays true unless the arguments hold an "isNeedApprove" key.
     */
    protected Boolean needApprove = true;

    /**
     * When false, onViewCreated hides the title bar. Nothing in this class changes it from true.
     */
    protected Boolean fullScreen = true;

    private RankSwitchListener itemClickListener;

    protected String gradeId;

    private SummarySwitchAdapter listAdapter;

    protected RankRecyclerAdapter<ReportData.ReportSheet.ReportSheetRow> rankAdapter;

    private View  emptyView;

    private RecyclerView recyclerView;

    private SummaryManager rankService;

    protected ReportData.ReportSheet rankData;

    @Override
    public void bindItem(RankRecyclerAdapter.ItemHolder holder, int position) {
        // Each entry row must hold at least four columns: rank text, avatar URL, key text and
        // value text, in that order.
        ReportData.ReportSheet.ReportSheetRow data = rankAdapter.items.get(position);
        List<String> child = data.getColumns();
        // An empty rank text is shown as two spaces rather than an empty string.
        holder.numberView.setText(StringUtils.isEmpty(child.get(0)) ? "  " : child.get(0));
        holder.keyView.setText(child.get(2));
        holder.valueView.setText(child.get(3));
        String url = child.get(1);
        ImageDisplayUtils.displayAvatar(holder.iconView,url);
        // Only the last row gets the background without a divider, so no divider is drawn under
        // the final entry.
        if (position == rankAdapter.items.size() - 1) {
            UIAction.setBackgroundKeepPadding(holder.itemView, R.drawable.bg_pref_item_divider_none);
        }
    }

    @Override
    public void bindHeader(RankRecyclerAdapter.HeaderHolder holder, int posistion) {
        // The header is the row that showRankData inserted at position 0.
        ReportData.ReportSheet.ReportSheetRow data = rankAdapter.items.get(posistion);
        holder.titleView.setText(StringUtils.nullToEmpty(data.title));
        showRankList(data.list, holder.listView, getActivity(), holder.rootView);
    }

    /**
     * Type 0 means a header and type 1 means an entry. Any row with a switch list or a title
     * counts as a header, which the synthetic row always has. A null item list falls back to type
     * 1.
     */
    @Override
    public int getItemType(int position) {
        List<ReportData.ReportSheet.ReportSheetRow> list = rankAdapter.items;
        if (list != null) {
            ReportData.ReportSheet.ReportSheetRow data = list.get(position);
            if (data.list != null || data.title != null) {
                return 0;//title
            } else {
                return 1;//item
            }
        }
        return 1;
    }

    @Override
    public void onItemClick(RankRecyclerAdapter.ItemHolder holder, int position) {
    }


    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    protected int getLayoutRes() {
        return R.layout.rank_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");
        timeType = bundle.getString("timeType");
        queryType = bundle.getString("queryType");
        if (bundle.containsKey("isNeedApprove")) {
            needApprove = bundle.getBoolean("isNeedApprove");
        }
        gradeId = bundle.getString("grade_id");
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!fullScreen) {
            Utility.hideTitleBar(view, getActivity());
        }

        rankAdapter = new RankRecyclerAdapter<>();

        rankAdapter.setBinder(this);
        rankAdapter.setItemClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // The layout manager and adapter are attached only on API level 9 (GINGERBREAD) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(rankAdapter);
        }
        recyclerView.setVerticalScrollBarEnabled(false);

        emptyView = view.findViewById(R.id.empty_view);
    }

    protected abstract Map<String, String> buildParams(SelectableParam data);

    /**
     * Adds a header row in front of the table's rows. For example, three server rows become four
     * items with the header at index 0. A null row list becomes a list holding only the header.
     */
    protected void showRankData(ReportData data) {
        if (data.getTable() != null) {
            rankData = data.getTable();
            if (rankData != null) {
                List<ReportData.ReportSheet.ReportSheetRow> list = rankData.getDatas();
                if (list == null) {
                    list = new ArrayList<>();
                }
                ReportData.ReportSheet.ReportSheetRow row = new ReportData.ReportSheet.ReportSheetRow();
                row.list = buildRankList();
                // The header takes the table's title, and its switch options come from the
                // subclass.
                row.title = rankData.getTitle();//头部排行榜
                list.add(0, row);
                rankAdapter.setItems(list);
                rankAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // The reply can arrive after the fragment has left its activity, so it is ignored unless
        // the fragment is still added.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 10507:
                    ReportData data = (ReportData)response.getData();
                    // Only a reply with code 1 is displayed. A null reply or any other code goes
                    // to the shared error display.
                    if (data != null && data.getCode() == 1) {
                        showRankData(data);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    protected abstract List<SelectableParam> buildRankList();
    /**
     * If the list view is null or the option list is null or empty, nothing happens and rootView
     * keeps its current visibility.
     */
    protected void showRankList(List<SelectableParam> rankList, RecyclerView listview, Context context, View rootView) {
        if (listview != null && rankList != null && !rankList.isEmpty()) {
            // The switch adapter is created once and attached to whichever list view the header
            // binds; later calls reuse it and keep the first option list.
            if (listAdapter == null) {
                listAdapter = new SummarySwitchAdapter(rankList, context);
                itemClickListener = new RankSwitchListener();
            }
            // Checking which adapter is already set avoids resetting it each time the header row
            // is bound again.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && listview.getAdapter() != listAdapter) {
                listview.setAdapter(listAdapter);
            }
            listAdapter.setListener(itemClickListener);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the chosen option before building that option's parameters and requesting a new
     * ranking.
     */
    private class RankSwitchListener implements SummarySwitchAdapter.OnSwitchSelectListener {
        @Override
        public void onSwitchSelected(View view, int position, List<SelectableParam> data) {
            listAdapter.setSelectedIndex(position);
            SelectableParam selectableParam = data.get(position);
            Map<String,String> param = buildParams(selectableParam);
            requestRank(param);
        }
    }

    /**
     * Creates the SummaryManager on first use from the application context and reuses it after
     * that. It sends this fragment, wrapped in a WeakRefResponseListener, as the reply target.
     */
    protected void requestRank(Map<String,String> param) {
        if (rankService == null) {
            rankService = new SummaryManager(getActivity().getApplicationContext());
        }
        rankService.requestNewSummaryTab(groupNumber,
                messageType,param,new WeakRefResponseListener(this));
    }

}
