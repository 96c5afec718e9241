/*
 * Infers the soft keyboard's size from visible-frame changes and forwards each frame to a
 * NavigationBarUpdater delegate. When the gap below the visible frame reaches the threshold, the
 * gap minus the navigation bar becomes the keyboard height and the frame passed on is extended by
 * it; otherwise the size resets to zero. SizeListener hears only real size changes, and
 * isKeyboardShown reflects whether the last height was positive. Screen-size and window-rect
 * callbacks are ignored.
 */
package com.galsario.remote;

import android.content.res.Configuration;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KeyboardVisibilityTracker implements ActivitySizeChangeObserver.SizeChangeListener {
    public final static int KEYBOARD_MIN_HEIGHT = 150;
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    private final int threshold;
    private final NavigationBarUpdater delegate;
    private SizeListener sizeListener;
    private boolean keyboardShown;
    private int height = 0;
    private int width = 0;

    public KeyboardVisibilityTracker(int threshold, NavigationBarUpdater delegate, SizeListener sizeListener) {
        this.threshold = threshold;
        this.delegate = delegate;
        this.sizeListener = sizeListener;
    }

    @Override
    public void onScreenSizeChanged(int width, int height, int orientation) {

    }

    @Override
    public void onWindowRectChanged(@NonNull Rect rect) {

    }

    @Override
    public void onVisibleFrameChanged(Rect screenRect, int width, int height, int orientation) {
        // Example: height 2340, visible bottom 1500, threshold 150 and a portrait navigation bar
        // 126 high. The gap of 840 passes the threshold, so the keyboard height becomes 840 - 126
        // = 714.
        int heightDiff = height - screenRect.bottom;
        if (heightDiff >= threshold) {
            NavigationBarSize size = delegate != null ? delegate.getNavigationBarSize() : null;
            if (size == null) {
                // Without a delegate there is no navigation bar to subtract.
                updateSize(width, heightDiff);
            } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                // In landscape the bar height is subtracted only when isCanRotate() is true.
                updateSize(size.getWidth(), heightDiff - (size.isCanRotate() ? size.getHeight() : 0));
            } else {
                updateSize(size.getWidth(), heightDiff - size.getHeight());
            }

            if (delegate != null) {
                // The delegate sees the frame extended by the keyboard height, 1500 + 714 = 2214
                // in the example above. Copying first leaves screenRect itself unchanged.
                final Rect newRect = new Rect(screenRect);
                newRect.bottom += (this.height);
                delegate.onVisibleFrameChanged(newRect, width, height, orientation);
            }
        } else {
            if (delegate != null) {
                delegate.onVisibleFrameChanged(screenRect, width, height, orientation);
            }
            updateSize(0, 0);
        }
    }

    private void updateSize(int width, int height) {
        if (this.width != width
                || this.height != height) {
            this.width = width;
            this.height = height;
            logger.trace("change to width:{}, height:{}", width, height);
            // A result that is zero or negative after subtracting the bar still counts as hidden.
            keyboardShown = this.height > 0;
            if (sizeListener != null) sizeListener.onSizeChanged(width, height);
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the delegate, not this tracker.
     */
    public ActivitySizeChangeObserver.SizeChangeListener getListener() {
        return delegate;
    }

    public int getWidth() {
        return width;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }
}
