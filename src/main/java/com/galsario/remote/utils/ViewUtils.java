package com.galsario.remote.utils;

import android.graphics.Paint;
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
}
