package com.galsario.remote.login;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.FulongContext;

import java.net.Proxy;
import java.util.Observable;

/**
 * How the cloud client is set up: the development backend (null for the looked-up address), the
 * device uuid and the proxy credentials. Observers hear the name of each setting that changes:
 * "backend", "uuid" or "ProxyAuth".
 */
public class LoginConfig extends Observable {
    private volatile String backend;
    private volatile String uuid;
    private volatile String proxyUser;
    private volatile String proxyPassword;
    private volatile Proxy proxy;

    private LoginConfig(String uuid) {
        this.uuid = uuid;
    }

    public static LoginConfig create(String uuid) {
        return new LoginConfig(uuid);
    }

    public static LoginConfig of(String uuid) {
        return create(uuid);
    }

    public String getBackend() {
        return backend;
    }

    public void setBackend(String backend) {
        this.backend = backend;
        changed("backend");
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        changed("uuid");
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * A null proxy leaves the choice to the proxy the user gave (FulongTracker).
     */
    public Proxy getProxy() {
        return proxy;
    }

    public void setProxyAuth(String user, String password, Proxy proxy) {
        this.proxyUser = user;
        this.proxyPassword = password;
        this.proxy = proxy;
        changed("ProxyAuth");
    }

    /**
     * A cloud client set up from this config; the caller adds address and credentials.
     */
    public FulongContext.Builder getFulongBuilder() {
        return new FulongAccount.Builder().setBackend(backend).setUuid(uuid).setProxyAuth(proxyUser, proxyPassword).setProxy(proxy);
    }

    public FulongContext.Builder newBuilder() {
        return getFulongBuilder();
    }

    private void changed(String setting) {
        setChanged();
        notifyObservers(setting);
    }
}
