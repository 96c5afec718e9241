package com.galsario.remote.service;

/**
 * Chat of the sessions: text to send to a session, text a session sent, and one listener that
 * hears both.
 */
public interface ChatService {

    interface BuilderCallback {
        /** Text queued for sending to the session. */
        void onMessageQueued(long sessionId, String content);

        /** Text the session sent. */
        void onSessionMessage(long sessionId, String content);
    }

    void addListener(BuilderCallback listener);

    void removeListener(BuilderCallback listener);

    void sendContent(long sessionId, String content);

    void sendSessionMessage(long sessionId, String content);
}
