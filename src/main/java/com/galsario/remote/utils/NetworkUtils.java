package com.galsario.remote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.List;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Reads the DNS servers of the active network.
     */
    public static class DnsResolver {
        /**
         * Null when there is no active network or it has no link properties.
         */
        @Nullable
        public List<InetAddress> getDnsServers(Context context) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return null;
            }
            Network network = connMgr.getActiveNetwork();
            LinkProperties properties = network != null ? connMgr.getLinkProperties(network) : null;
            return properties != null ? properties.getDnsServers() : null;
        }
    }
}
