/*
 * Holds the section title TextView of a row, found by id in bindViews.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class SectionTitleHolder {
    public TextView sectionTitleText;

    public void bindViews(View v) {
        sectionTitleText = (TextView) v.findViewById(R.id.section_title);
    }
}
