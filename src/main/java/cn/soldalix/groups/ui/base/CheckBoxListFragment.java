/*
 * Shows CheckItem rows in the SimpleListFragment list. bindItem fills the key, value and check box
 * from the item each time a row is bound, and the fragment keeps no check state of its own. A
 * changed isChecked therefore shows only once its row is bound again.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;

/**
 * A title-bar list of items each shown as a row of key, value and a check box that shows
 * {@link CheckItem#isChecked()}; a tap on a row goes to onItemClick, where the screen turns the
 * item on or off.
 */
public class CheckBoxListFragment extends SimpleListFragment<CheckBoxListFragment.CheckItem> {

    /** An item of the list. */
    public interface CheckItem {
        String getKey();

        String getValue();

        boolean isChecked();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.check_box_list_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CheckItem item) {
        holder.setText(R.id.key, item.getKey());
        holder.setText(R.id.value, item.getValue());
        holder.setGone(R.id.value, item.getValue() != null);
        holder.setChecked(R.id.check, item.isChecked());
    }
}
