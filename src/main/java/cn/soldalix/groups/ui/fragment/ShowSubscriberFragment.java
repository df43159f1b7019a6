/*
 * Lists the current user's subscribers, with a checkbox per row, and toggles a subscription when a
 * row or its checkbox is tapped. onActivityCreated first shows any cached list stored under a key
 * from VShowManager.buildVShowFileKey, then requests fresh data as 9217. A toggle sends
 * updateSubscriber as 9219. When that succeeds, the list is requested again, so the shown checks
 * come from each item's status through isChecked rather than from local changes.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.VShowManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.RankingResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 微作秀 - 订阅者列表
 */
@FragmentName("VShowSubscriberFragment")
public class ShowSubscriberFragment extends PrefListFragment implements SelectableListAdapter.ItemFormatter {

    /**
     * Lazily created by getSelectableListAdapter(); always read it through that method, since onViewCreated
     * and showSubscriberList may run in either order.
     */
    private SelectableListAdapter<RankingResp2.SubscribeItem> adapter;

    private String groupId;

    private String groupNumber;

    private String groupType;

    private String groupName;
    /**
     * Set to "subscriber_list" in onActivityCreated before requestSubscribers first reads it.
     */
    private String listType;
    /**
     * The adapter is checkable and uses this fragment as binder, so isChecked and formatText
     * decide each row's check and label.
     */
    private SelectableListAdapter<RankingResp2.SubscribeItem> getSelectableListAdapter() {
        if (adapter == null) {
            adapter = new SelectableListAdapter<RankingResp2.SubscribeItem>(getActivity(), R.layout.select_list_item, false);
            adapter.setCheckable(true);
            adapter.setBinder(this);
        }
        return adapter;
    }

    @Override
    protected int getTitleRes() {
        return R.string.v_show_subscriber;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        groupName = bundle.getString("group_name");
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(getSelectableListAdapter());
    }

    /**
     * The cache is shown only when its code is 1, and a fresh request always follows, so cached
     * rows are replaced once the reply arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String type = "subscriber_list";
        this.listType = type;
        String name = VShowManager.buildVShowFileKey(null, null,
                getUserId2(), null, null, null, type);
        RankingResp2 resp2 = Utility.loadCacheJson(getActivity(), getUserId2(),
                name, RankingResp2.class);
        if (resp2 != null && resp2.getCode() == 1) {
            showSubscriberList(resp2);
        }
        requestSubscribers();
    }

    /**
     * Replaces all rows with the reply's subscribe list and redraws.
     */
    private void showSubscriberList(RankingResp2 resp2) {
        SelectableListAdapter<RankingResp2.SubscribeItem> adapter = getSelectableListAdapter();
        adapter.setItems(resp2.getSubscribe());
        adapter.notifyDataSetChanged();
    }

    private void requestSubscribers() {
        initHandler();
        new VShowManager(getActivity().getApplicationContext()).getSubscriberList(getUserId2(), listType, true, new WeakRefResponseListener(this));
    }

    /**
     * Replies are ignored once the fragment is no longer added.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 9219: {//微作秀设置订阅成功后刷新
                    // Closes the progress dialog opened by the toggle; the 9217 branch has none to
                    // close.
                    dismissProgress();
                    BaseResp resp = (BaseResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        // After a successful toggle the whole list is reloaded rather than one row
                        // being patched.
                        requestSubscribers();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }

                case 9217: {//微作秀获取订阅者列表
                    RankingResp2 resp2 = (RankingResp2) response.getData();
                    if (resp2 != null && resp2.getCode() == 1) {
                        showSubscriberList(resp2);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Checkbox views carry their SubscribeItem as the tag. Child items (isChild equal to ENABLED)
     * and items without an id cannot be toggled.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.checkbox) {
            RankingResp2.SubscribeItem item = (RankingResp2.SubscribeItem) v.getTag();
            if (item == null || (item.getIsChild() != null && Constants.EnableFlag.ENABLED == item.getIsChild())) {
                return;
            }
            if (item.getId() == null) {
                return;
            }
            showProgress(R.string.submitting_data, false);
            initHandler();
            // The item id is sent as a string; the reply returns as 9219.
            new VShowManager(getActivity().getApplicationContext()).updateSubscriber(String.valueOf(item.getId()), getUserId2(), new WeakRefResponseListener(this));
            return;
        }

        super.onClick(v);
    }

    /**
     * A row is checked when its status equals the string form of ENABLED.
     */
    @Override
    public boolean isChecked(Object item) {
        return isOwnerItem((RankingResp2.SubscribeItem) item);
    }

    /**
     * Header rows give a negative adjusted position and are ignored. Otherwise the same rules as
     * the checkbox apply before a toggle is sent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // 点击的是列表头部时不处理
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        RankingResp2.SubscribeItem item = (RankingResp2.SubscribeItem) parent.getItemAtPosition(position);
        if (item == null || (item.getIsChild() != null && Constants.EnableFlag.ENABLED == item.getIsChild())) {
            return;
        }
        if (item.getId() == null) {
            return;
        }
        showProgress(R.string.submitting_data, false);
        initHandler();
        new VShowManager(getActivity().getApplicationContext()).updateSubscriber(String.valueOf(item.getId()), getUserId2(), new WeakRefResponseListener(this));
    }

    public boolean isOwnerItem(RankingResp2.SubscribeItem item) {
        final String status = item.getStatus();
        return String.valueOf(Constants.EnableFlag.ENABLED).equals(status);
    }

    /**
     * A null name is shown as an empty string.
     */
    public CharSequence formatName(RankingResp2.SubscribeItem item) {
        String name = item.getName();
        return StringUtils.nullToEmpty(name);
    }

    @Override
    public CharSequence formatText(Object item) {
        return formatName((RankingResp2.SubscribeItem) item);
    }

}
