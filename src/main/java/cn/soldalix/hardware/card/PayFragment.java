/*
 * Screen for topping up one card with a WeChat payment. It shows the card from a local cache and
 * then from the server, and on a pay tap chains server calls: the order reply carries an order id
 * that starts a pay-info request, whose WeChat data goes to PayManager.sendWeChatPay. The payment
 * result arrives as a local broadcast that PayResultReceiver passes to this fragment's Handler,
 * and showPayResult turns it into a dialog. Responses and messages are dropped once the fragment
 * is no longer added, and the receiver and dialog live only as long as the view.
 */
package cn.soldalix.hardware.card;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("PayFragment")
public class PayFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener {

    /**
     * Read from the arguments in onCreate; an empty value closes the screen.
     */
    private String cardId;

    private EditText moneyInput;

    private TextView nameView;
    private TextView amountView;
    private TextView cardNumberView;

    /**
     * Money text of the last submitted order, kept so the success dialog can show it.
     */
    private String paidAmount;

    private CustomDialog payDialog;
    private UIAction.PayResultReceiver payResultReceiver;

    /**
     * Set only from a response that carries a card; the pay button does nothing while it is null
     * or has no user id.
     */
    private TransactionResp.VCard card;

    public static Intent createIntent(Context context, String cardId) {
        Intent intent = NormalActivityIntents.createIntent(context, PayFragment.class);
        intent.putExtra("card_id", cardId);
        return intent;
    }

    /**
     * A response without a card clears name and balance but keeps the card number text and any
     * card stored earlier. A null balance shows as 0; the balance goes through
     * String.valueOf(double), so 10 shows as 10.0 and 12.5 as 12.5.
     */
    private void showCardInfo(TransactionResp resp) {
        TransactionResp.VCard card = resp.getVcard();
        if (card == null) {
            nameView.setText("");
            amountView.setText("");
        } else {
            this.card = card;
            nameView.setText(StringUtils.nullToEmpty(this.card.getSchoolName()) + " " +
                    StringUtils.nullToEmpty(this.card.getUserName()));
            double amount;
            if (this.card.getBalance() == null) {
                amount = 0;
            } else {
                amount = this.card.getBalance().doubleValue();
            }
            amountView.setText(getString(R.string.v_card_amount_fmt, String.valueOf(amount)));
            cardNumberView.setText(getString(R.string.v_card_number_fmt, this.card.getCardId()));
        }
    }

    private void requestPayment(Long orderId) {
        // Built with the application context rather than the Activity; the reply returns through
        // handleResponse, whose WeChat branch sends the payment.
        new PayManager(getActivity().getApplicationContext()).requestPayInfo(orderId, "wx", getUserId2(),
                "pay_info", false, new WeakRefResponseListener(this));
    }

