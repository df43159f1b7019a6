/*
 * A screen that lists a group's child entries and returns the tapped one to the caller as a
 * result. newIntent packs the group number and name, and onCreate reads them back from the
 * arguments. onActivityCreated sends the child-list request through SummaryManager. handleResponse
 * fills the adapter from the SubscriberResp relations, and a tap ends the screen with the item's
 * JSON.
 */
package cn.soldalix.groups.ui.userselect.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.userselect.UserListAdapter;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

@FragmentName("ChildrenSelectFragment")
public class ChildrenSelectFragment extends SimpleListFragment<GroupRelationInfo> {

    public String groupNumber;
    public String groupName;

    /**
     * The extra keys "group_number" and "group_name" must match the ones onCreate reads back from
     * getArguments().
     */
    public static Intent newIntent(Context context, String groupNumber, String groupName) {
        Intent intent = createActivityIntent(context, ChildrenSelectFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // The adapter starts with no data and gets its rows from handleResponse. It uses a default
        // UserSelectOption with nothing set on the builder.
        UserListAdapter adapter = new UserListAdapter(null);
        UserSelectOption option = UserSelectOption.Builder.create().build();
        adapter.setOption(option);
        return adapter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The base click handling runs first, and then the tapped row is handed to onSelectItem.
        super.onItemClick(adapter, view, position);
        GroupRelationInfo item = listAdapter.getItem(position);
        onSelectItem(item);
    }

    /**
     * Puts the picked item into the result intent as JSON under "json", then closes the screen
     * with that result.
     */
    public void onSelectItem(GroupRelationInfo item) {
        Intent intent = new Intent();
        intent.putExtra("json", item.toJsonString());
        setResultAndFinish(intent);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Only responses with request id 10506 are handled here; every other id falls through
            // to the superclass handler.
            case 10506:
                SubscriberResp r = (SubscriberResp) response.getData();
                // A missing body or any code other than 1 is shown as an error, and the list is
                // left as it was.
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    List<GroupRelationInfo> relations = r.getRelations();
                    // A null or empty relation list does not clear the adapter, so rows shown
                    // earlier stay visible.
                    if (relations != null && !relations.isEmpty()) {
                        listAdapter.setNewData(relations);
                    }
                }
                return;
        }

        super.handleResponse(response);
    }

    @Override
    protected int getItemLayout() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.select_child);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // These keys are the ones newIntent wrote.
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        SummaryManager manager = new SummaryManager(getActivity());
        // The request uses the groupNumber read in onCreate, so it only runs after onCreate has
        // filled that field.
        manager.requestChildList(groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }
}
