/*
 * Form for adding a back pay entry to a group. The user picks a client, then a contract for that
 * client, then a person, enters an amount and an optional remark and plan date, and submit()
 * publishes all of it as one message. onClick starts the three pickers with request codes 1, 2 and
 * 3. Their JSON results come back through onActivityResult into the clientInfo, contract and
 * person fields. A contract can also arrive pre-filled as JSON and is loaded once the activity
 * exists, and a success reply on request 1026 finishes the screen with a result, while a back
 * press asks for confirmation whenever input is present.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BackpayInfo;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp.ClientInfo;
import cn.soldalix.groups.logic.transport.data.ContractResp.ContractItem;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View clicks drive the form, while DialogInterface clicks come only from the leave confirmation
 * dialog built in onBackPressed.
 */
@FragmentName(value = "PublishBackPayFragment")
public class PublishBackPayFragment extends TitleBarFragment implements View.OnClickListener, DialogInterface.OnClickListener, BackPressHandler {

    /**
     * Optional contract JSON: when it is non-empty, loadContractFromJson turns it into the
     * pre-selected contract. Unlike the other autowired fields, onCreate does not copy it from the
     * arguments.
     */
    @SimpleAutowire(value = "text")
    private String mJson;

    @SimpleAutowire(value = "group_id")
    private String mGroupId;

    @SimpleAutowire(value = "group_number")
    private String mGroupNumber;

    @SimpleAutowire(value = "group_type")
    private String mGroupType;

    @SimpleAutowire(value = "message_type")
    private String mMessageType;

    @SimpleAutowire(value = "group_name")
    private String mGroupName;

    private TextView clientText;
    private TextView contractText;
    private TextView personText;
    private FaceEditText remarkEdit;
    /**
     * Leave confirmation dialog. It is created on each guarded back press, and onDestroyView
     * dismisses and drops it.
     */
    private CustomDialog dialog;
    /**
     * Selections returned by the pickers. Each is null until chosen, each non-null one counts as
     * input for the leave prompt, and submit requires all three.
     */
    private ClientInfo clientInfo;
    private ContractItem contract;
    private GroupRelationInfo person;
    private EditText amountEdit;

    private DatePicker datePicker;
    private TextView planText;
    /**
     * Plan date chosen in the picker. It stays null until the user confirms, and submit sends a
     * delivery date only when it is set.
     */
    public Date date;

