/*
 * Lists the CRM clients of a group so the user can pick one. onActivityCreated first shows a
 * cached client list if one was saved with success code 1, then always requests a fresh list, and
 * the reply with id 3851 replaces it. Both paths go through showClients, which sets the adapter
 * items and the clients field that search and getSourceList read. The title's add button opens
 * group creation with this group as the parent; a successful result requests the clients again.
 * Subclasses override the protected hooks to change the row text, the title button and the
 * returned result.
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
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.ui.fragment.SearchFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectCrmClientFragment")
public class SelectCrmClientFragment extends SearchFragment {
    private String groupName;
    private String groupNumber;
    private final int pageType = 1;
    /**
     * The list shown most recently, from the cache or the network. It is the same list object the
     * adapter holds.
     */
    private List<CrmClientInfoResp.ClientInfo> clients;

    /**
     * Text for the row key; a null name is shown as an empty string.
     */
    protected String getClientDisplayName(CrmClientInfoResp.ClientInfo info){
        return StringUtils.nullToEmpty(info.getName());
    }

    /**
     * The row value is empty by default; getItemValue shows whatever this returns.
     */
    protected String getClientSubtitle(CrmClientInfoResp.ClientInfo info){
        return "";
    }
    @Override
    protected int getItemLayout() {
        return R.layout.pref_item;
    }

    @Override
    protected String getItemValue(Object obj) {
        return  getClientSubtitle((CrmClientInfoResp.ClientInfo) obj);
    }

    @Override
    protected String getItemKey(Object obj) {
        return getClientDisplayName((CrmClientInfoResp.ClientInfo) obj);
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_client_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Controls both the group-name subtitle and the add button in onViewCreated.
     */
    protected boolean isTitleButtonVisible() {
        return true;
    }

    private void showClients(CrmClientInfoResp resp){
        KeyValueAdapter2<CrmClientInfoResp.ClientInfo> adapter=getOrCreateAdapter();
        clients=resp.getClients();
        adapter.setItems(clients);
        adapter.notifyDataSetChanged();
    }

    /**
     * Default result: the client serialized by toJson10 under "text", after which the screen
     * finishes.
     */
    protected void onClientSelected(CrmClientInfoResp.ClientInfo client) {
        Intent intent = new Intent();
        intent.putExtra("text", client.toJson10());
        setResultAndFinish(intent);
    }

    @Override
    protected List<CrmClientInfoResp.ClientInfo> filterList(SearchBar searchBar, String key) {
        if (clients==null||clients.isEmpty()){
            return null;
        }
        List<CrmClientInfoResp.ClientInfo> l = new ArrayList();
        l.addAll(clients);
        Iterator<CrmClientInfoResp.ClientInfo> iterator = l.iterator();
        for (String upperCaseKey = key.toUpperCase(); iterator.hasNext(); ) {
            String textToSearch = iterator.next().getName();
            if (textToSearch != null && textToSearch.toUpperCase().contains(upperCaseKey)) {
                continue;
            }
            iterator.remove();
        }
        return l;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The cache key is built from the user, the group number and "client". A cached list is
        // shown only if it has code 1, and the network request below runs in every case, so the
        // cache fills the screen until the reply arrives.
        String valueUrl = CRMManager.buildCrmFileKey(userId,groupNumber,"client",null,null,null,null);
        CrmClientInfoResp resp = Utility.loadCacheJson(getActivity(), userId, valueUrl,CrmClientInfoResp.class);
        if (resp!=null&&resp.getCode()==1){
            showClients(resp);
        }
        requestClients();
    }

    private void requestClients() {
        initHandler();
        String userId = getUserId2();
        // The reply comes back to handleResponse as request 3851 through a weak listener.
        new CRMManager(getActivity().getApplicationContext()).getCrmClientListByGroupNumber(userId,groupNumber,"client",true, new WeakRefResponseListener<SelectCrmClientFragment>(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        groupNumber=bundle.getString("group_number");
        groupName=bundle.getString("group_name");
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the code below
        // uses the activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 3851:{
                CrmClientInfoResp resp=(CrmClientInfoResp) response.getData();
                if (resp!=null&&resp.getCode()==1){
                    showClients(resp);
                }else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions below the header count belong to ListView headers, not clients, so they are
        // ignored.
        if (parent instanceof ListView) {
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        CrmClientInfoResp.ClientInfo client = (CrmClientInfoResp.ClientInfo) parent.getItemAtPosition(position);
        if (client != null) {
            onClientSelected(client);
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isTitleButtonVisible()) {
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
            UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // Group creation starts only when a group number is set and the local group record
            // exists. The record's GId is parsed as a long parent id, and request code 1 is used
            // for the result.
            if (!StringUtils.isEmpty(groupNumber)) {
                ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                if (group != null) {
                    Intent intent = CreateGroup.newIntent(getActivity());
                    CreateGroup.putParentInfo(intent, Long.parseLong(group.getGId()), groupName);
                    CreateGroup.putParentGroupNumber(intent, groupNumber);
                    startActivityForResult(intent, 1);
                }
            }

            return;
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only an OK result for request code 1 reloads the clients; any other code or a cancel
        // goes to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (isAdded()) {
                        requestClients();
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public List<CrmClientInfoResp.ClientInfo> getSourceList() {
        return clients;
    }

}