    private void showPayResult(final String code, String msg) {
        // Nothing happens while the dialog is already showing, so a second result broadcast during
        // that time is dropped. The dialog is built once and reused until onDestroyView clears it.
        if (payDialog == null || !payDialog.isShowing()) {
            if (payDialog == null) {
                payDialog = UIAction.createMgDialog(getActivity());
                payDialog.alignMessage(17);
            }
            // A code outside -1, 0 and -2 sets no message, so a reused dialog keeps the last one
            // it showed.
            if ("-1".equals(code)) {// 失败
                payDialog.setMessageStringRes(R.string.confirm_select_pay_failed);
            } else if ("0".equals(code)) {// 成功
                payDialog.setMessage(getString(R.string.confirm_select_pay_ok, StringUtils.nullToEmpty(paidAmount)));
            } else if ("-2".equals(code)) {// 取消
                payDialog.setMessageStringRes(R.string.confirm_select_pay_cancelled);
            }
            payDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a success closes the screen; after a failure or cancel the screen stays
                    // open.
                    if ("0".equals(code)) {// 成功
                        closeSelf();
                    }
                }
            });

            payDialog.show();
        }
    }

    private void registerPayReceiver() {
        // The null check keeps repeated calls from registering a second receiver; the receiver is
        // built with this fragment's Handler and code 1, the case handleMessage reads.
        if (payResultReceiver == null) {
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, filter);
        }
    }

    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
            // Cleared so registerPayReceiver can register again when the view is recreated.
            payResultReceiver = null;
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_pay, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is removed, when getString would throw.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Card reply: an error or a code other than 1 blanks name and balance and shows the
            // error.
            case 9476:
                TransactionResp transactionResp = (TransactionResp) response.getData();
                if (transactionResp == null || transactionResp.getCode() != 1) {
                    nameView.setText("");
                    amountView.setText("");
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showCardInfo(transactionResp);
                }
                break;
            // Order reply: the progress started in onClick stays up while the pay-info request
            // runs, and is dismissed on error or when no order id came back, which ends without a
            // message.
            case 9477:
                TransactionResp payOrderResp = (TransactionResp) response.getData();
                if (payOrderResp == null || payOrderResp.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    Long orderId = payOrderResp.getOrderId();
                    if (orderId == null) {
                        dismissProgress();
                    } else {
                        requestPayment(orderId);
                    }
                }
                break;
            case 9473:
                dismissProgress();
                TransactionResp payInfoResp = (TransactionResp) response.getData();
                if (payInfoResp == null || payInfoResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    TransactionResp.WechatPayInfo wechatPayInfo = payInfoResp.getWechatPay();
                    // Hands the WeChat pay data to PayManager; nothing in this fragment reacts to
                    // the outcome except the pay-result broadcast in handleMessage.
                    PayManager.sendWeChatPay(getActivity(), wechatPayInfo);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Always returns false, so the Handler's own handleMessage also runs.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if (intent != null) {
                    // Result code and text are string extras of the broadcast Intent; an Intent
                    // without errorCode gives null, which matches no case in showPayResult.
                    String errorCode = intent.getStringExtra("errorCode");
                    String errorValue = intent.getStringExtra("errorValue");
                    showPayResult(errorCode, errorValue);
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache name combines user id, the card_detail category and card id, the same category
        // string the detail request below uses; only a cached reply with code 1 is shown.
        String userId = getUserId2();
        String payFileName = PayManager.buildPayFileName(userId, "card_detail", cardId);
        TransactionResp card = Utility.loadCacheJson(getActivity(), userId, payFileName, TransactionResp.class);

        cardNumberView.setText(getString(R.string.v_card_number_fmt, cardId));

        if (card != null && card.getCode() == 1) {
            showCardInfo(card);
        }

        initHandler();
        new PayManager(getActivity().getApplicationContext()).requestVCardDetail(userId,
                cardId, "card_detail", true, new WeakRefResponseListener(this));

        // Registered here and unregistered in onDestroyView, so the receiver follows the view's
        // lifetime.
        registerPayReceiver();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.pay_btn) {
            // The order request needs the card's user id, so paying waits until a card has been
            // loaded.
            if (card == null || card.getUserId() == null) {
                return;
            }
            String money = moneyInput.getText().toString().trim();
            // Only an empty string and the exact texts 0, 0.0 and 0.00 are rejected; other text
            // goes to the order request as typed, after trimming.
            if (StringUtils.isEmpty(money) || "0".equals(money) || "0.0".equals(money) || "0.00".equals(money)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.v_card_money_hint));
            } else {
                paidAmount = money;
                // The progress dialog stays up across the order and pay-info replies;
                // handleResponse dismisses it.
                showProgress(R.string.submitting_data, false);
                initHandler();
                new PayManager(getActivity().getApplicationContext())
                        .requestVCardOrder(getUserId2(), cardId, money, "wx",
                                String.valueOf(card.getUserId()), new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cardId = getArguments().getString("card_id");
        // Without a card id nothing can be loaded, so the screen closes.
        if (StringUtils.isEmpty(cardId)) {
            closeSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterPayReceiver();

        // Dismissed and cleared so the next result builds a new dialog for the current Activity.
        if (payDialog != null) {
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }
            payDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.v_card_money);

        nameView = (TextView) view.findViewById(R.id.name);
        amountView = (TextView) view.findViewById(R.id.amount);
        cardNumberView = (TextView) view.findViewById(R.id.card_number);

        moneyInput = (EditText) view.findViewById(R.id.money);
        view.findViewById(R.id.pay_btn).setOnClickListener(this);

        moneyInput.addTextChangedListener(new Utility.DecimalInputWatcher(moneyInput));
    }
}
