/*
 * Queries the Android media store for files on the device and turns each usable row into a
 * MediaItem. It also packs a selection of items into JSON and reads it back. MediaBaseLoader runs
 * one query in the background, and its subclasses change only the collection and the filter
 * through three overridable hooks. MediaItemList uses the shared GsonUtil instance in both
 * directions, so text written by toJson can be read back by parse.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The phone's media files for the file choosers: loaders over the media store (videos,
 * documents, music) and the picked files, also as JSON for screens that pass them on.
 */
public class MediaStoreHelper {

    /** Local files (type 0) and files already on the server (type 1). */
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_REMOTE = 1;

    /** One file: local path, or the server's file id; key identifies it in a selection. */
    public static class MediaItem {
        private int type;
        /**
         * The loaders set this to the file's absolute path, so two rows for one path give items
         * with equal keys.
         */
        private String key;
        private String path;
        private String uri;
        private String name;
        private String displayName;
        /**
         * Byte count as decimal text, copied from the SIZE column; a row of 2048 bytes gives
         * "2048".
         */
        private String size;
        private String thumbnailPath;
        /**
         * Milliseconds: the loader multiplies the store's seconds by 1000, so 90 becomes 90000.
         */
        private long lastModified;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        public long getLastModified() {
            return lastModified;
        }

        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }
    }

    /** Picked files, passed between screens as JSON. */
    public static class MediaItemList {
        /**
         * Stays null until set, and also after parse of JSON that has no items key, so readers
         * must check it.
         */
        private ArrayList<MediaItem> items;

        public ArrayList<MediaItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<MediaItem> items) {
            this.items = items;
        }

        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }

        /** The list in the JSON; null for text that isn't one. */
        public static MediaItemList parse(String json) {
            // Any exception from Gson, such as one for malformed text, is logged and swallowed, so
            // callers see only null and must check for it.
            try {
                return GsonUtil.getGson().fromJson(json, MediaItemList.class);
            } catch (Exception e) {
                FileLogger.logError("MediaStoreHelper", "parse error", e);
                return null;
            }
        }
    }

    /**
     * Loads the media store's videos, newest first. Subclasses load other kinds by their
     * collection and selection.
     */
    public static class MediaBaseLoader extends ResultLoader<ArrayList<MediaItem>> {
        public MediaBaseLoader(Context context) {
            super(context);
        }

        /**
         * Read twice per load, once for the query and once for each row's content URI, so an
         * override must return the same collection every time.
         */
        protected Uri getCollection() {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        /**
         * Null applies no filter, so every row of the collection is returned; an override needs
         * one selection argument per placeholder.
         */
        protected String getSelection() {
            return null;
        }

        protected String[] getSelectionArgs() {
            return null;
        }

        @Override
        public ArrayList<MediaItem> loadInBackground() {
            ArrayList<MediaItem> list = new ArrayList<MediaItem>();
            // The column order here fixes the cursor indexes used below: 0 id, 1 file path, 2
            // display name, 3 size, 4 modification time.
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_MODIFIED};
            Cursor c = null;
            try {
                // Sorting by modification time descending puts the most recently changed files
                // first.
                c = getContext().getContentResolver().query(getCollection(), projection, getSelection(),
                        getSelectionArgs(), MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                // A null cursor ends the loop at once and yields an empty list.
                while (c != null && c.moveToNext()) {
                    String path = c.getString(1);
                    // Rows without a path, or whose file is gone from disk, are skipped, so every
                    // item points at an existing file.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    MediaItem item = new MediaItem();
                    item.setType(TYPE_LOCAL);
                    item.setKey(path);
                    item.setPath(path);
                    // The row's id is appended to the collection URI; id 42 gives the collection
                    // URI followed by "/42".
                    item.setUri(Uri.withAppendedPath(getCollection(), c.getString(0)).toString());
                    item.setDisplayName(c.getString(2));
                    item.setName(c.getString(2));
                    item.setSize(String.valueOf(c.getLong(3)));
                    item.setLastModified(c.getLong(4) * 1000L);
                    list.add(item);
                }
            } catch (Exception e) {
                // A failure mid-query is logged and the items read so far are still returned, so
                // the list can be partial.
                FileLogger.logError("MediaStoreHelper", "load error", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return list;
        }
    }

    /** Loads the music files. */
    public static class AudioLoader extends MediaBaseLoader {
        public AudioLoader(Context context) {
            super(context);
        }

        @Override
        protected Uri getCollection() {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
    }

    /** Loads the office documents, PDFs and text files. */
    public static class DocumentLoader extends MediaBaseLoader {
        /**
         * Each type becomes one bound argument of the IN clause; matching is exact, so a type not
         * listed here is left out.
         */
        private static final String[] MIME_TYPES = {"application/pdf", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/plain"};

        public DocumentLoader(Context context) {
            super(context);
        }

        @Override
        protected Uri getCollection() {
            return MediaStore.Files.getContentUri("external");
        }

        @Override
        protected String getSelection() {
            // Builds one placeholder per MIME type, the first as "?" and each later one as ",?",
            // so the eight types give an IN list of eight placeholders on the MIME type column.
            StringBuilder sb = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
            for (int i = 0; i < MIME_TYPES.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            return sb.append(')').toString();
        }

        @Override
        protected String[] getSelectionArgs() {
            // Returns a copy, so a caller that changes the array cannot alter the static list that
            // every loader shares.
            return MIME_TYPES.clone();
        }
    }
}
