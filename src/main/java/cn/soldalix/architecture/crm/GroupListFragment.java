/*
 * Shows a searchable list of CRM child groups, with a report grid header above it. Its parameters
 * come from the ParameterEntity placed in the "text" extra by createIntent. onActivityCreated
 * copies those fields, replaces message type 1152 with 1230 and looks up the local group record;
 * if there is none, it stops before any header, search listener or request is set up. It then may
 * ask for the CRM group list (reply 3870, which fills the rows) and always asks for the summary
 * history; a report page reply (10497) fills the grid. Search filters the child groups by name,
 * and clearing the search restores the full list kept in sections.
 */
package cn.soldalix.architecture.crm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.soldalix.architecture.comm.adapter.TimeMatrixAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("GroupListFragment")
public class GroupListFragment extends WithSectionFragment<SectionWrapper> implements SearchBar.SearchListener {
    /**
     * Filled from the "text" extra. onViewCreated and onActivityCreated both read it, so it must
     * be set before either runs.
     */
    @SimpleAutowire("text")
    protected ParameterEntity mEntity;
    protected String title;
    protected String groupNumber;
    protected String groupId;
    protected String messageType;
    protected String groupType;
    protected String groupName;
    private SearchBar searchBar;
    private TimeMatrixAdapter adapter3;
    /**
     * Top-level groups from the last successful 3870 reply; search walks their child lists.
     */
    private List<GroupInfo> groups;
    /**
     * The flattened child groups from the last 3870 reply; onSearchCleared puts this list back in
     * the adapter.
     */
    private List<SectionWrapper<GroupInfo>> sections;


    /**
     * Puts the entity into the activity intent so that the autowired mEntity field can be filled
     * from it.
     */
    public static Intent createIntent(Context context, ParameterEntity parameterEntity) {
        Intent intent = createActivityIntent(context, GroupListFragment.class);
        return IntentAutowire.injectIntent(intent, GroupListFragment.class, parameterEntity);
    }

    /**
     * One of the two switches that must both be true before the CRM group list is requested.
     */
    protected boolean isSearchEnabled() {
        return true;
    }

    /** Whether the CRM group list is requested with the groups; a subclass that lists other groups turns it off. */
    protected boolean isSearchEnabledOrNot() {
        return true;
    }


    /**
     * Adds the grid first and an empty section-header view second, so the grid sits on top. It
     * reads the fields copied in onActivityCreated and the title set in onViewCreated, which runs
     * before it.
     */
    private void initHeaderViews() {
        adapter3 = new TimeMatrixAdapter(groupType);
        adapter3.setConfig(getActivity(), groupName, groupNumber, groupId, messageType, getUserId2(), title,mEntity.isManager);
        View timerView = adapter3.createGridView(getActivity());
        adapter.addHeaderView(timerView);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, recyclerView, false);
        adapter.addHeaderView(view);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // The report rows go to the grid whether the list is empty or not; a page without a
            // table changes nothing.
            case 10497: {
                ReportPage p = (ReportPage) response.getData();
                if (p != null && p.getCode() == 1) {
                    ReportPage.ReportTable table = p.getTable();
                    if (table != null) {
                        List<ReportPage.ReportTable.ReportItem> items = table.getItems();
                        if (Utility.isEmpty(items)) {
                            adapter3.prepareItems(items);
                        }else {
                            adapter3.prepareItems(items);
                        }
                    }
                }
            }
            break;
            // Only the second-level groups become rows. Example: A{a1, a2} and B{} give the rows
            // a1 and a2. addData adds the rows after whatever the adapter already holds, while
            // sections is replaced.
            case 3870:
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    groups = resp.getGroups();
                    if (!Utility.isEmpty(groups)) {
                        sections = new ArrayList<>();
                        SectionWrapper sectionWrapper;
                        for (GroupInfo groupInfo:groups){
                            List<GroupInfo> listInfo=groupInfo.getGroups();
                            if (Utility.isNotEmpty(listInfo)){
                                for (GroupInfo info:listInfo){
                                   sectionWrapper= new SectionWrapper(info);
                                    sections.add(sectionWrapper);
                                }
                            }
                        }
                        adapter.addData(sections);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // Any other reply goes to the base class.
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper wrapper) {
        // Each row shows the group's name in the key view.
        holder.setText(R.id.key, ((GroupInfo) wrapper.t).getName());
    }

