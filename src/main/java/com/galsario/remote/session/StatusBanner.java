/*
 * Adds a full-width, initially hidden TextView at the top left of a root layout, then shows it
 * with text or hides it. attach() must run first, because hide() and showText() do nothing while
 * no banner exists.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.R;

import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text banner shown at the top of a layout.
 */
public class StatusBanner {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    private TextView banner;

    public void hide() {
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds and adds a new TextView, and the field then refers only to the newest one.
     */
    public void attach(Context context, ViewGroup root) {
        banner = new TextView(context);
        banner.setBackgroundResource(R.drawable.status_banner_background);

        int horizontalPadding = ViewUtils.dpToPx(context, 10);
        int verticalPadding = ViewUtils.dpToPx(context, 20);
        banner.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // Applied before setTextColor, so the white color replaces the appearance's own text
        // color.
        banner.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The params are RelativeLayout ones, so the alignment rules only take effect when the
        // root is a RelativeLayout.
        root.addView(banner, params);

        banner.setVisibility(View.GONE);
    }

    public void showText(String text) {
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
            banner.setText(text);
        }
    }
}
