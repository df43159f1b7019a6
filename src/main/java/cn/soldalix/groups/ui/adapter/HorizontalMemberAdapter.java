/*
 * Feeds a horizontal RecyclerView of chosen members or groups, each shown with an avatar, a name
 * and a delete badge. onCreateViewHolder and onBindViewHolder delegate to createHolder and
 * bindHolder. bindHolder tags each row's root with its position and routes clicks to this
 * adapter's onClick, which passes that position to the registered ItemClickListener. When a
 * HorizontalSelectGroupMemberView is attached, binding position 0 also sets that view's height to
 * the measured row height.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.HorizontalSelectGroupMemberView;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class HorizontalMemberAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private int itemLayoutRes = R.layout.horizontal_gridview_item;
    /**
     * Stored by reference. getItemCount treats null as empty, while bindHolder reads the list
     * directly.
     */
    private List<GroupRelationInfo> members;
    private Context context;
    private ItemClickListener listener;
    private HorizontalSelectGroupMemberView memberView;

    public HorizontalMemberAdapter(List<GroupRelationInfo> members, Context context) {
        this.members = members;
        this.context = context;
    }

    public MemberHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        MemberHolder holder = new MemberHolder(view);
        return holder;
    }
    public void bindHolder(MemberHolder holder, int pos) {
        GroupRelationInfo info = members.get(pos);
        // A null entry leaves the row showing whatever it was last bound to.
        if (info != null) {
            holder.nameView.setText(StringUtils.nullToEmpty(info.getName()));

            // Any non-empty isGroup value marks a group and uses the class-avatar style, otherwise
            // the person-avatar style is used. Both load the thumbnail form of the avatar URL from
            // ServerUrls.
            if (!StringUtils.isEmpty(info.getIsGroup())) {
                String thumbUrl = ServerUrls.toThumbUrl(info.getAvatarUrl());
                ImageDisplayUtils.displayClassAvatar(holder.icon, thumbUrl);
            } else {
                String thumbUrl = ServerUrls.toThumbUrl(info.getAvatarUrl());
                ImageDisplayUtils.displayAvatar(holder.icon, thumbUrl);
            }

            holder.deleteIcon.setImageResource(R.drawable.ic_grid_item_delete);

            // The tag holds the position at bind time, and onClick casts it back to int, so it
            // must stay an Integer.
            holder.rootView.setTag(pos);
            holder.rootView.setOnClickListener(this);

            if (pos == 0 && memberView != null) {
                // 预测高度 期待第一行就把整个高度定下来
                holder.rootView.measure(0, 0);
                ViewGroup.LayoutParams layoutParams = memberView.getLayoutParams();
                layoutParams.height = holder.rootView.getMeasuredHeight();
                memberView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setMemberView(HorizontalSelectGroupMemberView memberView) {
        this.memberView = memberView;
    }

    public void setMembers(List<GroupRelationInfo> members) {
        this.members = members;
        // Rebinds every row, which also refreshes the position tags for the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (members != null ) ? members.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MemberHolder) holder, position);
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position comes from the tag set in bindHolder, not from the holder's adapter
            // position.
            listener.onItemClick6(v, (int) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class MemberHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        ImageView deleteIcon;
        TextView nameView;

        public MemberHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }

    /**
     * Receives the clicked row's root view and its bound position.
     */
    public interface ItemClickListener {
        void onItemClick6(View v, int position);
    }
}
