/*
 * Reads the width and height in pixels from the context's resource display metrics and returns
 * them as a new Point each call.
 */
package com.galsario.remote.utils.view;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The device screen's size in pixels.
 */
public final class DisplaySizeProvider {
    private DisplaySizeProvider() {
    }

    public static Point getSize(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
