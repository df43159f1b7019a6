/*
 * A horizontal RecyclerView strip of selected members that shows itself only while the selection
 * is non-empty. While shown, it leaves bottom padding equal to its own height on a companion list.
 * onFinishInflate sets up the horizontal layout, setAdapter attaches the adapter, and
 * updateVisibility pushes each new selection. toggleSelectAll separately syncs a select-all row
 * with the number of selected ids.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.HorizontalMemberAdapter;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;

import java.util.List;

/**
 * 视图-成员选择
 */
public class HorizontalSelectGroupMemberView extends LinearLayout {

    private RecyclerView recyclerView;
    /**
     * Measured height cached for the list's bottom padding; 0 means not yet measured.
     */
    private int listHeight;
    public HorizontalMemberAdapter adapter;
    public HorizontalSelectGroupMemberView(Context context) {
        super(context);
    }

    public HorizontalSelectGroupMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSelectGroupMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs onFinishInflate to have run, since recyclerView is assigned there.
     */
    public void setAdapter(HorizontalMemberAdapter adapter){
            this.adapter=adapter;
            recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing until an adapter is set. An empty or null selection hides the strip and gives
     * the list side padding only. A non-empty one shows the strip and adds bottom padding equal to
     * its height.
     */
    public void updateVisibility(List<GroupRelationInfo> groupRelationInfos,SectionIndexerView list){
        if (adapter!=null){
            adapter.setMembers(groupRelationInfos);
            if (groupRelationInfos == null
                    || groupRelationInfos.isEmpty()) {
                    setVisibility(View.GONE);
                list.setPadding(getResources().getDimensionPixelSize(R.dimen.list_padding_left)
                        , 0
                        , getResources().getDimensionPixelSize(R.dimen.list_padding_right)
                        , 0);

            } else {
                    setVisibility(View.VISIBLE);
                    // The height is measured once with unconstrained specs and then reused; a
                    // measured 0 triggers another measure on the next call.
                    if (listHeight == 0) {
                        // 测量自身高度，用作列表底部留白
                        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        listHeight = getMeasuredHeight();
                    }
                    list.setPadding(getResources().getDimensionPixelSize(R.dimen.list_padding_left)
                            , 0
                            , getResources().getDimensionPixelSize(R.dimen.list_padding_right)
                            , listHeight);
            }
        }
    }

    /**
     * Returns true only when selectAll is non-null and the selected count, after removing
     * schoolId, equals size. Otherwise it returns false, and it does nothing at all when selectAll
     * is null. The given adapter receives the same list and is refreshed.
     */
    public boolean toggleSelectAll(View selectAll, TextView selectAllText, CheckBox selectAllCheckBox, List<String> selectedIds, String schoolId, int size, SelectGroupMembersFragment.GroupMemberListAdapter adapter2){
        boolean allSelected = false;
        if (selectAll != null) {
            selectAll.setVisibility(View.VISIBLE);

            // This edits the caller's list, so schoolId stays out of it afterwards.
            if ((selectedIds != null && !selectedIds.isEmpty()) && (selectedIds.contains(schoolId))) {
                selectedIds.remove(schoolId);
            }

            // Example: ids s,a,b with schoolId s and size 2 leave a,b; 2 equals size, so the box
            // is checked and the text offers un-select all.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                if (selectedIds.size() == size) {
                    selectAllText.setText(R.string.un_select_all);
                    selectAllCheckBox.setChecked(true);
                    allSelected = true;
                } else {
                    selectAllText.setText(R.string.select_all);
                    selectAllCheckBox.setChecked(false);
                }

            } else {
                selectAllText.setText(R.string.select_all);
                selectAllCheckBox.setChecked(false);
            }
            if (adapter2!=null){
                adapter2.setSelectedIds(selectedIds);
                adapter2.notifyDataSetChanged();
            }
        }
        return allSelected;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain R.id.list; the manager makes it scroll horizontally.
        recyclerView=(RecyclerView)findViewById(R.id.list);
        recyclerView.setHorizontalScrollBarEnabled(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager1);
    }
}
