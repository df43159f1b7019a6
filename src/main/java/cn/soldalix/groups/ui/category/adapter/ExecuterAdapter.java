/*
 * Lists categories as key/value rows. The key is the category name, and the value is its extension
 * text, or a prompt to add a handler when there is no extension. The rows reuse the pref_item_a
 * layout through a holder that keeps the key, value and row views.
 */
package cn.soldalix.groups.ui.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class ExecuterAdapter extends GenericListAdapter<CategoryResp.Category> {

    private Context context;
    public class ValueItemViewHolder {
        public TextView keyView;
        public TextView valueView;
        public View itemView;
    }

    public ExecuterAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        final ValueItemViewHolder holder;
        if (convertView == null) {
            holder = new ValueItemViewHolder();
            convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
            holder.itemView = convertView.findViewById(R.id.item);
            holder.keyView = (TextView) convertView.findViewById(R.id.key);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            convertView.setTag(holder);
        } else {
            holder = (ValueItemViewHolder) convertView.getTag();
        }

        CategoryResp.Category item = getItem(position);
        holder.keyView.setText(StringUtils.nullToEmpty(item.getName()));
        String extesion = item.getExtension();
        // A null or empty extension shows the approval_item_add_handler string resource instead of
        // a value.
        if (!StringUtils.isEmpty(extesion)) {
            holder.valueView.setText(extesion);
        } else {
            holder.valueView.setText(R.string.approval_item_add_handler);
        }
        // The row background comes from the divider choice for this position, and the padding is
        // kept.
        UIAction.setBackgroundKeepPadding(holder.itemView, getDividerRes(position));
        return convertView;
    }
}
