/*
 * Applies one loaded image to the ProjectionRenderer as a GlTask, matched by URI against the
 * preview URL and the four URIs SphereTexturePlugin builds. The front image records the image
 * size, passes its bitmap as index 0, applies the image config and initialises the program. Back,
 * left and right pass indices 1 to 3.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;

import com.player.control.GlTask;

class SphereFaceLoadTask implements GlTask {

    private final String uri;
    private final Bitmap bitmap;
    final SphereTexturePlugin owner;

    SphereFaceLoadTask(SphereTexturePlugin view, String imageUri, Bitmap loadedImage) {
        owner = view;
        uri = imageUri;
        bitmap = loadedImage;
    }

    public void execute() {
        // A null, empty or unmatched URI does nothing. The preview only records its size and is
        // never handed to the renderer.
        if (uri == null || uri.isEmpty())
            return;

        if (uri.equals(owner.entry.preview.url)) {
            owner.entry.image.width = bitmap.getWidth();
            owner.entry.image.height = bitmap.getHeight();
        }
        else if (uri.equals(owner.imageUriFront)) {
            owner.entry.image.width = bitmap.getWidth();
            owner.entry.image.height = bitmap.getHeight();

            owner.renderer.onBitmapLoaded(bitmap, 0);
            owner.renderer.setViewConfig(owner.entry.image);
            owner.renderer.initProgram(owner.context);
        }
        else if (uri.equals(owner.imageUriBack))
            owner.renderer.onBitmapLoaded(bitmap, 1);
        else if (uri.equals(owner.imageUriLeft))
            owner.renderer.onBitmapLoaded(bitmap, 2);
        else if (uri.equals(owner.imageUriRight))
            owner.renderer.onBitmapLoaded(bitmap, 3);
    }
}
