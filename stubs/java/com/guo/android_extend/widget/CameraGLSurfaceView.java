/*
 * Stand-in for com.guo.android_extend.widget.CameraGLSurfaceView of the android_extend camera
 * library (not served by any registry): the GL overlay of the camera preview. A plain view here:
 * it renders no frames.
 */
package com.guo.android_extend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.guo.android_extend.GLES2Render;

public class CameraGLSurfaceView extends View {

    private final GLES2Render render = new GLES2Render();
    private int aspectWidth;
    private int aspectHeight;

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLES2Render getGLES2Render() {
        return render;
    }

    /** Keeps the preview's width:height; the view is laid out at that ratio. */
    public void setAspectRatio(int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectWidth > 0 && aspectHeight > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * aspectHeight / aspectWidth);
        }
    }
}
