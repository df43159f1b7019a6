/*
 * Extends the section header with a value text; bindViews runs the parent lookup first, then finds
 * the value view by id.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class SectionValueHolder extends SectionHeaderHolder {
    public TextView valueText;

    @Override
    public void bindViews(View convertView) {
        super.bindViews(convertView);
        valueText = (TextView) convertView.findViewById(R.id.value);
    }
}
