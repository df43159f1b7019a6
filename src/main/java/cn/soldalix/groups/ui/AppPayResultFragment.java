/*
 * Runs a payment and shows its outcome, starting from either a JSON pay-info string or an order
 * id; onCreate closes the screen when neither is usable. onActivityCreated creates the handler,
 * registers a local receiver for PAY_RESULT broadcasts that posts message 1, and then calls
 * requestPayResult. requestPayResult either starts the payment from the parsed pay info or
 * requests pay info for the order. handleResponse chains the server replies through to the WeChat
 * payment call. A successful result schedules a client refresh. The back key and the completed
 * button let the user leave only after both paySuccess and payConfirmed are true.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardBindRequester;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("AppPayResultFragment")
public class AppPayResultFragment extends BaseFragment2 implements Handler.Callback{

    /**
     * Created lazily and set back to null on unregister, so a non-null value means the receiver is
     * currently registered.
     */
    private UIAction.PayResultReceiver receiver;
    private TextView resultText;
    private ImageView iconView;
    private Button completedButton;
    /**
     * Parsed from mPayInfo in onCreate; when it is null, payment goes through the order id
     * instead.
     */
    private PayInfoResp payInfo;
    private Handler handler;
    /**
     * Set only by the receiver's result message: true for error code "0", false for "-1" and "-2".
     */
    private boolean paySuccess;
    /**
     * Cleared when a success result arrives and set again only by response 320, so a success on
     * its own does not let the user leave.
     */
    private boolean payConfirmed;

    @SimpleAutowire("order_id")
    String mOrderId;

    @SimpleAutowire("text")
    String mPayInfo;

    public static Intent buildIntent(Context context, String groupNumber, String orderId) {
        Intent intent = BaseFragment2.createActivityIntent(context, AppPayResultFragment.class);
        IntentExtras.put(intent, AppPayResultFragment.class, groupNumber, orderId);
        return intent;
    }

    private void registerPayReceiver() {
        // Registering only when no receiver is held prevents a second registration from leaving
        // one receiver that is never unregistered.
        if (receiver == null) {
            // The receiver gets this fragment's handler and message code 1, which handleMessage
            // treats as a delivered pay result.
            receiver = new UIAction.PayResultReceiver(this, handler, 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getAppContext()).
                    registerReceiver(receiver, filter);
        }
    }

    private void requestPayResult() {
        // Prepared pay info takes priority; the order id path is used only when no pay info was
        // parsed.
        if (payInfo != null) {
            CardBindRequester requester = new CardBindRequester(getActivity().getApplicationContext());
            requester.startPay(payInfo, getResponseListener());
        } else {
            if (!StringUtils.isEmpty(mOrderId)) {
                // Long.parseLong throws NumberFormatException if the stored order id is not a
                // decimal number.
                requestPayInfo(Long.parseLong(mOrderId));
            }
        }
    }
    private void unregisterPayReceiver(){
        if(receiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void requestPayInfo(final Long orderId){
        PayManager payManager = new PayManager(getActivity().getApplicationContext());
        // The listener is a WeakRefResponseListener wrapping this fragment, so replies come back
        // through handleResponse.
        payManager.requestPayInfo(orderId, "wx", getCurrentUserId(), "pay_info", false, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_pay_result;
    }

    @Override
    protected void onBackClick(View v, int menuType) {
        // Mirrors the completed button: after a success the user may leave only once the payment
        // is confirmed, and otherwise sees the wait tip.
        if (paySuccess) {
            if(payConfirmed){
                setResultAndFinish(new Intent());
            }else {
                showShortToastRes(R.string.app_pay_wait_tip);
            }
        } else {
            super.onBackClick(v, menuType);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once the fragment is detached its views can no longer be updated, so queued messages are
        // dropped.
        if (!isAdded()) {
            return false;
        }
        // 1: result delivered by the pay receiver, 2: delayed follow-up after a successful payment
        switch (msg.what) {
        case 1:
            Intent intent = (Intent)msg.obj;
            if(intent == null){
              return false;
            }

            String errorCode = intent.getStringExtra("errorCode");
            intent.getStringExtra("errorValue");
            // Only "-1", "0" and "-2" change the screen; any other code, or a missing one, leaves
            // the waiting state as it was.
            if ("-1".equals(errorCode)) {
                paySuccess = false;
                UIAction.setFragmentTitleRes(this, R.string.app_pay_error);
                resultText.setText(R.string.app_pay_error);
                completedButton.setVisibility(View.VISIBLE);
                completedButton.setText(R.string.app_pay_reset_tip);
                iconView.setBackgroundResource(R.drawable.ic_app_pay_fail);
            } else if ("0".equals(errorCode)) {
                paySuccess = true;
                UIAction.setFragmentTitleRes(this, R.string.app_pay_success_tip);
                resultText.setText(R.string.app_pay_success_tip);
                completedButton.setVisibility(View.VISIBLE);
                iconView.setBackgroundResource(R.drawable.ic_app_pay_success);
                completedButton.setText(R.string.app_pay_success);
                // Message 2 fires five seconds later and refreshes the client data; payConfirmed
                // is reset so leaving stays blocked until response 320 arrives.
                handler.sendEmptyMessageDelayed(2,5000);
                payConfirmed = false;
            } else if("-2".equals(errorCode)){
                paySuccess = false;
                UIAction.setFragmentTitleRes(this, R.string.app_pay_cancelled);
                resultText.setText(R.string.app_pay_cancelled);
                completedButton.setVisibility(View.VISIBLE);
                completedButton.setText(R.string.app_pay_reset_tip);
                iconView.setBackgroundResource(R.drawable.ic_app_pay_fail);
            }
            break;
            case 2:
                final String clientKey = ClientInfo.getClientKey();
                // Without a client key there is nothing to refresh, so the delayed step is
                // skipped.
                if (StringUtils.isEmpty(clientKey)) {
                    return false;
                }
                MessageManager.updateClient(getAppContext(), clientKey);
                ClockRequestLogic.getInstance(getAppContext()).requestRefresh(getCurrentUserId(), clientKey, (Long) null, this);
                break;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler must exist before registerPayReceiver, because the receiver is built with
        // it.
        handler = new Handler(this);

        registerPayReceiver();

        requestPayResult();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.completed) {
            // After a failure or cancellation the same button resets the screen to the waiting
            // state and retries the payment.
            if(paySuccess) {
                if (payConfirmed) {
                    setResultAndFinish(new Intent());
                } else {
                    showShortToastRes(R.string.app_pay_wait_tip);
                }
            }else{
                UIAction.setFragmentTitleRes(this, R.string.app_pay_wait);
                iconView.setBackgroundResource(R.drawable.ic_app_pay_new);
                resultText.setText(R.string.app_pay_wait_tip);
                requestPayResult();
            }
        }else{
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is closed when both the order id and the pay-info JSON are empty.
        if (StringUtils.isEmpty(mOrderId)) {
            if (StringUtils.isEmpty(mPayInfo)) {
                closeSelf();
                return;
            }
        }
        if (!StringUtils.isEmpty(mPayInfo)) {
            // Pay-info JSON that cannot be parsed closes the screen, even if an order id was also
            // given.
            PayInfoResp payInfoResp = Utility.fromJson(mPayInfo, PayInfoResp.class);
            if (payInfoResp == null) {
                closeSelf();
                return;
            }
            payInfo = payInfoResp;
        }
        if (payInfo == null) {
            if (StringUtils.isEmpty(mOrderId)) {
                closeSelf();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated, so a recreated view registers a fresh
        // receiver.
        unregisterPayReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.app_pay_wait);
        resultText = (TextView) view.findViewById(R.id.pay_result_text);
        iconView = (ImageView) view.findViewById(R.id.icon);
        completedButton = (Button) view.findViewById(R.id.completed);
        completedButton.setOnClickListener(this);
        // The button stays hidden until a pay result or an error response needs it.
        completedButton.setVisibility(View.GONE);
        iconView.setBackgroundResource(R.drawable.ic_app_pay_new);
        resultText.setText(R.string.app_pay_wait_tip);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            case 320:{
                Intent i = new Intent();
                i.setAction("cn.soldalix.yjl.ly.action.PAY_SUCCESS");
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(i);
                // This is the only place payConfirmed becomes true; the PAY_SUCCESS broadcast is
                // sent to local listeners first.
                payConfirmed = true;
            }break;

            case 9482:{
                PayInfoResp payInfoResp = (PayInfoResp) response.getData();

                // A code other than 1, or a missing body, counts as an error and shows the
                // completed button so the user can retry.
                if(payInfoResp == null || payInfoResp.getCode() != 1) {
                    resultText.setText(R.string.app_pay_error);
                    completedButton.setVisibility(View.VISIBLE);
                    showError(response);
                    paySuccess = false;
                    return;
                }else{
                    PayInfoResp.OrderInfo orderInfo = payInfoResp.getOrderInfo();
                    if(orderInfo.getOrderId() == null){
                        return;
                    }
                    // The id is kept as a string so requestPayResult can use it when it falls back
                    // to the order id.
                    mOrderId = String.valueOf(orderInfo.getOrderId());
                    requestPayInfo(orderInfo.getOrderId());
                }
            }break;
            case 9473:{
                // This case ends the progress display, whether the reply succeeded or failed.
                hideProgress();
                TransactionResp data = (TransactionResp) response.getData();
                if(data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response,0);
                    break;
                }
                TransactionResp.WechatPayInfo payStatus = data.getWechatPay();
                // The pay parameters go to the WeChat SDK, which answers with the PAY_RESULT
                // broadcast this screen listens for.
                PayManager.sendWeChatPay(getActivity(), payStatus);
            }break;
            default:
                super.handleResponse(response);
                break;
        }
    }

}
