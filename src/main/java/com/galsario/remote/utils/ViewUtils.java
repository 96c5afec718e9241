package com.galsario.remote.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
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
     * dp in pixels of the context's display, rounded: 30 dp at density 2.625 gives 79.
     */
    public static int dpToPixels(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same as dpToPixels.
     */
    public static int dpToPx(Context context, int dp) {
        return dpToPixels(context, dp);
    }

    /**
     * Width in pixels of the screen the activity shows on.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in pixels of the screen the activity shows on.
     */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Same as dpToPixels.
     */
    public static int toPixels(Context context, int dp) {
        return dpToPixels(context, dp);
    }

    /**
     * Distance between (x1, y1) and (x2, y2).
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Rotation of the screen the context shows on, as a Surface.ROTATION_* value.
     */
    public static int getRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    /**
     * A device whose smaller screen side is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The view itself or its first descendant that is Checkable, or null when there is none.
     */
    public static View findCheckedView(View view) {
        if (view instanceof android.widget.Checkable) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findCheckedView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Hides the status and navigation bars; a swipe shows them for a moment.
     */
    public static void hideSystemBars(View decorView) {
        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Keeps the bars hidden while a dialog's window is shown over a full-screen activity.
     */
    public static void setupDecorView(View decorView) {
        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Undoes setupDecorView: the bars show again.
     */
    public static void restoreDecorView(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
