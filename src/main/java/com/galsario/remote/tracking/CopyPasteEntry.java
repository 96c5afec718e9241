/*
 * Builds a "copy_paste" tracking event; chained setters record where the session ran and its
 * clipboard totals, and each returns this entry. TrackingHelper.fill sets the five count and type
 * fields in one chain.
 */
package com.galsario.remote.tracking;

/**
 * A clipboard transfer in a session.
 */
public class CopyPasteEntry extends TrackingEvent {
    public CopyPasteEntry() {
        super("copy_paste");
    }

    public CopyPasteEntry setAppVersion(String appVersion) {
        put("app_version", appVersion);
        return this;
    }

    public CopyPasteEntry setNetwork(Integer network) {
        put("network", network);
        return this;
    }

    public CopyPasteEntry setRemoteAddr(String remoteAddr) {
        put("remote_addr", remoteAddr);
        return this;
    }

    public CopyPasteEntry setDeviceModel(String deviceModel) {
        put("device_model", deviceModel);
        return this;
    }

    /**
     * Counts and type sets take primitive ints, so these fields are never null; for a session with
     * no local copies, fill stores 0.
     */
    public CopyPasteEntry setLocalCount(int localCount) {
        put("local_count", localCount);
        return this;
    }

    /**
     * Holds the OR of every format flag seen across local copies, so each bit appears once however
     * many copies used it.
     */
    public CopyPasteEntry setLocalTypes(int localTypes) {
        put("local_types", localTypes);
        return this;
    }

    public CopyPasteEntry setRemoteCount(int remoteCount) {
        put("remote_count", remoteCount);
        return this;
    }

    public CopyPasteEntry setRemoteTypes(int remoteTypes) {
        put("remote_types", remoteTypes);
        return this;
    }

    /**
     * Clipboard failures are counted separately from the copies in both directions.
     */
    public CopyPasteEntry setErrorCount(int errorCount) {
        put("error_count", errorCount);
        return this;
    }
}
