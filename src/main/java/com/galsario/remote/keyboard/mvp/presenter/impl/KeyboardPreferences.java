/*
 * Stores keyboard settings in Android SharedPreferences under fixed keys: two on/off flags, a
 * keyboard mode, and one saved height value per orientation. Every write goes through apply(), so
 * the setters return before the value reaches disk.
 */
package com.galsario.remote.keyboard.mvp.presenter.impl;

import android.content.SharedPreferences;

import keyboardpresenter.KeyboardSettings;

public class KeyboardPreferences implements KeyboardSettings {
    private static final String SP_KEY_AUTO_POPUP_KEYBOARD = "SP_KEY_AUTO_POPUP_KEYBOARD";
    private static final String SP_KEY_MAP_KEY = "SP_KEY_MAP_KEY";
    public static final String SP_KBD_MODE = "SP_KBD_MODE";
    private static final String ORIENTATION_LANDSCAPE = "ORIENTATION_LANDSCAPE";
    private static final String ORIENTATION_PORTRAIT = "ORIENTATION_PORTRAIT";
    private final SharedPreferences preferences;

    public KeyboardPreferences(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public int getOrientationValue(int orientation) {
        // Only orientation 2 reads the landscape entry; any other value reads the portrait entry.
        // A missing entry yields 0, which callers treat as no saved height.
        return orientation != 2 ? this.preferences.getInt(ORIENTATION_PORTRAIT, 0) : this.preferences.getInt(ORIENTATION_LANDSCAPE, 0);
    }

    @Override
    public boolean isMapKeyEnabled() {
        return this.preferences.getBoolean(SP_KEY_MAP_KEY, false);
    }

    @Override
    public void setMapKeyEnabled(boolean enabled) {
        this.preferences.edit().putBoolean(SP_KEY_MAP_KEY, enabled).apply();
    }

    @Override
    public boolean isAutoPopupEnabled() {
        return this.preferences.getBoolean(SP_KEY_AUTO_POPUP_KEYBOARD, false);
    }

    @Override
    public void setAutoPopupEnabled(boolean enabled) {
        this.preferences.edit().putBoolean(SP_KEY_AUTO_POPUP_KEYBOARD, enabled).apply();
    }

    @Override
    public int getKeyboardMode() {
        // Mode falls back to 1 when nothing has been saved yet.
        return this.preferences.getInt(SP_KBD_MODE, 1);
    }

    @Override
    public void setKeyboardMode(int mode) {
        this.preferences.edit().putInt(SP_KBD_MODE, mode).apply();
    }

    @Override
    public void saveOrientationValue(int value, int orientation) {
        // Uses the same split as the read side, so a value saved here is read back by
        // getOrientationValue with the same orientation.
        if (orientation != 2) {
            this.preferences.edit().putInt(ORIENTATION_PORTRAIT, value).apply();
        } else {
            this.preferences.edit().putInt(ORIENTATION_LANDSCAPE, value).apply();
        }
    }
}