    /**
     * 创建打开本页面的Intent
     *
     * @return intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber,
                                   String groupName, String groupType, String messageType,
                                   String text) {
        // putGroupArgs receives groupType before groupName, the reverse of this method's parameter
        // order.
        Intent intent = createActivityIntent(context, PublishBackPayFragment.class);
        return IntentUtils.putGroupArgs(intent, PublishBackPayFragment.class,
                groupId, groupNumber, groupType, groupName, messageType, text);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is dereferenced directly, so it must be set before the fragment is
        // created.
        Bundle args = getArguments();
        mGroupId = args.getString("group_id");
        mGroupNumber = args.getString("group_number");
        mGroupType = args.getString("group_type");
        mGroupName = args.getString("group_name");
        mMessageType = args.getString("message_type");
        // Keeps the keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a still-open confirm dialog before the view goes away and drops the reference,
        // so a later back press builds a fresh one.
        CustomDialog d = dialog;
        if (d != null) {
            if (d.isShowing()) {
                d.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            // Only request 1026 is handled here; other ids fall through to the base class.
            switch (response.getRequestInfo().getRequestId()) {
                case 1026:
                    MessageListResp data = (MessageListResp) response.getData();
                    // A code of 1 counts as success: the screen finishes with an empty result
                    // Intent, and the response still reaches super.handleResponse. Any other
                    // outcome shows the error and returns without calling super.
                    if (data != null && data.getCode() == 1) {
                        setResultAndFinish(new Intent());
                        break;
                    }
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                default:
                    break;
            }
            super.handleResponse(response);
        }
    }

    private boolean hasInput() {
        // Any chosen client, contract or person, or a non-blank amount or remark, counts as input.
        // The plan date is not checked.
        return clientInfo != null
                || contract != null
                || person != null
                || !StringUtils.isEmpty(amountEdit.getText().toString().trim())
                || !StringUtils.isEmpty(remarkEdit.getText().toString().trim());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_back_pay;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.crm_back_pay_add_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mGroupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // Each optional row uses this fragment as its click listener, so onClick tells the rows
        // apart by view id. The returned TextView later shows the selection.
        clientText = UIAction.initOptionalItem(view, R.id.crm_client_item, R.string.publish_sign_client, this, false);
        contractText = UIAction.initOptionalItem(view, R.id.crm_contract_item, R.string.crm_back_pay_contract_title, this, false);
        personText = UIAction.initOptionalItem(view, R.id.crm_back_pay_person_item, R.string.crm_back_pay_person_to, this, false);
        amountEdit = (EditText) view.findViewById(R.id.back_amount);
        // The amount text is read later by Double.parseDouble in submit.
        amountEdit.addTextChangedListener(new Utility.DecimalInputWatcher(amountEdit));

        remarkEdit = (FaceEditText) view.findViewById(R.id.text);
        remarkEdit.setHint(R.string.crm_back_pay_remark);
        // Tapping the content area moves focus into the remark field and opens the keyboard.
        view.findViewById(R.id.content).setOnClickListener(this);

        planText = UIAction.initOptionalItem(view, R.id.crm_project_plan_item, R.string.crm_contract_plan, this, false);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker_ymd);
        // The picker starts hidden, set to today, with future dates allowed; the plan row opens
        // it.
        datePicker.hide();

        datePicker.setDate(new Date());
        datePicker.setSelectFutureEnabled(true);

        datePicker.setPickerEventListener(new PickerBase.PickerEventListener() {
            @Override
            public void onConfirm() {
                // Confirm stores the chosen date and writes it to the plan row in day format.
                // Cancel only hides the picker and keeps any earlier date.
                date = datePicker.getDate();
                planText.setText(DateTimeUtil.formatDayDate(getActivity(), date));
                datePicker.hide();
            }

            @Override
            public void onCancel2() {
                datePicker.hide();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here rather than in onCreate because it writes to contractText, which exists only
        // after onViewCreated.
        loadContractFromJson();
    }

    private void loadContractFromJson() {
        if (!StringUtils.isEmpty(mJson)) {
            String json = mJson;
            // Example: {"contractId":7,"name":"Lease","totalAmount":1200.5} gives a contract with
            // id 7, name Lease and an extension built from the crm_totalAmout string with 1200.5,
            // and the row shows the name followed by that extension. All three values are read
            // with no fallback.
            JsonObject object = JsonHelper.parse2(json).getAsJsonObject();
            Long contractId = JsonHelper.getElement(object, "contractId").getAsLong();
            String string = JsonHelper.getElement(object, "name").getAsString();
            Double double1 =JsonHelper.getElement(object, "totalAmount").getAsDouble();
            contract = new ContractItem();
            contract.id = contractId;
            contract.name = string;
            contract.extension = getString(R.string.crm_totalAmout,double1);

            contractText.setText(contract.name + contract.extension);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(isAdded()) {
            // Cancelled or failed results go to the base class. OK results are matched to the
            // request codes that onClick starts.
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch (requestCode) {
                // Client picker: the text extra is parsed with fromJson5. An empty extra or a
                // failed parse keeps the previous client.
                case 1:
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(text)) {
                            ClientInfo info = ClientInfo.fromJson5(text);
                            if (info != null) {
                                clientInfo = info;
                                clientText.setText(StringUtils.nullToEmpty(clientInfo.getName()));
                            }
                        }
                    }
                    break;
                // Contract picker: the row shows the name with its extension appended, the same
                // layout loadContractFromJson uses.
                case 2:
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(text)) {
                            ContractItem item = ContractItem.parse(text);
                            if (item != null) {
                                contract = item;
                                contractText.setText(item.getName() + item.getExtension());
                            }
                        }
                    }
                    break;
                // Member picker: the single chosen person replaces any earlier one.
                case 3:
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(text)) {
                            GroupRelationInfo item = GroupRelationInfo.parseInfo(text);
                            if (item != null) {
                                person = item;
                                personText.setText(StringUtils.nullToEmpty(person.getName()));
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.title_left_img_btn){
            getActivity().onBackPressed();
        }else if (id == R.id.crm_client_item) {
            // Client picker, answered in onActivityResult under code 1.
            Intent intent = NormalActivity.createMessageIntent(getActivity(), mGroupNumber, mGroupName);
            startActivityForResult(intent, 1);
        } else if (id == R.id.crm_contract_item) {
            // Contracts are listed per client, so the client must be chosen first. The picker gets
            // the client's id as a string and the client's name, and its result returns under code
            // 2.
            if (clientInfo == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
                return;
            }
            Intent intent = NormalActivity.createCrmContractIntent(getActivity(),
                    String.valueOf(clientInfo.getId()), mGroupNumber, clientInfo.getName(),null);
            startActivityForResult(intent, 2);

        } else if (id == R.id.crm_back_pay_person_item) {
            // The current person, if any, is passed as the preselected member id; with no person
            // the list stays null. Select type 9 and request code 3 pair with the person branch in
            // onActivityResult.
            ArrayList<String> list = null;
            if (person != null) {
                list = new ArrayList<>();
                list.add(person.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, false, null, list);
            GroupMembers.putSelectType(intent, 9);
            startActivityForResult(intent, 3);

        } else if (id == R.id.title_right_img_btn) {
            submit();

        }else if (id == R.id.content) {
            focusRemark();
        }else if (id == R.id.crm_project_plan_item) {
            // Opens the date picker; the listener set in onViewCreated fills the plan row.
            datePicker.showAfterHidingKeyboard();

        }
    }

    protected void focusRemark(){
        if (remarkEdit != null) {
            // Focus is requested only when it is missing, then the soft keyboard is asked for
            // implicitly.
            if (!remarkEdit.isFocused()) {
                remarkEdit.requestFocus();
            }

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(remarkEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void submit() {
        // Checks run in form order: client, contract, amount, then person. The first missing one
        // shows a toast and stops, so nothing is sent.
        if (clientInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            return;
        }
        if (contract == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_title));
            return;
        }
        String number = amountEdit.getText().toString().trim();
        if (StringUtils.isEmpty(number)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_back_pay_contract_amount));
            return;
        }
        if (person == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_person_to));
            return;
        }


        BackpayInfo info = new BackpayInfo();
        BackpayInfo.BackpayItem item = new BackpayInfo.BackpayItem();
        item.setClientId(clientInfo.getId());
        item.setContractId(contract.getId());
        // The delivery date is formatted as GMT and set only when a plan date was confirmed.
        if(date!=null) {
            item.deliveryDate = DateTimeUtil.formatGmtDate(getActivity(), date);
        }
        // Without a contract total, null is set explicitly; the cast gives that null a Double
        // type.
        if(contract.getTotalAmount() != null) {
            item.setTotalAmount(contract.getTotalAmount());
        }else{
            item.setTotalAmount((Double)null);
        }
        // The amount text, for example "2500.00", becomes 2500.0 as the receivable amount.
        item.setReceivableAmount(Double.parseDouble(number));
        info.setBackpay(item);


        Message message = new Message();
        Utility.fillMessageSender(message);
        // The message is addressed to the group by number, with a fresh UUID as reference id and
        // the back pay JSON as its body. The remark becomes content only when it is non-blank.
        message.setType("1081");

        message.setGroupId(mGroupNumber);
        message.setRefId(MessageManager.newUuid());
        message.setMsgJson(info.toJson());

        String txt = remarkEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(txt)) {
            message.setContent(txt);
        }

        List<Praise> toUserList = new ArrayList<>();

        // The chosen person is the single recipient, marked with type "to" and carrying their
        // number id, user type, avatar and name.
        Praise praise = new Praise();
        praise.setUserId(person.getUserIdNumber());
        praise.setType("to");
        praise.setUserType(person.getUserType());
        praise.setAvatar(person.getAvatar());
        praise.setName(person.getName());

        toUserList.add(praise);

        message.setToUsers(toUserList);

        Utility.fillMessageMember(getActivity(), message, mGroupNumber, getUserId());
        // Shows progress, then publishes through MessageManager with a weak-referencing listener
        // that points back at this fragment.
        showProgress(R.string.submitting_data, false);
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).
                publishMessage(message, getUserId(), new WeakRefResponseListener(this));
    }

    /** "Yes" in the leave-without-saving dialog closes the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        closeSelf();
    }

    @Override
    public boolean onBackPressed() {
        // With input present, the confirm dialog is shown and true is returned. With nothing
        // entered, it returns false.
        if (hasInput()) {
            dialog = UIAction.createConfirmDialog(getActivity(), this);
            dialog.show();
            return true;
        }
        return false;
    }
}
