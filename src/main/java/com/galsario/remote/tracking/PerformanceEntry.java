/*
 * Collects a session's figures into a "performance" tracking event through setters that each
 * return this, so calls chain. Every parameter is boxed or a String, so null passed to any setter
 * removes that key through TrackingEvent.put rather than storing null. An entry left with no key
 * fails validate.
 */
package com.galsario.remote.tracking;

/**
 * A session's performance figures and how it was connected.
 */
public class PerformanceEntry extends TrackingEvent {
    public PerformanceEntry() {
        super("performance");
    }

    /**
     * Setting a key again replaces its value but keeps its first position, since the map is a
     * LinkedHashMap: setNetwork(1), setStream(2), setNetwork(3) prints network=3, stream=2.
     */
    public PerformanceEntry setNetwork(Integer network) {
        put("network", network);
        return this;
    }

    public PerformanceEntry setStream(Integer stream) {
        put("stream", stream);
        return this;
    }

    public PerformanceEntry setUserId(String userId) {
        put("user_id", userId);
        return this;
    }

    public PerformanceEntry setStatus(Integer status) {
        put("status", status);
        return this;
    }

    public PerformanceEntry setResolution(Integer resolution) {
        put("resolution", resolution);
        return this;
    }

    public PerformanceEntry setSessionName(String sessionName) {
        put("session_name", sessionName);
        return this;
    }

    public PerformanceEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }

    public PerformanceEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public PerformanceEntry setDeviceModel(String deviceModel) {
        put("device_model", deviceModel);
        return this;
    }

    /**
     * qualityScore and latency are stored as Float, so toString prints a decimal point:
     * setLatency(12f) shows latency=12.0.
     */
    public PerformanceEntry setQualityScore(Float qualityScore) {
        put("quality_score", qualityScore);
        return this;
    }

    public PerformanceEntry setLatency(Float latency) {
        put("latency", latency);
        return this;
    }

    public PerformanceEntry setFrameRate(Integer frameRate) {
        put("frame_rate", frameRate);
        return this;
    }

    public PerformanceEntry setNetType(Integer netType) {
        put("net_type", netType);
        return this;
    }

    public PerformanceEntry setAudioCode(Integer audioCode) {
        put("audio_code", audioCode);
        return this;
    }

    /**
     * The three Boolean flags are separate keys; setting one leaves the others alone, and false is
     * stored as a value while null removes the key.
     */
    public PerformanceEntry setEncrypted(Boolean encrypted) {
        put("encrypted", encrypted);
        return this;
    }

    public PerformanceEntry setLocal(Boolean local) {
        put("local", local);
        return this;
    }

    public PerformanceEntry setRelay(Boolean relay) {
        put("relay", relay);
        return this;
    }

    public PerformanceEntry setSessionType(Integer sessionType) {
        put("session_type", sessionType);
        return this;
    }
}
