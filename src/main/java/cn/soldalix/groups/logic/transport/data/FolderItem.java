/*
 * Wraps one local folder as an expandable row of the file chooser; the adapter reads its type and
 * level, and the entries below it are held by AbstractExpandableItem.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.files.FileItems;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A top-level folder row of the local file chooser: the folder's own entry and the entries loaded
 * below it. itemtype is the row type the chooser sets (1 for a top-level folder).
 */
public class FolderItem extends AbstractExpandableItem<FileItems.FileItem> implements MultiItemEntity {
    public FileItems.FileItem fileItem;
    /**
     * Stays 0 until the chooser sets it, and getItemType returns it unchanged, so an unset row
     * reports type 0.
     */
    public int itemtype;

    public FolderItem(FileItems.FileItem fileItem) {
        this.fileItem = fileItem;
    }

    @Override
    public int getItemType() {
        return itemtype;
    }

    @Override
    public int getLevel() {
        // Always level 0, which keeps every folder at the top of the tree with its entries nested
        // below it.
        return 0;
    }
}
