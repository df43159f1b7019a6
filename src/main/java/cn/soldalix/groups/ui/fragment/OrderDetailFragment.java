/*
 * Shows one shop order, taken from the "order_id" argument, and lets the user pay for it or
 * confirm receipt. onActivityCreated first binds any cached order JSON stored under a key built
 * from the user, "order_info" and the order id, then requests fresh data from ShopManager. Both
 * results pass through bindOrder, which stores orderNumber and orderStatus, fills the views and
 * calls updateFooter. The footer button then opens either the pay dialog (status "1"/"2") or the
 * confirm-receipt dialog (status "3"/"4"). Confirming receipt submits status "5", reloads the
 * order and broadcasts success. Payment goes through PayManager, and its result comes back as a
 * local broadcast whose message lands in handleMessage.
 */
package cn.soldalix.groups.ui.fragment;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.ShopManager;
import cn.soldalix.groups.logic.transport.data.ChargeInfo;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ShopCartInfoView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//订单详情页面
@FragmentName(value = "OrderDetailFragment")
public class OrderDetailFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener, OptionsDialog.OnItemSelectListener {
    private String orderId;
    private TextView priceUnitView;
    private TextView priceView;
    private TextView orderTimeView;
    private TextView orderNumberView;
    private TextView orderStatusView;
    private TextView receiverView;
    private LinearLayout itemsContainer;
    private TextView receiverNameView;
    private TextView receiverAddressView;
    private View receiverItemView;
    private View payTypeItemView;
    private TextView payTypeNameView;
    private TextView payAmountView;
    private View footerView;
    private Button footerButton;

    private OptionsDialog payDialog;
    private UIAction.PayResultReceiver payResultReceiver;

    private String payMethod;

    /**
     * Set to "order_info" inside the cache-key call in onActivityCreated. requestOrderDetail
     * passes it too, so it must be assigned before any detail request.
     */
    private String orderInfoKey;

    private OptionsDialog receiveDialog;

    /**
     * Server status code as a string, null until the first bind. It decides the footer layout,
     * which dialog the footer button opens, and the status text.
     */
    private String orderStatus;

    /**
     * Numeric order id from the bound order, null until the first bind. confirmReceive does
     * nothing while it is null.
     */
    private Long orderNumber;

    /**
     * Created lazily by getOrderService; always read it through that method.
     */
    private ShopManager orderService;

