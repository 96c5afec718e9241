package com.galsario.remote.lookup;

import java.security.cert.X509Certificate;

/**
 * Why a lookup failed: the HTTP status (0 without an answer), a message, and the server's chain
 * when its certificate is not trusted.
 */
public class LookupInfo {
    private final int code;
    private final String message;
    public final X509Certificate[] certificates;

    public LookupInfo(int code, String message, X509Certificate[] certificates) {
        this.code = code;
        this.message = message;
        this.certificates = certificates;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LookupInfo{code=" + code + ", message=" + message + '}';
    }
}
