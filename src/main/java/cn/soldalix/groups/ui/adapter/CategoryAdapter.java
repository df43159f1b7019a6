/*
 * Shows a sectioned list of CategoryResp.Category objects, in which some categories act as section
 * headers and the rest as tappable rows. getItemViewType decides from the category's type code.
 * createItemView inflates and binds the matching layout through a view holder kept in the view
 * tag, and the base class then applies the divider from getDividerRes. The showCount,
 * showExtension and showArrow flags choose what each row displays and take effect on the next
 * binding.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.StringUtils;

public class CategoryAdapter extends SectionedListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private boolean showCount = true;
    private boolean showExtension = false;
    private boolean showArrow;

    public CategoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The last row gets the no-divider drawable; every other row gets bg_pref_item_divider,
     * whichever type code the following category has.
     */
    @Override
    protected int getDividerRes(int position, boolean showDivider) {
        if (position == getCount() - 1) {
            return R.drawable.bg_pref_item_divider_none;
        } else if (getItemViewType(position + 1) != 0) {
            if (!"13".equals(((CategoryResp.Category) getItem(position + 1)).getType()) &&
                    !"11".equals(((CategoryResp.Category) getItem(position + 1)).getType())&&
                    !"28".equals(((CategoryResp.Category) getItem(position + 1)).getType())) {
                return R.drawable.bg_pref_item_divider;
            } else {
                return R.drawable.bg_pref_item_divider;
            }
        } else {
            return R.drawable.bg_pref_item_divider;
        }
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
        View v = convertView;
        // Items must be CategoryResp.Category objects, since the cast runs for both view types.
        CategoryResp.Category c = (CategoryResp.Category) getItem(position);
        switch (viewType) {
            case 0:
                SectionHeaderHolder sectionHolder;
                if (v == null) {
                    sectionHolder = new SectionHeaderHolder();
                    v = getInflater().inflate(R.layout.list_section_item, parent, false);
                    sectionHolder.bindViews(v);
                    v.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionHeaderHolder) v.getTag();
                }
                bindSectionView(c, sectionHolder);
                break;
            case 1:
                ItemViewHolder itemHolder;

                if (v == null) {
                    itemHolder = new ItemViewHolder();
                    v = getInflater().inflate(R.layout.pref_item_a, parent, false);
                    itemHolder.bindViews(v);

                    // Each row gets a fixed height from the bg_pref_item_min_height_divider
                    // dimension, set as AbsListView.LayoutParams because the row lives in a list
                    // view.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            context.getResources().getDimensionPixelOffset(R.dimen.bg_pref_item_min_height_divider));
                    itemHolder.itemView.setLayoutParams(layoutParams);
                    v.setTag(itemHolder);
                } else {
                    itemHolder = (ItemViewHolder) v.getTag();
                }
                bindItemView(c, itemHolder, showArrow, position);
                break;
        }
        return v;
    }

    protected void bindItemView(CategoryResp.Category c, ItemViewHolder itemHolder, boolean showArrow, int position) {
        itemHolder.keyText.setText(StringUtils.nullToEmpty(c.getName()));
        if (showArrow) {
            itemHolder.arrowIcon.setVisibility(View.VISIBLE);
        } else {
            itemHolder.arrowIcon.setVisibility(View.GONE);
        }

        // The value column shows the count first: a count of 5 displays "5", while 0 displays an
        // empty string. The extension is shown only when it is non-empty and either the count is
        // null or showCount is off. In every other case the text is cleared, so a recycled row
        // keeps no old value.
        if (c.getCount() != null && showCount) {
            String strCount = String.valueOf(c.getCount());
            if (StringUtils.isSameIgnoreCase(strCount, "0")) {
                strCount = "";
            }
            itemHolder.valueText.setText(strCount);
        } else if (showExtension && !StringUtils.isEmpty(c.getExtension())){
            itemHolder.valueText.setText(c.getExtension());
        } else {
            itemHolder.valueText.setText("");
        }
    }

    protected void bindSectionView(CategoryResp.Category c, SectionHeaderHolder sectionHolder) {
        // A null category gives an empty title.
        sectionHolder.sectionTitleText.setText(c == null ? "" : StringUtils.nullToEmpty(c.getName()));
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setShowExtension(boolean showExtension) {
        this.showExtension = showExtension;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public int getItemViewType(int position) {
        CategoryResp.Category c = (CategoryResp.Category) getItem(position);
        // A null category and the type codes "9" and "74" become section headers (type 0); any
        // other category is an ordinary row (type 1).
        if (c != null && !"9".equals(c.getType()) && !"74".equals(c.getType())) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked.
        return getItemViewType(position) != 0;
    }
}
