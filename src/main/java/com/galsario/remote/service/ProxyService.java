package com.galsario.remote.service;

import androidx.annotation.Nullable;

import com.galsario.fulong.security.BasicAuth;
import com.galsario.proxy.ProxyServer;
import com.galsario.remote.bean.ProxyInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyService {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Proxy");

    private static final boolean ENABLED = true;
    private static final String LOCALHOST_HOST = "127.0.0.1";

    private static ProxyServer proxyServer;


    public synchronized static ProxyInfo.ProxyInfoBuilder getProxyInfo() {
        if (null == proxyServer) {
            // Returns null until startProxy has run; auth stays null if the server has no config.
            return null;
        }
        String auth = null;
        ProxyServer.ProxyConfig config = proxyServer.getConfig();
        if (null != config) {
            auth = BasicAuth.basicCredentials(config.username, config.password);
        }
        return new ProxyInfo.ProxyInfoBuilder().setHost(LOCALHOST_HOST).setPort(proxyServer.getPort()).setAuth(auth);
    }

    public synchronized static void startProxy(@Nullable ProxyInfo info) {
        if (proxyServer == null) {
            LOG.info("startProxyService");
            // Port 0 is passed here, and the port clients need is read back from getPort in
            // getProxyInfo.
            ProxyServer.ProxyConfig config = new ProxyServer.ProxyConfig(LOCALHOST_HOST, 0);
            config.allowLan = false;
            // New random credentials are made on each start, so clients must fetch them again
            // through getProxyInfo after a restart.
            String username = UUID.randomUUID().toString();
            String password = UUID.randomUUID().toString();
            config.username = username;
            config.password = password;
            // The upstream is null when info is missing or disabled.
            config.upstream = (info != null && info.isEnabled())
                    ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(info.host, info.port))
                    : null;
            proxyServer = new ProxyServer().withConfig(config).start();
        } else {
            LOG.warn("IllegalState, proxy service already started");
        }
    }

    public synchronized static void stopProxy() {
        if (proxyServer != null) {
            LOG.info("stopProxyService");
            proxyServer.stop();
            proxyServer = null;
        }
    }

    public synchronized static void updateProxy(@Nullable ProxyInfo info) {
        if (proxyServer != null) {
            LOG.info("updateProxy");
            ProxyServer.ProxyConfig config = proxyServer.getConfig();
            // Changes the running server's config object directly; before startProxy it does
            // nothing.
            if (info != null && info.isEnabled()) {
                config.upstream = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(info.host, info.port));
            } else {
                config.upstream = null;
            }
        }
    }
}
