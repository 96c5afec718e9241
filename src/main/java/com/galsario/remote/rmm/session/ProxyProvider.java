/*
 * Supplies session options from the app preferences: proxy settings, background timeouts and the
 * network degradation switch. getProxyInfo resolves the system proxy only when the proxy
 * preference is on. It then attaches Basic credentials built from the stored proxy name and
 * password. getBackgroundTimeout uses a numeric selector to choose one of three preference strings
 * and parses it.
 */
package com.galsario.remote.rmm.session;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.galsario.fulong.security.BasicAuth;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.utils.ProxyResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyProvider implements options.BackgroundTimeoutOptions {
    private final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    @NonNull
    private final RmmPreferences preferences;

    public ProxyProvider(@NonNull RmmPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public @NonNull ProxyInfo getProxyInfo() {
        ProxyInfo.ProxyInfoBuilder builder = new ProxyInfo.ProxyInfoBuilder();

        if (preferences.isProxyEnabled()) {
            // The resolved proxy is used only when the host is non-empty and the port is positive.
            // Otherwise the builder is left untouched, so the returned ProxyInfo carries no host,
            // port or auth.
            Pair<String, Integer> proxy = ProxyResolver.resolve(null);
            int port = proxy.second;
            String host = proxy.first;

            if (!TextUtils.isEmpty(host) && port > 0) {
                String cleartext = BasicAuth.basicCredentials(
                        preferences.getSecureStore().getProxyName(),
                        preferences.getSecureStore().getProxyPassword()
                );

                builder.setHost(host).setPort(port).setAuth(cleartext);
            }
        }

        return builder.build();
    }

    @Override
    public int getBackgroundTimeout(int timeout) {
        // Selector 0 reads the default selection, 2 reads the connect timeout and 3 reads the
        // write timeout. Selector 1, and any other value, gives 0. A preference that does not
        // parse as an int, for example "abc", is logged and also gives 0.
        if (timeout == 0) {
            try {
                return Integer.parseInt(preferences.getDefaultSelection());
            } catch (Exception e) {
                LOG.error("ParseInt background timeout exception:\n", e);
                return 0;
            }
        } else if (timeout == 2) {
            try {
                return Integer.parseInt(preferences.getConnectTimeout());
            } catch (Exception e) {
                LOG.error("ParseInt background timeout exception:\n", e);
                return 0;
            }
        } else if (timeout == 3) {
            try {
                return Integer.parseInt(preferences.getWriteTimeout());
            } catch (Exception e) {
                LOG.error("ParseInt background timeout exception:\n", e);
                return 0;
            }
        }
        return 0;
    }

    @Override
    public boolean isNetworkDegradationEnabled() {
        // Feature V is the network degradation switch (as SessionSettingsApplier applies it).
        return preferences.isNetworkDegradationEnabled();
    }
}
