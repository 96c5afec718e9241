/*
 * Shows a single custom Toast holding either an image or white text on a background drawable. Each
 * show call cancels the previous toast and makes a new one. The new toast gets the same reused
 * RelativeLayout, and centerInLayout swaps its one child between a reused ImageView and a reused
 * TextView.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.resource.AppResources;

public class ToastHelper {
    private final Logger LOG = LoggerFactory.getLogger("ST-Toast");

    private final Context context;
    private final boolean closed = false;
    private Toast toast;
    private RelativeLayout layout;
    private ImageView imageView;
    private TextView textView;

    public ToastHelper(Context context) {
        this.context = context;
    }

    /**
     * A backgroundResId of 0 selects the default toast_background; the child is replaced only when
     * the given view is not already in the layout, so repeated calls with the same view just
     * update the background.
     */
    private View centerInLayout(@NonNull View view, @DrawableRes int backgroundResId) {
        if (layout == null) {
            layout = new RelativeLayout(context);
        }
        if (backgroundResId == 0) {
            layout.setBackgroundResource(AppResources.DimenIds.toast_background);
        } else {
            layout.setBackgroundResource(backgroundResId);
        }

        if (layout.indexOfChild(view) == -1) {
            layout.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            //center
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view, params);
        }
        return layout;
    }

    private View buildImageView(@DrawableRes int resourceId, @DrawableRes int backgroundResId) {
        if (imageView == null) {
            imageView = new ImageView(context);
        }
        imageView.setImageResource(resourceId);
        return centerInLayout(imageView, backgroundResId);
    }

    private View buildTextView(String text, @DrawableRes int backgroundResId) {
        if (textView == null) {
            textView = new TextView(context);
        }
        textView.setTextColor(Color.WHITE);
        // setTextSize(float) takes scaled pixels, so this is 32sp.
        textView.setTextSize(32f);
        textView.setText(text);

        return centerInLayout(textView, backgroundResId);
    }

    private static Toast makeToast(Context context) {
        Toast toast = new Toast(context);
        // Requests horizontal centering only, with zero x and y offsets.
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        return toast;
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }

    }

    /**
     * Passing 0 as the background selects the default one in centerInLayout.
     */
    public void showImage(@DrawableRes int imageResId) {
        showImageWithBackground(imageResId, 0);
    }

    /**
     * Cancelling first keeps at most one toast from this helper showing; a fresh Toast replaces
     * the old one on each call.
     */
    public void showImageWithBackground(@DrawableRes int imageResId, @DrawableRes int backgroundResId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = makeToast(context);
        View imageView = buildImageView(imageResId, backgroundResId);
        toast.setView(imageView);
        toast.show();
    }

    public void showText(String text) {
        showTextWithBackground(text, 0);
    }

    public void showTextWithBackground(String text, @DrawableRes int backgroundResId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = makeToast(context);
        View textView = buildTextView(text, backgroundResId);
        toast.setView(textView);
        toast.show();
    }
}
