/*
 * Exposes a fixed array of GroupRelationInfo to a wheel picker and shows each entry's name, with a
 * null name shown as empty text.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.utils.StringUtils;

public class GroupRelationWheelAdapter implements WheelAdapter {

    private GroupRelationInfo[] mItems;

    public GroupRelationWheelAdapter(GroupRelationInfo[] items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems != null ? mItems.length : 0;
    }

    @Override
    public String getItemText(int index) {
        // The index must lie between 0 and getItemsCount() minus one; a null array gives a count
        // of 0.
        return StringUtils.nullToEmpty(mItems[index].getName());
    }

    @Override
    public int getMaxLength() {
        return 8;
    }

    public GroupRelationInfo getRelationAt(int index) {
        return mItems[index];
    }
}
