/*
 * Shows each category as a key/value preference row, with the name as the key and a value text
 * derived from the category status. A new row caches its container and two text views in a
 * StatusHolder kept as the view tag, and a recycled row reuses that holder. The row background is
 * chosen per position through the parent adapter's getDividerRes.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

public class CategoryStatusAdapter extends GenericListAdapter<CategoryResp.Category> {

    private Context context;

    public CategoryStatusAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        StatusHolder holder ;

        if (convertView == null) {
            holder = new StatusHolder();
            convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
            holder.container = convertView.findViewById(R.id.item);
            holder.nameView = (TextView) convertView.findViewById(R.id.key);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            convertView.setTag(holder);
        } else {
            holder = (StatusHolder) convertView.getTag();
        }

        CategoryResp.Category info = getItem(position);
        holder.nameView.setText(StringUtils.nullToEmpty(info.getName()));

        // Status "1" with value "42" shows "42", and status "1" with an empty value shows the
        // unbound label. Status "0" shows the exception label, and an empty status shows the
        // unbound label. Any other non-empty status sets no text, so the value view keeps what it
        // last showed.
        String status = info.getStatus();
        if (!StringUtils.isEmpty(status)) {
            String number = info.getValue();
            if (status.equals("1")) {
                if (!StringUtils.isEmpty(number)) {
                    holder.valueView.setText(number);
                } else {
                    holder.valueView.setText(R.string.unbound_status);
                }
            } else if (status.equals("0")) {
                holder.valueView.setText(R.string.exception_name);
            }
        } else {
            holder.valueView.setText(R.string.unbound_status);
        }

        // The background is reapplied on every bind because the divider depends on position, and a
        // recycled row may have sat at a different position before.
        UIAction.setBackgroundKeepPadding(holder.container, getDividerRes(position));
        
        return convertView;
    }


    /**
     * Holds the row container, which gets the background, and the key and value text views.
     */
    public class StatusHolder {
        public View container;
        public TextView nameView;
        public TextView valueView;
    }

}
