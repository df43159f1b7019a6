/*
 * Shows a paged list of shop goods, first from a cached JSON copy and then from network responses.
 * onActivityCreated loads that cache, shows it, and requests the first page and the cart count.
 * handleResponse takes request id 8192: a "down" request replaces the list and any other request
 * appends to it. Each response also stores the returned cursor, which onLoadMore sends with the
 * next request. The cart button label is refreshed through handler message 1, which is sent at
 * start, on resume and by a local broadcast receiver that lives from onViewCreated to
 * onDestroyView. When isGroupShop returns true, the order header, the adapter attachment and the
 * initial loads are all skipped.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.ShopManager;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("ShopListFragment")
public class ShopListFragment extends BaseResponseFragment implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener,
        MGSwipeRefreshListView.OnRefreshListener {

    protected MGSwipeRefreshListView refreshListView;
    protected View emptyView;

    /**
     * Rows gathered across responses and handed to the adapter; it stays null until the first
     * successful 8192 response and is rebuilt on each "down" response.
     */
    private List<ShoppingCartData.GoodsItem> goodsItems;
    // paging cursor passed to the next goods list request
    private Long cursor = 0L;
    private ShopManager shopManager;
    private ShopGoodsAdapter goodsAdapter;

    private Button cartButton;

    /**
     * Registered in onViewCreated only while null, then unregistered and cleared in onDestroyView,
     * so each view lifetime registers it once.
     */
    private Utility.CartCountReceiver cartCountReceiver;

    /**
     * Bound to the looper of the thread that constructs the fragment, with this fragment as its
     * Callback, so message 1 ends up in handleMessage.
     */
    private Handler handler = new Handler(this);

    /**
     * Read from isGroupShop in onCreate, which runs before onViewCreated and onActivityCreated use
     * it to choose their mode.
     */
    private boolean groupShop;

    private NotifyNumberView orderNumberView;

    /**
     * Set to "goods_list" only in onActivityCreated for the regular shop, so in group mode
     * onLoadMore passes null.
     */
    private String listKey;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, so views and resources
        // are never touched without a host.
        if (isAdded()) {
            Request request = response.getRequestInfo();
            switch (request.getRequestId()) {
                case 8192:
                    // The request's typeId gives the direction: "down" starts a fresh list and any
                    // other value appends the page to the rows already shown.
                    String action = ((ShopManager.ShopParams) request.getData()).getTypeId();
                    ShoppingCartData returnData = (ShoppingCartData) response.getData();

                    if (returnData != null && returnData.getCode() == 1) {
                        List<ShoppingCartData.GoodsItem> items = returnData.getItems();
                        // A null cursor resets paging to 0, so the next load-more asks again from
                        // the start.
                        cursor = returnData.getCursor() == null ? 0L : returnData.getCursor();
                        if ("down".equals(action)) {
                            goodsItems = new ArrayList<ShoppingCartData.GoodsItem>();
                            if (items != null && !items.isEmpty()) {
                                goodsItems.addAll(items);
                            }
                        } else {
                            if (goodsItems == null) {
                                goodsItems = new ArrayList<ShoppingCartData.GoodsItem>();
                            }
                            if (items != null && !items.isEmpty()) {
                                goodsItems.addAll(items);
                            }
                        }
                        refreshListView.finishRefresh();

                        // Load-more is enabled only when this page held more than 20 items: a page
                        // of 20 turns it off and a page of 21 turns it on.
                        int size = items == null || items.isEmpty() ? 0 : items.size();
                        if (size <= 20) {
                            refreshListView.setCanLoadMore(false);
                        } else {
                            refreshListView.setCanLoadMore(true);
                        }

                        ShopGoodsAdapter adapter = ensureAdapter();
                        adapter.setItems(goodsItems);
                        adapter.notifyDataSetChanged();
                        // Visibility follows the accumulated list, not this page, so an empty
                        // appended page keeps earlier rows on screen.
                        if (goodsItems == null || goodsItems.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // On a null body or a code other than 1, only the refresh indicator stops;
                        // the rows and the cursor are kept.
                        refreshListView.finishRefresh();
                    }
                    break;
                default:
                    // Any other request id, including the cart count request, is left to the base
                    // class.
                    super.handleResponse(response);
            }
        }
    }

    /**
     * Left empty because pull-to-refresh is turned off in onViewCreated; only pull-up loading is
     * used.
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {
    }

    /**
     * Requests the next page from the stored cursor with the same list key; the reply reaches
     * handleResponse through a weakly held listener.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {
        initHandler();
        getShopManager().requestGoodsList(getUserId2(), cursor, listKey, false, new WeakRefResponseListener(this));
    }

    /**
     * Hook that picks the mode; returning false gives the regular shop with the order header and
     * the initial loads.
     */
    protected boolean isGroupShop() {
        return false;
    }

    /**
     * Created lazily against the current activity and then reused for every request this fragment
     * makes.
     */
    protected ShopManager getShopManager() {
        if (shopManager == null) {
            shopManager = new ShopManager(getActivity());
        }

        return shopManager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                // Reads the cart count from the cache file keyed by user id and "cart_count", the
                // same tag that requestCartCount is given. If the cache is missing or its code is
                // not 1, the label is left unchanged; a count above 0 fills the format string, and
                // 0 or null shows the plain title.
                case 1: {
                    String userId = getUserId2();
                    String key = ShopManager.buildShopFileKey(userId, "cart_count", null, null);
                    ShoppingCartData data = Utility.loadCacheJson(getActivity(), userId, key, ShoppingCartData.class);
                    if (data == null || data.getCode() != 1) {
                        return false;
                    }

                    int number = 0;
                    if (data.getCartCount() != null) {
                        number = data.getCartCount();
                    }
                    if (number > 0) {
                        cartButton.setText(getString(R.string.shop_car_title_fmt, number));
                    } else {
                        cartButton.setText(R.string.shop_car_title);
                    }
                }
                break;
            }
        }

        // Every path returns false.
        return false;
    }

    /**
     * Adds a "my orders" row above the goods; onViewCreated calls it before setAdapter, which
     * older ListView versions require. The header is added as not selectable, so its clicks come
     * through the inner item's listener to onClick rather than onItemClick.
     */
    private void addOrderHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ListView listView = refreshListView.getRefreshableView();
        View header = inflater.inflate(R.layout.pref_item_a_redot, listView, false);
        View item = header.findViewById(R.id.item);
        item.setOnClickListener(this);
        TextView key = (TextView) header.findViewById(R.id.key);
        key.setText(R.string.shop_my_order);
        listView.addHeaderView(header, listView, false);

        UIAction.setBackgroundKeepPadding(header, R.drawable.bg_pref_item_divider_none);
        orderNumberView = (NotifyNumberView) header.findViewById(R.id.shop_number);
        orderNumberView.setNumber(0);
    }

    /**
     * Shows the unfilled order count kept in preferences on the header badge; the badge exists
     * only in regular shop mode.
     */
    private void refreshOrderCount() {
        int number = AppPreferences.getUnfilledOrders(getActivity());
        orderNumberView.setNumber(number);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!groupShop) {
            String userId = getUserId2();

            listKey = "goods_list";
            // Cached goods are shown at once, before the network reply arrives.
            String key = ShopManager.buildShopFileKey(userId, listKey, null, null);
            ShoppingCartData data = Utility.loadCacheJson(getActivity(), userId, key, ShoppingCartData.class);
            if (data != null && data.getCode() == 1) {
                showGoods(data);
            }

            refreshOrderCount();
            // Triggers handleMessage case 1 so the cart label shows the cached count straight
            // away.
            handler.sendEmptyMessage(1);

            initHandler();
            // The first page always starts at cursor 0.
            getShopManager().requestGoodsList(userId, 0L, listKey, true, new WeakRefResponseListener(this));
            getShopManager().requestCartCount(userId, "cart_count", true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item) {
            // Opening orders clears the stored count and the badge, then broadcasts locally so
            // other listeners can clear their red dot too.
            AppPreferences.setUnfilledOrders(getActivity(), 0);
            orderNumberView.setNumber(0);

            Intent intent = new Intent("cn.soldalix.yjl.ly.action.UNFINSHED_ORDER_REDOT");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            startActivity(NormalActivity.createMessageIntent(getActivity()));
        } else if (id == R.id.title_right_btn) {
            startActivity(NormalActivity.createResourceIntent2(getActivity()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupShop = isGroupShop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cartCountReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cartCountReceiver);
            cartCountReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions count header rows first: with one header, position 0 gives -1 and is
            // ignored.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        // getItemAtPosition goes through the list's header-aware adapter, so the position maps to
        // the right goods item.
        ShoppingCartData.GoodsItem item = (ShoppingCartData.GoodsItem) parent.getItemAtPosition(position);
        if (item != null && item.getId() != null) {
            startActivity(NormalActivity.buildShopTextIntent(getActivity(), String.valueOf(item.getId()), item.toJson48()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart label each time the fragment comes back, since the cached count may
        // have changed while it was hidden.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, groupShop ? R.string.shop_group_v_server_title : R.string.shop_v_server_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        cartButton = UIAction.setRightButton(view, R.string.shop_car_title, this);

        refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Load-more also starts off and is only turned on by a response that returns more than 20
        // items.
        refreshListView.setCanRefresh(false);
        refreshListView.setCallPullUpWhileScrollTo(10);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setCanLoadMore(false);
        refreshListView.setEmptyHeaderLayout(true);
        refreshListView.setOnItemClickListener(this);

        if (!groupShop) {
            addOrderHeader();
            // The adapter is attached only in regular shop mode, after the header has been added.
            refreshListView.setAdapter(ensureAdapter());
        }

        emptyView = view.findViewById(R.id.empty_view);
        // Shown until goods arrive; showGoods and handleResponse hide it once there are rows.
        emptyView.setVisibility(View.VISIBLE);

        if (cartCountReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.CART_COUNT");
            // Given the handler and what value 1, which matches the case that handleMessage
            // handles.
            cartCountReceiver = new Utility.CartCountReceiver(handler, 1, this);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cartCountReceiver, filter);
        }

    }

    /**
     * Shows cached data directly as the adapter's rows without filling goodsItems, so the first
     * network response then builds its own list.
     */
    private void showGoods(ShoppingCartData data) {
        List<ShoppingCartData.GoodsItem> items = data.getItems();

        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        ShopListFragment.ShopGoodsAdapter adapter = ensureAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates a single adapter on first use and shares it with onViewCreated, showGoods and
     * handleResponse.
     */
    private ShopListFragment.ShopGoodsAdapter ensureAdapter() {
        if (goodsAdapter == null) {
            goodsAdapter = new ShopListFragment.ShopGoodsAdapter(getActivity());
        }
        return goodsAdapter;
    }

    /**
     * Rows reuse convertView, with a ViewHolder stored in the view's tag.
     */
    private class ShopGoodsAdapter extends GenericListAdapter<ShoppingCartData.GoodsItem> {

        public ShopGoodsAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ShoppingCartData.GoodsItem item = null;
            ShopListFragment.ShopGoodsAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new ShopListFragment.ShopGoodsAdapter.ViewHolder();
                convertView = getInflater().inflate(R.layout.goods_item, parent, false);
                holder.icon = (ScaleFixedImageView) convertView.findViewById(R.id.icon);
                holder.icon.setHeightScale(0.515625f);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                holder.dateLayout = convertView.findViewById(R.id.lave_date_item);
                holder.leaveDate = (TextView) convertView.findViewById(R.id.lave_date);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item);
                // Top padding equal to the divider height puts a gap between cards.
                holder.itemLayout.setPadding(0, ShopListFragment.this.getResources().getDimensionPixelOffset(R.dimen.card_message_list_divider_height), 0, 0);
                convertView.setTag(holder);
            } else {
                holder = (ShopListFragment.ShopGoodsAdapter.ViewHolder) convertView.getTag();
            }

            item = getItem(position);
            ImageDisplayUtils.displayGoodsCover(holder.icon, item.getLogo());

            holder.title.setText(StringUtils.nullToEmpty(item.getName()));
            String type = item.getType();

            // Only type "2" rows show the remaining days and purchase counts. Because views are
            // recycled, every branch sets both views' visibility explicitly.
            if ("2".equals(type)) {
                String expireTime = item.getExpireTime();
                if (StringUtils.isEmpty(expireTime)) {
                    holder.dateLayout.setVisibility(View.GONE);
                } else {
                    Date date = DateTimeUtil.parseGmtTime(ShopListFragment.this.getActivity(), expireTime);
                    if (date == null) {
                        holder.dateLayout.setVisibility(View.GONE);
                    } else {
                        holder.dateLayout.setVisibility(View.VISIBLE);
                        // One is added to the day difference, so a result of 0 is shown as 1.
                        int days = DateTimeUtil.daysBetweenDates(ShopListFragment.this.getActivity(), new Date(), date) + 1;
                        holder.leaveDate.setText(ShopListFragment.this.getString(R.string.shop_leave_fmt, days));
                    }
                }

                // Missing threshold or participant counts are shown as 0.
                int participants = item.getThreshold() == null ? 0 : item.getThreshold();
                int count = item.getParticipantNumber() == null ? 0 : item.getParticipantNumber();
                holder.value.setText(ShopListFragment.this.getString(R.string.shop_group_purchase_fmt, participants, count));
                holder.value.setVisibility(View.VISIBLE);
            } else {
                holder.dateLayout.setVisibility(View.GONE);
                holder.value.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds the row's child views so each recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            ScaleFixedImageView icon;
            TextView title;
            TextView value;
            View dateLayout;
            TextView leaveDate;
            RelativeLayout itemLayout;
        }
    }
}
