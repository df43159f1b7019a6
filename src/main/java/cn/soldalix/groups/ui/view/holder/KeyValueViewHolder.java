/*
 * Holds the icon, key, value and arrow views of one key/value row.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class KeyValueViewHolder {
    public ImageView icon;
    public TextView key;
    public TextView value;
    public ImageView arrow;

    /**
     * Fills the passed holder, which need not be this one, from the row view; a null holder or
     * view leaves everything unchanged.
     */
    public void bindViews(KeyValueViewHolder holder, View v) {
        if (v == null || holder == null) {
            return;
        }
        holder.icon = (ImageView) v.findViewById(R.id.icon);
        holder.key = (TextView) v.findViewById(R.id.key);
        holder.value = (TextView) v.findViewById(R.id.value);
        holder.arrow = (ImageView) v.findViewById(R.id.arrow);
    }
}
