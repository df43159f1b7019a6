/*
 * Turns a camera or picker result into a local file path, preferring the output uri the capture
 * intent asked for and otherwise the result's data uri.
 */
package cn.soldalix.groups.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file a camera or picker result stands for.
 */
public final class ImagePathUtil {

    private ImagePathUtil() {
    }

    /**
     * The path of the photo taken with captureIntent: the file it asked the camera to write
     * (MediaStore.EXTRA_OUTPUT), else the image the result intent points at. Null when neither
     * gives a local path.
     */
    public static String getPathFromResult(Context context, Intent captureIntent, Intent data) {
        Uri uri = null;
        if (captureIntent != null) {
            // The data uri is only used when captureIntent carried no output uri.
            uri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        if (uri == null && data != null) {
            uri = data.getData();
        }
        return getPath(context, uri);
    }

    /** The local path of a file:// uri, or the _data column of a content:// uri. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Other schemes, such as http, and a null context give null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // The first column of the first row is used; an empty cursor gives null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                // A provider without a _data column (e.g. a FileProvider) gives no path.
            } finally {
                if (cursor != null) {
                    // The cursor is closed on the return path and on the exception path alike.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
