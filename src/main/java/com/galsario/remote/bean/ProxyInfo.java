/*
 * Immutable proxy description made by ProxyInfoBuilder; the constructor copies the headers and
 * decides once whether the proxy is enabled, which isEnabled then reports.
 */
package com.galsario.remote.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP proxy: host, port, the Basic credentials and extra headers to send to it. Built empty
 * when no proxy is to be used.
 */
public class ProxyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String host;
    public final int port;
    public final String authentication;
    public final Map<String, String> headers;
    private final boolean enabled;

    private ProxyInfo(ProxyInfoBuilder b) {
        host = b.host;
        port = b.port;
        authentication = b.auth;
        // Copied so headers added to the builder after build leave this object unchanged;
        // LinkedHashMap keeps the order they were added.
        headers = new LinkedHashMap<>(b.headers);
        // An explicit setEnabled wins; otherwise the proxy counts as enabled only with a non-empty
        // host and a positive port, so host "proxy" with port 0 is disabled, as is an empty
        // builder.
        enabled = b.enabled != null ? b.enabled : (host != null && !host.isEmpty() && port > 0);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Prints only whether credentials are present, not their value.
        return "ProxyInfo{" + host + ":" + port + ", auth=" + (authentication != null) + ", enabled=" + enabled + "}";
    }

    public static class ProxyInfoBuilder {
        private String host;
        private int port;
        private String auth;
        /**
         * Boxed so null means not set, letting the constructor fall back to the host and port
         * check.
         */
        private Boolean enabled;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public ProxyInfoBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public ProxyInfoBuilder setPort(int port) {
            this.port = port;
            return this;
        }

        public ProxyInfoBuilder setAuth(String auth) {
            this.auth = auth;
            return this;
        }

        public ProxyInfoBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ProxyInfoBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public ProxyInfo build() {
            return new ProxyInfo(this);
        }
    }
}
