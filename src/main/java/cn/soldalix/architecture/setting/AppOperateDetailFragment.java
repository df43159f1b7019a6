/*
 * Shows the report entries for one group and app type under a short header of action rows.
 * onViewCreated sets up the pull list and its adapter, then initItems picks candidate actions and
 * addItemsToHeader adds a header row for each one RoleUtils allows. onActivityCreated then
 * requests the entries through SummaryManager, and handleResponse passes the reply to
 * onDetailResponse, which fills the adapter. Header rows carry their action id as their view id,
 * so onClick can map each one to an intent builder. Taps on report rows go to onItemClick, which
 * opens a report screen chosen by app type, and every intent built here carries the same injected
 * group fields.
 */
package cn.soldalix.architecture.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.homework.HomeWorkSummaryPageFragment;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.H5UrlBuilder;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SectionAdapter2;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.RoleUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * Report row taps arrive through onItemClick. Header row taps arrive through onClick, because
 * addItemView registers this fragment as each header view's click listener.
 */
@FragmentName("AppOperateDetailFragment")
public class AppOperateDetailFragment extends TitleBarFragment implements AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Assigned in onViewCreated. addItemView and handleResponse both depend on it, so they must
     * not run before the view exists.
     */
    private MGSwipeRefreshListView listView;
    @SimpleAutowire("group_name")
    private String mGroupName;
    @SimpleAutowire("group_type")
    private String mGroupType;
    @SimpleAutowire("title")
    private String mTitle;
    @SimpleAutowire("group_number")
    private String mGroupNumber;
    @SimpleAutowire("group_id")
    private String mGroupId;
    /**
     * Filled from the "message_type" key. It feeds every RoleUtils visibility check, both H5 URLs
     * and the branch taken in onItemClick.
     */
    @SimpleAutowire("message_type")
    private String mAppType;
    /**
     * Created empty in onViewCreated; its items are set only from onDetailResponse.
     */
    private SectionAdapter2<ReportPage.ReportTable.ReportItem> adapter;
    private SummaryManager requestLogic;
    /**
     * Built by initItems; the order of this list is the top-to-bottom order of the header rows.
     */
    private List<ActionItem> actionItems;
    private int defaultIndex = 0;
    private int alternateIndex = 1;

    /**
     * The id is used three ways: as the header view's id, as the key in isItemVisible, and as the
     * key in onClick. titleResId is a string resource for the row label.
     */
    public static class ActionItem {
        int id;
        int titleResId;

        public ActionItem(int id, int titleResId) {
            this.id = id;
            this.titleResId = titleResId;
        }

        public int getId() {
            return id;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }


    /**
     * The action id becomes the view id so onClick can tell the rows apart. The row is added as a
     * non-selectable header, so it sits above the adapter rows and shifts their positions in
     * onItemClick.
     */
    private View addItemView(ActionItem action) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, null);
        TextView titleView = (TextView) view.findViewById(R.id.key);
        titleView.setText(action.getTitleResId());
        view.setId(action.getId());
        view.setOnClickListener(this);
        listView.getRefreshableView().addHeaderView(view, null, false);
        return view;
    }

    /**
     * Each known id maps to one RoleUtils check that takes the same five group fields. Any other
     * id leaves the result false, so that row is not shown.
     */
    private boolean isItemVisible(ActionItem item) {
        boolean isVisible = false;
        switch (item.getId()) {
            case 3841:
                isVisible = RoleUtils.isAccessible(mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType);
                break;
            case 3842:
                isVisible = RoleUtils.isVisible(mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType);
                break;
            case 3843:
                isVisible = RoleUtils.isPermitted(mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType);
                break;
            case 3844:
                isVisible = RoleUtils.isAllowedByCode(mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType);
                break;
        }
        return isVisible;
    }

    private void initItems() {
        // Holds at most two entries: the 3843 row is always added first, and the 3842 row is added
        // after it only for group type "5".
        actionItems = new ArrayList<>(2);
        actionItems.add(new ActionItem(3843, R.string.group_switch_title));
        //  设置项只对群组类型 "5" 显示
        if ("5".equals(mGroupType)) {
            actionItems.add(new ActionItem(3842, R.string.summary_setting));
        }
    }

    /**
     * view ends up holding the last row that was actually added. Example: if both 3843 and 3842
     * pass their checks, the 3842 row is last and gets the background without a divider. A spacer
     * of pref_item_margin_v height then closes the header block. If no row is visible, no spacer
     * is added.
     */
    private void addItemsToHeader() {
        View view = null;
        for (int i = 0; i < actionItems.size(); i++) {
            ActionItem action = actionItems.get(i);
            if (isItemVisible(action)) {
                view = addItemView(action);
            }
        }
        if (view != null) {
            UIAction.setBackgroundKeepPadding(view, R.drawable.bg_pref_item_divider_none);
            Space space = new Space(getContext());
            space.setLayoutParams(new AbsListView.LayoutParams(0, getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v)));
            listView.getRefreshableView().addHeaderView(space, null, false);
        }
    }

    private void openDetailPage() {
        // RoleUtils may return null here, and in that case nothing is started.
        Intent intent = RoleUtils.createRouteIntent(getActivity(), mGroupNumber,
                mGroupType, mGroupName, mGroupId, mAppType, mTitle);
        if (null != intent) {
            startActivity(intent);
        }
    }

    /**
     * Differs from openAlternateWebPage only in the URL template (appSetupUrl rather than
     * reportSetupUrl). Both pages use the summary_setting title and the same group extras.
     */
    private void openWebSettings() {
        String url = H5UrlBuilder.getInstance().buildUrlForApp(getActivity(),
            H5UrlBuilder.getInstance().appSetupUrl, mGroupNumber, mAppType);
        Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.summary_setting), url);
        ViewWebPage.putGroupInfo(intent, mGroupId, mGroupNumber, mGroupName, mGroupType, mAppType);
        getActivity().startActivity(intent);
    }

    private void openNormalPage() {
        // mGroupName is passed in two argument positions, as written.
        startActivity(NormalActivity.createSelectIntent(getActivity(), mGroupId,
                mGroupNumber, mGroupName, mGroupType, mGroupName, mAppType));
    }

    private void openAlternateWebPage() {
        String url = H5UrlBuilder.getInstance().buildUrlForApp(getActivity(),
            H5UrlBuilder.getInstance().reportSetupUrl, mGroupNumber, mAppType);
        Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.summary_setting), url);
        ViewWebPage.putGroupInfo(intent, mGroupId, mGroupNumber, mGroupName, mGroupType, mAppType);
        getActivity().startActivity(intent);
    }

    @Override
    protected void handleResponse(Response r) {
        // The reply reaches this fragment through a weak-reference listener and may arrive after
        // it is detached. Returning early avoids touching the list or the activity at that point.
        if (!isAdded()) {
            return;
        }
        switch (r.getRequestInfo().getRequestId()) {
            case 0x2901:
                // 关闭加载更多
                listView.setCanLoadMore(false);
                listView.setLoadMoreVisible(false);
                onDetailResponse(r);
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
    }

    public void loadAppList(String type, String groupNumber) {
        SummaryManager questionManager = getRequestLogic();
        // The WeakRefResponseListener routes the reply back into handleResponse.
        questionManager.requestNewSummaryHistoryNoFilter(type, groupNumber, new WeakRefResponseListener(this));
    }

    /**
     * Creates one SummaryManager on first use, bound to the application context, and reuses it for
     * later requests.
     */
    protected SummaryManager getRequestLogic() {
        if (requestLogic == null) {
            requestLogic = new SummaryManager(getActivity().getApplicationContext());
        }
        return requestLogic;
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pref_not_title_pull_list_view;
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    /**
     * Items are applied only when the code is 1 and a table is present. An empty or null item list
     * leaves the adapter's current items in place instead of clearing them.
     */
    protected void onDetailResponse(Response response) {
        ReportPage responseData = (ReportPage) response.getData();
        if (responseData == null || responseData.getCode() != 1) {
            return;
        }
        ReportPage.ReportTable table = responseData.getTable();
        if (table == null) {
            return;
        }

        List<ReportPage.ReportTable.ReportItem> dataList = table.getItems();
        if (!Utility.isEmpty(dataList)) {
            adapter.setItems(dataList);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideSoftInput();
        // By this point onViewCreated has already created listView and adapter, so the reply has
        // somewhere to go.
        loadAppList(mAppType, mGroupNumber);
    }

    @Override
    public void onClick(View v) {
        // The ids match ActionItem ids, because addItemView copies each one onto its view. Any
        // other view is passed to the base class.
        int id = v.getId();
        if (3841 == id) {
            openNormalPage();
        } else if (3842 == id) {
            openAlternateWebPage();
        } else if (3843 == id) {
            openWebSettings();
        } else if (3844 == id) {
            openDetailPage();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击的是头部视图时忽略
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        ReportPage.ReportTable.ReportItem item = (ReportPage.ReportTable.ReportItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        ReportPage.ReportTable.ReportItem.ReportItemParams params = item.getParams();
        if (params == null) {
            return;
        }

        // For app types other than "1003" and "1123", the item's params are serialized to JSON
        // with Gson and passed, along with the item name, to CommonReportsContainerFragment.
        if (!"1003".equals(mAppType) && !"1123".equals(mAppType)) {
            String json = GsonUtil.getGson().toJson(params);
            startActivity(CommonReportsContainerFragment.buildIntent(getActivity(),mAppType, mGroupNumber, json, mTitle, mGroupType, mGroupName,
                    mGroupId, item.getName()));
        } else {
            String tipType = StringUtils.nullToEmpty(item.getForward());
            Intent intent;
            // For those two types, a forward value of "history" opens a timed group view for the
            // item's date range. Any other value, including null (which becomes ""), opens a class
            // query hosting HomeWorkSummaryPageFragment.
            if ("history".equals(tipType)) {
                intent = NormalActivity.createTimedGroupIntent(getActivity(), StringUtils.nullToEmpty(item.getName()),
                        mGroupType, mGroupName, mAppType, mGroupNumber, params.getStartDate(), params.getEndDate());
            } else {
                intent = NormalActivity.buildClassQueryIntent(getActivity(), mGroupNumber,
                        StringUtils.nullToEmpty(params.getStartDate()), StringUtils.nullToEmpty(params.getEndDate()), mAppType, "",
                        "", HomeWorkSummaryPageFragment.class);
            }
            // These extras are added to whichever intent was chosen above.
            intent.putExtra("msg_id", params.getMsgId());
            intent.putExtra("id", params.getId());
            intent.putExtra("group_type", mGroupType);
            intent.putExtra("grade_name", mGroupName);
            intent.putExtra("has_history", true);
            intent.putExtra("title", mTitle);
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The rows from initItems and addItemsToHeader are added after setAdapter, as headers of
        // the inner list.
        listView = (MGSwipeRefreshListView) findContentView(R.id.pull_list);
        adapter = new SectionAdapter2<>(getActivity(), R.layout.pref_item_a);
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        initItems();
        addItemsToHeader();
    }
}
