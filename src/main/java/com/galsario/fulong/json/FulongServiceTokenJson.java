package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The service token the cloud gives for a connect: the token and category it was issued for, the
 * credential that goes into the session's auth key, the server with its ways in, and what the
 * session may do (session control, watermark, aggregate permission as hex bits, relay control,
 * notice).
 */
public class FulongServiceTokenJson {
    @SerializedName("token")
    private String token;

    @SerializedName("category")
    private int category;

    @SerializedName("info")
    private Info info;

    @SerializedName("server")
    private FulongServerJson server;

    @SerializedName("session_control")
    private SessionControl sessionControl;

    @SerializedName("water_mark")
    private WaterMark waterMark;

    @SerializedName("aggregate_permission")
    private String aggregatePermission;

    @SerializedName("relay_control")
    private RelayControl relayControl;

    @SerializedName("session_notification")
    private SessionNotification sessionNotification;

    public String getToken() {
        return token;
    }

    public int getCategory() {
        return category;
    }

    public Info getInfo() {
        return info;
    }

    public FulongServerJson getServer() {
        return server;
    }

    public SessionControl getSessionControl() {
        return sessionControl;
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public String getAggregatePermission() {
        return aggregatePermission;
    }

    public RelayControl getRelayControl() {
        return relayControl;
    }

    public SessionNotification getSessionNotification() {
        return sessionNotification;
    }

    /**
     * credential is hex; name and host name name the computer.
     */
    public static class Info {
        @SerializedName("credential")
        private String credential;

        @SerializedName("name")
        private String name;

        @SerializedName("host_name")
        private String hostName;

        public String getCredential() {
            return credential;
        }

        public String getName() {
            return name;
        }

        public String getHostName() {
            return hostName;
        }
    }

    /**
     * A session of limited length: duration and elapsed in seconds, the notice shown at start and
     * the token sent back when the time is up.
     */
    public static class SessionControl {
        @SerializedName("control")
        public Integer control;

        @SerializedName("duration")
        public long duration;

        @SerializedName("elapsed")
        public long elapsed;

        @SerializedName("notice")
        public String notice;

        @SerializedName("token")
        public String token;
    }

    public static class WaterMark {
        @SerializedName("text")
        public String text;

        @SerializedName("src_name")
        public String srcName;

        @SerializedName("src_ip")
        public String srcIP;

        @SerializedName("src_user")
        public String srcUser;

        @SerializedName("srs_name")
        public String srsName;

        @SerializedName("srs_ip")
        public String srsIP;

        @SerializedName("font_size")
        public String fontSize;

        @SerializedName("font_color")
        public String fontColor;

        @SerializedName("font_border_color")
        public String fontBorderColor;

        @SerializedName("layout_density")
        public String layoutDensity;
    }

    /**
     * enforceSRCRelay: the relay address (a URI) the client must go through, when set.
     */
    public static class RelayControl {
        @SerializedName("enforce_src_relay")
        public String enforceSRCRelay;
    }

    public static class SessionNotification {
        @SerializedName("src_pub_ip")
        public String srcPubIp;

        @SerializedName("close_banner")
        public Boolean closeBanner;

        @SerializedName("is_trial_team")
        public Boolean isTrialTeam;

        @SerializedName("mode")
        public Integer mode;

        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;
    }
}
