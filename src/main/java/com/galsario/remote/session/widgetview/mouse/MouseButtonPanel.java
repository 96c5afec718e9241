/*
 * Places one mouse button inside a parent RelativeLayout, restores and saves its position per
 * screen orientation through a WidgetPositionStore, and fades it in and out. The constructor
 * creates the button through the factory. It positions the button from the stored point for the
 * current orientation, or else through the ButtonLayout rule, and adds it hidden. showAt or
 * showWithFade makes it visible, and showAt and refreshPosition also write the applied point back
 * to the store. getPosition hides a visible button before reporting where it is stored.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MouseButtonPanel {

    private final ButtonLayout               layoutRule;
    private final WidgetPositionStore        positionStore;
    private final MouseButton                button;
    private final WidgetPosition.WidgetType  buttonType;
    private final Context                    context;
    private final RelativeLayout             parentLayout;
    private final RelativeLayout             touchOverlay;
    private final Logger                     logger = LoggerFactory.getLogger("ST-Trackpad");

    @SuppressLint("ClickableViewAccessibility")
    public MouseButtonPanel(Context context, RelativeLayout parentLayout,
                            MouseButton.MouseButtonFactory buttonFactory, WidgetPositionStore positionStore,
                            ButtonLayout layoutRule, WidgetPosition.WidgetType type) {
        logger.trace("");
        this.context = context;
        this.parentLayout = parentLayout;
        this.positionStore = positionStore;
        this.layoutRule = layoutRule;
        buttonType = type;
        RelativeLayout.LayoutParams relparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The factory must return a button here, since every later method of the panel uses it
        // without a check.
        button = buttonFactory.createButton(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A stored point pins the button by top and left margins from the parent's top-left;
        // without one the layout rule decides placement.
        WidgetPosition position = loadPosition(context.getResources().getConfiguration().orientation);
        if (null == position) {
            layoutRule.applyLayout(context, button, param);
        } else {
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.topMargin = (int) position.top;
            param.leftMargin = (int) position.left;
        }

        touchOverlay = new RelativeLayout(context);
        // The button is added hidden, so nothing appears until showAt or showWithFade runs.
        button.setVisibility(View.GONE);
        touchOverlay.setOnTouchListener((v, e) -> dispatchTouch(v, e));
        parentLayout.addView(button, param);
    }

    private boolean dispatchTouch(View v, MotionEvent e) {
        button.dispatchTouchEvent(e);
        return true;
    }

    @Nullable
    private WidgetPosition loadPosition(int orientation) {
        Point point;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            point = positionStore.getLandscapePosition();
        } else {
            point = positionStore.getPortraitPosition();
        }
        // Stored points keep top in x and left in y, matching how applyPosition builds Point(top,
        // left), so a saved 120, 40 comes back as top 120, left 40.
        return null != point
                ? new WidgetPosition.WidgetPositionBuilder(buttonType)
                .setTop(point.x)
                .setLeft(point.y)
                .build()
                : null;
    }

    private void applyPosition(int top, int left) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = top;
        param.leftMargin = left;
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        button.setLayoutParams(param);

        // The store slot is picked from the current configuration, not from any orientation
        // argument, so a call made after a rotation saves under the new orientation.
        Point targetPoint = new Point(top, left);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            positionStore.saveLandscapePosition(targetPoint);
        } else {
            positionStore.savePortraitPosition(targetPoint);
        }
    }

    public ImageView getImageView() {
        return button.getImageView();
    }

    public RelativeLayout getButton() {
        return button;
    }

    public WidgetPosition getPosition(int orientation) {
        logger.trace("");
        if (isShown()) {
            hide();
        }
        // When nothing is stored, the result carries -1 for both top and left, which marks that no
        // position is saved for that orientation.
        WidgetPosition position = loadPosition(orientation);
        if (position == null) {
            position = new WidgetPosition.WidgetPositionBuilder(buttonType)
                    .setLeft(-1.0F)
                    .setTop(-1.0F)
                    .build();
        }
        return position;
    }

    public boolean hide() {
        logger.trace("");
        Animation fadeout = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        boolean isHide = false;
        // isShown is true only when the button and all its ancestors are visible and attached, so
        // under a hidden parent hide skips the fade and returns false.
        if (button.isShown()) {
            button.startAnimation(fadeout);
            button.setVisibility(View.GONE);
            isHide = true;
        }
        return isHide;
    }

    public boolean isShown() {
        return button.isShown();
    }

    public void refreshPosition(int orientation) {
        logger.trace("");
        WidgetPosition position = loadPosition(orientation);
        if (position == null) {
            // With no stored point the rule recomputes placement on fresh params, dropping any
            // earlier margins; otherwise the stored point is applied and written back.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutRule.applyLayout(context, button, param);
            button.setLayoutParams(param);
        } else {
            applyPosition((int) position.top, (int) position.left);
        }
    }

    public void setAlpha(float alpha) {
        button.setAlpha(alpha);
    }

    /**
     * Makes the button visible, then moves it to the given margins and stores them for the current
     * orientation.
     */
    public void showAt(final int top, final int left) {
        logger.trace("");
        showWithFade();
        applyPosition(top, left);
    }

    public void setVisibility(int visibility) {
        button.setVisibility(visibility);
    }

    public void showWithFade() {
        logger.trace("");
        // Animation failures are logged and swallowed, so the button still becomes visible below.
        try {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fadeInAnimation.setInterpolator(context, android.R.anim.decelerate_interpolator);
            button.startAnimation(fadeInAnimation);
        } catch (Exception e) {
            logger.error("startAnimation error: \n", e);
        }
        button.setVisibility(View.VISIBLE);
    }
}
