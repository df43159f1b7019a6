/*
 * Collects a goods-delivery request and turns it into a group message whose JSON body describes
 * the delivery. The user picks a client, a contract, approvers, a consigner, an optional agency
 * and a region, and types the shipping fields. onClick opens each picker with request codes 1 to
 * 6, and onActivityResult writes each choice into the fields that buildMessage and hasContent
 * later read. The contract's product list is shown as editable rows, and their text watchers write
 * the use counts straight into the product objects that get sent. The calls must run in order:
 * onCreate reads the group and message type from the arguments, onViewCreated binds the views,
 * then onActivityCreated restores saved approvers and loads group data. A successful send saves
 * the chosen approvers for the next visit.
 */
package cn.soldalix.architecture.crm.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckPhoneEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 发货申请
 */
@FragmentName("PublishSendGoodsFragment")
public class PublishSendGoodsFragment extends BasePublishFragment implements View.OnClickListener {

    private TextView mClientView;

    private TextView mContractView;

    private TextView mBackPayView;

    private LinearLayout mProductLayout;

    private EditText mConsignee;
    private CheckPhoneEditText mMobileNum;

    private TextView mArea;
    private EditText mAddress;

    /**
     * The selected client, set only through request code 1. Choosing a different client clears the
     * contract, because contracts are picked per client.
     */
    private CrmClientInfoResp.ClientInfo mClientInfo;

    private String groupNumber;
    private String groupId;
    private String groupName;
    private String messageType;

    /**
     * The approver list, sent as "to" entries. Null means none is chosen. It can come from saved
     * settings, from level-1 group relations or from the member picker, which caps it at five.
     */
    private List<GroupRelationInfo> mToUsers;

    /**
     * Header row above the product rows. It is hidden whenever the contract has no products.
     */
    private View mProductNumberView;
    private ContractResp.ContractItem mContractItem;
    private TextView mApproverView;
    /**
     * The parsed region. Only its presence counts in hasContent; buildMessage sends the region
     * text shown in mArea instead.
     */
    private RegionResponse.Area mArea1;

    /**
     * Products of the chosen contract, taken as the contract item's list and edited in place. The
     * number watchers set each use count, and the list is sent as the delivery's products.
     */
    private List<ContractDetail.ContractProduct> products;

    /**
     * The single consigner, sent as the "executor" entry. It comes from a level-2 group relation
     * or from request code 4.
     */
    private GroupRelationInfo consigner;

    private TextView mConsignerView;

    private SchoolListResp.SchoolItem agency;

    private TextView mChannelSchool;

