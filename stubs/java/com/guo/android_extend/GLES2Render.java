/*
 * Stand-in for com.guo.android_extend.GLES2Render of the android_extend camera library (not served
 * by any registry): the GL preview renderer. No camera frame is ever rendered here, so drawing the
 * face boxes draws nothing.
 */
package com.guo.android_extend;

import android.graphics.Rect;

public class GLES2Render {

    /** Draws the rectangles over the current frame in the colour and line width given. */
    public void draw_rect(Rect[] rects, int color, int thickness) {
    }
}
