/*
 * Finds the section title by id and stores it, so a caller may read whichever field name it uses;
 * SectionValueHolder extends this lookup with a value text.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class SectionHeaderHolder {
    public TextView sectionTitleText;
    /** titleView and titleText hold the section title view too. */
    public TextView titleView;
    public TextView titleText;

    public void bindViews(View convertView) {
        sectionTitleText = (TextView) convertView.findViewById(R.id.section_title);
        titleView = sectionTitleText;
        titleText = sectionTitleText;
    }
}
