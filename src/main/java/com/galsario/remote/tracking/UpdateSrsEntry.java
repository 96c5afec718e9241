/*
 * Builds the "update_srs" event through chained setters. protocol, direction and srs_count take
 * primitive ints and are stored on every call. The String setters and setStream drop their key on
 * null.
 */
package com.galsario.remote.tracking;

/**
 * An update of the remote streamer (SRS) through the session.
 */
public class UpdateSrsEntry extends TrackingEvent {
    public UpdateSrsEntry() {
        super("update_srs");
    }

    public UpdateSrsEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }

    public UpdateSrsEntry setStream(Integer stream) {
        put("stream", stream);
        return this;
    }

    public UpdateSrsEntry setSrsHost(String srsHost) {
        put("srs_host", srsHost);
        return this;
    }

    public UpdateSrsEntry setProtocol(int protocol) {
        put("protocol", protocol);
        return this;
    }

    public UpdateSrsEntry setDirection(int direction) {
        put("direction", direction);
        return this;
    }

    public UpdateSrsEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public UpdateSrsEntry setSrsFirst(String srsFirst) {
        put("srs_first", srsFirst);
        return this;
    }

    public UpdateSrsEntry setSrsLast(String srsLast) {
        put("srs_last", srsLast);
        return this;
    }

    /**
     * A count of 0 is still stored and printed as srs_count=0.
     */
    public UpdateSrsEntry setSrsCount(int srsCount) {
        put("srs_count", srsCount);
        return this;
    }
}
