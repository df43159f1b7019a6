/*
 * Confirms a shop order built from a serialized cart passed in the "text" argument, then runs
 * payment for it. onCreate parses the cart. onViewCreated binds the views and registers the
 * pay-result receiver. onActivityCreated then lists the cart rows, shows the total and shows the
 * first shipping address, first from cache and then from the server. Submitting sends one order
 * holding every cart record, and the reply's order id feeds the payment dialog and the pay-info
 * request. The pay result comes back as a local broadcast, which reaches handleMessage and
 * finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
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
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ShopCartInfoView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城--下单
 */
@FragmentName("GoodsOrderFragment")
public class GoodsOrderFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener, OptionsDialog.OnDismissCallback, OptionsDialog.OnItemSelectListener {

    /**
     * Id of the first order in the submit reply (request 8199); requestPay sends it with the
     * pay-info request.
     */
    private long orderId;

    /**
     * Cart parsed from the "text" argument in onCreate; stays null when the argument is missing or
     * unparseable, and onActivityCreated then builds nothing.
     */
    private ShoppingCartData orderInfo;

    private LinearLayout cartContainer;

    /**
     * Records rendered on screen and turned into order goods on submit; assigned only when the
     * parsed list is non-empty.
     */
    private List<ShoppingCartData.CartRecord> cartItems;

    /**
     * Holds the computed total as text; onClick parses it back into the order amount and
     * showPayDialog puts it in the dialog title.
     */
    private TextView totalPriceView;

    private View emptyAddressView;
    private View addressView;

    private TextView receiverNameView;
    private TextView receiverAddressView;
    /**
     * Address last shown by showOrderAddress; submitting is refused while it is null, and its
     * receiver and mobile go into the order.
     */
    private ShoppingCartData.ShippingAddress receiverAddress;

    /**
     * Built lazily by showPayDialog and reused until onDestroyView clears it.
     */
    private OptionsDialog payDialog;

    private UIAction.PayResultReceiver payResultReceiver;
    /**
     * Set by requestPay so that dismissing the pay dialog after choosing a payment does not finish
     * the screen in onDismissed.
     */
    private boolean payInProgress = false;
    /**
     * Compared with the position carried by a pay-info request in handleResponse; only matching
     * replies are checked for errors.
     */
    private int payRequestCode;
    private String payType;

