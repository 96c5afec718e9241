package com.galsario.remote.session.widgetview;

import android.graphics.Point;

/**
 * Where an on-screen widget was left, per orientation, and whether it is shown.
 */
public interface WidgetPositionStore {
    /** Null when nothing is saved. */
    Point getLandscapePosition();

    /** Null when nothing is saved. */
    Point getPortraitPosition();

    void saveLandscapePosition(Point point);

    void savePortraitPosition(Point point);

    boolean isEnabled();

    /** Shows (true) or hides the widget from now on. */
    void setEnabled(boolean enabled);

    /** Forgets the saved positions, so the widget goes back to its default place. */
    void clearPositions();
}
