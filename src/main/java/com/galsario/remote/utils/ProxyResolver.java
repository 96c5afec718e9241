/*
 * Finds an HTTP proxy host and port for a URL. resolve asks the system ProxySelector first and,
 * only when that yields null, reads the http.proxyHost and http.proxyPort system properties. A
 * pair of (null, -1) stands for no proxy. Both lookups report a host that may be null and a port
 * of -1 when unknown.
 */
package com.galsario.remote.utils;

import android.net.InetAddresses;
import android.os.Build;

import androidx.core.util.Pair;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyResolver {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Proxy");

    public interface ProxyLookup {
        @Nullable
        Pair<String, Integer> lookup(@Nullable String strURL);
    }

    public static Pair<String, Integer> resolve(@Nullable String strURL) {
        ProxyLookup proxyLookup = new SystemProxySelector();
        Pair<String, Integer> proxy = proxyLookup.lookup(strURL);
        if (proxy == null) {
            proxyLookup = new SystemPropertyProxy();
            proxy = proxyLookup.lookup(strURL);
        }
        if (proxy == null) {
            return new Pair<>(null, -1);
        }
        return proxy;
    }

    private static boolean isLoopback(String host) {
        if (host == null) {
            return false;
        }
        try {
            if (host.equalsIgnoreCase("localhost")) {
                return true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // parseNumericAddress throws IllegalArgumentException for a host name, which the
                // catch turns into false.
                return InetAddresses.parseNumericAddress(host).isLoopbackAddress();
            }
        } catch (IllegalArgumentException ignore) {
            // host not an IP address
        }
        return false;
    }

    private static class SystemPropertyProxy implements ProxyLookup {
        @Override
        public Pair<String, Integer> lookup(@Nullable String strURL) {
            int port;
            try {
                // Integer.parseInt throws on an unset property (null) or on non-numeric text,
                // leaving the port at -1.
                port = Integer.parseInt(System.getProperty("http.proxyPort"));
            } catch (Exception e) {
                port = -1;
            }

            final String host = System.getProperty("http.proxyHost");
            final String adjustedHost = isLoopback(host) ? "127.0.0.1" : host;
            final Pair<String, Integer> proxy = new Pair<>(adjustedHost, port);
            LOG.trace("SystemProxyIgnoreExclusion proxy:{}", proxy);
            return proxy;
        }
    }

    private static class SystemProxySelector implements ProxyLookup {
        @Override
        public Pair<String, Integer> lookup(@Nullable String strURL) {
            // A null URL skips the selector and returns null, so resolve falls back to the system
            // properties.
            if (strURL != null) {
                try {
                    List<Proxy> proxyList = ProxySelector.getDefault().select(URI.create(strURL));
                    // Only the first proxy returned by the selector is used
                    for (Proxy proxy : proxyList) {
                        int port;
                        try {
                            port = ((InetSocketAddress) proxy.address()).getPort();
                        } catch (Exception e) {
                            port = -1;
                        }

                        String host;
                        try {
                            host = ((InetSocketAddress) proxy.address()).getHostName();
                        } catch (Exception e) {
                            host = null;
                        }
                        final Pair<String, Integer> hostPort = new Pair<>(host, port);
                        LOG.trace("SystemProxyIgnoreExclusion proxy:{}", hostPort);
                        return hostPort;
                    }
                } catch (Exception e) {
                    // A malformed URL makes URI.create throw; the error is logged and null is
                    // returned, as it is for an empty list, so resolve falls back.
                    LOG.error("getProxy Exception:\n", e);
                }
            }

            return null;
        }
    }

}
