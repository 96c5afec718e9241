package com.galsario.remote;

import java.security.cert.X509Certificate;

/**
 * Outcome of an operation: result says how it ended (0 success, -1 cancelled, else the kind of
 * failure); code, message and certificates tell the detail the server or the connection gave.
 */
public class BaseResult {
    public final int result;
    public int code;
    private String message;
    private X509Certificate[] certificates;

    public BaseResult(int result) {
        this.result = result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Integer getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{result=" + result + ", code=" + code + ", message=" + message + '}';
    }
}
