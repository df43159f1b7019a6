/*
 * Lists the CRM contacts of a group and returns the one the user taps. The group number is read in
 * onCreate; onActivityCreated then shows a cached contact list if one was saved with success code
 * 1 and always requests a fresh one. The reply with id 3854 replaces the list through
 * showContacts. Tapping a contact that has an id returns it as JSON under "text" and finishes the
 * screen.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.logic.transport.data.ContactResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.fragment.ListPickerFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * crm，选择联系人
 */
@FragmentName("SelectCrmContactListFragment")
public class SelectCrmContactListFragment extends ListPickerFragment2<Contact> {

    /**
     * From the "group_number" argument; it is part of the cache key and is sent with the contact
     * request.
     */
    private String groupNumber;

    @Override
    protected int getTitleResId() {
        return R.string.crm_dynamic_contact;
    }

    @Override
    protected CharSequence getItemLabel(Contact obj) {
        return obj.getName();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored, since showing an error
        // or the list needs the activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 3854:{
                ContactResp resp=(ContactResp) response.getData();
                if (resp!=null&&resp.getCode()==1){
                    showContacts(resp);
                }else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }
    /**
     * Replaces the adapter items with the contacts from the reply.
     */
    private void showContacts(ContactResp resp) {
        KeyValueAdapter<Contact> adapter=getOrCreateAdapter();
        adapter.setItems(resp.getContacts());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The group number sits in a different slot of the key than in the client picker, and the
        // type is "crm_contact". A cached list with code 1 is shown before the network reply comes
        // in.
        String valueUrl = CRMManager.buildCrmFileKey(userId,null,"crm_contact",groupNumber,null,null,null);
        ContactResp resp = Utility.loadCacheJson(getActivity(), userId, valueUrl,ContactResp.class);
        if (resp!=null&&resp.getCode()==1){
            showContacts(resp);
        }
        initHandler();
        new CRMManager(getActivity().getApplicationContext()).getCrmContactByClientId(userId,groupNumber,"crm_contact",true, new WeakRefResponseListener<SelectCrmContactListFragment>(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupNumber=getArguments().getString("group_number");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the ListView's header count are header rows, so a tap there does
        // nothing.
        if (parent instanceof ListView) {
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        Contact item = (Contact) parent.getItemAtPosition(position);
        // A contact without an id is not returned, so tapping it leaves the screen open.
        if (item!=null&&item.getId()!=null){
            Intent intent=new Intent();
            intent.putExtra("text",item.toJson14());
            setResultAndFinish(intent);
        }
    }
}
