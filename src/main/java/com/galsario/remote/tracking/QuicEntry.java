/*
 * Records how a QUIC connect went as a "quic" tracking event, with one chained setter per key.
 * Most parameters are boxed or Strings, so null drops that key. setVersion takes a primitive float
 * and therefore always stores a value. disconnect_code is a Long, so codes outside the int range
 * still fit.
 */
package com.galsario.remote.tracking;

/**
 * How a QUIC connect went: attempt, DNS, proxy and CDN codes, and the disconnect code.
 */
public class QuicEntry extends TrackingEvent {
    public QuicEntry() {
        super("quic");
    }

    public QuicEntry setNetwork(Integer network) {
        put("network", network);
        return this;
    }

    public QuicEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public QuicEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }

    public QuicEntry setSessionName(String sessionName) {
        put("session_name", sessionName);
        return this;
    }

    /**
     * The float is autoboxed to Float: setVersion(2) prints version=2.0.
     */
    public QuicEntry setVersion(float version) {
        put("version", version);
        return this;
    }

    public QuicEntry setStatus(Integer status) {
        put("status", status);
        return this;
    }

    public QuicEntry setQuicAttempt(Integer quicAttempt) {
        put("quic_attempt", quicAttempt);
        return this;
    }

    public QuicEntry setDnsCode(Integer dnsCode) {
        put("dns_code", dnsCode);
        return this;
    }

    public QuicEntry setMode(Integer mode) {
        put("mode", mode);
        return this;
    }

    public QuicEntry setHwCode(Integer hwCode) {
        put("hw_code", hwCode);
        return this;
    }

    public QuicEntry setProxyCode(Integer proxyCode) {
        put("proxy_code", proxyCode);
        return this;
    }

    public QuicEntry setQuicFlag(Integer quicFlag) {
        put("quic_flag", quicFlag);
        return this;
    }

    public QuicEntry setQuicResult(Integer quicResult) {
        put("quic_result", quicResult);
        return this;
    }

    public QuicEntry setUserId(String userId) {
        put("user_id", userId);
        return this;
    }

    /**
     * error_msg is kept as given; an empty string is stored, and only null removes the key.
     */
    public QuicEntry setErrorMsg(String errorMsg) {
        put("error_msg", errorMsg);
        return this;
    }

    public QuicEntry setCdnCode(Integer cdnCode) {
        put("cdn_code", cdnCode);
        return this;
    }

    public QuicEntry setDisconnectCode(Long disconnectCode) {
        put("disconnect_code", disconnectCode);
        return this;
    }
}
