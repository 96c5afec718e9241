/*
 * Supplies per-account preference storage and default values. Shared preferences come from a
 * UserPrefs built for the given account. Defaults are fixed per integer id, except ids 8 and 9,
 * which are read from the application's preference manager each time they are asked for.
 */
package com.galsario.remote.rmm.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.preference.UserPreferences;
import com.galsario.remote.rmm.RmmApp;

public class RmmPreferences2 implements UserPreferences {

    private final UserPrefs      preferenceStore;
    private final RmmPreferences appComponent;

    public RmmPreferences2(@NonNull Context context, @NonNull AccountItem account) {
        // The application context must be an RmmApp, or this cast throws ClassCastException.
        appComponent = ((RmmApp) context.getApplicationContext()).getPreferenceManager();
        preferenceStore = new UserPrefs(context, account);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return preferenceStore.getPrefs();
    }

    @Override
    public Object getDefaultValue(int preferenceId, Object leaf) {
        // Ids 1, 2 and 7 default to an empty string, 3 and 4 to 0, and 5 and 6 to false. Ids 10 to
        // 13 default to true. Any id outside 1 to 13 returns null.
        switch (preferenceId) {
            case 1:
            case 2:
            case 7:
                return "";
            case 3:
            case 4:
                return 0;
            case 5:
            case 6:
                return Boolean.FALSE;
            case 8:
                return appComponent.getRefreshInterval();
            case 9:
                return appComponent.getSelectedIntervalValue();
            case 10:
            case 11:
                return Boolean.TRUE;
            case 12:
            case 13:
                return Boolean.TRUE;
            default:
                return null;
        }
    }

    @Override
    public void set(int key, Object value) {

    }
}
