/*
 * Lists a group's practices and opens a message search for the one tapped. onCreate reads the
 * group fields, message type and title. onViewCreated sets the title and attaches the adapter.
 * onActivityCreated shows a cached PracticeResp keyed by the group number and then requests a
 * fresh summary, whose reply (id 8712) is handled in handleResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.PracticeManager;
import cn.soldalix.groups.logic.transport.data.PracticeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.PracticeListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 群组的练习汇总列表，点击条目进入对应的消息搜索。
 */
@FragmentName("PracticeSummaryFragment")
public class PracticeSummaryFragment extends PlainListFragment {

    private String title;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;

    /**
     * Built once on first use and reused by showSummary and onViewCreated.
     */
    private PracticeListAdapter adapter;

    /**
     * Used for both the cached and the network reply, so the later call replaces the rows.
     */
    private void showSummary(PracticeResp resp) {
        PracticeListAdapter adapter = getPracticeListAdapter();
        adapter.setItems(resp.getPractices());
        adapter.notifyDataSetChanged();
    }

    private PracticeListAdapter getPracticeListAdapter() {
        if (adapter == null) {
            adapter = new PracticeListAdapter(getActivity());
            adapter.setSubscriberOnly(false);
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 8712:
                    PracticeResp resp = (PracticeResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showSummary(resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String action = "practice_summary";

        // The cache key depends only on the user, the action and the group number.
        String key = PracticeManager.buildPracticeFileName(userId, action, groupNumber, null, null, null, null);
        PracticeResp resp = Utility.loadCacheJson(getActivity(), userId, key,
                PracticeResp.class);

        // A cached reply is shown only if its code is 1; the network request is made either way.
        if (resp != null && resp.getCode() == 1) {
            showSummary(resp);
        }

        initHandler();
        new PracticeManager(getActivity().getApplicationContext()).
                loadPracticeSummary(userId, groupNumber, action, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; every field here is read without a null check, and any of
        // them may end up null.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
        title = args.getString("title");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳过列表头部；取条目时仍用原始位置
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            // Example with one header view: position 0 is the header and is skipped, while
            // position 1 passes the check and getItemAtPosition(1) returns the first practice.
            PracticeResp.Practice practice = (PracticeResp.Practice) parent.getItemAtPosition(position);
            // Practices without an id are ignored, because the id goes into the SearchOptions as a
            // string.
            if (practice != null && practice.getId() != null) {
                SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(
                        groupId, groupNumber, groupType, groupName, practice.getName(), String.valueOf(practice.getId()));
                searchParams.setType(5);
                searchParams.setMessageType(messageType);
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), searchParams));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing title becomes empty text.
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        listView.setAdapter(getPracticeListAdapter());
    }

}