    /**
     * Compared with the position carried by a 1054 request, so that only a matching request's
     * response is acted on.
     */
    private int pendingRequestId;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_detail, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        orderId = bundle.getString("order_id");
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.shop_order_detail);
        UIAction.setLeftImageButton(v, R.drawable.ic_back, this);
        orderTimeView = (TextView) v.findViewById(R.id.order_time);
        orderNumberView = (TextView) v.findViewById(R.id.order_number);
        orderStatusView = (TextView) v.findViewById(R.id.order_status);
        receiverView = (TextView) v.findViewById(R.id.order_receiver);
        itemsContainer = (LinearLayout) v.findViewById(R.id.root_view);
        receiverNameView = (TextView) v.findViewById(R.id.receiver_name);
        receiverAddressView = (TextView) v.findViewById(R.id.receiver_address);
        receiverItemView = v.findViewById(R.id.receiver_item);

        // Labels show their prefixes with empty values until bindOrder fills them in.
        orderNumberView.setText(getString(R.string.shop_order_number_fmt, ""));
        orderStatusView.setText(getString(R.string.shop_order_stats_fmt, ""));
        orderTimeView.setText(getString(R.string.shop_order_time_fmt, ""));
        footerButton = (Button) v.findViewById(R.id.footer_btn);
        footerButton.setOnClickListener(this);
        footerView = v.findViewById(R.id.footer);
        // The footer and price stay hidden until updateFooter picks a layout from the order
        // status.
        footerView.setVisibility(View.GONE);
        priceUnitView = (TextView) v.findViewById(R.id.price_unit);
        priceUnitView.setVisibility(View.GONE);
        priceView = (TextView) v.findViewById(R.id.price);
        priceView.setVisibility(View.INVISIBLE);
        payTypeItemView = v.findViewById(R.id.pay_type_item);
        payTypeNameView = (TextView) v.findViewById(R.id.pay_type_name);
        payAmountView = (TextView) v.findViewById(R.id.pay_amount);

        // 订阅支付结果回调
        if (payResultReceiver == null) {
            // Handler(this) sends the receiver's messages to handleMessage, where message 1 is the
            // pay result. The null check keeps the receiver from being registered twice by the
            // same instance.
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, filter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(orderId)) {
            closeSelf();
        } else {
            //先加载缓存的数据
            String fileKey;
            String userId = getUserId2();
            // The assignment inside this argument sets orderInfoKey as a side effect, before
            // requestOrderDetail uses it.
            fileKey = ShopManager.buildShopFileKey(userId,
                    orderInfoKey = "order_info", null, orderId);
            ShoppingCartData cartData = Utility.loadCacheJson(getActivity(), userId, fileKey, ShoppingCartData.class);
            // Cached data is shown only if it was saved with result code 1. The network request
            // below then overwrites it through the same bindOrder path.
            if (cartData != null && cartData.getCode() == 1) {
                bindOrder(cartData);
            }
            //再从网络加载
            requestOrderDetail();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.footer_btn) {
            // Statuses 1 and 2 offer payment and 3 and 4 offer confirmation of receipt. Any other
            // status, including null, ignores the click, and the footer is hidden for those
            // anyway.
            if ("1".equals(orderStatus) || "2".equals(orderStatus)) {
                showPayDialog();
            } else if (("4".equals(orderStatus) || "3".equals(orderStatus))) {
                showReceiveDialog();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            Request reqData = response.getRequestInfo();
            switch (reqData.getRequestId()) {
                // The status is set to "5" locally and the footer updated at once, without waiting
                // for the reload. The detail is then requested again and other listeners are told
                // through a local broadcast.
                case 8199: {
                    //订单状态修改成功
                    dismissProgress();
                    ShoppingCartData cartData = (ShoppingCartData) response.getData();
                    if (cartData != null && cartData.getCode() == 1) {
                        orderStatus = "5";
                        updateFooter();
                        requestOrderDetail();
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.ORDER_RECEIVER_SUCCESS");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                case 8201: {
                    //查询订单信息
                    ShoppingCartData cartData = (ShoppingCartData) response.getData();
                    if (cartData != null && cartData.getCode() == 1) {
                        bindOrder(cartData);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                case 1054: {
                    MessageManager.CommentRequest commentRequest = (MessageManager.CommentRequest) reqData.getData();
                    // Responses from 1054 requests with any other position are ignored and leave
                    // the progress as it is.
                    if (commentRequest.getPosition() == pendingRequestId) {
                        ChargeInfo responseData = (ChargeInfo) response.getData();
                        if (responseData != null && responseData.getCode() == 1) {
                            JsonObject charge = responseData.getCharge();
                            // A successful reply whose charge contains "credential" returns early
                            // and keeps the progress shown. Every other outcome dismisses it and
                            // shows the error.
                            if (charge != null && charge.has("credential")) {
                                return;
                            }
                        }
                        dismissProgress();
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                case 9473: {
                    // Progress is dismissed before the WeChat pay info is handed to PayManager,
                    // which opens the payment.
                    dismissProgress();
                    TransactionResp transactionResp = (TransactionResp) response.getData();
                    if (transactionResp != null && transactionResp.getCode() == 1) {
                        TransactionResp.WechatPayInfo wechatPayInfo = transactionResp.getWechatPay();
                        PayManager.sendWeChatPay(getActivity(), wechatPayInfo);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in onViewCreated. Both dialogs are hidden and
        // dropped, so a recreated view builds new ones against the current activity.
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
        }
        if (receiveDialog != null) {
            receiveDialog.hide();
            receiveDialog = null;
        }
        if (payDialog != null) {
            payDialog.hide();
            payDialog = null;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // The dialog instance tells the two menus apart, and item ids match the ids given to
        // addResItem. Id 3 (cancel) matches no case and does nothing.
        if (dialog == payDialog) {
            switch (item.getId()) {
                case 1:
                    requestPay("wx");
                    break;
                case 2: {
                    requestPay("alipay");
                    break;
                }
            }
        } else if (dialog == receiveDialog) {
            switch (item.getId()) {
                case 4: {
                    confirmReceive();
                    break;
                }
            }
        }
    }

    //修改订单状态，确认收货
    private void confirmReceive() {
        // Builds a one-order payload: for orderNumber 1024 it sends a single ShopOrder with id
        // 1024 and status "5". The answer comes back as request 8199.
        if (orderNumber != null) {
            ShoppingCartData shoppingCartData = new ShoppingCartData();
            List<ShoppingCartData.ShopOrder> shopOrders = new ArrayList<>();
            ShoppingCartData.ShopOrder order = new ShoppingCartData.ShopOrder();
            order.setId(orderNumber);
            order.setStatus("5");
            shopOrders.add(order);
            shoppingCartData.setOrders(shopOrders);
            showProgress(R.string.submitting_data, false);
            initHandler();
            getOrderService().addOrderInfo(getUserId2(), shoppingCartData, new WeakRefResponseListener(this));
        }
    }

    private void requestOrderDetail() {
        initHandler();
        getOrderService().requestOrderInfo(getUserId2(), orderId, orderInfoKey, true, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1, from the pay-result receiver, is handled. errorCode "0", "-1" and "-2"
        // map to the paid, failed and cancelled texts, and any other code shows nothing. Returning
        // false leaves the message unconsumed.
        if (isAdded()) {
            switch (msg.what) {
                case 1:
                    Intent data = (Intent) msg.obj;
                    if (data != null) {
                        String errorCode = data.getStringExtra("errorCode");
                        if ("-1".equals(errorCode)) {
                            showText(getString(R.string.confirm_select_greeting_card_pay_failed));
                        } else if ("0".equals(errorCode)) {
                            showText(getString(R.string.confirm_select_greeting_card_pay_ok));
                        } else if ("-2".equals(errorCode)) {
                            showText(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                        }
                    }
                    break;
            }
        }
        return false;
    }

    private void addCartItemView(ShoppingCartData.CartRecord record, LayoutInflater inflater, boolean isLast) {
        View v = inflater.inflate(R.layout.shop_cart_view, itemsContainer, false);
        ShopCartInfoView cartView = (ShopCartInfoView) v.findViewById(R.id.shop_cart_view);
        cartView.setCartInfo(record);
        // The last row gets the background without a divider so the list ends cleanly.
        if (isLast) {
            UIAction.setBackgroundKeepPadding(cartView, R.drawable.bg_pref_item_divider_none);
        } else {
            UIAction.setBackgroundKeepPadding(cartView, R.drawable.bg_pref_item_divider);
        }
        itemsContainer.addView(v);
    }

    //绑定订单数据
    private void bindOrder(ShoppingCartData order) {
        List<ShoppingCartData.ShopOrder> orders = order.getOrders();
        if (orders == null || orders.isEmpty()) {
            return;
        }
        // Only the first order in the response is shown.
        ShoppingCartData.ShopOrder shopOrder = orders.get(0);
        orderNumber = shopOrder.getId();
        orderStatus = shopOrder.getStatus();
        orderNumberView.setText(getString(R.string.shop_order_number_fmt, String.valueOf(orderNumber)));
        String createTime = shopOrder.getCreateTime();
        // If the create time cannot be parsed, the result is null and the time row is hidden
        // instead of showing a bad value.
        Date gmtTime = DateTimeUtil.parseGmtTime(getActivity(), createTime);
        // The delivery number row is shown only while the order is in status "4".
        if ("4".equals(orderStatus)) {
            receiverView.setVisibility(View.VISIBLE);
            receiverView.setText(getString(R.string.shop_order_receiver_fmt, shopOrder.getDeliveryNo()));
        } else {
            receiverView.setVisibility(View.GONE);
        }
        if (gmtTime == null) {
            orderTimeView.setVisibility(View.GONE);
        } else {
            orderTimeView.setVisibility(View.VISIBLE);
            orderTimeView.setText(getString(R.string.shop_order_time_fmt, DateTimeUtil.formatDateHourMinute(gmtTime.getTime())));
        }
        List<ShoppingCartData.CartOrderGoods> filesList = shopOrder.getOrderGoods();
        if (filesList == null || filesList.isEmpty()) {
            itemsContainer.setVisibility(View.GONE);
        } else {
            List<ShoppingCartData.CartRecord> cartItemList = convertCartItems(filesList);
            if (cartItemList != null && !cartItemList.isEmpty()) {
                // Old rows are cleared first, so binding the cache and then the network result
                // does not show the items twice.
                itemsContainer.removeAllViews();
                itemsContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                int i = 0;
                int size = cartItemList.size();
                for (ShoppingCartData.CartRecord record : cartItemList) {
                    // i == size - 1 marks the last row: with three records, only index 2 gets the
                    // background without a divider.
                    addCartItemView(record, inflater, i == size - 1);
                    i++;
                }
            } else {
                itemsContainer.setVisibility(View.GONE);
            }
        }
        receiverItemView.setVisibility(View.VISIBLE);
        // Receiver and mobile are joined with two spaces, and a missing part becomes empty, e.g.
        // "Li  " when there is no mobile.
        String consigneeName = StringUtils.nullToEmpty(shopOrder.getReceiver()) + "  " + StringUtils.nullToEmpty(shopOrder.getMobile());
        receiverNameView.setText(consigneeName);
        receiverAddressView.setText(StringUtils.nullToEmpty(shopOrder.getAddress()));

        // The pay dialog later reads this text for its title, so it must be set before the dialog
        // is first built.
        priceView.setText(String.valueOf(shopOrder.getAmount()));
        payAmountView.setText(getString(R.string.shop_order_already_play, String.valueOf(shopOrder.getAmount())));
        // updateFooter reads orderStatus, which was set above, so it has to run after the status
        // is stored.
        updateFooter();
        bindPayType(shopOrder.getPayMethod());
    }

    //根据订单状态设置底部栏和状态文字
    private void updateFooter() {
        // Status 1 or 2 shows the price next to the pay button. Status 3 or 4 hides the price and
        // offers confirmation of receipt. Every other status hides the footer.
        if ("1".equals(orderStatus) || "2".equals(orderStatus)) {
            footerView.setVisibility(View.VISIBLE);
            priceUnitView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
            footerButton.setText(getString(R.string.shop_receiver_pay));
        } else if ("3".equals(orderStatus) || "4".equals(orderStatus)) {
            footerView.setVisibility(View.VISIBLE);
            priceUnitView.setVisibility(View.GONE);
            priceView.setVisibility(View.INVISIBLE);
            footerButton.setText(getString(R.string.shop_order_confirm_receiver));
        } else {
            footerView.setVisibility(View.GONE);
        }
        orderStatusView.setText(getString(R.string.shop_order_stats_fmt, getString(getStatusTextRes(orderStatus))));
    }

    private int getStatusTextRes(String orderStatus) {
        // Unknown or null statuses fall back to the "new order" text.
        int resId = R.string.shop_order_new;
        if ("1".equals(orderStatus)) {
            // 新订单
            resId = R.string.shop_order_new;
        } else if ("2".equals(orderStatus)) {
            // 进入支付
            resId = R.string.shop_order_paying;
        } else if ("3".equals(orderStatus)) {
            // 支付成功
            resId = R.string.shop_pay_success;
        } else if ("4".equals(orderStatus)) {
            // 运送中
            resId = R.string.shop_order_transit;
        } else if ("5".equals(orderStatus)) {
            // 交易完成
            resId = R.string.shop_order_finish;
        } else if ("0".equals(orderStatus)) {
            // 已取消 0已取消，d已删除，1新订单，2进入支付，3支付成功，4运送中,5交易完成
            resId = R.string.shop_order_cancel;
        } else if ("d".equals(orderStatus)) {
            // 已删除
            resId = R.string.shop_order_del;
        }
        return resId;
    }

    private void bindPayType(String payType) {
        // An empty pay method hides the whole row instead of showing a blank value.
        if (StringUtils.isEmpty(payType)) {
            payTypeItemView.setVisibility(View.GONE);
        } else {
            payTypeItemView.setVisibility(View.VISIBLE);
            payTypeNameView.setText(getString(R.string.shop_order_pay_type_fmt, StringUtils.nullToEmpty(payType)));
        }
    }

    /**
     * Converts order goods into CartRecord objects so ShopCartInfoView can render them, copying
     * the id, name, logo, count, price and each style's id and name.
     */
    protected List<ShoppingCartData.CartRecord> convertCartItems(List<ShoppingCartData.CartOrderGoods> orderGoodsList) {
        List<ShoppingCartData.CartRecord> cartRecords = new ArrayList<>();
        for (ShoppingCartData.CartOrderGoods orderGoods : orderGoodsList) {
            ShoppingCartData.CartRecord cartRecord = new ShoppingCartData.CartRecord();
            cartRecord.setGoodsId(orderGoods.getGoodsId());
            cartRecord.setGoodsName(orderGoods.getGoodsName());
            cartRecord.setGoodsLogo(orderGoods.getGoodsLogo());
            cartRecord.setCount(orderGoods.getCount());
            cartRecord.setGoodsPrice(orderGoods.getGoodsPrice());
            List<ShoppingCartData.CartGoodsStyle> goodsStyles = orderGoods.getStyles();
            if (goodsStyles != null && !goodsStyles.isEmpty()) {
                List<ShoppingCartData.CartStyle> styles = new ArrayList<>();
                for (ShoppingCartData.CartGoodsStyle goodsStyle : goodsStyles) {
                    ShoppingCartData.CartStyle style = new ShoppingCartData.CartStyle();
                    style.setStyleId(goodsStyle.getStyleId());
                    style.setStyleName(goodsStyle.getStyleName());
                    styles.add(style);
                }
                cartRecord.setStyles(styles);
                cartRecords.add(cartRecord);
            }
        }
        return cartRecords;
    }

    private ShopManager getOrderService() {
        // Uses the application context, so the manager does not hold on to the activity.
        if (orderService == null) {
            orderService = new ShopManager(getActivity().getApplicationContext());
        }
        return orderService;
    }

    //点击待支付时，弹出付款对话框
    private synchronized void showPayDialog() {
        // The dialog is built once and reused. Its title captures the price text at first
        // creation, and its items carry ids 1 and 3 for onItemSelected.
        if (payDialog == null) {
            payDialog = new OptionsDialog(getActivity());
            payDialog.setItemListener(this);
            payDialog.setTitle(getString(R.string.shop_order_amount, priceView.getText().toString()));
            payDialog.setCancelable(true);
            payDialog.addResItem(1, R.string.confirm_select_greeting_card_weixin_pay);
            payDialog.addResItem(3, R.string.cancel);
        }
        payDialog.show();
    }

    private synchronized void showReceiveDialog() {
        // Built once and reused. Item 4 confirms receipt and 3 cancels, matching the ids handled
        // in onItemSelected.
        if (receiveDialog == null) {
            receiveDialog = new OptionsDialog(getActivity());
            receiveDialog.setItemListener(this);
            receiveDialog.setTitle(getString(R.string.shop_order_confirm_receiver_tip));
            receiveDialog.addResItem(4, R.string.ok);
            receiveDialog.addResItem(3, R.string.cancel);
            receiveDialog.setCancelable(true);

        }
        receiveDialog.show();
    }

    /**
     * 请求订单的支付信息
     *
     * @param payType 支付类型
     */
    private synchronized void requestPay(String payType) {
        initHandler();
        // The progress stays visible until handleResponse dismisses it in the 1054 or 9473 branch.
        showProgress(R.string.please_wait, false);

        // orderNumber is passed as is, so this assumes an order has already been bound. payMethod
        // is recorded after the request has been issued.
        new PayManager(getActivity().getApplicationContext()).requestPayInfo(orderNumber, "wx", getUserId2(), "pay_info", false, new WeakRefResponseListener(this));
        payMethod = payType;
    }


}
