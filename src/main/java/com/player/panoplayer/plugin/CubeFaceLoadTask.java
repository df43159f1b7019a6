/*
 * Applies one loaded cube image to the CubeMapRenderer, picked by matching its URI against the
 * seven URIs the plugin built for the current entry. It runs as a GlTask from the player's pending
 * task list. The imageUriFront bitmap goes to splitIntoFaces and the imageUriBack bitmap to
 * setFace0Bitmap, each followed by initProgram, and the other five URIs set faces 1 to 5.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;

import com.player.control.GlTask;

class CubeFaceLoadTask implements GlTask {
    private final String uri;
    private final Bitmap bitmap;
    final CubeTexturePlugin owner;

    CubeFaceLoadTask(CubeTexturePlugin view, String imageUri, Bitmap loadedImage) {
        owner = view;
        uri = imageUri;
        bitmap = loadedImage;
    }

    public void execute() {
        // A null, empty or unmatched URI leaves the renderer unchanged. Fields are compared in
        // order, so a URI equal to several fields reaches only the earliest branch.
        if (uri == null || uri.isEmpty())
            return;

        if (uri.equals(owner.imageUriFront)) {
            owner.renderer.splitIntoFaces(bitmap);
            owner.renderer.initProgram(owner.context);
        }
        else if (uri.equals(owner.imageUriBack)) {
            owner.renderer.setFace0Bitmap(bitmap);
            owner.renderer.initProgram(owner.context);
        }
        else if (uri.equals(owner.imageUriLeft))
            owner.renderer.setFace1Bitmap(bitmap);
        else if (uri.equals(owner.imageUriRight))
            owner.renderer.setFace2Bitmap(bitmap);
        else if (uri.equals(owner.imageUriUp))
            owner.renderer.setFace3Bitmap(bitmap);
        else if (uri.equals(owner.imageUriDown))
            owner.renderer.setFace4Bitmap(bitmap);
        else if (uri.equals(owner.imageUriDown2))
            owner.renderer.setFace5Bitmap(bitmap);
    }
}
