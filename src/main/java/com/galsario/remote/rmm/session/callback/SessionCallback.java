/*
 * Declares three notifications, launch, start and stop, each carrying a callback address, token
 * and session id.
 */
package com.galsario.remote.rmm.session.callback;

public interface SessionCallback {
    public void launch(String callback, String token, String sessionId);

    public void start(String callback, String token, String sessionId);

    public void stop(String callback, String token, String sessionId);
}
