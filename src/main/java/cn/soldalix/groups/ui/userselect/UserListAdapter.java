/*
 * Binds a mixed list of group-relation rows into a RecyclerView, using row type 0 for a selectable
 * user row and type 1 for a section title row. The base adapter picks each row's layout from the
 * item's type, and convert hands every row to bindItem, which fills the views for that type. An
 * optional UserSelectOption and the valueHidden flag, both set by the owning list, control which
 * parts of a user row are visible.
 */
package cn.soldalix.groups.ui.userselect;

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

public class UserListAdapter extends BaseMultiItemQuickAdapter<GroupRelationInfo, BaseViewHolder> {

    /**
     * Defaults to true; the owning fragment overwrites it with its own multi-select flag when it
     * builds the adapter.
     */
    private boolean valueHidden = true;

    public UserListAdapter(List<GroupRelationInfo> data) {
        super(data);
        addItemType(0, R.layout.pref_item_user_select);
        addItemType(1, R.layout.list_read_section_item);
    }

    public UserSelectOption option;

    public void setOption(UserSelectOption option) {
        this.option = option;
    }

    protected void bindItem(BaseViewHolder helper, GroupRelationInfo item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setChecked(R.id.checkbox, item.getIsSelect());
                if (option != null) {
                    // Without an option, the checkbox keeps the visibility given by its layout;
                    // the same holds for the arrow below.
                    helper.setGone(R.id.checkbox, option.multiSelect);
                }
                ImageView avatarImg = helper.getView(R.id.icon);
                // A blank avatar URL falls back to the logo, so entries without a personal avatar
                // still get an image.
                String url = (StringUtils.isNotBlank(item.getAvatarUrl()) ? item.getAvatarUrl() : item.getLogo());
                ImageLoader.loadAvatar(mContext, url, avatarImg);
                helper.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));

                Resources res = mContext.getResources();
                // Rows flagged unusual get the warning color; all others get the normal value
                // color.
                helper.setTextColor(R.id.remark,
                        item.getIsUnusual() ? res.getColor(R.color.text_warn) : res.getColor(R.color.pref_item_value_normal));
                helper.setText(R.id.remark, StringUtils.nullToEmpty(item.getLocalRemark()));


                helper.setText(R.id.value, StringUtils.nullToEmpty(item.studentNo));
                helper.setGone(R.id.value, valueHidden);
                if (option != null) {
                    helper.setGone(R.id.arrow, option.showSearch);
                }

                break;
            case 1:
                // Section rows show only a title and do not depend on the option or the flag.
                helper.setText(R.id.section_title, item.getName());
                break;

        }
    }

    public void setValueHidden(boolean valueHidden) {
        this.valueHidden = valueHidden;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupRelationInfo groupRelationInfo) {
        bindItem(baseViewHolder, groupRelationInfo);
    }
}
