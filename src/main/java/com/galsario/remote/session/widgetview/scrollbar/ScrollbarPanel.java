/*
 * Wraps a ScrollbarView in a touch-forwarding container on a parent RelativeLayout and turns each
 * scroll change into a mouse input event for the InputEventHandler. Placement follows the same
 * scheme as the mouse buttons: a stored point for the current orientation pins the container by
 * top and left margins, otherwise it sits at the parent's right, vertically centred. Visibility
 * follows the store's enabled flag at construction, in updateVisibility and in showAt. showAt and
 * refreshPosition write the applied point back to the store.
 */
package com.galsario.remote.session.widgetview.scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scrollbar panel <br>
 * it remembers its location for the next launch
 */
public class ScrollbarPanel {

    private final WidgetPositionStore    positionStore;
    private final ScrollbarView          scrollbar;
    private final Context                context;
    private final InputEventHandler      inputHandler;
    private final RelativeLayout         container;
    private final RelativeLayout         parentLayout;
    private static final Logger          logger                = LoggerFactory
            .getLogger("ST-ScrollbarPanel");

    public ScrollbarPanel(Context context, RelativeLayout parent, WidgetPositionStore store,
                          InputEventHandler handler) {
        this.context = context;
        parentLayout = parent;
        positionStore = store;
        inputHandler = handler;
        // The scrollbar gets a 30 by 100 dp box centred inside a 60 by 120 dp container, whose
        // touch listener hands touches anywhere in it to the scrollbar.
        RelativeLayout.LayoutParams sParam = new RelativeLayout.LayoutParams(
                dpToPx(context, 30), dpToPx(context, 100));
        sParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollbar = new ScrollbarView(context);
        scrollbar.setInterpolator(new AnticipateOvershootInterpolator());
        scrollbar.setSize(30, 100);
        scrollbar.setChangingListener(this::onScrollChanged);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                dpToPx(context, 60), dpToPx(context, 120));
        WidgetPosition position = loadPosition(
                context.getResources().getConfiguration().orientation);
        // Without a stored point the container goes to the right edge, vertically centred, the
        // same placement refreshPosition falls back to.
        if (null == position) {
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.topMargin = (int) position.top;
            param.leftMargin = (int) position.left;
        }

        container = new RelativeLayout(context);
        container.addView(scrollbar, sParam);
        // The container starts visible only when the store reports the scrollbar enabled.
        if (positionStore.isEnabled()) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes each touch here after the scrollbar has received it.
                scrollbar.dispatchTouchEvent(event);
                return true;
            }
        });
        parent.addView(container, param);
    }

    private int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 30 dp is 82.5
        // + 0.5 = 83 px, while 60 dp is 165.5, truncated to 165.
        return (int) (dp * scale + 0.5f);
    }

    private void onScrollChanged(ScrollbarView scrollbar, int value) {
        // Each change is sent with the scrollbar value as y, x fixed at 0 and precise off.
        inputHandler.onMouseEvent(
                new MouseInputEvent.MouseEventBuilder()
                        .setAction(9)
                        .setX(0.0F)
                        .setY(value)
                        .setPrecise(false)
                        .build());
    }

    @Nullable
    private WidgetPosition loadPosition(int orientation) {
        Point point;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            point = positionStore.getLandscapePosition();
        } else {
            point = positionStore.getPortraitPosition();
        }
        // Stored points keep top in x and left in y, as applyPosition saves them, so a saved top
        // 200, left 900 becomes margins 200 and 900 under top alignment.
        return null != point
                ? new WidgetPosition.WidgetPositionBuilder(WidgetPosition.WidgetType.SCOLLBAR)
                        .setTop(point.x)
                        .setLeft(point.y)
                        .build()
                : null;
    }

    private void applyPosition(int top, int left) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                dpToPx(context, 60), dpToPx(context, 120));
        param.topMargin = top;
        param.leftMargin = left;
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.setLayoutParams(param);

        // The store slot is chosen from the configuration at call time, so a refresh after
        // rotation saves under the new orientation.
        Point point = new Point(top, left);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            positionStore.saveLandscapePosition(point);
        } else {
            positionStore.savePortraitPosition(point);
        }
    }

    public WidgetPosition getPosition(int orientation) {
        if (isShown()) {
            hide();
        }
        WidgetPosition position = loadPosition(orientation);
        // A top and left of -1 marks that no position is stored for that orientation.
        if (position == null) {
            position = new WidgetPosition.WidgetPositionBuilder(
                    WidgetPosition.WidgetType.SCOLLBAR)
                            .setLeft(-1.0F)
                            .setTop(-1.0F)
                            .build();
        }
        return position;
    }

    public boolean hide() {
        Animation fadeout = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        boolean isHide = false;
        // isShown also needs every ancestor visible, so a container under a hidden parent is not
        // faded and false is returned.
        if (container.isShown()) {
            container.startAnimation(fadeout);
            container.setVisibility(View.GONE);
            isHide = true;
        }
        return isHide;
    }

    public boolean isShown() {
        return container.isShown();
    }

    public void refreshPosition(int orientation) {
        WidgetPosition position = loadPosition(orientation);
        // With no stored point, the default right-centred params replace any earlier margins,
        // including one set by setRightMargin.
        if (position == null) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    dpToPx(context, 60), dpToPx(context, 120));
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            container.setLayoutParams(param);
        } else {
            applyPosition((int) position.top, (int) position.left);
        }
    }

    public void updateVisibility() {
        if (positionStore.isEnabled()) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    public void showAt(int top, int left) {
        // When the scrollbar is disabled, the position is still saved but the container keeps its
        // current visibility.
        if (positionStore.isEnabled()) {
            showWithFade();
        }
        applyPosition(top, left);
    }

    public void setRightMargin(int right) {
        // The cast holds because the container was added to the parent with RelativeLayout params.
        // In the default right-aligned placement, the margin shifts the container inward from the
        // right edge.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) container
                .getLayoutParams();
        param.rightMargin = right;
        container.setLayoutParams(param);
    }

    public void showWithFade() {
        // An already visible container is left alone, so repeated calls do not restart the fade.
        if (isShown()) {
            return;
        }
        try {
            Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fadeIn.setInterpolator(context, android.R.anim.decelerate_interpolator);
            container.startAnimation(fadeIn);
        } catch (Exception e) {
            logger.error("startAnimation error: \n", e);
        }
        container.setVisibility(View.VISIBLE);
    }
}
