/*
 * Shows the followed subscription accounts in a list. onViewCreated sets the list up with an empty
 * adapter and onActivityCreated requests the accounts. handleResponse fills the adapter from a
 * successful reply to request 3584 and toggles the empty view. A tap opens the account's group
 * page, passing the account along as JSON.
 */
package cn.soldalix.oem;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SubscriberManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchSubscriberFragment;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * The main screen's discover tab (other home styles): the subscription accounts the user follows,
 * as the server lists them (request 3584, which also stores them); a tap opens the account.
 */
public class DiscoverListFragment extends BaseResponseFragment implements AdapterView.OnItemClickListener {

    private SearchSubscriberFragment.SubscriberAdapter adapter;
    private View emptyView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session list layout supplies the list, empty_view and title ids looked up below.
        return inflater.inflate(R.layout.im_session_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.home_page_discover);
        // a tab of the main screen has no back button
        view.findViewById(R.id.title_left_img_btn).setVisibility(View.GONE);
        ListView listView = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        // Starts with no items; the list stays empty until a successful reply arrives.
        adapter = new SearchSubscriberFragment.SubscriberAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        new SubscriberManager(getAppContext()).getSubscribers(getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies to other requests go to the base handler unchanged.
        if (response.getRequestInfo().getRequestId() != 3584) {
            super.handleResponse(response);
            return;
        }
        SubscriberResp resp = (SubscriberResp) response.getData();
        // A missing body, or any code other than 1, is also left to the base handler, and the list
        // keeps its current items.
        if (resp == null || resp.getCode() != 1) {
            super.handleResponse(response);
            return;
        }
        List<GroupInfo> subscribes = resp.getSubscribes();
        adapter.setItems(subscribes);
        // The empty view is shown for a null or empty list and hidden otherwise; it changes only
        // on a successful reply.
        emptyView.setVisibility(subscribes == null || subscribes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupInfo item = (GroupInfo) parent.getItemAtPosition(position);
        // A null item opens nothing.
        if (item != null) {
            // The numeric id goes in as a string alongside the group id, and the whole item is
            // passed as JSON under the extra "text".
            Intent intent = NormalActivity.createGroupIdIntent(getActivity(), String.valueOf(item.getId()), item.getGroupId());
            intent.putExtra("text", item.toJson());
            startActivity(intent);
        }
    }
}
