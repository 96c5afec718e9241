/*
 * Turns a toolbar button into a toggle for a popup panel laid out against the toolbar anchor in a
 * RelativeLayout container. Each click is forwarded to the listener and then shows or dismisses
 * the popup. show notifies the listener, sends 112, builds a fresh view with createView and adds
 * it above or below the anchor; dismiss removes it. Subclasses hook onViewAdded and onViewRemoved
 * to start and stop their updates. The popup is found again by its id, so the view that createView
 * returns must contain toolbar_popup.
 */
package com.galsario.remote.session.toolbar;

import app.resource.AppResources;

import com.galsario.remote.utils.ViewUtils;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public abstract class ToolbarPopup extends ToolbarItem {
    private boolean          shown = false;
    protected final @NonNull ToolbarConfig config;
    protected final ViewGroup container;
    private final int width;

    public ToolbarPopup(@NonNull ViewGroup container, View rootView, Handler handler, ToolbarItemListener callback,
                        @NonNull ToolbarConfig config) {
        super(rootView, handler, callback);
        this.container = container;
        this.config = config;
        // Fixed at construction as three quarters of the shorter screen side, for example 810 px
        // on a 1080 by 2340 display.
        this.width = computeWidth(getContext());
    }

    private void removeView() {
        final View refView = container.findViewById(AppResources.MenuIds.toolbar_popup);
        if (refView != null) {
            container.removeView(refView);
        }
        // Runs even when no popup view was found.
        onViewRemoved();
    }

    private int getMaxHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight() * 3 / 4;
    }

    private int computeWidth(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int min = Math.min(metrics.heightPixels, metrics.widthPixels);
        return min * 3 / 4;
    }

    /**
     * Returning true consumes every generic motion event, such as mouse or scroll input, so it
     * does not pass to views behind the popup.
     */
    private static boolean consumeMotion(View v, MotionEvent event) {
        return true;
    }

    @Override
    protected final void dismiss() {
        super.dismiss();
        removeView();
        View view = getView();
        if (view != null) {
            view.setActivated(false);
        }
        shown = false;
    }

    @Override
    protected final void show() {
        super.show();
        handler.sendEmptyMessage(112);
        // Places the popup at the top unless the config asks for bottom alignment.
        attachView(!config.isBottomAligned());
        View view = getView();
        if (view != null) {
            view.setActivated(true);
        }
        shown = true;
    }

    protected final void attachView(final boolean top) {
        View refView = container.findViewById(AppResources.MenuIds.toolbar_popup);
        View v = createView();


        if(v != null) {
            // Measures without constraints and lays out at the popup width, so a height is known
            // before adding. That height matters only when an earlier popup view is still present,
            // in which case the larger of the two heights is used; otherwise the height wraps
            // content.
            v.measure(0, 0);
            v.layout(0, 0, width, v.getMeasuredHeight());
            int viewHeight = 0;
            if(refView != null) {
                viewHeight =Math.max(refView.getHeight(), v.getHeight());
            }
            // Tablets get the computed width; other devices fill the parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.isTablet(getContext())?(width):(RelativeLayout.LayoutParams.MATCH_PARENT), viewHeight==0?RelativeLayout.LayoutParams.WRAP_CONTENT:viewHeight);
            params.addRule(top ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, AppResources.MenuIds.toolbar_anchor);
            params.addRule(RelativeLayout.ALIGN_LEFT, AppResources.MenuIds.toolbar_anchor);
            params.addRule(RelativeLayout.ALIGN_RIGHT, AppResources.MenuIds.toolbar_anchor);
            params.addRule(RelativeLayout.ALIGN_START, AppResources.MenuIds.toolbar_anchor);
            params.addRule(RelativeLayout.ALIGN_END, AppResources.MenuIds.toolbar_anchor);
            // The anchor's height becomes the margin on the anchor side, and 24 dp is used on the
            // opposite side.
            if (top) {
                params.topMargin = container.findViewById(AppResources.MenuIds.toolbar_anchor).getHeight();
                params.bottomMargin = ViewUtils.dpToPixels(v.getContext(), 24);
            } else {
                params.bottomMargin = container.findViewById(AppResources.MenuIds.toolbar_anchor).getHeight();
                params.topMargin = ViewUtils.dpToPixels(v.getContext(), 24);
            }
            container.addView(v, params);
            v.setOnGenericMotionListener((v1, event) -> consumeMotion(v1, event));
            onViewAdded();
        }
    }

    protected abstract View createView();

    @Override
    public final void onClick(View v) {
        log.trace("this:{}", this);
        super.onClick(v);
        // super.onClick notifies the listener before the toggle.
        if (isShown()) {
            dismiss();
        } else {
            show();
        }
    }

    protected final synchronized boolean isShown() {
        // Shown only when the popup view is in the container and show has run without a later
        // dismiss.
        return container.findViewById(AppResources.MenuIds.toolbar_popup) != null && shown;
    }

    protected void onViewAdded() {
    }

    protected void onViewRemoved() {
    }
}
