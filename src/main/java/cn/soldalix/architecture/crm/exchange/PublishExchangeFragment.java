/*
 * Collects an exchange request and publishes it as a message of type "1236": client, returned
 * products, reasons, auditor, proposer and receiver, plus the address records of those two people.
 * Each row tap in onClick starts a picker with its own request code, and onActivityResult parses
 * the returned JSON back into the matching field and refreshes that row through a show method.
 * buildMessage checks the fields in a fixed order and stores the people as role-tagged Praise
 * entries in the message's to-users. It packs client, products, addresses and reasons into a
 * ClientAddressChange inside the DataRecord JSON. onMessageBuilt reverses that mapping to refill
 * the form from a saved message, and onRelationsLoaded presets the auditor and receiver from group
 * relation levels.
 */
package cn.soldalix.architecture.crm.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientAddressChange;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseSelectFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 申请换货 </p>
 */
@FragmentName("PublishCrmExchangeFragment")
public class PublishExchangeFragment extends BasePublishAndEditMessageFragment {
    //选择客户
    private TextView clientView;
    //客户返还商品
    private TextView productCountView;
    //退货原因
    private TextView causeView;
    //审核人
    private TextView auditView;
    //提议人（经手人）
    private TextView proposerView;
    //提议人地址信息
    private TextView proposerInfoView;
    //接收人
    private TextView receiverView;
    //接收人地址信息
    private TextView receiverInfoView;

    /**
     * Holds the name of the current user's group member record, set in onActivityCreated; it stays
     * null when no member row is found.
     */
    private String recordId;

    private CrmClientInfoResp.ClientInfo client; //客户
    private List<ContractDetail.ContractProduct> products; //退货产品
    private List<CategoryResp.Category> reasons; //退货理由
    private GroupRelationInfo proposer; //提议人
    /**
     * Its userInfo is sent as the "redirect" to-user, and the whole record is saved as the
     * exchange's oldAddress; onMessageBuilt rebuilds it from those two places.
     */
    private DeliveryResp.Express proposerInfo; //提议人信息
    private GroupRelationInfo audit; //选择审核人
    private GroupRelationInfo receiver; //选择接收人
    /**
     * Handled like proposerInfo, but with the "enroll" role and newAddress.
     */
    private DeliveryResp.Express receiverInfo; //选择接收人信息

    /**
     * Joins the reason names with commas and then drops the last comma, so reasons named A and B
     * give "A,B". With a null or empty list the view keeps its previous text.
     */
    private void showCauses() {
        if (Utility.isNotEmpty(reasons)) {
            StringBuilder sb = new StringBuilder();
            for (CategoryResp.Category category : reasons) {
                sb.append(category.getName());
                sb.append(",");
            }
            String cause = sb.substring(0, sb.length() - 1);
            causeView.setText(cause);
        }
    }


    private void showProposer() {
        if (proposer != null) {
            proposerView.setText(StringUtils.nullToEmpty(proposer.getName()));
        }
    }


    /**
     * Opens an empty form; this is newIntentWithMessage with null JSON.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupId,
                                   String groupName, String groupType) {
        return newIntentWithMessage(context, groupNumber, groupId, groupName, groupType, null);
    }

    public static Intent newIntentWithMessage(Context context, String groupNumber,
                                              String groupId, String groupName, String groupType, String customerJson) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishExchangeFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        // The JSON is stored under "message_id" only when it is not blank, so a blank value leaves
        // the extra absent.
        if (StringUtils.isNotBlank(customerJson)) {
            intent.putExtra("message_id", customerJson);
        }
        return intent;
    }

    private void showReceiver() {
        if (receiver != null) {
            receiverView.setText(StringUtils.nullToEmpty(receiver.getName()));
        }
    }

    private void showReceiverInfo() {
        if (receiverInfo != null) {
            // Only the address record's name is shown in the row.
            receiverInfoView.setText(receiverInfo.getName());
        }
    }

    private void showProposerInfo() {
        if (proposerInfo != null) {
            proposerInfoView.setText(proposerInfo.getName());
        }
    }


    /**
     * Unlike the other show methods, a null auditor clears the row, so a failed parse in
     * onActivityResult also leaves the row empty.
     */
    private void showAudit() {
        if (audit == null) {
            auditView.setText("");
        } else {
            auditView.setText(audit.getName());
        }
    }

