/*
 * Shows a paged list of shop orders for one order type, and opens an order's detail screen when a
 * row is tapped. Loads go out through ShopManager in one of two ways: "down" with cursor 0 is a
 * fresh load, and "up" with the last returned cursor fetches the next page. Every answer comes
 * back to handleResponse under request id 8200, which either replaces or extends orderList before
 * handing it to the adapter. The cursor field is the state these calls share: it is reset before
 * each fresh load and overwritten by each successful response. Pay and receipt broadcasts reach
 * handleMessage through the handler and trigger a fresh load.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ShopManager;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData.ShopOrder;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.OrderDetail;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("OrderListFragment")
public class OrderListFragment extends BaseResponseFragment implements Handler.Callback,
        AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Pull-to-refresh list; pull-up loading is switched on or off after every successful response.
     */
    private MGSwipeRefreshListView listView;
    /**
     * Paging position sent with "up" requests. It holds the ts value of the last successful
     * response, or 0 when that value was null or a fresh load is starting.
     */
    private long cursor = 0;
    /**
     * Order type from the "type" argument, 1 when absent; it is passed unchanged with every
     * request.
     */
    private int type;
    /**
     * Accumulated orders. A "down" response replaces the list, any other response appends to it,
     * and the list is cleared and dropped when the view is destroyed.
     */
    private List<ShopOrder> orderList;
    /**
     * Handler whose callback is this fragment, so broadcast-driven messages are processed in
     * handleMessage.
     */
    private Handler handler = new Handler(this);
    private ShopManager requestService;
    private OrderListAdapter adapter;

    private UIAction.CommonListReceiver receiver;

    /**
     * Created lazily, so onViewCreated and handleResponse share one adapter instance, also across
     * view recreations.
     */
    private OrderListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new OrderListAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Built on the application context rather than on the activity.
     */
    private ShopManager getShopManager() {
        if (requestService == null) {
            requestService = new ShopManager(getActivity().getApplicationContext());
        }
        return requestService;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pull_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response may arrive after the fragment was detached; it is dropped then, instead of
        // touching a list view and activity that are gone.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 8200:
                ShoppingCartData data = (ShoppingCartData) response.getData();
                // The direction is read from the request that produced this response, not from any
                // field, so each answer is merged according to the kind of request it answers.
                ShopManager.ShopParams params = (ShopManager.ShopParams) r.getData();
                String reqOrderType = params.getTypeId();

                if (data != null && data.getCode() == 1) {
                    List<ShopOrder> dataList = data.getOrders();

                    // The cursor is updated before merging. A missing ts resets it to 0, so the
                    // next "up" request sends 0 again.
                    cursor = data.getTs() == null ? 0 : data.getTs();
                    // "down" is a fresh load: the old list is discarded even when the new page is
                    // empty, so an empty answer clears the screen.
                    if ("down".equals(reqOrderType)) {
                        orderList = new ArrayList<ShopOrder>();
                        if (dataList != null && !dataList.isEmpty()) {
                            orderList.addAll(dataList);
                        }
                    } else {
                        // "up" pages are appended. The list is created here if a load-more answer
                        // arrives before any fresh load filled it, or after onDestroyView dropped
                        // it.
                        if (orderList == null) {
                            orderList = new ArrayList<ShopOrder>();
                        }
                        if (dataList != null && !dataList.isEmpty()) {
                            orderList.addAll(dataList);
                        }
                    }

                    //判断是否还有更多
                    int size = 0;
                    if (dataList != null && !dataList.isEmpty()) {
                        size = dataList.size();
                    }
                    // Load-more stays on only when this page held more than 20 orders: a page of
                    // 21 enables it, while a page of exactly 20 or an empty page disables it.
                    boolean canLoadMore = (size > 20);
                    if (canLoadMore) {
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                    }

                    // The adapter is handed the same list object each time and then told to
                    // redraw.
                    OrderListAdapter myAdapter = getAdapter();
                    myAdapter.setItems(orderList);
                    myAdapter.notifyDataSetChanged();

                } else {
                    // Null data or a code other than 1 shows an error and leaves the list
                    // unchanged.
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {
        // Resetting the cursor first means a fresh load always sends cursor 0 with "down".
        cursor = 0;
        initHandler();
        getShopManager().requestOrderInfoList(getUserId2(), "down", type, cursor, new WeakRefResponseListener(this));
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        initHandler();
        // Sends the cursor kept from the last successful response, and the answer is appended in
        // handleResponse.
        getShopManager().requestOrderInfoList(getUserId2(), "up", type, cursor, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            // Code 1 is the value the broadcast receiver was built with in onViewCreated; here it
            // turns a pay or receipt broadcast into a fresh load.
            case 1:
                if (isAdded()) {
                    onRefresh(listView);
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load once the activity is ready: cursor 0 with "down", so the response replaces
        // any list left over.
        cursor = 0;
        initHandler();
        getShopManager().requestOrderInfoList(getUserId2(), "down", type, cursor, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing "type" argument falls back to order type 1.
        type = bundle.getInt("type", 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Pull-down refresh is turned off, so fresh loads come only from onActivityCreated and
        // from the broadcast message.
        listView.setCanRefresh(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnRefreshListener(this);
        // Load-more stays off until a response reports a page of more than 20 orders.
        listView.setCanLoadMore(false);
        listView.setEmptyHeaderLayout(true);
        listView.setOnItemClickListener(this);
        UIAction.setEmptyListViewDefault(listView.getRefreshableView(), getActivity(), null);

        listView.setAdapter(getAdapter());

        // The receiver is registered once per view and unregistered in onDestroyView.
        if (receiver == null) {
            receiver = new UIAction.CommonListReceiver(this, handler, 1);

            IntentFilter filter = new IntentFilter();
            // Both actions go to the same receiver and therefore to the same reload through
            // message code 1.
            filter.addAction("cn.soldalix.yjl.ly.action.ORDER_PAY_SUCCESS");
            filter.addAction("cn.soldalix.yjl.ly.action.ORDER_RECEIVER_SUCCESS");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
        // Clearing on view destruction means the next view starts empty until its first "down"
        // response arrives.
        if (orderList != null) {
            orderList.clear();
            orderList = null;
        }
    }

    private class OrderListAdapter extends GenericListAdapter<ShopOrder> {
        /**
         * 构造方法
         *
         * @param contxt 上下文
         */
        public OrderListAdapter(Context contxt) {
            super(contxt);
        }

        /**
         * Maps the order status code to a label: "1" new, "2" paying, "3" paid, "4" in transit,
         * "5" finished, "0" cancelled, "d" deleted. A null or any other value falls back to the
         * new-order label.
         */
        private int getStatusTextId(String status) {
            int id = R.string.shop_order_new;

            if ("1".equals(status)) {
                id = R.string.shop_order_new;
            } else if ("2".equals(status)) {
                id = R.string.shop_order_paying;
            } else if ("3".equals(status)) {
                id = R.string.shop_pay_success;
            } else if ("4".equals(status)) {
                id = R.string.shop_order_transit;
            } else if ("5".equals(status)) {
                id = R.string.shop_order_finish;
            } else if ("0".equals(status)) {
                id = R.string.shop_order_cancel;
            } else if ("d".equals(status)) {
                id = R.string.shop_order_del;
            }

            return id;
        }

        @Override
        public View createItemView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Holder reuse: child views are looked up once when a row is inflated and fetched from
            // the tag afterwards.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.order_info_list_item, viewGroup, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShopOrder order = getItem(i);
            ImageDisplayUtils.displayGoodsSmall(holder.icon, order.getLogo());
            holder.name.setText(StringUtils.nullToEmpty(order.getSubject()));
            // The status text is set for every row, so a recycled row never keeps the previous
            // order's label.
            holder.status.setText(getString(getStatusTextId(order.getStatus())));
            holder.number.setText(StringUtils.nullToEmpty(order.getBody()));
            return convertView;
        }

        class ViewHolder {
            ImageView icon;

            TextView name;
            TextView status;
            TextView number;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 忽略列表头部视图的点击
        if (parent instanceof ListView && (position - ((ListView) parent).getHeaderViewsCount()) < 0) {
            return;
        }


        // Other positions are resolved through the parent, so the list itself applies the header
        // offset.
        ShopOrder order = (ShopOrder) parent.getItemAtPosition(position);
        if (order != null) {
            // Orders without an id are ignored; the id is passed to the detail screen as a string.
            if (order.getId() != null) {
                Intent orderDetailIntent = OrderDetail.createIntent(getActivity(), String.valueOf(order.getId()));
                startActivity(orderDetailIntent);
            }
        }
    }
}
