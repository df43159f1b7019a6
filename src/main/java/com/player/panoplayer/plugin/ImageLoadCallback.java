/*
 * Carries a loaded bitmap and its uri as a deferred task; when run, it applies the bitmap only if
 * the uri still matches the owner's current entry.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;

import com.player.control.GlTask;

class ImageLoadCallback implements GlTask {
    private final String uri;
    private final Bitmap bitmap;

    final ImagePlugin owner;

    ImageLoadCallback(ImagePlugin owner, String uri, Bitmap bitmap) {
        this.owner = owner;
        this.uri = uri;
        this.bitmap = bitmap;
    }

    @Override
    public void execute() {

        // A load finishing after a newer entry was set fails this check and is dropped, so an old
        // image never replaces the current one.
        if(uri!=null&&!uri.isEmpty()&&uri.equals(owner.entry.image.url)) {
            owner.scene.setBitmap(bitmap);
            owner.scene.setViewConfig(owner.entry.image);
            owner.scene.initProgram(owner.context);
        }
    }
}
