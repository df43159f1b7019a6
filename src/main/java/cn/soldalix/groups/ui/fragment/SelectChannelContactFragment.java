/*
 * Lists the contacts of one CRM channel, named by the group_number argument, and returns the
 * tapped contact as JSON under "text". onCreate reads the group number. onActivityCreated then
 * shows a cached successful list for that number and requests a fresh one. handleResponse passes a
 * successful reply to showSchools, which fills the adapter from the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 选择渠道联系人
 */

@FragmentName("SelectChannelContactFragment")
public class SelectChannelContactFragment extends BaseContactListFragment {
    /**
     * Read in onCreate, so it is set before onActivityCreated builds the cache key and the request
     * from it.
     */
    private String groupNumber;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    protected String getItemTitle(SchoolListResp.SchoolItem item) {
        return item.getName();
    }

    /**
     * The list asks for titles through this overload, which delegates to the subtitle helper, so
     * each row's title is the item's extension.
     */
    @Override
    protected String getItemTitle(Object data) {
        return getItemSubtitle((SchoolListResp.SchoolItem) data);
    }


    protected String getItemSubtitle(SchoolListResp.SchoolItem item) {
        return item.getExtension();
    }

    @Override
    protected String getItemSubtitle(Object data) {
        // This overload delegates to the title helper, so each row's subtitle is the item's name.
        return getItemTitle((SchoolListResp.SchoolItem) data);
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_dynamic_contact;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The cache key combines the user, the "channel_contact" type and the group number, so
        // each channel has its own cached list.
        String key = CRMManager.buildCrmFileKey(userId, null, "channel_contact", null, groupNumber, null, null);
        SchoolListResp schoolListResp = Utility.loadCacheJson(getActivity(), userId, key, SchoolListResp.class);
        // Only a cached reply with code 1 is shown; the request below runs either way.
        if (schoolListResp != null && schoolListResp.getCode() == 1) {
            showSchools(schoolListResp);
        }

        initHandler();
        CRMManager manager = new CRMManager(getActivity());
        manager.getCrmChannelContactByChannelId(userId, groupNumber, "channel_contact", true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case R.id.get_crm_channel_request_id:
                SchoolListResp resp = (SchoolListResp) response.getData();
                // A null reply or any code other than 1 shows the response error and keeps
                // whatever list is already shown.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showSchools(resp);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onItemClick(AdapterView view, View convertView, int position, long id) {
        // Taps on header views are ignored: the position minus the header count must not be
        // negative. Parents that are not a ListView skip this check.
        if (!(view instanceof ListView) || (position - ((ListView) view).getHeaderViewsCount()) >= 0) {
            SchoolListResp.SchoolItem resource = (SchoolListResp.SchoolItem) view.getItemAtPosition(position);
            if (resource == null) {
                return;
            }
            Intent intent = new Intent();
            // The result carries the whole item, serialized by its toJson method.
            intent.putExtra("text", resource.toJson());
            setResultAndFinish(intent);
        }
    }

    private void showSchools(SchoolListResp resp) {
        // The adapter comes from the base class, which creates it on first use.
        KeyValueAdapter2<SchoolListResp.SchoolItem> adapter = getOrCreateAdapter();
        adapter.setItems(resp.getDatas());
        adapter.notifyDataSetChanged();
    }
}
