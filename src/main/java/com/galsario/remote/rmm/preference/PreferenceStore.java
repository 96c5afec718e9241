/*
 * Declares the preference keys and the accessor contract for a store of a device UUID, credentials
 * and proxy settings. getSharedPreferences may return null.
 */
package com.galsario.remote.rmm.preference;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public interface PreferenceStore {
    public static final String devUuidKey       = "SP_KEY_DEV_UUID";
    /**
     * Kept only as deprecated; credentialsKey1 is the non-deprecated credentials key.
     */
    @Deprecated
    public static final String credentialsKey   = "SP_KEY_CREDENTIALS";
    public static final String credentialsKey1  = "SP_KEY_CREDENTIALS_1";
    public static final String proxyNameKey     = "SP_KEY_PROXY_NAME";
    public static final String proxyPasswordKey = "SP_KEY_PROXY_PWD";

    /**
     * Null means no backing SharedPreferences is available to callers.
     */
    @Nullable
    public SharedPreferences getSharedPreferences();

    public void setCredentials(String credentials);

    public String getCredentials();

    public void setProxyName(String proxyUsername);

    public String getProxyName();

    public String getProxyPassword();

    public void setProxyPassword(String proxyPassword);

    public void setDevUuid(String uuid);

    public String getDevUuid();

    public void setProxyHost(String proxyHost);

    public void setProxyPort(String proxyPort);
}
