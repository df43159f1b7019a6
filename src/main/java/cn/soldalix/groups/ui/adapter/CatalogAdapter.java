/*
 * Renders catalog categories as either group headings or content rows. getItemViewType sorts each
 * category into type 0 or 1 by its type string, and createItemView inflates and binds the layout
 * for the headerType it receives, reusing a recycled view's holder from its tag. Only the category
 * name is bound in either layout.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 标题带内容的列表适配器
 *
 */
public class CatalogAdapter extends SectionedListAdapter {

    /**
     * Inflater built once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;

    public CatalogAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent, int headerType) {
        CategoryResp.Category item =  (CategoryResp.Category) getItem(position);
        switch (headerType) {
            case 0:
                SectionHeaderHolder holder;
                // A recycled view's tag is cast straight to this branch's holder class, so that
                // view must have been inflated by this same branch.
                if (view == null) {
                    view = inflater.inflate(R.layout.catalog_item_group, parent, false);
                    holder = new SectionHeaderHolder();
                    holder.sectionTitleText = (TextView) view.findViewById(R.id.key);
                    view.setTag(holder);
                } else {
                    holder = (SectionHeaderHolder) view.getTag();
                }
                holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
                break;

            case 1:
                CatalogContentHolder contentHolder;
                if (view == null) {
                    view = inflater.inflate(R.layout.catalog_item_content, parent, false);
                    contentHolder = new CatalogContentHolder();
                    contentHolder.key = (TextView) view.findViewById(R.id.key);
                    contentHolder.value = (TextView) view.findViewById(R.id.value);
                    view.setTag(contentHolder);
                } else {
                    contentHolder = (CatalogContentHolder) view.getTag();
                }
                contentHolder.key.setText(StringUtils.nullToEmpty(item.getName()));
                break;
        }
        return view;
    }

    /**
     * Every position counts as a header type, whatever its item holds.
     */
    @Override
    protected boolean isHeaderType(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        CategoryResp.Category item = (CategoryResp.Category) getItem(position);
        // A null item is treated as content. A type equal to "11" gives 0, and anything else, null
        // included, gives 1.
        if (item == null) {
            return 1;
        }
        String type = item.getType();
        return "11".equals(type) ? 0 : 1;
    }

    class CatalogContentHolder {
        TextView key;
        TextView value;
    }
}
