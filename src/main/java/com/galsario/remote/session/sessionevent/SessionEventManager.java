/*
 * Process-wide singleton that wraps each send in a new SessionEvent, logs it at debug level and
 * passes it to every registered observer.
 */
package com.galsario.remote.session.sessionevent;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells its observers each SessionEvent, on the sender's thread.
 */
public class SessionEventManager extends Observable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    private static final SessionEventManager INSTANCE = new SessionEventManager();

    private SessionEventManager() {
    }

    public static SessionEventManager getInstance() {
        return INSTANCE;
    }

    public void send(String deviceId, int sessionType, SessionEvent.EventType type) {
        final SessionEvent event = new SessionEvent(deviceId, sessionType, type);
        LOG.debug("{}", event);
        // Needed before every notify: notifyObservers does nothing unless the changed flag is set,
        // and it clears the flag again afterwards.
        setChanged();
        notifyObservers(event);
    }
}
