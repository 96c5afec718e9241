/*
 * Turns AuthManager verification failures into onAuthFailed calls that say whether a PIN is
 * required, logging every failure first.
 */
package com.galsario.remote;

import com.galsario.fulong.auth.AuthManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthFailureHandler implements AuthManager.AuthVerifyListener {
    private final Logger logger = LoggerFactory.getLogger("ST-STR");

    @Override
    public final void onVerifyFailed(String error, int errcode) {
        logger.warn("AuthManager onVerifyFailed, error:{} ({})", error, errcode);
        boolean requiredPin;

        // Codes 41401, 41402 and 41404 map to requiredPin true, and 41403 and 41405 to false. Any
        // other code is only logged and onAuthFailed is not called.
        switch (errcode) {
            case 41401:
            case 41402:
            case 41404:
                requiredPin = true;
                break;
            case 41403:
            case 41405:
                requiredPin = false;
                break;
            default:
                return;
        }

        onAuthFailed(error, requiredPin);
    }

    public abstract void onAuthFailed(String error, boolean requiredPin);
}
