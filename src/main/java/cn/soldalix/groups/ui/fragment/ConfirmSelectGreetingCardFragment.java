/*
 * Confirms sending a chosen greeting card category to a contact with an optional blessing, and
 * pays through WeChat when the server returns an order. submitBlessing calls giveGreetingCard with
 * a new requestSeq, and responses to request 1050 count only when their sequence matches. Those
 * responses either finish at once or, when the record carries a positive order id, show the pay
 * dialog. Picking WeChat calls requestPay, and a TransactionResp under request 9473 launches
 * WeChat Pay. The outcome returns as a local broadcast, whose receiver is built with this
 * fragment's Handler and what value 1 for handleMessage. The receiver is registered in
 * onActivityCreated and removed in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ChargeInfo;
import cn.soldalix.groups.logic.transport.data.GreetingCardInfo;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

@FragmentName(value = "ConfirmSelectGreetingCardFragment")
public class ConfirmSelectGreetingCardFragment extends TitleBarFragment implements Handler.Callback, View.OnClickListener, OptionsDialog.OnItemSelectListener {

    private String msgId;

    private String contactId;
    private String contactName;
    private String groupNumber;
    private CategoryResp.Category category;
    private ScaleFixedImageView coverImageView;
    private EditText blessingInput;
    private TextView nameView;

    /**
     * Incremented before each submission. Responses to 1050 and 1054 whose SeqData seq differs are
     * ignored, so only the latest submission's answer is handled.
     */
    private int requestSeq;

    /**
     * Built once by showPayDialog and cleared in onDestroyView.
     */
    private OptionsDialog payDialog;

    /**
     * Order id from the card record; requestPay asks for pay info on it.
     */
    private long orderId;

    private String extensionJson;

    /**
     * Card value from the record, shown in the pay dialog title with two decimals; for example,
     * 5.0 shows as 5.00. The title is fixed when the dialog is first built.
     */
    private float amount;

    private String pendingPayWay;

    private UIAction.PayResultReceiver payResultReceiver;

    private CustomDialog errorDialog;

    /**
     * Replaces errorDialog with a new dialog that has only an OK button; onDestroyView dismisses
     * the latest one.
     */
    private void showErrorDialog(int message) {
        errorDialog = UIAction.createMgDialog((Context) getActivity());
        errorDialog.setMessageRes(message);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
        errorDialog.show();
    }

    /**
     * Shows progress and asks PayManager for pay info on orderId for the current user. The answer
     * comes back through handleResponse.
     */
    private synchronized void requestPay(String payWay) {
        initHandler();
        showProgress(R.string.please_wait, false);
        PayManager payManager = new PayManager(getActivity().getApplicationContext());
        payManager.requestPayInfo(orderId, "wx", getUserId2(), "pay_info", false, new WeakRefResponseListener(this));
        pendingPayWay = payWay;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages arriving after detaching are ignored.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if (null != intent) {
                    // "0" is success, "-1" failure and "-2" cancellation; any other value is
                    // ignored.
                    String errCode = intent.getStringExtra("errorCode");

                    if ("-1".equals(errCode)) {
                        showErrorDialog(R.string.confirm_select_greeting_card_pay_failed);
                    } else if ("0".equals(errCode)) {
                        showShortToastRes(R.string.confirm_select_greeting_card_pay_ok);
                        // Re-queries the card message with no listener, then finishes with no
                        // result data.
                        MessageManager.getInstance(getActivity().getApplicationContext())
                                .queryMessageById(msgId, groupNumber, getUserId2(), null);
                        setResultAndFinish((Intent) null);
                    } else if ("-2".equals(errCode)) {
                        showErrorDialog(R.string.confirm_select_greeting_card_pay_cancelled);
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Built on the first call with a single WeChat option under id 1, then reused.
     */
    private synchronized void showPayDialog() {
        OptionsDialog payDialog = this.payDialog;
        if (payDialog == null) {
            payDialog = new OptionsDialog(getActivity());
            payDialog.setItemListener(this);
            payDialog.setTitle(getString(R.string.confirm_select_greeting_card_amount, String.format("%.2f", amount)));
            payDialog.setShowTitle(true);
            payDialog.addResItem(1, R.string.confirm_select_greeting_card_weixin_pay);

            this.payDialog = payDialog;
        }

        payDialog.show();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        OptionsDialog payDialog = this.payDialog;
        // Only selections from this fragment's pay dialog count, and item 1 requests WeChat pay.
        if (dialog == payDialog) {
            switch (item.getId()) {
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
    protected int getLayoutRes() {
        return R.layout.confirm_select_greeting_card;
    }

    /**
     * Registered at most once. It is removed in unregisterPayResultReceiver when the view is destroyed.
     */
    private void registerPayReceiver() {
        if (payResultReceiver == null) {
            payResultReceiver = new UIAction.PayResultReceiver(this, new Handler(this), 1);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, intentFilter);
        }
    }

    private void unregisterPayResultReceiver() {
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 1050: {
                // Stale answers from an earlier submission are skipped here.
                if (((MessageManager.SeqData) r.getData()).getSeq() == this.requestSeq) {
                    GreetingCardInfo retInfo = (GreetingCardInfo) response.getData();
                    if (retInfo != null && retInfo.getCode() == 1) {
                        GreetingCardInfo.GreetingCardRecord record = retInfo.record;
                        if (record != null) {
                            Long orderId = record.getOrderId();
                            // A positive order id means payment is needed. Progress closes, and
                            // the pay dialog opens only if AppConfig.app.checkAvailable passes.
                            // The break skips the success path below.
                            if (orderId != null && orderId > 0) {
                                dismissProgress();
                                this.orderId = orderId;
                                this.amount = record.getValue();
                                if (AppConfig.app.checkAvailable(getActivity(), this)) {
                                    showPayDialog();
                                }
                                break;
                            }
                        }

                        // With no record, or an order id of 0 or less, the card counts as sent
                        // without payment, and the screen finishes directly.
                        showShortToastRes(R.string.confirm_select_greeting_card_ok);
                        MessageManager.getInstance(getActivity().getApplicationContext())
                                .queryMessageById(msgId, groupNumber, getUserId2(), null);
                        setResultAndFinish((Intent) null);
                    } else {
                        dismissProgress();
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
            }

            case 1054: {
                if (((MessageManager.SeqData) r.getData()).getSeq() == this.requestSeq) {
                    ChargeInfo retInfo = (ChargeInfo) response.getData();
                    if (retInfo != null && retInfo.getCode() == 1) {
                        JsonObject payInfo = retInfo.getCharge();
                        if (payInfo != null) {
                            // A charge with "credential" ends handling here with progress still
                            // shown. Any other answer dismisses progress and reports the error.
                            if (payInfo.has("credential")) {
                                break;
                            }
                        }
                    }
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            case 9473: {
                // Progress closes before the WeChat pay parameters go to PayManager; the pay
                // result arrives later through the receiver.
                dismissProgress();

                TransactionResp retInfo = (TransactionResp) response.getData();
                if (retInfo != null && retInfo.getCode() == 1) {
                    TransactionResp.WechatPayInfo wechatPayInfo = retInfo.getWechatPay();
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

    private synchronized void submitBlessing() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());

        initHandler();
        showProgress(R.string.submitting_data, false);
        // The blessing is trimmed, and an empty entry falls back to extensionJson. If both are
        // empty, null is sent. For example, typing only spaces with extension "Happy" sends
        // "Happy". The card goes to contactId, or to the current user when none was given.
        String replyContent = blessingInput.getText().toString().trim();
        if (StringUtils.isEmpty(replyContent) && !StringUtils.isEmpty(extensionJson)) {
            replyContent = extensionJson;
        }

        MessageManager.getInstance(getActivity().getApplicationContext())
                .giveGreetingCard(msgId, category.getId(),
                replyContent.length() <= 0 ? null : replyContent,
                contactId == null ? getUserId2() : contactId, getUserId2(), ++requestSeq, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn:
                submitBlessing();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without json_string, category stays null, and onActivityCreated then adds no confirm
        // button.
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            contactId = bundle.getString("contact_id");
            contactName = bundle.getString("contact_name");
            groupNumber = bundle.getString("group_number");
            String json = bundle.getString("json_string");
            if (!StringUtils.isEmpty(json)) {
                category = CategoryResp.Category.fromJson(json);
            }

            extensionJson = bundle.getString("extension_json");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.confirm_select_greeting_card_title);
        UIAction.setSubTitleText(this, getString(R.string.select_greeting_card_to_who, StringUtils.nullToEmpty(contactName)));

        coverImageView = (ScaleFixedImageView) view.findViewById(R.id.image);
        coverImageView.setHeightScale(1.0f);

        blessingInput = (EditText) view.findViewById(R.id.blessing);
        blessingInput.setHint(StringUtils.nullToEmpty(extensionJson));
        // Input is limited by Utility.ByteLengthFilter with a limit of 300.
        blessingInput.setFilters(new InputFilter[]{new Utility.ByteLengthFilter(getActivity(), 300)});

        nameView = (TextView) view.findViewById(R.id.name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (category != null) {
            UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
            String uid = getUserId2();
            String name = ContentQueries.GroupMember.queryName(getActivity(), groupNumber, uid, uid);
            if (name != null) {
                nameView.setText(name);
            }
            String logo = category.getLogo();
            if (!StringUtils.isEmpty(logo)) {
                // A non-empty logo is resolved to a server URL first; an empty one goes to
                // displayCoverImage unchanged.
                logo = ServerUrls.resolveFileUrl(logo);
            }
            ImageDisplayUtils.displayCoverImage(coverImageView, logo);
        }

        // The receiver is registered whether or not a category was given.
        registerPayReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // payDialog is cleared rather than dismissed, and errorDialog is dismissed if showing. The
        // receiver is removed last, while getActivity is still available.
        if (payDialog != null) {
            payDialog.clear();
            payDialog = null;
        }
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }

        unregisterPayResultReceiver();
    }
}
