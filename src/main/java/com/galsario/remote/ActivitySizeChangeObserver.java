/*
 * Watches an activity's decor view for global layouts and reports three kinds of change to one
 * SizeChangeListener: the window's visible display frame, the decor size or orientation, and the
 * visible frame together with that size. attach registers the layout listener and dispatches one
 * layout at once, so initial values are recorded; detach removes the listener. The update helpers
 * compare new values against the last recorded ones and report whether anything changed. The
 * layout listener notifies only on such changes and holds back visible-frame reports while the
 * orientation and the view size disagree.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySizeChangeObserver {
    private static final Logger logger = LoggerFactory.getLogger("ST-ActivitySizeChangeObserver");
    private View view;
    /**
     * Weak, so the observer does not keep the activity alive; onGlobalLayout dereferences it on
     * every layout.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Updated in place by updateFrame. notifyVisibleFrameChanged hands this same instance to the
     * listener, so later layouts overwrite the Rect the listener received.
     */
    private final Rect lastFrame = new Rect();
    private final Point lastSize = new Point();
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private SizeChangeListener listener;
    /**
     * Null until the first layout, then replaced by a fresh Rect on each change and passed to
     * onWindowRectChanged.
     */
    private Rect visibleFrame;

    private void notifyScreenSizeChanged() {
        if (listener != null) {
            listener.onScreenSizeChanged(lastSize.x, lastSize.y, orientation);
        }
    }

    private void notifyVisibleFrameChanged() {
        if (listener != null) {
            listener.onVisibleFrameChanged(lastFrame, lastSize.x, lastSize.y, orientation);
        }
    }

    private void notifyWindowRectChanged() {
        if (listener != null) {
            listener.onWindowRectChanged(visibleFrame);
        }
    }

    private boolean updateSize(int width, int height) {
        boolean updated = false;
        if (lastSize.x != width
                || lastSize.y != height) {
            lastSize.x = width;
            lastSize.y = height;
            updated = true;
        }
        return updated;
    }

    private boolean updateOrientation(int newOrientation) {
        boolean updated = false;
        if (orientation != newOrientation) {
            orientation = newOrientation;
            updated = true;
        }
        return updated;
    }

    /**
     * Copies the edges into lastFrame instead of keeping newRect, so lastFrame remains the one
     * shared instance.
     */
    private boolean updateFrame(@NonNull Rect newRect) {
        boolean updated = false;
        if (!lastFrame.equals(newRect)) {
            lastFrame.bottom = newRect.bottom;
            lastFrame.left = newRect.left;
            lastFrame.right = newRect.right;
            lastFrame.top = newRect.top;
            updated = true;
        }
        return updated;
    }

    @UiThread
    public final void attach(@NonNull Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        view = activity.getWindow().getDecorView();
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Runs the listener immediately, so the current frame, size and orientation are recorded
        // and reported without waiting for the next layout pass.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @UiThread
    @SuppressLint("MissingSuperCall")
    public final void detach(Activity activity) {
        // If detach runs before attach, view is null; the resulting exception is logged rather
        // than thrown.
        try {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } catch (Exception e) {
            logger.error("onDetachedFromWindow exception:\n", e);
        }
    }

    @UiThread
    public void setListener(SizeChangeListener listener) {
        this.listener = listener;
        // Replays the last recorded size and frame to the new listener right away; the window rect
        // is not replayed.
        notifyScreenSizeChanged();
        notifyVisibleFrameChanged();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final Rect newRect = new Rect();
            view.getWindowVisibleDisplayFrame(newRect);
            // On the first layout visibleFrame is null and Rect.equals(null) is false, so the
            // window rect is reported once at the start.
            if (!newRect.equals(visibleFrame)) {
                visibleFrame = newRect;
                notifyWindowRectChanged();
            }

            final int width = activityRef.get().getWindow().getDecorView().getWidth();
            final int height = activityRef.get().getWindow().getDecorView().getHeight();
            final int currentOrientation = activityRef.get().getResources().getConfiguration().orientation;
            final int visibleWidth = newRect.right - newRect.left;

            // both must run so that size and orientation are always recorded
            final boolean isScreenSizeUpdated = updateSize(width, height);
            final boolean isOrientationUpdated = updateOrientation(currentOrientation);
            boolean isScreenSizeOrOrientationUpdated = isOrientationUpdated || isScreenSizeUpdated;
            if (isScreenSizeOrOrientationUpdated) notifyScreenSizeChanged();

            // updateFrame runs first, so lastFrame is refreshed even when size or orientation
            // already changed. A size or orientation change alone also counts as a frame change.
            boolean isVisibleFrameUpdated = updateFrame(newRect) || isScreenSizeOrOrientationUpdated;

            boolean skipScreenVisibleUnstableSize = false;
            // Example: in portrait, a 1080x2340 decor view with a visible frame 1080 wide passes.
            // A 2340x1080 decor view, or a visible width of 1000, skips the visible-frame
            // callback; the size and frame are still recorded.
            if ((Configuration.ORIENTATION_PORTRAIT == currentOrientation &&
                            (width > height || width != visibleWidth)) ||
                    (Configuration.ORIENTATION_LANDSCAPE == currentOrientation &&
                            height > width)) {
                logger.trace("onGlobalLayout orientation does not match view size, then skip callback and wait continuous updates");
                skipScreenVisibleUnstableSize = true;
            }

            if (isVisibleFrameUpdated && !skipScreenVisibleUnstableSize) {
                notifyVisibleFrameChanged();
            }
        }
    };

    public interface SizeChangeListener {
        void onScreenSizeChanged(int width, int height, int orientation);
        void onWindowRectChanged(@NonNull Rect newRect);
        void onVisibleFrameChanged(Rect rect, int width, int height, int orientation);
    }
}
