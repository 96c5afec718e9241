package options;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ProxyInfo;

/**
 * Session settings the connector pushes to the client service once it has started: the proxy,
 * the background timeout per session type and the network degradation switch.
 */
public interface BackgroundTimeoutOptions {
    @NonNull
    ProxyInfo getProxyInfo();

    /**
     * Background timeout for a session type (0 desktop, 2 chat, 3 file transfer, 4 cmpt).
     */
    int getBackgroundTimeout(int type);

    boolean isNetworkDegradationEnabled();
}
