/*
 * Member picker that lists group members in a ListView, lets the user toggle them, and mirrors the
 * current picks in a horizontal strip at the top. Two records of the selection are kept in step.
 * selectedMembers holds the member objects for the strip, and the list adapter holds their user
 * ids for its check boxes. A tap in the list adds or removes both, and a tap in the strip removes
 * both by position. The view also listens to the search bar: it shows a filtered copy of the
 * members while text is present, and restores the full list when the text is cleared.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.GroupMemberAdapter3;
import cn.soldalix.groups.ui.adapter.HorizontalMemberAdapter;
import cn.soldalix.groups.ui.view.holder.ContactViewHolder;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectGroupMembersView extends LinearLayout implements SearchBar.SearchListener {


    private LinearLayout rootView;

    private RecyclerView selectRecyclerView;
    /**
     * Positions reported by the strip's click listener are used as indexes into this list.
     */
    private List<GroupRelationInfo> selectedMembers = new ArrayList<>();


    //搜索
    private ListView dataListView;
    private SearchBar searchBar;
    private EditText editText;
    private SectionIndexerView sectionIndexerView;
    private TextView indexerTextView;

    private GroupMemberAdapter3 memberAdapter;
    private HorizontalMemberAdapter selectedAdapter;
    private boolean selectable = true;
    private AllSelectWidget allSelectWidget;
    private List groupMembers;
    private String groupType;

    public SelectGroupMembersView(Context context) {
        super(context);
        initViews(context);
    }

    public SelectGroupMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SelectGroupMembersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);

    }

    /**
     * Hands the current list to the strip's adapter, then hides the whole strip container when
     * nothing is selected.
     */
    private void updateSelectedVisibility() {
        selectedAdapter.setMembers(selectedMembers);
        if (selectedMembers == null || selectedMembers.isEmpty()) {
            rootView.setVisibility(GONE);
        } else {
            rootView.setVisibility(VISIBLE);
        }
    }

    /**
     * Ignores positions past the end and entries without a user id, so a stale tap does nothing.
     * Otherwise the id leaves the adapter's selected ids and the member leaves selectedMembers.
     * Select-all is cleared because the set is no longer complete, and the list is redrawn in full
     * so the row's check box updates.
     */
    private synchronized void removeSelectedAt(int position) {
        if (position > selectedMembers.size() - 1) {
            return;
        }

        GroupRelationInfo member = selectedMembers.get(position);
        if (member == null) {
            return;
        }

        String selectedMemberUserId = member.getUserId();
        if (StringUtils.isEmpty(selectedMemberUserId)) {
            return;
        }

        List<String> selectedIds = memberAdapter.getSelectedIds();
        if (selectedIds != null && selectedIds.contains(selectedMemberUserId)) {
            selectedIds.remove(selectedMemberUserId);
        }
        selectedMembers.remove(position);
        if (allSelectWidget != null) {
            allSelectWidget.setAllSelected(false);
        }
        updateSelectedVisibility();
        memberAdapter.setSelectedIds(selectedIds);
        memberAdapter.notifyDataSetChanged();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.select_group_members_widget, this, true);
        rootView = (LinearLayout) findViewById(R.id.selectRootViewId);
        selectRecyclerView = (RecyclerView) findViewById(R.id.selectListViewId);
        selectRecyclerView.setHorizontalScrollBarEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectRecyclerView.setLayoutManager(linearLayoutManager);
        selectedAdapter = new HorizontalMemberAdapter(selectedMembers, context);
        selectRecyclerView.setAdapter(selectedAdapter);
        selectedAdapter.setItemClickListener(new HorizontalMemberAdapter.ItemClickListener() {
            @Override
            public void onItemClick6(View view, int position) {
                removeSelectedAt(position);
            }
        });

        dataListView = (ListView) findViewById(R.id.dataListId);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                // The tapped item is cast to GroupRelationInfo, so list items must be of that
                // type.
                GroupRelationInfo info = (GroupRelationInfo) p.getItemAtPosition(position);
                toggleMember(v, info);
            }
        });
        memberAdapter = new GroupMemberAdapter3(context);
        dataListView.setAdapter(memberAdapter);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        editText = searchBar.getEditText();
        sectionIndexerView = (SectionIndexerView) findViewById(R.id.sectionIndexerId);
        indexerTextView = (TextView) findViewById(R.id.indexerTxId);

    }

    /**
     * Flips one member, ignoring members with no user id. If its user id is among the adapter's
     * selected ids, the id and the member are removed and select-all is cleared. Otherwise a new
     * id list is made when none exists, and the id and the member are appended.
     */
    private synchronized void toggleMember(View v, GroupRelationInfo m) {
        if (m == null) {
            return;
        }
        String userId = m.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        boolean isSelected;
        List<String> selectedIds = memberAdapter.getSelectedIds();
        if (selectedIds != null && selectedIds.contains(userId)) {
            selectedIds.remove(userId);
            // Removal here goes by equals on the member object, while the adapter side goes by
            // user id.
            selectedMembers.remove(m);
            if (allSelectWidget != null) {
                allSelectWidget.setAllSelected(false);
            }
            isSelected = false;
        } else {
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            selectedIds.add(userId);
            isSelected = true;
            selectedMembers.add(m);
        }
        memberAdapter.setSelectedIds(selectedIds);

        // Instead of redrawing the whole list, the tapped row's check box is set directly through
        // the ContactViewHolder kept in its tag. Rows without that holder are left as they are.
        Object tag = v.getTag();
        if (tag != null && tag instanceof ContactViewHolder) {
            ContactViewHolder holder = (ContactViewHolder) tag;
            holder.checkBox.setChecked(isSelected);
        }
        updateSelectedVisibility();
    }

    /**
     * Returns the class variant of the indexer drawable for the listed group type codes, and the
     * plain one for any other value, including null.
     */
    private int getSectionIndexResourceId() {
        return "2".equals(groupType)
                || "12".equals(groupType)
                || "13".equals(groupType)
                || "14".equals(groupType)
                || "6".equals(groupType)
                || "5".equals(groupType)
                ? R.drawable.section_indexer_class : R.drawable.section_indexer;
    }


    /**
     * Restores the unfiltered member list and shows the indexer and select-all widget again,
     * undoing what onSearchTextChanged hides.
     */
    @Override
    public void onSearchCleared(SearchBar searchBar) {
        if (memberAdapter != null) {
            memberAdapter.setItems(groupMembers);
            memberAdapter.notifyDataSetChanged();
        }
        sectionIndexerView.setVisibility(View.VISIBLE);
        if (allSelectWidget != null) {
            allSelectWidget.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        // Filtering works on a copy, so groupMembers keeps the full list for when the search is
        // cleared. When groupMembers is null or empty, groups stays null, and that null is what
        // the adapter receives.
        List groups = null;
        if (groupMembers != null && !groupMembers.isEmpty()) {
            groups = new ArrayList();
            groups.addAll(groupMembers);

            Iterator<Object> iter = groups.iterator();
            // Upper-casing once makes the name, pinyin and subject matches case-insensitive, while
            // the mobile number is compared with this upper-cased text as is. For example, typing
            // "li" becomes "LI", which keeps a member whose pinyin is "zhangli".
            text = text.toUpperCase();
            while (iter.hasNext()) {
                Object o = iter.next();
                if (!(o instanceof GroupRelationInfo)) {
                    iter.remove();
                    continue;
                }
                GroupRelationInfo relation = (GroupRelationInfo) o;
                String group_relation_name = relation.getName();
                String mobile = relation.getMobile();
                String subject = relation.getSubject();
                String pinyin = relation.getPinyin();


                // A member stays if any one of its four fields contains the text; a null field
                // counts as no match.
                if ((group_relation_name == null || !group_relation_name.toUpperCase().contains(text))
                        && (pinyin == null || !pinyin.toUpperCase().contains(text))
                        && (mobile == null || !mobile.contains(text))
                        && (subject == null || !subject.toUpperCase().contains(text))) {
                    iter.remove();
                }
            }
        }
        if (memberAdapter != null) {
            memberAdapter.setItems(groups);
            memberAdapter.notifyDataSetChanged();
        }
        sectionIndexerView.setVisibility(View.GONE);
        if (allSelectWidget != null) {
            allSelectWidget.setVisibility(View.GONE);
        }
    }
}
