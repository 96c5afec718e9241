/*
 * Keeps one widget's saved position for each orientation, plus a shown/hidden flag, in
 * SharedPreferences. Keys are built from the widget name, an orientation word and an axis letter.
 * The four public position methods only pass "LANDSCAPE" or "PORTRAIT" to the private load and
 * save helpers, so reading and writing always use the same key spelling. Several stores can share
 * one SharedPreferences as long as their names differ.
 */
package com.galsario.remote.session.widgetview;

import android.content.SharedPreferences;
import android.graphics.Point;

/**
 * A WidgetPositionStore in SharedPreferences under keys that start with the widget's name.
 */
public class PreferencePositionStore implements WidgetPositionStore {
    private final SharedPreferences prefs;
    private final String name;
    /**
     * Returned by isEnabled until setEnabled has written a value for this name.
     */
    private final boolean enabledByDefault;

    public PreferencePositionStore(SharedPreferences prefs, String name, boolean enabledByDefault) {
        this.prefs = prefs;
        this.name = name;
        this.enabledByDefault = enabledByDefault;
    }

    /**
     * Returns null unless both axis keys exist, so a cleared or half-written position reads as
     * "nothing saved" rather than as (0, 0); for example, name "MOUSE_LEFT" with "PORTRAIT" reads
     * MOUSE_LEFT_PORTRAIT_X and MOUSE_LEFT_PORTRAIT_Y.
     */
    private Point load(String orientation) {
        String xKey = name + "_" + orientation + "_X";
        String yKey = name + "_" + orientation + "_Y";
        if (!prefs.contains(xKey) || !prefs.contains(yKey)) {
            return null;
        }
        // The 0 defaults are never used, because both keys were checked just above.
        return new Point(prefs.getInt(xKey, 0), prefs.getInt(yKey, 0));
    }

    /**
     * apply writes to disk in the background, but later reads through the same SharedPreferences
     * already see the new values; a null point throws NullPointerException.
     */
    private void save(String orientation, Point point) {
        prefs.edit()
                .putInt(name + "_" + orientation + "_X", point.x)
                .putInt(name + "_" + orientation + "_Y", point.y)
                .apply();
    }

    @Override
    public Point getLandscapePosition() {
        return load("LANDSCAPE");
    }

    @Override
    public Point getPortraitPosition() {
        return load("PORTRAIT");
    }

    @Override
    public void saveLandscapePosition(Point point) {
        save("LANDSCAPE", point);
    }

    @Override
    public void savePortraitPosition(Point point) {
        save("PORTRAIT", point);
    }

    @Override
    public boolean isEnabled() {
        return prefs.getBoolean(name + "_ENABLED", enabledByDefault);
    }

    /** Shows (true) or hides the widget from now on. */
    @Override
    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(name + "_ENABLED", enabled).apply();
    }

    @Override
    public void clearPositions() {
        // Removes only the four position keys; the _ENABLED flag is kept, so a hidden widget stays
        // hidden.
        prefs.edit().remove(name + "_LANDSCAPE_X").remove(name + "_LANDSCAPE_Y")
                .remove(name + "_PORTRAIT_X").remove(name + "_PORTRAIT_Y").apply();
    }
}
