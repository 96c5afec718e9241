package com.galsario.fulong.tracking;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The HTTP proxy the Fulong client's connections go through, once the user gave one.
 */
public class FulongTracker {
    private static final FulongTracker INSTANCE = new FulongTracker();

    private volatile Proxy proxy = Proxy.NO_PROXY;

    protected FulongTracker() {
    }

    public static FulongTracker getInstance() {
        return INSTANCE;
    }

    /**
     * A port that is not a number turns the proxy off.
     */
    public void setProxy(boolean enabled, String host, String port) {
        Proxy next = Proxy.NO_PROXY;
        if (enabled && host != null && !host.isEmpty()) {
            try {
                next = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, Integer.parseInt(port.trim())));
            } catch (RuntimeException e) {
                next = Proxy.NO_PROXY;
            }
        }
        proxy = next;
    }

    /**
     * NO_PROXY while none is given: connections then take the system's proxy.
     */
    public Proxy getProxy() {
        return proxy;
    }
}
