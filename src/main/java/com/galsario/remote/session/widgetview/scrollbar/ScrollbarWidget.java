/*
 * Gives the scroll bar widget a PreferencePositionStore over the given SharedPreferences, always
 * built with the same fixed name and flag.
 */
package com.galsario.remote.session.widgetview.scrollbar;

import android.content.SharedPreferences;

import com.galsario.remote.session.widgetview.PreferencePositionStore;

/**
 * The scroll bar widget's position and visibility.
 */
public class ScrollbarWidget extends PreferencePositionStore {
    public ScrollbarWidget(SharedPreferences prefs) {
        super(prefs, "SCROLLBAR_WIDGET", false);
    }
}
