/*
 * Collects an invoice application and publishes it as a group message. The user picks a signing
 * client, a contract of that client, an invoice type, an optional receiving address and a receiver
 * through picker activities. The user also types a title, an amount and a remark. A text watcher
 * keeps the amount tied to the chosen contract. submitInvoice checks the fields in a fixed order,
 * packs them into a Message with InvoiceRequest JSON and publishes it. handleResponse closes the
 * screen when request 1026 reports code 1. While input exists, pressing back opens an exit
 * confirmation dialog.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.InvoiceRequest;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票申请
 */
@FragmentName("PublishInvoiceFragment")
public class PublishInvoiceFragment extends BaseResponseFragment implements View.OnClickListener, BackPressHandler {

    /**
     * The group and message fields below are read from the fragment arguments in onCreate.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String messageType;
    private String groupType;
    private EditText remarkEdit;
    private CustomDialog exitDialog;
    private EditText titleEdit;
    private EditText amountEdit;
    private TextView typeValueView;
    private TextView personValueView;
    private TextView clientValueView;
    private TextView contractValueView;
    private TextView addressValueView;
    /**
     * Choosing a different client in onActivityResult clears contractItem, since a contract
     * belongs to one client.
     */
    private CrmClientInfoResp.ClientInfo client;
    /**
     * The amount watcher only accepts input while a contract is selected, and caps the amount at
     * the contract amount.
     */
    private ContractResp.ContractItem contractItem;
    /**
     * Set together with typeId and typeName in onActivityResult; submitInvoice checks this field
     * but parses typeId.
     */
    private CategoryResp.Category invoiceType;

