/*
 * Holds only static helpers in the nested EglDumper, which writes a config's attributes as text
 * and turns the current EGL error into an exception. Neither class can be instantiated.
 */
package com.galsario.media.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.GLUtils;

/**
 * EGL diagnostics for the log.
 */
final class EglHelpers {
    private EglHelpers() {
    }

    static final class EglDumper {
        /**
         * ATTRIBUTES and NAMES are parallel arrays in which NAMES[i] labels ATTRIBUTES[i], so both
         * must keep the same order and length.
         */
        private static final int[] ATTRIBUTES = {
                EGL14.EGL_RED_SIZE, EGL14.EGL_GREEN_SIZE, EGL14.EGL_BLUE_SIZE, EGL14.EGL_ALPHA_SIZE,
                EGL14.EGL_DEPTH_SIZE, EGL14.EGL_STENCIL_SIZE, EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_SURFACE_TYPE, 0x3142 /* EGL_RECORDABLE_ANDROID */
        };
        private static final String[] NAMES = {
                "RED", "GREEN", "BLUE", "ALPHA", "DEPTH", "STENCIL", "RENDERABLE_TYPE", "SURFACE_TYPE",
                "RECORDABLE"
        };

        private EglDumper() {
        }

        /**
         * One "NAME=0xvalue" line per attribute of config.
         */
        static String dumpConfig(EGLDisplay display, EGLConfig config) {
            StringBuilder sb = new StringBuilder();
            int[] value = new int[1];
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                // An attribute the query does not return is left out rather than printed with a
                // stale value from the shared array; a red size of 8 prints RED=0x8.
                if (EGL14.eglGetConfigAttrib(display, config, ATTRIBUTES[i], value, 0)) {
                    sb.append(NAMES[i]).append("=0x").append(Integer.toHexString(value[0])).append('\n');
                }
            }
            return sb.toString();
        }

        /**
         * Wraps the current EGL error, with the display it happened on, as the cause of a failure.
         */
        static Exception createEglException(EGLDisplay display) {
            // eglGetError returns and clears the last error of the calling thread, so this must
            // run right after the failing EGL call and on the same thread.
            int err = EGL14.eglGetError();
            return new IllegalStateException("EGL error 0x" + Integer.toHexString(err) + "("
                    + GLUtils.getEGLErrorString(err) + ") on display " + display);
        }
    }
}