    private final String fragmentType = "PublishDelivery";

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected boolean isEditingExisting() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // The response can arrive after the fragment is detached, when getActivity() and the views
        // are no longer usable.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1026:
                dismissProgress();
                MessageListResp respData = (MessageListResp) response.getData();
                // A code of 1 counts as success. The approvers are stored as JSON under this user,
                // group number and message type, which is the same key onActivityCreated reads
                // back.
                if (respData != null && respData.getCode() == 1) {
                    UserSettings.setApproveToUser(getActivity(), getUserId2(), groupNumber, messageType, new GsonUtil().getGson().toJson(mToUsers));
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onGroupRelationsLoaded(@NonNull List<GroupRelationInfo> list) {
        super.onGroupRelationsLoaded(list);
        // Each level-1 entry replaces mToUsers with a one-element list, and each level-2 entry
        // replaces the consigner. If several entries share a level, the last one wins, and any
        // approvers restored earlier are overwritten.
        for (GroupRelationInfo info : list) {
            Integer level = info.level;
            if (level != null) {
                switch (level) {
                    // level 1: approver, level 2: consigner
                    case 1:
                        mToUsers = new ArrayList<>(1);
                        mToUsers.add(info);
                        mApproverView.setText(info.getName());
                        break;
                    case 2:
                        consigner = info;
                        mConsignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected boolean hasContent() {
        // Any selection or any non-blank shipping field counts as content. Product counts and the
        // agency are not checked.
        return mClientInfo != null
                || mContractItem != null
                || mToUsers != null
                || consigner != null
                || mArea1 != null
                || !StringUtils.isEmpty(mConsignee.getText().toString().trim())
                || !StringUtils.isEmpty(mMobileNum.getText().toString().trim())
                || !StringUtils.isEmpty(mAddress.getText().toString().trim());
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean auto) {
        // The checks run in a fixed order: client, contract, approvers, consigner. The first one
        // missing shows a "please select" toast and stops with null, so no message is built.
        if (mClientInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            return null;
        } else if (mContractItem == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_back_pay_contract_title));
            return null;
        } else if (mToUsers == null || mToUsers.isEmpty()) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_approval_person));
            return null;
        } else if (consigner == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.consigner));
            return null;
        } else {
            // A contract with no products stops the send here without a toast.
            if (products == null || products.isEmpty()) {
                return null;
            }
            // Every product needs a positive use count. For example, a cleared field leaves the
            // use count at 0 through the watcher, and the toast names that product.
            for (ContractDetail.ContractProduct contractDetail : products) {
                if (contractDetail.getUseNum() == null || contractDetail.getUseNum() <= 0) {
                    showShortToast(getString(R.string.product_input_tip, contractDetail.getProductName()));
                    return null;
                }
            }
            Message message = super.buildMessage(true);

            Utility.fillMessageSender(message);
            Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
            message.setRefId(MessageManager.newUuid());
            message.setType(messageType);
            message.setGroupId(groupNumber);
            message.setStatus(String.valueOf(3));

            // One "to" entry is added per approver, followed by one "executor" entry for the
            // consigner, so the list holds mToUsers.size() + 1 entries.
            List<Praise> praiseList = new ArrayList<>();
            for (GroupRelationInfo groupRelationInfo : mToUsers) {
                Praise praise = new Praise();
                praise.setType("to");
                praise.setName(groupRelationInfo.getName());
                praise.setUserId(groupRelationInfo.getUserIdNumber());
                praise.setUserType(groupRelationInfo.getUserType());
                praise.setAvatar(groupRelationInfo.getAvatar());
                praiseList.add(praise);

            }
            Praise praise = new Praise();
            praise.setType("executor");
            praise.setName(consigner.getName());
            praise.setUserId(consigner.getUserIdNumber());
            praise.setUserType(consigner.getUserType());
            praise.setAvatar(consigner.getAvatar());
            praiseList.add(praise);

            message.setToUsers(praiseList);
            DeliveryResp deliveryResp = new DeliveryResp();
            DeliveryResp.Delivery delivery = new DeliveryResp.Delivery();
            delivery.setClientId(mClientInfo.getId());
            delivery.setClientName(mClientInfo.getName());
            delivery.setContractId(mContractItem.getId());
            delivery.setContractName(mContractItem.getName());
            // An empty or null back amount becomes "0" before parsing, so "" gives 0.0 and
            // "1200.50" gives 1200.5. Text that is not a number makes Double.parseDouble throw
            // NumberFormatException.
            delivery.setBackAmount(Double.parseDouble(StringUtils.isEmpty(mContractItem.getBackAmount()) ? "0" : StringUtils.nullToEmpty(mContractItem.getBackAmount())));
            // A null total amount is sent as 0.
            delivery.setTotalAmount(mContractItem.getTotalAmount() == null ? 0 : mContractItem.getTotalAmount());
            delivery.setProducts(products);

            // The agency is optional. Its numeric id is sent as a string.
            if (agency != null) {
                delivery.setAgentId(String.valueOf(agency.getId()));
                delivery.setAgentName(agency.getName());
            }

            String consignee = mConsignee.getText().toString().trim();
            String mobileNum = mMobileNum.getText().toString().trim();
            String areaStr = mArea.getText().toString().trim();
            String addressStr = mAddress.getText().toString().trim();

            // The express block is attached only if at least one of the four fields is non-blank,
            // and only the non-blank ones are set. For example, typing just a phone number yields
            // an express object with only the phone.
            if (!StringUtils.isEmpty(consignee)
                    || !StringUtils.isEmpty(mobileNum)
                    || !StringUtils.isEmpty(areaStr)
                    || !StringUtils.isEmpty(addressStr)) {

                DeliveryResp.Express express = new DeliveryResp.Express();

                if (!StringUtils.isEmpty(consignee)) {
                    express.setName(consignee);
                }

                if (!StringUtils.isEmpty(mobileNum)) {
                    express.setPhone(mobileNum);
                }

                if (!StringUtils.isEmpty(areaStr)) {
                    express.setArea(areaStr);
                }

                if (!StringUtils.isEmpty(addressStr)) {
                    express.setAddress(addressStr);
                }

                delivery.setExpress(express);

            }
            deliveryResp.setDelivery(delivery);

            // The whole delivery is serialized with toJson19 and stored as the message's JSON
            // body.
            String content = deliveryResp.toJson19();
            message.setMsgJson(content);

            return message;
        }
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_project_text_hint;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_project_text_empty;
    }

    private void showProductRows() {
        // Nothing happens before onViewCreated has bound the layout.
        if (mProductLayout != null) {
            // Old rows are removed first, so picking another contract replaces the rows instead of
            // adding to them.
            mProductLayout.removeAllViews();

            if (products == null || products.isEmpty()) {
                mProductNumberView.setVisibility(View.GONE);
                return;
            }
            mProductNumberView.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int count = products.size();
            int index = 1;

            for (ContractDetail.ContractProduct product : products) {
                View itemView = inflater.inflate(R.layout.product_edit_item, mProductLayout, false);

                TextView tv = itemView.findViewById(R.id.product_name);
                tv.setText(StringUtils.nullToEmpty(product.getProductName()));

                EditText numberEdit = itemView.findViewById(R.id.number);
                // The field is seeded with the remaining count, and since the watcher is bound only
                // after setText, the use count is recorded here to match the shown amount.
                // buildMessage rejects any product whose use count is null or not positive.
                if (product.getNum() != null) {
                    numberEdit.setText(String.valueOf(product.getNum()));
                    product.setUseNum(product.getNum());
                }

                bindNumberWatcher(numberEdit, product);

                tv = itemView.findViewById(R.id.unit);
                tv.setText(StringUtils.nullToEmpty(product.getUnit()));

                mProductLayout.addView(itemView);
                // The last row gets the background without a divider while keeping its padding.
                // With three products, that is the third row.
                if (index == count) {
                    UIAction.setBackgroundKeepPadding(itemView, R.drawable.bg_pref_item_divider_none);
                }
                index++;
            }
        }
    }

    /**
     * Each watcher writes into the product object it was bound with, so buildMessage sees the
     * current counts without reading the views.
     */
    public void bindNumberWatcher(EditText editText, ContractDetail.ContractProduct contractDetail) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips one leading zero unless a decimal point follows, so "05" becomes "5",
                // while "0.5" and a lone "0" are kept. Calling setText inside onTextChanged fires
                // this watcher again with the new text.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        String strStar = s.toString().substring(1);
                        editText.setText(strStar);
                        editText.setSelection(editText.getText().length());
                    }
                }
                // Reads the field rather than s, so after the zero strip it sees the updated text.
                String num = editText.getText().toString();
                if (StringUtils.isEmpty(num)) {
                    contractDetail.setUseNum(0);
                    return;
                }

                // The remaining count caps the entry. When it is null the cap is 0, so any
                // positive entry is pulled back to 0.
                int remainNumber = contractDetail.getNum() != null ? contractDetail.getNum() : 0;
                // Text that is not a whole number, such as "1.5", records 0 like a cleared field.
                int useNum;
                try {
                    useNum = Integer.valueOf(num);
                } catch (NumberFormatException e) {
                    contractDetail.setUseNum(0);
                    return;
                }
                // Within the cap the value is taken as typed. Negative numbers pass this check
                // too, and buildMessage then rejects them.
                if (remainNumber >= useNum) {
                    contractDetail.setUseNum(useNum);
                    return;
                }
                // Over the cap, the field is reset to the cap. For example, with 10 remaining,
                // typing 12 shows the toast, sets the text to "10" and records 10. The setText
                // call runs the watcher again, which accepts 10.
                showLongToastRes(R.string.product_number_tip);
                editText.setText(String.valueOf(remainNumber));
                contractDetail.setUseNum(remainNumber);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_send_goods;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the approvers saved after the last successful send. It relies on groupNumber and
        // messageType having been set in onCreate.
        mToUsers = Utility.parseJsonList(UserSettings.getApproveToUser(getActivity(), getUserId2(), groupNumber, messageType), GroupRelationInfo.class);
        if (mToUsers != null) {
            int count = mToUsers.size();
            // A single approver shows by name, any other count shows the formatted count, so three
            // approvers show the format filled with 3.
            if (count == 1) {
                mApproverView.setText(mToUsers.get(0).getName());
            } else {
                mApproverView.setText(getString(R.string.publish_notice_members_fmt, count));
            }
        }
        // The group relations loaded here can replace the restored approvers and set the
        // consigner.
        loadGroupData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Any result other than RESULT_OK goes to the base class unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (data != null) {
                            String json = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(json)) {
                                CrmClientInfoResp.ClientInfo info = CrmClientInfoResp.ClientInfo.fromJson5(json);

                                // Only a client with a different id is taken. Picking the same
                                // client again keeps the current contract.
                                if (info != null && (mClientInfo == null || !mClientInfo.getId().equals(info.getId()))) {
                                    mClientInfo = info;
                                    mClientView.setText(StringUtils.nullToEmpty(mClientInfo.getName()));
                                    mContractItem = null;
                                    mContractView.setText("");
                                }
                            }
                        }
                        break;
                    case 2:
                        if (data != null) {
                            String json = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(json)) {
                                ContractResp.ContractItem item = ContractResp.ContractItem.parse(json);
                                if (item != null) {
                                    // The back amount falls back to "0" and the total to an empty
                                    // string for display. For example, an empty back amount with a
                                    // total of 5000 fills the format with "0" and "5000".
                                    String money = StringUtils.isEmpty(item.getBackAmount()) ? "0" : StringUtils.nullToEmpty(item.getBackAmount());
                                    String moneySum = item.getTotalAmount() == null ? "" : String.valueOf(item.getTotalAmount());
                                    mContractItem = item;
                                    mBackPayView.setText(getString(R.string.back_amount_fmt, money, moneySum));
                                    mContractView.setText(item.getName());

                                    // The contract's own product list replaces the previous one,
                                    // and showProductRows rebuilds the editable rows from it.
                                    products = item.getProducts();

                                    showProductRows();
                                }

                            }
                        }
                        break;
                    case 4:
                        if (data != null) {
                            String json = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(json)) {
                                GroupRelationInfo parseInfo = GroupRelationInfo.parseInfo(json);
                                if (parseInfo != null) {
                                    consigner = parseInfo;
                                    mConsignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                                }
                            }
                        }
                        break;
                    case 3:
                        if (data != null) {
                            String json = data.getStringExtra("text");
                            // An empty result clears the approvers and their label.
                            if (StringUtils.isEmpty(json)) {
                                mApproverView.setText("");
                                mToUsers = null;
                                return;
                            }

                            mToUsers = Utility.parseJsonList(json, GroupRelationInfo.class);

                            if (mToUsers == null || mToUsers.isEmpty()) {
                                mApproverView.setText("");
                                return;
                            }

                            int size = mToUsers.size();
                            if (size == 1) {
                                mApproverView.setText(mToUsers.get(0).getName());
                            } else {
                                mApproverView.setText(getString(R.string.publish_notice_members_fmt, size));
                            }
                        } else {
                            mApproverView.setText("");
                            mToUsers = null;
                        }
                        break;
                    case 5:
                        if (data != null) {
                            String json = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(json)) {
                                // The province name arrives under the extra key "provice_name",
                                // spelled as it stands.
                                String provinceName = data.getStringExtra("provice_name");
                                mArea1 = RegionResponse.Area.parse(json);
                                if (mArea1 == null) {
                                    mArea.setText("");
                                    return;
                                }
                                String areaName = StringUtils.nullToEmpty(mArea1.getArea());
                                if (mArea1 != null) {
                                    // The province is put in front of the area unless the area
                                    // text already contains it. With province "P" and area "Q" the
                                    // label reads "PQ"; with area "PQ" it stays "PQ".
                                    if (!StringUtils.isEmpty(provinceName) && !areaName.contains(provinceName)) {
                                        mArea.setText(provinceName + areaName);
                                    } else {
                                        mArea.setText(areaName);
                                    }
                                }
                            }
                        }
                        break;
                    case 6:
                        // The agency result comes back under the same "text" extra as the other
                        // pickers.
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            agency = SchoolListResp.SchoolItem.parse(json);
                            if (agency != null) {
                                mChannelSchool.setText(StringUtils.nullToEmpty(agency.getName()));
                            }
                        }
                        break;
                    default:
                        // Request codes this fragment does not own go to the base class.
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_client_item) {
            // Client picker, answered through request code 1.
            startActivityForResult(NormalActivity.createClientSelectIntent(getActivity(), groupNumber, groupName), 1);
        } else if (id == R.id.crm_contract_item) {
            // A contract can only be picked after a client is chosen, because the picker is
            // filtered by the client's id.
            if (mClientInfo == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            } else {
                startActivityForResult(NormalActivity.createContractSelectIntent(getActivity(), String.valueOf(mClientInfo.getId()), groupNumber, mClientInfo.getName(), messageType),
                        2);
            }
        } else if (id == R.id.area_item) {
            startActivityForResult(NormalActivity.createRegionSelectIntent(getActivity(), "1", null, getString(R.string.select_province)), 5);

        } else if (id == R.id.to_person) {
            // The current approvers' user ids are passed so the picker starts with them selected.
            // The value is null when none are chosen.
            ArrayList<String> value = null;
            if (mToUsers != null) {
                value = new ArrayList<>();
                for (GroupRelationInfo info : mToUsers) {
                    value.add(info.getUserId());
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName,
                    true, value, null);
            intent.putExtra("multi_select", true);
            // The picker allows up to five approvers and shows the limit tip when that cap is
            // reached.
            GroupMembers.putMaxCount(intent, 5, R.string.publish_approval_person_limit_tip);

            startActivityForResult(intent, 3);
        } else if (id == R.id.consigner_item) {
            // The consigner picker is single-select and gets the current consigner's id as its
            // preset.
            ArrayList<String> receiverlist = null;
            if (consigner != null) {
                receiverlist = new ArrayList<>();
                receiverlist.add(consigner.getUserId());
            }
            startActivityForResult(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName,
                    false, null, receiverlist), 4);
        } else if (id == R.id.crm_agent_item) {
            Intent intent1 = NormalActivity.openTypeGroup(getActivity(), groupNumber, 2);
            startActivityForResult(intent1, 6);
        } else {
            // Other clicks, such as the right confirm button, go to the base class.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present and supply these keys, since every picker and the
        // saved-approver key use them.
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
        groupId = args.getString("group_id");
        FragmentActivity activity = getActivity();
        // The soft keyboard stays hidden when the screen opens, even though it contains text
        // fields.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackPayView = view.findViewById(R.id.back_pay);
        mProductNumberView = view.findViewById(R.id.item_delivery_num);
        mProductLayout = view.findViewById(R.id.product_list);
        mConsignee = view.findViewById(R.id.consignee);
        mMobileNum = view.findViewById(R.id.mobile_num);

        view.findViewById(R.id.area_item).setOnClickListener(this);
        mArea = view.findViewById(R.id.area);
        mAddress = view.findViewById(R.id.address);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.contract_consigner_title);

        // Each optional item gets this fragment as its click listener and returns the TextView
        // that shows the chosen value. Only the agency item passes true as the last argument.
        mClientView = UIAction.initOptionalItem(view, R.id.crm_client_item, R.string.publish_sign_client, this, false);
        mContractView = UIAction.initOptionalItem(view, R.id.crm_contract_item, R.string.crm_back_pay_contract_title, this, false);
        mApproverView = UIAction.initOptionalItem(view, R.id.to_person, R.string.publish_approval_person, this, false);
        mConsignerView = UIAction.initOptionalItem(view, R.id.consigner_item, R.string.consigner, this, false);
        mChannelSchool = UIAction.initOptionalItem(view, R.id.crm_agent_item, R.string.crm_client_info_v1p1_channel, this, true);

        hideToolbarViews();
        // fileButton is set by the base class and can be null.
        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
    }
}
