/*
 * Lists groups for a selection screen as a sectioned list in which each position is either a
 * section header or a checkable group row, chosen by getItemViewType. createItemView inflates and
 * caches a different holder for each of the two view types, so a recycled view comes back with the
 * holder that matches its type. Group rows show the name, an optional resident label built from
 * groupName, and a checkbox whose state comes from the id list passed to setSelectedIds. That
 * setter does not notify the list, so rows reflect a new selection only when they are next bound.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.CheckableItemViews.CheckableLayout;

import java.util.ArrayList;

/**
 * 适用于选择界面的组的Adapter
 */
public class GroupCheckAdapter extends SectionedListAdapter {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Ids of the checked groups, where null means nothing is checked. contains compares the Long
     * values with equals.
     */
    private ArrayList<Long> selectedIds;

    public GroupCheckAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Suppresses the divider under the last item, a SectionedListAdapter setting.
        setShowLastDivider(false);
    }

    @Override
    protected int getDividerRes(int position, boolean empty) {
        return empty ? R.drawable.bg_check_list_item_divider : R.drawable.bg_pref_item_divider_none;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
        // Headers are also cast to GroupInfo, so the section data must hold GroupInfo objects for
        // header positions too.
        final GroupInfo info = (GroupInfo) getItem(position);
        switch (viewType) {
            // 分组标题
            case 0: {
                final SectionHeaderHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    holder = new SectionHeaderHolder();
                    holder.bindViews(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (SectionHeaderHolder) convertView.getTag();
                }

                holder.sectionTitleText.setText(StringUtils.nullToEmpty(info.getName()));
            }
            break;
            // 组条目
            case 1: {
                GroupCheckHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.select_list_item_a, parent, false);
                    holder = new GroupCheckHolder();
                    holder.groupView = convertView.findViewById(R.id.group);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.textView = (TextView) convertView.findViewById(R.id.key);
                    holder.labelText = (TextView) convertView.findViewById(R.id.value);
                    // Hides the arrow area of the shared layout for selection rows. The line after
                    // it sets the checkbox as the checkable child of the CheckableLayout group
                    // view.
                    convertView.findViewById(R.id.arrow_root).setVisibility(View.GONE);
                    ((CheckableLayout) holder.groupView).setCheckableChild(holder.checkBox);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupCheckHolder) convertView.getTag();
                }
                holder.textView.setText(StringUtils.nullToEmpty(info.getName()));
                // The label is shown through the resident format string only when groupName is not
                // blank. Otherwise it is hidden, so a recycled row does not keep a stale label.
                String schoolName = info.groupName;
                if (StringUtils.isNotBlank(schoolName)) {
                    holder.labelText.setVisibility(View.VISIBLE);
                    holder.labelText.setText(context.getString(R.string.resident_fmt, schoolName));
                } else {
                    holder.labelText.setVisibility(View.GONE);
                }

                // Both branches set the checkbox explicitly because a recycled row still carries
                // the previous group's checked state.
                if (selectedIds != null && selectedIds.contains(info.getId())) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            break;
        }
        return convertView;
    }

    /**
     * 设置被选中的数据
     */
    public void setSelectedIds(ArrayList<Long> selectedIds) {
        // Stores the caller's list as given, so later edits to it are seen at the next bind.
        this.selectedIds = selectedIds;
    }

    @Override
    public int getItemViewType(int position) {
        GroupInfo info = (GroupInfo) getItem(position);
        // A position is a header (type 0) when its id converts to an empty string, and a group row
        // (type 1) otherwise. These values match the two switch cases in createItemView.
        return StringUtils.isEmpty(info.getId().toString()) ? 0 : 1;
    }
}
