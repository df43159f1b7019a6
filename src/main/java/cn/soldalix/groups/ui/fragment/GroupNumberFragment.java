/*
 * Shows a searchable list of contracts for a group and returns the tapped contract's id. On
 * activity creation it first fills the list from a cached ContractResp keyed by user and group,
 * then requests a fresh list from CRMManager. The reply with request id 3867 replaces that list.
 * contracts is the one source list: getSourceList hands it to the search base class, and
 * filterList narrows a copy of it by name.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择关联合同
 */
@FragmentName("SelectRelativeContractFragment")
public class GroupNumberFragment extends SearchFragment {

    private List<ContractResp.ContractItem> contracts;

    @Override
    protected String getItemTitle(Object o) {
        ContractResp.ContractItem item = (ContractResp.ContractItem) o;
        return getContractLabel(item);
    }

    protected String getContractLabel(ContractResp.ContractItem category) {
        // Each title is the contract name put through the crm_contract_fmt string, and nullToEmpty
        // keeps the label non-null.
        return StringUtils.nullToEmpty(getString(R.string.crm_contract_fmt, category.getName()));
    }



    @Override
    protected String getItemSubtitle(Object o) {
        ContractResp.ContractItem item = (ContractResp.ContractItem) o;
        return getContractSubtitle(item);
    }

    /**
     * Rows get an empty subtitle.
     */
    protected String getContractSubtitle(ContractResp.ContractItem category) {
        return "";
    }

    @Override
    protected void handleResponse(Response response) {
        // Late replies after the fragment is detached are ignored, since the error dialog and
        // adapter need an attached activity.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 3867:{
                ContractResp resp = (ContractResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    loadContracts(resp);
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


    // 把合同列表填入列表
    private void loadContracts(ContractResp categoryResp) {
        // The same method serves cached and network data, so a network reply simply replaces the
        // cached list in the shared adapter.
        contracts = categoryResp.getContracts();
        KeyValueAdapter2<ContractResp.ContractItem> adapter = getOrCreateAdapter();
        adapter.setList(contracts);
        adapter.notifyDataSetChanged();
    }

    //关联合同列表 数据来源源头(原始数据)
    @Override
    public List<ContractResp.ContractItem> getSourceList() {
        return contracts;
    }

    @Override
    protected List<ContractResp.ContractItem> filterList(SearchBar searchBar, String newText) {
        // With no contracts loaded, null is returned rather than an empty list.
        if (contracts == null || contracts.isEmpty()) {
            return null;
        }
        List<ContractResp.ContractItem> filterList = new ArrayList<ContractResp.ContractItem>();
        filterList.addAll(contracts);
        Iterator<ContractResp.ContractItem> it = filterList.iterator();
        // Matching is a case-insensitive substring test on the name: "abc" matches "ABC Lease",
        // and contracts without a name are always removed. The source list is copied first, so
        // removing items never alters contracts.
        newText = newText.toUpperCase();
        while (it.hasNext()) {
            ContractResp.ContractItem value = it.next();
            String name = value.getName();
            if (name == null || !name.toUpperCase().contains(newText)) {
                it.remove();
            }
        }
        return filterList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_contract_relative);
        Bundle bundle = getArguments();
        String groupNumber = bundle.getString("group_number");
        CRMManager cRMManager = new CRMManager(getActivity().getApplicationContext());
        String userId = getUserId2();
        // The cache key is built from the user and group number only, with every other key part
        // null.
        String key = CRMManager.buildCrmFileKey(getUserId2(), groupNumber,null, null, null, null, null);
        // 先显示缓存的合同列表
        ContractResp contractResp = Utility.loadCacheJson(getActivity(), userId, key, ContractResp.class);
        if (contractResp != null) {
            loadContracts(contractResp);
        }
        // The handler is installed before the network request so its reply can reach
        // handleResponse.
        initHandler();
        cRMManager.getContractList(groupNumber, userId, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ContractResp.ContractItem value_t = (ContractResp.ContractItem) parent.getItemAtPosition(position);
        // A null item leaves the screen open; otherwise the contract id is returned in the "text"
        // extra and the screen finishes.
        if (value_t != null)
        {
            Intent intent = new Intent();
            intent.putExtra("text", value_t.getId());
            setResultAndFinish(intent);
        }
    }

}
