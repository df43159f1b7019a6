/*
 * Provides the form for creating or editing a CRM project and sends it as a message whose JSON
 * body is a ProjectResp.ProjectInfo. onCreate reads the arguments, and onViewCreated wires every
 * item row and the two date pickers. For new projects, onActivityCreated then fills in the current
 * user as the default principal. Each row either opens a picker screen, whose answer returns
 * through onActivityResult under the request code used to start it, or opens an in-place dialog or
 * picker that writes straight into the fields. buildMessage checks those shared fields and turns
 * them into the payload. sendMessageRequest and handleResponse send the message and finish the
 * screen once the server reports success.
 */
package cn.soldalix.architecture.crm.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements PickerBase.PickerEventListener so the fragment itself handles confirm and cancel from
 * the expected-sign-date picker, while the delivery plan picker gets its own listener in
 * onViewCreated.
 */
@FragmentName("PublishProjectFragment")
public class PublishProjectFragment extends BasePublishFragment
        implements PickerBase.PickerEventListener {
    /**
     * Read trimmed by both hasContent and buildMessage, so a name made only of spaces counts as
     * empty and blocks a record.
     */
    protected EditText nameInput;
    protected TextView clientValue;
    private OptionsDialog bidsDialog;
    protected OptionsDialog pickerDialog;
    protected TextView agentText;
    protected TextView principalText;
    protected TextView moneyText;
    protected TextView dateText;
    /**
     * Defaults to the current user in onActivityCreated and is replaced by the member picker
     * result (request 211); its user id and name become the project's userId and userName.
     */
    protected GroupRelationInfo principal;
    protected TextView bidsText;
    protected TextView powerText;
    protected TextView planText;
    protected TextView stateText;
    /**
     * Comes from the "msg_id" argument; when non-empty the form is in edit mode, which changes the
     * title, skips the default principal, sets the message id and routes sending through the
     * update call.
     */
    protected String msgId;
    /**
     * powerDesc and powerId come together from request 308; only powerDesc is checked before a
     * record is built.
     */
    protected String powerDesc;
    protected String powerId;
    /**
     * stateName and stateId come together from request 309 and are sent as progressDesc and
     * progress; only stateName is checked before a record is built.
     */
    protected String stateName;
    protected String stateId;
    /**
     * Stays null until the bids dialog is used, then holds 1 for yes or 2 for no; null blocks a
     * record.
     */
    protected Integer needBids;
    /**
     * Expected sign date; it is set to now in onViewCreated and onConfirm only replaces it with a
     * day no earlier than today.
     */
    protected Date date;
    /**
     * Optional delivery plan date, set only by the ymdPicker listener; when it is null the project
     * carries no deliveryDate.
     */
    public Date deliveryDate;
    /**
     * When non-null it becomes the project's id in buildMessage; otherwise the id is left unset.
     */
    protected Long parentId;

    protected SchoolListResp.SchoolItem agent;
    protected CrmClientInfoResp.ClientInfo clientInfo;
    protected ContractDetail moneyInfo;
    protected String draftText;
    /**
     * Used for the expected sign date with the hour column turned off, and hidden on every click
     * in onClick.
     */
    protected DateHourPicker datePicker;
    
    private DatePicker ymdPicker;

    /**
     * The dialog is built on first use and reused afterwards, so the listener is attached once;
     * item ids 1 and 2 are stored directly as needBids, and any other id leaves the form
     * unchanged.
     */
    private void showBidsDialog() {
        if (bidsDialog == null) {
            bidsDialog = new OptionsDialog(getActivity());
            bidsDialog.addItem(1, getString(R.string.yes));
            bidsDialog.addItem(2, getString(R.string.no));
            bidsDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(final OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    switch (item.getId()) {
                        case 1:
                            bidsText.setText(getString(R.string.yes));
                            needBids = 1;
                            break;
                        case 2:
                            bidsText.setText(getString(R.string.no));
                            needBids = 2;
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        bidsDialog.show();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_project_message;
    }

    /**
     * Passes the current amount details as JSON so the amount screen can start from them; with no
     * prior selection the extra is null. The result returns as request 307.
     */
    private void selectMoney() {
        String moneyStr = null;
        if (moneyInfo != null) {
            moneyStr = moneyInfo.toJsonString();
        }
        Intent intent = NormalActivity.buildGroupTitleIntent(getActivity(), getGroupNumber(), moneyStr, getString(R.string.crm_project_money));
        startActivityForResult(intent, 307);
    }

    @Override
    protected boolean isSendAllowed() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * True once a client is picked or a non-blank name is typed, otherwise the base class decides;
     * it reads nameInput, so it can only run after onViewCreated.
     */
    @Override
    protected boolean hasContent() {
        return clientInfo != null || !StringUtils.isEmpty(nameInput.getText().toString().trim()) || super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_project_text_empty;
    }

    @Override
    protected void addRecommendCheck(View view) {
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    /**
     * The check compares against the start of today, so any time today passes; for example
     * choosing yesterday shows the toast and leaves both the picker and the old date unchanged.
     */
    @Override
    public void onConfirm() {
        Date value = datePicker.getDate();
        if (value.before(DateTimeUtil.startOfDay(new Date()))) {
            showLongToastRes(R.string.crm_project_before_date);
        } else {
            date = value;
            dateText.setText(DateTimeUtil.formatDayDate(getActivity(), date));
            datePicker.hide();
        }
    }

    /**
     * Only for a new project, looks up the current user's membership in this group and copies id,
     * avatar, name and type into a GroupRelationInfo. If the lookup returns null the principal
     * stays empty, and a record cannot be built until one is chosen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            ContentQueries.GroupMember info = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId(), getUserId());
            if (info != null) {
                GroupRelationInfo member = new GroupRelationInfo();
                member.setUserId(info.getUserId());
                member.setAvatar(info.getAvatar());
                member.setName(info.getName());
                member.setUserType(info.getUserType());
                principal = member;
                principalText.setText(info.getName());
            }
        }
    }

    /**
     * When isRecord is true the required fields are checked in order (name, principal, client,
     * amount with at least one product, power, bids, state); the first missing one shows a toast
     * and null is returned. Channel and delivery date are optional.
     */
    @Override
    protected Message buildMessage(boolean isRecord) {
        Message message = null;
        String name = nameInput.getText().toString().trim();
        if (isRecord && StringUtils.isEmpty(name)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_project_name));
        } else if (isRecord && principal == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_project_principle));
        } else if (isRecord && clientInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
        } else if (isRecord && (moneyInfo == null || moneyInfo.getProducts() == null || moneyInfo.getProducts().isEmpty())) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_project_money));
        } else if (isRecord && StringUtils.isEmpty(powerDesc)) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_client_info_v1p1_power));
        } else if (isRecord && needBids == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_project_need_bids));
        } else if (isRecord && StringUtils.isEmpty(stateName)) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_project_state));
        } else {
            // The base message is built first and its text is saved before the content is cleared,
            // because the text travels as the project's remark instead of the message body.
            message = super.buildMessage(isRecord);
            if (message != null) {
                String content = message.getContent();
                message.setGroupId(getGroupNumber());
                Utility.fillMessageSender(message);
                message.setRefId(MessageManager.newUuid());
                fillSignature(message);
                // Cleared so the body is not sent twice; the payload lives only in msgJson.
                message.setContent(null);
                ProjectResp.ProjectInfo project = new ProjectResp.ProjectInfo();
                if (parentId != null) {
                    project.setId(parentId);
                }
                project.setClientId(clientInfo.getClientId());
                project.setClientName(clientInfo.getName());
                if (agent != null) {
                    project.agentId = agent.getId();
                    project.agentName = agent.getName();
                }
                // The expected sign date is always sent, since date gets a value in onViewCreated
                // and is never set back to null.
                project.setExpectSignDate(DateTimeUtil.formatGmtDate(getActivity(), date));
                if(deliveryDate != null){
                    project.deliveryDate = DateTimeUtil.formatGmtDate(getActivity(), deliveryDate);
                }
                project.setName(name);
                project.userId = principal.getUserId();
                project.userName = principal.getName();
                project.setProducts(moneyInfo.getProducts());
                project.setRemark(content);
                project.setPower(powerId);
                project.powerDesc = powerDesc;
                project.isNeedBid = needBids;
                project.progress = stateId;
                project.progressDesc = stateName;
                // In edit mode the existing message id is reused; msgId must hold a decimal number
                // or Long.parseLong throws NumberFormatException.
                if (!StringUtils.isEmpty(msgId)) {
                    message.setId(Long.parseLong(msgId));
                }
                // The project is stored as JSON through the shared Gson instance and marked with
                // the project message type code.
                message.setMsgJson(GsonUtil.getGson().toJson(project));
                message.setType("108501");
            }
        }
        return message;
    }

    @Override
    protected void sendMessageRequest() {
        // An existing message is updated rather than sent as new
        if (!StringUtils.isEmpty(msgId)) {
            // Uses the application context for the manager so the call does not depend on this
            // activity staying alive; the reply comes back to handleResponse through the listener.
            MessageManager manager = MessageManager.getInstance(getActivity().getApplicationContext());
            manager.sendMessage(pendingMessage, getUserId(), 1,
                    new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
        } else {
            super.sendMessageRequest();
        }
    }

    /**
     * Results are ignored once the fragment is detached, and cancelled results go to the base
     * class. Each case matches a request code started in onClick or selectMoney and, where
     * present, reads the "text" extra as a JSON string.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        String text;
        switch (requestCode) {
            case 307:
                if (data != null) {
                    text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        ContractDetail detail = ContractDetail.parse(text);
                        if (detail != null) {
                            moneyInfo = detail;
                            // Adding to zero leaves the total unchanged; converting through double
                            // and stripping zeros gives a short display, for example 1500.00 shows
                            // as "1500" and 12.50 as "12.5", because toPlainString avoids the
                            // 1.5E+3 form.
                            BigDecimal minus = new BigDecimal("0")
                                    .add(BigDecimal.valueOf(moneyInfo.getTotalAmount().doubleValue()));
                            moneyText.setText(minus.stripTrailingZeros().toPlainString());
                        }
                    }
                }
                break;
            // Result of the channel picker opened with openTypeGroup; the parsed item's name is
            // shown, with null names shown as empty.
            case 210:
                text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    agent = SchoolListResp.SchoolItem.parse(text);
                    if (agent != null) {
                        agentText.setText(StringUtils.nullToEmpty(agent.getName()));
                    }
                }
                break;
            // A parsed member replaces the principal only when parsing succeeds, so a bad result
            // keeps the earlier choice.
            case 211:
                if (data != null) {
                    text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        GroupRelationInfo info = GroupRelationInfo.parseInfo(text);
                        if (info != null) {
                            principal = info;
                            principalText.setText(info.getName());
                        }
                    }
                }
                break;
            // Result of the client picker; the client is replaced only when fromJson5 returns an
            // object.
            case 306:
                if (data != null) {
                    text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        CrmClientInfoResp.ClientInfo info = CrmClientInfoResp.ClientInfo.fromJson5(text);
                        if (info != null) {
                            clientInfo = info;
                            clientValue.setText(StringUtils.nullToEmpty(clientInfo.getName()));
                        }
                    }
                }
                break;
            // Both selection screens return the same two extras, category_name and category_id;
            // 309 fills the project state and 308 fills the power fields.
            case 308:
            case 309:
                text = data.getStringExtra("category_name");
                String id = data.getStringExtra("category_id");
                if (requestCode == 309) {
                    stateId = id;
                    stateName = text;
                    stateText.setText(StringUtils.nullToEmpty(stateName));
                } else {
                    powerId = id;
                    powerDesc = text;
                    powerText.setText(StringUtils.nullToEmpty(powerDesc));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    protected int getHintRes() {
        return R.string.publish_project_text_hint;
    }

    /**
     * Both pickers are hidden before handling any click, so at most one is open afterwards;
     * clicking the date row hides and then reopens the date picker.
     */
    @Override
    public void onClick(View v) {
        if (datePicker != null) {
            datePicker.hide();
        }
        if (ymdPicker != null) {
            ymdPicker.hide();
        }
        int id = v.getId();
        switch (id) {
            case R.id.crm_client_item:
                // Opens client selection for this group; the result arrives as request 306.
                startActivityForResult(NormalActivity.createMessageIntent(getActivity(), getGroupNumber(), getGroupName()), 306);
                break;
            case R.id.crm_project_principle:
                // The current principal, if any, is passed as the preselected member.
                ArrayList<String> selectUserIds = null;
                if (principal != null) {
                    selectUserIds = new ArrayList<>();
                    selectUserIds.add(principal.getUserId());
                }
                Intent intent = GroupMembers.createIntent(getActivity(),
                        String.valueOf(groupId), groupNumber, groupName, false, null, selectUserIds);
                startActivityForResult(intent, 211);
                break;
            case R.id.crm_project_money_item:
                selectMoney();
                break;
            case R.id.crm_project_date_item:
                datePicker.showAfterHidingKeyboard();
                break;
            case R.id.crm_agent_item:
                startActivityForResult(NormalActivity.openTypeGroup(getActivity(), groupNumber, 2),
                        210);
                break;
            case R.id.crm_project_power_item:
                // The power and state rows use the same selection screen with different category
                // keys, and their results are told apart only by request codes 308 and 309.
                startActivityForResult(EditCRMClientInfoField.createSelectIntent(getActivity(), "53", groupNumber, false,
                        getString(R.string.crm_client_info_v1p1_power), null), 308);
                break;
            case R.id.crm_project_state_item:
                startActivityForResult(EditCRMClientInfoField.createSelectIntent(getActivity(), "166", groupNumber, false,
                        getString(R.string.crm_project_state), null), 309);
                break;
            case R.id.crm_project_bids_item:
                showBidsDialog();
                break;
            case R.id.crm_project_plan_item:
                ymdPicker.showAfterHidingKeyboard();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Expects arguments to be set; getArguments returning null would throw here. A missing
     * "msg_id" means a new project.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        draftText = bundle.getString("text");
    }

    /**
     * Sets the title by mode and wires each item row to onClick. The at, tag, visual range, record
     * and file controls of the shared layout are hidden.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            UIAction.setFragmentTitleRes(this, R.string.crm_new_project_title);
        } else {
            UIAction.setFragmentTitle(this, getFormattedString(R.string.edit_fmt, R.string.crm_project_title));
        }
        View client = view.findViewById(R.id.crm_client_item);
        client.setOnClickListener(this);
        clientValue = (TextView) client.findViewById(R.id.value);
        UIAction.setKeyTextRes(client, R.string.publish_sign_client);
        UIAction.setValueHintRes(client, R.string.hint_should);
        nameInput = (EditText) view.findViewById(R.id.crm_project_name);
        principalText = UIAction.initOptionalItem(view, R.id.crm_project_principle, R.string.crm_project_principle, this, false);
        agentText = UIAction.initOptionalItem(view, R.id.crm_agent_item, R.string.crm_client_info_v1p1_channel, this, true);
        moneyText = UIAction.initOptionalItem(view, R.id.crm_project_money_item, R.string.crm_project_money, this, false);
        dateText = UIAction.initOptionalItem(view, R.id.crm_project_date_item, R.string.crm_project_date, this, false);
        bidsText = UIAction.initOptionalItem(view, R.id.crm_project_bids_item, R.string.crm_project_need_bids, this, false);
        stateText = UIAction.initOptionalItem(view, R.id.crm_project_state_item, R.string.crm_project_state, this, false);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // Giving date a value here lets a record be built even if the user never opens the date
        // picker.
        date = new Date();
        datePicker.setDate(date);
        datePicker.setHourEnabled(false);
        datePicker.setPickerEventListener(this);
        dateText.setText(DateTimeUtil.formatDayDate(getActivity(), date));
        View at = view.findViewById(R.id.at);
        at.setVisibility(View.GONE);
        View tag = view.findViewById(R.id.tag);
        tag.setVisibility(View.GONE);
        View visualRange = view.findViewById(R.id.visual_range);
        visualRange.setVisibility(View.GONE);
        View record = view.findViewById(R.id.record);
        record.setVisibility(View.GONE);
        View file = view.findViewById(R.id.file);
        file.setVisibility(View.GONE);
        powerText = UIAction.initOptionalItem(view, R.id.crm_project_power_item, R.string.crm_client_info_v1p1_power, this, false);
        planText = UIAction.initOptionalItem(view, R.id.crm_project_plan_item, R.string.crm_contract_plan, this, false);
        // The delivery picker starts hidden at today and allows future dates; unlike onConfirm,
        // its listener has no past-date check.
        ymdPicker = (DatePicker) view.findViewById(R.id.date_picker_ymd);
        ymdPicker.hide();
        ymdPicker.setDate(new Date());
        ymdPicker.setSelectFutureEnabled(true);
        ymdPicker.setPickerEventListener(new PickerBase.PickerEventListener() {
            @Override
            public void onConfirm() {
                deliveryDate = ymdPicker.getDate();
                planText.setText(DateTimeUtil.formatDayDate(getActivity(), deliveryDate));
                ymdPicker.hide();
            }

            @Override
            public void onCancel2() {
                ymdPicker.hide();
            }
        });
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    /**
     * Requests 1026 and 1027 finish the screen with an empty result when the response code is 1.
     * Only 1027 also sends the local "is_from_project" broadcast before finishing. Any other
     * outcome shows the response error and keeps the form open.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1026:
            case 1027:
                dismissProgress();
                MessageListResp r = (MessageListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    if (requestId == 1027) {
                        Intent progressIntent = new Intent("is_from_project");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(progressIntent);
                    }
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // On success, opens the first group in the returned list, and does nothing if the list
            // is empty.
            case 3847:
                dismissProgress();
                GroupClientsResp resp = (GroupClientsResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupInfo> list = resp.getGroups();
                    if (!Utility.isEmpty(list)) {
                        GroupInfo info = list.get(0);
                        startActivity(NormalActivity.createGroupIntent(getActivity(), String.valueOf(info.getId()),
                                info.getNumber(), info.getName(), groupNumber));
                    }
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
