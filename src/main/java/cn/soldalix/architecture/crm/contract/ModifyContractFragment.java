/*
 * Reopens a published CRM contract message and sends it back as an update. onCreate keeps the
 * contract JSON from the arguments, and onViewCreated adds the modify-record row whose text view
 * holds the modify count. onDataLoaded parses the JSON into contract, fills the inherited form
 * fields and loads saved executor records into pendingList. buildMessage rebuilds the message
 * under the original msgId, writes the modify count and contract ids back into its JSON and merges
 * recipients with pendingList. sendMessageRequest submits it with MessageManager.updateMessage,
 * and handleResponse broadcasts and closes on success.
 */
package cn.soldalix.architecture.crm.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.MsgMemberRecord;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.AmountViewUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改发布合同
 */
@FragmentName("ModifyContractFragment")
public class ModifyContractFragment extends PublishCrmContractFragment  {
    /**
     * Set from initOptionalItem in onViewCreated. onDataLoaded writes the count into it and
     * buildMessage reads it back, so both need the view to exist.
     */
    private TextView modifyCountView;
    protected String messageJson;

    private void fillClientInfo(ContractDetail contract) {
        contractNameEdit.setText(StringUtils.nullToEmpty(contract.getName()));
        // Replaces any client with one built from the contract's client name and id. fillMetaInfo
        // attaches agent data to this object, so this must run first.
        client = new CrmClientInfoResp.ClientInfo();
        client.setClientName(contract.getClientName());
        client.setClientId(contract.getClientId());
        clientText.setText(StringUtils.nullToEmpty(client.getClientName()));
    }

    private void fillContractType(ContractDetail contract, String typeName) {
        // The type is matched against localized labels. The referral label shows the referral row.
        // The renewal label shows the related-contract row and rebuilds relativeContract from the
        // renew id and name. Any other type leaves both rows alone.
        if (StringUtils.isSameOrEqual(typeName, getString(R.string.crm_referral_contract))) {//内部转介合同
            referralView.setVisibility(View.VISIBLE);
            referralText.setText(StringUtils.nullToEmpty(contract.getReferralName()));
        } else if (StringUtils.isSameOrEqual(typeName, getString(R.string.crm_contract_relative_continut))) {//续约合同
            relativeContractItem.setVisibility(View.VISIBLE);

            relativeContractText.setText(StringUtils.nullToEmpty(contract.renewContractName));
            relativeContract = new ContractResp.ContractItem();
            relativeContract.id = contract.renewContractId;
            relativeContract.name = contract.renewContractName;
        }
    }

    private void fillSaleInfo(ContractDetail contract) {
        if (contract.getProjectId() != null && contract.getProjectId() != 0) {
            project = new ProjectResp.ProjectInfo();
            project.setId(contract.getProjectId());
            project.setName(contract.getProjectName());
            projectText.setText(StringUtils.nullToEmpty(contract.getProjectName()));
        }
    }

    private List<Praise> mergeItems(List<Praise> toUsers) {
        /**拼装已删除的接收人*/
        /**① 存在，则继续保留;*/
        /**② 不存在，则补一条status为d的记录*/
        List<Praise> result = null;
        // Null or empty recipients give null even when executor records exist. With no
        // pendingList, the recipients come back unchanged.
        if(toUsers == null || toUsers.isEmpty()){
            return null;
        }
        if (!Utility.isEmpty(pendingList)) {
            result = new ArrayList<>();
            // The first pass keeps, for each executor record, the recipient whose userId matches
            // the record's muId as a case-insensitive string. Example: records with muId 11 and 12
            // and recipients with userId 12 and 13 give a status-d entry for 11, then recipient
            // 12.
            for (MsgMemberRecord record : pendingList) {
                String type = record.getMuId();
                boolean isToUserExist = false;
                for (Praise praise : toUsers) {
                    String userNumber = String.valueOf(praise.getUserId());
                    if(StringUtils.isSameIgnoreCase(userNumber,type)){
                        result.add(praise);
                        isToUserExist = true;
                        break;
                    }
                }
                if(!isToUserExist){
                    Praise praise = new Praise();
                    praise.setStatus("d");
                    // getMId must hold a numeric string, otherwise parseLong throws.
                    praise.setId(Long.parseLong(record.getMId()));
                    result.add(praise);
                }
            }
            // The second pass appends recipients that match no record, so recipient 13 in the
            // example ends up last.
            for (Praise praise : toUsers) {
                boolean hasRecord = false;
                for (MsgMemberRecord record : pendingList) {
                    if (StringUtils.isSameIgnoreCase(String.valueOf(praise.getUserId()), record.getMuId())) {
                        hasRecord = true;
                        break;
                    }
                }
                if (!hasRecord) {
                    result.add(praise);
                }
            }
        }else {
            return toUsers;
        }
        return  result;
    }

