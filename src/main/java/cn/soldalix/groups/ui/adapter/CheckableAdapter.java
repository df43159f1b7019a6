/*
 * Supplies rows with a key, a value and a check box for any item type, leaving all data binding to
 * a CheckedItemListener. createItemView only inflates the layout and caches its views in a
 * CheckBoxItemHolder. The listener then fills that holder for the given position.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.holder.CheckBoxItemHolder;

public class CheckableAdapter<T> extends GenericListAdapter<T> {

    private CheckedItemListener listener;

    public CheckableAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent) {
        CheckBoxItemHolder holder;
        if (view == null) {
            view = getInflater().inflate(R.layout.pref_item_with_check, parent, false);
            holder = new CheckBoxItemHolder();
            holder.keyText = (TextView) view.findViewById(R.id.key);
            holder.valueText = (TextView) view.findViewById(R.id.value);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (CheckBoxItemHolder) view.getTag();
        }
        // With no listener set, rows stay exactly as inflated. Because holders are reused, the
        // listener has to set every field it uses on each call.
        if (listener != null) {
            listener.onItemChecked(position, holder);
        }
        return view;
    }

    public void setListener(CheckedItemListener listener) {
        this.listener = listener;
    }

    public static interface CheckedItemListener {
        void onItemChecked(int position, CheckBoxItemHolder holder);
    }
}
