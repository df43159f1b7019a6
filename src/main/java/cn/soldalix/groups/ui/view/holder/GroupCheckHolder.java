/*
 * Holds the views of a checkable group row; bindViews finds the group container, checkbox, text
 * and delete views by id and links the checkbox to the container.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.CheckableItemViews.CheckableLayout;

public class GroupCheckHolder {
    public View groupView;
    public CheckBox checkBox;
    public TextView textView;

    public TextView labelText;

    public TextView secondaryText;

    public View deleteView;

    /**
     * groupView must be a CheckableLayout or the cast throws; labelText and secondaryText are not
     * set here.
     */
    public void bindViews(View v) {
        groupView = v.findViewById(R.id.group);
        checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        textView = (TextView) v.findViewById(R.id.text);
        ((CheckableLayout) groupView).setCheckableChild(checkBox);
        deleteView = v.findViewById(R.id.delete);
    }
}
