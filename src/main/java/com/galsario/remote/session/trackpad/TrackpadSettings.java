package com.galsario.remote.session.trackpad;

import android.content.SharedPreferences;

/**
 * Trackpad settings kept in SharedPreferences: pointer sensitivity and acceleration, the mouse
 * buttons' transparency (0 to 100) and whether the mouse button panel shows (1) or not (0).
 */
public class TrackpadSettings {
    private final SharedPreferences prefs;

    public TrackpadSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public int getValue(Setting setting) {
        return prefs.getInt(setting.key, setting.def);
    }

    public void setValue(Setting setting, int value) {
        prefs.edit().putInt(setting.key, value).apply();
    }

    public enum Setting {
        SENSITIVITY("SP_KEY_TRACKPAD_SENSITIVITY", 50),
        ACCELERATION("SP_KEY_TRACKPAD_ACCELERATION", 50),
        TRANSPARENCY("SP_KEY_TRACKPAD_TRANSPARENCY", 0),
        MOUSEPANEL("SP_KEY_TRACKPAD_MOUSE_PANEL", 1);

        final String key;
        final int def;

        Setting(String key, int def) {
            this.key = key;
            this.def = def;
        }
    }
}