    /**
     * Inflates one cart row without attaching it, then adds it to cartContainer explicitly; the
     * last row gets the background variant without a divider.
     */
    private void addCartItem(ShoppingCartData.CartRecord cartRecord, LayoutInflater inflater, boolean last) {
        View v = inflater.inflate(R.layout.shop_cart_view, cartContainer, false);
        ShopCartInfoView shopCartView = (ShopCartInfoView) v.findViewById(R.id.shop_cart_view);
        shopCartView.setCartInfo(cartRecord);

        if(last) {
            UIAction.setBackgroundKeepPadding(shopCartView, R.drawable.bg_pref_item_divider_none);
        } else {
            UIAction.setBackgroundKeepPadding(shopCartView, R.drawable.bg_pref_item_divider);
        }

        cartContainer.addView(v);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_order, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument or a failed parse closes the fragment and leaves orderInfo null.
        String text = getArguments().getString("text");
        if(StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            orderInfo = ShoppingCartData.parse(text);
            if(orderInfo == null) {
                closeSelf();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards against the null orderInfo that onCreate leaves when it closes the fragment.
        if(orderInfo == null) {
            return;
        }
        List<ShoppingCartData.CartRecord> listRecord = orderInfo.getCartRecords();
        // An empty or absent record list also closes the screen, so cartItems is non-empty from
        // here on.
        if(listRecord == null || listRecord.isEmpty()) {
            closeSelf();
            return;
        }
        cartItems = listRecord;
        showTotalPrice(listRecord);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The flag passed to addCartItem is true only for the final record. With
        // 3 records, index 2 is the last one.
        int last = listRecord.size() - 1;
        int index = 0;
        for(ShoppingCartData.CartRecord cartRecord : listRecord) {
            boolean isLastRecord = index == last;
            addCartItem(cartRecord, inflater, isLastRecord);
            index++;
        }

        // Cached delivery info is shown first; the server request below replies under id 8194, and
        // handleResponse then redraws the address with the fresh data.
        String userId = getUserId2();
        String fileName = ShopManager.buildShopFileKey(userId, "delivery_info", null, null);
        ShoppingCartData shipAddress = Utility.loadCacheJson(getActivity(), userId, fileName, ShoppingCartData.class);
        if(shipAddress != null && shipAddress.getCode() == 1) {
            showOrderAddress(shipAddress);
        }

        initHandler();
        getOrderService().requestDeliveryInfo(userId, "delivery_info", true,
                new WeakRefResponseListener(this));
    }

    /**
     * Only the first delivery address is used. An empty list or a null first entry shows the empty
     * placeholder and leaves receiverAddress unchanged.
     */
    private void showOrderAddress(ShoppingCartData shipAddress) {
        List<ShoppingCartData.ShippingAddress> addresses = shipAddress.getDeliveryInfos();
        if(addresses == null || addresses.isEmpty()) {
            emptyAddressView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.GONE);
        } else {
            ShoppingCartData.ShippingAddress address = addresses.get(0);
            if(address == null) {
                emptyAddressView.setVisibility(View.VISIBLE);
                addressView.setVisibility(View.GONE);
            } else {
                emptyAddressView.setVisibility(View.GONE);
                addressView.setVisibility(View.VISIBLE);

                // Receiver and mobile are joined by two spaces; a null part becomes empty, so a
                // missing mobile yields "name  ".
                String s = StringUtils.nullToEmpty(address.getReceiver()) + "  " + StringUtils.nullToEmpty(address.getMobile());
                receiverNameView.setText(s);
                // Area and street address are concatenated with no separator; onClick later reads
                // this text back as the order's address.
                String addressText = StringUtils.nullToEmpty(address.getArea()) + StringUtils.nullToEmpty(address.getAddress());
                receiverAddressView.setText(addressText);

                receiverAddress = address;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver that onViewCreated registered through registerPayReceiver.
        unregisterPayResultReceiver();

        if (payDialog != null) {
            // Dropping the dialog makes the next showPayDialog build a new one for the new view.
            payDialog.clear();
            payDialog = null;
        }
    }

    private void unregisterPayResultReceiver() {
        if(payResultReceiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(GoodsOrderFragment.this, R.string.shop_confirm_buy);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, GoodsOrderFragment.this);

        cartContainer = (LinearLayout) view.findViewById(R.id.root_view);

        view.findViewById(R.id.receiver_item).setOnClickListener(GoodsOrderFragment.this);
        emptyAddressView = view.findViewById(R.id.receiver_empty_item);
        emptyAddressView.setOnClickListener(GoodsOrderFragment.this);
        addressView = view.findViewById(R.id.address_item);
        receiverNameView = (TextView) view.findViewById(R.id.receiver_name);
        receiverAddressView = (TextView) view.findViewById(R.id.receiver_address);

        totalPriceView = (TextView) view.findViewById(R.id.price);
        view.findViewById(R.id.footer_btn).setOnClickListener(GoodsOrderFragment.this);

        registerPayReceiver();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; they are ignored then.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            // delivery info
            case 8194: {
                ShoppingCartData data = (ShoppingCartData) response.getData();
                if (data != null && data.getCode() == 1) {
                    showOrderAddress(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // order submitted
            case 8199: {
                // Closes the progress shown when the order was submitted in onClick.
                dismissProgress();
                ShoppingCartData data = (ShoppingCartData) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<ShoppingCartData.ShopOrder> shopOrders = data.getOrders();
                    if (shopOrders != null && !shopOrders.isEmpty()) {
                        // Only the first returned order is paid for. Without an order or id, the
                        // progress closes and no dialog appears.
                        ShoppingCartData.ShopOrder info = shopOrders.get(0);
                        if (info != null && info.getId() != null) {
                            orderId = info.getId();
                            showPayDialog();
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // pay info
            case 1054: {
                MessageManager.CommentRequest requestData = (MessageManager.CommentRequest)r.getData();
                // A failed pay-info reply is one with no data, a code other than 1, no charge, or
                // a charge lacking a "credential" key. That case closes the progress and shows the
                // error; any other reply does nothing here.
                if(requestData.getPosition() == payRequestCode) {
                    ChargeInfo data = (ChargeInfo) response.getData();
                    if (data == null || (data.getCode() != 1 || data.getCharge() == null
                            || !data.getCharge().has("credential"))) {
                        dismissProgress();
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
            }
            // WeChat pay request
            case 9473: {
                dismissProgress();
                TransactionResp data = (TransactionResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    TransactionResp.WechatPayInfo wechatPayInfo = data.getWechatPay();
                    // The WeChat pay info is handed to PayManager; the outcome later arrives as
                    // the pay-result broadcast handled in handleMessage.
                    PayManager.sendWeChatPay(getActivity(), wechatPayInfo);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 1 is the address picker opened in onClick; its "text" extra is parsed
            // and shown only when the code is 1.
            case 1:
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    ShoppingCartData deliveryInfo = ShoppingCartData.parse(text);
                    if (deliveryInfo != null && deliveryInfo.getCode() == 1) {
                        showOrderAddress(deliveryInfo);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        // what 1 matches the code given to PayResultReceiver in registerPayReceiver.
        switch (msg.what) {
            // pay result broadcast
            case 1:
                String json;
                Intent data = (Intent) msg.obj;
                if (data != null) {
                    // "0", "-1" and "-2" pick the success, failure and cancel toasts, and any
                    // other value shows no toast. finishWithResult runs for every non-null intent.
                    json = data.getStringExtra("errorCode");
                    if ("-1".equals(json)) {
                        showShortToast(getString(R.string.confirm_select_greeting_card_pay_failed));
                    } else if ("0".equals(json)) {
                        showShortToast(getString(R.string.confirm_select_greeting_card_pay_ok));
                    } else if ("-2".equals(json)) {
                        showShortToast(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                    }
                    finishWithResult();
                }
                break;
        }
        return false;
    }

    /**
     * Asks the server to refresh the unfinished-order red dot, opens the message screen, then
     * finishes with an empty result intent.
     */
    private void finishWithResult() {
        new ShopManager(getActivity().getApplicationContext()).requestUnfinishedOrderRedot(
                getUserId2(), "un_finshed_order_redot", true,
                new WeakRefResponseListener(this));
        startActivity(NormalActivity.createMessageIntent(getActivity()));

        setResultAndFinish(new Intent());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.receiver_item || id == R.id.receiver_empty_item || id == R.id.address_item) {
            Intent intent = NormalActivity.createContactIntent(getActivity());
            startActivityForResult(intent, 1);
        } else if (id == R.id.footer_btn) {
            if (cartItems == null || cartItems.isEmpty()) {
                showLongToastRes(R.string.shop_please_select_good);
                return;
            }
            if(receiverAddress == null) {
                showLongToastRes(R.string.shop_receiver_address_empty);
                return;
            }

            List<ShoppingCartData.ShopOrder> orderList = new ArrayList<>();
            ShoppingCartData.ShopOrder shopOrder = new ShoppingCartData.ShopOrder();

            // Amount comes from the displayed total: "22.0" parses to 22.0. A non-numeric total or
            // user id throws NumberFormatException here.
            shopOrder.setAmount(Double.parseDouble(totalPriceView.getText().toString().trim()));
            shopOrder.setAddress(receiverAddressView.getText().toString().trim());
            shopOrder.setReceiver(receiverAddress.getReceiver());
            shopOrder.setMobile(receiverAddress.getMobile());
            shopOrder.setUserId(Long.parseLong(getUserId2()));

            List<ShoppingCartData.CartOrderGoods> orderGoodsList = new ArrayList<>();
            for (ShoppingCartData.CartRecord cartRecord : cartItems) {
                ShoppingCartData.CartOrderGoods orderGoods = new ShoppingCartData.CartOrderGoods();
                orderGoodsList.add(orderGoods);

                orderGoods.setGoodsId(cartRecord.getGoodsId());
                orderGoods.setCount(cartRecord.getCount());
                // The cart record id is copied only when present, so goods without a cart entry
                // leave it unset.
                if(cartRecord.getId() != null) {
                    orderGoods.setCartRecordId(cartRecord.getId());
                }
                orderGoods.setGoodsName(cartRecord.getGoodsName());
                orderGoods.setGoodsLogo(cartRecord.getGoodsLogo());
                orderGoods.setGoodsPrice(cartRecord.getGoodsPrice());

                List<ShoppingCartData.CartGoodsStyle> styles = new ArrayList<>();
                List<ShoppingCartData.CartStyle> cartStyles = cartRecord.getStyles();
                // Styles are attached only when the record has some; otherwise the goods' styles
                // stay unset.
                if(cartStyles != null && !cartStyles.isEmpty()) {
                    for (ShoppingCartData.CartStyle cartStyle : cartStyles) {
                        ShoppingCartData.CartGoodsStyle style = new ShoppingCartData.CartGoodsStyle();
                        styles.add(style);
                        style.setStyleId(cartStyle.getStyleId());
                        style.setStyleName(cartStyle.getStyleName());
                    }
                    orderGoods.setStyles(styles);
                }
            }

            // The loop adds one goods entry per cart record and cartItems was checked non-empty,
            // so this holds after the checks above. The reply comes back as request 8199.
            if (!orderGoodsList.isEmpty()) {
                shopOrder.setOrderGoods(orderGoodsList);
                orderList.add(shopOrder);
                ShoppingCartData data = new ShoppingCartData();
                data.setOrders(orderList);
                initHandler();
                showProgress(R.string.submitting_data, false);
                getOrderService().addOrderInfo(getUserId2(), data, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Sums count × price, treating a null count or price as 0. For example, 2 × 9.5 plus 1 × 3.0
     * gives 22.0, shown as "22.0"; a null or empty list shows "0".
     */
    protected void showTotalPrice(List<ShoppingCartData.CartRecord> listRecord) {
        if (listRecord == null || listRecord.isEmpty()) {
            totalPriceView.setText("0");
        } else {
            double totalPrice = 0.0;
            for (ShoppingCartData.CartRecord cartRecord : listRecord) {
                double count = cartRecord.getCount() == null ? 0 : cartRecord.getCount();
                double price = cartRecord.getGoodsPrice() == null ? 0.0 : cartRecord.getGoodsPrice();
                totalPrice += count * price;
            }
            totalPriceView.setText(String.valueOf(totalPrice));
        }
    }

    private ShopManager orderService;

    /**
     * Created once with the application context and reused for the delivery-info and order
     * requests.
     */
    private ShopManager getOrderService() {
        if (orderService == null) {
            orderService = new ShopManager(getActivity().getApplicationContext());
        }
        return orderService;
    }

    /**
     * Registers only while no receiver exists. Broadcasts with the pay-result action reach
     * handleMessage with what 1 through a Handler bound to this fragment.
     */
    private void registerPayReceiver() {
        if (payResultReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            payResultReceiver = new UIAction.PayResultReceiver(GoodsOrderFragment.this, new Handler(GoodsOrderFragment.this), 1);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, intentFilter);
        }
    }


    /**
     * Built once with option ids 1 (WeChat pay) and 3 (cancel); later calls only show it again.
     */
    private synchronized void showPayDialog() {
        if (payDialog == null) {
            payDialog = new OptionsDialog(getActivity());
            payDialog.setItemListener(this);
            payDialog.setDismissListener(this);
            payDialog.setTitle(getString(R.string.shop_order_amount, totalPriceView.getText().toString()));
            payDialog.setShowTitle(true);
            payDialog.addResItem(1, R.string.confirm_select_greeting_card_weixin_pay);
            payDialog.addResItem(3, R.string.cancel);
        }
        payDialog.show();
    }

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem option) {
        // Only ids 1 and 2 start a payment; the cancel option does nothing here, and closing the
        // dialog is handled in onDismissed.
        if (optionsDialog == payDialog) {
            int id = option.getId();
            switch (id) {
                case 1:
                    requestPay("wx");
                    break;
                case 2:
                    requestPay("alipay");
                    break;
            }
        }
    }

    @Override
    public void onDismissed(OptionsDialog optionsDialog) {
        // Closing the dialog without a payment in progress finishes the screen as completed; after
        // a payment choice, the screen stays to wait for the result broadcast.
        if (!payInProgress && optionsDialog == payDialog) {
            finishWithResult();
        }
    }

    /**
     * Shows progress and requests pay info for orderId; the reply comes back as request 1054. It
     * then records the type and marks payment in progress for onDismissed.
     */
    private synchronized void requestPay(String type) {
        initHandler();
        showProgress(R.string.please_wait, false);
        new PayManager(getActivity().getApplicationContext()).requestPayInfo(orderId,
                "wx", getUserId2(), "pay_info", false, new WeakRefResponseListener(this));
        payType = type;
        payInProgress = true;
    }
}
