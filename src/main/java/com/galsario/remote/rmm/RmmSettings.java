package com.galsario.remote.rmm;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppComponent2;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.utils.ChecksumUtils;

/**
 * The app's settings by key, as the service and the connectors read them (see AppComponent2).
 * This app has no screens for the session switches, so they keep fixed values: sound on, mic and
 * voice off, no quitting on timeouts, websocket on, no forced direct connect, the system's proxy.
 */
class RmmSettings implements AppComponent2 {
    private static final String MESSAGE_VERSION_KEY = "MESSAGE_VERSION";

    private final RmmPreferences preferences;

    RmmSettings(RmmPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public Object get(int key) {
        switch (key) {
            case 0:
                return preferences.getSecureStore().getDevUuid();
            case 12:
            case 22:
                return Boolean.TRUE;
            case 10:
            case 11:
            case 20:
            case 21:
            case 30:
            case 32:
                return Boolean.FALSE;
            default:
                // 31, the proxy: none of its own, connections go through the system's proxy
                return null;
        }
    }

    @Override
    public UserPreferences getUserPreferences(Context context, AccountItem account) {
        final String name = account == null ? "user_prefs"
                : "user_" + ChecksumUtils.checksumHex(account.server, account.userName, account.region);
        final SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return new UserPreferences() {
            @Override
            public SharedPreferences getSharedPreferences() {
                return prefs;
            }

            @Override
            public Object get(int key, Object defaultValue) {
                if (key == 7) {
                    return prefs.getString(MESSAGE_VERSION_KEY, (String) defaultValue);
                }
                return defaultValue;
            }
        };
    }
}
