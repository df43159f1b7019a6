/*
 * Maps a server file id to its path in the album folder, passes saved files to the media scanner,
 * closes streams and empties folders. getLocalPath only builds a path; clearDir removes contents
 * depth-first.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.FileManager;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers for downloaded files: where a server file is kept locally, media-scanning a saved
 * file, closing streams and clearing folders.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Local path of the server file {@code fileId}, in the app's album folder, named by the
     * download cache's naming ({@link FileManager#buildCacheFileName}).
     *
     * @param extension the file's extension without the dot, or null
     */
    public static String getLocalPath(String fileId, String extension) {
        // Only the path is built: neither the file nor the folder is created or checked here.
        File dir = MGApp.getImagesAlbumDir();
        return new File(dir, FileManager.buildCacheFileName(fileId, extension)).getPath();
    }

    /**
     * Hands a saved file to the media scanner so that it shows up in the gallery.
     */
    public static void scanFile(Context context, String path) {
        // Null or empty paths are skipped, so the scanner is never called with them.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        ImageUtil.notifyMediaScanner(context, path);
    }

    public static void closeQuietly(Closeable closeable) {
        FileUtil.closeQuietly(closeable);
    }

    /**
     * Deletes what the folder holds, keeping the folder itself.
     */
    public static void clearDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error; the folder is then left as it is.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first because File.delete fails on a folder that still
                // holds files.
                clearDir(file);
            }
            // The delete result is ignored, so a file that cannot be removed is left silently.
            file.delete();
        }
    }
}
