/*
 * Persists the left mouse button's position under the "MOUSE_LEFT" key prefix; the button counts
 * as shown until set otherwise.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.SharedPreferences;

import com.galsario.remote.session.widgetview.PreferencePositionStore;

/**
 * The left mouse button's position.
 */
public class LeftPositionStore extends PreferencePositionStore {
    public LeftPositionStore(SharedPreferences prefs) {
        super(prefs, "MOUSE_LEFT", true);
    }
}
