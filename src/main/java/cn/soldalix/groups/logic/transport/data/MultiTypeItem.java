/*
 * List item whose type picks a view in the multi-type adapter.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultiTypeItem implements MultiItemEntity {
    public Integer itemType;

    @Override
    public int getItemType() {
        // A missing type counts as 0.
        return itemType == null ? 0 : itemType;
    }
}
