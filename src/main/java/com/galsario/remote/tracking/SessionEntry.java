/*
 * Builds the "session" event sent for a finished session, with setters that each write one key
 * into TrackingEvent's ordered map and return this for chaining. Keys appear in toString in the
 * order the setters are first called, not the order they are declared here. Only setRetryCount
 * takes a primitive, so retry_count cannot be cleared once set, while every other setter removes
 * its key on null.
 */
package com.galsario.remote.tracking;

/**
 * A finished session: how it ended, how long it ran and how well.
 */
public class SessionEntry extends TrackingEvent {
    /**
     * validate on a fresh SessionEntry throws, since no key exists until a setter runs with a
     * non-null value.
     */
    public SessionEntry() {
        super("session");
    }

    public SessionEntry setStatus(Integer status) {
        put("status", status);
        return this;
    }

    public SessionEntry setNetwork(Integer network) {
        put("network", network);
        return this;
    }

    public SessionEntry setStream(Integer stream) {
        put("stream", stream);
        return this;
    }

    public SessionEntry setTransport(Integer transport) {
        put("transport", transport);
        return this;
    }

    public SessionEntry setProtocol(Integer protocol) {
        put("protocol", protocol);
        return this;
    }

    public SessionEntry setDuration(Integer duration) {
        put("duration", duration);
        return this;
    }

    /**
     * quality_score and latency are Float values; 0.5f prints as quality_score=0.5.
     */
    public SessionEntry setQualityScore(Float qualityScore) {
        put("quality_score", qualityScore);
        return this;
    }

    public SessionEntry setNetType(Integer netType) {
        put("net_type", netType);
        return this;
    }

    public SessionEntry setLatency(Float latency) {
        put("latency", latency);
        return this;
    }

    public SessionEntry setFrameRate(Integer frameRate) {
        put("frame_rate", frameRate);
        return this;
    }

    public SessionEntry setAudioCode(Integer audioCode) {
        put("audio_code", audioCode);
        return this;
    }

    /**
     * A count of 0 is still stored as retry_count=0, because only null values are dropped and an
     * int is never null.
     */
    public SessionEntry setRetryCount(int retryCount) {
        put("retry_count", retryCount);
        return this;
    }

    public SessionEntry setUserId(String userId) {
        put("user_id", userId);
        return this;
    }

    public SessionEntry setOsVersion(String osVersion) {
        put("os_version", osVersion);
        return this;
    }

    public SessionEntry setDeviceModel(String deviceModel) {
        put("device_model", deviceModel);
        return this;
    }

    public SessionEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public SessionEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }

    public SessionEntry setSessionName(String sessionName) {
        put("session_name", sessionName);
        return this;
    }
}
