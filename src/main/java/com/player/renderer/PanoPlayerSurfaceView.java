/*
 * GLSurfaceView whose two constructors install the ES 2.0 context factory and a config chooser
 * that needs an exact RGB565 colour format and no depth or stencil.
 */
package com.player.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class PanoPlayerSurfaceView extends GLSurfaceView {

    public PanoPlayerSurfaceView(Context context) {
        super(context);
        setEGLContextFactory(new EglContextFactory());
        setEGLConfigChooser(new EglConfigChooser(5,6,5,0,0,0));
    }

    public PanoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextFactory(new EglContextFactory());
        setEGLConfigChooser(new EglConfigChooser(5,6,5,0,0,0));
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
    }


}
