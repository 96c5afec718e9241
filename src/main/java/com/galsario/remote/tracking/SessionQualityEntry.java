/*
 * Builds the "session_quality" event from six chained setters, all taking boxed or String values,
 * so null on any of them drops that key. An entry where every setter got null fails validate with
 * "session_quality: no value set".
 */
package com.galsario.remote.tracking;

/**
 * The frame rate a session reached.
 */
public class SessionQualityEntry extends TrackingEvent {
    public SessionQualityEntry() {
        super("session_quality");
    }

    public SessionQualityEntry setNetwork(Integer network) {
        put("network", network);
        return this;
    }

    public SessionQualityEntry setFrameRate(Integer frameRate) {
        put("frame_rate", frameRate);
        return this;
    }

    public SessionQualityEntry setUserId(String userId) {
        put("user_id", userId);
        return this;
    }

    public SessionQualityEntry setStatus(Integer status) {
        put("status", status);
        return this;
    }

    public SessionQualityEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public SessionQualityEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }
}
