/*
 * Lets the user confirm a back payment by choosing a date and entering an amount, then sends both
 * as JSON attached to an existing message. onCreate reads the group number, message id and message
 * type from the arguments. onViewCreated sets up a date-only picker that starts at today, and
 * wires the amount field. The right title button runs submitBackPay, which checks the input,
 * builds the Message and calls MessageManager.updateMessage. The response with id 1027 either
 * shows an error or closes the fragment.
 */
package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BackpayInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

@FragmentName("ConfirmBackPayFragment")
public class ConfirmBackPayFragment extends BaseResponseFragment implements View.OnClickListener, PickerBase.PickerEventListener {

    /**
     * Used both as the message's group id and to build the messages URI passed to updateMessage.
     */
    private String groupNumber;
    /**
     * Parsed with Long.parseLong in submitBackPay, so it must hold decimal digits or the submit
     * throws NumberFormatException.
     */
    private String msgId;
    private String messageType;

    /**
     * Shared by the picker callbacks, the date label and submitBackPay. It is set to today when
     * the view is created and replaced on each picker confirm.
     */
    private Date selectedDate;
    private DateHourPicker datePicker;
    private TextView dateView;
    private EditText amountInput;

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached. Everything below needs getActivity
        // and the views, so late responses are dropped.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1027:

                dismissProgress();

                MessageListResp resp = (MessageListResp) response.getData();
                // A null body or any code other than 1 counts as failure. The error is shown and
                // the fragment stays open, so the user can submit again.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                // On success the fragment closes first, and then the base class still sees the
                // response.
                closeSelf();
                super.handleResponse(response);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.confirm_back_pay, container, false);
    }

    private void submitBackPay() {
        // 校验数据
        if (selectedDate == null) {
            String tip = getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_date);
            showShortToast(tip);
            return;
        }
        // Trimmed so that an amount made only of spaces is rejected as empty.
        String amountStr = amountInput.getText().toString().trim();
        if (StringUtils.isEmpty(amountStr)) {
            String tip = getFormattedString(R.string.hint_input_what, R.string.crm_back_pay_contract_amount);
            showShortToast(tip);
            return;
        }

        // 更新消息
        Message m = new Message();
        // The existing message id is reused, so the request changes that message instead of
        // creating a new one.
        m.setId(Long.parseLong(msgId));
        m.setType(messageType);
        Utility.fillMessageSender(m);
        // A new UUID is generated on every submit, so two submits of the same message carry
        // different ref ids.
        m.setRefId(MessageManager.newUuid());
        m.setGroupId(groupNumber);

        Utility.fillMessageMember(getActivity(), m, groupNumber, getUserId2());

        BackpayInfo backpayInfo = new BackpayInfo();
        BackpayInfo.BackpayItem item = new BackpayInfo.BackpayItem();

        // The date is sent in GMT form, while the label uses formatDayDate. The same Date is
        // therefore shown and sent in two different formats.
        String mDate = DateTimeUtil.formatGmtDate(getActivity(), selectedDate);
        item.setBackDate(mDate);

        // Text that cannot be parsed as a double throws NumberFormatException here; for example
        // "12.5" becomes 12.5.
        double dpb = Double.parseDouble(amountStr);
        item.setBackAmount(dpb);

        backpayInfo.setBackpay(item);

        m.setMsgJson(backpayInfo.toJson());
        m.setStatus("4");

        // The progress shown here is dismissed in handleResponse when the 1027 response arrives.
        showProgress(R.string.submitting_data, false);
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(
                m, getUserId2(), 1, new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    public void onCancel2() {
        // Cancelling only hides the picker, and selectedDate keeps its last confirmed value.
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        // Confirm copies the picker's date into selectedDate before hiding it, then refreshes the
        // label from that value.
        selectedDate = datePicker.getDate();
        datePicker.hide();
        dateView.setText(DateTimeUtil.formatDayDate(getActivity(), selectedDate));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                submitBackPay();
                break;
            case R.id.back_date_item:
                // Reopens the picker at the last confirmed date, or at today if none has been set.
                if (selectedDate == null) {
                    datePicker.setDate(new Date());
                } else {
                    datePicker.setDate(selectedDate);
                }
                datePicker.showAfterHidingKeyboard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Needs an arguments bundle; with none, getString is called on null and throws
        // NullPointerException.
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
        messageType = args.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.crm_back_pay_confirm_title);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The hour part is turned off and future dates are allowed, so a payment can be dated
        // ahead.
        datePicker.setHourEnabled(false);
        datePicker.setSelectFutureEnabled(true);

        // Seeding with today keeps the picker and the label in agreement before the user picks
        // anything.
        selectedDate = new Date();
        datePicker.setDate(selectedDate);

        dateView = (TextView) view.findViewById(R.id.back_date);
        dateView.setText(DateTimeUtil.formatDayDate(getActivity(), selectedDate));

        view.findViewById(R.id.back_date_item).setOnClickListener(this);

        amountInput = (EditText) view.findViewById(R.id.back_amount);
        Utility.DecimalInputWatcher watcher = new Utility.DecimalInputWatcher(amountInput);
        amountInput.addTextChangedListener(watcher);
    }
}
