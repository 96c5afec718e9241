package com.galsario.remote.service;

/**
 * Session event callbacks, each keyed by the long code argument.
 */
public interface SessionEventListener {
    void onSessionOpened(long code);
    void onSessionMessage(long code, String params, String msg);
    void onSessionFlag(long code, boolean flagOpen);
    void onSessionClosed(long code);
    void onSessionStateChanged(long code, boolean active);
}
