/*
 * Lists the members who owe a group payment and lets the user pay for an enabled one, either from
 * the card balance or by WeChat Pay. onCreate reads the message id, per-capita amount and group
 * number. onActivityCreated adds the header rows, registers a local pay-result receiver and starts
 * loading. A click on an enabled member fetches or reuses that member's card, an options dialog
 * picks the method, and submitPay sends the request; server replies come back through
 * handleResponse, keyed by request id. The selectedUser and selectedCard fields carry the choice
 * between these steps, and showPaySuccess reloads the list and opens PaySuccessFragment.
 */
package cn.soldalix.architecture.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.PaymentManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.PayUserListResp;
import cn.soldalix.groups.logic.transport.data.PayUserListResp.PayUserCard;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.data.TransactionResp.VCard;
import cn.soldalix.groups.logic.transport.data.TransactionResp.WechatPayInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.OptionsDialog.OptionItem;
import cn.soldalix.groups.ui.view.UserItemView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PaymentDetailFragment")
public class PaymentDetailFragment extends SimpleListFragment<PayUserListResp.PayUser> implements Handler.Callback, OptionsDialog.OnItemSelectListener {

    public String messageId;
    private double perCapitaMoney;
    private String groupNumber;
    private String contentKey;
    private TextView perCapitaView;
    private PaymentManager payApi;
    private PayManager payInfoApi;
    private UIAction.PayResultReceiver payResultReceiver;
    private MgAlertDialog payDialog;

    private VCard selectedCard;
    private PayUserListResp.PayUser selectedUser;

    /**
     * The double parameter is stored under extension_json and read back with getDouble as the
     * per-capita amount; the keys must match those read in onCreate.
     */
    public static Intent newIntent(Context context, String extra, double json, String number) {
        Intent intent = createActivityIntent(context, PaymentDetailFragment.class);
        intent.putExtra("msg_id", extra);
        intent.putExtra("extension_json", json);
        intent.putExtra("group_number", number);
        return intent;
    }

    private void loadPaymentData() {
        initHandler();
        // handleResponse dismisses this progress before it dispatches any reply.
        showProgressCancelable(R.string.loading_data);

        payApi = new PaymentManager(getAppContext());
        payApi.loadPaymentData(messageId, new WeakRefResponseListener(this));
        payInfoApi = new PayManager(getAppContext());
        // contentKey is used later only as the key sent with the card-list request in onItemClick.
        contentKey = ContentQueries.GroupInfo2.findByFuId(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
    }

    private void submitPay(int itemId) {
        // The card and the member chosen earlier must both be set here: the card id and user id
        // come from selectedCard, and the group id comes from selectedUser.
        PayUserCard payCard = new PayUserCard();
        payCard.cardId = selectedCard.getCardId();
        payCard.appPayUser = new PayUserCard.PayUserRef();
        payCard.appPayUser.msgId = messageId;
        payCard.appPayUser.userId = String.valueOf(selectedCard.getUserId());
        payCard.appPayUser.groupId = selectedUser.groupId;

        switch (itemId) {
            case 0:
                // The dialog and its cancel button are built once and then reused.
                if (payDialog == null) {
                    payDialog = new MgAlertDialog(getActivity());
                    payDialog.setTitle(R.string.tip);
                    payDialog.setMessageStringRes(R.string.sure_payment_hint);
                    payDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payDialog.dismiss();
                        }
                    });
                }

