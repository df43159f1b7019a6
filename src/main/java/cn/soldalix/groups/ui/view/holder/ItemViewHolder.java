/*
 * Holds the views of a key/value row with an arrow; bindViews finds the row, key, value and arrow
 * by id.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class ItemViewHolder {
    public TextView keyText;
    public ImageView arrowIcon;
    public TextView valueText;
    public View itemView;
    public ImageView extraIcon;

    /**
     * extraIcon is not looked up here and stays null unless assigned elsewhere.
     */
    public void bindViews(View v) {
        itemView = v.findViewById(R.id.item);
        keyText = (TextView) v.findViewById(R.id.key);
        valueText = (TextView) v.findViewById(R.id.value);
        arrowIcon = (ImageView) v.findViewById(R.id.arrow);
    }
}
