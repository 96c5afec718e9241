package com.galsario.fulong.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * What the cloud connections trust: the system's certificate authorities plus the certificates the
 * user accepted, kept in the app's key store. It also says whether host names are checked.
 */
public final class CertificateStore {
    private static final CertificateStore INSTANCE = new CertificateStore();

    private volatile KeyStore keyStore;
    private volatile boolean hostnameVerifyEnabled = true;
    private final List<CertificateCallbacks.CertificateListener> listeners = new CopyOnWriteArrayList<>();

    private CertificateStore() {
    }

    public static CertificateStore getInstance() {
        return INSTANCE;
    }

    /**
     * The store is read at every connection, so certificates added to it later count at once.
     */
    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public void addCertificate(String alias, X509Certificate certificate) {
        try {
            keyStore.setCertificateEntry(alias, certificate);
        } catch (KeyStoreException e) {
            throw new IllegalStateException("key store not loaded", e);
        }
    }

    public void addListener(CertificateCallbacks.CertificateListener listener) {
        listeners.add(listener);
    }

    public boolean isHostnameVerifyEnabled() {
        return hostnameVerifyEnabled;
    }

    public void setHostnameVerifyEnabled(boolean enabled) {
        this.hostnameVerifyEnabled = enabled;
    }

    /**
     * Accepts a server chain the system or the app's key store trusts. Otherwise it throws an
     * UntrustedCertificateException that carries the chain, so the caller can show it.
     */
    public X509TrustManager getTrustManager() throws GeneralSecurityException {
        final X509TrustManager system = trustManagerOf(null);
        final KeyStore accepted = keyStore;
        final X509TrustManager app = accepted != null && accepted.size() > 0 ? trustManagerOf(accepted) : null;
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    system.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    if (app != null) {
                        try {
                            app.checkServerTrusted(chain, authType);
                            return;
                        } catch (CertificateException ignored) {
                            // not accepted by the user either
                        }
                    }
                    for (CertificateCallbacks.CertificateListener listener : listeners) {
                        listener.onCertificates(chain, null);
                    }
                    throw new UntrustedCertificateException(chain, e);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        };
    }

    private static X509TrustManager trustManagerOf(KeyStore store) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("no X509TrustManager");
    }

    /**
     * A server certificate chain nobody trusts, with the chain.
     */
    public static class UntrustedCertificateException extends CertificateException {
        private final X509Certificate[] chain;

        public UntrustedCertificateException(X509Certificate[] chain, Throwable cause) {
            super("server certificate not trusted", cause);
            this.chain = chain;
        }

        public X509Certificate[] getChain() {
            return chain;
        }

        /**
         * The chain of the untrusted certificate behind a failed connection, or null.
         */
        public static X509Certificate[] chainOf(Throwable error) {
            for (Throwable t = error; t != null; t = t.getCause()) {
                if (t instanceof UntrustedCertificateException) {
                    return ((UntrustedCertificateException) t).chain;
                }
            }
            return null;
        }
    }
}
