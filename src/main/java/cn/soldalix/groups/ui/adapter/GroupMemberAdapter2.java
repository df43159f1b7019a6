/*
 * Drives a RecyclerView showing a mixed list of section headings, function menu entries and group
 * members, with the view type chosen from each element's class. onCreateViewHolder and
 * onBindViewHolder forward to createHolder and bindViewHolder, which both switch on that type.
 * Menu entries record their position on the row, so the shared onClick can report it to the
 * OnItemClickListener. setItems replaces the whole list and refreshes every row.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SectionIconInfo;
import cn.soldalix.groups.logic.transport.data.SectionInfo;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class GroupMemberAdapter2 extends RecyclerView.Adapter implements View.OnClickListener{

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Untyped list mixing SectionInfo, SectionIconInfo and member objects. It is public and
     * setItems keeps the caller's reference, so changes made through either side reach the
     * adapter.
     */
    public List items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
         void onItemClick(int position);
    }

    public GroupMemberAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    // view types: 1 = section, 2 = function menu item, 3 = member
    public BaseRVHolderWrapper createHolder(ViewGroup parent, int viewType) {
        // Menu and member rows register this adapter as their click listener. Section rows get
        // none.
        View view = null;
        switch (viewType) {
            case 1: {
                view = inflater.inflate(R.layout.list_section_item, parent, false);
                break;
            }
            case 2: {
                view = inflater.inflate(R.layout.group_member_header_item, parent, false);
                view.setOnClickListener(this);
                break;
            }
            case 3: {
                view = inflater.inflate(R.layout.group_member_list_item, parent, false);
                view.setOnClickListener(this);
                break;
            }
        }
        BaseRVHolderWrapper vh = new BaseRVHolderWrapper(view);
        vh.viewType = viewType;
        return vh;
    }

    public void bindViewHolder(BaseRVHolderWrapper holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                SectionInfo sectionInfo = (SectionInfo) items.get(position);
                // The section string fills both arguments of the approval_item_format string.
                holder.setText(R.id.section_title, context.getString(R.string.approval_item_format, sectionInfo.section, sectionInfo.section));
                break;

            case 2:
                SectionIconInfo iconInfo = (SectionIconInfo) items.get(position);
                holder.setImageResource(R.id.icon, iconInfo.iconRes);
                holder.setText(R.id.title, iconInfo.section);
                // The position is stored under custom_id so that onClick can recover which menu
                // entry was tapped.
                holder.itemView.setTag(R.id.custom_id, position);
                break;

            case 3:
                GroupRelationInfo item = (GroupRelationInfo) items.get(position);
                // Member rows show avatar, name and mobile number, and put the drag icon into the
                // hangup view.
                ImageDisplayUtils.displayAvatar((ImageView)holder.getView(R.id.icon), item.getAvatarUrl());
                holder.setGone(R.id.checkbox, false);
                holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
                holder.setText(R.id.mobile_num, StringUtils.nullToEmpty(item.getMobile()));
                holder.setVisible(R.id.hangup, true);
                holder.setImageResource(R.id.hangup, R.drawable.ic_drag);
            break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a SectionInfo nor a SectionIconInfo is treated as a member and
        // later cast to GroupRelationInfo.
        Object item = items.get(position);
        if(item instanceof SectionInfo) {
            return 1;
        }
        if(item instanceof SectionIconInfo) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseRVHolderWrapper) holder, position);
    }

    @Override
    public void onClick(View view) {
        // Only views carrying a custom_id tag are reported, and in the binding here only menu
        // entries set that tag. It is read back as the position the row was last bound to.
        if(onItemClickListener != null && view.getTag(R.id.custom_id) != null){
            onItemClickListener.onItemClick((Integer)view.getTag(R.id.custom_id));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
