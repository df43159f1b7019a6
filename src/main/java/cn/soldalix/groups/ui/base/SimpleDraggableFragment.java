/*
 * A ready-to-use drag-sortable list that gives DraggableListFragment the pref_item_drag row layout
 * and its drag handle view.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SimpleDraggableAdapterFragment")
public class SimpleDraggableFragment<T> extends DraggableListFragment<T> {
    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_drag;
    }

    @Override
    protected int getDragViewId() {
        return R.id.drag;
    }
}
