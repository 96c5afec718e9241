/*
 * Opens a private SharedPreferences file that belongs to one account, named after a SHA-1 hash of
 * the account's e-mail joined with the app package name, plus a "_preferences" suffix.
 */
package com.galsario.remote.rmm.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.security.Sha1Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPrefs {
    private final Logger log = LoggerFactory.getLogger("ST-Perfs");
    private final SharedPreferences prefs;

    public UserPrefs(@NonNull Context context, @NonNull AccountItem accountItem) {
        if (context == null) {
            throw new IllegalArgumentException("UserPrefs Context should not be null");
        }
        if (accountItem == null) {
            throw new IllegalArgumentException("UserPrefs AccountItem should not be null");
        }
        String filename = "";
        String spEmail = accountItem.email;

        try {
            // getBytes uses the platform default charset, and a null e-mail is concatenated as the
            // text "null".
            byte[] shaInput = (spEmail + context.getPackageName()).getBytes();
            filename = Sha1Utils.hash(shaInput) + "_preferences";
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }

        this.prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }
}
