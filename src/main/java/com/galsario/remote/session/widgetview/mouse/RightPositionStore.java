/*
 * Persists the right mouse button's position under the "MOUSE_RIGHT" prefix; the button counts as
 * shown until setEnabled(false) is called.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.SharedPreferences;

import com.galsario.remote.session.widgetview.PreferencePositionStore;

/**
 * The right mouse button's position.
 */
public class RightPositionStore extends PreferencePositionStore {
    public RightPositionStore(SharedPreferences prefs) {
        super(prefs, "MOUSE_RIGHT", true);
    }
}
