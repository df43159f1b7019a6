/*
 * Creates and destroys EGL contexts for a GLSurfaceView. Creation requests client version 2 so the
 * context supports OpenGL ES 2.0, and any pending EGL errors are logged before and after it.
 */
package com.player.renderer;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

 public class EglContextFactory implements GLSurfaceView.EGLContextFactory {

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            Log.e("ContextFactory", "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            // Without this key/value pair, EGL would create a version 1 context.
            int[] attrib_list = {contextClientVersion, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display,
                                   EGLContext context) {
            egl.eglDestroyContext(display,context);
        }

        // EGL_CONTEXT_CLIENT_VERSION
        private static int contextClientVersion=0x3098;

        private void checkEglError(String s, EGL10 egl) {
            int error;
            // eglGetError resets the error to EGL_SUCCESS once read, so the loop ends after
            // logging what is pending. Errors are only logged, never thrown.
            while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
                Log.e("ContextFactory", String.format("%s: EGL error: 0x%x", s, error));
            }
        }
    }
