/*
 * Replaces the crop-image library's static content URI with this app's authority before running
 * the inherited provider setup, so that setup sees the new value.
 */
package cn.soldalix.groups.logic.content;

import android.net.Uri;

import eu.janmuller.android.simplecropimage.InternalStorageContentProvider;

public class CustomInternalStorageContentProvider extends InternalStorageContentProvider {

    @Override
    public boolean onCreate() {
        InternalStorageContentProvider.CONTENT_URI = Uri.parse("content://cn.soldalix.yjl.ly");
        return super.onCreate();
    }
}
