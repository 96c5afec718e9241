package com.galsario.remote.session.builder;

/**
 * Where the native core delivers a session's text messages.
 */
public interface SessionMessageSink {
    void sendSessionMessage(long id, String msg);
}