                // The confirm button is set again on every call because its listener captures this
                // call's payCard; keeping the first listener would resend the first card chosen.
                payDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showProgressCancelable(R.string.loading_data);
                        payDialog.dismiss();
                        // PaymentDetailFragment.this is needed here because a plain this would be
                        // the click listener.
                        payApi.requestBalancePay(payCard, new WeakRefResponseListener(PaymentDetailFragment.this));
                    }
                });
                payDialog.show();

                break;
            case 1:
                // WeChat Pay is requested without a confirmation dialog; its reply is handled
                // under 0x2501.
                showProgressCancelable(R.string.loading_data);
                payApi.requestWxPay(payCard, new WeakRefResponseListener(this));
                break;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        dismissProgress();
        switch (request.getRequestId()) {
            // A code of 1 marks success in each reply handled here. On success the WeChat payment
            // info goes to PayManager.sendWeChatPay, and an error or a null body is shown through
            // UIAction.showResponseError.
            case 0x2501:
                TransactionResp transactionResp = (TransactionResp) response.getData();
                if (null != transactionResp && transactionResp.getCode() == 1) {
                    WechatPayInfo wechatPayInfo = transactionResp.getWechatPay();
                    PayManager.sendWeChatPay(getActivity(), wechatPayInfo);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 0x7002:
                PayUserListResp userListResp = (PayUserListResp) response.getData();
                if (null != userListResp && userListResp.getCode() == 1) {
                    String orderId = userListResp.orderId;
                    // A blank order id ends the flow with no message. Otherwise the id is parsed
                    // with Long.valueOf and pay info is requested for the selected card's user id.
                    if (StringUtils.isNotBlank(orderId)) {
                        payInfoApi.requestPayInfo(Long.valueOf(orderId),
                                "wx", String.valueOf(selectedCard.getUserId()), "pay_info",
                                false, new WeakRefResponseListener(this));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 0x2502:
                dismissProgress();
                TransactionResp cardResp = (TransactionResp) response.getData();
                if (null != cardResp && cardResp.getCode() == 1) {
                    List<VCard> vCards = cardResp.getVcards();
                    if (Utility.isNotEmpty((Collection) vCards)) {
                        // Only the first card in the list is used. It is cached under its own user
                        // id, so a later click whose member id matches can skip this request; an
                        // empty list shows a toast instead.
                        VCard vCard = vCards.get(0);
                        cardCache.put(vCard.getUserId(), vCard);
                        showCardPicker(vCard);
                    } else {
                        showLongToastRes(R.string.v_card_empty_tip);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 0x7001:
                PayUserListResp payUserListResp = (PayUserListResp) response.getData();
                if (null != payUserListResp && payUserListResp.getCode() == 1) {
                    List<PayUserListResp.PayUser> appPayUsers = payUserListResp.getAppPayUsers();
                    // setNewData replaces the whole list, so a reload after payment refreshes each
                    // member's status.
                    getAdapter().setNewData(appPayUsers);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // Success here leads to the same result screen as a WeChat payment reported with
            // errorCode 0.
            case 0x7003:
                PayUserListResp userListResp1 = (PayUserListResp) response.getData();
                if (null != userListResp1 && userListResp1.getCode() == 1) {
                    showPaySuccess();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A result that arrives after the fragment is detached is ignored, since getString and
        // startActivity need an attached fragment.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                Intent data = (Intent) msg.obj;
                if (data != null) {
                    // errorCode is compared as a string: "0" means success, "-1" failure and "-2"
                    // cancellation, and any other value or a missing extra shows nothing.
                    String ret = data.getStringExtra("errorCode");
                    //如果ret小于0，则弹出错误信息
                    if ("-1".equals(ret)) {
                        showText(getString(R.string.confirm_select_greeting_card_pay_failed));
                    } else if ("0".equals(ret)) {
                        showPaySuccess();
                    } else if ("-2".equals(ret)) {// 取消
                        showText(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                    }
                }
                break;
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        messageId = args.getString("msg_id");
        perCapitaMoney = args.getDouble("extension_json");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The null check keeps a second onActivityCreated on this instance from registering
        // another receiver.
        if (payResultReceiver == null) {
            // message.what 1 carries the pay result to handleMessage
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, filter);
        }

        // The per-capita row is added before the section title, so it appears above the member
        // list's heading.
        View perCapitaHeader = addHeader(R.layout.pref_item);
        TextView perCapitaKeyView = (TextView) perCapitaHeader.findViewById(R.id.key);
        perCapitaKeyView.setText(R.string.payment_money);
        perCapitaView = (TextView) perCapitaHeader.findViewById(R.id.value);
        perCapitaView.setGravity(Gravity.RIGHT);

        View header =addHeader(R.layout.list_section_item);
        TextView tv = (TextView) header.findViewById(R.id.section_title);
        tv.setText(R.string.payment_target);
        // String.valueOf prints the raw double, so an amount of 25.5 shows as 25.5 and an amount
        // of 25 shows as 25.0.
        perCapitaView.setText(getString(R.string.payment_per_capita_money_fmt, String.valueOf(perCapitaMoney)));

        loadPaymentData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that was registered in onActivityCreated.
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_payment_child;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, PayUserListResp.PayUser item) {
        super.bindItem(holder, item);
        UserItemView userItemView = (UserItemView) holder.getView(R.id.user_item_view);
        userItemView.setData(item);
        // Only members whose status equals the ENABLED flag get the arrow and the enabled state;
        // onItemClick applies the same test before paying.
        boolean enabled = Constants.EnableFlag.ENABLED.equals(item.getStatus());
        userItemView.setArrowVisible(enabled);
        userItemView.setEnabled(enabled);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.payment_detail_title);
    }

    private void showPaySuccess() {
        // loadPaymentData runs again, recreating both managers and re-querying the list so that
        // paid members update. selectedCard must still be set, because its user name becomes the
        // success screen's payer and the per-capita amount becomes its remark.
        loadPaymentData();
        startActivity(PaySuccessFragment.newIntent(getActivity(), selectedCard.getUserName(), String.valueOf(perCapitaMoney)));
    }

    // 缓存选择的数据
    private Map<Long,VCard> cardCache = new HashMap<>();

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // selectedUser is updated even for a disabled member, but only an enabled one leads on to
        // a card lookup.
        selectedUser = (PayUserListResp.PayUser) adapter.getItem(position);
        if (Constants.EnableFlag.ENABLED.equals(selectedUser.getStatus())) {

            VCard card = cardCache.get(selectedUser.getUserId());
            if (card == null) {
                showProgressCancelable(R.string.loading_data);
                // Sends the member's user id and contentKey; the reply is handled under 0x2502.
                payInfoApi.requestCardList(String.valueOf(selectedUser.getUserId()), contentKey, "card_list", false, new WeakRefResponseListener(this));
            } else {
                showCardPicker(card);
            }
        }
    }

    private void showCardPicker(VCard card) {
        // selectedCard is set before the dialog opens because submitPay reads it once an option is
        // picked.
        selectedCard = card;
        // Option ids 0 (balance, shown with the card's balance) and 1 (WeChat Pay) are the cases
        // that submitPay switches on.
        OptionsDialog.create(getContext()).addItem(0, getString(R.string.payment_balance, String.valueOf(card.getBalance())))
                .addResItem(1, R.string.confirm_select_greeting_card_weixin_pay)
                .setItemListener(this).show();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionItem item) {
        submitPay(item.getId());
    }
}
