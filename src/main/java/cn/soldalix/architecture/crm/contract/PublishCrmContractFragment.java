/*
 * Collects the fields of a CRM contract, checks them and turns them into a contract message.
 * onCreate reads the group and the optional msg_id and address arguments, and onViewCreated wires
 * every row to onClick. onActivityCreated resolves the group's parent record, reads cached
 * categories and requests fresh ones. Each row click starts a picker activity with its own request
 * code, and onActivityResult stores the result in a field and updates that row's text; server
 * replies arrive in handleResponse. buildMessage requires the client to be set before recipients,
 * project and related contract can be picked, checks every field in a fixed order and serializes a
 * ContractDetail into the message JSON.
 */
package cn.soldalix.architecture.crm.contract;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.fragment.CountAmountFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AmountViewUtils;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建合同
 */
@FragmentName("PublishCrmContractFragment")
public class PublishCrmContractFragment extends BasePublishFragment implements DialogInterface.OnClickListener,
        View.OnClickListener, ViewStateListener, PickerBase.PickerEventListener, OptionsDialog.OnItemSelectListener,
        BackPressHandler {

    /**
     * Group identifiers copied from the arguments in onCreate; groupNumber also keys the group
     * lookup in onActivityCreated and becomes the message's group id.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;

    protected String msgId;
    /**
     * onConfirm stores signDate at the start of its day and endDate at the end of its day, so a
     * contract may start and end on the same day; planDate is stored exactly as picked.
     */
    protected Date signDate;
    protected Date endDate;
    protected Date planDate;

    protected TextView contractTypeText;
    protected EditText contractNameEdit;
    protected TextView clientText;
    protected TextView referralText;
    protected TextView recipientsText;
    protected TextView confirmText;
    protected TextView signDateText;
    protected TextView endDateText;
    protected TextView planDateText;
    protected DatePicker datePicker;
    protected TextView projectText;
    protected LinearLayout productList;
    protected View relativeContractItem;
    protected TextView relativeContractText;
    protected TextView moneyText;
    protected LinearLayout payTypeContainer;
    protected EditText yearFeeEdit;
    protected View referralView;
    protected TextView agentText;
    /**
     * Set either by the channel picker result (request 1111) or from a client's m_client_agent
     * metadata entry when a client is chosen (request 306).
     */
    protected SchoolListResp.SchoolItem agentInfo;

    protected CrmClientInfoResp.ClientInfo client;
    protected CrmClientInfoResp.ClientInfo referralClient;
    protected ProjectResp.ProjectInfo project;
    protected List<GroupRelationInfo> recipients;
    protected GroupRelationInfo confirmer;
    /**
     * productMap uses the product type string as its key (removeProduct looks entries up by the
     * type extra); paymentMap is keyed by position and filled through AmountViewUtils.
     */
    protected Map<String, ContractDetail.ContractProduct> productMap;
    protected Map<Integer, ContractDetail.ContractPayment> paymentMap;
    protected ContractResp.ContractItem relativeContract;
    /**
     * Recomputed by AmountViewUtils whenever a product is added or removed; buildMessage rejects
     * the form while it is null or its integer part is zero.
     */
    protected BigDecimal totalMoney;
    /**
     * Reset to an empty list each time the product section is rebuilt, then passed to the product
     * list screen and to addItemViews.
     */
    protected ArrayList<String> productIds;
    protected List<ContentQueries.MsgMemberRecord> pendingList;
    protected ContractDetail contract;

    /**
     * Set only when a category is picked in onItemSelected; buildMessage reads this.categoryName
     * for the type name, while its own local of the same name holds the text of the type view.
     */
    protected String categoryName;
    protected String categoryValue;

    /**
     * JSON taken from the "address" argument; showRelativeContract reads its contractId and name
     * keys.
     */
    private String address;

    /**
     * categories holds the raw cached or loaded list, but the picker shows only categoryOptions,
     * which applyCategories fills once a server response arrives.
     */
    private List<CategoryResp.Category> categories;
    private List<CategoryResp.Category> categoryOptions;
    private OptionsDialog categoryPicker;
    private CustomDialog discardDialog;

    /**
     * pendingPosition is set when an existing payment row is clicked and cleared once request 4105
     * returns, so null there means "add a new row"; editPosition is the child index of the last
     * clicked product row.
     */
    private Integer pendingPosition;
    private Integer editPosition;

    /**
     * 1, 2 or 3 selects whether onConfirm writes the sign, end or plan date; onClick sets it just
     * before showing the shared picker.
     */
    public Integer pickerType = null;
    private String sourceId;
    private CategoryLogic categoryRequest;

    @Override
    protected int getMaxImages() {
        return 100;
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    protected int getHintRes() {
        return R.string.crm_back_pay_remark;
    }

    /**
     * The remark box is optional here, so the base class lets the form be sent with an empty
     * remark.
     */
    @Override
    protected boolean isContentRequired() {
        return false;
    }

    /**
     * Empty and protected so a subclass can prefill fields; it runs only when both group lookups
     * in onActivityCreated succeed.
     */
    protected void onDataLoaded() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every step below, including the category request and the related-contract row, is
        // skipped when the group row, its parent id or the parent row is missing.
        String uId = getUserId2();
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, uId);
        if (group != null) {
            String tags = group.getPId();
            if (!StringUtils.isEmpty(tags)) {
                ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateContent(getActivity(), ProviderUris.Group2.uri, tags, uId, "5");
                if (info != null) {
                    sourceId = info.getNumber();
                    // The cache file name and the request below use different fixed codes, so the
                    // cache only seeds categories and the picker still waits for the server reply.
                    String fileName = CategoryLogic.buildCategoryFileName(getUserId2(), sourceId, null, "54", null, null, null, null);
                    CategoryResp response = Utility.loadCacheJson(getActivity(), uId, fileName, CategoryResp.class);
                    // A code of 1 is the success value checked on every response in this class.
                    if (response != null && response.getCode() == 1) {
                        categories = response.getCategorys();
                    }

                    initHandler();
                    categoryRequest = new CategoryLogic(getActivity().getApplicationContext());
                    // Wrapping the fragment in WeakRefResponseListener routes the reply into
                    // handleResponse.
                    categoryRequest.requestCategoryListByGroup(uId, 0L, "99", sourceId, false, new WeakRefResponseListener(PublishCrmContractFragment.this));

                    onDataLoaded();
                    // onActivityCreated runs after onViewCreated, so relativeContractItem and
                    // relativeContractText already exist here.
                    showRelativeContract();
                }
            }
        }
    }

    /**
     * Example: address {"contractId":12,"name":"A"} yields a related contract with id 12 and name
     * A, and the row becomes visible even before the renewal category is picked.
     */
    private void showRelativeContract() {
        if (!StringUtils.isEmpty(address)) {
            JsonObject object = JsonHelper.parse2(address).getAsJsonObject();
            Long contractId = JsonHelper.getElement(object, "contractId").getAsLong();
            String contractName = JsonHelper.getElement(object, "name").getAsString();

            relativeContract = new ContractResp.ContractItem();
            relativeContract.id = contractId;
            relativeContract.name = contractName;
            relativeContractItem.setVisibility(View.VISIBLE);
            relativeContractText.setText(relativeContract.name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached, when its views and activity are
        // gone.
        if(!isAdded()) {
            return;
        }
        // Results that were not OK go to the base class along with any request code this switch
        // does not handle.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Confirmer chosen from the member list opened by the confirm row; the newest choice
            // replaces the old one.
            case 309: {
                if (data != null) {
                    String resultJson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(resultJson)) {
                        GroupRelationInfo member = GroupRelationInfo.parseInfo(resultJson);
                        if (null != member) {
                            confirmer = member;
                            confirmText.setText(StringUtils.nullToEmpty(member.getName()));
                        }
                    }
                }
                break;
            }
            // Payment editor result: when a payment row was clicked, pendingPosition says which
            // row to update; otherwise the "add" row was used and a new row is appended.
            case 4105: {
                String arg = data.getStringExtra("text");
                if (!StringUtils.isEmpty(arg)) {
                    ContractDetail.ContractPayment item = GsonUtil.getGson().fromJson(arg, ContractDetail.ContractPayment.class);
                    if (item != null) {
                        if (paymentMap == null) {
                            paymentMap = new HashMap<>();
                        }
                        if (pendingPosition != null) {
                            AmountViewUtils.updatePayRecordView(payTypeContainer, item, paymentMap, pendingPosition);
                            pendingPosition = null;
                        } else {
                            AmountViewUtils.addPayRecordView(getActivity(), paymentMap, item, payTypeContainer, this);
                        }
                    }
                }
                break;
            }
            // Referral client chosen from the client list opened by the referral row; it is
            // required only for the referral category.
            case 310: {
                if (data != null) {
                    String arg = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(arg)) {
                        CrmClientInfoResp.ClientInfo item = CrmClientInfoResp.ClientInfo.fromJson5(arg);
                        if (item != null) {
                            referralClient = item;
                            referralText.setText(StringUtils.nullToEmpty(referralClient.getName()));
                        }
                    }
                }
                break;
            }
            // CountAmountFragment reply: a non-empty type extra means "delete the product with
            // that key"; otherwise the JSON product is written at editPosition and the total is
            // recalculated.
            case 1112: {
                String countAmount = data.getStringExtra("text");
                String type = data.getStringExtra("type");
                if (productMap == null) {
                    productMap = new HashMap<>();
                }
                if (!StringUtils.isEmpty(type)) {
                    removeProduct(type);
                } else {
                    if (!StringUtils.isEmpty(countAmount)) {
                        ContractDetail.ContractProduct product = GsonUtil.getGson().fromJson(countAmount, ContractDetail.ContractProduct.class);
                        if (product != null) {
                            totalMoney = AmountViewUtils.addCardAmount(getActivity(), product, productList, editPosition, moneyText, productMap);
                        }
                    }
                }
                break;
            }
            // Contract picked from the related-contract list, which is opened only after a client
            // is chosen.
            case 4102: {
                String arg = data.getStringExtra("text");
                if (!StringUtils.isEmpty(arg)) {
                    ContractResp.ContractItem item = ContractResp.ContractItem.parse(arg);
                    if (item != null) {
                        relativeContract = item;
                        relativeContractText.setText(item.getName());
                    }
                }
                break;
            }
            // Project picked from the list filtered by the current client's id.
            case 308: {
                if (data != null) {
                    String resultJson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(resultJson)) {
                        ProjectResp.ProjectInfo c = ProjectResp.ProjectInfo.parse(resultJson);
                        if (null != c) {
                            project = c;
                            projectText.setText(StringUtils.nullToEmpty(project.getName()));
                        }
                    }
                }
                break;
            }
            // If the JSON does not parse, agentInfo becomes null and buildMessage asks for the
            // channel again.
            case 1111: {
                // 渠道
                String resultJson = data.getStringExtra("text");
                if (!StringUtils.isEmpty(resultJson)) {
                    agentInfo = SchoolListResp.SchoolItem.parse(resultJson);
                    if (null != agentInfo) {
                        String name = agentInfo.getName();
                        agentText.setText(StringUtils.nullToEmpty(name));
                    }
                }
                break;
            }
            // Products picked in the product list screen are handed to addItemViews together with
            // productIds.
            case 28672: {
                String strData = data.getStringExtra("text");
                if (!StringUtils.isEmpty(strData)) {
                    List<ContractDetail.ContractProduct> list = Utility.parseJsonList(strData,
                            ContractDetail.ContractProduct.class);

                    AmountViewUtils.addItemViews(getActivity(), list, productList, this, productIds);
                }
                break;
            }
            // Even if parsing fails, recipients is replaced with a new list, leaving it empty, and
            // the summary text is redrawn from that list.
            case 307: {
                if (data != null) {
                    String resultJson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(resultJson)) {
                        GroupRelationInfo c = GroupRelationInfo.parseInfo(resultJson);
                        recipients = new ArrayList<>();
                        if (null != c) {
                            recipients.add(c);
                        }
                        Utility.showRelationSummary(getActivity(), recipientsText, recipients, R.string.group_info_count_fmt);
                    }
                }
                break;
            }
            // Client result; a new client can invalidate the chosen project and the recipients,
            // which are tied to the previous client.
            case 306: {
                if (data != null) {
                    // 客户
                    String resultJson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(resultJson)) {
                        CrmClientInfoResp.ClientInfo c = CrmClientInfoResp.ClientInfo.fromJson5(resultJson);
                        if (null != c) {
                            // The project is cleared when it belonged to a different client,
                            // including one without an id, because projects are listed per client.
                            if (project != null) {
                                if (client != null && (client.getId() == null || !client.getId().equals(c.getId()))) {
                                    project = null;
                                    projectText.setText("");
                                }
                            }

                            // Managers are reloaded when recipients exist but the client changed,
                            // or when there are no recipients. Example: recipients [A] and the
                            // same client id picked again keeps A. client is set before each call
                            // because loadManagers reads client.getGroupId().
                            if (recipients != null && !recipients.isEmpty() && client != null
                                    && (client.getId() == null || !client.getId().equals(c.getId()))) {
                                client = c;
                                loadManagers();
                            } else {
                                client = c;
                                if (recipients == null || recipients.isEmpty()) {
                                   loadManagers();
                                }
                            }
                            client = c;
                            clientText.setText(StringUtils.nullToEmpty(client.getName()));

                            // Only the first m_client_agent entry is used. When the metadata list
                            // is empty the channel text is cleared but agentInfo keeps its old
                            // value; a non-empty list without that key leaves both unchanged.
                            List<MetaData> metaDataList = c.getMetaDatas();
                            if (!Utility.isEmpty(metaDataList)) {
                                for (MetaData meta : metaDataList) {
                                    if ("m_client_agent".equals(meta.getKey())) {
                                        agentText.setText(meta.getValue());
                                        if (agentInfo == null) {
                                            agentInfo = new SchoolListResp.SchoolItem();
                                        }
                                        agentInfo.setId(Long.valueOf(meta.getValueId()));
                                        agentInfo.setName(meta.getValue());
                                        break;
                                    }
                                }
                            } else {
                                agentText.setText("");
                            }
                        }
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first closes the shared date picker so that it never stays open over another
        // row.
        int id = v.getId();
        if (datePicker != null) {
            datePicker.hide();
        }
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_contract_sign_date_item) {
            pickerType = 1;

            datePicker.setDate(signDate == null ? new Date() : signDate);
            datePicker.showAfterHidingKeyboard();
            hideKeyboard();
        } else if (id == R.id.crm_contract_over_date_item) {
            pickerType = 2;

            if (signDate == null) {
                showLongToastRes(R.string.crm_contract_sign_date_toast);
            } else {
                Date date;
                if (endDate == null) {
                    date = signDate;
                } else {
                    date = endDate;
                }
                datePicker.setDate(date);
                datePicker.showAfterHidingKeyboard();
                hideKeyboard();
            }
        } else if (id == R.id.crm_contract_client_item) {
            Intent intent = NormalActivity.openCrmClientList(getActivity(), groupNumber, groupName);
            startActivityForResult(intent, 306);
        } else if (id == R.id.crm_referral_client_item) {
            Intent intent = NormalActivity.openCrmClientList(getActivity(), groupNumber, groupName);
            startActivityForResult(intent, 310);
        } else if (id == R.id.crm_contract_to_item) {
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
            } else {
                ArrayList<String> userIds = null;
                if (recipients != null && !recipients.isEmpty()) {
                    userIds = new ArrayList<>();
                    for (GroupRelationInfo info : recipients) {
                        String userId = info.getUserId();
                        if (!userIds.contains(userId)) {
                            userIds.add(userId);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, userIds, null);
                GroupMembers.putSelectType(intent, 0);
                GroupMembers.putShowSelectAll(intent, false);
                startActivityForResult(intent, 307);
            }
        } else if (id == R.id.crm_contract_project_item) {
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
            } else {
                Intent intent = NormalActivity.openClientSelect(getActivity(), String.valueOf(client.getId()), client.getName(), groupNumber, Integer.valueOf(1));
                startActivityForResult(intent, 308);
            }
        } else if (id == R.id.crm_contract_confirm_item) {
            ArrayList<String> userIds = null;
            if (confirmer != null) {
                userIds = new ArrayList<>();
                userIds.add(confirmer.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(groupId), groupNumber, groupName, false, null, userIds);
            startActivityForResult(intent, 309);
        } else if (id == R.id.crm_contract_client_type_item) {
            showCategoryPicker();
        } else if (id == R.id.agent) {
            Intent intent = NormalActivity.openTypeGroup(getActivity(), groupNumber, 2);
            startActivityForResult(intent, 1111);
        } else if (id == R.id.custom_id) {
            ContractDetail.ContractProduct item = (ContractDetail.ContractProduct) v.getTag();
            if (item != null) {
                editPosition = (Integer) v.getTag(R.id.value);
                String json = GsonUtil.getGson().toJson(item);
                String gId = groupNumber;
                if (!StringUtils.isEmpty(item.type)) {
                    gId = item.groupId;
                }
                Intent intent = NormalActivity.openTypedClass(getActivity(), json, gId, item.type, CountAmountFragment.class);
                startActivityForResult(intent, 1112);
            }
        } else if (id == R.id.crm_relative_contract_item) {
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
            } else {
                Intent intent = NormalActivity.openRelativeContractList(getActivity(), client.getId().toString());
                startActivityForResult(intent, 4102);
            }
        } else if (id == R.id.action) {
            Intent intent = NormalActivity.buildCrmListIntent(getActivity(), productIds, sourceId);
            startActivityForResult(intent, 28672);
        } else if (id == R.id.pay_type_container) {
            Intent intent = NormalActivity.buildTextPayloadIntent(getActivity(), null);
            startActivityForResult(intent, 4105);
        } else if (id == R.id.tag_message_id) {
            ContractDetail.ContractPayment item = (ContractDetail.ContractPayment) v.getTag();
            if (item != null) {
                pendingPosition = (Integer) v.getTag(R.id.position);
                String json = GsonUtil.getGson().toJson(item);
                Intent intent = NormalActivity.buildTextPayloadIntent(getActivity(), json);
                startActivityForResult(intent, 4105);
            }
        } else if (id == R.id.crm_contract_plan_date_item) {
            pickerType = 3;

            datePicker.setDate(planDate == null ? new Date() : planDate);
            datePicker.showAfterHidingKeyboard();
            hideKeyboard();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Clears the recipients, then fills them with the first manager from the cache so the row
     * shows a name at once; the network request that follows replies to handleResponse. Needs
     * client to be non-null.
     */
    private void loadManagers() {
        recipients = null;
        recipientsText.setText("");
        String uId = getUserId2();
        String targetId = client.getGroupId();
        String fileName = GroupManager.buildFileGroupKey(uId, "managers", targetId, (String) null);
        GroupResp res = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, GroupResp.class);
        if (res != null) {
            List<GroupRelationInfo> list = res.getRelations();
            if (list != null && !list.isEmpty()) {
                GroupRelationInfo reInfo = list.get(0);
                recipients = new ArrayList<>();
                recipients.add(reInfo);
                recipientsText.setText(StringUtils.nullToEmpty(reInfo.getName()));
            }
        }
        GroupManager manager = new GroupManager(getActivity());
        manager.getGroupManagers(uId, targetId, "managers", true, 0L,
                new WeakRefResponseListener(this));
    }

    /**
     * An empty or missing list keeps the previous options, so a bad reply never empties the
     * picker.
     */
    private void applyCategories(CategoryResp response) {
        if (response.getCategorys() != null && !response.getCategorys().isEmpty()) {
            categoryOptions = response.getCategorys();
        }
    }

    /**
     * Requests can finish after the fragment is detached, hence the isAdded guard.
     */
    @Override
    protected void handleResponse(Response response) {
        if(!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1280:
                CategoryResp allR = (CategoryResp) response.getData();
                if (allR != null && allR.getCode() == 1) {
                    categories = allR.getCategorys();
                    // For this request, categoryOptions is changed only when the first category
                    // has type "99", the same type code sent in onActivityCreated.
                    if (categories != null && !categories.isEmpty() && "99".equals(categories.get(0).getType())) {
                        applyCategories(allR);
                    }
                }
                break;
            case 1294:
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    applyCategories(r);
                }
                break;
            // Send results: progress is dismissed in both cases, and only a success code closes
            // the screen with an empty OK result.
            case 1026:
            case 1027: {
                dismissProgress();
                MessageListResp mResp = (MessageListResp) response.getData();
                if (mResp != null && mResp.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Manager reply: its first relation becomes the only recipient; a failed or empty
            // reply keeps what the cache gave.
            case 264: {
                GroupResp res = (GroupResp) response.getData();
                if (res != null && res.getCode() == 1) {
                    List<GroupRelationInfo> list = res.getRelations();
                    if (list != null && !list.isEmpty()) {
                        recipients = new ArrayList<>();
                        GroupRelationInfo reInfo = list.get(0);
                        recipients.add(reInfo);
                        recipientsText.setText(StringUtils.nullToEmpty(reInfo.getName()));
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The presence of msg_id switches the title to edit mode and makes removeProduct mark products
     * instead of dropping them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");

        if (bundle.containsKey("msg_id")) {
            msgId = bundle.getString("msg_id");
        }
        address = bundle.getString("address");
    }

    /**
     * The picker is cleared both here and in onDestroyView; whichever runs first nulls it, so the
     * other does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (categoryPicker != null) {
            categoryPicker.clear();
            categoryPicker = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoryPicker != null) {
            categoryPicker.clear();
            categoryPicker = null;
        }
    }

    @Override
    public void onLayoutChanged(boolean visible, int l, int t, int r, int b) {

    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * The picker is redrawn whenever its page changes.
     */
    @Override
    public void onPageChanged(int index) {
        datePicker.refresh();
    }

    /**
     * A rejected date shows a toast and returns before hide(), so the picker stays open for
     * another try. Example: with the end date on the 10th, picking the 12th as sign date is
     * refused; picking the 10th is accepted because before() is false for the same instant and
     * endDate sits at the end of its day.
     */
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date == null) {
            if (datePicker != null) {
                datePicker.hide();
            }
            return;
        }
        if (pickerType == 1) {
            if (endDate != null && (endDate.before(date))) {
                showLongToastRes(R.string.crm_contract_start_before_end_toast);
                return;
            }
            signDate = date;
            signDate = DateTimeUtil.startOfDay(signDate);
            signDateText.setText(DateTimeUtil.formatDayDate(getActivity(), signDate));
        } else if (pickerType == 2) {
            if (signDate != null && date.before(signDate)) {
                showLongToastRes(R.string.crm_contract_end_before_start_toast);
                return;
            }
            endDate = date;
            endDate = DateTimeUtil.endOfDay(endDate);
            endDateText.setText(DateTimeUtil.formatDayDate(getActivity(), endDate));
        } else if (pickerType == 3) {
            planDate = date;
            planDateText.setText(DateTimeUtil.formatDayDate(getActivity(), planDate));
        }
        datePicker.hide();
    }

    /**
     * No picker item is ever reported as selectable.
     */
    @Override
    public boolean isSelectable(int index) {
        return false;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_crm_contract, container, false);
    }

    /**
     * The content view must exist before onActivityCreated, which writes into relativeContractItem
     * and relativeContractText.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_contract_new_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));

        view.findViewById(R.id.crm_contract_client_item).setOnClickListener(this);
        referralView = view.findViewById(R.id.crm_referral_client_item);
        referralView.setOnClickListener(this);
        clientText = (TextView) view.findViewById(R.id.crm_contract_client);
        referralText = (TextView) view.findViewById(R.id.crm_referral_client);
        recipientsText = (TextView) view.findViewById(R.id.crm_contract_to);
        view.findViewById(R.id.crm_contract_client_type_item).setOnClickListener(this);
        view.findViewById(R.id.crm_contract_to_item).setOnClickListener(this);
        view.findViewById(R.id.crm_contract_confirm_item).setOnClickListener(this);
        confirmText = (TextView) view.findViewById(R.id.crm_contract_confirm);
        signDateText = (TextView) view.findViewById(R.id.crm_contract_sign_date);
        view.findViewById(R.id.crm_contract_sign_date_item).setOnClickListener(this);
        endDateText = (TextView) view.findViewById(R.id.crm_contract_over_date);
        view.findViewById(R.id.crm_contract_over_date_item).setOnClickListener(this);
        // initOptionalItem returns the value text view of the plan date row and registers this
        // fragment for its clicks.
        planDateText = UIAction.initOptionalItem(view, R.id.crm_contract_plan_date_item, R.string.crm_contract_plan, this, false);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.hide();
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        productList = (LinearLayout) view.findViewById(R.id.product_list);
        contractTypeText = (TextView) view.findViewById(R.id.crm_contract_type);
        contractNameEdit = (EditText) view.findViewById(R.id.crm_contract_name);
        projectText = (TextView) view.findViewById(R.id.crm_contract_project);
        view.findViewById(R.id.crm_contract_project_item).setOnClickListener(this);
        // The annual fee row uses the shared key/value/unit layout; the watcher limits its
        // decimals to two places.
        yearFeeItem = view.findViewById(R.id.crm_year_fee);
        TextView keyView = (TextView) yearFeeItem.findViewById(R.id.key);
        keyView.setText(R.string.crm_contract_year_fee);
        yearFeeEdit = (EditText) yearFeeItem.findViewById(R.id.value);
        yearFeeEdit.setHint(R.string.hint_should);
        yearFeeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        yearFeeEdit.addTextChangedListener(new DecimalInputWatcher(yearFeeEdit));
        TextView unitView = (TextView) yearFeeItem.findViewById(R.id.unit);
        unitView.setText(R.string.crm_contract_service_fee_unit);

        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        window.setCallback(this);
        // Keyboard detection by measuring is turned on below API 19, when translucent status is
        // off, or when isNotInMainHost() is false.
        if (Build.VERSION.SDK_INT < 19 || !AppConfig.TRANSLUCENT_STATUS_ENABLED || !isNotInMainHost()) {
            window.setDetectOnMeasure(true);
        }
        hideToolbarViews();
        // A msg_id argument means an existing contract is being edited, so the title changes.
        if (!StringUtils.isEmpty(msgId)) {
            UIAction.setFragmentTitleRes(this, R.string.edit_contract_title);
        }
        View agentItem = view.findViewById(R.id.agent);
        agentText = (TextView) agentItem.findViewById(R.id.value);
        agentItem.setOnClickListener(this);
        UIAction.setKeyTextRes(agentItem, R.string.crm_contract_relative_agent);
        UIAction.setValueHintRes(agentItem, R.string.hint_should);

        relativeContractItem = view.findViewById(R.id.crm_relative_contract_item);
        relativeContractText = (TextView) relativeContractItem.findViewById(R.id.crm_relative_contract);
        relativeContractItem.setOnClickListener(this);

        // Both sections are built from scratch here; the product section must come first because
        // it creates moneyText and productIds.
        rebuildProductSection();
        addPayTypeView(view);
    }

    /**
     * findViewById runs before the add row is inserted, so it returns the container; the row then
     * takes the same id, which onClick reads as "add a payment".
     */
    private void addPayTypeView(View view) {
        View payTypeSection = view.findViewById(R.id.pay_type_section);
        TextView title = (TextView) payTypeSection.findViewById(R.id.section_title);
        title.setText(R.string.crm_pay_type);

        payTypeContainer = (LinearLayout) view.findViewById(R.id.pay_type_container);
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, payTypeContainer, false);
        item.setOnClickListener(this);
        item.setId(R.id.pay_type_container);
        TextView key = (TextView) item.findViewById(R.id.key);
        key.setText(R.string.add_category_course_title);
        payTypeContainer.addView(item);
    }

    private View yearFeeItem;

    /**
     * Child order after a rebuild: 0 is the section header, 1 the total-money row, 2 the add row;
     * product rows added later are indexed by their child position.
     */
    private void rebuildProductSection() {
        if (productList != null) {
            productIds = new ArrayList<>();
            // 清除以前的内容项
            productList.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.list_section_item, productList, false);
            productList.addView(view);

            View baseItem = inflater.inflate(R.layout.pref_item_a, productList, false);
            TextView key = (TextView) baseItem.findViewById(R.id.key);
            // The key takes all free width and is right-aligned, while the value shrinks to its
            // content, so the total sits against the right edge.
            LinearLayout.LayoutParams keyParams = (LinearLayout.LayoutParams) key.getLayoutParams();
            keyParams.weight = 1;
            keyParams.width = 0;
            key.setLayoutParams(keyParams);
            key.setText(R.string.compact_money_hint);
            key.setGravity(Gravity.RIGHT);
            View moreV = baseItem.findViewById(R.id.arrow);
            moreV.setVisibility(View.GONE);

            moneyText = (TextView) baseItem.findViewById(R.id.value);
            LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) moneyText.getLayoutParams();
            valueParams.weight = 0;
            valueParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            moneyText.setLayoutParams(valueParams);
            moneyText.setText(R.string.unit_money);
            productList.addView(baseItem);

            baseItem = inflater.inflate(R.layout.pref_item_a, productList, false);
            baseItem.setOnClickListener(this);
            baseItem.setId(R.id.action);
            key = (TextView) baseItem.findViewById(R.id.key);
            key.setText(R.string.add_category_course_title);
            ImageView moreView = (ImageView) baseItem.findViewById(R.id.arrow);
            Resources res = getActivity().getResources();
            Drawable drawable = res.getDrawable(R.drawable.ic_add_pressed);
            moreView.setImageDrawable(drawable);
            productList.addView(baseItem);
        }
    }

    /**
     * Removes the row at editPosition. For a new contract the product is dropped from the map;
     * when editing, it stays with status "d", so buildMessage still sends it in the product list.
     */
    private void removeProduct(String type) {
        productList.removeViewAt(editPosition);
        productIds.remove(type);
        if (StringUtils.isEmpty(msgId)) {
            productMap.remove(type);
        } else {
            productMap.get(type).status = "d";
        }

        // Re-indexes every child so later clicks report their current position. Example: after
        // removing child 4 of 6, the former child 5 is tagged 4.
        int count = productList.getChildCount();
        for (int i = 0; i < count; i++) {
            productList.getChildAt(i).setTag(R.id.value, i);
        }

        // The total is recomputed from productMap; AmountViewUtils also writes it into moneyText.
        totalMoney = AmountViewUtils.calculateTotalAmount(getActivity(), productMap, moneyText);
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * Used by handleBackPressed: any typed or chosen field, or base content, counts as unsaved
     * input. The plan date, project, confirmer and payments are not checked here.
     */
    @Override
    protected boolean hasContent() {
        return !StringUtils.isEmpty(contractTypeText.getText().toString().trim()) || !StringUtils.isEmpty(contractNameEdit.getText().toString().trim())
                || client != null || signDate != null || endDate != null || (productMap != null && !productMap.isEmpty())
                || (recipients != null && !recipients.isEmpty()) || !StringUtils.isEmpty(yearFeeEdit.getText().toString().trim()) || super.hasContent();
    }

    @Override
    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns null, so nothing
     * is sent. The renewal category also needs a related contract and the referral category a
     * referral client.
     */
    @Override
    protected Message buildMessage(boolean draftable) {
        Message message = null;
        String categoryName = contractTypeText.getText().toString().trim();
        if (StringUtils.isEmpty(categoryName)) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_type));
        } else if (StringUtils.isSameOrEqual(categoryName, getString(R.string.crm_contract_relative_continut))
                && relativeContract == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_relative));
        } else if (StringUtils.isSameOrEqual(categoryName, getString(R.string.crm_referral_contract))
                && referralClient == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_referral_client));
        } else {
            String name = contractNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contract_name_hint));
            } else if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
            } else if (project == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_project));
            } else if (agentInfo == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_client_info_v1p1_channel));
            } else if (Utility.isEmpty(recipients)) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_to));
            } else if (confirmer == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_confirm_title));
            } else if (signDate == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_sign_date));
            } else if (endDate == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_over_date));
            } else if (Utility.isMapEmpty(productMap) || (totalMoney == null || 0 == totalMoney.intValue())) {
                showLongToastRes(R.string.crm_contract_product_empty_toast);
            } else if (Utility.isMapEmpty(paymentMap)) {
                showLongToastRes(R.string.cmr_contract_pay_type);
            } else {
                // The base message is built only after every check has passed, then given the
                // sender, the fixed type and status codes, this group and a new reference id.
                message = super.buildMessage(draftable);
                Utility.fillMessageSender(message);
                message.setType("106501");
                message.setGroupId(groupNumber);
                message.setRefId(MessageManager.newUuid());
                message.setStatus("3");
                fillSignature(message);

                ContractDetail contract = new ContractDetail();
                contract.setRelations(recipients);
                contract.setAgentId(agentInfo.getId());
                contract.setAgentName(agentInfo.getName());
                if (referralClient != null) {
                    contract.setReferralId(referralClient.getId());
                    contract.setReferralName(referralClient.getName());
                }
                // The BigDecimal passes through its string form to become a double.
                contract.totalAmount = Double.parseDouble(totalMoney.toString());
                contract.setTypeName(this.categoryName);
                contract.setType(categoryValue);
                contract.setClientId(client.getId());
                contract.setClientName(client.getName());
                contract.setProjectId(project.getId());
                contract.setProjectName(project.getName());
                // The dates are converted by DateTimeUtil.formatGmtDate; the sign and end dates
                // carry the start-of-day and end-of-day times set in onConfirm.
                contract.deliveryDate = DateTimeUtil.formatGmtDate(getActivity(), planDate);
                String yearFee = yearFeeEdit.getText().toString().trim();
                // A blank annual fee field leaves that contract field unset instead of sending
                // zero.
                if (!StringUtils.isEmpty(yearFee)) {
                    contract.setAnnualServiceFee(Double.valueOf(Double.parseDouble(yearFee)));
                }

                contract.setName(name);
                contract.setStartDate(DateTimeUtil.formatGmtDate(getActivity(), signDate));
                contract.setDueDate(DateTimeUtil.formatGmtDate(getActivity(), endDate));
                if (relativeContract != null) {
                    contract.renewContractId = relativeContract.getId();
                    contract.renewContractName = relativeContract.getName();
                }
                // Every map entry is sent, including products marked "d" by removeProduct while
                // editing.
                ArrayList<ContractDetail.ContractProduct> datas = new ArrayList<>(productMap.values());
                contract.setProducts(datas);
                contract.payments = new ArrayList<>(paymentMap.values());

                String remark = getContentEditText().getText().toString().trim();
                if (!StringUtils.isEmpty(remark)) {
                    contract.remark = remark;
                }
                // The JSON is written last, after every contract field, including the optional
                // remark, has been filled.
                message.setMsgJson(contract.toJsonString());

                if (confirmer != null) {
                    // The confirmer becomes the only recipient user of the message, with type
                    // "executor" and status "1".
                    List<Praise> list = new ArrayList<>();
                    Praise praise = new Praise();
                    praise.setRefId(confirmer.getUserIdNumber());
                    praise.setUserType(confirmer.getUserType());
                    praise.setType("executor");
                    praise.setStatus("1");
                    praise.setName(confirmer.getName());
                    list.add(praise);
                    message.setToUsers(list);
                }
            }
        }
        return message;
    }

    /** Back with something typed asks first whether to drop the contract. */
    @Override
    public boolean handleBackPressed() {
        if (hasContent()) {
            discardDialog = UIAction.createConfirmDialog(getActivity(), this);
            discardDialog.show();
            return true;
        }
        return false;
    }

    /** "Yes" in the discard dialog closes the screen without sending. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            closeSelf();
        }
    }

    /**
     * Every category item is added with id 0 and the cancel item with id 101, so only cancel is
     * ignored. A category without an id is skipped as well.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == categoryPicker) {
            switch (item.getId()) {
                case 101:
                    break;
                default: {
                    CategoryResp.Category category = (CategoryResp.Category) item.getData();
                    if (category != null && category.getId() != null) {
                        // The name and value are trimmed before storing; the referral and
                        // related-contract rows are shown only when the name equals their category
                        // strings.
                        categoryName = category.getName().trim();
                        categoryValue = category.getValue().trim();
                        if (!StringUtils.isEmpty(category.getName())) {
                            contractTypeText.setText(category.getName());
                            toggleViewByText(categoryName, referralView, R.string.crm_referral_contract);
                            toggleViewByText(categoryName, relativeContractItem, R.string.crm_contract_relative_continut);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Compares categoryName with the string resource and shows the view on a match and hides it
     * otherwise.
     */
    protected void toggleViewByText(String categoryName, View view, int id) {
        if (StringUtils.isSameOrEqual(categoryName, getString(id))) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the dialog is showing or before any options have loaded; the dialog is
     * reused and its old items recycled before the current options and a cancel item are added.
     */
    private void showCategoryPicker() {
        if (categoryPicker == null || !categoryPicker.isShowing()) {
            if (categoryOptions == null || categoryOptions.isEmpty()) {
                return;
            }
            if (categoryPicker == null) {
                categoryPicker = new OptionsDialog(getActivity());
                categoryPicker.setItemListener(this);
            }
            categoryPicker.recycleItems();

            for (CategoryResp.Category category : categoryOptions) {
                categoryPicker.addItemWithData(0, category.getName(), category);
            }
            categoryPicker.addResItem(101, R.string.cancel);
            categoryPicker.show();
        }
    }

    /**
     * Keeps at most two decimals and a tidy leading zero. Examples: "12.345" becomes "12.34", "."
     * becomes "0.", "05" becomes "5", while "0.5" stays. Each setText fires onTextChanged again,
     * which stops because the rewritten text no longer matches a rule.
     */
    private class DecimalInputWatcher extends SimpleTextWatcher {

        private EditText editText;

        public DecimalInputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (charSequence.toString().contains(".")) {
                if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                    charSequence = charSequence.toString().subSequence(0,
                            charSequence.toString().indexOf(".") + 3);
                    editText.setText(charSequence);
                    editText.setSelection(charSequence.length());
                }
            }
            if (charSequence.toString().trim().equals(".")) {
                charSequence = "0" + charSequence;
                editText.setText(charSequence);
                editText.setSelection(2);
            }

            if (charSequence.toString().startsWith("0")
                    && charSequence.toString().trim().length() > 1) {
                if (!charSequence.toString().substring(1, 2).equals(".")) {
                    editText.setText(charSequence.toString().substring(1));
                    editText.setSelection(editText.getText().length());
                }
            }
        }
    }
}
