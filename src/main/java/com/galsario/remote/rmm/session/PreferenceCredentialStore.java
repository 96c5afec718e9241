/*
 * Keeps every SessionCredential in a single JSON string in the preferences' secure store, as a map
 * keyed by host. save decodes that map, adds or replaces the entry for the credential's host, and
 * writes the whole map back. read decodes the same string and looks the host up.
 */
package com.galsario.remote.rmm.session;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.RmmPreferences;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceCredentialStore implements CredentialStore {
    private final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    private final Gson gson;
    private final RmmPreferences preferences;

    public PreferenceCredentialStore(Context context) {
        preferences = ((RmmApp) context.getApplicationContext()).getPreferences();
        gson = new Gson();
    }

    @Override
    public void save(SessionCredential cred) {
        String raw = preferences.getSecureStore().getCredentials();
        Type type = new TypeToken<HashMap<String, SessionCredential>>() {}.getType();
        // Gson returns null when nothing has been stored yet, so the first save starts from an
        // empty map.
        HashMap<String, SessionCredential> map = gson.fromJson(raw, type);
        if (map == null) map = new HashMap<String, SessionCredential>();
        // A second save for the same host replaces the earlier entry rather than adding another.
        map.put(cred.host, cred);
        String updated = gson.toJson(map);
        preferences.getSecureStore().setCredentials(updated);
    }

    @Override
    public SessionCredential read(String host) {
        String raw = preferences.getSecureStore().getCredentials();
        Type type = new TypeToken<HashMap<String, SessionCredential>>() {}.getType();
        HashMap<String, SessionCredential> map = gson.fromJson(raw, type);
        // Null here covers two cases: an empty store, and a host with no saved entry.
        return (map == null) ? null : map.get(host);
    }
}
