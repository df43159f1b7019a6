package cn.soldalix.groups.logic.files;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Entries of the local file chooser.
 */
public class FileItems {

    /**
     * A file or folder on the device: its path, name, size (bytes as a decimal string), modified
     * time, the kind of file the chooser shows (0 audio, 1 video, 2 document) and its depth below
     * the listed root. A folder (list type 2) can hold the entries loaded below it.
     */
    public static class FileItem extends AbstractExpandableItem<FileItem> implements MultiItemEntity {
        private String id;
        private String path;
        private String name;
        private String size;
        private boolean directory;
        private int fileType;
        private int level;
        private long modifiedTime;
        private String thumbnail;

        /** 2 for a folder, 0 for a file. */
        @Override
        public int getItemType() {
            return directory ? 2 : 0;
        }

        @Override
        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public boolean isDirectory() {
            return directory;
        }

        public void setDirectory(boolean directory) {
            this.directory = directory;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public long getModifiedTime() {
            return modifiedTime;
        }

        public void setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
