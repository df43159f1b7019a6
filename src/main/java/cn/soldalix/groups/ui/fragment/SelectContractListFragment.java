/*
 * Shows a client's contracts as a list and returns the tapped contract's text to the caller.
 * onActivityCreated first shows any cached list stored under a key built from user, client and
 * message type, then always requests a fresh list. handleResponse feeds a successful reply to
 * showContracts. The add button opens a CRM screen with request code 1, and onActivityResult
 * reloads the list when that screen returns RESULT_OK.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName(value = "SelectContractListFragment")
public class SelectContractListFragment extends BaseItemListFragment {

    private String groupNumber;
    private String groupName;
    private String clientId;
    private String messageType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle  bundle = getArguments();
        // getArguments is used without a null check, so the fragment must be created with
        // arguments.
        clientId = bundle.getString("clientId");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        // Without the "message_type" key, messageType stays null and is passed as null to both the
        // cache key and the request.
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");

        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_select_contract_title;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    protected String getItemTitle(Object item) {
        return getContractName((ContractResp.ContractItem) item);
    }

    @Override
    protected String getItemSubtitle(Object item) {
        return getContractSubtitle((ContractResp.ContractItem) item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        String fileName = CRMManager.buildCrmFileKey(userId, clientId, messageType, null, null, null, null);
        ContractResp contractList = Utility.loadCacheJson(getActivity(), userId, fileName, ContractResp.class);
        // A cache only counts when its code is 1; a cache with another code is not shown, but the
        // fresh request below still runs.
        if (contractList != null && contractList.getCode() == 1) {
            showContracts(contractList);
        }
        loadContracts();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3853: {
                ContractResp c = (ContractResp) response.getData();
                if (c != null && c.getCode() == 1) {
                    showContracts(c);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
    }

    private void loadContracts() {
        showProgress();
        new CRMManager(getActivity().getApplicationContext()).getCrmContractListByGroupNumber(getUserId(), clientId, messageType, true, new WeakRefResponseListener(this));
    }

    private void showContracts(ContractResp contractList) {
        KeyValueAdapter2<ContractResp.ContractItem> adapter = getOrCreateAdapter();
        // The items are replaced, not merged, so a fresh reply fully overwrites what the cache
        // showed.
        adapter.setItems(contractList.getDatas());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView view, View v, int position, long id) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // header rows carry no contract
            if (position - list.getHeaderViewsCount() < 0) {
                return;
            }
        }
        // Example: with one header row, a tap at position 0 returns early above, and position 1
        // reaches the first contract.
        ContractResp.ContractItem contract = (ContractResp.ContractItem) view.getItemAtPosition(position);
        if(contract != null && contract.getId() != null) {
            Intent intent = new Intent();
            // Only the contract's content goes back, under "text"; contracts without an id are
            // ignored and the screen stays open.
            intent.putExtra("text", contract.getContent());
            setResultAndFinish(intent);
        }
    }

    protected String getContractSubtitle(ContractResp.ContractItem item) {
        return item.getExtension();
    }

    protected String getContractName(ContractResp.ContractItem item){
        return item.getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the one the add button uses, so a successful add reloads the
                // list from the server.
                case 1:
                    if (isAdded()) {
                        loadContracts();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Only results that are not OK reach the base class; OK results with other request
            // codes are dropped.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Without a client id, the add button does nothing.
            if (!StringUtils.isEmpty(clientId)) {
                ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                        ProviderUris.Group2.uri, groupNumber, getUserId());
                // The CRM screen opens only if a group record comes back for this group number and
                // user.
                if (groupInfo != null) {
                    startActivityForResult(NormalActivity.createCrmIntent(getActivity(),
                            groupInfo.getGId(),
                            groupNumber,
                            groupInfo.getType(),
                            groupInfo.getName()), 1);
                }
            }
        } else {
            super.onClick(v);
        }
    }
}
