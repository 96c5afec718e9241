/*
 * Derives navigation bar measurements from visible-frame changes and publishes them through its
 * own NavigationBarSize, a separate object from the one getInstance returns. Only
 * onVisibleFrameChanged does work; the screen-size and window-rect callbacks are empty.
 */
package com.galsario.remote;

import android.content.res.Configuration;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationBarUpdater implements ActivitySizeChangeObserver.SizeChangeListener {
    private final Logger log = LoggerFactory.getLogger("ST-View");

    private final NavigationBarSize navigationBarSize = new NavigationBarSize();

    @Override
    public void onScreenSizeChanged(int width, int height, int orientation) {

    }

    @Override
    public void onWindowRectChanged(@NonNull Rect insets) {

    }

    @Override
    public void onVisibleFrameChanged(Rect windowRect, int width, int height, int orientation) {
        // Orientations other than portrait and landscape change nothing and notify no observer.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // The bar height is the screen height minus the frame's height; for example height
            // 2400 with a frame from top 0 to bottom 2280 gives 120.
            navigationBarSize.setHeight(height - windowRect.bottom + windowRect.top)
                    .setWidth(windowRect.right - windowRect.left)
                    .setOrientation(orientation)
                    .notifyObservers();
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // Gap under the frame. The side gap comes from the right edge, or from a positive left
            // offset when the right edge reaches the screen. For example width 2400, height 1080
            // and frame (0, 0, 2280, 1080) give a bottom gap of 0 and a side gap of 120.
            int naviBarFromLandPerspectiveHeight = height - windowRect.bottom;
            int naviBarFromLandWideSideDiff = width - windowRect.right;
            int naviBarFromLandPerspectiveWidth;
            if (naviBarFromLandWideSideDiff > 0)
                naviBarFromLandPerspectiveWidth = naviBarFromLandWideSideDiff;
            else
                naviBarFromLandPerspectiveWidth = windowRect.left > 0 ? windowRect.left : 0;

            // A bottom gap wins and marks the bar as rotating. Otherwise a side gap is stored as a
            // non-rotating bar, with that gap as height and the screen height as width, so the
            // example above gives height 120 and width 1080. With no gap both sizes become 0 and
            // canRotate keeps its previous value.
            if (naviBarFromLandPerspectiveHeight > 0)
                navigationBarSize.setCanRotate(true)
                        .setHeight(naviBarFromLandPerspectiveHeight)
                        .setWidth(windowRect.right - windowRect.left);
            else if (naviBarFromLandPerspectiveWidth > 0)
                navigationBarSize.setCanRotate(false)
                        .setHeight(naviBarFromLandPerspectiveWidth)
                        .setWidth(height);
            else
                navigationBarSize.setHeight(0)
                        .setWidth(0);
            navigationBarSize.setOrientation(orientation)
                    .notifyObservers();
        }
    }

    @NonNull
    public NavigationBarSize getNavigationBarSize() {
        return navigationBarSize;
    }
}
