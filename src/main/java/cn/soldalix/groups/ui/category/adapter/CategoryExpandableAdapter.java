/*
 * Shows a two-level list of categories whose behaviour depends on mode. In mode 1, groups expand
 * to show their child categories, and the arrow icon follows the expanded state. In any other
 * mode, such as mode 2, groups report no children and their icon is cleared, so the list acts as a
 * flat list of groups to pick from. Rows are built through holder tags, and both group and child
 * rows read a name from the category list.
 */
package cn.soldalix.groups.ui.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<Category> categories;

    /**
     * Mode 1 lets groups expand, and mode 2 is for selection. No other value is checked;
     * getChildrenCount and getGroupView treat it like mode 2.
     */
    private int mode = 1;//1.展开  2.选择


    public CategoryExpandableAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public int getMode() {
        return mode;
    }

    public Category getChildItem(int groupPosition, int childPosition) {
        return categories.get(groupPosition).getChilds().get(childPosition);
    }

    /**
     * Changing the mode does not call notifyDataSetChanged, so the new mode shows only the next
     * time the list redraws.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
        // The list is stored as given, not copied, and the view is told to rebuild. A null list
        // simply gives zero groups.
        notifyDataSetChanged();
    }

    public Category getGroupItem(int groupPosition) {
        return  categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every group and child reports id 0. This goes with hasStableIds returning false, so the
        // view does not use ids to match rows.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.group_list_appcategory_child_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTxtId);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        Category item = getChildItem(groupPosition, childPosition);
        holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // count starts at 0, so mode 2 and any mode not listed both give groups with no children.
        int count = 0;
        switch (mode) {
            case 1:
                List<Category> childs = categories.get(groupPosition).getChilds();
                // A group with a null child list counts as having no children. This keeps
                // getChildItem from being called on it in mode 1.
                count = childs == null ? 0 : childs.size();
                break;
            case 2:
                count = 0;
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.group_list_appcategory_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTxtId);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iconViewId);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        Category item = getGroupItem(groupPosition);
        holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));
        switch (mode) {
            case 1:
                // In mode 1, the arrow icon shows the group's expanded or collapsed state, and it
                // changes each time the group is redrawn.
                holder.iconView.setImageResource(isExpanded ?  R.drawable.ic_main_left_expand_list_open :  R.drawable.ic_main_left_expand_list_closed);
                break;
            default:
                // Resource 0 clears the icon, so groups in select mode show no arrow.
                holder.iconView.setImageResource(0);
                break;
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class CategoryViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }

}
