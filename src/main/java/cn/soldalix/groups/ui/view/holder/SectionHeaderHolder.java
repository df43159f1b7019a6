package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class SectionHeaderHolder {
    public TextView sectionTitleText;
    /** The same title view, under the name the message lists use. */
    public TextView titleView;
    /** The same title view, under the name the section adapters use. */
    public TextView titleText;

    /**
     * Subclasses call this first, then bind their own extra views.
     */
    public void bindViews(View convertView) {
        sectionTitleText = (TextView) convertView.findViewById(R.id.section_title);
        titleView = sectionTitleText;
        titleText = sectionTitleText;
    }
}
