package com.galsario.remote.preference;

import android.content.SharedPreferences;

/**
 * One account's own preferences by id: where they are stored, the value an id has before anything
 * is stored, and a way to store one.
 */
public interface UserPreferences {
    SharedPreferences getSharedPreferences();

    Object getDefaultValue(int preferenceId, Object leaf);

    void set(int key, Object value);
}
