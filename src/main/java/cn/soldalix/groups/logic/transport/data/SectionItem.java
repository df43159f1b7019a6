/*
 * A list entry holding a section label; it always reports item type 1 to the adapter's multi-type
 * list.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SectionItem implements MultiItemEntity{
    public String section;

    @Override
    public int getItemType() {
        return 1;
    }
}
