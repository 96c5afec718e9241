package com.galsario.fulong;

import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/**
 * One connection to the Fulong cloud API: its address (a development backend, when set, takes the
 * place of the address the lookup gave), the device uuid, the proxy credentials and the session
 * token a sign-in returns. FulongAccount is the same object under the name most callers use.
 */
public class FulongContext {
    private volatile String baseUrl;
    private volatile String backend;
    private volatile String devUuid;
    private volatile String userName;
    private volatile String password;
    private volatile String proxyUser;
    private volatile String proxyPassword;
    private volatile Proxy proxy;
    private final Session session = new Session();

    FulongContext(Builder builder) {
        baseUrl = builder.baseUrl;
        backend = builder.backend;
        devUuid = builder.uuid;
        userName = builder.userName;
        password = builder.password;
        proxyUser = builder.proxyUser;
        proxyPassword = builder.proxyPassword;
        proxy = builder.proxy;
    }

    public String getServerUrl() {
        return backend != null && !backend.isEmpty() ? backend : baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBackend(String backend) {
        this.backend = backend;
    }

    public void setUuid(String uuid) {
        this.devUuid = uuid;
    }

    public String getDevUuid() {
        return devUuid;
    }

    /**
     * This app's uuid as the cloud knows it (the client, SRC, of a session).
     */
    public String getClientUuid() {
        return devUuid;
    }

    /**
     * This app's id in the reports it sends about its sessions: its device uuid.
     */
    public String getClientId() {
        return devUuid;
    }

    /**
     * Where connects go when the cloud asks for its command relay: the cloud's own address. Null
     * when that is not a URL.
     */
    public URL getCommandRelayUrl() {
        try {
            return new URL(getServerUrl());
        } catch (MalformedURLException | NullPointerException e) {
            return null;
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setProxyAuth(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * A proxy set here is used instead of the one FulongTracker holds; null falls back to it.
     */
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Names the server, user and device this context talks for.
     */
    public String getContextKey() {
        return Integer.toHexString(java.util.Objects.hash(getServerUrl(), userName, devUuid));
    }

    /**
     * The token the sign-in returned; requests that need authorization send it as a bearer token.
     */
    public static class Session {
        private volatile String accessToken;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void clear() {
            accessToken = null;
        }
    }

    public static class Builder {
        private String baseUrl;
        private String backend;
        private String uuid;
        private String userName;
        private String password;
        private String proxyUser;
        private String proxyPassword;
        private Proxy proxy;

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setBackend(String backend) {
            this.backend = backend;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setCredentials(String userName, String password) {
            this.userName = userName;
            this.password = password;
            return this;
        }

        public Builder setProxyAuth(String user, String password) {
            this.proxyUser = user;
            this.proxyPassword = password;
            return this;
        }

        public Builder setProxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public FulongAccount build() {
            return new FulongAccount(this);
        }
    }
}
