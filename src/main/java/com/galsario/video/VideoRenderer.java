package com.galsario.video;

import gesture.GestureListener;
import viewport.ViewportTracker;

/**
 * Draws the decoded frames into the output view, following the viewport the gestures move.
 */
public interface VideoRenderer {
    void setGestureListener(GestureListener gestureListener);

    void setViewportTracker(ViewportTracker tracker);
}
