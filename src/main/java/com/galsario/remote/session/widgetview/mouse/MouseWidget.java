/*
 * Persists the mouse widget's position per orientation, and its visibility, under the
 * "MOUSE_WIDGET" prefix; it is shown while nothing is saved.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.SharedPreferences;

import com.galsario.remote.session.widgetview.PreferencePositionStore;

/**
 * The mouse button widget's position and visibility.
 */
public class MouseWidget extends PreferencePositionStore {
    public MouseWidget(SharedPreferences prefs) {
        super(prefs, "MOUSE_WIDGET", true);
    }
}
