/*
 * Persists the trackpad widget's position per orientation, and its visibility, under the
 * "TRACKPAD_WIDGET" prefix; it is shown while nothing is saved.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.SharedPreferences;

import com.galsario.remote.session.widgetview.PreferencePositionStore;

/**
 * The trackpad widget's position and visibility.
 */
public class TrackpadWidget extends PreferencePositionStore {
    public TrackpadWidget(SharedPreferences prefs) {
        super(prefs, "TRACKPAD_WIDGET", true);
    }
}
