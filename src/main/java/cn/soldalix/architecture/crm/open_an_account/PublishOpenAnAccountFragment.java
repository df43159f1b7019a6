/*
 * Form for publishing an account-opening request of message type "1287". It names a client, one of
 * that client's contracts, an ordered list of approvers and a single executor. Each row starts a
 * picker with its own request code: 1 for client, 2 for contract, 3 for approvers and 4 for
 * executor. onActivityResult parses the returned JSON into the matching field and row text, and
 * members reported through onPersonsLoaded prefill the approvers. buildMessage adds a data record
 * of client and contract, marks approvers as "to" receivers and the executor as an "executor"
 * receiver.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.fragment.SelectSortApprovalPersonFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MessageReceiverUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "PublishOpenAnAccountFragment")
public class PublishOpenAnAccountFragment extends BasePublishFragment {
    private TextView contractView;
    /**
     * Only set after a client exists. It is cleared whenever a client with a different id is
     * chosen.
     */
    private ContractResp.ContractItem contract;
    /**
     * Once set it never goes back to null, because only a parsed non-null result replaces it.
     */
    private CrmClientInfoResp.ClientInfo client;

    @Override
    protected int getTitleRes() {
        return R.string.publish_open_account_title;
    }

    /**
     * Approvers in the order given by the picker or the loaded member list. A null or empty list
     * never replaces it.
     */
    private List<GroupRelationInfo> relations;
    private GroupRelationInfo executor;
    private TextView auditView;
    private TextView executorView;
    private TextView clientView;

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_open_an_account_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the inherited message type to "1287" before the group's data is loaded.
        messageType = getMessageType();
        loadGroupData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contractView = UIAction.initOptionalItem(view, R.id.contract_item, R.string.crm_contract_title, this, false);
        clientView = UIAction.initOptionalItem(view, R.id.client_item, R.string.publish_contract_client, this, false);
        auditView = UIAction.initOptionalItem(view, R.id.approve_item, R.string.crm_audit, this, false);
        executorView = UIAction.initOptionalItem(view, R.id.execute_item, R.string.approval_executor_title, this, false);
    }

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String clientJson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(clientJson)) {
                        CrmClientInfoResp.ClientInfo info = CrmClientInfoResp.ClientInfo.fromJson5(clientJson);
                        if (info != null) {
                            // A different client id invalidates the current contract, so both the
                            // field and its row are cleared. Picking the same client again keeps
                            // the contract. Ids are compared as strings.
                            if (client == null || !String.valueOf(client.getId()).equals(String.valueOf(info.getId()))) {
                                contract = null;
                                contractView.setText("");
                            }
                            client = info;
                            clientView.setText(StringUtils.nullToEmpty(client.getName()));
                        }
                    }
                }
                break;
            case 2:
                if (null != data) {
                    String json = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(json)) {
                        ContractResp.ContractItem contractItem = ContractResp.ContractItem.parse(json);
                        if (null != contractItem) {
                            contract = contractItem;
                            // Name and number are joined with no separator, e.g. name "X" and
                            // number "01" display as "X01".
                            contractView.setText(contractItem.getName() + contractItem.getNumber());
                        }
                    }
                }
                break;
            case 3:
                // The picker returns a JSON list of people. An empty or unparsable list leaves the
                // current approvers unchanged.
                String content = data.getStringExtra("text");
                if (!StringUtils.isEmpty(content)) {
                    List<GroupRelationInfo> people = Utility.parseJsonList(content, GroupRelationInfo.class);
                    if (!Utility.isEmpty(people)) {
                        showRelations(people);
                    }
                }
                break;
            case 4:
                content = data.getStringExtra("text");
                if (!StringUtils.isEmpty(content)) {
                    // A result that fails to parse clears the executor and its row. An empty
                    // string leaves both as they were.
                    executor = GroupRelationInfo.parseInfo(content);
                    if (null == executor) {
                        executorView.setText("");
                    } else {
                        executorView.setText(StringUtils.nullToEmpty(executor.getName()));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contract_item) {
            // Contracts are listed per client, so their picker cannot open until a client is
            // chosen.
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
                return;
            }
            startActivityForResult(NormalActivity.createCrmIntent3(
                    getActivity(), String.valueOf(client.getId()), groupNumber, client.getName(), null), 2);
        } else if (id == R.id.approve_item) {
            startActivityForResult(SelectSortApprovalPersonFragment.newIntent(getActivity(), groupNumber, groupName, groupId, relations), 3);
        } else if (id == R.id.execute_item) {
            // The current executor, if any, is passed as preselected, and the member picker is
            // given select type 9.
            ArrayList<String> executorUserList = null;
            if (executor != null) {
                executorUserList = new ArrayList<>();
                executorUserList.add(executor.getUserId());
            }
            Intent i = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, executorUserList);
            GroupMembers.putSelectType(i, 9);
            startActivityForResult(i, 4);
        } else if (id == R.id.client_item) {
            startActivityForResult(NormalActivity.createMessageIntent(getActivity(), groupNumber, groupName), 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void addRecommendCheck(View view) {
    }

    @Override
    protected Message buildMessage(boolean sendNow) {
        Message message = super.buildMessage(sendNow);
        if (null != message) {
            // The checks run in order and stop at the first that reports true, and then null is
            // returned so nothing is sent. client needs no check: a contract can only be chosen
            // after a client, and client never goes back to null.
            if (validateInput(relations, 1, R.string.crm_audit)
                    || validateInput(executor, 1, R.string.approval_executor_title)
                    || validateInput(contract, 1, R.string.crm_contract_title)) {
                return null;
            }
            // Only the ids and names of the client and the contract go into the data JSON.
            DataRecord dataRecord = new DataRecord();
            dataRecord.clientId = client.getId();
            dataRecord.clientName = client.getName();
            dataRecord.contractId = contract.getId();
            dataRecord.contractName = contract.getName();
            message.setData(dataRecord.toJson());
            MessageReceiverUtil.addReceiversWithCallback(message, relations, new MessageReceiverUtil.ReceiverCallback() {
                @Override
                public void onReceiverAdded(Praise p, GroupRelationInfo relationInfo) {
                    // Each approver keeps its relation level as its sort value, so the receiver
                    // order follows the levels.
                    p.sort = relationInfo.level;
                    p.setType("to");
                }
            });
            // The executor is wrapped in a one-item list to reuse the same receiver helper, tagged
            // "executor" instead of "to".
            ArrayList<GroupRelationInfo> executors = new ArrayList<>(1);
            executors.add(executor);
            MessageReceiverUtil.addReceiversWithCallback(message, executors, new MessageReceiverUtil.ReceiverCallback() {
                @Override
                public void onReceiverAdded(Praise p, GroupRelationInfo relationInfo) {
                    p.setType("executor");
                }
            });
        }
        return message;
    }

    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupType, String schoolId) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishOpenAnAccountFragment.class);
        // Group number, name, type and school id travel as group extras for the base fragment to
        // read.
        NormalActivity.putGroupExtras(intent, groupNumber, groupName, groupType, schoolId);
        return intent;
    }

    @Override
    protected String getMessageType() {
        return "1287";
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> p) {
        super.onPersonsLoaded(p);
        showRelations(p);
    }

    /**
     * Several people show as a count, and one person shows by name. Null or empty input changes
     * neither the list nor the row.
     */
    public void showRelations(List<GroupRelationInfo> people) {
        if (!Utility.isEmpty(people)) {
            relations = people;
            if (relations.size() > 1) {
                auditView.setText(getString(R.string.group_person_count_fmt, relations.size()));
            } else {
                auditView.setText(StringUtils.nullToEmpty(relations.get(0).getName()));
            }
        }
    }
}
