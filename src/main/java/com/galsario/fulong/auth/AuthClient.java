package com.galsario.fulong.auth;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.remote.AuthFailureListener;
import com.galsario.remote.fulong.FulongNotifier;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sign-in's authorization for one cloud account: the header value calls send, and, from
 * start() to stop(), the listener hears when a cloud call reports the session token refused.
 */
public class AuthClient implements Observer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");

    private final FulongContext account;
    private volatile AuthFailureListener listener;

    public AuthClient(FulongContext account) {
        this.account = account;
    }

    /**
     * The Authorization header value, or null before a sign-in.
     */
    public String getAuthorization() {
        final String token = account.getSession().getAccessToken();
        return token != null ? "Bearer " + token : null;
    }

    public void setAuthListener(AuthFailureListener listener) {
        this.listener = listener;
    }

    public void start() {
        FulongNotifier.getInstance().addObserver(this);
    }

    public void stop() {
        FulongNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof Integer) || (Integer) arg != FulongExecutor.ResultCode.AUTH_FAILED) {
            return;
        }
        LOG.info("session token refused");
        final AuthFailureListener current = listener;
        if (current != null) {
            current.onAuthFailed(account.getServerUrl(), true);
        }
    }
}
