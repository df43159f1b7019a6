/*
 * Applies a loaded preview or full image to the current entry and the ProjectionRenderer, running
 * as a GlTask from the player's pending task list. The camera model is read from EXIF only for
 * certain image types, before applyLayout lays out the image from the bitmap.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;

import com.player.control.GlTask;

class ExifFaceLoadTask implements GlTask {

    private final String uri;
    private final Bitmap bitmap;
    final ExifTexturePlugin owner;

    ExifFaceLoadTask(ExifTexturePlugin view, String imageUri, Bitmap loadedImage) {
        owner = view;
        uri = imageUri;
        bitmap = loadedImage;
    }

    /**
     * Both preview and full image update size, metadata and the renderer; any other URI is
     * ignored.
     */
    public void execute() {
        if (uri == null || uri.isEmpty())
            return;

        if (uri.equals(owner.entry.preview.url)) {
            owner.entry.image.width = bitmap.getWidth();
            owner.entry.image.height = bitmap.getHeight();

            // imageType 2004 or 11 reads the EXIF model; 2000 or 12 skips it.
            if((owner.entry.image.imageType > 2000) || (owner.entry.image.imageType == 11)) {
                owner.entry.image.parseInfo(owner.readCameraModel(uri));
            }
            owner.entry.image.applyLayout(bitmap);
        }
        else if (uri.equals(owner.entry.image.url)) {
            owner.entry.image.width = bitmap.getWidth();
            owner.entry.image.height = bitmap.getHeight();

            if((owner.entry.image.imageType > 2000) || (owner.entry.image.imageType == 11)) {
                owner.entry.image.parseInfo(owner.readCameraModel(uri));
            }
            owner.entry.image.applyLayout(bitmap);
        }
        else {
            return;
        }

        // Both images reach this point, so whichever is applied second replaces the other's
        // bitmap, view config and program. The flipped state follows owner.active.
        owner.entry.image.pending = false;
        owner.renderer.setFlipped(owner.active);

        owner.renderer.setBitmap(bitmap);
        owner.renderer.setViewConfig(owner.entry.image);
        owner.renderer.initProgram(owner.context);
    }
}
