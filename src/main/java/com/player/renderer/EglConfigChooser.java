/*
 * Picks an EGL framebuffer config for a GLSurfaceView. EGL is first asked for every config with at
 * least 4 bits per colour channel and the OpenGL ES 2 renderable bit. From these, the first one is
 * returned whose depth and stencil sizes meet the requested minimums and whose red, green, blue
 * and alpha sizes equal the requested ones exactly.
 */
package com.player.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

        private static int es2Bit = 4;
        private final boolean debug =false;
        private String tag = "ConfigChooser";


        public EglConfigChooser (int r,int g,int b,int a,int depth,int stencil){
            redSize=r;
            greenSize=g;
            blueSize = b;
            alphaSize=a;
            this.depthSize=depth;
            this.stencilSize = stencil;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            /* Get the number of minimally matching EGL configurations
             */
            int[] num_config = new int[1];
            // The first call passes a null array only to count matches into num_config. The second
            // call fills an array of that size.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            /* Allocate then read the array of minimally matching EGL configs
             */
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

            /* Now return the "best" one
             */
            return chooseMatchingConfig(
                    egl, display, configs);
        }

        public EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display,
                                        EGLConfig[] configs) {
            for(EGLConfig config : configs) {
                int d = getConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);
                // Depth and stencil are minimums, but colour sizes must match exactly. With
                // (5,6,5,0,0,0), an RGB565 config without alpha qualifies, while an
                // 8-bit-per-channel one is skipped.
                if ((d >= depthSize) && (s >= stencilSize)) {
                    int r = getConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == redSize) && (g == greenSize)
                            && (b == blueSize) && (a == alphaSize)) {
                        return config;
                    }
                }
            }
            // Returns null when configs matched configSpec but none has the exact colour sizes.
            return null;
        }

        private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                                    EGLConfig config, int attribute, int defaultValue) {

            // Each query overwrites the shared one-element value array. A failed query yields the
            // default, 0 here, which still passes a zero depth or stencil minimum.
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                return value[0];
            }
            return defaultValue;
        }

        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;
        private int[] value = new int[1];

        /**
         * Attribute/value pairs ending with EGL_NONE. eglChooseConfig treats these sizes as lower
         * bounds, not the exact sizes checked later.
         */
        private int[] configSpec={
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, es2Bit,
                EGL10.EGL_NONE,
        };
    }
