/*
 * Lets the user check any of their groups and forward something to them through a subclass.
 * onActivityCreated reads the groups from the local content provider into an adapter that is built
 * lazily. Each tap toggles a group number in selectedNumbers, and the adapter reads that state
 * back through isChecked when it redraws. The title bar's right button hands a copy of the list to
 * forwardUrls, and handleResponse closes the screen once the forward request reports success.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's groups with a check box each; the title bar's right button (labelled by
 * {@link #getActionTextRes()}) hands the numbers of the checked groups to
 * {@link #forwardUrls(ArrayList)}, which the subclass sends. A successful forward (1037)
 * closes the screen.
 */
public abstract class SelectForwardBaseFragment extends BaseResponseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        SelectableListAdapter.ItemFormatter<GroupInfo2> {

    /**
     * Built once by getAdapter, so the list view and the data load share one instance whichever of
     * them runs first.
     */
    private SelectableListAdapter<GroupInfo2> adapter;

    /** Numbers of the checked groups, in the order they were checked. */
    private final ArrayList<String> selectedNumbers = new ArrayList<String>();

    /** The label of the button that sends. */
    protected abstract int getActionTextRes();

    /** Sends to the checked groups (their numbers). */
    protected abstract void forwardUrls(ArrayList<String> groups);

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.select_groups_to_forward_title);
        UIAction.setRightButton(view, getActionTextRes(), this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query runs on the calling thread and returns only the groups of the current user id.
        List<GroupInfo2> groups = GroupInfo2.queryAll(getActivity(), ProviderUris.Group2.uri, getUserId2());
        SelectableListAdapter<GroupInfo2> a = getAdapter();
        a.setItems(groups);
        a.notifyDataSetChanged();
    }

    private SelectableListAdapter<GroupInfo2> getAdapter() {
        if (adapter == null) {
            adapter = new SelectableListAdapter<GroupInfo2>(getActivity(), R.layout.select_list_item, true);
            adapter.setCheckable(true);
            adapter.setBinder(this);
        }
        return adapter;
    }

    @Override
    public CharSequence formatText(GroupInfo2 item) {
        return StringUtils.nullToEmpty(item.getName());
    }

    @Override
    public boolean isChecked(GroupInfo2 item) {
        return selectedNumbers.contains(item.getNumber());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header views are ignored. getItemAtPosition is then given the raw position,
        // because the ListView itself accounts for headers.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        GroupInfo2 item = (GroupInfo2) parent.getItemAtPosition(position);
        // A group without a number can't be tracked in the selection, so it stays unchecked.
        if (item == null || StringUtils.isEmpty(item.getNumber())) {
            return;
        }
        // remove returns false when the number was not selected, so one tap adds it and the next
        // removes it. The list never holds a number twice.
        if (!selectedNumbers.remove(item.getNumber())) {
            selectedNumbers.add(item.getNumber());
        }
        // Redraws every row so the check boxes pick up the new state through isChecked.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            // An empty selection only shows a toast, so forwardUrls is never called with an empty
            // list.
            if (selectedNumbers.isEmpty()) {
                showShortToastRes(R.string.select_groups_to_forward_empty);
                return;
            }
            // A copy is passed, so later taps don't change the list the subclass is sending.
            forwardUrls(new ArrayList<String>(selectedNumbers));
            return;
        }
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped before they touch views
        // or the activity.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 1037) {
            dismissProgress();
            BaseResp resp = (BaseResp) response.getData();
            // Only a body with code 1 counts as success. Anything else shows the error and leaves
            // the screen open.
            if (resp != null && resp.getCode() == 1) {
                showShortToastRes(R.string.select_groups_to_forward_done);
                closeSelf();
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
            return;
        }
        super.handleResponse(response);
    }
}
