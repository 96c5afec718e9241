/*
 * Builds a "connection" tracking event for one connect attempt; each chained setter stores its
 * argument under a fixed snake_case field name and returns this entry. The argument is stored as
 * given, with no conversion or range check. Most setters take boxed types, so a caller may pass
 * null. The device, address and app-version fields use the same names as in the other entry types.
 */
package com.galsario.remote.tracking;

/**
 * The outcome of one connect attempt: status, network, protocol, auth and stream codes, the send/receive/late timings, and who connected where.
 */
public class ConnectionEntry extends TrackingEvent {
    public ConnectionEntry() {
        super("connection");
    }

    /**
     * The status, network, protocol, auth, stream and quic values are opaque integer codes; their
     * meanings are set by the callers, not here.
     */
    public ConnectionEntry setStatus(Integer status) {
        put("status", status);
        return this;
    }

    public ConnectionEntry setNetwork(Integer network) {
        put("network", network);
        return this;
    }

    public ConnectionEntry setProtocol(Integer protocol) {
        put("protocol", protocol);
        return this;
    }

    public ConnectionEntry setAuth(Integer auth) {
        put("auth", auth);
        return this;
    }

    public ConnectionEntry setStream(Integer stream) {
        put("stream", stream);
        return this;
    }

    public ConnectionEntry setQuic(Integer quic) {
        put("quic", quic);
        return this;
    }

    /**
     * The send, receive and late timings each come as a Long total plus first and last values
     * passed as strings, so first and last are stored as text, not as numbers.
     */
    public ConnectionEntry setSendTotal(Long sendTotal) {
        put("send_total", sendTotal);
        return this;
    }

    public ConnectionEntry setSendFirst(String sendFirst) {
        put("send_first", sendFirst);
        return this;
    }

    public ConnectionEntry setSendLast(String sendLast) {
        put("send_last", sendLast);
        return this;
    }

    /**
     * Same Long-total, string-first-and-last pattern as the send group above.
     */
    public ConnectionEntry setRecvTotal(Long recvTotal) {
        put("recv_total", recvTotal);
        return this;
    }

    public ConnectionEntry setRecvFirst(String recvFirst) {
        put("recv_first", recvFirst);
        return this;
    }

    public ConnectionEntry setRecvLast(String recvLast) {
        put("recv_last", recvLast);
        return this;
    }

    /**
     * Same pattern again, for late items.
     */
    public ConnectionEntry setLateTotal(Long lateTotal) {
        put("late_total", lateTotal);
        return this;
    }

    public ConnectionEntry setLateFirst(String lateFirst) {
        put("late_first", lateFirst);
        return this;
    }

    public ConnectionEntry setLateLast(String lateLast) {
        put("late_last", lateLast);
        return this;
    }

    /**
     * Stored as a plain string under user_id, with no change made here.
     */
    public ConnectionEntry setUserId(String userId) {
        put("user_id", userId);
        return this;
    }

    public ConnectionEntry setOsVersion(String osVersion) {
        put("os_version", osVersion);
        return this;
    }

    /**
     * The only setter here that takes a primitive int, so reset_count can never be given as null.
     */
    public ConnectionEntry setResetCount(int resetCount) {
        put("reset_count", resetCount);
        return this;
    }

    public ConnectionEntry setDeviceModel(String deviceModel) {
        put("device_model", deviceModel);
        return this;
    }

    public ConnectionEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public ConnectionEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }

    /**
     * Free-form text, stored under extra_info as passed.
     */
    public ConnectionEntry setExtraInfo(String extraInfo) {
        put("extra_info", extraInfo);
        return this;
    }
}
