/*
 * Binds group members and section headers in one list, with the layout chosen by view type. Type 0
 * rows show a member with a checkbox, avatar, name, remark and student number. Type 1 rows show
 * only a section title taken from the item's name. BaseMultiItemQuickAdapter chooses each row's
 * type from the item itself.
 */
package cn.soldalix.architecture.prize;

import android.content.res.Resources;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PrizeUserSelectAdapter extends BaseMultiItemQuickAdapter<GroupRelationInfo, BaseViewHolder> {


    /**
     * Must be set before any member row is bound, because case 0 reads it directly.
     */
    public UserSelectOption options;

    public PrizeUserSelectAdapter(List<GroupRelationInfo> items) {
        super(items);
        // The type keys 0 and 1 must match the cases in convertItem.
        addItemType(0, R.layout.pref_item_user_select);
        addItemType(1, R.layout.list_read_section_item);
    }

    public void setOptions(UserSelectOption options) {
        this.options = options;
    }

    protected void convertItem(BaseViewHolder holder, GroupRelationInfo item) {
        int type = holder.getItemViewType();
        switch (type) {
            case 0:
                holder.setChecked(cn.soldalix.ui.R.id.checkbox, item.getIsSelect());
                // setGone treats true as visible, so the checkbox shows only in multi-select mode.
                holder.setGone(cn.soldalix.ui.R.id.checkbox, options.multiSelect);
                ImageView avatarView = (ImageView) holder.getView(cn.soldalix.ui.R.id.icon);
                ImageLoader.loadAvatar(mContext, item.getAvatarUrl(), avatarView);

                holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
                Resources resources = mContext.getResources();
                // Members flagged as unusual get the warning color on their remark; all other
                // members get the normal value color.
                holder.setTextColor(R.id.remark,
                        item.getIsUnusual() ? resources.getColor(R.color.text_warn) : resources.getColor(R.color.pref_item_value_normal));
                holder.setText(R.id.remark, StringUtils.nullToEmpty(item.getRemark()));
                holder.setText(R.id.value, StringUtils.nullToEmpty(item.studentNo));
                holder.setGone(R.id.value, false);
                // The arrow shows only when the options enable search.
                holder.setGone(R.id.arrow, options.showSearch);
                break;
            case 1:
                holder.setText(R.id.section_title, item.getName());
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupRelationInfo item) {
        convertItem(holder, item);
    }

}