    private void fillMetaInfo(ContractDetail contract) {

        // Only a non-null, non-zero agent id is used. The client's meta data becomes a one-entry
        // list, so client must already exist.
        if (contract.getAgentId() != null && contract.getAgentId() != 0) {
            MetaData agentData = new MetaData();
            agentData.setUserId(contract.getAgentId());
            agentData.setObj(contract.getAgentName());
            List<MetaData> agentDatas = new ArrayList<>();
            agentDatas.add(agentData);
            client.setMetaDatas(agentDatas);

            agentText.setText(contract.getAgentName());
            agentInfo = new SchoolListResp.SchoolItem();
            agentInfo.setId(contract.getAgentId());
            agentInfo.setName(contract.getAgentName());
        }
    }

    private void loadSavedExecutors() {
        // Executor records saved for this message and user become pendingList, which mergeItems
        // later compares with the recipients. The first record becomes the confirmer shown on
        // screen.
        pendingList = MsgMemberRecord.queryByMsgAndType(ProviderUris.MemberMessage.uri, getActivity(), msgId, getUserId2(), "executor");
        if (Utility.isNotEmpty(pendingList)) {
            MsgMemberRecord record = pendingList.get(0);
            if (record != null) {
                confirmer = new GroupRelationInfo();
                confirmer.setUserId(record.getMuId());
                confirmer.setName(record.getName());
                confirmer.setUserType(record.getUType());
                confirmer.setType(record.getType());
                confirmText.setText(StringUtils.nullToEmpty(confirmer.getName()));
            }
        }
    }
    @Override
    protected Message buildMessage(boolean isDraft) {
        // The base message is built with isDraft false whatever the argument is, and a null result
        // ends the build.
        Message message =super.buildMessage(false);
        if(message ==null){
            return null;
        }
        // msgId must be numeric text, or parseLong throws.
        message.setId(Long.parseLong(this.msgId));

        // When contract is loaded, the base JSON is parsed again. A non-empty modify count from
        // the view replaces the stored count, and the loaded contract's id and msgId are written
        // in before the JSON is serialized back.
        if(contract !=null){
            ContractDetail conDetail = ContractDetail.parse(message.getMsgJson());
            String modifyCount = modifyCountView.getText().toString().trim();
            if(!StringUtils.isEmpty(modifyCount)){
                conDetail.modifyCount = modifyCount;
            }
            if (conDetail != null) {
                conDetail.setId(contract.getId());
                conDetail.setMsgId(contract.getMsgId());
                String json = conDetail.toJsonString();
                message.setMsgJson(json);

            }
        }

        List<Praise> unSubmitList = mergeItems(message.getToUsers());
        message.setToUsers(unSubmitList);

        return message;
    }
    @Override
    protected void handleResponse(Response response) {
        // For request id 1027, progress is dismissed first. Code 1 sends a local broadcast with
        // action is_from_project and closes the screen, and any other result shows the error.
        if (response.getRequestInfo().getRequestId() == 1027) {
            dismissProgress();
            MessageListResp r = (MessageListResp) response.getData();
            if (r != null && r.getCode() == 1) {
                //首先发送本地广播
                Intent intent = new Intent();
                //设置intent的Action属性
                intent.setAction("is_from_project");
                //发送广播
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                closeSelf();
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }
    protected void bindPayments(List<ContractDetail.ContractPayment> payments) {
        paymentMap = new HashMap<>();
        FragmentActivity activity = getActivity();
        if (payments != null) {
            for (ContractDetail.ContractPayment v : payments) {
                AmountViewUtils.addPayRecordView(activity, paymentMap, v, payTypeContainer, this);
            }
        }
    }
    protected void bindItems(List<ContractDetail.ContractProduct> productItems) {
        // Null or empty products leave the maps and the list untouched. With three products, the
        // cards get indexes 2, 3 and 4, and totalMoney keeps the value from the last call.
        if (!Utility.isEmpty(productItems)) {
            productMap = new HashMap<>();
            productIds = new ArrayList<>();
            AmountViewUtils.addItemViews(getActivity(), productItems, productList, this, productIds);
            int count = productItems.size();
            for (int i = 0; i < count; i++) {
                ContractDetail.ContractProduct item = productItems.get(i);
                totalMoney = AmountViewUtils.addCardAmount(getActivity(), item, productList, i + 2, moneyText, productMap);
            }
        }
    }

    @Override
    protected void onDataLoaded() {
        // Nothing is filled unless the message id and the JSON are both present and the JSON
        // parses.
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(messageJson) ) {
            return;
        }

        ContractDetail mDetail = ContractDetail.parse(messageJson);
        if (mDetail == null) {
            return;
        }
        contract = mDetail;
        getContentEditText().setText(StringUtils.nullToEmpty(contract.remark));
        modifyCountView.setText(contract.modifyCount==null?"0":StringUtils.nullToEmpty(contract.modifyCount));

        String type = mDetail.getTypeName();
        contractTypeText.setText(StringUtils.nullToEmpty(type));
        categoryName = type;
        categoryValue = mDetail.getType();

        fillContractType(mDetail, type);

        fillClientInfo(mDetail);

        fillMetaInfo(mDetail);

        fillSaleInfo(mDetail);

        loadSavedExecutors();

        // A null fee counts as 0, and 0 leaves the field empty instead of showing 0.0.
        Double fee = mDetail.getAnnualServiceFee() == null ? 0 : mDetail.getAnnualServiceFee();
        if (fee != 0.0) {
            yearFeeEdit.setText(String.valueOf(fee));
        }

        recipients = mDetail.getRelations();

        if (recipients != null && !recipients.isEmpty()) {
            GroupRelationInfo info = recipients.get(0);
            if (info != null) {
                recipientsText.setText(StringUtils.nullToEmpty(info.getName()));
            }
        }

        // The dates are parsed from GMT strings and shown as day dates. This step is skipped when
        // the fragment has no view.
        if (getView() != null) {
            String startDate = mDetail.getStartDate();
            if (!StringUtils.isEmpty(startDate)) {
                signDate = DateTimeUtil.parseGmtTime(getActivity(), startDate);
                signDateText.setText(DateTimeUtil.formatDayDate(getActivity(), signDate));
            }

            String endDate = mDetail.getDueDate();
            if (!StringUtils.isEmpty(endDate)) {
                this.endDate = DateTimeUtil.parseGmtTime(getActivity(), endDate);
                endDateText.setText(DateTimeUtil.formatDayDate(getActivity(), this.endDate));
            }
            String dateVal = mDetail.deliveryDate;
            if (StringUtils.isNotBlank(dateVal)) {
                planDate = DateTimeUtil.parseGmtTime(getActivity(), dateVal);
                planDateText.setText(DateTimeUtil.formatDayDate(getActivity(), planDate));
            }
        }

        bindItems(mDetail.getProducts());

        bindPayments(mDetail.payments);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crm_modify_record) {
            // Relies on contract being non-null, which onDataLoaded ensures when it completes.
            startActivity(NormalActivity.openGrade(getActivity(), "106501", contract.getId()));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            messageJson = bundle.getString("msgJson_text");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.crm_modify_record).setVisibility(View.VISIBLE);
        modifyCountView = UIAction.initOptionalItem(view, R.id.crm_modify_record, R.string.crm_modify_record, this, false);
    }
    @Override
    protected void sendMessageRequest() {
        // refId为空时生成一个
        if (StringUtils.isEmpty(pendingMessage.getRefId())) {
            pendingMessage.setRefId(MessageManager.newUuid());
        }

        initHandler();
        showProgress(R.string.submitting_data, false);
        // Sends an update of pendingMessage. The reply reaches handleResponse through the weak
        // listener, and progress stays visible until then.
        MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(pendingMessage, getUserId2(),
                1, new WeakRefResponseListener(this),
                MessageManager.getMessagesUri(groupNumber));

    }
}