    private String typeId;
    private String typeName;
    private GroupRelationInfo receiver;
    /**
     * Optional: it is sent with the invoice only when an address was picked.
     */
    private DeliveryResp.Express express;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_invoice, container, false);
    }

    /**
     * Each row uses a layout with a child view "value" for the selection text. Every row and both
     * title buttons send clicks to onClick.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.invoice_apply);
        UIAction.setLeftImageButton(v, R.drawable.ic_back, this);
        UIAction.setRightImageButton(v, R.drawable.ic_ok, this);

        //签单客户
        View signClient = v.findViewById(R.id.crm_client_item);
        signClient.setOnClickListener(this);
        UIAction.setKeyTextRes(signClient, R.string.publish_sign_client);
        clientValueView = (TextView) signClient.findViewById(R.id.value);
        UIAction.setValueHintRes(signClient, R.string.hint_should);

        //关联合同
        View crmContract = v.findViewById(R.id.crm_contract_item);
        crmContract.setOnClickListener(this);
        contractValueView = (TextView) crmContract.findViewById(R.id.value);
        UIAction.setKeyTextRes(crmContract, R.string.crm_back_pay_contract_title);
        UIAction.setValueHintRes(crmContract, R.string.hint_should);

        //发票类型
        View typeItem = v.findViewById(R.id.invoice_type_item);
        typeItem.setOnClickListener(this);
        typeValueView = (TextView) typeItem.findViewById(R.id.value);
        UIAction.setKeyTextRes(typeItem, R.string.invoice_type);
        UIAction.setValueHintRes(typeItem, R.string.hint_should);


        titleEdit = (EditText) v.findViewById(R.id.invoice_title);
        amountEdit = (EditText) v.findViewById(R.id.invoice_amount);
        // Validates the amount while it is typed; both callbacks depend on contractItem.
        amountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (contractItem == null) {
                    showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_title));
                    s.delete(0, s.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contractItem != null) {
                    if (s.toString().contains(".")) {
                        // Keeps at most two decimals: "12.345" has 3 digits after the dot at index
                        // 2, so it becomes subSequence(0, 5), "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            amountEdit.setText(s);
                            amountEdit.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor after the dot.
                    if (s.toString().trim().equals(".")) {
                        s = "0" + s;
                        amountEdit.setText(s);
                        amountEdit.setSelection(2);
                    }

                    // Drops a leading zero unless a dot follows: "05" becomes "5", while "0.5" is
                    // kept.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            String withoutLeadingZero = s.toString().substring(1);
                            amountEdit.setText(withoutLeadingZero);
                            amountEdit.setSelection(amountEdit.getText().length());
                        }
                    }
                    // Parses the local value, which may already hold a trimmed or prefixed text
                    // from the steps above; empty text counts as 0.0.
                    String amountContent = s.toString().trim();
                    double contentAmount = StringUtils.isEmpty(amountContent) ? 0.0 : Double.parseDouble(amountContent);
                    double contractAmount = 0.0;
                    if (contractItem.getAmount() != null) {
                        contractAmount = contractItem.getAmount();
                    }
                    // An amount above the contract amount is reset to the contract amount. For
                    // example, with a contract of 1000.0, typing 1200 sets the text to "1000.0"
                    // and shows a tip. A missing contract amount counts as 0.0.
                    if (contractAmount < contentAmount) {
                        amountEdit.setText(String.valueOf(contractAmount));
                        showLongToastRes(R.string.invoice_amount_tip);
                    }
                }
            }
        });
        remarkEdit = (EditText) v.findViewById(R.id.text);

        View addressItem = v.findViewById(R.id.invoice_address_item);
        addressItem.setOnClickListener(this);
        addressValueView = (TextView) addressItem.findViewById(R.id.value);
        UIAction.setKeyTextRes(addressItem, R.string.invoice_receive_address);
        UIAction.setValueHintRes(addressItem, R.string.hint_select);

        View personItem = v.findViewById(R.id.invoice_person_item);
        personItem.setOnClickListener(this);
        personValueView = (TextView) personItem.findViewById(R.id.value);
        UIAction.setKeyTextRes(personItem, R.string.invoice_input_person);
        UIAction.setValueHintRes(personItem, R.string.hint_should);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard when the user touches outside an input.
        KeyboardUtils.hideKeyboardOnTouch(getActivity(), getView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the caller always supplies arguments; the keys here are the ones the launcher
        // must set.
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
        messageType = arguments.getString("message_type");
    }

    @Override
    public void onClick(View view) {
        // Request codes 1 to 5 started here match the cases in onActivityResult.
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitInvoice();
        } else if (id == R.id.crm_client_item) {//签单客户
            startActivityForResult(NormalActivity.selectCrmClient(getActivity(), groupNumber, groupName), 1);
        } else if (id == R.id.crm_contract_item) {//关联合同
            // A contract can only be picked after a client, because the contract picker is
            // filtered by the client id and name.
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            } else {
                startActivityForResult(NormalActivity.selectCrmContract(getActivity(), String.valueOf(client.getId()),
                        groupNumber, client.getName(), null), 2);
            }

        } else if (id == R.id.invoice_type_item) {//发票类型
            // Passes the current type id and name into the type picker; both are null before the
            // first pick.
            startActivityForResult(NormalActivity.selectInvoiceType(getActivity(), groupNumber, typeId, typeName), 3);
        } else if (id == R.id.invoice_address_item) {//收件地址
            String addressContent = null;
            if (express != null) {
                // The current address is handed back to the picker as JSON, or null when none has
                // been picked yet.
                addressContent = express.toJson();
            }
            startActivityForResult(NormalActivity.selectInvoiceAddress(getActivity(), addressContent), 4);
        } else if (id == R.id.invoice_person_item) {//收件人
            // The current receiver's id is passed as the selection list, or null when no receiver
            // is set.
            ArrayList<String> selected = null;
            if (receiver != null) {
                selected = new ArrayList<String>();
                selected.add(receiver.getUserId());
            }
            startActivityForResult(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, selected), 5);
        }
    }

    /**
     * 判断是否已经有输入数据, NO: false, YES: true
     *
     * @return false 未有输入数据, true 已有输入数据
     */
    private boolean hasInputChanged() {
        // Only client, contract, title, amount, remark and receiver count; a picked invoice type
        // or address alone does not.
        return client != null || contractItem != null || !StringUtils.isEmpty(titleEdit.getText().toString().trim())
                || !StringUtils.isEmpty(amountEdit.getText().toString().trim()) || !StringUtils.isEmpty(remarkEdit.getText().toString().trim())
                || receiver != null;
    }

    @Override
    public boolean onBackPressed() {
        boolean intercept = false;
        if (hasInputChanged()) {
            exitDialog = UIAction.createExitDialog(getActivity(), this);
            exitDialog.show();
            intercept = true;
        }
        return intercept;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go straight to the base handler. In each OK case, a missing extra, empty
        // text or unparsable text leaves the current state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1://客户信息
                if (data != null) {
                    String clientInfo = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(clientInfo)) {
                        CrmClientInfoResp.ClientInfo clientItem = CrmClientInfoResp.ClientInfo.fromJson5(clientInfo);
                        if (clientItem != null) {
                            // Picking the same client again keeps the contract; a different client
                            // id replaces the client and clears the contract and its label.
                            if (client == null || !client.getId().equals(clientItem.getId())) {
                                client = clientItem;
                                clientValueView.setText(StringUtils.nullToEmpty(client.getName()));
                                contractItem = null;
                                contractValueView.setText("");
                            }
                        }
                    }
                }
                break;
            case 2://合同
                if (data != null) {
                    String contractInfo = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(contractInfo)) {
                        ContractResp.ContractItem contractUser = ContractResp.ContractItem.parse(contractInfo);
                        if (contractUser != null) {
                            contractItem = contractUser;
                            contractValueView.setText(contractItem.getName());
                            // Re-run the text watcher so the amount is checked against the new contract.
                            amountEdit.setText(amountEdit.getText().toString());
                        }
                    }
                }
                break;
            case 3://类型
                if (data != null) {
                    String invoiceTypeStr = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(invoiceTypeStr)) {
                        CategoryResp.Category cat = CategoryResp.Category.fromJson(invoiceTypeStr);
                        if (cat != null) {
                            // The id is kept as a string, and submitInvoice parses it back to a
                            // long for the invoice and the message category.
                            typeId = String.valueOf(cat.getId());
                            typeName = cat.getName();
                            invoiceType = cat;
                            typeValueView.setText(StringUtils.nullToEmpty(invoiceType.getName()));
                        }
                    }
                }
                break;
            case 4://收件地址
                if (data != null) {
                    String express1 = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(express1)) {
                        DeliveryResp.Express express2 = DeliveryResp.Express.parse(express1);
                        if (express2 != null) {
                            express = express2;
                            // The address text falls back to empty when the parsed express has
                            // none.
                            addressValueView.setText(StringUtils.nullToEmpty(express.getAddress()));
                        }
                    }
                }
                break;
            case 5://收件人
                if (data != null) {
                    String receiverStr = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(receiverStr)) {
                        // Only one receiver is kept; a new pick replaces the previous one.
                        GroupRelationInfo person = GroupRelationInfo.parseInfo(receiverStr);
                        if (person != null) {
                            receiver = person;
                            personValueView.setText(StringUtils.nullToEmpty(receiver.getName()));
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void submitInvoice() {
        // Checks run in this order: client, contract, invoice type, title, amount, receiver. The
        // first gap shows a toast and stops. The remark and the address are optional.
        if (client == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            return;
        }
        if (contractItem == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_title));
            return;
        }
        if (invoiceType == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.invoice_type));
            return;
        }
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.invoice_title));
            return;
        }
        String amountStr = amountEdit.getText().toString().trim();
        if (StringUtils.isEmpty(amountStr)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.invoice_amount));
            return;
        }
        String remark = remarkEdit.getText().toString().trim();

        if (receiver == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.invoice_receiver_person));
            return;
        }

        Message msg = new Message();
        msg.setGroupId(groupNumber);
        msg.setType(messageType);
        Utility.fillMessageSender(msg);
        Utility.fillMessageMember(getActivity(), msg, groupNumber, getUserId2());
        msg.setRefId(MessageManager.newUuid());

        // The receiver becomes the only "to" entry of the message, carrying its name, numeric user
        // id, user type and avatar.
        List<Praise> toUsers = new ArrayList<Praise>();
        Praise praise = new Praise();
        praise.setType("to");
        praise.setName(receiver.getName());
        praise.setRefId(receiver.getUserIdNumber());
        praise.setUserType(receiver.getUserType());
        praise.setAvatar(receiver.getAvatarUrl());
        toUsers.add(praise);
        msg.setToUsers(toUsers);
        // The remark goes in the message content, and the invoice details go in the message JSON.
        msg.setContent(remark);
        msg.setStatus("3");

        InvoiceRequest request = new InvoiceRequest();
        InvoiceRequest.Invoice invoice = new InvoiceRequest.Invoice();
        invoice.setClientId(client.getId());
        invoice.setContractId(contractItem.getId());
        // typeId is set together with invoiceType, which was checked above, so it holds a value
        // here.
        invoice.setCategoryId(Long.parseLong(typeId));
        // The watcher limits the amount to two decimals and to at most the contract amount while a
        // contract is selected.
        invoice.setAmount(Double.parseDouble(amountStr));
        invoice.setTitle(title);
        if (express != null) {
            invoice.setExpress(express);
        }
        request.setInvoice(invoice);
        msg.setMsgJson(request.toJsonString());
        // The progress dialog stays up until the 1026 response dismisses it in handleResponse.
        showProgress(R.string.submitting_data, false);
        msg.setCategoryId(Long.parseLong(typeId));
        msg.setCategoryName(typeName);
        initHandler();
        // The publish result comes back through the weak listener to handleResponse as request
        // 1026.
        MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(msg, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                // Only a non-null response with code 1 closes the screen with an empty result
                // intent; anything else shows the response error and keeps the form.
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
