/*
 * Shows categories as rows with a checkbox. A row is ticked when the category's id, written as a
 * string, appears in the list set through setSelectedIds. The last row gets a row background with
 * no divider line, and every other row gets the check-list divider.
 */
package cn.soldalix.groups.ui.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.util.List;

public class CheckListAdapter extends GenericListAdapter<CategoryResp.Category> {
    // 选中条目的id
    private List<String> selectedIds;
    public CheckListAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        final GroupCheckHolder groupCheckHolder;
        if(convertView ==null) {
            groupCheckHolder = new GroupCheckHolder();
            convertView = getInflater().inflate(R.layout.select_list_item, parent, false);
            groupCheckHolder.groupView = convertView.findViewById(R.id.group);
            groupCheckHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            groupCheckHolder.textView = (TextView) convertView.findViewById(R.id.text);

            // The select_list_item group view must be a CheckableLayout, or this cast throws.
            // Linking the checkbox as its checkable child ties the box to the row.
            CheckableItemViews.CheckableLayout checkableLayout = (CheckableItemViews.CheckableLayout) groupCheckHolder.groupView;
            checkableLayout.setCheckableChild(groupCheckHolder.checkBox);

            convertView.setTag(groupCheckHolder);
        } else {
            groupCheckHolder = (GroupCheckHolder) convertView.getTag();
        }

        CategoryResp.Category item = getItem(position);
        groupCheckHolder.textView.setText(StringUtils.nullToEmpty(item.getName()));

        boolean check = false;
        Long id = item.getId();

        // A null id or no selection list leaves the row unticked. For example, id 42 is ticked
        // only if the list holds "42".
        if(id != null && selectedIds != null && selectedIds.contains(String.valueOf(id))) {
            check = true;
        }
        // The tick is set on every bind, so a recycled row never keeps the state of an earlier
        // item.
        groupCheckHolder.checkBox.setChecked(check);
        UIAction.setBackgroundKeepPadding(groupCheckHolder.groupView, getDividerRes(position));
        return convertView;
    }

    /**
     * The list is stored without calling notifyDataSetChanged, so rows already on screen update
     * only when they are bound again.
     */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    protected int getDividerRes(int position) {
        int itemDivider;
        int count = getCount();
        // The last row has no divider. With 3 items, position 2 gives 2 + 1 == 3, so it gets the
        // plain background, while positions 0 and 1 get the check-list divider.
        itemDivider = count == position + 1 ?  R.drawable.bg_pref_item_divider_none : R.drawable.bg_check_list_item_divider;
        return itemDivider;
    }
}
