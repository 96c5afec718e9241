/*
 * Immutable record of one session start or stop: the device id, the session type number and
 * whether it began or ended; toString gives the text SessionEventManager logs.
 */
package com.galsario.remote.session.sessionevent;

/**
 * A session of a type with a device started or stopped.
 */
public class SessionEvent {

    public enum EventType {
        START,
        STOP
    }

    public final String deviceId;
    public final int sessionType;
    public final EventType type;

    public SessionEvent(String deviceId, int sessionType, EventType type) {
        this.deviceId = deviceId;
        this.sessionType = sessionType;
        this.type = type;
    }

    @Override
    public String toString() {
        return "SessionEvent{" + type + ", device=" + deviceId + ", sessionType=" + sessionType + '}';
    }
}
