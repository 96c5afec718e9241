package com.galsario.remote.player;

/**
 * Pan and zoom of the local view of the remote screen, driven by gestures.
 */
public interface GestureListener {
    RemoteViewport getViewport();

    /** Pans the view by (dx, dy) view pixels. */
    void scrollBy(float dx, float dy);

    /** Zooms to scale, keeping the content under (centerX, centerY) in place. */
    void zoomTo(float scale, float centerX, float centerY);
}
