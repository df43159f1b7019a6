/*
 * Lists categories as key and value preference rows, showing each name and, when turned on through
 * setShowCount, its count. Rows reuse an ItemViewHolder kept in the view tag. Each row's
 * background comes from the inherited divider resource for its position, applied without losing
 * the row's padding.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class CategoryAdapter2 extends GenericListAdapter<CategoryResp.Category> {

    private boolean showCount = false;

    public CategoryAdapter2(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent) {
        ItemViewHolder holder;
        if (view == null) {
            holder = new ItemViewHolder();
            view = getInflater().inflate(R.layout.pref_item_a, parent, false);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        CategoryResp.Category item = getItem(position);
        holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
        // A count appears only when showCount is on and the count is non-null. Otherwise the value
        // text is cleared, so a recycled row does not keep an earlier count.
        if (showCount && item.getCount() != null) {
            holder.valueText.setText(String.valueOf(item.getCount()));
        } else {
            holder.valueText.setText("");
        }
        UIAction.setBackgroundKeepPadding(holder.itemView, getDividerRes(position));
        return view;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }
}
