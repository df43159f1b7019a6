/*
 * List row entity for a multi-type adapter from the BaseRecyclerViewAdapterHelper library.
 * getItemType always returns 0, so every row reports the same view type.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ListItem  implements MultiItemEntity {
    public boolean dividerGone;
    public String  title;
    public String  groupNumber;
    public cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord app;

    @Override
    public int getItemType() {
        return 0;
    }
}
