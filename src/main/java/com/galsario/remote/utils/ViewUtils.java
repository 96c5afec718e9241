package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Small helpers for views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Underlines the text so that it reads as a link.
     */
    public static void styleAsLink(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Rotation of the screen the context shows on, as a Surface.ROTATION_* value.
     */
    public static int getRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }
}
