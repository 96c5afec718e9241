/*
 * Handles gestures for the local view only, with no remote mouse input. One-finger moves scroll
 * the view, and pinches zoom it around the pinch center with the same 1.5 × log2 mapping used in
 * touch mode. A confirmed single tap outside the viewport triggers the hotkey mapped to the region
 * tapped. attach clears the double-tap, drag, fling and long-press listeners so those gestures do
 * nothing here.
 */
package com.galsario.remote.session.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.galsario.remote.hotkey.HotkeyManager;
import com.galsario.utils.gesture.GestureListeners;
import com.galsario.utils.gesture.TouchGestureDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import keymap.HotkeyMapper;
import com.galsario.remote.player.GestureListener;

@Deprecated
public class ViewGestureListener implements GestureHandler {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private final TouchGestureDetector.GestureListener  tapListener;
    private final GestureListeners.ScaleListener zoomListener;
    private final GestureListener               remoteView;

    public ViewGestureListener(@NonNull GestureListener remoteView) {
        this.remoteView    = remoteView;
        this.tapListener   = new ViewTapListener();
        this.zoomListener  = new ViewZoomListener();
    }

    @Override
    public void attach(@NonNull TouchGestureDetector touchGestureDetector) {
        touchGestureDetector.setTapListener(tapListener);

        touchGestureDetector.setDoubleTapListener(null);
        touchGestureDetector.setDoubleTapDragListener(null);

        touchGestureDetector.setScaleListener(zoomListener);

        touchGestureDetector.setFlingListener(null);
        touchGestureDetector.setLongPressListener(null);
    }

    @Override
    public void detach(@NonNull TouchGestureDetector touchGestureDetector) {
        touchGestureDetector.reset();
    }

    /**
     * Taps inside the viewport do nothing. Outside it, the region at the tap is turned into a
     * hotkey by HotkeyMapper and triggered through the shared HotkeyManager.
     */
    public void handleTap(float x, float y) {
        RemoteViewport viewMode   = remoteView.getViewport();
        if (!viewMode.contains(x, y)) {
            HotkeyManager.getInstance().trigger(HotkeyMapper.toHotkey(viewMode.getRegionAt(x, y)));
        }
    }

    private class ViewTapListener extends TouchGestureDetector.SimpleGestureListener {

        @Override
        public boolean onMove(MotionEvent e, int deltaX, int deltaY) {
            remoteView.scrollBy(deltaX, deltaY);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            handleTap(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            // Consumes long presses without any action.
            return true;
        }
    }

    private class ViewZoomListener implements GestureListeners.ScaleListener {
        private final double logOfTwo = Math.log(2);

        private float        lastScale;
        private final PointF center   = new PointF();

        @Override
        public void onScale(MotionEvent event, float scaleFactor) {

            try {
                float  tempScaleFactor;
                double lnRatio = Math.log(scaleFactor) / logOfTwo;
                lnRatio *= 1.5;
                tempScaleFactor = (float) lnRatio;
                if (Math.abs(tempScaleFactor) > 1e-3) {
                    remoteView.zoomTo(lastScale + tempScaleFactor, center.x, center.y);
                }
            } catch (Exception e) {
                logger.error("onZooming Exception:\n", e);
            }
        }

        @Override
        public void onScaleEnd(MotionEvent event) {

        }

        @Override
        public void onScaleBegin(MotionEvent event) {
            center.x = (event.getX(0) + event.getX(1)) / 2f;
            center.y = (event.getY(0) + event.getY(1)) / 2f;
            // Every onScale offsets from this value read at the start of the pinch, so zoom steps
            // do not build on each other.
            lastScale = remoteView.getViewport().getScale();
        }
    }
}
