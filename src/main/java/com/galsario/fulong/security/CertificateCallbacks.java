package com.galsario.fulong.security;

import java.security.cert.X509Certificate;

/**
 * What CertificateStore tells about the server certificates it meets.
 */
public interface CertificateCallbacks {
    /**
     * Hears of each server chain that neither the system nor the user trusts, so it can be shown
     * and accepted. A trust manager is not told the host, so host is null.
     */
    interface CertificateListener {
        void onCertificates(X509Certificate[] certificates, String host);
    }
}
