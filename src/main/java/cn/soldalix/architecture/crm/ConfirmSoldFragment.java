/*
 * Lists the user's contracts and, when one is tapped, records its id on an existing message by
 * updating that message with status "11". In onActivityCreated a cached contract response is shown
 * first, and then CRMManager fetches a fresh one. A 3860 response refills the list, and a 1027
 * response closes the fragment or shows an error. The right title button opens a CRM screen for
 * the group. When that screen returns RESULT_OK for request code 1, the contracts are fetched
 * again.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ProductOperationReq;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseItemListFragment;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("ConfirmSoldFragment")
public class ConfirmSoldFragment extends BaseItemListFragment<ContractResp.ContractItem> {

    /**
     * Parsed with Long.parseLong in submitContract, so it must be numeric.
     */
    private String msgId;
    private String groupNumber;
    private String messageType;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // A 3860 response refreshes the list. A failed response is ignored, so any cached list
            // stays on screen.
            case 3860:
                ContractResp resp = (ContractResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showContracts(resp);
                }
                break;
            // Unlike the default branch, a 1027 response is not passed to the base handler after
            // closing.
            case 1027:
                dismissProgress();

                MessageListResp resp2 = (MessageListResp) response.getData();
                if (resp2 == null || resp2.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                closeSelf();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The adapter's list is replaced as a whole and then notified, so a later network result fully
     * replaces the cached one.
     */
    private void showContracts(ContractResp resp) {
        KeyValueAdapter2<ContractResp.ContractItem> a = getOrCreateAdapter();
        a.setList(resp.getContracts());
        a.notifyDataSetChanged();
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_select_contract_title;
    }

    /**
     * The title is the client name and the subtitle is the contract name, taken through getItemId
     * and getItemName.
     */
    @Override
    protected String getItemTitle(ContractResp.ContractItem item) {
        return getItemId(item);
    }

    @Override
    protected String getItemSubtitle(ContractResp.ContractItem item) {
        return getItemName(item);
    }

    protected String getItemId(ContractResp.ContractItem item) {
        return item.getClientName();
    }

    protected String getItemName(ContractResp.ContractItem item) {
        return item.getName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The key is built from the user id, the group number and "contract". The cached JSON is
        // read from the file under that key.
        String key = CRMManager.buildCrmFileKey(userId, groupNumber, "contract", null, null,null, userId);
        ContractResp resp = Utility.loadCacheJson(getActivity(), userId, key, ContractResp.class);
        // Only a cached response with code 1 is shown. Either way the network request below still
        // runs.
        if (resp != null && resp.getCode() == 1) {
            showContracts(resp);
        }
        initHandler();
        // The user id is passed twice, as the code gives it, and the result reaches handleResponse
        // through the listener.
        new CRMManager(getActivity().getApplicationContext()).getCrmContractByUser(userId, userId, groupNumber, "contract", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 1 comes from the CRM screen started in onClick. Returning OK from it
            // reloads the contracts from the server.
            case 1:
                if (isAdded()) {
                    String userId = getUserId2();
                    initHandler();
                    new CRMManager(getActivity().getApplicationContext()).getCrmContractByUser(userId, userId, groupNumber, "contract", true, new WeakRefResponseListener(this));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
        messageType = args.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            // Positions count header views. For example, with one header, position 0 is the header
            // and is ignored, and position 1 is the first contract.
            int headCount = lv.getHeaderViewsCount();
            if (position - headCount < 0) {
                return;
            }
        }
        // getItemAtPosition goes through the ListView's adapter, which takes headers into account,
        // so the raw position is used here.
        Object o = parent.getItemAtPosition(position);
        if (o != null) {
            // The cast assumes the adapter holds only ContractItem objects.
            Long contractId = ((ContractResp.ContractItem) o).getId();
            submitContract(contractId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn:
                // Nothing opens without a group number, or when updateLsToCanceled returns null.
                // The returned info supplies the id, type and name for the CRM intent.
                if (!StringUtils.isEmpty(groupNumber)) {
                    ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                            ProviderUris.Group2.uri, groupNumber, getUserId2());
                    if (info != null) {
                        Intent intent = NormalActivity.createCrmIntent(getActivity(), info.getGId(), groupNumber, info.getType(), info.getName());
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void submitContract(Long contractId) {
        Message m = new Message();
        m.setId(Long.parseLong(msgId));
        m.setType(messageType);
        Utility.fillMessageSender(m);
        m.setRefId(MessageManager.newUuid());
        m.setGroupId(groupNumber);
        // The message is given status "11", and the user id from getUserId2 fills its member data.
        m.setStatus("11");
        Utility.fillMessageMember(getActivity(), m, groupNumber, getUserId2());

        ProductOperationReq req = new ProductOperationReq();
        ProductOperationReq.ProductOperation po = new ProductOperationReq.ProductOperation();
        po.setContractId(contractId);
        // The chosen contract id travels inside the request's borrow operation.
        req.setBorrow(po);
        // The toJson64 output becomes the message JSON sent by updateMessage.
        String content = req.toJson64();
        m.setMsgJson(content);
        showProgress(R.string.submitting_data, false);
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(m, getUserId2(),
                1, new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
    }
}
