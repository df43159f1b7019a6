/*
 * Shows a sectioned member list in which each GroupRelationInfo is a member row and every other
 * item is a section header titled with the item's string form. getItemViewType sorts items into
 * type 1 for members and 0 for headers, and createItemView inflates and binds the matching layout,
 * reusing the holder kept in the view's tag. Member rows show avatar, name, mobile, a job or
 * subject line and a head-teacher label, plus a checkbox ticked when the member's user id is in
 * the list given to setSelectedIds. Only member rows with a user id count as selectable.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.holder.ContactViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class GroupMemberAdapter3 extends SectionedListAdapter {
    private LayoutInflater inflater;
    /**
     * Ids of the ticked members, held by reference as given; null leaves every checkbox unchecked.
     * Changes made through the returned list show on the next rebind.
     */
    private List<String> selectedIds;

    public GroupMemberAdapter3(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isSelectableType(int pos, int t) {
        // Type 1 is a member row; a member without a user id has no checkbox and is not selectable
        // either.
        if (t == 1) {
            GroupRelationInfo item = (GroupRelationInfo) getItem(pos);
            if (null != item && null != item.getUserId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, int type) {
        ContactViewHolder holder;
        SectionHeaderHolder holder2;
        switch (type) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    holder2 = new SectionHeaderHolder();
                    convertView.setTag(holder2);
                    holder2.bindViews(convertView);
                } else {
                    holder2 = (SectionHeaderHolder) convertView.getTag();
                }
                // String concatenation turns the header item into text, so any object can serve as
                // a section title.
                holder2.sectionTitleText.setText(""+getItem(position));
                break;
            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.group_member_list_item, parent, false);
                    holder = new ContactViewHolder();
                    convertView.setTag(holder);
                    holder.bindViews(convertView);
                    // These lookups run after bindViews, so the holder fields end up pointing at
                    // the views with this layout's ids.
                    holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                    holder.nameText = (TextView) convertView.findViewById(R.id.name);
                    holder.subjectsText = (TextView) convertView.findViewById(R.id.subjects);
                    holder.mobileText = (TextView) convertView.findViewById(R.id.mobile_num);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.headTeacherText = (TextView) convertView.findViewById(R.id.head_teacher);
                } else {
                    holder = (ContactViewHolder) convertView.getTag();
                }
                bindMember((GroupRelationInfo) getItem(position), holder);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a GroupRelationInfo, null included, is treated as a header.
        Object item = getItem(position);
        if (item instanceof GroupRelationInfo) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected int getDividerRes(int position, boolean isBottom) {
        // Bottom rows use the notify-list background; all other rows use the background without a
        // divider.
        if (isBottom) {
            return R.drawable.bg_notify_list_item;
        } else {
            return R.drawable.bg_pref_item_divider_none;
        }
    }

    private void bindMember(GroupRelationInfo member, ContactViewHolder holder) {
        if (member != null) {
            ImageDisplayUtils.displayAvatar(holder.iconView, member.getAvatarUrl());
            holder.nameText.setText(StringUtils.nullToEmpty(member.getName()));
            holder.mobileText.setText(StringUtils.nullToEmpty(member.getMobile()));
            // User type "1" shows the member's job in the subjects line; any other value, null
            // included, shows the subject instead.
            if ("1".equals(member.getUserType())) {
                holder.subjectsText.setText(StringUtils.nullToEmpty(member.getJob()));
            } else {
                holder.subjectsText.setText(StringUtils.nullToEmpty(member.getSubject()));
            }
            // Compares the ENABLED flag turned to text with isHeadteacher, ignoring case; a null
            // or different value hides the label.
            if (StringUtils.isSameIgnoreCase(String.valueOf(Constants.EnableFlag.ENABLED), member.getIsHeadteacher())) {
                holder.headTeacherText.setVisibility(View.VISIBLE);
            } else {
                holder.headTeacherText.setVisibility(View.GONE);
            }
        } else {
            // A null member clears every field and cancels any pending avatar load, so a recycled
            // row never keeps another member's picture or text.
            ImageDisplayUtils.cancelDisplay(holder.iconView);
            holder.iconView.setImageResource(R.drawable.ic_avatar_def_2);
            holder.nameText.setText("");
            holder.subjectsText.setText("");
            holder.mobileText.setText("");
            holder.headTeacherText.setVisibility(View.GONE);
        }
        bindCheckbox(member, holder);
        
    }
    
    private void bindCheckbox(GroupRelationInfo member, ContactViewHolder holder) {
        // Rows with no member or no user id hide the checkbox, matching isSelectableType.
        if (member == null || member.getUserId() == null) {
            holder.checkBox.setVisibility(View.GONE);
            return;
        }

        boolean checked = false;
        if (selectedIds != null) {
            checked = selectedIds.contains(member.getUserId());
        }
        // Set on every bind because the view may be recycled from a row with a different tick.
        holder.checkBox.setChecked(checked);
        holder.checkBox.setVisibility(View.VISIBLE);
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }
}
