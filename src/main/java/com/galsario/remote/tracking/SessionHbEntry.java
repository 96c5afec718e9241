/*
 * Builds the "session_heartbeat" event with chained setters, one key each. setPeriod takes an int
 * and so always stores period. The measured values ping, bps and fps are boxed, so a heartbeat
 * without a sample can pass null and leave that key out.
 */
package com.galsario.remote.tracking;

/**
 * A session heartbeat: averages of ping, frame rate and bit rate over the period (seconds).
 */
public class SessionHbEntry extends TrackingEvent {
    public SessionHbEntry() {
        super("session_heartbeat");
    }

    public SessionHbEntry setStatus(Integer status) {
        put("status", status);
        return this;
    }

    public SessionHbEntry setNetwork(Integer network) {
        put("network", network);
        return this;
    }

    public SessionHbEntry setUserId(String userId) {
        put("user_id", userId);
        return this;
    }

    public SessionHbEntry setOsVersion(String osVersion) {
        put("os_version", osVersion);
        return this;
    }

    public SessionHbEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public SessionHbEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }

    public SessionHbEntry setSessionName(String sessionName) {
        put("session_name", sessionName);
        return this;
    }

    public SessionHbEntry setPeriod(int period) {
        put("period", period);
        return this;
    }

    public SessionHbEntry setPing(Integer ping) {
        put("ping", ping);
        return this;
    }

    /**
     * bps and fps are Float while ping is Integer, so fps 29.97f prints as fps=29.97 and ping
     * stays a whole number.
     */
    public SessionHbEntry setBps(Float bps) {
        put("bps", bps);
        return this;
    }

    public SessionHbEntry setFps(Float fps) {
        put("fps", fps);
        return this;
    }
}
