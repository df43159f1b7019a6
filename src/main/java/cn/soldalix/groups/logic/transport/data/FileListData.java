/*
 * Holds the folder list of the local file chooser so it can be stored and handed back whole.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The scanned folders of the local file chooser, kept so the next opening shows them at once.
 */
public class FileListData {
    /**
     * Null until setFolders is called; the list is kept as given, not copied.
     */
    private List<FolderItem> folders;

    public List<FolderItem> getFolders() {
        return folders;
    }

    public void setFolders(List<FolderItem> folders) {
        this.folders = folders;
    }
}
