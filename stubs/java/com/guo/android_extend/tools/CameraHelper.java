/*
 * Stand-in for com.guo.android_extend.tools.CameraHelper of the android_extend camera library (not
 * served by any registry): camera helpers.
 */
package com.guo.android_extend.tools;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

public class CameraHelper {

    /** Asks the camera to focus; the stand-in ignores the touched point and focuses the whole view. */
    public static void touchFocus(Camera camera, MotionEvent event, View view,
                                  Camera.AutoFocusCallback callback) {
        camera.autoFocus(callback);
    }
}
