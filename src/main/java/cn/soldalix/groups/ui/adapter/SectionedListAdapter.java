/*
 * Base adapter for lists that mix section headers (view type 0) with ordinary rows. getView lets
 * the subclass build the row, then gives every non-header row a background that draws or omits its
 * bottom divider depending on what follows it.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.groups.R;

import java.util.List;

public abstract class SectionedListAdapter extends BaseAdapter {

    private List items;
    private boolean showLastDivider = true;

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    protected int getDividerRes(int position, boolean showDivider) {
        return showDivider ? R.drawable.bg_pref_item_divider : R.drawable.bg_pref_item_divider_none;
    }

    protected boolean isHeaderType(int viewType) {
        return viewType == 0/*SECTION_HEADER_TYPE*/;
    }

    /**
     * Header rows are not selectable; isEnabled delegates here.
     */
    protected boolean isSelectableType(int position, int viewType) {
        return viewType != 0/*SECTION_HEADER_TYPE*/;
    }

    public void setShowLastDivider(boolean show) {
        showLastDivider = show;
    }

    protected boolean shouldShowLastDivider() {
        return showLastDivider;
    }

    public List getItems() {
        return items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        View ret = createItemView(position, convertView, parent, viewType);

        if (!isHeaderType(viewType)) {
            int resId;

            // Example with rows header, item, item, header, item: position 1 gets a divider,
            // position 2 gets none because a header follows, and position 4 follows
            // showLastDivider.
            if (position < getCount() - 1) {
                if (isHeaderType(getItemViewType(position + 1))) {
                    resId = getDividerRes(position, false);
                } else {
                    resId = getDividerRes(position, true);
                }
            } else {
                resId = getDividerRes(position, shouldShowLastDivider());
            }
            // A zero resource id leaves the background alone. The id is cached in tag_bg so a
            // recycled row with the same drawable skips the reset, and padding is saved and
            // restored around setBackgroundResource, which can replace padding with the drawable's
            // own.
            if (resId != 0) {
                Integer oldResId = (Integer) ret.getTag(R.id.tag_bg);
                if (oldResId == null || oldResId != resId) {
                    final int top = ret.getPaddingTop();
                    final int bottom = ret.getPaddingBottom();
                    final int left = ret.getPaddingLeft();
                    final int right = ret.getPaddingRight();
                    ret.setBackgroundResource(resId);
                    ret.setPadding(left, top, right, bottom);
                    ret.setTag(R.id.tag_bg, resId);
                }
            }
        }

        return ret;
    }

    public abstract View createItemView(int position, View convertView, ViewGroup parent, int viewType);

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        // Subclasses' getItemViewType must return only 0 or 1 to fit this count.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        final int viewType = getItemViewType(position);
        return isSelectableType(position, viewType);
    }
}
