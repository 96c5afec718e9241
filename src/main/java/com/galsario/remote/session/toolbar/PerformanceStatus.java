/*
 * Immutable record of thirteen display strings for one benchmark, filled once through the
 * package-private constructor and read back through one getter per field.
 */
package com.galsario.remote.session.toolbar;

/**
 * The figures of one benchmark, already formatted for the rows of PerformanceStatusFragment.
 * A null value is shown as an empty row.
 */
public class PerformanceStatus {
    /**
     * Each value is stored as given, with no parsing or checks, so null values pass straight
     * through to the getters.
     */
    private final String fps;
    private final String videoBitrate;
    private final String audioBitrate;
    private final String ping;
    private final String codec;
    private final String resolution;
    private final String playerFps;
    private final String connectionType;
    private final String srsSetting;
    private final String display;
    private final String bitrateLimit;
    private final String networkType;
    private final String srsCodec;

    /**
     * All thirteen parameters are Strings taken by position, so swapping two arguments still
     * compiles and only shows up as values on the wrong rows. PerformanceStatusBuilder.Builder
     * passes null for playerFps and bitrateLimit, so those rows come out empty when it is used.
     */
    PerformanceStatus(String fps, String videoBitrate, String audioBitrate, String ping, String codec,
                      String resolution, String playerFps, String connectionType, String srsSetting,
                      String display, String bitrateLimit, String networkType, String srsCodec) {
        this.fps = fps;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.ping = ping;
        this.codec = codec;
        this.resolution = resolution;
        this.playerFps = playerFps;
        this.connectionType = connectionType;
        this.srsSetting = srsSetting;
        this.display = display;
        this.bitrateLimit = bitrateLimit;
        this.networkType = networkType;
        this.srsCodec = srsCodec;
    }

    public String getFps() {
        return fps;
    }

    public String getVideoBitrate() {
        return videoBitrate;
    }

    public String getAudioBitrate() {
        return audioBitrate;
    }

    public String getPing() {
        return ping;
    }

    public String getCodec() {
        return codec;
    }

    public String getResolution() {
        return resolution;
    }

    public String getPlayerFps() {
        return playerFps;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getSrsSetting() {
        return srsSetting;
    }

    public String getDisplay() {
        return display;
    }

    public String getBitrateLimit() {
        return bitrateLimit;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getSrsCodec() {
        return srsCodec;
    }
}
