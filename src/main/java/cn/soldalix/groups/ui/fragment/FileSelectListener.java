/*
 * Two callbacks, one for each direction, let a listener keep its own set of chosen file items up
 * to date.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.files.FileItems;

/**
 * Told when a file of the local file chooser is ticked or unticked.
 */
public interface FileSelectListener {
    void onFileSelected(FileItems.FileItem item);

    void onFileUnselected(FileItems.FileItem item);
}
