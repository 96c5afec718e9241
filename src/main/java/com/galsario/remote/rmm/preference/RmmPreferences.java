/*
 * Wraps the app's default SharedPreferences with typed getters and setters, and owns an encrypted
 * key-value store for credentials, proxy details and a device id. Keys come from two places:
 * resource strings shared with the settings screen, whose entries write the same keys, and private
 * constants that only the setters here write. Each getter supplies its own default for an unset
 * key. The encrypted store is built once in the constructor: it tries EncryptedSharedPreferences
 * and falls back to a password-derived legacy store. If both fail, its getters return null and its
 * setters do nothing.
 */
package com.galsario.remote.rmm.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmBuildConfig;
import com.galsario.remote.utils.AppConstants;
import com.galsario.remote.utils.SystemInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RmmPreferences {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private static final boolean DEBUG = false;
    /**
     * The default shared preferences file, which the settings screen's preferences also write, so
     * values keyed by resource strings and set there are read here.
     */
    private final SharedPreferences prefs;
    private final Resources resources;

    public static final String INTERNAL_URL = "https://internal.api.example";

    public static final String BE_QA_URL = "https://be-qa.api.example";

    /**
     * Never null itself, but it may wrap no storage when both encrypted backends failed to open.
     */
    private final PreferenceStore secureStore;

    public static final String AUTOLOCK_KEY = "AUTOLOCK";

    private static final String PROXY_ENABLED_KEY = "KEY_ENABLE_PROXY";

    public final String getRmmSourceUrl() {
        return "https://rmm-src-droid-1000.api.example";
    }

    private static final String LOOKUP_SERVER_KEY = "SP_KEY_LOOKUP_SERVER";

    private static final String LOOKUP_URL_KEY = "SP_KEY_LOOKUP_URL";

    private static final String DEVELOPMENT_ENABLED_KEY = "KEY_ENABLE_DEVELOPMENT";

    private static final String DEFAULT_REGION_CODE_KEY = "SP_KEY_DEFAULT_REGION_CODE";

    private static final String HOST_NAME_VERIFY_KEY = "KEY_ENABLE_HOST_NAME_VERIFY";
    private static final String DRAW_OVER_KEY = "KEY_ENABLE_DRAW_OVER";
    private static final String BLACK_SCREEN_KEY = "KEY_ENABLE_BLACK_SCREEN";
    private static final String VIDEO_QUALITY_KEY = "SP_KEY_VIDEO_QUALITY_LEVEL";

    /**
     * Shared preferences are taken from the application context, while resources come from the
     * passed context. Building the encrypted store here can involve the Android keystore and disk
     * work.
     */
    public RmmPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        resources = context.getResources();
        secureStore = new SecurePreferenceStore(context);
    }

    public boolean isPinLockEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringRes.pref_key_pin_lock), false);
    }

    public void setDefaultRegionCode(String regionCode) {
        prefs.edit().putString(DEFAULT_REGION_CODE_KEY, regionCode).apply();
    }

    public void setDevelopmentEnabled(boolean enable) {
        prefs.edit().putBoolean(DEVELOPMENT_ENABLED_KEY, enable).apply();
    }

    public void setHostNameVerifyEnabled(boolean enable) {
        prefs.edit().putBoolean(HOST_NAME_VERIFY_KEY, enable).apply();
    }

    public void setProxyEnabled(boolean enable) {
        prefs.edit().putBoolean(PROXY_ENABLED_KEY, enable).apply();
    }

    /**
     * A null url makes putString remove the key, after which getLookupServer returns the empty
     * string; setRegionInfo and getRegionInfo behave the same way.
     */
    public void setLookupServer(@Nullable String url) {
        prefs.edit().putString(LOOKUP_SERVER_KEY, url).apply();
    }

    public void setRegionInfo(@Nullable String url) {
        prefs.edit().putString(REGION_INFO_KEY, url).apply();
    }

    /**
     * Declaring this below setRegionInfo is fine, since static constants are initialised before
     * any instance method can run.
     */
    private static final String REGION_INFO_KEY = "SP_KEY_REGION_INFO";

    /**
     * The parameter is a boxed Boolean, so passing null throws NullPointerException when
     * putBoolean unboxes it.
     */
    public void setNotificationEnabled(Boolean status) {
        prefs.edit().putBoolean(resources.getString(AppResources.StringRes.pref_key_notification), status).apply();
    }

    public String getDefaultRegionCode() {
        return prefs.getString(DEFAULT_REGION_CODE_KEY, "US");
    }

    @NonNull
    public PreferenceStore getSecureStore() {
        return secureStore;
    }

    public String getRefreshInterval() {
        // The value is stored as a string, and "30" is returned when no interval was ever picked.
        return prefs.getString(
                resources.getString(AppResources.StringRes.pref_key_refresh_interval), String.valueOf(30));
    }

    /**
     * the last selected lookup server
     */
    /**
     * The lookup service's address; the build's address unless a setting points elsewhere.
     */
    public String getLookupUrl() {
        return prefs.getString(LOOKUP_URL_KEY, RmmBuildConfig.LOOKUP_URL);
    }

    public String getLookupServer() {
        return prefs.getString(LOOKUP_SERVER_KEY, "");
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * the selected region info
     */
    public String getRegionInfo() {
        return prefs.getString(REGION_INFO_KEY, "");
    }

    public String getDefaultSelection() {
        // The default is the second entry of the values array, so the array needs at least two
        // entries or this throws ArrayIndexOutOfBoundsException.
        String defaultSelection = resources.getStringArray(AppResources.LayoutRes.default_selection_values)[1];
        return prefs.getString(resources.getString(AppResources.StringRes.pref_key_default_selection), defaultSelection);
    }

    /**
     * All three timeouts are fixed at "300" and do not consult stored settings.
     */
    public String getConnectTimeout() {
        return "300";
    }

    public String getReadTimeout() {
        return "300";
    }

    public String getWriteTimeout() {
        return "300";
    }

    public int getSelectedIntervalValue() {
        // Throws NumberFormatException if the chosen entry is not an integer string;
        // getSelectedInterval guarantees only that it is one of the resource values.
        return Integer.parseInt(getSelectedInterval());
    }

    public String getSelectedInterval() {
        String[] key = resources.getStringArray(AppResources.LayoutRes.interval_values);

        String defaultValue = key[0];

        String value = prefs.getString(
                resources.getString(AppResources.StringRes.pref_key_selected_interval),
                defaultValue);
        // Stored values outside the resource array are rejected. With an array {"5","10"} and a
        // stored "7", this returns "5", and an unset key also yields the first entry.
        if (Arrays.asList(key).contains(value)) {
            return value;
        } else {
            return defaultValue;
        }
    }

    public boolean isAutoUpdateEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringRes.pref_key_auto_update), false);
    }

    public Boolean isAutolockEnabled() {
        return prefs.getBoolean(AUTOLOCK_KEY, false);
    }

    public Boolean isFeatureQEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringRes.pref_key_feature_q), false);
    }

    public boolean isNetworkCheckEnabled() {
        // Unlike most flags here, network checking defaults to on, as do host-name verification,
        // proxy use and notifications.
        return prefs.getBoolean(resources.getString(AppResources.StringRes.pref_key_network_check), true);
    }

    public boolean isDevBackendEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringRes.pref_key_dev_backend), false);
    }

    public boolean isDevelopmentEnabled() {
        return prefs.getBoolean(DEVELOPMENT_ENABLED_KEY, false);
    }

    public boolean isDrawOverEnabled() {
        return prefs.getBoolean(DRAW_OVER_KEY, false);
    }

    public boolean isBlackScreenEnabled() {
        return prefs.getBoolean(BLACK_SCREEN_KEY, false);
    }

    /**
     * The video quality level chosen for new sessions; "0" is automatic.
     */
    public String getVideoQuality() {
        return prefs.getString(VIDEO_QUALITY_KEY, "0");
    }

    public boolean isHostNameVerifyEnabled() {
        return prefs.getBoolean(HOST_NAME_VERIFY_KEY, true);
    }

    public Boolean isNetworkDegradationEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringRes.pref_key_feature_v), false);
    }

    public boolean isNotLocked() {
        // True whenever the PIN lock setting is off or was never set.
        return !isPinLockEnabled();
    }

    public boolean isFeatureXEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringRes.pref_key_feature_x), false);
    }

    public boolean isProxyEnabled() {
        return prefs.getBoolean(PROXY_ENABLED_KEY, true);
    }

    public Boolean isNotificationEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringRes.pref_key_notification), true);
    }

    /**
     * Backs getSecureStore. prefs is null when neither backend opened, and every accessor checks
     * for that: setters then drop the value, and getters return null instead of their usual
     * default ("" for credentials, password and device id; null for the proxy name).
     */
    private static final class SecurePreferenceStore implements PreferenceStore {
        private final SharedPreferences prefs;
        private final String prefsName = "secret_shared_prefs";
        private final String legacyPrefsName = "secret_legacy_shared_prefs";
        /**
         * Fixed initialisation vector given to the legacy store's AES/CBC cipher.
         */
        private final byte[] ivBytes = {0x10, 0x4A, 0x47, (byte) 0xB0, 0x20, 0x65, (byte) 0xD1, 0x48, 0x75, (byte) 0xF2, 0x00, (byte) 0xE3, 0x46, 0x41, (byte) 0xF4, 0x4A};

        @Override
        @Nullable
        public SharedPreferences getSharedPreferences() {
            return prefs;
        }

        @Override
        public void setCredentials(String credentials) {
            if (prefs != null) {
                prefs.edit().putString("SP_KEY_CREDENTIALS_1", credentials).apply();
            }
        }

        @Override
        public String getCredentials() {
            if (prefs != null) {
                return prefs.getString("SP_KEY_CREDENTIALS_1", "");
            }
            return null;
        }

        @Override
        public void setProxyName(String proxyName) {
            if (prefs != null) {
                prefs.edit().putString("SP_KEY_PROXY_NAME", proxyName).apply();
            }
        }

        @Override
        public String getProxyName() {
            if (prefs != null) {
                return prefs.getString("SP_KEY_PROXY_NAME", null);
            }
            return null;
        }

        @Override
        public String getProxyPassword() {
            if (prefs != null) {
                return prefs.getString("SP_KEY_PROXY_PWD", "");
            }
            return null;
        }

        @Override
        public void setProxyPassword(String proxyPassword) {
            if (prefs != null) {
                prefs.edit().putString("SP_KEY_PROXY_PWD", proxyPassword).apply();
            }
        }

        @Override
        public void setDevUuid(String devUuid) {
            if (prefs != null) {
                prefs.edit().putString("SP_KEY_DEV_UUID", devUuid).apply();
            }
        }

        @Override
        public String getDevUuid() {
            if (prefs != null) {
                return prefs.getString("SP_KEY_DEV_UUID", "");
            }
            return null;
        }

        @Override
        public void setProxyHost(String proxyHost) {
            if (prefs != null) {
                prefs.edit().putString("SP_KEY_PROXY_HOST", proxyHost).apply();
            }
        }

        @Override
        public void setProxyPort(String proxyPort) {
            if (prefs != null) {
                prefs.edit().putString("SP_KEY_PROXY_PORT", proxyPort).apply();
            }
        }

        private SecurePreferenceStore(Context context) {
            SharedPreferences sp = null;
            try {
                // The master key is an AES-256-GCM key held by the Android keystore.
                // EncryptedSharedPreferences encrypts entry names deterministically with AES-SIV,
                // so lookups by name still work, and encrypts values with AES-GCM.
                MasterKey masterKey = new MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build();

                sp = EncryptedSharedPreferences.create(
                        context,
                        prefsName,
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (GeneralSecurityException ex) {
                // Every failure type is only logged, which leaves sp null so the legacy fallback
                // below runs.
                LOG.error("create EncryptedSharedPreferences GeneralSecurityException:\n", ex);
            } catch (IOException ex) {
                LOG.error("create EncryptedSharedPreferences IOException:\n", ex);
            } catch (IllegalArgumentException ex) {
                LOG.error("create EncryptedSharedPreferences IllegalArgumentException:\n", ex);
            } catch (Exception ex) {
                LOG.error("create EncryptedSharedPreferences Exception:\n", ex);
            }
            // fall back to the legacy password-based encrypted preferences
            if (sp == null) {
                try {
                    // The password is the package name followed by the device name, salted with
                    // AppConstants.KEY_BYTES and stretched over 1024 iterations into a 256-bit
                    // key. A different device name therefore yields a different key.
                    PBEKeySpec ks = new PBEKeySpec((context.getPackageName() + SystemInfo.getDeviceName(context)).toCharArray(),
                            AppConstants.KEY_BYTES, 1024, 256);
                    SecretKeyFactory kf = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
                    Key k = kf.generateSecret(ks);
                    // Wraps the derived bytes as a plain AES key for the CBC cipher configured
                    // below.
                    SecretKeySpec encryptionKey = new SecretKeySpec(k.getEncoded(), "AES");

                    // The legacy store uses its own file name, separate from the primary store, so
                    // values written while one backend was active cannot be seen through the
                    // other.
                    sp = new EncryptedPrefs.EncryptedPrefsBuilder()
                            .setFilename(legacyPrefsName)
                            .setSecretKey(encryptionKey)
                            .setCipherAlgorithm("AES/CBC/PKCS5Padding")
                            .setParameterSpec(new IvParameterSpec(ivBytes))
                            .build(context);
                } catch (Exception ex) {
                    // A failure here leaves sp null, so prefs ends up null and the store ignores
                    // writes.
                    LOG.error("Exception:\n", ex);
                }
            }
            // Assigned once, after both attempts, because a final field can be set only a single
            // time.
            prefs = sp;
        }
    }
}