    private void showClient() {
        if (client != null) {
            clientView.setText(StringUtils.nullToEmpty(client.getClientName()));
        }
    }

    @Override
    protected String getMessageType() {
        // The same literal is set again as the message type at the end of buildMessage.
        return "1236";
    }

    @Override
    protected int getContentHint() {
        return R.string.input_content_please;
    }

    @Override
    protected boolean isContentRequired() {
        // The free text is optional; buildMessage copies whatever textEditor holds, including an
        // empty string.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_crm_exchange;
    }

    @Override
    protected void initContentView(View view) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_exchange_publish_title);
        // Each row is registered with this fragment as its click listener, so taps arrive in
        // onClick and are told apart by the row's view id.
        clientView = UIAction.initOptionalItem(view, R.id.publish_exchange_client, R.string.crm_contract_client, this, false);
        productCountView = UIAction.initOptionalItem(view, R.id.publish_exchange_product, R.string.crm_contract_product_section, this, false);
        causeView = UIAction.initOptionalItem(view, R.id.publish_exchange_cause, R.string.crm_cause, this, false);
        auditView = UIAction.initOptionalItem(view, R.id.publish_exchange_audit, R.string.crm_audit, this, false);
        proposerView = UIAction.initOptionalItem(view, R.id.publish_exchange_proposer, R.string.crm_exchange_proposer, this, false);
        proposerInfoView = UIAction.initOptionalItem(view, R.id.publish_exchange_proposer_info, R.string.crm_exchange_proposer_info, this, false);
        receiverView = UIAction.initOptionalItem(view, R.id.publish_exchange_receiver, R.string.crm_exchange_receiver, this, false);
        receiverInfoView = UIAction.initOptionalItem(view, R.id.publish_exchange_receiver_info, R.string.crm_contract_receiver_info, this, false);
        // hideViews runs first, and delete and send are then forced visible whatever hideViews did
        // to them.
        hideViews();
        deleteView.setVisibility(View.VISIBLE);
        send.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Request codes: 0 client, 1 products, 2 auditor, 3 proposer address, 4 receiver address,
        // 5 proposer, 6 receiver, 7 reasons. onActivityResult switches on the same codes, so both
        // sides must change together, and unlisted view ids go to the parent.
        int viewId = v.getId();
        if (viewId == R.id.publish_exchange_client) { //选择客户
            Intent intent = NormalActivity.createMessageIntent(getActivity(), groupType, groupNumber);
            startActivityForResult(intent, 0);
        } else if (viewId == R.id.publish_exchange_product) {//客户返还商品
            Intent intent = NormalActivity.openFilteredTextMessage(getActivity(), groupNumber, groupType, 1, publicClass, true);
            // The current product list goes along as JSON under "text" so the picker can start
            // from what is already chosen.
            intent.putExtra("text", GsonUtil.getGson().toJson(products));
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.publish_exchange_cause) {
            // The current reasons are passed in, and the result comes back under "json_string",
            // not "text".
            Intent intent = BaseSelectFragment.createIntent(getActivity(), "185", 1, getString(R.string.crm_cause), reasons);
            startActivityForResult(intent, 7);
        } else if (viewId == R.id.publish_exchange_audit) {//审核者
            // With no auditor yet, the selection list stays null rather than empty.
            ArrayList<String> selectList = null;
            if (audit != null) {
                selectList = new ArrayList<>();
                selectList.add(audit.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupType, groupNumber, false, null, selectList);
            startActivityForResult(intent, 2);
        } else if (viewId == R.id.publish_exchange_proposer) {//提议人
            // The current person's id goes into a list that is always created, even if empty, and
            // select type 1 and a custom title are applied; the receiver branch does the same with
            // code 6.
            ArrayList<String> filter = new ArrayList<>();
            if (proposer != null) {
                filter.add(proposer.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupType, groupNumber, false, null, filter);
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 5);
        } else if (viewId == R.id.publish_exchange_proposer_info) {//提议人地址信息
            Intent intent = NormalActivity.openGroupMetaSelect(getActivity(), groupNumber, groupType, groupId, groupNumber, 2, publicClass, true);
            // An existing address is serialised and handed to the picker only when one is set.
            // This branch also passes the class name of ExchangeReceiveInfoFragment under "na_zz",
            // which the receiver address branch does not.
            String json = proposerInfo == null ? null : GsonUtil.getGson().toJson(proposerInfo);
            if (!StringUtils.isEmpty(json)) {
                NormalActivity.putTextExtra(intent, json);
            }
            intent.putExtra("na_zz", ExchangeReceiveInfoFragment.class.getName());
            startActivityForResult(intent, 3);
        } else if (viewId == R.id.publish_exchange_receiver) {//接收人
            ArrayList<String> filter = new ArrayList<>();
            if (receiver != null) {
                filter.add(receiver.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupType, groupNumber, false, null, filter);
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 6);
        } else if (viewId == R.id.publish_exchange_receiver_info) { //接收人地址信息
            Intent intent = NormalActivity.openGroupMetaSelect(getActivity(), groupNumber, groupType, groupId, groupNumber, 2, publicClass, true);
            String json = receiverInfo == null ? null : GsonUtil.getGson().toJson(receiverInfo);
            if (!StringUtils.isEmpty(json)) {
                NormalActivity.putTextExtra(intent, json);
            }
            startActivityForResult(intent, 4);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected Message buildMessage(boolean isAdvanced) {
        // Fields are checked one at a time in this order, and the first missing one shows its
        // toast and returns null, so no message is built. A reasons list that is empty but not
        // null passes its check.
        if (client == null) {
            showLongToastRes(R.string.crm_exchange_hint_select_client);
            return null;
        }

        if (Utility.isEmpty(products)) {
            showLongToastRes(R.string.crm_exchange_hint_select_product);
            return null;
        }

        if (reasons == null) {
            showLongToastRes(R.string.crm_exchange_hint_input_reasons);
            return null;
        }

        if (audit == null) {
            showLongToastRes(R.string.crm_exchange_hint_selcet_audit);
            return null;
        }
        if (proposerInfo == null) {
            showLongToastRes(R.string.crm_exchange_hint_input_receiver_info);
            return null;
        }
        if (receiverInfo == null) {
            showLongToastRes(R.string.crm_exchange_hint_input_proposer_info);
            return null;
        }
        if (proposer == null) {
            showLongToastRes(R.string.crm_exchange_hint_receiver_person);
            return null;
        }
        if (receiver == null) {
            showLongToastRes(R.string.crm_exchange_hint_proposer_person);
            return null;
        }
        // The parent builds the base message, and the code below adds the to-users and the JSON
        // payload to it.
        Message message = super.buildMessage(isAdvanced);
        List<Praise> toUsers = new ArrayList<>();
        // Each person is tagged with a role string: "to", "executor", "enroll", "from" or
        // "redirect". onMessageBuilt switches on these same strings to restore the fields, so a
        // role renamed here would no longer be read back.
        Praise.addRelationInfo(audit, "to", toUsers); //审核人
        Praise.addRelationInfo(receiver, "executor", toUsers); //接收人
        Praise.addRelationInfo(receiverInfo.userInfo, "enroll", toUsers); //接收人信息
        Praise.addRelationInfo(proposer, "from", toUsers); //提议人
        Praise.addRelationInfo(proposerInfo.userInfo, "redirect", toUsers); //提议人地址信息
        // The current user is appended last with the role "creator". The user id is parsed with
        // Long.valueOf, which throws NumberFormatException for a non-numeric id.
        UserInfo userInfo = UserInfo.getInstance();
        Praise info = new Praise();
        info.setName(userInfo.getName());
        info.setUserId(Long.valueOf(userInfo.getUserId()));
        info.setUserType(userInfo.getUserType());
        info.setAvatar(userInfo.getAvatar());
        info.setType("creator");
        toUsers.add(info);
        message.setToUsers(toUsers);
        ClientAddressChange exchange = new ClientAddressChange();
        exchange.clientId = client.getClientId();
        exchange.clientName = client.getClientName();
        exchange.products = products;
        // proposerInfo is saved as oldAddress and receiverInfo as newAddress. onMessageBuilt reads
        // each back into the same field.
        exchange.oldAddress = proposerInfo;
        exchange.newAddress = receiverInfo;
        // Each selected reason is copied into a ReturnReason with only its id and name;
        // onMessageBuilt turns them back into Category objects.
        List<ClientAddressChange.ReturnReason> cr = new ArrayList<>();
        for (CategoryResp.Category category : reasons) {
            ClientAddressChange.ReturnReason r = new ClientAddressChange.ReturnReason();
            r.id = category.getId();
            r.name = category.getName();
            cr.add(r);
        }
        exchange.reasons = cr;
        DataRecord data = new DataRecord();
        data.exchange = exchange;
        // The typed text becomes the record's content, and the record is serialised with toJson32
        // into the message JSON.
        data.setContent(textEditor.getText().toString());
        message.setMsgJson(data.toJson32());
        message.setType("1236");
        return message;
    }

    /**
     * Relations with level 1 become the auditor and level 2 the receiver, and null or other levels
     * are skipped. When two entries share a level, the later one in the list wins.
     */
    @Override
    public void onRelationsLoaded(@NonNull List<GroupRelationInfo> list) {
        super.onRelationsLoaded(list);
        for (GroupRelationInfo info : list) {
            Integer level = info.level;
            if (level != null) {
                switch (level) {
                    case 1:
                        audit = info;
                        showAudit();
                        break;
                    case 2:
                        receiver = info;
                        showReceiver();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onMessageBuilt(Message message) {
        String json = message.getMsgJson();
        if (StringUtils.isNotBlank(json)) {
            DataRecord dataRecord = DataRecord.parse(json);
            List<Praise> list = message.getToUsers();
            if (Utility.isNotEmpty(list)) {
                for (Praise praise : list) {
                    String type = praise.getType();
                    GroupRelationInfo info = GroupRelationInfo.fromUserRecord(praise);
                    // Types with no case here, such as "creator", are ignored.
                    switch (type) {
                        case "to":
                            audit = info;
                            showAudit();
                            break;
                        case "from":
                            proposer = info;
                            showProposer();
                            break;
                        case "redirect":
                            // Only the user part of the address is known at this point; this
                            // placeholder Express is replaced further down by the stored address,
                            // which takes over this userInfo.
                            proposerInfo = new DeliveryResp.Express();
                            proposerInfo.userInfo = info;
                            break;
                        case "executor":
                            receiver = info;
                            showReceiver();
                            break;
                        case "enroll":
                            receiverInfo = new DeliveryResp.Express();
                            receiverInfo.userInfo = info;
                            break;
                    }
                }
            }
            ClientAddressChange exchange = dataRecord.exchange;
            if (exchange != null) {
                // The new ClientInfo carries only the id and name from the saved exchange.
                client = new CrmClientInfoResp.ClientInfo();
                client.setClientId(exchange.clientId);
                client.setClientName(exchange.clientName);
                showClient();
                // Products are restored before updateSelectedProducts so the count view reflects the saved
                // list.
                products = exchange.products;
                updateSelectedProducts();
                List<ClientAddressChange.ReturnReason> cr = exchange.reasons;
                // A null or empty saved reason list leaves reasons as it was.
                if (Utility.isNotEmpty(cr)) {
                    reasons = new ArrayList<>();
                    for (ClientAddressChange.ReturnReason r : cr) {
                        CategoryResp.Category category = new CategoryResp.Category();
                        category.setId(r.id);
                        category.setName(r.name);
                        reasons.add(category);
                    }
                    showCauses();
                }
                // oldAddress was written from proposerInfo and is stored back into proposerInfo
                // here. Both this block and the next dereference receiverInfo and proposerInfo, so
                // they expect the "enroll" and "redirect" users to be present in the message and
                // both addresses to exist in the payload.
                DeliveryResp.Express oldAddress = exchange.oldAddress;
                oldAddress.userInfo = this.proposerInfo.userInfo;
                proposerInfo = oldAddress;
                // The address phone is copied into the user's mobile field.
                proposerInfo.userInfo.setMobile(proposerInfo.getPhone());
                showProposerInfo();
                DeliveryResp.Express newAddress = exchange.newAddress;
                newAddress.userInfo = this.receiverInfo.userInfo;
                receiverInfo = newAddress;
                receiverInfo.userInfo.setMobile(receiverInfo.getPhone());
                showReceiverInfo();
                // Content is restored last, with null becoming an empty string.
                textEditor.setText(StringUtils.nullToEmpty(dataRecord.getContent()));
            }
        }
    }

    // 整理已选产品的编号与名称，并显示产品总数
    public void updateSelectedProducts() {
        // Two passes: the first copies id and name into productId and productName for each product
        // whose useNum is positive, and the second sums useNum over all products, skipping nulls.
        // For useNum values of 2, null and 3, the count text gets 5. A null or empty list leaves
        // the count view unchanged.
        if (Utility.isNotEmpty(products)) {
            for (ContractDetail.ContractProduct product : products) {
                if (product.getUseNum() != null && product.getUseNum() > 0) {
                    product.setProductId(product.getId());
                    product.setProductName(product.getName());
                }
            }
            int num = 0;
            for (ContractDetail.ContractProduct product : products) {
                if (null != product.getUseNum()) {
                    num = product.getUseNum() + num;
                }
            }
            productCountView.setText(getString(R.string.num_product_hint, num));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current user's id is passed to queryMember in both user id positions.
        String thisUserId = getUserId2();
        ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), getGroupNumber(), thisUserId, thisUserId);
        if (member != null) {
            recordId = member.getName();
        }
        // This runs after the member lookup, so recordId is already set by then.
        loadEditMessage();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the parent unchanged and never reach the switch.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 0://选择客户
                if (data != null) {
                    String json = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(json)) {
                        CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.fromJson5(json);
                        // The client is replaced only when none is set or the returned id differs;
                        // picking the same client again keeps the current object.
                        if (clientInfo != null && (client == null || !client.getClientId().equals(clientInfo.getClientId()))) {
                            client = clientInfo;
                            showClient();
                        }
                    }
                }
                break;
            case 1:
                // products takes whatever list parses from the text, but the count text is
                // refreshed only when that list is non-empty.
                String text = data.getStringExtra("text");
                products = Utility.parseJsonList(text, ContractDetail.ContractProduct.class);
                if (!Utility.isEmpty(products)) {
                    updateSelectedProducts();
                }
                break;
            case 2: {//选择审核
                String text1 = data.getStringExtra("text");
                // Empty text clears the auditor. Otherwise the text is parsed as a
                // GroupRelationInfo, and a parse exception leaves audit null, which showAudit
                // turns into an empty row.
                if (StringUtils.isEmpty(text1)) {
                    auditView.setText("");
                    audit = null;
                } else {
                    Type type = new TypeToken<GroupRelationInfo>() {
                    }.getType();
                    GroupRelationInfo relationInfo = null;
                    try {
                        relationInfo = GsonUtil.getGson().fromJson(text1, type);
                    } catch (Exception ignored) {
                    }
                    audit = relationInfo;
                    showAudit();
                }
                break;
            }
            case 3:// 提议人地址信息
                String json = data.getStringExtra("text");
                // The parsed address replaces proposerInfo directly, with no empty-text check like
                // the one in cases 5 and 6.
                proposerInfo = DeliveryResp.Express.parse(json);
                showProposerInfo();
                break;
            case 4: //接收人地址信息
                String json1 = data.getStringExtra("text");
                receiverInfo = DeliveryResp.Express.parse(json1);
                showReceiverInfo();
                break;
            case 5: {//选择提议人
                String text1 = data.getStringExtra("text");
                // Empty text keeps the current proposer; case 6 does the same for the receiver.
                if (!StringUtils.isEmpty(text1)) {
                    proposer = GroupRelationInfo.parseInfo(text1);
                    showProposer();
                }
                break;
            }
            case 6: {//选择接收人
                String text1 = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text1)) {
                    receiver = GroupRelationInfo.parseInfo(text1);
                    showReceiver();
                }
                break;
            }
            case 7://选择原因
                // Reasons come back under "json_string", and an empty value keeps the current
                // list.
                String json2 = data.getStringExtra("json_string");
                if (!StringUtils.isEmpty(json2)) {
                    reasons = Utility.parseJsonList(json2, CategoryResp.Category.class);
                    showCauses();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
