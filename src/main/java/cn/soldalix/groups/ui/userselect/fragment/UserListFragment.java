/*
 * Shows one page of selectable users in a searchable list, with an optional select-all header and
 * a side section indexer. The full list lives in infos and is handed to a UserListAdapter. A
 * search swaps the adapter's data for a filtered copy, and clearing the search restores the full
 * list. Row clicks go to the ItemSelectCallback. The header toggle goes to the data source, so the
 * container can update the shared selection and then call onOtherSelectionChanged, which
 * recomputes the header state. Data may arrive before the view exists, so onViewCreated reapplies
 * any infos already set.
 */
package cn.soldalix.groups.ui.userselect.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.UserListAdapter;
import cn.soldalix.groups.ui.userselect.callback.ItemSelectCallback;
import cn.soldalix.groups.ui.userselect.util.UserSelectHelper;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.groups.utils.ContactIndexItem;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableRelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class UserListFragment extends UserSelectFragment implements SearchBar.SearchListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;

    private SearchBar searchBar;


    public void notifyItemAt(int pos) {
        adapter.notifyItemChanged(pos);
    }

    public List<GroupRelationInfo> infos;

    @Override
    public void refreshItem(GroupRelationInfo info) {
        // Rows are matched by object identity, not equality, and every matching index is redrawn.
        // The header count is added because adapter positions include header views; with one
        // select-all header, data index 3 becomes position 4.
        if (Utility.isNotEmpty((Collection<?>) adapter.getData())) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i) == info) {
                    notifyItemAt(adapter.getHeaderLayoutCount() + i);
                }
            }
        }
    }

    @Override
    public void onSearchCleared(SearchBar sb) {
        if (adapter != null) {
            adapter.setNewData(infos);
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar sb, String str) {
        // Filtering always starts from the full list, so each keystroke searches all users rather
        // than the previous result. An empty full list leaves the shown data as it is.
        if (Utility.isNotEmpty((Collection<?>) infos)) {
            List<GroupRelationInfo> matchedInfos = new ArrayList<>();
            for (GroupRelationInfo info : infos) {
                String name = getDisplayName(info);
                // Only the display name is lowercased before the contains test; the search string
                // is used as passed.
                if (StringUtils.isNotBlank(name) &&
                        name.toLowerCase().contains(str)) {
                    matchedInfos.add(info);
                }
            }
            adapter.setNewData(matchedInfos);
        }
    }

    private View rootView2;

    private ContactIndexItem indexerListener;

    public void setIndexerListener(ContactIndexItem indexerListener) {
        this.indexerListener = indexerListener;
        // Uses rootView2 and recyclerView, so it can run only after onViewCreated.
        int bg = UserSelectHelper.hasRole2(getOption().roleCodes) ? R.drawable.section_indexer : R.drawable.section_indexer_class;
        View v = UIAction.initRecyclerIndexer(rootView2, R.id.indexer, bg, SectionIndexerView.sectionChars,
                indexerListener, recyclerView);
        v.setVisibility(View.VISIBLE);
    }

    private CheckableRelativeLayout selectAllLayout;

    private TextView selectAllText;

    public void updateList(List<GroupRelationInfo> is) {

        // In multi-select mode, the header state is set from showEmpty before the new rows arrive;
        // with no header, these calls do nothing.
        if (getOption().multiSelect) {
            if (getOption().showEmpty) {
                selectAll();
            } else {
                deselectAll();
            }
        }
        // onListChanged runs before the new list is stored, so an override still sees the previous
        // infos.
        onListChanged(is);
        setInfos(is);
    }

    public UserListAdapter adapter;
    private boolean multiSelect;

    public void setMultiSelect(boolean multiSelect) {
        // The flag reaches the adapter only in onViewCreated, so a call made after that just
        // redraws the rows.
        this.multiSelect = multiSelect;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected String getDisplayName(GroupRelationInfo info) {
        return info.getName();
    }

    protected void setInfos(List<GroupRelationInfo> infos) {
        this.infos = infos;
        if (adapter != null) {
            adapter.setNewData(this.infos);
        }
    }

    public void onListChanged(List<GroupRelationInfo> is) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.user_select_list_fragment;
    }

    @Override
    public void refreshAll() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onOtherSelectionChanged() {
        super.onOtherSelectionChanged();
        if (Utility.isNotEmpty((Collection<?>) infos)) {
            for (GroupRelationInfo info : infos) {
                // The header is checked only if every user row is selected; section rows and
                // entries whose type2 is "18" are ignored. One unselected user row is enough to
                // uncheck it and stop.
                if (!info.getIsSelect() && !"18".equals(info.getType2())) {
                    if (info.getItemType() == 0) {
                        deselectAll();
                        return;
                    }
                }
            }
            selectAll();
        }
    }

    public void selectAll() {
        // Only the header's check mark and label change here; row selection is updated through the
        // data source.
        if (selectAllLayout != null) {
            selectAllLayout.setChecked(true);
            selectAllText.setText(R.string.un_select_all);
        }
    }

    public void deselectAll() {
        if (selectAllLayout != null) {
            selectAllLayout.setChecked(false);
            selectAllText.setText(R.string.select_all);
        }
    }

    public boolean isAllSelected() {
        // Requires the header, which exists only in multi-select mode with limit -1.
        return selectAllLayout.isChecked();
    }

    protected void addSelectAllHeader() {
        // The header is added only for multi-select with a limit of -1; its clicks reach onClick
        // below through this fragment.
        if (getOption().multiSelect && getOption().limit == -1) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.seat_select_all_view, null);
            selectAllLayout = (CheckableRelativeLayout) header.findViewById(R.id.group);
            selectAllLayout.setCheckableChild((Checkable) header.findViewById(R.id.checkbox));
            selectAllLayout.setOnClickListener(this);
            selectAllText = (TextView) header.findViewById(R.id.text);
            adapter.addHeaderView(header);
        }
    }

    public List<GroupRelationInfo> getInfos() {
        return infos;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group) {
            // Toggles against the whole infos list, not the filtered search results on screen. The
            // data source then updates the selection state and refreshes every page.
            if (isAllSelected()) {
                deselectAll();
                getDataSource().onUsersChanged(getInfos(), true, this);
            } else {
                selectAll();
                getDataSource().onUsersSelected(getInfos(), this);

            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ItemSelectCallback cb = getCallback();
        GroupRelationInfo info = this.adapter.getItem(position);
        // Section title rows ignore clicks. position indexes the data list, so adding the header
        // count gives the row's adapter position, the same offset that refreshItem uses.
        if (info.getItemType() != 1) {
            if (cb != null) {
                cb.onItemSelected(info, this,
                        adapter.getHeaderLayoutCount() + position);
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView2 = view;
        recyclerView = (RecyclerView) findContentView(R.id.recycle_view);
        searchBar = (SearchBar) findContentView(R.id.search_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built empty, and infos stored before the view existed are applied below.
        // The header is added last because it needs both the adapter and the option.
        adapter = new UserListAdapter(null);
        adapter.setOption(getOption());
        adapter.setValueHidden(multiSelect);
        if (infos != null) {
            adapter.setNewData(infos);
        }
        recyclerView.setAdapter(adapter);
        searchBar.setOnSearchListener(this);
        adapter.setOnItemClickListener(this);
        addSelectAllHeader();
    }
}
