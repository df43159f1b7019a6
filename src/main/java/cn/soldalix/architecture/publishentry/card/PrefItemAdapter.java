/*
 * Lists PagedResponse.PagedItem entries, one row per item from the pref_item_a layout, with the
 * item's name in the row's key TextView. createItemView inflates a row only when no recycled view
 * is passed, and caches the TextView in a ViewHolder stored as the row's tag.
 */
package cn.soldalix.architecture.publishentry.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PagedResponse;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;

public class PrefItemAdapter extends GenericListAdapter<PagedResponse.PagedItem> {

    /**
     * 构造函数
     *
     * @param context 场景
     */
    public PrefItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pref_item_a, null);
            viewHolder = new ViewHolder();

            viewHolder.keyText = (TextView) convertView.findViewById(R.id.key);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses its tagged ViewHolder and skips the lookup.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PagedResponse.PagedItem item = getItem(position);
        // The name is set on every call, so a recycled row never keeps the previous item's text.
        viewHolder.keyText.setText(item.getName());

        return convertView;
    }

    public static class ViewHolder {
        public TextView keyText;
    }
}
