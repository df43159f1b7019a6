/*
 * Stand-in for com.guo.android_extend.widget.CameraFrameData of the android_extend camera library
 * (not served by any registry): one preview frame with the object the camera listener's
 * onPreview returned for it.
 */
package com.guo.android_extend.widget;

public class CameraFrameData {

    private final Object params;

    public CameraFrameData(Object params) {
        this.params = params;
    }

    /** What OnCameraListener.onPreview returned for this frame. */
    public Object getParams() {
        return params;
    }
}
