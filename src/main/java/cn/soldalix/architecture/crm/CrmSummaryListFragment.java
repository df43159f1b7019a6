/*
 * Lists CRM summary entries for one group as sectioned rows, and opens a filtered view for a
 * tapped entry. onActivityCreated attaches the adapter and shows a cached response with code 1 at
 * once, then requests a fresh list. handleResponse feeds a successful request 3865 into the same
 * showSummaries. showSummaries flattens the groups into one list, and SummaryAdapter draws entries
 * with an empty type as section rows and the rest as named items. onItemClick turns an item's type
 * and name into either a group list intent or a message search intent.
 */
package cn.soldalix.architecture.crm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SummaryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("CrmSummaryListFragment")
public class CrmSummaryListFragment extends PlainListFragment {

    /**
     * Copied from the arguments in onCreate and passed on when an entry is tapped. isManager is
     * used only on the group type "5" path.
     */
    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;
    private String messageType;
    private boolean isManager;

    /**
     * Created lazily by getSummaryAdapter, so the cached list and the network list are shown
     * through the same instance.
     */
    private SummaryAdapter adapter;

    /**
     * A missing or empty group list clears the adapter instead of leaving stale rows.
     */
    private void showSummaries(SummaryResp resp) {
        SummaryAdapter adapter = getSummaryAdapter();
        List<SummaryResp.AppSummary> appSummaries = resp.getAppSummarys();
        if (appSummaries == null || appSummaries.isEmpty()) {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
            return;
        }
        List<SummaryResp.Summary> items = new ArrayList<SummaryResp.Summary>();
        // i counts only non-empty groups, so no separator comes before the first one. Groups with
        // 2, 0 and 3 entries give 2 items, one separator and 3 items, which is 6 rows; the empty
        // group adds nothing.
        int i = 0;
        for (SummaryResp.AppSummary item : appSummaries) {
            if (item.getDatas() == null || item.getDatas().isEmpty()) {
                continue;
            }

            // an empty entry separates the groups as a section row
            if (i > 0) {
                items.add(new SummaryResp.Summary());
            }
            items.addAll(item.getDatas());
            i++;
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private SummaryAdapter getSummaryAdapter() {
        if (adapter == null) {
            adapter = new SummaryAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 3865 : {
                SummaryResp resp = (SummaryResp) response.getData();
                // A null response or a code other than 1 shows an error and keeps whatever list is
                // already shown, such as the cached one.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                showSummaries(resp);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }

    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_summary_list_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setAdapter(getSummaryAdapter());

        // The cache is read with a key built from the same user id, group number and "crm_list"
        // name that the network request below uses.
        String userId = getUserId2();
        String key = CRMManager.buildCrmFileKey(userId, groupNumber, "crm_list", null, null, null, null);
        SummaryResp resp = Utility.loadCacheJson(getActivity(), userId, key, SummaryResp.class);
        if (resp != null && resp.getCode() == 1) {
            showSummaries(resp);
        }

        initHandler();

        CRMManager manager = new CRMManager(getActivity().getApplicationContext());
        // The listener wraps this fragment, so the reply reaches handleResponse as request 3865
        // and replaces the cached rows.
        manager.getCrmSummaryList(userId, groupNumber, "crm_list", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; the bundle is used without a null check.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
        // Defaults to false when the caller does not pass the flag.
        isManager = bundle.getBoolean("is_manager", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions inside the list's header views do not map to summaries and are ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        SummaryResp.Summary item = (SummaryResp.Summary)parent.getItemAtPosition(position);
        if (item != null) {
            String type = item.getType();
            // Section separators have an empty type, so tapping them does nothing.
            if (StringUtils.isEmpty(type)) {
                return;
            }
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSearchType(2);
            options.setMessageType(type);
            // The search title is overridden only when the entry has a non-blank name.
            if (StringUtils.isNotBlank(item.getName())) {
                options.setTitle(item.getName());
            }
            // Group type "5" opens GroupListFragment built from the same group fields plus the
            // entry's type and name. Every other type opens a message search with search type 2
            // and source "crm_summary_v2".
            if ("5".equals(groupType)) {
                Intent intent = GroupListFragment.createIntent(getActivity(), new ParameterEntity.Builder()
                        .setManager(Boolean.valueOf(isManager))
                        .setGroupType(groupType)
                        .setGroupName(groupName)
                        .setGroupNumber(groupNumber)
                        .setGroupId(groupId)
                        .setMessageType(type)
                        .setTitle(item.getName()).build());
                startActivity(intent);
            } else {
                options.setSource("crm_summary_v2");
                startActivity(SearchMessage.createIntentNoFlags(getActivity(), options));
            }
        }
    }

    /**
     * Uses two row kinds, chosen by getItemViewType: 0 for a section separator and 1 for a named
     * entry. This lets recycled views be matched to their own kind.
     */
    private class SummaryAdapter extends SectionedListAdapter {
        private LayoutInflater inflater;
        public SummaryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:{
                    // Section rows bind no data; a recycled view is returned as it is.
                    if (null == convertView) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    }
                }break;
                case 1: {
                    ItemViewHolder holder;
                    // The ItemViewHolder is stored in the view's tag on inflation and read back on
                    // reuse, so views are looked up only once per row.
                    if (null == convertView) {
                        holder = new ItemViewHolder();
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    SummaryResp.Summary item = (SummaryResp.Summary)getItem(position);
                    holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
                }break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Null items and items with an empty type are treated as section rows.
            SummaryResp.Summary item = (SummaryResp.Summary)getItem(position);
            if (item == null || StringUtils.isEmpty(item.getType())) {
                return 0;
            }
            return 1;
        }
    }
}
