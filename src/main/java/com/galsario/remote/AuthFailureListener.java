package com.galsario.remote;

/**
 * Hears that the cloud refused this sign-in: dest is the address to sign in at again, isAtok is
 * true when the session (access) token was refused.
 */
public interface AuthFailureListener {
    void onAuthFailed(String dest, boolean isAtok);
}
