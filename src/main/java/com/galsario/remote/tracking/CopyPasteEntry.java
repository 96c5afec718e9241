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
}
