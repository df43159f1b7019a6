/*
 * Holds the views of one news row; bindViews finds the icon, title, content and time views by id
 * in the inflated row and keeps them for reuse.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class NewsViewHolder {
    public ImageView iconView;
    public TextView titleText;
    public TextView contentText;
    public TextView timeText;

    public void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.icon);
        titleText = (TextView) view.findViewById(R.id.title);
        contentText = (TextView) view.findViewById(R.id.content);
        timeText = (TextView) view.findViewById(R.id.time);
    }
}
