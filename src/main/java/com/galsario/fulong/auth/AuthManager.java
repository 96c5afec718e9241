package com.galsario.fulong.auth;

/**
 * The cloud's verification of a sign-in (a PIN or code check): its listener hears why a
 * verification failed, with the cloud's error text and code.
 */
public final class AuthManager {
    private AuthManager() {
    }

    public interface AuthVerifyListener {
        void onVerifyFailed(String error, int errcode);
    }
}
