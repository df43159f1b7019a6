/*
 * Collects a revised amount and an explanation for one message, identified by the msg_id argument,
 * and submits them as a message update. The original amount from the arguments is shown once the
 * activity exists. Tapping the confirm button validates both inputs, builds a type "1111" message
 * whose JSON carries the note and the amount, and sends it with a progress dialog. handleResponse
 * handles request id 1027: on code 1 it broadcasts a list refresh and closes, and otherwise it
 * shows the response error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 订正金额及说明的提交页面
 */
@FragmentName("ReviseFragment")
public class ReviseFragment extends BaseResponseFragment implements View.OnClickListener {

    private TextView amountView;

    private EditText reviseAmountInput;

    private FaceEditText reviseInput;

    /**
     * getDouble returns 0.0 when "money" is absent, so the amount is never null here.
     */
    private Double amount;

    private String msgId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Parsed with Long.valueOf at submit time, so it must be a numeric string.
        msgId = args.getString("msg_id");
        amount = args.getDouble("money");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, getString(R.string.publish_expenditure_revise));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        amountView = (TextView) view.findViewById(R.id.amount);
        reviseAmountInput = (EditText) view.findViewById(R.id.revise_amout);
        reviseInput = (FaceEditText) view.findViewById(R.id.text);
        reviseInput.setHint(getString(R.string.publish_expenditure_revise_explain));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The amount is formatted with Double.toString, so 12 shows as "12.0" and 12.5 as "12.5".
        amountView.setText(getString(R.string.select_greeting_card_amount, StringUtils.nullToEmpty(String.valueOf(amount))));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // 确认选择
            submitRevise();
        }
    }

    private void submitRevise() {
        String reviseMoneyStr = reviseAmountInput.getText().toString().trim();
        String reviseExplain = reviseInput.getText().toString().trim();
        // The amount is checked before the explanation, so when both are empty only the amount
        // toast appears.
        if (StringUtils.isEmpty(reviseMoneyStr)) {
            showShortToast(getString(R.string.publish_expenditure_input_amount));
            return;
        }
        if (StringUtils.isEmpty(reviseExplain)) {
            showShortToast(getString(R.string.publish_expenditure_input_revise_explain));
            return;
        }
        Message msg = new Message();
        msg.setType("1111");
        msg.setId(Long.valueOf(msgId));
        // getUserId2 is parsed as a long for the sender id and is also passed as a string to
        // updateMessage.
        msg.setFromUserId(Long.valueOf(getUserId2()));
        CategoryResp.Category toSend = new CategoryResp.Category();
        toSend.setReviseNote(reviseExplain);
        // The amount text must parse as a double; anything else is rejected with a toast.
        try {
            toSend.setWipedAmount(Double.parseDouble(reviseMoneyStr));
        } catch (NumberFormatException e) {
            showShortToast(getString(R.string.publish_expenditure_input_amount));
            return;
        }
        // Serialised only after both the note and the parsed amount are set, so a failed parse
        // never sends a partial payload.
        msg.setMsgJson(toSend.toJson());
        initHandler();
        // Progress is shown only after validation passes and is dismissed in handleResponse for
        // request 1027.
        showProgress(R.string.submitting_data,true);

        // The update is sent with the application context, the literal 4 and the collect URI as
        // given; the reply arrives in handleResponse.
        MessageManager.getInstance(getActivity().getApplicationContext())
                .updateMessage(msg, getUserId2(), 4, new WeakRefResponseListener(this),
                        ProviderUris.MessageCollect.collectSUri);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, so getActivity is not
        // used without an activity.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1027: {
                    dismissProgress();
                    MessageListResp msr = (MessageListResp) response.getData();
                    // Null data and any code other than 1 both count as failure.
                    if (msr != null && msr.getCode() == 1) {
                        Intent intent = new Intent();
                        // Local broadcast of this action lets receivers registered for it reload
                        // the message list before this page closes.
                        intent.setAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        closeSelf();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                default: {
                    super.handleResponse(response);
                }
                break;
            }
        }
    }

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.revise_layout, container, false);
    }

}