    @Override
    public void bindHeader(BaseRVHolderWrapper holder, SectionWrapper wrapper) {
        super.bindHeader(holder, wrapper);
    }


    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.search_recycler_view;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // the shown data may be a filtered list after a search
        GroupInfo info=((SectionWrapper<GroupInfo>) adapter.getItem(position)).t;
        if (info != null) {
            // The search screen gets this group's id, group id, type and name, and it opens in
            // view type 2. Platform message types also get the crm_summary_v2 summary type.
            SearchOptions params = new SearchOptions(String.valueOf(info.getId()),info.getGroupId(),info.getType(),info.getName());
            params.setViewType(2);
            params.setMessageType(messageType);
            if (Utility.isPlatformCode(messageType)) {
                params.setSummaryType("crm_summary_v2");
            }
            params.setTitle(title);
            Utility.setSearchTypeCode(params, messageType);
            Intent intent = SearchMessage.createIntentWithOptions(getActivity(), params);
            // Passes this screen's class name on to the search screen.
            intent.putExtra("from_where", getClass().getSimpleName());
            startActivity(intent);

        }
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        // Empty text restores the full list. Otherwise, child groups whose names contain the text
        // are kept, and the match is case-sensitive, so "Sal" matches "Sales" but not "sales".
        // Before any groups have loaded, typing changes nothing.
        if (StringUtils.isEmpty(text)){
            onSearchCleared(searchBar);
            return;
        }
        if (Utility.isNotEmpty(groups)) {
            List<SectionWrapper<GroupInfo>> newList=new ArrayList<>();
            for (GroupInfo groupInfo:groups){
                List<GroupInfo> list=groupInfo.getGroups();
                if (Utility.isNotEmpty(list)) {
                    for (GroupInfo info : list) {
                        if (info.getName().contains(text)){
                            newList.add(new SectionWrapper<>(info));
                        }
                    }
                }
            }
            adapter.setNewData(newList);
        }
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        adapter.setNewData(sections);
    }
    /**
     * The reply comes back to handleResponse through a weak listener.
     */
    public void requestGroups(String messageType,String groupNumber){
        SummaryManager manager=new SummaryManager(getActivity().getApplicationContext());
        manager.requestNewSummaryHistoryNoFilter(messageType,groupNumber,new WeakRefResponseListener<>(this));
     }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupNumber = mEntity.groupNumber;
        messageType = mEntity.messageType;
        groupType = mEntity.groupType;
        groupName = mEntity.groupName;
        groupId=mEntity.groupId;
        // The swap happens before the header and the requests use messageType, so everything after
        // this point, including the search options, sees 1230.
        if ("1152".equals(messageType)){
            messageType="1230";
        }
        // Keeps the keyboard hidden when the screen opens and resizes the layout when it does
        // appear.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Local record for this group number and user. Without it, no header, search listener or
        // request is set up.
        ContentQueries.GroupInfo2 g2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
        if (g2 == null) {
            return;
        }
        initHeaderViews();
        searchBar = (SearchBar) findContentView(cn.soldalix.ui.R.id.search_bar);
        searchBar.setOnSearchListener(this);
        // The record's parent id is sent as the first argument of the CRM group list request.
        String tags = g2.getPId();
        initHandler();
        // The CRM group list is skipped for types 1232 and 1233 and when a subclass turns search
        // or the CRM list off; the summary request below always runs.
        if (!"1232".equals(messageType) && !"1233".equals(messageType) && isSearchEnabled() && isSearchEnabledOrNot()) {
            CRMManager manager = new CRMManager(getActivity().getApplicationContext());
            manager.getCRMGroupList(tags, messageType, new WeakRefResponseListener(this));
        }
        requestGroups(messageType, groupNumber);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here because onViewCreated runs before onActivityCreated, so the title is ready when
        // the header and item taps use it.
        title = mEntity.mTitle;
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
    }
}
