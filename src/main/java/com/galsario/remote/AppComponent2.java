package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings as the service and the connectors read them, by key: 0 host id (String),
 * 10/11 quit on background/idle timeout, 12 web socket enabled, 21/22/32 mic/sound/voice enabled,
 * 30 force direct connect (Booleans), 31 the proxy (ProxyInfo or null). getUserPreferences gives
 * one account's own preferences (7 = message version).
 */
public interface AppComponent2 {

    Object get(int key);

    UserPreferences getUserPreferences(Context context, AccountItem account);

    interface UserPreferences {
        SharedPreferences getSharedPreferences();

        Object get(int key, Object defaultValue);
    }
}
