/*
 * A generic list adapter that sets each item's text, and optionally its checkbox state, through a
 * caller-supplied ItemFormatter. createItemView keeps the holder in the view tag, with
 * createHolder, inflateItem and bindItem as protected steps a subclass can replace. Each row's
 * background comes from getBackgroundRes, which depends on showCheck and on an optional divider
 * override. setBinder must be called before rows are bound, since bindItem calls the formatter for
 * every row.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.CheckableItemViews.CheckableLayout;

/**
 * 将数据集中的Item显示文本设置到TextView上。
 */
public class SelectableListAdapter<T> extends BackgroundListAdapter<T> {
    private final Context context;
    /**
     * Zero means no override has been set.
     */
    private int dividerRes;
    private int layoutRes;
    private ItemFormatter<T> binder;
    private LayoutInflater inflater;
    /**
     * Affects only the background choice in getBackgroundRes.
     */
    private boolean showCheck;
    /**
     * Turns on checkbox binding in bindItem.
     */
    private boolean checkable;

    public SelectableListAdapter(Context context, int layoutRes, boolean showCheck) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.showCheck = showCheck;
    }

    @Override
    protected int getBackgroundRes(int position) {
        // With showCheck off and 5 rows, position 4 gets no divider, and positions 0 to 3 get
        // dividerRes if it is set, otherwise the check-list divider. With showCheck on, every row
        // gets dividerRes if it is set, otherwise the parent's choice.
        if (showCheck) {
            if (dividerRes != 0) {
                return dividerRes;
            } else {
                return super.getBackgroundRes(position);
            }
        } else {
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }

            if (dividerRes != 0) {
                return dividerRes;
            } else {
                return R.drawable.bg_check_list_item_divider;
            }
        }
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = createHolder();
            convertView = inflateItem(holder, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        bindItem(holder, getItem(position), position);

        return convertView;
    }

    protected View inflateItem(ItemHolder holder, ViewGroup parent, int position) {
        View convertView = getInflater().inflate(getLayoutRes(), parent, false);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.textView = (TextView) convertView.findViewById(R.id.text);
        // Only a CheckableLayout root is recorded, and the checkbox is linked to it only when the
        // layout contains one.
        if (convertView instanceof CheckableLayout) {
            holder.checkableLayout = (CheckableLayout) convertView;
            if (holder.checkBox != null) {
                holder.checkableLayout.setCheckableChild(holder.checkBox);
            }
        }
        return convertView;
    }

    protected void bindItem(ItemHolder holder, T item, int position) {
        holder.textView.setText(binder.formatText(item));
        // The checkbox is set only when all three conditions hold: checkable is on, the root is a
        // CheckableLayout, and a checkbox was found.
        if (checkable && holder.checkableLayout != null && holder.checkBox != null) {
            holder.checkBox.setChecked(binder.isChecked(item));
        }
    }

    public void setBinder(ItemFormatter<T> binder) {
        this.binder = binder;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public interface ItemFormatter<T> {
        /**
         * 根据Item获取需要显示的文本串
         */
        CharSequence formatText(T item);

        /**
         * Called only when the adapter is checkable.
         */
        boolean isChecked(T item);
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    protected ItemHolder createHolder() {
        return new ItemHolder();
    }

    /**
     * Fields stay null when the layout lacks the matching view or its root is not a
     * CheckableLayout.
     */
    class ItemHolder {
        CheckableLayout checkableLayout;
        CheckBox checkBox;
        TextView textView;
    }

    public void setDividerRes(int dividerRes) {
        this.dividerRes = dividerRes;
    }
}
