/*
 * A sectioned list adapter for school members that renders GroupInfo items as section titles or
 * organisation rows. getItemViewType picks the kind: an empty name gives a section title, type 0,
 * which isEnabled turns off. A null rootType gives type 2, and any other value gives type 3.
 * createItemView inflates each layout once per recycled view and keeps its holder in the view tag.
 * setData and setCheckable both redraw the list, the latter so the checked reset is applied to
 * visible rows.
 */
package cn.soldalix.architecture.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionTitleHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 描述：我的学校成员
 */
public class SchoolMemberAdapter extends SectionedListAdapter {

    /**
     * Built from the constructor's context and used for every inflate in createItemView.
     */
    private LayoutInflater inflater;

    public SchoolMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Whether member rows may show as checked; when off, a row view that can be checked is always
     * shown unchecked.
     */
    private boolean checkable;

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        // Redraws so visible rows go through createItemView again with the new flag.
        notifyDataSetChanged();
    }

    public boolean isCheckable() {
        return checkable;
    }

    /** Replaces the rows (section titles and members) and redraws the list. */
    public void setData(List<GroupInfo> list) {
        // Items are treated as GroupInfo by getItemViewType and createItemView, which cast each
        // one.
        setItems(list);
        notifyDataSetChanged();
    }

    @Override
    protected int getDividerRes(int position, boolean tail) {
        // Rows flagged as tail get the bg_notify_list_item background. All other rows get the
        // no-divider drawable.
        return tail ? R.drawable.bg_notify_list_item : R.drawable.bg_pref_item_divider_none;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section-title rows, type 0, cannot be clicked or selected.
        return getItemViewType(position) != 0;
    }

    @Override
    public int getViewTypeCount() {
        // Type values must stay below this count, so the types 0 to 3 used here fit exactly.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        GroupInfo groupInfo = (GroupInfo) getItem(position);
        // For example, a blank name gives 0. A name with a null rootType gives 2, and a name with
        // any rootType set gives 3.
        return StringUtils.isEmpty(groupInfo.getName()) ? 0 : (groupInfo.rootType == null ? 2 : 3);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, int itemViewType) {
        GroupInfo groupInfo = (GroupInfo) getItem(position);
        BaseRVHolderWrapper iconWrapper;
        // Each case reuses convertView only when it is non-null and then trusts its tag. That
        // relies on the list giving back views of the same view type.
        switch (itemViewType) {
            case 0://整行分割区域
                SectionTitleHolder sectionTitleHolder;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_section_item, parent, false);
                    sectionTitleHolder = new SectionTitleHolder();
                    sectionTitleHolder.bindViews(convertView);
                    convertView.setTag(sectionTitleHolder);
                } else {
                    sectionTitleHolder = (SectionTitleHolder) convertView.getTag();
                }
                // Section rows show only the name.
                sectionTitleHolder.sectionTitleText.setText(groupInfo.getName());
                break;
            case 1://排名的班级
                ItemViewHolder classHolder;
                if (convertView == null) {
                    classHolder = new ItemViewHolder();
                    convertView = getInflater().inflate(R.layout.praxis_rank_item, parent, false);
                    classHolder.bindViews(convertView);
                    // This icon id comes from the cn.soldalix.ui resources, not the groups app
                    // resources.
                    classHolder.extraIcon = (ImageView) convertView.findViewById(cn.soldalix.ui.R.id.icon);
                    convertView.setTag(classHolder);
                } else {
                    classHolder = (ItemViewHolder) convertView.getTag();
                }
                classHolder.keyText.setText(StringUtils.nullToEmpty(groupInfo.getName()));
                // The type string is used both to choose the value column and as the icon argument
                // to loadGroupCover.
                String iconUrl = groupInfo.getType();
                // For "graduate" and "un_auth" entries the value column shows the count instead of the
                // remark.
                if ("graduate".equals(iconUrl) || "un_auth".equals(iconUrl)) {
                    classHolder.valueText.setText(String.valueOf(groupInfo.getCount()));
                } else {
                    classHolder.valueText.setText(StringUtils.nullToEmpty(groupInfo.remark));
                }
                //班级图标 年级组图标 群
                UIAction.loadGroupCover(parent.getContext(), classHolder.extraIcon, groupInfo.getGroupId(), iconUrl);
                break;
            case 2://组织架构
            case 3://组织成员
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.org_arch_item, parent, false);
                    iconWrapper = new BaseRVHolderWrapper(convertView);
                    convertView.setTag(iconWrapper);
                } else {
                    iconWrapper = (BaseRVHolderWrapper) convertView.getTag();
                }
                String type = groupInfo.getType();
                iconWrapper.setText(R.id.mobile_num, StringUtils.nullToEmpty(groupInfo.getName()));
                iconWrapper.setText(R.id.remark, StringUtils.nullToEmpty(groupInfo.remark));
                // Types 2 and 3 share a layout and differ only in this header flag, passed as
                // itemViewType != 2.
                iconWrapper.setGone(R.id.header, itemViewType != 2);
                UIAction.loadGroupCover(parent.getContext(), (ImageView) iconWrapper.getView(R.id.icon_wrapper), groupInfo.getGroupId(), type);
                // When checkable is on, the row's checked state is not touched here.
                if (!checkable && convertView instanceof Checkable) {
                    ((Checkable) convertView).setChecked(false);
                }
                break;
        }
        return convertView;
    }
}
