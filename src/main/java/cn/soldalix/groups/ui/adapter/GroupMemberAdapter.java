/*
 * Builds rows for a member list from the group_member_list_item layout and keeps the found child
 * views in a GroupMemberViewHolder stored in the view tag. Filling those views is left to an
 * ItemBinder supplied by the caller. On every bind it receives the holder, the position and the
 * row view.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class GroupMemberAdapter<T> extends GenericListAdapter<T> {

    private ItemBinder itemBinder;

    public GroupMemberAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupMemberViewHolder holder;
        if (view == null) {
            view = getInflater().inflate(R.layout.group_member_list_item, parent, false);
            holder = new GroupMemberViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.name);
            // The layout's checkbox is hidden once, when the row is inflated, and is not kept in
            // the holder.
            view.findViewById(R.id.checkbox).setVisibility(View.GONE);
            holder.mobileNum = (TextView) view.findViewById(R.id.mobile_num);
            holder.subjects = (TextView) view.findViewById(R.id.subjects);
            view.setTag(holder);
        } else {
            holder = (GroupMemberViewHolder) view.getTag();
        }
        // Without a binder, the row keeps whatever its layout or a previous binding put there.
        if (itemBinder != null) {
            itemBinder.bindItem(holder, position, view);
        }
        return view;
    }

    public void setItemBinder(ItemBinder itemBinder) {
        this.itemBinder = itemBinder;
    }

    public interface ItemBinder {
        void bindItem(GroupMemberViewHolder holder, int position, View view);
    }

    public static class GroupMemberViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView mobileNum;
        public TextView subjects;
    }
}
