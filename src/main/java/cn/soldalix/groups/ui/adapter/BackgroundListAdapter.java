/*
 * Renders a list whose row views come from a subclass's createItemView, then gives each row a
 * background drawable chosen per position. getView is final, so every row passes through the
 * background step, and subclasses steer it only through isBackgroundEnabled and getBackgroundRes.
 * The applied resource id is remembered in the view's tag_bg tag, so a recycled view that already
 * carries the same drawable is left alone.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

public abstract class BackgroundListAdapter<T> extends BaseAdapter {

    private List<T> items;

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    protected boolean isBackgroundEnabled(int position) {
        return true;
    }
    protected int getBackgroundRes(int position) {
        return R.drawable.bg_pref_item_divider;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View ret = createItemView(position, convertView, parent);

        if (isBackgroundEnabled(position)) {
            int bgRes = getBackgroundRes(position);
            // A resource id of zero or less means no background is set for that row.
            if (bgRes > 0) {
                Integer resId = (Integer) ret.getTag(R.id.tag_bg);
                if (resId == null || resId != bgRes) {
                    // Padding is read before the background changes and written back afterwards,
                    // so row padding survives a drawable that brings its own.
                    final int top = ret.getPaddingTop();
                    final int bottom = ret.getPaddingBottom();
                    final int left = ret.getPaddingLeft();
                    final int right = ret.getPaddingRight();

                    UIAction.setBackgroundKeepPadding(ret, bgRes);
                    ret.setPadding(left, top, right, bottom);
                    ret.setTag(R.id.tag_bg, bgRes);
                }
            }
        }

        return ret;
    }

    public abstract View createItemView(int position, View convertView, ViewGroup parent);

    /**
     * Only the reference is swapped; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }
}
